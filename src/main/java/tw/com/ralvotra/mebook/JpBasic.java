package tw.com.ralvotra.mebook;

public class JpBasic<T> extends SyBook<T> {

	
	protected T getT() {
		return (T) new SyItem();
	}
	
	static final String ARTICLE = "FMFNT";

	public JpBasic(int encMode) {
		super(encMode);
	}

	/**
	 * The article is the "TFNTXT" entry under "FMFNT", decrypted in place; null when "FMFNT" or
	 * its "TFNTXT" entry is missing, or the entry is not a leaf.
	 */
	public SyItem getData(String id, int mode) throws MebookException {
		SyItem ret = null;
		if (id.compareTo(MebookData.ARTICLE) == 0 && Mebook.SY_PLAN_BOOK == mode) {
			SyTreeNode<T> parent = findNode(ARTICLE, 1);
			if (parent != null) {
				SyTreeNode<T> node = findNode(parent, "TFNTXT", 2);
				SyItem item = node == null ? null : (SyItem)node.getData();
				if (item != null && !SyItem.isNode(item)) {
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
