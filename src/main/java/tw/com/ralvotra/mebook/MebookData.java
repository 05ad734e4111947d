/*
 * Base for book content. It keeps the mode given at construction, which subclasses pass to
 * SyDecrypt, and declares getData by id and mode. load does nothing here.
 */
package tw.com.ralvotra.mebook;

public abstract class MebookData {

	// data type
	public static final int DATA_UNKNOW = 0;
	public static final int DATA_TXT = 1;
	public static final int DATA_IMG = 2;

	// key string
	public static final String ARTICLE = "ARTICLE";

	int mEncMode = 0;

	public MebookData(int encMode) {
		mEncMode = encMode;
	}

	public abstract SyItem getData(String id, int mode) throws MebookException;

	public void load(String file, long pos, int size) {
	}
}
