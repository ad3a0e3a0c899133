/*
 * Keeps a deduplicated list of Nodes, finds them by id or by queue reference, and polls their
 * outgoing queues in list order for the next message to send.
 */
package unnamed;

import java.util.Vector;

import msn.Message;

public final class NodeRegistry
{
	private Vector nodes;
	
	public NodeRegistry()
	{
		super();
		nodes = new Vector(5, 5);
	}
	
	protected final void addNode(Node node)
	{
		if (nodes.indexOf(node) == -1)
		{
			nodes.addElement(node);
		}
	}
	
	protected final Node findNodeById(int id)
	{
		for (int i = 0; i < nodes.size(); ++i)
		{
			Node node = (Node) nodes.elementAt(i);
			
			if (node.getId() == id)
			{
				return node;
			}
		}
		
		return null;
	}
	
	/**
	 * Compares by identity, not equals; a null ref matches nothing, even nodes that have no queue.
	 */
	protected final Node findNodeByRef(Message ref)
	{
		if (ref == null)
		{
			return null;
		}
		
		for (int i = 0; i < nodes.size(); ++i)
		{
			Node n = (Node) nodes.elementAt(i);
			
			if (n.getRef() == ref)
			{
				return n;
			}
		}
		
		return null;
	}
	
	protected final Vector getNodes()
	{
		return nodes;
	}
	
	/**
	 * Returns an encoder for the first open queue that has a message ready, so earlier nodes are
	 * served first. Closed queues passed on the way have one ready message taken and dropped. Null
	 * means nothing is ready.
	 */
	protected final CommandEncoder findTarget()
	{
		for (int i = 0; i < nodes.size(); ++i)
		{
			Node node = (Node) nodes.elementAt(i);
			
			OutgoingQueue q = node.getRef();
			
			if (q != null && !q.isClosed())
			{
				String line;
				
				if ((line = q.takeReadyMessage()) != null)
				{
					return CommandEncoder.ofPayload(node, MspSession.codePage, line);
				}
			}
			else if (q != null && q.isClosed())
			{
				q.takeReadyMessage();
			}
		}
		
		return null;
	}
	
	protected final void removeNode(Node n)
	{
		nodes.removeElement(n);
	}
}
