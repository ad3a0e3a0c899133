/*
 * Reads an OPML-style event stream from a Slot cursor into titled groups of Outline objects.
 * Titles are kept in document order, alongside the outlines for each title and an optional icon
 * per title. parse drives the cursor and hands body and outline start events to the readers, which
 * advance the same cursor. read and write persist language, titles and outline groups through
 * ObjectSerializer.
 */
package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class OpmlDocument implements Storable
{
	private String language;
	
	private Hashtable outlinesByTitle = new Hashtable();
	
	private Vector titles = new Vector();
	
	private Hashtable icons = new Hashtable();

	public final void parse(Slot slot)
		throws IOException
	{
		if (null == slot) {
			throw new IOException();
		}
		
		String value = null;
		boolean ended = false;
		
		do
		{
			// Event 1 ends parsing, and event 2 named body or outline is dispatched; all other
			// events are skipped.
			int slotType = slot.next();
		
			switch (slotType)
			{
				case 1:
					ended = true;
					break;
					
				case 2:
					value = slot.getName();
					
					if (value.equals("body")) {
						readBody(slot);
					}
					else if (value.equals("outline")) {
						readOutline(slot);
					}
					break;
					
				default:
					//Unsupported.
					break;
			}
		}
		while (!ended);
	}

	private void readBody(Slot slot)
		throws IOException
	{
		if (null == slot) {
			throw new IOException();
		}
		
		String name = null;
		int count = slot.getAttributeCount();
		
		// Attributes are scanned from last to first, so when a name repeats, the earliest value is
		// the one kept.
		for (int i = count - 1; i >= 0; --i)
		{
			name = slot.getAttributeName(i);
		
			if (name.equals("lang")) {
				language = slot.getAttributeValue(i);
			}
		}
	}

	private void readOutline(Slot slot)
		throws IOException
	{
		if (null == slot) {
			throw new IOException();
		}
		
		Vector entry = new Vector();

		String icon = null;
		String name = null;
		String text = null;
		int count = slot.getAttributeCount();
		
		for (int i = count - 1; i >= 0; --i)
		{
			name = slot.getAttributeName(i);
			
			if (name.equals("text")) {
				text = slot.getAttributeValue(i);
			}
			else if (name.equals("icon")) {
				icon = slot.getAttributeValue(i);
			}
		}

		// Collects nested outline elements into entry until event 1 or 3. After each child's
		// attributes are read, one extra next call steps past the event that follows the child's
		// start.
		boolean ended = false;
		
		do
		{
			int slotType = slot.next();
		
			switch (slotType)
			{
				case 1:
					ended = true;
					break;
					
				case 2:
				
					if (slot.getName().equals("outline"))
					{
						Outline outline = new Outline();
						outline.readAttributes(slot);
						entry.addElement(outline);
						slot.next();
					}
					break;
					
				case 3:
					ended = true;
					break;
					
				default:
					//Unsupported.
					break;
			}
		}
		while (!ended);
		
		// The text attribute is the key. A repeated title is appended to titles again and its
		// group replaces the earlier one. Hashtable rejects a null key, so an outline without text
		// fails at the put below.
		titles.addElement(text);
		
		if (null != icon) {
			icons.put(text, icon);
		}
		
		outlinesByTitle.put(text, entry);
	}

	public final String[] getTitles()
	{
		String[] titles = new String[this.titles.size()];
		this.titles.copyInto(titles);
		return titles;
	}

	public final String getIcon(final String title)
	{
		return (String) icons.get(title);
	}

	public final Outline[] getOutlines(final String title)
	{
		// A null, empty or unknown title gives null rather than an empty array; otherwise a new
		// array is returned.
		if (null == title || 0 == title.length() || !outlinesByTitle.containsKey(title))
		{
			return null;
		}

		Vector v = (Vector) outlinesByTitle.get(title);
		Outline[] lines = new Outline[v.size()];
		v.copyInto(lines);

		return lines;
	}
	
	/**
	 * Reads fields in the order write emits them: language, the titles Vector, then one outline
	 * Vector per title. Icons are not part of this form.
	 */
	public final void read(DataInput in)
	{
		language = (String) ObjectSerializer.readObject(in);
		titles = (Vector) ObjectSerializer.readObject(in);
		outlinesByTitle = new Hashtable(titles.size());

		int i = titles.size();

		for (int j = 0; j < i; ++j)
		{
			outlinesByTitle.put(titles.elementAt(j), ObjectSerializer.readObject(in));
		}
	}

	public final void write(DataOutput out)
	{
		ObjectSerializer.writeObject(out, language);
		ObjectSerializer.writeObject(out, titles);

		int i = titles.size();

		for (int j = 0; j < i; ++j)
		{
			ObjectSerializer.writeObject(out, outlinesByTitle.get(titles.elementAt(j)));
		}
	}

	public final String getClassName()
	{
		return "com.zenvilor.micro.opml.Opml";
	}

	public final Enumeration enumerateTitles()
	{
		return new NestedVectorEnumeration(this);
	}
	
	/**
	 * Gives package code direct access to the live collections, not copies.
	 */
	static Vector titlesOf(OpmlDocument opml)
	{
		return opml.titles;
	}
	
	static Hashtable outlinesOf(OpmlDocument opml)
	{
		return opml.outlinesByTitle;
	}
}
