/*
 * Holds what detection found about a book file: the type, the section header positions and data
 * sizes, the file name, ids, title, key state and rating. Index i in mDataSize and mHeaderPosition
 * describes the same section. getStateID turns the book id and key state into one of the state
 * constants.
 */
package tw.com.ralvotra.mebook;

import java.util.ArrayList;

public class MebookInfo {

    // bookType
    static final String MUSIC2ME = "BK_MU2ME";
    static final String BOOK2ME = "BK_BK2ME";
    static final String DVD2ME = "BK_DVD2ME";
    public static final String JP_BASIC = "BK_BASICU";
    public static final String SUPER_KEY = "0000000000";

    // state id
    public static final int UNKONW_ID = 0;
    public static final int DVD2ME_ID = 1;
    public static final int BOOK2ME_ID = 2;
    public static final int MUSIC2ME_ID = 3;
    public static final int KEY_OPEN_ID = 4;
    public static final int KEY_LOCK_ID = 5;

    // member
    public int mType;
    public ArrayList<Long> mDataSize = new ArrayList<Long>();
    public ArrayList<Long> mHeaderPosition = new ArrayList<Long>();
    public String mFileName;
    public String mBookID;
    public String mID;
    public String mTitle;
    public int mKeyState = -1;

    public int mRating = 0;

    /**
     * mKeyState must be set first, since its -1 default throws. The three fixed book ids take
     * priority over the key. Any other id is open when mID equals SUPER_KEY or mKeyState is 0. For
     * example, state 1 with id "1234567890" gives KEY_LOCK_ID. A null mBookID, or a null mID for
     * other books, throws NullPointerException.
     */
    public int getStateID() throws MebookException {
        int ret = UNKONW_ID;
        if (-1 == mKeyState) {
            throw new MebookException();
        }
        if (mBookID.compareTo(DVD2ME) == 0) {
            ret = DVD2ME_ID;

        } else if (mBookID.compareTo(BOOK2ME) == 0) {
            ret = BOOK2ME_ID;

        } else if (mBookID.compareTo(MUSIC2ME) == 0) {
            ret = MUSIC2ME_ID;

        } else {
            if ((mID.compareTo(SUPER_KEY) == 0)
                || (mKeyState == 0)) {
                ret = KEY_OPEN_ID;
            } else {
                ret = KEY_LOCK_ID;
            }
        }
        return ret;
    }
}
