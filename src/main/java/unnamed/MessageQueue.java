/*
 * Holds outgoing strings in arrival order, each paired with the time it was added, plus a text
 * label naming the recipients. pollEntry flushes entries at least 6000 ms old to the owner's
 * listener as one batch. Unless holdEntries is set, it then returns the oldest remaining entry.
 */
package unnamed;

import java.util.Vector;

public final class MessageQueue extends BaseItem
{
	private Vector entries;
	public boolean holdEntries = false;
	private Vector timestamps;
	public String text;
	
	public MessageQueue(ConnectionTask parent, Vector contacts)
	{
		super(parent);
		// Null contacts are skipped; a comma follows each name unless it is the vector's last
		// element.
		StringBuffer buf = new StringBuffer();
		int num = contacts.size();
		for (int i = 0; i < num; i++)
		{
			Contact c = (Contact)contacts.elementAt(i);
			if(null != c)
			{
				buf.append(c.name);
				if(num > i+1)
					buf.append(",");
			}
		}
		text = buf.toString().trim();
	}
	
	public MessageQueue(ConnectionTask parent, String to)
	{
		super(parent);
		text = to;
	}
	
	public final void clear()
	{
		if(entries != null)
		{
			entries.removeAllElements();
			timestamps.removeAllElements();
		}
	}
	
	public final String pollEntry()
	{
		if (entries != null && entries.size() != 0)
		{
			int num = 0;
			int cnt = timestamps.size();
			long t = System.currentTimeMillis();
			// Stops at the first entry younger than 6000 ms, so num counts the leading old ones;
			// entries added at 0, 2000 and 7000 ms and polled at 8000 give num 2.
			for(num = 0; num < cnt; num++)
			{
				Long l = (Long)timestamps.elementAt(num);
				long oldt = l.longValue();
				if(t - oldt < 6000L)
					break;
			}
		
			//num is the count of entries older than the resend delay
			if(num > 0)
			{
				Vector payload = new Vector();
				// The queue itself is the payload's first element, followed by the removed strings
				// in order.
				payload.addElement(this);
				while (true)
				{
					if (num-- <= 0)
					{
						((ConnectionTask)owner).listener.handleEvent((byte) 60,payload);
						break;
					}
					String e = (String)entries.elementAt(0);
					entries.removeElementAt(0);
					timestamps.removeElementAt(0);
					payload.addElement(e);
				}
			}
			if (!holdEntries && entries.size() > 0)
			{
				String str = (String)entries.firstElement();
				entries.removeElementAt(0);
				timestamps.removeElementAt(0);
				return str;
			}
		}

		return null;
	}
	
	public final boolean hasEntries()
	{
		if(entries == null)
			return false;
		
		if(entries.size() > 0)
			return true;
		else
			return false;
	}
	
	public final void add(String string)
	{
		if (entries == null)
		{
			// Both vectors are created together and kept index-aligned, which clear and pollEntry
			// rely on.
			entries = new Vector(1, 3);
			timestamps = new Vector(1,3);
		}
		
		entries.addElement(string);
		timestamps.addElement(new Long(System.currentTimeMillis()));
	}
}
