package unnamed;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * Text helpers of the layer toolkit (cutting a line to a width, wrapping text into lines) and the
 * Base64 decoding of the service host's answer body.
 */
public final class Base64Codec
{
	private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

	private Base64Codec()
	{
	}

	/**
	 * Decodes len Base64 characters of data from off, skipping anything outside the alphabet, and
	 * returns the bytes as UTF-8 text.
	 */
	public static String decode(byte[] data, int off, int len)
	{
		byte[] out = new byte[len * 3 / 4 + 3];
		int n = 0, bits = 0, count = 0;
		for (int i = off; i < off + len; ++i)
		{
			int v = ALPHABET.indexOf((char) (data[i] & 0xFF));
			if (v < 0) continue;
			bits = (bits << 6) | v;
			if (++count == 4)
			{
				out[n++] = (byte) (bits >> 16);
				out[n++] = (byte) (bits >> 8);
				out[n++] = (byte) bits;
				bits = 0;
				count = 0;
			}
		}
		if (count == 3)
		{
			out[n++] = (byte) (bits >> 10);
			out[n++] = (byte) (bits >> 2);
		}
		else if (count == 2)
		{
			out[n++] = (byte) (bits >> 4);
		}
		try
		{
			return new String(out, 0, n, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			return new String(out, 0, n);
		}
	}

	/**
	 * The text as it fits in width: whole, or cut with the ellipsis appended.
	 */
	public static String truncateText(String text, String ellipsis, Font font, int width)
	{
		if (font.stringWidth(text) <= width) return text;
		int end = text.length();
		while (end > 0 && font.substringWidth(text, 0, end) + font.stringWidth(ellipsis) > width) --end;
		return text.substring(0, end) + ellipsis;
	}

	/**
	 * Splits the text into lines no wider than width, breaking at spaces and newlines; a word
	 * wider than a line is cut.
	 */
	public static Vector wrapText(String text, Font font, int width)
	{
		Vector lines = new Vector();
		int start = 0, len = text.length();
		while (start < len)
		{
			int nl = text.indexOf('\n', start);
			int lineEnd = nl < 0 ? len : nl;
			int end = lineEnd;
			while (end > start && font.substringWidth(text, start, end - start) > width)
			{
				int space = text.lastIndexOf(' ', end - 1);
				end = (space > start) ? space : end - 1;
			}
			if (end == start && lineEnd > start) end = start + 1;
			lines.addElement(text.substring(start, end));
			start = end;
			if (start < len && (text.charAt(start) == ' ' || text.charAt(start) == '\n')) ++start;
		}
		return lines;
	}
}
