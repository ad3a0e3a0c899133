/*
 * Holds an id, an optional outgoing queue and a list of distinct Contact2 children, which can be
 * looked up by their own ids.
 */
package unnamed;

import java.util.Vector;

public final class Node
{
	private int id;
	
	private OutgoingQueue ref;
	
	private Vector children;
	
	public Node(int id)
	{
		this.id = id;
		this.children = new Vector(3, 3);
	}
	
	/**
	 * Null is ignored, and duplicates, judged by equals, are not added again.
	 */
	protected final void addChild(Contact2 child)
	{
		if (child == null)
		{
			return;
		}
		
		if (children.indexOf(child) == -1)
		{
			children.addElement(child);
		}
	}
	
	protected final boolean hasChild(int id)
	{
		for (int i = 0; i < children.size(); ++i)
		{
			Contact2 child = (Contact2) children.elementAt(i);
			
			if (child.getId() == id)
			{
				return true;
			}
		}
		
		return false;
	}
	
	protected final int childCount()
	{
		return children.size();
	}
	
	/**
	 * Returns the live Vector, so changes made through it affect this node.
	 */
	public final Vector getChildren()
	{
		return children;
	}
	
	protected final int getId()
	{
		return id;
	}
	
	public final OutgoingQueue getRef()
	{
		return ref;
	}
	
	protected final void removeChild(Contact2 child)
	{
		children.removeElement(child);
	}
	
	public final void setId(int id)
	{
		this.id = id;
	}
	
	protected final void setRef(OutgoingQueue ref)
	{
		this.ref = ref;
	}
}
