package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;

/**
 * Static helpers shared across the app: the display and MIDlet references, text splitting,
 * wrapping and truncation, UTF-8 conversion and byte packing.
 */
public final class AppUtil
{
	public static Display display;
    private static MIDlet midlet;
    public static final Font defaultFont = Font.getDefaultFont();
    public static String defaultText = "0";
    public static long lastTick, lastActivity;
    public static int retryLimit = 3, widthPx, heightPx, lastSeen, lineCount;
    public static boolean debugMode = false;
    public static String[] slots = new String[8];
	public static String[] keyNames = new String[15];
	public static Image aboutWlm, aboutImage, resSheet, statusArrow, titleBar, separatorTall, separator, menuButton, powerButton, shiftButton, clearButton, statusButton, statusImage, emoticonsImage, backgroundImage, statusIcon;
    public static Sprite statusSprite;
    public static Image dialogBuffer;
    // Usage counters written to the RMS store "stat" (AccountForm) and sent as X-* headers (MsnSession).
    public static long inMsgNum, inMsgSize, outMsgNum, outMsgSize;
    public static int counter, nickNameChangeCount, testMode;
    public static boolean statsValid;
    // 1 when the last run exited without signing out (RMS store "sysinfo").
    public static int exitWithoutSignOut;
    

     /**
      * Must run before getDisplay, getMidlet or getAppVersion; until then those return null or
      * fail.
      */
     public static void init(MIDlet midlet)
    {
        AppUtil.midlet = midlet;
        display = Display.getDisplay(midlet);
    }

    public static Display getDisplay()
    {
        return display;
    }

    public static MIDlet getMidlet()
    {
        return midlet;
    }
    
    // Collects at most maxEntries * fieldsPerEntry pieces; text after the last separator is dropped.
    public static final String[] splitByChar(String str, char c) {
        // The array always has maxEntries * fieldsPerEntry slots; slots past the last piece found stay
        // null. For example, "a,b,c" split on ',' gives "a", "b", then nulls.
        String[] strarray = new String[RecordStorage.maxEntries*RecordStorage.fieldsPerEntry];
        int start = 0;
        int len = strarray.length;
        // Stops when the array is full or no separator is left after start.
        for (int end = 0, i = 0; i < len && (end = str.indexOf(c, start)) != -1; start = end + 1)
        strarray[i++] = str.substring(start, end); 
        return strarray;        
    }
    
    /**
     * Splits the given string based on the given separator and returns the split
     * strings as a Vector. Any instances of the separator charater are ignored.
     *
     * @param target the String to be split up
     * @param delim the character to split upon
     * @return a Vector of the split String tokens
     */
    public static final Vector splitToVector(String target, char delim) {
        // Empty pieces between two adjacent delimiters are kept; only an empty trailing piece is
        // dropped. For example, "a,,b," gives "a", "", "b".
        int startPos = 0;
        int delimPos;
        Vector v = new Vector(RecordStorage.reservedSetting);
        while ((delimPos = target.indexOf(delim, startPos)) != -1)
        {
                    v.addElement(target.substring(startPos, delimPos));
            startPos = delimPos + 1;
        }
        String s = target.substring(startPos);
        if (s.length() > 0) {
            v.addElement(s);
        }
        return v;
    }

    /**
     * Truncates the given text to fit inside the given width. The ellipsis
     * and the suffix are incorporated in the truncation calculation.
     *
     * @param text text to truncate
     * @param font font to use
     * @param ellipsis suffix appended after the ellipsis, or null for none
     * @param width width to truncate to
     * @return the truncated text
     */
    public static String truncateText(String text, Font font, String ellipsis, int width) 
    {
        // The usable width is reduced by the suffix, the "..." and a fixed 30 px margin. For
        // example, 200 px with a 20 px suffix and a 12 px "..." leaves 138 px.
        int ellipsisWidth = font.stringWidth("...");
        if (ellipsis == null) 
        {
            ellipsis = "";
        }
        if (text == null)
        {
            text = "";
        }
        width -= font.stringWidth(ellipsis) + ellipsisWidth + 10 + 20;
        
        int length = text.length();
        int w = 0; // Width of the text
        int wid = 0; // Width of the text, characters only
        // Measuring uses the text with symbols replaced. Each 0xFFFF marker counts as 24 px, and
        // the character after it is measured as well in this first pass.
        String text2 = AccountForm.replaceSymbols(text);
        char[] c = text2.toCharArray();


    	for (int i = 0; i < c.length; i++ ) {

    		if ( c[i] == (char)0xFFFF) {
    			wid += 24;
    		}
    		else
    			wid += font.stringWidth(String.valueOf(c[i]));

    	}
          
        // If the whole text fits, it is returned with the suffix but no "...".
        if (wid < width)
        {
            return text + ellipsis;
            
        }

        // The replaced text can be shorter than the original, so the scan is bounded by its
        // length.
        if (length > text2.length())
        {
            length = text2.length();
        }

        int i = 0;
        i = 0;
       
        for (; i < length; i++) {
                String s = String.valueOf(text2.charAt(i));
                int n;
                // A space is measured as an underscore.
                if (s.compareTo(" ") == 0) {
                    n = font.charWidth('_');
                } else {
                	
                	// Determine width of symbol (if any)
                	if (text2.charAt(i) == (char)0xFFFF)
                	{
                		// The marker and the code character after it are taken together as one 24
                		// px symbol.
                		i++;
                		n = 24;

                	}
                	else
                		n = font.charWidth(text2.charAt(i));
                }
                // Stops before the character that would reach the limit, so i is the number of
                // replaced-text positions that fit.
                if (w + n >= width) {
                    break;
                }
                w += n;
        }
       // Cuts through abbreviateEmoticons so an emoticon sequence or a marker pair is never split
       // in the middle.
       text = abbreviateEmoticons(text, i);

         return text + "..." + ellipsis;
    }

      /**
       * Lines are kept in input order. Inputs that wrapText returns null for add no lines.
       */
      public static String[] wrapAll(String[] text, Font font, int lineWidth) {
        Vector wrappedLinesVector = new Vector(text.length);
        for (int i = 0; i < text.length; ++i) {
            String[] wrappedLines = wrapText(text[i], font, lineWidth);
            if (wrappedLines != null) {
                for (int j = 0; j < wrappedLines.length; ++j) {
                    wrappedLinesVector.addElement(wrappedLines[j]);
                }
            }
        }
        String[] wrappedLines = new String[wrappedLinesVector.size()];
        wrappedLinesVector.copyInto(wrappedLines);
        return wrappedLines;
    }

    /**
     * Breaks up the given string into an array of strings based on the
     * appearance of \r\n, \n\r, \n and \r anywhere in the string.
     *
     * @param msg the String to split into lines
     *
     * @return an array of String objects corresponding to the lines of msg
     */
    public static String[] splitLines(String msg) {
        // Breaks are taken in order, a \r\n or \n\r pair as one. A message with no break comes
        // back as a one-element array holding msg.
        String[] dummy = { msg };

        Vector lines = new Vector();

        int index = 0;
        int prev = 0;
        int numberOfLines = 0;
        while (true)
        {
            // the first \n or \r
            int cr = msg.indexOf('\r', prev);
            if ((index = msg.indexOf('\n', prev)) == -1 || (cr > -1 && cr < index))
            {
                index = cr;
            }
            if (index > -1)
            {
                lines.addElement(msg.substring(prev, index));
                prev = (index + 1);
                // the second char of a \r\n or \n\r pair
                if (prev < msg.length() && msg.charAt(prev) == (msg.charAt(index) == '\r' ? '\n' : '\r'))
                {
                    prev++;
                }
                numberOfLines++;
            }
            else
            {
                break;
            }
        }
       
        // The text after the last break is always added, so "a\n" gives "a" and "".
        if (numberOfLines > 0) {
            lines.addElement(msg.substring(prev));
            String[] result = new String[lines.size()];
            lines.copyInto(result);
            return result;
        } else {
            dummy[0] = msg;
            return dummy;
        }
    }

    /**
     * Wraps text to fit within the given width and returns the wrapped
     * lines in an array.
     * <p>
     * For language 1, a line is filled up further with characters of the
     * next word where the remaining width allows it.
     *
     * @param text text to wrap
     * @param font font the text will be rendered in
     * @param lineWidth maximum width to wrap to
     *
     * @return the wrapped text, or null if there is none
     */
    public static String[] wrapText(String text, Font font,  int lineWidth) {
    	// Fills each line greedily word by word. A word that does not fit starts the next line,
    	// and a word wider than a whole line is cut.
    	Vector wrappedLines = new Vector();

    	String accumulator = null;
    	String[] words = splitFirstWord(text);
    	StringBuffer sb_col = new StringBuffer();
    	String col = null;
        int availableLineWidth = 0;
        int acumWidth = 0;

    	    while (words != null) {
        	    if (sb_col.length() > 0) {
        		    //Append a white space between words
        		    sb_col.append(' ');
        	    }
        	    sb_col.append(words[0]);

        	    col = sb_col.toString();
        	    // The candidate line fits, so it becomes the line so far and the next word is
        	    // taken.
        	    if (font.stringWidth(col) <= lineWidth) {
        		    // Only advance if the word to consider fits in the current line
        	        accumulator = col;
    	    	    words = splitFirstWord(words[1]);
                } else {

                    // The line already has content, so it is emitted below. The current word is
                    // not consumed and is retried on a fresh line.
                    if (accumulator != null && accumulator.length() > 0) {

                            try {

                                int language = LanguageStrings.getSelectedLanguage();

                    			// For language 1 only, the space left on the line is filled with
                    			// leading characters of the next word.
                    			if (language == 1 && font.stringWidth(accumulator) < lineWidth)
                    			{
                                    availableLineWidth = lineWidth - font.stringWidth(accumulator);
                                    // Number of reference characters that fit in the leftover
                                    // space. For example, a 176 px line with 140 px used and a 12
                                    // px reference character gives 36 / 12 = 3.
                                    acumWidth = availableLineWidth / font.stringWidth("\u7121");

                                            StringBuffer sb_col2 = new StringBuffer(sb_col.toString());
                                            StringBuffer sb_col3 = new StringBuffer(accumulator);
                                            String stringMove = words[0];
                                            char top = 0;

                                            int prefixLength = sb_col3.length();
                                            for (int i = 0; i < acumWidth; i++) {
                                            	if (sb_col2.length() > prefixLength+i)
                                            		top = sb_col2.charAt(prefixLength+i);
                                            	else
                                            		top = sb_col2.charAt(sb_col2.length()-1);


                                            	if ( top != ' ' ) {
                                            		// Characters below 0xFF raise the loop bound by one
                                            		// and skip the index ahead, so they are treated as
                                            		// narrower than the reference character.
                                            		if ( (int)top < 0xFF ) {
                                            			acumWidth++;
                                            			i++;
                                            		}
                                            		else {
                                            			// Move characters of the next word onto this line
                                            			int end = sb_col3.length()+i+1;
                                            			if (col.length() > end) {
                                            				if (font.stringWidth(col.substring(0, end)) < lineWidth) {
                                            					accumulator = col.substring(0, end);
                                            					stringMove = words[0].substring(i);
                                            				}
                                            				else {
                                            					accumulator = col.substring(0, end - 2);
                                            					stringMove = words[0].substring(i - 2);
                                            				}
                                            			}
                                            			else {
                                            				accumulator = col.substring(0, col.length()-1);
                                            				if (words[0].length() > i)
                                            					stringMove = words[0].substring(i);
                                            				else
                                            					stringMove = words[0].substring(words[0].length()-1);
                                            			}
                                            		}
                                            	}

                                                // A quote, comma or space is a break point: the line
                                                // ends just after it.
                                                if (top == '\"' || top == ',' || top == ' ' ) {

                                                	if (sb_col2.length() > (sb_col3.length()+i+1))
                                                		accumulator = col.substring(0, sb_col3.length()+i+1);
                                                	else
                                                		accumulator = col.substring(0,col.length()-1);

                                                	if (words[0].length() > i)
                                                		stringMove = words[0].substring(i);
                                                	else
                                                		stringMove = words[0].substring(words[0].length()-1);

                                                }

                                            } // End for loop

                                            // The part of the word not moved up is carried to the
                                            // next line.
                                            words[0] = stringMove;

                                    }
                            	} catch (Exception ex) {
                            		String ms1 = ex.getMessage();
                            	}


                            // Trim opening spaces in string
                    	    wrappedLines.addElement(accumulator.trim());
            		        accumulator = null;
            		        // Start a new line
                    	    sb_col.delete(0, sb_col.length());
                        } else {
                            // The word alone is too wide: find the longest prefix that fits
                            int low = 0;
                            int high = words[0].length();
                            while (high > low + 1) {
                                // + binds tighter than >>, so this is (high + low) / 2.
                                if (font.stringWidth(words[0].substring(0, high + low >> 1)) <= lineWidth) {
                                    low = high + low >> 1;
                                } else {
                                    high = high + low >> 1;
                                }
                            }
                            // Once high == low + 1 this equals low. For example, with 10
                            // characters of which 6 fit, the search ends at low 6, high 7, so the
                            // cut is at 6.
                            int start = high + low >> 1;

                            wrappedLines.addElement(words[0].substring(0, start));
            			    // Reset char move word buffer and assign to next string
                		    sb_col.delete(0, sb_col.length());
                		    words[0] = words[0].substring(start);
                        }
                    }
                }

        // The last line is added as built, without trimming.
        if (col != null && col.length() > 0) {
            wrappedLines.addElement(col);
        }

        String[] result = null;
        if (wrappedLines.size() > 0) {
            result = new String[wrappedLines.size()];
            wrappedLines.copyInto(result);
        }
        return result;
    }


    /**
     * Wraps text like wrapText, counting each symbol marker (0xFFFF) as 20 pixels wide.
     */
    public static String[] wrapTextWithSymbols(String text, Font font,  int width) {
        Vector wrappedLines = new Vector();

        String accumulator = null;
        String[]  words = splitFirstWord(text);
        StringBuffer b = new StringBuffer();
        String col = null;
        int w;

        while (words != null) {
        	if (b.length() > 0) {
        		//Append a white space between words if exists
        		b.append(' ');
        	}

        	b.append(words[0]);
        	col = b.toString();
        	w = 0;

        	// Width is summed around each marker. For example, "ab", a marker, then "c" measures
        	// width("ab") + 20 + width("c").
        	if (col.indexOf( (char)0xFFFF) >= 0) {
        		int scan = 0;
        		int next = 0;
        		while ((next = col.indexOf((char)0xFFFF, scan)) >= 0) {
        			w += font.substringWidth(col, scan, next - scan) + 20;
        			scan = next + 1;

        		}
        		// Adds the text after the last marker, if there is any.
        		if (scan <= col.length() - 1) {
        			w +=  font.substringWidth(col, scan, col.length() - scan);
        		}
        	}
        	else
        		w = font.stringWidth(col);

            if (w <= width) {
            // Only advance if the word to consider fits in the current line
                accumulator = col;
                words = splitFirstWord(words[1]);

            } else {

                if (accumulator != null && accumulator.length() > 0) {
				    wrappedLines.addElement(accumulator.trim());
            		accumulator = null;
            		// Start a new line
                	b.delete(0, b.length());
                } else {
                    // Counts how many leading characters fit. The word alone is already too wide
                    // here, so the loop breaks before running past its end.
                    int u = 0;
                    w = 0;

                	char cw = ' ';
                	while (true) {
                		cw = words[0].charAt(u);
                		if ( cw == (char)0xFFFF) {
                			w += 20;
                		}
                		else
                			w += font.charWidth(cw);

                		if (w <= width) {
                			u++;
                		}
                		else
                			break;

                	}

                	wrappedLines.addElement(words[0].substring(0, u));
                    b.delete(0, b.length());
                	words[0] = words[0].substring(u );


                }
            }
        }

        if (col != null && col.length() > 0) {
            wrappedLines.addElement(col);
        }

        String[] result = null;
        if (wrappedLines.size() > 0) {
            result = new String[wrappedLines.size()];
            wrappedLines.copyInto(result);
        }
        return result;
    }






    /**
     * Reads a big-endian int from four bytes at the given position.
     *
     * @param buffer bytes to read from
     * @param startPos position of the first byte
     * @return the int value
     */
    public static final int readInt(byte[] buffer, int startPos) {
        // Masking with 0xff stops each byte from sign-extending. For example, the bytes 00 00 01
        // FF give 511.
        return (buffer[startPos] & 0xff) << 24
                | (buffer[startPos + 1] & 0xff) << 16
                | (buffer[startPos + 2] & 0xff) << 8
                | buffer[startPos + 3] & 0xff;
    }

    /**
     * Decode a UTF8 byte array into a String object.
     *
     * @param raw
     *            UTF8 encoded byte array to decode
     * @param offset
     *            offset within the byte array where the string begins
     * @param length
     *            block length to consider
     * @return String object containing the decoded value
     * @exception IOException if the bytes are not valid UTF-8
     */
    public static String decodeUtf8(byte[] raw, int offset, int length) throws IOException {
        // max is an exclusive end index into raw.
        int max = offset + length;
        int u, v, w, x;
        StringBuffer out = new StringBuffer();

        for (int i = offset; i < max;) {
            w = -1;
            u = raw[i++] & 0xff;
            if ((u & 0x80) == 0) {
                // 1-byte UTF8 char
                w = u;
            } else if ((u & 0xf8) == 0xf0) {
                // 4-byte UTF8 char
                x = (u & 0x07) << 18;
                if (((v = raw[i++] & 0xff) & 0xc0) == 0x80) {
                    x += (v & 0x3f) << 12;
                    if (((v = raw[i++] & 0xff) & 0xc0) == 0x80) {
                        x += (v & 0x3f) << 6;
                        if (((v = raw[i++] & 0xff) & 0xc0) == 0x80) {
                            w = x + (v & 0x3f);
                        }
                    }
                }
                if (w == -1) {
                    throw new IOException("Invalid UTF-8 format");
                }
            } else if ((u & 0xf0) == 0xe0) {
                // 3-byte UTF8 char
                w = (u & 0x1f) << 12;
                if (((v = raw[i++] & 0xff) & 0xc0) == 0x80) {
                    w += (v & 0x3f) << 6;
                    if (((v = raw[i++] & 0xff) & 0xc0) == 0x80) {
                        w += v & 0x3f;
                    } else {
                        throw new IOException("Invalid UTF-8 format");
                    }
                } else {
                    throw new IOException("Invalid UTF-8 format");
                }
            } else if ((u & 0xe0) == 0xc0) {
                // 2-byte UTF8 char
                if (((v = raw[i++] & 0xff) & 0xc0) == 0x80) {
                    w = ((u & 0x1f) << 6) + (v & 0x3f);
                } else {
                    throw new IOException("Invalid UTF-8 format");
                }
            }

            if (w > 0xffff) {
                out.append((char) (0xd800 + ((w - 0x10000) >> 10)));
                w = 0xdc00 + ((w - 0x10000) & 0x3ff);
            }
            out.append((char) w);
        }

        return out.toString();
    }

    /**
     * Expects the format DataOutputStream.writeUTF produces: a 2-byte big-endian length followed
     * by modified UTF-8. On any failure it returns "0".
     */
    public static final String readUtf(byte[] ba) {
        String ret = "0";
        try {
            ByteArrayInputStream bts = new ByteArrayInputStream(ba);
            DataInputStream dts = new DataInputStream(bts);
            ret = dts.readUTF();
            dts.close();
            bts.close();
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Returns null if encoding fails, including when source is null.
     */
    public static final byte[] getUtf8Bytes(String source) {
        byte[] ret = null;
        try {
            ret = source.getBytes("UTF-8");
        } catch (Throwable t) {
        }
        return ret;
    }

    /**
     * Counterpart of readUtf. Returns null if writing fails, for example when the encoded form
     * exceeds 65535 bytes.
     */
    public static final byte[] writeUtf(String source) {
        byte[] ret = null;
        try {
            ByteArrayOutputStream bts = new ByteArrayOutputStream();
            DataOutputStream dts = new DataOutputStream(bts);
            dts.writeUTF(source);
            ret = bts.toByteArray();
            dts.close();
            bts.close();
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Returns {first word, rest}, or null for no input. Leading spaces stay part of the first
     * word.
     */
    private static String[] splitFirstWord(String text) {
        int end = 0;
        int start = 0;

        // Check for no input
        if (text == "" || text == null) {
            return null;
        }

        // Look past leading spaces for the first separating space
        end = text.indexOf(' ', start);
        // Skips over spaces at the very start, so a run of leading spaces does not yield an empty
        // word. For example, "  ab cd" gives "  ab" and "cd".
        while (end == start) {
            ++start;
            end = text.indexOf(' ', start);
        }

        String[] ret = new String[2]; // first word and the rest
        if (end > -1) {
            ret[0] = text.substring(0, end);
            ret[1] = text.substring(end + 1);
        } else {
            // No more space
            ret[0] = text.substring(0);
            ret[1] = "";
        }
        return ret;
    }

    public static String getVersionFromJad(String jadContent) {
        // Skips "VER" and one more character, reads up to ".jad", then turns underscores into
        // dots. For example, "VER_1_2_3.jad" gives "1.2.3".
        int startVer = jadContent.indexOf("VER") + 4;
        int endVer = jadContent.indexOf(".jad");
        String version = jadContent.substring(startVer, endVer);
        return version.replace('_', '.');
    }

    public static String[] splitByString(String target, String delim) {
        if (target == null)
        {
            return null;
        }

        if (target.equals("") || delim == null || delim.length() == 0)
        {
            return new String[] { target };
        }

        StringBuffer temp = new StringBuffer(target);
        {
            // Turn escaped \r and \n sequences into the real characters
            int index = 0;

            // The two-character sequences backslash-r and backslash-n are turned into real CR and
            // LF before splitting.
            while (temp.toString().indexOf("\\r") != -1)
            {
                index = temp.toString().indexOf("\\r");
                temp.delete(index,index + 2);
                temp.insert(index,'\r');
            }

            while (temp.toString().indexOf("\\n") != -1)
            {
                index = temp.toString().indexOf("\\n");
                temp.delete(index,index + 2);
                temp.insert(index,'\n');
            }
        }

        target = temp.toString();

        Vector tempVector = new Vector();
        int startPos = 0;
        int delimPos = 0;
        delimPos = target.indexOf(delim, startPos);
        while (delimPos != -1)
        {
            tempVector.addElement(target.substring(startPos, delimPos));
            startPos = delimPos + delim.length();
            delimPos = target.indexOf(delim, startPos);
        }

        // The trailing piece is always added, so "a;" split on ";" gives "a" and "".
        tempVector.addElement(target.substring(startPos));

        String[] retArray = new String[tempVector.size()];
        int retArraySize = retArray.length;
        for (int i = 0; i < retArraySize; i++)
        {
            retArray[i] = (String) tempVector.elementAt(i);
        }

        return retArray;

    }
    /**
     * Convenience method to convert int value to char.
     *
     * @param code int value of character
     *
     * @return char represented by code
     */
    public static char toChar(int code)
    {
        // Keeps the low 16 bits. For example, 0x31234 gives 0x1234.
        return (char) (code & 0xFFFF);
    }


    /**
     * Convenience method to look up the label for a character code.
     *
     * @param code int value of character
     *
     * @return the label
     */
    public static String lookupChar(int code) {
        char ch = toChar(code);
        // Codes from 0x0400 up index the selected language's button labels, offset by 0x0400;
        // lower codes index uiLabels directly. For example, 0x0402 gives button label 2.
        if (ch >= 0x0400) {
            return LanguageStrings.buttonLabels[
                    LanguageStrings.getSelectedLanguage()][ch - 0x0400];
        } else {
            return LanguageStrings.uiLabels[ch];
        }
    }

    /**
     * Convenience method to extract bits 16 to 19 of an int value.
     *
     * @param code int value of character
     *
     * @return byte holding bits 16 to 19 of code
     */
    public static byte extractByte(int code) {
        // For example, 0x31234 gives 3. This is the counterpart of combineChars for high values 0
        // to 15.
        return (byte) ((code & 0xf0000) >> 16);
    }
    /**
     * Gets the version of the app from the msn-version property, or else from MIDlet-Version.
     * @return the app version
     */
    public static String getAppVersion()
    {
    	// Prefers the custom property. Falls back to MIDlet-Version, which may also be null.
    	String xtraTag = getMidlet().getAppProperty("msn-version");
    	if (xtraTag != null && xtraTag.length() != 0) {
    		return xtraTag;    		
    	}
    	else {
    		xtraTag = getMidlet().getAppProperty("MIDlet-Version");
    		return xtraTag;   
    	}
    }


    /*
     * Writes an int into a byte array, big-endian.
     */
    public static final void writeInt(int v, byte[] ba, int off)
    {
        // Counterpart of readInt. ba needs four bytes from off.
        ba[off] = (byte)(v >>> 24);
        ba[off+1] = (byte)(v >>> 16);
        ba[off+2] = (byte)(v >>> 8);
        ba[off+3] = (byte)v;
    }


	public static int combineChars(char lowOrder, byte highOrder) {
		return (lowOrder + ( highOrder << 16));
	}

	/**
	 * Decode a string from data using the character code.
	 *
	 * Character code 950 uses the platform default encoding, any other code
	 * uses UTF-8.
	 *
	 * @param data The byte array containing the text.
	 * @param textlen The length of the text to decode.
	 * @param charset The character code to use in interpreting the text.
	 * @return The String, or null if UTF-8 is not supported.
	 */
	public static final String decodeString(byte[] data, int textlen, int charset) {
		String text = null;

		switch (charset) {
		case 950: // Big5
            text = new String(data, 0, textlen);
        	break;

		default:
			try {
				text = new String(data, 0, textlen, "UTF-8");
			} catch (UnsupportedEncodingException uee) {
				uee.getMessage();
			}
			break;
		}

		return text;
	}

	/**
	 * Copies text up to about rlen positions. Emoticon sequences are copied whole or not at all,
	 * and a 0xFFFF marker is always copied together with the character after it.
	 */
	public static String abbreviateEmoticons(String text, int rlen)
    {
        if (null == text)
            return null;

         int pos, smilieCode, smilieCharLength;
        boolean checkNext = false;
        boolean complete = false;
        StringBuffer message = new StringBuffer();
        char cha;

        pos = 0;
        while (pos < text.length() && !complete) {
             checkNext = false;
	cha = text.charAt(pos);
	switch (cha) {
		case '*':
		case '+':
		case ';':
		case ':':
		case '|':
		case '<':
		case '!':
		case '^':
		case '8':
		case '(':

            smilieCode = AccountForm.charToSymbolCode(cha);
	    // Tries each symbol code from charToSymbolCode(cha) up to charToCode(cha), that is, the
	    // labels that can start with this character.
	    while (smilieCode <= AccountForm.charToCode(cha))
	    {
	    	StringBuffer check;
	    	smilieCharLength = AccountForm.smileyTexts[smilieCode].length();
	    	int postSmilieChar =(pos+smilieCharLength > text.length()) ? text.length() : pos + smilieCharLength ;
    		check = new StringBuffer(text.substring(pos, postSmilieChar).toLowerCase());

	    	// The text being checked is lowercased, so the upper-case S is restored to keep "(S)"
	    	// distinct from "(s)".
	    	if ( check.toString().compareTo("(s)") == 0 && text.charAt(pos+1) == 'S' )
	           	check.setCharAt(1,'S');


	    	if (AccountForm.smileyTexts[smilieCode].compareTo(check.toString()) == 0)
	        {
	            // An emoticon that would reach rlen ends the copy without being added, so it is
	            // never cut in half.
	            if (message.length() + check.length() >= rlen)
	                complete = true;
	            else {
	            	message.append(check.toString());
	            	// Jumps to the emoticon's last character; the pos++ at the bottom of the loop
	            	// moves past it.
	            	pos+=check.length()-1;
	            }

	            checkNext = true;
	            break;
	        }
	        smilieCode++;
	    }
	    if (!checkNext) {
		message.append(cha);
	    	if (cha == (char)0xFFFF) {
	    		// Add the symbol's code character that follows the marker
	    		pos+=1;
	    		message.append(text.charAt(pos));
	    	}
	    	if (pos + 1 >= rlen)
	               complete = true;
	    }
		break;


	default:
		message.append(cha);
  		if (cha == (char)0xFFFF) {
    		// Add the symbol's code character that follows the marker
    		pos+=1;
    		message.append(text.charAt(pos));
    	}
    	if (pos + 1 >= rlen)
					                				   complete = true;

		break;
	}
	pos++;
	}

    	// Returns null instead of an empty string.
    	if (null == message || 0 == message.length())
                return null;
        else
                return message.toString();
    }


	 public static void vibrate2() {

        // Does nothing when vibration is turned off. Errors from the vibrate call are ignored.
        if(RecordStorage.secondaryStatus == 0)
            return;

		try
		{
			Display.getDisplay(AppManager.midlet).vibrate(1000);
	    }
		catch (Exception e)
		{
		}
    }

}
