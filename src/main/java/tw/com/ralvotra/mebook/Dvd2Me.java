/*
 * Reads a book whose article is a leaf found under "DVDUN" and decrypted with the book's mode.
 * Other ids and modes go to SyBook.
 */
package tw.com.ralvotra.mebook;

public class Dvd2Me<T> extends SyBook<T> {
	
	protected T getT() {
		return (T) new SyItem();
	}
	
    static final String ARTICLE = "DVDUN";

	public Dvd2Me(int encMode) {
        super(encMode);
    }

    /**
     * The result is null when the DVDUN node is missing or holds a node rather than a leaf.
     * Otherwise the leaf bytes are decrypted in place before wrapping.
     */
    public SyItem getData(String id, int mode) throws MebookException {
    	SyItem ret = null;
        if (id.compareTo(MebookData.ARTICLE) == 0 && Mebook.SY_PLAN_BOOK == mode) {
            SyTreeNode<T> node = findNode(ARTICLE, 2);
            if (node != null) {
            	SyItem item = (SyItem)node.getData();
                if (!SyItem.isNode(item)) {
                    byte[] data = getLeafData(item);
                    SyDecrypt.decrypt(mEncMode, data);
                    ret = new SyItem(data, item);
                }
            }
        } else {
            ret = super.getData(id, mode);
        }
        return ret;
    }
}
