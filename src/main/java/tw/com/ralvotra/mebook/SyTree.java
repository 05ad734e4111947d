/*
 * Holds an optional root node, and the tree is empty while no root is set.
 */
package tw.com.ralvotra.mebook;

public class SyTree<T>
{
	public SyTreeNode<T> mRoot;
	
	public boolean isEmpty()
	{
		return mRoot == null;
	}

	public void setRoot( SyTreeNode<T> root )
	{
		this.mRoot = root;
	}
}
