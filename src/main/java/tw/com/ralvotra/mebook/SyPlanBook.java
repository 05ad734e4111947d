package tw.com.ralvotra.mebook;

import java.io.IOException;

/**
 * The lyrics section: its data is the article, decrypted once on load.
 */
public class SyPlanBook extends MebookData {

	private byte[] mData;

	public SyPlanBook(int encMode) {
		super(encMode);
	}

	@Override
	public void load(String file, long pos, int size) {
		try {
			SyInputStream is = new SyInputStream(file);
			is.seek(pos);
			mData = new byte[size];
			is.readFully(mData);
			is.close();
			SyDecrypt.decrypt(mEncMode, mData);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only the article in plan-book mode; any other request gives null.
	 */
	@Override
	public SyItem getData(String id, int mode) {
		SyItem ret = null;
		if (id.compareTo(MebookData.ARTICLE) == 0 && Mebook.SY_PLAN_BOOK == mode) {
			ret = new SyItem(mData);
		}
		return ret;
	}
}
