/*
 * Builds a WBXML-style token stream in two memory buffers, a string table (strings) and the
 * content (body), which flush writes to out in that order. startTag only records pendingTag, and
 * addTag and addIntAttr queue entries in tagStack. The next write or endTag calls flushPending,
 * which emits any page switch, the tag byte with its content and attribute bits, and then the
 * queued entries. codePage persists between calls, so a switch (0, page) is written only when the
 * page changes.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Vector;

public final class WbxmlWriter {

	private OutputStream out;
	private ByteArrayOutputStream strings, body;
	/**
	 * Maps each string already put in the string table to its byte offset in strings, so a
	 * repeated string is stored once.
	 */
	private Hashtable stringIndex;
	private Hashtable stringTable;
	private int depth;
	/**
	 * {page, token} of the tag opened by startTag; its byte waits because its bits depend on what
	 * follows.
	 */
	private int[] pendingTag;
	/**
	 * Read by flushPending in pairs: an int[] is {page, token}; a null is followed by a String,
	 * written as a table reference in the first slot of a pair or inline in the second.
	 */
	private Vector tagStack;
	/**
	 * Set by addIntAttr; while true, the next page switch for a pending tag leaves out its leading
	 * 0 byte.
	 */
	private boolean inCode;
	private int codePage;

	public WbxmlWriter() {

		stringIndex = new Hashtable();
		body = new ByteArrayOutputStream();
		strings = new ByteArrayOutputStream();
		tagStack = new Vector();
		stringTable = new Hashtable();
		inCode = false;
	}

	public final void writeIntValue(int index, int code, int value) {

		// the tag pushed here is always page 0, token 6
		tagStack.addElement(new int[]{0, 6});

		/*
		 * Extract the integer and flush
		 * the value. We use the string value 
		 * to force the parser to take the 
		 * correct path.
		 */
		flushPending(true, false);
		int code2;
		String val = String.valueOf(value);

		try {

			code2 = Integer.parseInt(val);

			// 128, then the value as a multi-byte integer; 300 gives 128, 0x82, 0x2C.
			body.write(128);

			writeMultiByte(body, code2);

		} catch (NumberFormatException e) {

			writeTokenRef(val, false);
		}
	}

	public final void addTag(int article,
			int code,
			String token) {

		int[] index;

		tagStack.addElement(new int[]{article, code});

		if (null == token) {

			return;
		}

		// An unknown token is queued as null plus the string, so flushPending writes it as a
		// string whose form depends on its slot.
		if (null == (index = (int[]) stringTable.get(token))) {

			tagStack.addElement(null);
			tagStack.addElement(token);

		} else {

			tagStack.addElement(index);
		}
	}

	public final void addIntAttr(int index,
			int attribute,
			int element,
			int value) {

		// the attribute pushed here is always page 1, token 17
		tagStack.addElement(new int[]{1, 17});
		byte[] bin_value;
		// Digits plus one, written low byte first: 42 gives length 3, bytes 3 and 0.
		int length = (bin_value = String.valueOf(value).getBytes()).length + 1;

		// Restored after the flush, so the next tag is compared with the page in force before this
		// call.
		int tmpCodePage = codePage;

		try {

			flushPending(false, false);

			body.write(193);
			body.write(182);
			body.write(3);

			body.write(length & 0xFF);
			body.write((length >> 8) & 0xFF);

			body.write(bin_value);
			body.write(93);

		} catch (IOException e) {
		}

		inCode = true;

		codePage = tmpCodePage;
	}

	private void flushPending(boolean short_val, boolean old_codes) {

		try {
			// With nothing pending or queued it writes nothing, so repeated calls are harmless.
			if (null == pendingTag && 0 == tagStack.size()) {

				return;
			}

			int[] name = null;

			int tag_size = tagStack.size();

			if (null != pendingTag) {

				if (pendingTag[0] != codePage) {

					codePage = pendingTag[0];
					if (!inCode) {
						body.write(0);
					}
					inCode = false;
					body.write(codePage);
				}

				// short_val leaves off the content bit 0x40 and attributes add 0x80; token 5 with
				// attributes and short_val false gives 0xC5.
				if (0 == tag_size) {

					// The is no attribute so write the tag
					body.write(short_val ? pendingTag[1] : (pendingTag[1] | 0x40));
				} else {

					// We have attributes. Write the pending tag.
					body.write(short_val ? (pendingTag[1] | 0x80) : (pendingTag[1] | 0xc0));
				}
			}

			for (int i = 0; i < tag_size; i++) {

				name =
						(int[]) tagStack.elementAt(i);

				// Byte 4, then the string's offset in the table, added on first use.
				if (null == name) {

					// This is a string table reference
					body.write(4);

					String any = (String) tagStack.elementAt(++i);

					Integer index = (Integer) stringIndex.get(any);

					if (index == null) {
						// The offset is the table size before the UTF-8 bytes and their 0
						// terminator are appended.
						index = new Integer(strings.size());
						stringIndex.put(any, index);
						writeStringBytes(strings, any);
						strings.flush();
					}

					writeMultiByte(body, index.intValue());

				} else {

					if (name[0] != codePage) { // Write only if we need to

						codePage = name[0];

						body.write(0);
						body.write(codePage);
					}

					body.write(name[1]);
				}

				// An odd count leaves the last entry without a partner, so the loop stops.
				if (i + 1 == tag_size) { // Last one

					break;
				}

				name = (int[]) tagStack.elementAt(++i);

				if (name == null) {

					// Inline string: byte 3, UTF-8 bytes, then 0.
					body.write(3);
					writeStringBytes(body, (String) tagStack.elementAt(++i));

				} else {

					if (name[0] != codePage) { // Write only if we need to

						codePage = name[0];

						body.write(0);
						body.write(codePage);
					}

					body.write(name[1]);
				}
			}

			// Put an end if we started below end is true
			if (tag_size > 0 && old_codes) {

				// End byte closing the attribute list.
				body.write(1);
			}

			pendingTag = null;

			tagStack.removeAllElements();
		} catch (IOException e) {
			throw sneakyThrow(e);
		}
	}

	/**
	 * Writes 7-bit groups, most significant first, with the high bit set on all but the last byte;
	 * 130 gives 0x81, 0x02. >>> treats a negative as unsigned, which takes all five bytes.
	 */
	private static void writeMultiByte(OutputStream out,
			int multiByteInt) {

		try {
			byte[] buf = new byte[5];
			int i = 0;

			do {

				buf[i++] = (byte) (multiByteInt & 127);
				multiByteInt >>>= 7;

			} while (multiByteInt != 0);

			while (--i > 0) {

				out.write(buf[i] | 128);
			}

			out.write(buf[0]);
		} catch (IOException e) {
			throw sneakyThrow(e);
		}
	}

	private static void writeBytes(OutputStream out,
			byte[] data,
			int start,
			int end)
			throws IOException {

		for (int i = start; i < end; ++i) {

			out.write(data[i]);
		}
	}

	private static void writeStringBytes(OutputStream out,
			String string) {

		try {
			out.write(string.getBytes("UTF-8"));

			out.write(0);
		} catch (IOException e) {
			throw sneakyThrow(e);
		}
	}

	public final void writeStringValue(String token) {

		flushPending(false, true);

		try {

			int code2;
			code2 = Integer.parseInt(token);
			body.write(128);
			writeMultiByte(body, code2);

		} catch (NumberFormatException e) {

			writeTokenRef(token, false);

		}

		return;
	}

	public final void writeTokenRef(String token,
			boolean flush) {

		if (flush) {

			flushPending(false, true);
		}

		int code[];

		// get the code base
		code = (int[]) stringTable.get(token);

		if (null == code) {

			body.write(3);

			writeStringBytes(body, token);

		} else {

			body.write(128);

			// A known token gives 128 and then one byte, code[1] minus 133.
			body.write(code[1] - 133);
		}
	}

	public final void writeOpaque(int index,
			byte[] bytes)
			throws IOException {

		// Null or empty writes nothing and leaves the pending tag unflushed.
		if (null == bytes || 0 == bytes.length) {

			return;
		}

		int len = bytes.length;

		flushPending(false, true);

		body.write(193);

		body.write(index & 255);
		body.write((index >> 8) & 255);

		// Both index and length take two bytes, low first: 300 gives 44, 1.
		body.write(len & 255);
		body.write((len >> 8) & 255);

		body.write(bytes);

		return;
	}

	public final void writeBytes(byte[] bytes)
			throws IOException {

		flushPending(false, true);

		body.write(195);
		writeMultiByte(body, bytes.length);
		writeBytes(body, bytes, 0, bytes.length);

		return;
	}

	/**
	 * Replaces both buffers, so anything built before is dropped; out is only set here, so flush
	 * needs this call first.
	 */
	public final void setOutput(OutputStream out) {

		this.out = out;
		this.body = new ByteArrayOutputStream();
		this.strings = new ByteArrayOutputStream();
	}

	public final void startTag(int index, int code) {

		// Only one tag can be pending, so the previous one is written first.
		flushPending(false, true);

		this.pendingTag = new int[]{index, code};

		++this.depth;
	}

	public final void writeIntString(String token)
			throws IOException {

		flushPending(false, true);

		try {

			// The int goes out big-endian with leading zero bytes dropped: 258 gives 195, 2, 1, 2;
			// a negative keeps all four bytes.
			int val = Integer.parseInt(token);

			byte[] buffer = new byte[4];
			int i = buffer.length;

			do {
				buffer[--i] = (byte) val;
				val >>>= 8;
			} while (val != 0);


			body.write(195);
			writeMultiByte(body, buffer.length - i);
			writeBytes(body, buffer, i, buffer.length);

		}catch (NumberFormatException e) {

			writeTokenRef(token, false);
		}

		return;
	}

	public final void writeIntArray(int[] array)
			throws IOException {

		if (array == null) {

			return;
		}

		flushPending(false, true);

		// Elements are encoded first so their total byte length can precede them.
		ByteArrayOutputStream baos = new ByteArrayOutputStream(array.length << 2);

		for (int i = 0; i < array.length; ++i) {

			writeMultiByte(baos, array[i]);
		}

		byte[] arrayBytes = baos.toByteArray();

		body.write(195);
		writeMultiByte(body, arrayBytes.length);
		body.write(arrayBytes);

		return;
	}

	public final void writeExtension(int tokens) {

		flushPending(false, true);

		body.write(192);
		body.write(tokens);
	}

	public final void flush() throws IOException {

		// string table
		out.write(strings.toByteArray());
		// content
		out.write(body.toByteArray());

		out.flush();

		return;
	}

	public final void endTag() {

		// A tag with no content is written without its content bit, plus end byte 1 only if
		// attributes were queued; otherwise 1 closes the open element.
		if (null != pendingTag) {

			flushPending(true, true);

		} else {

			body.write(1);
		}

		--depth;
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {

		throw (T) thrown;
	}
}
