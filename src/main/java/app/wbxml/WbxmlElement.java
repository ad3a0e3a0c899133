/*
 * Models one node of a decoded WBXML tree: a tag given by code page and token, its attributes, its
 * parent and a Vector of child nodes. Its value is either a plain String or a Vector whose element
 * 0 is an Integer type code and element 1 the payload. Apart from the plain-String case, the typed
 * getters return element 1 once isValueValid has seen at least two entries. Sibling navigation
 * goes through the parent's children, and decodeIntList unpacks an opaque payload into the ints
 * that WbxmlWriter.writeIntArray packed.
 */
package app.wbxml;

import java.io.ByteArrayInputStream;
import java.util.EmptyStackException;
import java.util.Vector;

import unnamed.Attribute;

public final class WbxmlElement {
	public Attribute[] attributes;
	public int codePage = -1;
	public Vector children;
	private int cursor;
	public Object value;
	public int tokenId = -1;
	public WbxmlElement parent;

	public final WbxmlElement firstChild() 
	{
		if (children == null) 
		{
			return null;
		}
		if (children.size() <= 0) 
		{
			return null;
		}
		cursor = 0;
		return (WbxmlElement) children.elementAt(cursor);
	}

	/**
	 * Locates this node in the parent's children with indexOf, which compares by identity because
	 * equals is not overridden, then returns the following entry; parent must be set, and the last
	 * child gives null.
	 */
	public final WbxmlElement nextSibling() 
	{
		int cursor1 = parent.children.indexOf(this);
		if (cursor1 == -1) 
		{
			return null;
		}
		if (parent.children.size() > cursor1 + 1) 
		{
			return (WbxmlElement) parent.children.elementAt(cursor1 + 1);
		}
		return null;
	}

	/**
	 * Returns -1 when the value fails isValueValid.
	 */
	public final int getIntValue() 
	{
		if (!isValueValid()) 
		{
			return (-1);
		}
		return ((Integer) ((Vector) this.value).elementAt(1)).intValue();
	}

	public final byte[] getBytesValue() 
	{
		if (!isValueValid()) 
		{
			return null;
		}
		return (byte[]) ((Vector) this.value).elementAt(1);
	}

	public final String getStringValue() 
	{
		if (this.value instanceof String) 
		{
			return (String) this.value;
		}
		if (isValueValid()) 
		{
			return (String) ((Vector) this.value).elementAt(1);
		}
		return null;
	}

	private boolean isValueValid() 
	{
		// A non-null value that is not a Vector throws ClassCastException here, which is why
		// getStringValue tests for a plain String first.
		boolean valid = this.value != null
				&& ((Vector) this.value).size() >= 2;
		if (!valid) 
		{
			System.out.println("Element value is invalid");
		}
		return valid;
	}

	private int getAttributeCount()
	{
		if (this.attributes == null) 
		{
			return 0;
		}
		return this.attributes.length;
	}

	private Attribute getAttribute(int j) 
	{
		if (this.attributes == null || this.attributes.length <= (j - 1)) 
		{
			return null;
		}
		return this.attributes[j];
	}

	public final Attribute findAttribute(int i)
	{
		Attribute attribute = null;
		for (int j = 0; j < getAttributeCount(); j++) 
		{
			attribute = getAttribute(j);
			if (attribute.getIndex() == i)
			{
				return attribute;
			}
		}

		return null;
	}

	public final Attribute findAttributeByName(String s)
	{
		Attribute attribute = null;
		for (int i = 0; i < getAttributeCount(); i++) 
		{
			attribute = getAttribute(i);
			if (s.equals(attribute.label)) 
			{
				return attribute;
			}
		}

		return null;
	}

	/**
	 * Returns the first direct child matching both code page and token, else null.
	 */
	public static final WbxmlElement findChild(WbxmlElement parent, int codePage, int tagToken)
	{
		if(null == parent || null == parent.children)
		{
			return null;
		}
		
		WbxmlElement tag = null;
		try
		{
			for(int tagIndex = 0; tagIndex < parent.children.size(); tagIndex++)
			{
				tag = (WbxmlElement) parent.children.elementAt(tagIndex);
				if(tag.codePage == codePage && tag.tokenId == tagToken)
				{
					return tag;
				}
			}
		}
		catch(EmptyStackException vectorIndexError)
		{
			return null;
		}
		
		return null;
	}

	/**
	 * Reads a big-endian base-128 int: each byte adds its low 7 bits, and a set high bit means
	 * another byte follows, so bytes 0x81 0x00 give (1<<7)|0 = 128. End of stream stops early with
	 * the bits gathered so far.
	 */
	private static int readMultiByteInt(ByteArrayInputStream stream)
	{
	    int value = 0;
	
	    for (;;) 
	    {
	        int bits = stream.read();
	        if (bits < 0)
	        {
	            break;
	        }
	        value = (value << 7) | (bits & 0x7f);
	        if (0 == (bits & 0x80))
	        {
	            break;
	        }
	    }
	
	    return (value);
	}

	public final int[] decodeIntList()
	{
		// 0 = invalid, 1 = string, 2 = integer, 3 = opaque, 4 = boolean
		int type = 0;
		
		if(this.value instanceof String)
		{
			type = 1;
		}
		else if(this.isValueValid())
		{
			// Maps the code in element 0 to a local category; only opaque (195) leads to decoding,
			// and every other category returns null below.
			type = ((Integer)((Vector) this.value).elementAt(0)).intValue();
			
			switch (type){
				case 3:
				case 131:
				case 193:
					if(this.getStringValue().compareTo("True") == 0)
					{
						type = 4;
					}
					else if(this.getStringValue().compareTo("FALSE") == 0)
					{
						type = 4;
					}
					else
					{
						type = 1;
					}
					break;
					
				case 128:
				case 129:
				case 130:
					type = 2;
					break;

				case 195:
					type = 3;
					break;
					
				default:
					type = 0;
					System.out.println("Type not support: call Dana");
			}
		}
		
		int result[] = null;
		
		switch (type)
		{
			case 3:
				byte[] v;
		
				if ((v = getBytesValue()) == null || v.length == 0) 
				{
					return result;
				}
		
				final int length = v.length;
				final ByteArrayInputStream stream = new ByteArrayInputStream(v);
				Vector vector = new Vector(length, length);
		
				// A payload of 0x05 0x81 0x00 yields {5, 128}.
				while (stream.available() > 0) 
				{
					int x = readMultiByteInt(stream);
					vector.addElement(new Integer(x));
				}
		
				int vsize = vector.size();
				result = new int[vsize];
				for (int i = 0; i < vsize; i++) 
				{
					result[i] = ((Integer) vector.elementAt(i)).intValue();
				}
				break;
		}
			
		return result;
	}
}
