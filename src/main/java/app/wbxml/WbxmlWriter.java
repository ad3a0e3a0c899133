/*
 * Encodes elements into WBXML bytes, keeping the body and a string table in separate buffers that
 * flushOutput sends, table first, to the stream given to setOutput. A start tag waits in
 * pendingTag as a {page, token} pair and its attributes wait in pendingOps, since the flag bits of
 * the tag byte depend on what follows. flushPending settles both at the next element, content
 * write or endElement. Calls run startElement, then attributes, then content, then endElement.
 */
package app.wbxml;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Vector;

public final class WbxmlWriter {
	private ByteArrayOutputStream body;
	private ByteArrayOutputStream strings;
	private Hashtable stringIndexes = new Hashtable();
	/**
	 * Holds an attribute start followed by its value, alternating; each is either an int[] {page,
	 * token} or a null followed by its String.
	 */
	private Vector pendingOps;
	private Hashtable tagCodes;
	private boolean codePageWritten;
	private int[] pendingTag;
	private OutputStream out;
	private int depth;
	private int codePage;

	/**
	 * A value found in tagCodes is queued as its token pair, and other text as null plus the
	 * string, which flushPending writes inline.
	 */
	public final void addStringTag(int le, int tid, String flyStack) 
	{
		int[] tag = {le, tid};
		pendingOps.addElement(tag);
		
		if(null == flyStack)
		{
			return;
		}
		else if((tag = (int[]) tagCodes.get(flyStack)) == null)
		{
			pendingOps.addElement(null);
			pendingOps.addElement(flyStack);
		}
		else
		{
			pendingOps.addElement(tag);
		}
	}

	/**
	 * Writes the decimal text of flyStack after a two-byte little-endian length one larger than
	 * the text, so 42 gives 3, 0, '4', '2'. codePage is then restored, and codePageWritten drops
	 * the 0 from the next pending tag's page switch.
	 */
	public final void addNumericAttribute(final int i, int j, final int k, int flyStack) 
	{
		int[] tag = {1, 17};
		final int ocodePage = codePage;
		final String value = String.valueOf(flyStack);
		
		final byte[] s = value.getBytes();
		final int len = s.length + 1;
		
		pendingOps.addElement(tag);
		
		try 
		{
			flushPending(false, false);
	
			body.write(193);
			body.write(182);
			body.write(3);
			body.write(len & 0xff);
			body.write((len >> 8) & 0xff);
			body.write(s);
			body.write(93);
		} 
		catch (IOException e) 
		{
		}
		codePageWritten = true;
		codePage = ocodePage;
	}

	public final void addNumber(final int i, final int j, int k) 
	{
		int[] tag = {0, 6};
		pendingOps.addElement(tag);

		try
		{
			flushPending(true, false);
	
			String fstr = String.valueOf(k);
			try 
			{
				Integer fint = Integer.valueOf(fstr);
				body.write(128);
				writeMultiByteInt(body, fint.intValue());
			} catch (NumberFormatException e) 
			{
				writeStringValue(fstr, false);
				return;
			}
		} 
		catch (IOException ioe) 
		{
		}
	}

	/**
	 * The buffers are not cleared, so another call resends the same bytes.
	 */
	public final void flushOutput() throws IOException
	{
		out.write(strings.toByteArray());

		out.write(body.toByteArray());
		out.flush();
	}

	/**
	 * The held tag gets bit 0x40 when content follows (finalStringCall false) and bit 0x80 when
	 * attributes are queued, so token 0x05 with both becomes 0xC5; a page change first writes 0
	 * and the new page. Both queues are emptied at the end.
	 */
	private void flushPending(boolean finalStringCall, boolean typeHasContent) throws IOException 
	{
		if (null == pendingTag && 0 == pendingOps.size()) 
		{
			return;
		}
		int c = pendingOps.size();
		
		if (null != pendingTag) 
		{
			int[] tag;
			if ((tag = pendingTag)[0] != codePage) 
			{
				codePage = tag[0];
				if(!codePageWritten)
				{
					body.write(0);
				}
				codePageWritten = false;
				body.write(codePage);
			}
			if (0 == c) 
			{
				int token;
				if (finalStringCall) 
				{
					token = tag[1];
				} 
				else 
				{
					token = tag[1] | 0x40;
				}
				body.write(token);
			} 
			else 
			{
				int token;
				if (finalStringCall) 
				{
					token = tag[1] | 0x80;
				} 
				else 
				{
					token = tag[1] | 0xc0;
				}
				body.write(token);
			}
		}
	
		for (int i = 0; i < c; i++) 
		{
			final Object ops = pendingOps.elementAt(i);
			int[] tag;
			// A null in a pair's first slot writes 4 and a string-table offset, storing each
			// distinct string only once.
			if ((tag = (int[]) ops) == null) 
			{
				body.write(4);
				Integer position;
				final String str = (String) pendingOps.elementAt(++i);
				if ((position = (Integer) stringIndexes.get(str)) == null) 
				{
					position = new Integer(strings.size());
					stringIndexes.put(str, position);
					writeCString(strings, str);
					strings.flush();
				}
				writeMultiByteInt(body, position.intValue());
			}
			else 
			{
				if (tag[0] != codePage) {
					codePage = tag[0];
					body.write(0);
					body.write(codePage);
				}
				body.write(tag[1]);
			}
	
			if (i + 1 == c)
			{
				break;
			}
			
			final Object ops1 = pendingOps.elementAt(++i);
			if (null != ops1) 
			{
				int[] tag1;
				if ((tag1 = (int[]) ops1)[0] != codePage) 
				{
					codePage = tag1[0];
					body.write(0);
					body.write(codePage);
				}
				body.write(tag1[1]);
			} 
			else 
			{
				body.write(3);
				String string1 = (String) pendingOps.elementAt(++i);
				writeCString(body, string1);
			}
		}
	
		// The closing 1 of the attribute list is written only when typeHasContent is set.
		if (c > 0 && typeHasContent) 
		{
			body.write(1);
		}
		pendingTag = null;
		pendingOps.removeAllElements();
	}

	public final void setOutput(final OutputStream stream) 
	{
		out = stream;
		body = new ByteArrayOutputStream();
		strings = new ByteArrayOutputStream();
	}

	public final void startElement(final int le, final int te) throws IOException
	{
		flushPending(false, true);

		pendingTag = new int[] { le, te };
		depth++;
	}

	/**
	 * Only the low 16 bits of atrTypeToken and length are written, little-endian; null or empty
	 * input writes nothing, including the pending tag.
	 */
	public final void writeBytes(int atrTypeToken, final byte[] values) throws IOException
	{
		if (null == values || 0 == values.length) 
		{
			return;
		}

		final int length = values.length;
		flushPending(false, false);

		body.write(193);
		body.write(atrTypeToken & 0xff);
		body.write((atrTypeToken >> 8) & 0xff);
		body.write(length & 0xff);
		body.write((length >> 8) & 0xff);
		body.write(values);
	}

	public final void writeStringValue(final String value, boolean flushContent) throws IOException
	{
		int[] tag;
		if(flushContent)
		{
			flushPending(false, false);
		}
		
		// Text not found in tagCodes goes inline as 3, its UTF-8 bytes and a 0.
		if ((tag = (int[]) tagCodes.get(value)) == null) 
		{
			body.write(3);
			writeCString(body, value);
		} 
		else 
		{
			body.write(128);
			body.write(tag[1] - 0x85);
		}
	}

	public final void writeInt32(String value) throws IOException
	{
		flushPending(false, false);
		
		try 
		{
			int iValue = Integer.parseInt(value);
		    int octetIndex = 4;
		    final byte[] octets = new byte[octetIndex];
		    // Fills octets from the end until no set bits remain: 300 leaves octetIndex 2 and
		    // writes 195, 2, 0x01, 0x2C, while 0 writes one zero byte and negatives take all four.
		    do {octets[--octetIndex] = (byte) iValue;} while(0 != (iValue >>>= 8));

			body.write(195);		// opaque data
			final int length = 4 - octetIndex;
			
			writeMultiByteInt(body, length);
		    writeRange(body, octets, octetIndex, 4);

		} catch (NumberFormatException e)
		{
			writeStringValue(value, false);
		}
	}
	
	public final void writeNumber(final String value) throws IOException
	{
		flushPending(false, false);
		
		try 
		{
			int num = Integer.parseInt(value);
			body.write(128);
			writeMultiByteInt(body, num);
		} catch (NumberFormatException e) 
		{
			writeStringValue(value, false);
		}
	}

	public final void writeOpaqueData(final byte[] k) throws IOException
	{
		flushPending(false, false);

		body.write(195);
		writeMultiByteInt(body, k.length);
		writeRange(body, k, 0, k.length);
	}

	public final void writeIntArray(int[] k) throws IOException
	{
		if (k == null) 
		{
			return;
		}
		flushPending(false, false);

		// Encode the list of ints into a separate byte buffer
		ByteArrayOutputStream buf = new ByteArrayOutputStream(k.length << 2);
		// {5, 128} packs to 05 81 00, which is then written as 195, 3 and those bytes.
		for (int i = 0; i < k.length; i++) {
			writeMultiByteInt(buf, k[i]);
		}

		// Note: Format must match that read in WbxmlElement.decodeIntList()
		byte[] bytes = buf.toByteArray();
		body.write(195);
		writeMultiByteInt(body, bytes.length);
		body.write(bytes);
	}

	public final void writeExtension(int value) throws IOException
	{
		flushPending(false, false);

		body.write(192);
		body.write(value);
	}
	
	/**
	 * A pending tag is written without its content bit, with its attributes closed by 1 if there
	 * are any; otherwise 1 ends the open element.
	 */
	public final void endElement() throws IOException
	{
		if (pendingTag != null) 
		{
			flushPending(true, true);
		} 
		else 
		{
			body.write(1);
		}
		depth--;
	}

	// A counterpart of readMultiByteInt, from WbxmlElement.
	private static void writeMultiByteInt(OutputStream buf, int i) throws IOException
	{
	    // Splits i into 7-bit groups and writes them most significant first, with the high bit set
	    // on all but the last, so 128 becomes 0x81 0x00; five slots cover any int, negatives
	    // included.
	    byte[] output = new byte[5];
	    int cursor = 0;
	
	    do {
	        output[cursor++] = (byte) (i & 0x7f);
	    } while(0 != ((i >>>= 7)));
	
	    while(cursor > 1) 
	    {
	        buf.write(output[--cursor] | 0x80);
	    }
	
	    buf.write(output[0]);
	}

	private static void writeRange(OutputStream stream, byte[] values, int start, int end) throws IOException
	{
	    for(int index = start; index < end; index++) 
	    {
	        stream.write(values[index]);
	    }
	}
	
	private static void writeCString(OutputStream out, String in) throws IOException
	{
	    out.write(in.getBytes("UTF-8"));
	    out.write(0);		// append termination byte
	}
	
	public WbxmlWriter()
	{ 
		body = new ByteArrayOutputStream();
		strings = new ByteArrayOutputStream();
		pendingOps = new Vector();
		tagCodes = new Hashtable();
		codePageWritten = false;
	}
}
