package unnamed;

import java.util.Vector;

import msn.Message;
import msn.Session;

/**
 * Holds the recipients and the lines waiting to be sent in one session. Lines older than six
 * seconds are handed back to the session handler.
 */
public final class OutgoingQueue extends Message {
	
	private Vector messages;
	
	private Vector timestamps;
	
	private boolean closed = false;
	
	public String payload;
	
	private int attempts = 0;
	
	/**
	 * @param targets - Vector containing Contact2 objects.
	 */
	public OutgoingQueue(Session session, Vector targets) {
		super(session);
		
		int size = targets.size();
		StringBuffer buffer = new StringBuffer();
		for(int i = 0; i < size; i++) {
			Contact2 contact = (Contact2)targets.elementAt(i);
			if(null != contact) {
				// Addresses are comma-joined in order. For example, three contacts a, b and c give
				// "a,b,c".
				if(buffer.length() > 0) {
					buffer.append(",");
				}
				buffer.append(contact.getAddress());
			}
		}
		payload = buffer.toString().trim();
	}
	
	public OutgoingQueue(Session session, String payload) {
		super(session);
		this.payload = payload;
	}
	
	public final void incrementAttempts() {
		++attempts;
	}
	
	protected final void clearMessages() {
		if(null != messages) {
			messages.removeAllElements();
			timestamps.removeAllElements();
		}
	}
	
	public final int getAttempts() {
		return attempts;
	}
	
	/**
	 * Hands messages queued six seconds ago or earlier to the session handler
	 * for resending, then returns the next queued message, or null when
	 * the queue is empty or closed.
	 */
	protected final String takeReadyMessage() {
		if(null == messages || (messages.size() == 0)) {
			return null;
		}
		
		//count the messages queued at least six seconds ago
		long now = System.currentTimeMillis();
		int index = 0;
		// The timestamps run parallel to messages in enqueue order, oldest first. The scan stops
		// at the first line younger than 6000 ms. For example, lines queued at 0, 4000 and 7000
		// ms, checked at 10000 ms, have ages 10000, 6000 and 3000, so the first two expire.
		for(; index < timestamps.size(); index++) {
			long age = now - ((Long)timestamps.elementAt(index)).longValue();
			if(age < 6000) {
				break;
			}
		}
		
		//pass the expired messages on together with this queue
		if(index > 0) {
			Vector bunch = new Vector();
			// The queue itself goes first in the handed-over vector, followed by the expired lines
			// in queue order.
			bunch.addElement(this);
			while(index-- > 0) {
				String msg = (String)messages.elementAt(0);
				messages.removeElementAt(0);
				timestamps.removeElementAt(0);
				bunch.addElement(msg);
			}
			((Session)session).handler.send((byte) 60, bunch);
		}
		
		Object result = null;
		// A closed queue returns nothing, and its remaining lines stay queued.
		if((!closed) && (messages.size() > 0)) {
			result = messages.firstElement();
			messages.removeElementAt(0);
			timestamps.removeElementAt(0);
			
			return (String)result;
		}

		return null;
	}
	
	/**
	 * Checks whether there are queued messages.
	 */
	final boolean hasMessages() {
		boolean result = false;
		
		if(null == messages) {
			result = false;
		} else if(messages.size() > 0) {
			result = true;
		}
		
		return result;
	}
	
	public final boolean isClosed() {
		return closed;
	}
	
	protected final void enqueue(String msg) {
		if(messages == null) {
			// Both vectors are created together and always grow together, so index i in one
			// matches index i in the other.
			messages = new Vector(1, 3);
			timestamps = new Vector(1, 3);
		}
		messages.addElement(msg);
		timestamps.addElement(new Long(System.currentTimeMillis()));
	}
	
	protected final void setClosed(boolean val) {
		closed = val;
	}
}
