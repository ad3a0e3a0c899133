/*
 * Loads a properties-style message table from a classpath resource and formats messages from it.
 * loadLocale picks the most specific bundle for a locale code. load then splits that bundle into
 * logical lines with readLine, joins continuations, separates key from value and unescapes both
 * into the shared static table. format loads the device's default locale on first use, looks up a
 * key and substitutes {n} placeholders through formatArg; any failure yields "???". clear drops
 * the table so the next lookup loads again.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

public final class Messages {
	private static Hashtable messages;
	
	/**
	 * Carries a pending carriage return across readLine calls so that a following newline is
	 * skipped; load resets it for each stream.
	 */
	private static boolean afterCarriageReturn;
	
	/**
	 * Counts the backslashes at the end of the line. An odd count means the last one is unescaped
	 * and joins the next line, so a line ending in one backslash continues while one ending in two
	 * keeps a literal backslash.
	 */
	private static boolean isContinued(final String line) {
		int position = 0;
		for (int i = line.length() - 1; i >= 0 && line.charAt(i--) == '\\';) {
			position++;
		}
		
		if ((position % 2) == 1) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * A backslash followed by u and four hex digits becomes the character with that value (u0041
	 * gives A). Escaped t, r, n and f become tab, return, newline and form feed, and any other
	 * escaped character is kept as is, so an escaped colon gives a colon. A non-hex digit in a u
	 * escape makes the whole result "???".
	 */
	private static String unescape(final String theString) {		
		int len = theString.length();
		
		StringBuffer outBuffer = new StringBuffer(len);

		int x = 0;
		while (x < len) {
			char aChar = theString.charAt(x++);
			if (aChar == '\\') {
				aChar = theString.charAt(x++);

				if (aChar == 'u') {
					int value = 0;
					for (int i = 0; i < 4; i++) {
						aChar = theString.charAt(x++);
						switch (aChar) {
							case '0':
							case '1':
							case '2':
							case '3':
							case '4':
							case '5':
							case '6':
							case '7':
							case '8':
							case '9':
								value = (value << 4) + aChar - '0';
								break;
							case 'a':
							case 'b':
							case 'c':
							case 'd':
							case 'e':
							case 'f':
								value = (value << 4) + 10 + aChar - 'a';
								break;
							case 'A':
							case 'B':
							case 'C':
							case 'D':
							case 'E':
							case 'F':
								value = (value << 4) + 10 + aChar - 'A';
								break;
							
							default:
								return "???";
						}
					}

					outBuffer.append((char) value);
				} else {
					if (aChar == 't') {
						aChar = '\t';
					} else if (aChar == 'r') {
						aChar = '\r';
					} else if (aChar == 'n') {
						aChar = '\n';
					} else if (aChar == 'f') {
						aChar = '\f';
					}
					outBuffer.append(aChar);
				}
			} else {
				outBuffer.append(aChar);
			}
		}
		return outBuffer.toString();
	}

	/**
	 * Parses one stream into messages, which the caller must already have created; a later entry
	 * with the same key replaces the earlier one.
	 */
	private synchronized static void load(final InputStream stream) throws IOException {
		final InputStreamReader reader = new InputStreamReader(stream); // default encoding
		afterCarriageReturn = false;
		String line = null;

		while ((line = readLine(reader)) != null) {
			if (line.length() > 0) {
				int limit, keyLen, valueStart;
				char c;

				boolean hasSep = false;

				limit = line.length();
				keyLen = 0;
				
				// keyLen ends at the first non-whitespace character, where the key starts; blank
				// lines and lines starting with # or ! are skipped.
				while (keyLen < limit) {
					if (" \t\r\n\f".indexOf(line.charAt(keyLen)) != -1) {
						keyLen++;
					} else {
						break;
					}
				}

				if (keyLen == limit) {
					continue;
				}

				char firstChar = line.charAt(keyLen);
				if ((firstChar == '#') || (firstChar == '!')) {
					continue;
				}

				// Each continuation drops the trailing backslash and the next line's leading
				// whitespace before joining; a continuation at the end of input joins an empty
				// line.
				while (isContinued(line)) {
					String nextLine;
					nextLine = readLine(reader);
					if (nextLine == null) {
						nextLine = "";
					}

					String loppedLine = line.substring(0, limit - 1);

					int startIndex = 0;
					for (startIndex = 0; startIndex < nextLine.length(); startIndex++) {
						if (" \t\r\n\f".indexOf(nextLine.charAt(startIndex)) == -1) {
							break;
						}
					}

					nextLine = nextLine.substring(startIndex, nextLine.length());
					line = new String(loppedLine + nextLine);
					limit = line.length();
				}

				// valueStart becomes the end of the key: the first unescaped =, : or whitespace,
				// with a backslash skipping the character after it.
				valueStart = keyLen;
				while (valueStart < limit) {
					c = line.charAt(valueStart);
					if (c == '\\') {
						valueStart++;
					} else if ("=: \t\r\n\f".indexOf(c) != -1) {
						break;
					}
					valueStart++;
				}

				// key then moves past whitespace, and the next loop moves it past one = or : and
				// any further whitespace, to where the value begins. For "  greeting = Hi" the key
				// spans 2 to 10 and the value starts at 13.
				int key = valueStart;
				while (key < limit) {
					if ((" \t\r\n\f".indexOf(line.charAt(key)) == -1)) {
						break;
					}
					key++;
				}

				// skip a single separator and the whitespace after it
				while (key < limit) {
					if ((hasSep == false) && ("=:".indexOf(line.charAt(key)) != -1)) {
						hasSep = true;
						key++;
					} else if ((" \t\r\n\f".indexOf(line.charAt(key)) != -1)) {
						key++;
					} else {
						break;
					}
				}

				String keyString = line.substring(keyLen, valueStart);
				String value = "";
				// A line holding only a key gets an empty value.
				if (valueStart < limit) {
					value = line.substring(key, limit);
				}

				keyString = unescape(keyString);
				value = unescape(value);

				messages.put(keyString, value);
			}
		}
	}
	
	/**
	 * Reads rawArg as an argument index; a non-number, an out-of-range index, null args or a null
	 * argument each give "???".
	 */
	private static String formatArg(String rawArg, final Object[] args) {
		try {
			int argNo = Integer.parseInt(rawArg);
			if ((args != null) && (argNo >= 0) && (argNo < args.length) && (args[argNo] != null)) { 
				return args[argNo].toString();
			}
		} catch (final NumberFormatException nfe) {
		}
		
		return "???";
	}
	
	/**
	 * Either \r or \n ends a line; the \n of a "\r\n" pair is skipped, so the pair ends one line.
	 * Returns null only at end of input with nothing read, so a last line without a terminator is
	 * still returned.
	 */
	private static String readLine(final InputStreamReader reader) throws IOException {
		final StringBuffer buffer = new StringBuffer("");
		
		int read;
		while ((read = reader.read()) != -1) {
			if (((char) read == '\n') && afterCarriageReturn) {
				afterCarriageReturn = false;
				continue;
			}
			afterCarriageReturn = false;
			if (((char) read == '\r') || ((char) read == '\n')) {
				afterCarriageReturn = ((char) read == '\r');
				return buffer.toString();
			}
			
			buffer.append((char) read);
		}
		
		if (buffer.length() > 0) {
			return buffer.toString();
		}
		
		return null;
	}
	
	/**
	 * After this, the next format call loads the default locale again.
	 */
	public static void clear() {
		if (messages != null) {
			messages.clear();
			messages = null;
		}
	}
	
	/**
	 * Braces are counted for nesting, so only an outermost pair is replaced, by formatArg of its
	 * contents, and a '}' with no open brace stays as text. For "Hi {0}!" with args {"x"}, "Hi "
	 * is copied at the '{', "x" is added at the '}', and "!" is copied at the end.
	 */
	private static String format(final String bundleName, final Object[] args) {
		if ((messages == null) && (loadDefaultLocale() == false)) {
			return "???";
		}
		
		StringBuffer buffer = new StringBuffer();
		final String string = (String) messages.get(bundleName);
		if (string == null) {
			return "???";
		} 
		
		int tokens = 0;
		int curlyOpen = -1;
		int copy = 0;
		
		final int stringLength = string.length();
		for (int i = 0; i < stringLength; i++) {
			if (string.charAt(i) == '{') {
				tokens++;
				
				if (tokens == 1) {
					curlyOpen = i;
					buffer.append(string.substring(copy, i));
					copy = i;
				}
			}
			
			if (string.charAt(i) == '}') {
				if (tokens == 1) {
					buffer.append(formatArg(string.substring(curlyOpen + 1, i), args));
					curlyOpen = -1;
					copy = i + 1;
				}
				
				if (tokens > 0) {
					tokens--;
				}
			}
		}
		
		// An unclosed brace sends everything after it to formatArg as the index.
		if (tokens > 0) {
			buffer.append(formatArg(string.substring(curlyOpen + 1), args));
		} else {
			buffer.append(string.substring(copy));
		}
		
		return buffer.toString();
	}
	
	/**
	 * No arguments are passed, so each placeholder in the text comes out as "???".
	 */
	public final static String get(final String bundleName) {
		return format(bundleName, null);
	}
	
	/**
	 * Tries the resource named with the full code, with '-' turned into '_', then with its first
	 * two letters, then the plain one: "en-US" looks for messages_en_US.properties, then
	 * messages_en.properties, then messages.properties. A null or one-character code goes straight
	 * to the plain one. On success the table is replaced by a new one filled from the stream, and
	 * the stream is closed in the finally block.
	 */
	public static boolean loadLocale(String localeCode) {
		InputStream stream = null;
		
		// Resources are looked up through this class with absolute paths, so they resolve from the
		// classpath root (the runtime's class is in a module on Java 9 and later and finds none).
		final Class runtime = Messages.class;
		
		try {
			if ((localeCode != null) && (localeCode.length() > 1)) {
				int index = "/com/zenvilor/micro/mcool/messages.properties".lastIndexOf('.');
				String base = "/com/zenvilor/micro/mcool/messages.properties".substring(0, index);
				String ext = "/com/zenvilor/micro/mcool/messages.properties".substring(index);
				
				localeCode = localeCode.replace('-', '_');
				
				stream = runtime.getResourceAsStream(base + '_' + localeCode + ext);
				if (stream == null) {
					// Let's try to load with a language only bundle, if there exists any ;)
					stream = runtime.getResourceAsStream(base + '_' + localeCode.substring(0, 2) + ext);
				}
			}
			
			if (stream == null) {
				stream = runtime.getResourceAsStream("/com/zenvilor/micro/mcool/messages.properties");
			}
			
			if (stream == null) {
				String errorMessage = "Error when initializing localization support, reason: {0}";
				formatArg(errorMessage, new Object[] { "No messages found" });
				return false;
			}
			
			messages = new Hashtable();
			load(stream);
			
			return true;
		} catch (Exception e) {
			String errorMessage = "Error when initializing localization support, reason: {0}";
			formatArg(errorMessage, new Object[] { e.getMessage() });
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
				}
			}
		}
		
		return false;
	}
	
	private static boolean loadDefaultLocale() {
		// The property may be null, in which case loadLocale uses the plain bundle.
		String code = System.getProperty("microedition.locale");
		return loadLocale(code);
	}
}
