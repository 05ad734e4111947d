/*
 * Describes one book entry: a header with ID, flag, sizes, child count and file position, plus
 * optional leaf bytes. The low four bits of mFlag give the type. The static predicates test that
 * type, and it decides how toString decodes text and whether toDrawable and toBitmap accept the
 * data.
 */
package tw.com.ralvotra.mebook;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.UnsupportedEncodingException;

public class SyItem {

	/**
	 * Marks data re-encoded from DIB to BMP; it still fits within the 4-bit type mask.
	 */
	public static final int TAG_FLAG_TYPE_BMP = 0x0A;
	
	static final int MAX_CHILD_ITEM = 10000; /* for node */
	static final int SY_TAG_LEN = 7; /* SYTAG length = 7 */
	static final int SY_HD_SIZE = 24; /* SyItem head size = 24 */
	static final int TAG_FLAG_TYPE_MASK = 0x0F;
	static final int TAG_FLAG_TYPE_NODE = 0x00;
	static final int TAG_FLAG_TYPE_TXT = 0x01;
	static final int TAG_FLAG_TYPE_WORD = 0x02;
	static final int TAG_FLAG_TYPE_LONG = 0x03;
	static final int TAG_FLAG_TYPE_WCHAR = 0x04;
	static final int TAG_FLAG_TYPE_DIB = 0x05;
	static final int TAG_FLAG_TYPE_BYTE = 0x06;
	static final int TAG_FLAG_TYPE_STRUCT = 0x07;
	static final int TAG_FLAG_TYPE_JPG = 0x08;
	static final int TAG_FLAG_TYPE_TABLE = 0x09;

	public String mID; /* [SY_TAG_LEN] is a SY_TAG */
	public int mFlag; /* type and char encoding */
	public int mValue;
	public int mSize; /* leaf data size */
	public int mItem; /* number of child items */
	public int mHdSize; /* item head size */
	public long mPosition;
	/**
	 * Countdown of children still to be read, used only while the tree is built.
	 */
	public transient int mItemCount;
	
	public byte[] mLeafData;

	public static int getSyType(SyItem si) {
		return si.mFlag & TAG_FLAG_TYPE_MASK;
	}
	
	public static boolean isBmp(SyItem si) {
		return getSyType(si) == TAG_FLAG_TYPE_BMP;
	}
	
	public static boolean isDIB(SyItem si) {
		return getSyType(si) == TAG_FLAG_TYPE_DIB;
	}

	public static boolean isByte(SyItem si) {
		return getSyType(si) == TAG_FLAG_TYPE_BYTE;
	}
	
	public static boolean isJpg(SyItem si) {
		return getSyType(si) == TAG_FLAG_TYPE_JPG;
	}

	public static boolean isNode(SyItem si) {
		return getSyType(si) == TAG_FLAG_TYPE_NODE;
	}

	public static boolean isTxt(SyItem si) {
		return getSyType(si) == TAG_FLAG_TYPE_TXT;
	}

	/**
	 * Both sides are masked, so passing a full flag compares only its type bits; for example, 0x15
	 * matches DIB (0x05).
	 */
	public static boolean isType(SyItem si, int type) {
		return getSyType(si) == (type & TAG_FLAG_TYPE_MASK);
	}

	public static boolean isWchar(SyItem si) {
		return getSyType(si) == TAG_FLAG_TYPE_WCHAR;
	}

	/**
	 * Header sanity check: the header size must be 24, counts must be non-negative, and a node may
	 * have at most 10000 children.
	 */
	public static boolean isValidate(SyItem si) {
		return si.mHdSize == SY_HD_SIZE // must be 0x18
				&& si.mItem >= 0
				&& (!isNode(si) || si.mItem <= MAX_CHILD_ITEM)
				&& si.mSize >= 0;
	}

	// ============================= Constructor ==============================
	public SyItem() {
	}

	public SyItem(byte[] data) {
		mLeafData = data;
		mFlag = TAG_FLAG_TYPE_TXT;
	}

	public SyItem(byte[] data, SyItem item) {

		mLeafData = data;
		mFlag = item.mFlag;
	}
	
	public SyItem(byte[] data, int flag) {

		mLeafData = data;
		mFlag = flag;
	}

	/**
	 * Wide-char items decode as UTF-16LE and text items as Big5; any other type returns its ID.
	 * Returns null if the charset is unavailable.
	 */
	@Override
	public final String toString() {

		String encode;
		if (isWchar(this)) {
			encode = "UTF-16LE";
		} else if (isTxt(this)) {
			encode = "Big5";
		} else {
			return mID;
		}

		String str = null;
		try {
			str = new String(mLeafData, encode);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return str;
	}
	
	public final BitmapDrawable toDrawable() throws MebookException {
		
		byte[] data = mLeafData;
		
		// Accepts only non-empty JPG or BMP data, so DIB must be converted first. decodeByteArray
		// yields null for bytes it cannot decode.
		if (data.length <= 0 || (!(isJpg(this) || isBmp(this)))) {
			throw new MebookException();
		}

		return new BitmapDrawable(BitmapFactory.decodeByteArray(data, 0, data.length));
	}
	
	public final Bitmap toBitmap() throws MebookException {
		
		byte[] data = mLeafData;
		
		if (data.length <= 0 || (!(isJpg(this) || isBmp(this)))) {
			throw new MebookException();
		}

		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}
}
