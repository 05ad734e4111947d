/*
 * Builds an in-memory tree of item headers from a book file and serves image leaves from it. load
 * seeks to the book start, and buildTree reads headers in order. A stack of open nodes, each
 * counting down the children it still expects, decides which parent each item goes under. getData
 * finds the image folder node, reads a leaf's bytes from the file at its recorded position,
 * descrambles them and wraps them, re-encoding DIB data as BMP.
 */
package tw.com.ralvotra.mebook;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EmptyStackException;
import java.util.Stack;

public abstract class SyBook<T> extends MebookData {

	public static final int BT_ALL = 0x0100;
	public static final int BT_HEAD_ONLY = 0x0200;
	public static final int BT_DATA_INCLUDE = 0x0400;
	public static final int BT_DATA_EXCLUDE = 0x0800;
	public static final int FIND_NODE=1;
	public static final int FIND_LEAF=2;
	/**
	 * Flags combine: FIND_NODE and FIND_LEAF choose what may match, and FIND_ALL adds descent into
	 * child nodes.
	 */
	public static final int FIND_ALL=4;
	
	public static final String T_NODE_IMG = "NDIMG";	// images are under this node
	public static final String T_NODE_PIC = "NDPIC";	// fallback node holding the images
	private SyTreeNode<T> mRoot;
	private String mBookFileName;
	/**
	 * Image folder node found by the first image lookup; load clears it.
	 */
	SyTreeNode<T> mImgRoot = null;

	abstract protected T getT();

	/**
	 * Reads mSize bytes at mPosition from the book file. Returns null for a null item or one that
	 * already holds data. On a read error, the possibly unfilled buffer is still returned.
	 */
	final byte[] getLeafData(SyItem item) {

		byte[] data = null;
		if (item != null && item.mLeafData==null) {

			data = new byte[item.mSize];
			try (SyInputStream fis = new SyInputStream(mBookFileName)) {
				fis.seek(item.mPosition);
				fis.read(data);
			} catch (IOException ex) { 
				ex.printStackTrace();
			}
		}

		return data;
	}
	
	public final SyTreeNode<T> findNode(String id, int findway) {
		return findNode(mRoot, id, findway);
	}
	
	/**
	 * Depth-first search through root's children in order; root itself never matches. A hit needs
	 * a type allowed by findway and an mID equal to id.
	 */
	public final SyTreeNode<T> findNode(SyTreeNode<T> root, String id, int findway) {
		
		if (root != null) {
			ArrayList<SyTreeNode<T>> children = root.getChildren();
			for (SyTreeNode<T> node : children) {
				SyItem item = (SyItem) node.getData();
				final boolean isNode = SyItem.isNode(item);
				
				if ((((findway & FIND_NODE) != 0) && isNode || ((findway & FIND_LEAF) != 0) && !isNode) 
						&& (item.mID.compareTo(id) == 0)) {
					return node;
				} 
				
				if (((findway & FIND_ALL) != 0) && isNode) {
					SyTreeNode<T> nodeOfTarget = findNode(node, id, findway);
					if (nodeOfTarget != null) {
						return nodeOfTarget;
					}
				}
				
			}
		}
		
		return null;
	}

	private final void pushStack(Stack<SyTreeNode<T>> stack, SyTreeNode<T> node) {
		SyItem item = (SyItem) node.getData();
		// The node starts counting down from its declared child count.
		item.mItemCount = item.mItem;
		stack.push(node);
	}

	/**
	 * Called after each leaf: decrements the open node's count and pops it at zero, then recurses,
	 * because the finished node counts as one child of its parent. Example: a parent of 2 holds a
	 * leaf (2 to 1), then a node of 1 whose leaf pops it (1 to 0) and in turn pops the parent (1
	 * to 0).
	 */
	private final void checkStackAndPop(Stack<SyTreeNode<T>> stack) {
		try {
			SyTreeNode<T> treeNode = stack.peek();
			if (treeNode != null) {
				SyItem item = (SyItem) treeNode.getData();
				item.mItemCount--;
				if (0 == item.mItemCount) {
					stack.pop();
					checkStackAndPop(stack);
				}
			}
		} catch (EmptyStackException ex) {
			// nothing left to pop
		}
	}

	public SyBook(int encMode) {
		super(encMode);
	}

	@Override
	public SyItem getData(String id, int mode) throws MebookException {
		// The ARTICLE entry is refused in SY_PLAN_BOOK mode.
		if (Mebook.SY_PLAN_BOOK == mode && id.compareTo(ARTICLE) == 0) {
			throw new MebookException();
		}

		SyItem syItem = null;
		if (Mebook.IMG_BOOK == mode) {
			SyTreeNode<T> root = mImgRoot;
			if (root == null) {
				// Prefers NDIMG and falls back to NDPIC; without FIND_ALL, only the root's direct
				// children are checked.
				root = findNode(T_NODE_IMG, FIND_NODE);
				if (root == null) {
					root = findNode(T_NODE_PIC, FIND_NODE);
				}
				if (root != null) {
					mImgRoot = root;
				}
			}
			if (root != null) {
				SyTreeNode<T> node = findNode(root, id, FIND_LEAF);
				if (node != null) {
					SyItem item = (SyItem) node.getData();
					byte[] data = getLeafData(item);
					// Only modes 1 and 2 are descrambled here.
					if (mEncMode > 0 && mEncMode < 3) {
						SyDecrypt.decrypt(mEncMode, data);
					}
					// DIB bytes become a BMP item so toBitmap can accept them; other leaves keep
					// their original flag.
					if (SyItem.isDIB(item)) {
						
						try {
							data = BMPGenerator.encodeBMP(data);
							syItem = new SyItem(data, SyItem.TAG_FLAG_TYPE_BMP);
						} catch (IOException e) {
							e.printStackTrace();
						}
					} else {
						syItem = new SyItem(data, item);
					}
				}
			}
		}
		
		// null when not in image mode or when nothing matched.
		return syItem;
	}

	/**
	 * The first item becomes the root, and each later item goes under the node on top of the
	 * stack. Reading stops when readSyItem returns false or when the stack empties, meaning the
	 * root's subtree is complete. Always returns true.
	 */
	boolean buildTree(SyItemInputStream preis, int buildType)
			throws IOException {

		boolean ret = true;
		Stack<SyTreeNode<T>> stack = new Stack<SyTreeNode<T>>();
		while (true) {
			T item = getT();
			if (preis.readSyItem((SyItem) item, buildType) == false) {
				break;
			}
			SyTreeNode<T> treeNode = new SyTreeNode<T>(item);
			if (mRoot == null) {
				mRoot = treeNode;
			} else {
				if (!stack.empty()) {
					stack.peek().addChild(treeNode);
				} else {
					break;
				}
			}
			if (SyItem.isNode((SyItem) item)) {
				// node, push to the top of node stack
				pushStack(stack, treeNode);
			} else {
				checkStackAndPop(stack);
			}
		}
		return ret;
	}

	@Override
	public void load(String filename, long pos, int size) {
		super.load(filename, pos, size);
		try (SyItemInputStream is = new SyItemInputStream(filename)) {
			is.seek(pos);
	        buildTree(is, BT_HEAD_ONLY);
	        
	        mBookFileName = filename;
	        // Drops any image folder node cached from the previously loaded book.
	        mImgRoot = null;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
