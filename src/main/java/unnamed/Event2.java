/*
 * A plain event record of type, payload, listener and context; next links events into a singly
 * linked chain, and toString prints the four values.
 */
package unnamed;

public final class Event2 {

	public int type;
	public Object data;
	public Object listener;
	public Object context;
	public Event2 next;

	public Event2(int type_, Object data_, Object listener_, Object context_) {
		super();
		this.type = type_;
		this.data = data_;
		this.context = context_;
		this.listener = listener_;
	}
	
	public String toString() {
		StringBuffer b = new StringBuffer();
		b.append("Event(Type: ");
		b.append(type);
		b.append(" Data: ");
		b.append(data);
		b.append(" Listener: ");
		b.append(listener);
		b.append(" Context: ");
		b.append(context);
		b.append(")");
		return b.toString();
	}

}
