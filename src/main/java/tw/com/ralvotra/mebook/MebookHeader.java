/*
 * Reads a book header: a "SY" tag followed by fixed-width big5 text and ASCII-digit fields, taken
 * in the exact order they are laid out. load fills the public fields and works out where the book
 * data starts: 62 more header bytes past the sub id, then one 40-byte chapter entry per chapter.
 */
package tw.com.ralvotra.mebook;

import java.io.FileNotFoundException;
import java.io.IOException;

public class MebookHeader {

	// data members
    public String mContentID; // [10]
	public long mDataPosition;
    public String mBookID;     // [12]
    public String mSubID; // [8]
    public int mEncodeMode; // [2]
    public int mMajorVersion;   // [2]   Major version
    public int mMinorVersion;   // [2]   Minor version
    public int mUIMode;	    // [2]
    public int mTrialDays;   // [2]
    public int mChapterCount;// [4]
    public String mTitleName;// [48]

    public MebookHeader() {
    }

    /**
     * Returns the header size. For example, with pos 1000, the pointer at 1098 after the sub id
     * and 3 chapters, data starts at 1098+62+120 = 1280 and the size is 280. Zero chapters still
     * reserve one entry. A wrong tag throws; an I/O error is printed and returns 0, leaving later
     * fields unset.
     */
    public long load(String file, long pos) throws MebookException {
        long headerSize = 0;
        try (SyInputStream sis = new SyInputStream(file)) {
            sis.setCharsetName("big5");
            sis.seek(pos);
            if (sis.readFixedString(SY_TAG.length()).compareTo(SY_TAG) != 0) {
                throw new MebookException("Not a Mebook");
            }
            mContentID = sis.readFixedString(CONTENTID_LENGTH);
            mMajorVersion = sis.readDigit(2);
            mMinorVersion = sis.readDigit(2);
            mUIMode = sis.readDigit(2);
            mEncodeMode = sis.readDigit(2);
            mTrialDays = sis.readDigit(2);
            sis.seek(sis.getFilePointer() + 4); // skip reserved field
            mChapterCount = sis.readDigit(4);
            mTitleName = sis.readNulTerminatedString(TITLENAME_LENGTH);
            mBookID = sis.readFixedString(BOOKID_LENGTH);
            mSubID = sis.readFixedString(SUBID_LENGTH);
            int chp = mChapterCount;
            if (mChapterCount == 0) {
                chp = 1;
            }
            // remaining header bytes followed by the chapter table
            mDataPosition = sis.getFilePointer() + 62 + CHAPTER_INFO_SIZE * chp;
            headerSize = mDataPosition - pos;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return headerSize;
    }

    static final String SY_TAG = "SY";
    static final int CHAPTER_INFO_SIZE = 40;
    static final int SIZE = 200;
    static final int TITLENAME_LENGTH = 48;
    static final int SDSERIALNO_LENGTH = 8;
    static final int CONTENTID_LENGTH = 10;
    static final int SUBID_LENGTH = 8;
    static final int BOOKID_LENGTH = 12;
}
