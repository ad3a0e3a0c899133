package xmsn.model;

import java.util.Vector;

import app.messaging.ContactCache;
import app.messaging.Connection;

/**
 * Represents a buddy in a chat conversation, with a queue of pending texts.
 * Extends Connection so it can participate in SessionManager-based messaging.
 */
public final class Buddy extends Connection {
	private Vector pendingTexts;
	private Vector pendingTimes;
	private int sendCount;
	private boolean held;
	public String payload;

	public Buddy(ContactCache listcache, String payload) {
		super(listcache);
		this.sendCount = 0;
		this.held = false;
		this.payload = payload;
	}

	/** Builds a comma-separated payload string from a list of contacts. */
	public Buddy(ContactCache listcache, Vector contacts) {
		super(listcache);
		this.sendCount = 0;
		this.held = false;
		StringBuffer payloadBuilder = new StringBuffer();
		Item2 contact;
		int j = contacts.size();
		for (int i = 0; i < j; i++) {
			contact = (Item2) contacts.elementAt(i);
			if (null != contact) {
				payloadBuilder.append(contact.getText());
				if (j > i+1) {
					payloadBuilder.append(",");
				}
			}
		}
		payload = payloadBuilder.toString().trim();
	}

	/** Enqueues a text message to be sent when the buddy session is ready. */
	protected final void enqueue(String text) {
		if (pendingTexts == null) {
			pendingTexts = new Vector(1, 3);
			pendingTimes = new Vector(1, 3);
		}
		pendingTexts.addElement(text);
		pendingTimes.addElement(new Long(System.currentTimeMillis()));
	}

	/**
	 * Hands off messages queued for 6 seconds or longer, then dequeues the
	 * next text message unless the buddy is held.
	 */
	protected final String dequeue() {
		if (pendingTexts == null || pendingTexts.size() == 0) {
			return null;
		}

		long currentTime = System.currentTimeMillis();
		int clearCount = 0;

		while (clearCount < pendingTimes.size()) {
			Long queuedTime = (Long) pendingTimes.elementAt(clearCount);
			if ((currentTime - queuedTime.longValue()) < 6000L) {
				break;
			}
			clearCount++;
		}

		if (clearCount > 0) {
			Vector payload = new Vector();
			payload.addElement(this);
			while (clearCount-- > 0) {
				String text = (String) pendingTexts.elementAt(0);
				pendingTexts.removeElementAt(0);
				pendingTimes.removeElementAt(0);
				payload.addElement(text);
			}
			session.sender.sendMessage((byte) 60, payload);
		}

		if (held || pendingTexts.size() <= 0) {
			return null;
		}

		String text = (String) (pendingTexts.firstElement());
		pendingTexts.removeElementAt(0);
		pendingTimes.removeElementAt(0);
		return text;
	}

	protected final void setHeld(boolean held) {
		this.held = held;
	}

	public final boolean isHeld() {
		return held;
	}

	protected final void clearPending() {
		if (pendingTexts != null) {
			pendingTexts.removeAllElements();
			pendingTimes.removeAllElements();
		}
	}

	final boolean hasPending() {
		if (pendingTexts == null) {
			return false;
		}
		return !(pendingTexts.size() <= 0);
	}

	public final void incrementSendCount() {
		this.sendCount++;
	}

	public final int getSendCount() {
		return this.sendCount;
	}
}
