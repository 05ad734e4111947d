/*
 * Generic tree node with a parent link and a lazily created child list.
 */
package tw.com.ralvotra.mebook;

import java.util.ArrayList;

public class SyTreeNode<T>
{
	SyTreeNode<T> mParent;
	ArrayList<SyTreeNode<T>> mChildren;
	T mData;
	
	public SyTreeNode ( T data )
	{
		mData = data;
	}
	
	/**
	 * Creates the child list on first use and points the child back to this node.
	 */
	public void addChild( SyTreeNode<T> child )
	{
		if( mChildren == null )
		{
			mChildren = new ArrayList<SyTreeNode<T>>();
		}
		
		mChildren.add( child );
		child.setParent( this );
	}

	/**
	 * When there are no children, this returns a new empty list that the node does not keep, so
	 * adding to it has no effect.
	 */
	public final ArrayList<SyTreeNode<T>> getChildren()
	{
		return mChildren == null ? new ArrayList<SyTreeNode<T>>() : mChildren;
	}

	public T getData()
	{
		return mData;
	}

	public int getNumberOfChildren()
	{
		return mChildren == null ? 0 : mChildren.size();
	}


	public final SyTreeNode<T> getParent()
	{
		return this.mParent;
	}

	/**
	 * Inserting at the end goes through addChild, which also covers a node with no list yet. Any
	 * other index needs an existing list.
	 */
	public void insertChildAt( int index, SyTreeNode<T> child )
	{
		if ( index == getNumberOfChildren() )
		{
			addChild( child );
		}
		else
		{
			this.mChildren.add( index, child );
		}
		child.setParent( this );
	}

	public void removeChildAt( int index )
	{
		this.mChildren.remove( index );
	}

	public void setChildren( ArrayList<SyTreeNode<T>> children )
	{
		this.mChildren = children;
	}

	public final void setData( T data )
	{
		this.mData = data;
	}

	public void setParent(SyTreeNode<T> parent)
	{
		this.mParent = parent;
	}
}
