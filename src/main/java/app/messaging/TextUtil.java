/*
 * Static helpers for MIDP text work: wrapping and truncating strings to pixel widths of LCDUI
 * fonts, splitting on line breaks and separators, converting between strings and UTF-8 or
 * length-prefixed bytes, packing big-endian ints, comparing version strings and reading text
 * resources. State is shared through public static fields, notably the MIDlet and Display stored
 * by setMidlet, the bar image whose width truncation subtracts, and the chatLog text that
 * base64AndLog grows through appendLog. setMidlet has to run before the version and error-info
 * helpers, which read application properties from the stored MIDlet. Wrapping takes one word at a
 * time from splitFirstWord into wrapText or wrapTextByWidth, and wrapLines applies wrapText to
 * each piece from splitLines. Character 0xFFFF marks an inline icon that width code counts as 20
 * pixels.
 */
package app.messaging;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;

public final class TextUtil
{
  public static String    lastText       = null;
  public static long      elapsedTime;
  public static long       startTime;
  public static int screenWidth;
  public static int screenHeight;
  public static int frameCount;
  public static int scrollOffset;
  public static int selectedIndex;
  public static String zeroText = "0";
  /**
   * Fixed-size tables of 15 and 12 entries, allocated once at class load with all entries null.
   */
  public static String slotNames[] = new String[15];
  public static String[] menuItems = new String[12];
  public static boolean isPaused = false;
  public static boolean isEnabled = true;
  /**
   * Log text built by appendLog: entries of content, a space and a seconds timestamp, each ended
   * by two spaces; null until the first append.
   */
  public static String chatLog = null;
  public static byte currentState = -1;
  public static Image iconOnline;
  public static Image iconAway;
  public static Image iconBusy;
  public static Image iconOffline;
  public static Sprite avatarSprite;
  public static int pageIndex;
  public static int pageCount;
  public static Image imageBackground;
  public static Image imageFrame;
  public static Image imageCursor;
  public static Image imageArrow;
  public static Image imageLogo;
  public static Image imageButton;
  public static Image imageSmiley;
  public static Image imageEmoji;
  public static Image imageDivider;
  public static Image imageScrollbar;
  public static Image imageHeader;
  /**
   * Its width is taken off the budget in truncateWithSuffix, so that method needs the image
   * loaded; imageWidth returns 0 instead when it is null.
   */
  public static Image imageBar;
  public static Image imageTab;
  public static Image imageSeparator;
  /**
   * Set by setMidlet; getMsnVersion and buildErrorInfo dereference it, so they depend on setMidlet
   * having run.
   */
  private static MIDlet     midlet;
  /**
   * Face 0, style 0 and size 8 are the MIDP constants for the system face, plain style and small
   * size.
   */
  public static final Font smallFont = Font.getFont(0, 0, 8);
  public static Display display;


  static
  {
    int masks[][] = {
      {
        1, 2, 3, 4
      }, {
        1, 2, 3, 4
      }
    };
  }

  public TextUtil()
  {
  }

  /**
   * The cast keeps only the low 16 bits, so for a value built by combineCharAndByte it returns the
   * character part.
   */
  public static  char intToChar(int val)
  {
    return (char) val;
  }

  /**
   * Only bits 16 to 19 survive the mask, so the result is 0 to 15; for combineCharAndByte(ch, 3),
   * which is 0x30000 + ch, it returns 3.
   */
  public static  byte getHighByte(int val)
  {
    return (byte)((val & 0xf0000) >> 16);
  }

  /**
   * Only the low 16 bits of code are used. Values from 1024 (0x400) up index popIds after
   * subtracting 1024, so 1030 selects popIds[6]; lower values index labelText directly, so 5
   * selects labelText[5]. An index past either array's end throws.
   */
  public static String lookupString(int code)
  {
    char ch = (char) code;
    if (ch >= '\u0400')
    {
      int i = ch - 1024;
      return LangStrings.popIds[i];
    }
    else
    {
      return LangStrings.labelText[ch];
    }
  }

  /**
   * Puts b in bits 16 and up and the character in the low 16 bits: b 3 with 'A' (0x41) gives
   * 0x30041. A negative b gives a negative int.
   */
  public static int combineCharAndByte(char ch, byte b)
  {
    return (b << 16) + ch;
  }

  /**
   * Decodes the first len bytes: selector 950 uses the platform default charset, any other value
   * UTF-8. If UTF-8 is unsupported the exception is swallowed and null is returned.
   */
  public static final String decodeBytes(byte[] data, int len, int se)
  {
    String result = null;
    switch (se)
    {
      case 950:
        result = new String(data, 0, len);
        break;
      default:
        try
        {
          result = new String(data, 0, len, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
        }
        break;
    }
    return result;
  }

  /**
   * Returns null instead of throwing when conversion fails for any reason, including a null text,
   * since every Throwable is caught.
   */
  public static final byte[] encodeUtf8(String text)
  {
    byte[] bytes = null;
    try
    {
      bytes = text.getBytes("UTF-8");
    }
    catch (Throwable t)
    { }
    return bytes;
  }

  /**
   * Stores the MIDlet and caches its Display; call this at startup before getDisplay,
   * getMsnVersion or buildErrorInfo, which otherwise see null.
   */
  public static void setMidlet(MIDlet midlet)
  {
    TextUtil.midlet = midlet;
    display = Display.getDisplay(midlet);
  }

  public static MIDlet getMidlet()
  {
    return midlet;
  }

  public static Display getDisplay()
  {
    return display;
  }

  /**
   * Does nothing when the vibration setting is 0; otherwise vibrates for 1000 ms through the
   * Display of the application's static MIDlet instance rather than the field set by setMidlet,
   * and ignores any failure.
   */
  public static void vibrate2()
  {
    if (0 == AccountStore.vibrateEnabled)
    {
      return;
    }
    try
    {
      Display display1 = Display.getDisplay(MsnMIDlet.instance);
      display1.vibrate(1000);
    }
    catch (Exception e)
    {
    }
  }

  /**
   * Returns {first word, rest after the one separating space}, or null for null or empty text,
   * which is how the wrap loops stop. Leading spaces are skipped in the search but kept in the
   * word: "  ab c" gives {"  ab", "c"} and "hi there you" gives {"hi", "there you"}. Text with no
   * later space gives {text, ""}, and that empty rest makes the next call return null.
   */
  private static String[] splitFirstWord(String text)
  {
    if (null == text || 0 == text.length())
    {
      return null;
    }
    int space = text.indexOf(' ', 0);
    int offset = 0;
    while (space == offset)
    {
      offset++;
      space = text.indexOf(' ', offset);
    }
    String pair[];
    pair = new String[2];
    if (space > -1)
    {
      pair[0] = text.substring(0, space);
      pair[1] = text.substring(space + 1);
    }
    else
    {
      pair[0] = text.substring(0);
      pair[1] = "";
    }
    return pair;
  }

  /**
   * Greedy word wrap: words join sb with single spaces while the measured line fits; on overflow
   * the last fitting line is emitted and the same word is retried on a new line, and a lone word
   * wider than maxWidth is cut by binary search. Returns null for null or empty input.
   */
  public static String[] wrapText(String s, Font font, int maxWidth)
  {
    Vector list = new Vector();
    String lastLine = null;
    String pair[] = splitFirstWord(s);
    StringBuffer sb = new StringBuffer();
    String currentLine;
    currentLine = null;
    // The loop ends only when splitFirstWord returns null, which happens right after a word fit,
    // so currentLine then holds the final fitting line.
    while (pair != null)
    {
      if (sb.length() > 0)
      {
        sb.append(' ');
      }
      sb.append(pair[0]);
      currentLine = sb.toString(); 
      int lineWidth = font.stringWidth(currentLine);
      if (lineWidth <= maxWidth)
      {
        lastLine = currentLine;
        pair = splitFirstWord(pair[1]);
      }
      else if (lastLine != null && lastLine.length() > 0) 
      {
        // Overflow with text already on the line. pair is not advanced here, so the overflowing
        // word, possibly shortened below, starts the next line.
        try
        {
          // fill the remaining width with characters of the next word
          if (1 == LangStrings.getLanguage() && font.stringWidth(lastLine) < maxWidth)
          {
            // Gap left on the line divided by the width of the literal wide character estimates
            // how many such characters still fit: a 30 px gap with 12 px characters gives 2.
            int modifyCount = maxWidth - font.stringWidth(lastLine);
            modifyCount = modifyCount / font.stringWidth("\u570b");
            StringBuffer currentLine1 = new StringBuffer(currentLine);
            StringBuffer lastLine1 = new StringBuffer(lastLine);
            String data = pair[0];
            int lastLength = lastLine1.length();
            // For each estimated slot, reads the overflowing line's character just past the old
            // break: characters below 0xff take no slot because both i and the limit advance, wide
            // characters move the break after themselves or two characters back if that prefix no
            // longer fits, and '"', ',' or a space puts the break right after it. data keeps the
            // part of the word left for the next line.
            for(int i=0; i < modifyCount; i++)
            {
              char temp;
              if(currentLine1.length() > lastLength+i)
              {
                temp = currentLine1.charAt(lastLength+i);
              }
              else
              {
                temp = currentLine1.charAt(currentLine1.length()-1);
              }
              if(temp==' ')
              {}
              else if(temp < 0xff)//one byte
              {
                i++;
                modifyCount++;
              }
              else
              {
                int currentLeng = (lastLength + i) + 1; //two bytes
                if(currentLine.length() > currentLeng)
                {
                  if(font.stringWidth((currentLine.substring(0, currentLeng))) < maxWidth)
                  {
                    lastLine = currentLine.substring(0, currentLeng);
                    data = pair[0].substring(i);  
                  }
                  else
                  {
                    lastLine = currentLine.substring(0, currentLeng-2);
                    data = pair[0].substring(i-2); 
                  }
                }
                else
                {
                  lastLine = currentLine.substring(0, currentLine.length()-1);
                  if(pair[0].length() > i) 
                  {
                    data = pair[0].substring(i);
                  }
                  else 
                  {
                    data = pair[0].substring(pair[0].length()-1); 
                  }
                }
              }
              if(temp=='"'||temp==','||temp==' ')
              {
                int currentLeng = (lastLength + i) + 1;
                if(currentLine.length() > currentLeng)
                {
                  lastLine = currentLine.substring(0, currentLeng);
                }
                else
                  lastLine = currentLine.substring(0, currentLine.length()-1);
                if(pair[0].length() > i) 
                {
                  data = pair[0].substring(i);
                }  
                else 
                {
                  data = pair[0].substring(pair[0].length()-1); 
                }  
              }
            }
            // Reached only when no exception was thrown; an exception leaves pair[0] as it was.
            pair[0] = data;
          }
        }
        catch(Exception e)
        {
        }
        
        // Emits the fitting line trimmed and clears the buffer; lastLine null sends a
        // still-too-wide word to the binary-search branch on the next pass.
        list.addElement(lastLine.trim());
        lastLine = null;
        sb.delete(0, sb.length());
      }
      else
      {
        // A single word wider than maxWidth with nothing before it: binary search for the longest
        // prefix that fits. high + low >> 1 parses as (high + low) >> 1. For a 10-character word
        // whose first 6 characters fit: low 0, high 10; mid 5 fits so low 5; mid 7 does not so
        // high 7; mid 6 fits so low 6; the loop stops and iString is 6.
        int iString = 0;
        int is = pair[0].length();
        int low = 0;
        int high = is;
        while (high > low + 1)
        {
          if (font.stringWidth(pair[0].substring(0, (high + low) >> 1)) <= maxWidth)
          {
            low = high + low >> 1;
          }
          else
          {
            high = high + low >> 1;
          }
        }

        iString = high + low >> 1;
        list.addElement(pair[0].substring(0, iString));
        sb.delete(0, sb.length());
        // The rest of the word stays in pair[0] and is measured again from an empty buffer on the
        // next pass.
        pair[0] = pair[0].substring(iString);
      }
    }

    // Adds the last line, which was measured to fit but never emitted inside the loop.
    if (currentLine != null && currentLine.length() > 0)
    {
      list.addElement(currentLine);
    }
    String result[] = null;
    if (list.size() > 0)
    {
      result = new String[list.size()];
      list.copyInto(result);
    }

    if (null != list)
    {
      list.removeAllElements();
    }
    return result;
  }

  /**
   * Splits on LF, CR, CR LF or LF CR, treating each two-character pair as one break. "a\r\nb"
   * gives {"a", "b"}; "a\n\nb" gives {"a", "", "b"} because LF LF is not a pair. Text without any
   * break comes back as a one-element array holding text itself.
   */
  public static String[] splitLines(String text)
  {
    Vector list;
    int offs;
    int index;
    int loopCount;
    list = new Vector();
    offs = 0;
    index = 0;
    loopCount = 0;
    //contain \n & \r ( \n\r or \r\n )
    do
    {
      int lf = text.indexOf(0xa, offs);
      int cr = text.indexOf(0xd, offs);
      // Chooses the earlier of the two break characters; with LF absent it takes CR's position,
      // which is -1 when CR is absent too and ends the loop.
      if ((index = (lf <= -1 || (cr > -1 && cr < lf)) ? cr : lf) <= -1)
        break;
      list.addElement(text.substring(offs, index));
      // Skips one character, or two when the next one is the opposite break (CR after LF or LF
      // after CR).
      offs = index + (index + 1 < text.length()
          && text.charAt(index + 1) == (text.charAt(index) == 0xd ? 0xa : 0xd) ? 2 : 1);
      loopCount++;
    } while (true);

    String result[];
    if (loopCount > 0)
    {
      // The piece after the last break is always added, so a trailing break yields a final empty
      // string.
      list.addElement(text.substring(offs));
      result = new String[list.size()];
      list.copyInto(result);
    }
    else
    {
      result = new String[1];
      result[0] = text;
    }

    if (null != list)
    {
      list.removeAllElements();
    }
    return result;
  }

  /**
   * Wraps each line with wrapText and joins the results in order. Null or empty lines yield
   * nothing, so blank lines disappear; the result is an empty array, not null, when nothing
   * remains.
   */
  public static String[] wrapLines(String lines[], Font font, int maxWidth)
  {
    Vector linesList = new Vector(lines.length);
    for (int i = 0; i < lines.length; i++)
    {
      String pair[];
      if ((pair = wrapText(lines[i], font, maxWidth)) != null)
      {
        for (int j = 0; j < pair.length; j++)
        {
          linesList.addElement(pair[j]);
        }

      }
    }
    String result[] = new String[linesList.size()];
    linesList.copyInto(result);
    return result;
  }

  /**
   * Fits s plus suffix into lbName pixels, cutting s and inserting "..." before the suffix when
   * needed. The budget removes suffix, ellipsis and bar image widths: lbName 100, suffix 10,
   * ellipsis 9 and bar 6 leave 75. Width is measured on the ChatScreen.expandSymbols form of s,
   * with each icon pair counted as 20 px. Null s or suffix count as empty.
   */
  public static String truncateWithSuffix(String s, Font f, String suffix,
      int lbName)
  {
    String fixed = "...";
    int fixedWidth = f.stringWidth(fixed);

    if (suffix == null)
      suffix = "";

    if (s == null)
      s = "";

    int suffixWidth = f.stringWidth(suffix);
    int widthLimit = lbName - suffixWidth - fixedWidth - imageBar.getWidth();

    int stringLen = s.length();
    int px = 0;
    String s2 = ChatScreen.expandSymbols(s);
    char[] sbuff2 = s2.toCharArray();
    for (int i = 0; i < sbuff2.length; i++)
    {
      if (sbuff2[i] == (char) 0xffff) // icon marker, the next char belongs to it
      {
        px += 20;
        i++;
      }
      else
        px += f.stringWidth(String.valueOf(sbuff2[i]));
    }

    // When the measured text fits, the original s rather than its expanded form is returned with
    // the suffix.
    if (px < widthLimit)
    {
      return new StringBuffer().append(s).append(suffix).toString();
    }

    // Bounds the cut scan by the shorter string so charAt stays in range.
    if (stringLen > s2.length())
    {
      stringLen = s2.length();
    }

    int i;
    int charLen;
    int endIdx;
    endIdx = 0;
    // Adds widths until the next character would reach the budget; spaces are measured as '_' and
    // icons as 20, skipping their partner character. i ends as the count of characters that fit
    // and goes to expandSymbols, which copies s up to that length without splitting a smiley code.
    for (i = 0; i < stringLen; i++)
    {
      if (s2.charAt(i) == ' ')
      {
        charLen = f.charWidth('_');
      }
      else if (s2.charAt(i) == (char) 0xffff)
      {
        charLen = 20;
        i++;
      }
      else
      {
        charLen = f.charWidth(s2.charAt(i));
      }
      if (endIdx + charLen >= widthLimit)
      {
        break;
      }
      endIdx += charLen;
    }
    return new StringBuffer().append(expandSymbols(s, i)).append(
        fixed).append(suffix).toString();
  }

  /**
   * Decodes len bytes from off as UTF-8 into UTF-16, taking 1- to 4-byte sequences and throwing
   * IOException when a continuation byte is not of the form 10xxxxxx.
   */
  public static String readUtf8(byte buf[], int off, int len) throws IOException
  {
    int limit;
    limit = off + len;
    StringBuffer sb = new StringBuffer();
    int curr;
    for (curr = off; curr < limit;)
    {
      byte b1 = buf[curr++];
      int u1 = b1 & 0xff;
      int result = -1;
      if ((u1 & 0x80) == 0)
      {
        result = u1;
      }
      else if ((u1 & 0xf8) == 240)
      {
        // Four-byte form becomes a surrogate pair. F0 9F 98 80 gives code point 0x1F600; minus
        // 0x10000 is 0xF600, so high surrogate 0xD800 + 0x3D = 0xD83D is appended here and low
        // surrogate 0xDC00 + 0x200 = 0xDE00 after the branch.
        result = (u1 & 0x07) << 18;
        byte b2 = buf[curr++];
        int u2 = b2 & 0xff;
        if ((u2 & 0xc0) != 128)
        {
          throw new IOException("Invalid UTF-8 format");
        }
        result += (u2 & 0x3f) << 12;
        byte b3 = buf[curr++];
        int u3 = b3 & 0xff;
        if ((u3 & 0xc0) != 128)
        {
          throw new IOException("Invalid UTF-8 format");
        }
        result += (u3 & 0x3f) << 6;
        byte b4 = buf[curr++];
        int u4 = b4 & 0xff;
        if ((u4 & 0xc0) != 128)
        {
          throw new IOException("Invalid UTF-8 format");
        }
        result += u4 & 0x3f;
        result -= 0x10000;
        sb.append((char) (0xd800 + (result >> 10)));
        result = 0xdc00 + (result & 0x3ff);
      }
      else if ((u1 & 0xf0) == 224)
      {
        // Three-byte form joins 4 + 6 + 6 bits: E4 B8 80 gives 0x4E00.
        result = (u1 & 0x1f) << 12;
        byte b2 = buf[curr++];
        int u2 = b2 & 0xff;
        if ((u2 & 0xc0) != 128)
        {
          throw new IOException("Invalid UTF-8 format");
        }
        result += (u2 & 0x3f) << 6;
        byte b3 = buf[curr++];
        int u3 = b3 & 0xff;
        if ((u3 & 0xc0) != 128)
        {
          throw new IOException("Invalid UTF-8 format");
        }
        result += (u3 & 0x3f);
      }
      else if ((u1 & 0xe0) == 192)
      {
        // Two-byte form joins 5 + 6 bits: C3 A9 gives 0xE9.
        result = (u1 & 0x1f) << 6;
        byte b2 = buf[curr++];
        int u2 = b2 & 0xff;
        if ((u2 & 0xc0) != 128)
        {
          throw new IOException("Invalid UTF-8 format");
        }
        result += (u2 & 0x3f);
      }
      sb.append((char) result);
    }
    return sb.toString();
  }

  /**
   * Same greedy wrap as wrapText without its wide-character fill step, but each 0xFFFF marker is
   * measured as 20 pixels in place of its own glyph. Returns null for null or empty input.
   */
  public static String[] wrapTextByWidth(String s, Font f, int width)
  {
    Vector list = new Vector();
    String lastLine = null;

    String pair[] = splitFirstWord(s);
    StringBuffer sb = new StringBuffer();
    String currentLine = null;
    while (pair != null)
    {
      if (sb.length() > 0)
      {
        sb.append(' ');
      }
      sb.append(pair[0]);
      currentLine = sb.toString();
      int lineWidth = 0;
      if (currentLine.indexOf( 0xffff) < 0)
      {
        lineWidth = f.stringWidth(currentLine);
      }
      else
      {
        // Sums the widths of the runs between markers plus 20 per marker; the run after the last
        // marker is added only when it is not empty.
        int offset = 0;
        int index  = 0;
        while(true)
        {
          index = currentLine.indexOf(0xffff, offset);
          if(index < 0)
            break;
          
          lineWidth += f.substringWidth(currentLine, offset, index - offset) + 20;
          offset = index +1;
        }
        if(offset <= currentLine.length()-1)
        {
          lineWidth += f.substringWidth(currentLine, offset, currentLine.length() - offset);
        }
      }
      
      if (lineWidth <= width)
      {
        lastLine = currentLine;
        pair = splitFirstWord(pair[1]);
      }
      else if (lastLine != null && lastLine.length() > 0)
      {
        list.addElement(lastLine.trim()); 
        lastLine = null;
        sb.delete(0, sb.length());
      }
      else
      {
        // A lone word wider than the limit is cut after the longest prefix whose per-character
        // widths, icons at 20, stay within width; the remainder is retried on the next pass.
        int iString = 0;
        int px = 0;
        // icon marker counts as 20 pixels
        while ((px += pair[0].charAt(iString) == (char) 0xffff ? 20 : f.charWidth(pair[0].charAt(iString))) <= width)
        {
          iString++;
        }
        list.addElement(pair[0].substring(0, iString));
        sb.delete(0, sb.length());
        pair[0] = pair[0].substring(iString);
      }
    }
    if (currentLine != null && currentLine.length() > 0)
    {
      list.addElement(currentLine);
    }
    String result[] = null;
    if (list.size() > 0)
    {
      result = new String[list.size()];
      list.copyInto(result);
    }
    return result;
  }

  /**
   * Returns rowCount * columnCount slots from AccountStore holding the trimmed pieces that end in
   * sep; slots not reached stay null. Text after the last sep is not stored, so "a, b,c" with ','
   * gives "a" and "b" only. Pieces past the array length are ignored.
   */
  public static final String[] splitOnSeparator(String toSplit, char sep)
  {
    String splits[];
    int offset;
    splits = new String[AccountStore.rowCount * AccountStore.columnCount];
    offset = 0;
    for (int i = 0; i < splits.length; i++)
    {
      int index;
      if ((index = toSplit.indexOf(sep, offset)) == -1)
      {
        break;
      }
      splits[i] = toSplit.substring(offset, index).trim();
      offset = index + 1;
    }

    return splits;
  }

  /**
   * Splits on every sep without trimming; empty pieces between adjacent separators are kept but an
   * empty trailing piece is not: "a,,b," gives {"a", "", "b"}.
   */
  public static final Vector splitToVector(String toSplit, char sep)
  {
    int offset = 0;
    int index;
    Vector splits = new Vector(AccountStore.initialCapacity);
    do
    {
      index = toSplit.indexOf(sep, offset);
      if (index == -1)
        break;
      splits.addElement(toSplit.substring(offset, index));
      offset = index + 1;
    }
    while (true);
    String last = toSplit.substring(offset);
    if (last.length() > 0)
    {
      splits.addElement(last);
    }
    return splits;
  }

  /**
   * True for '-', '.', the digits, '_', lowercase a to z and '@'; '/' and '`' are cut out of their
   * ranges, and uppercase letters and other punctuation give false.
   */
  public static boolean isSpecialChar(char ch)
  {
    if (ch > 0x2c && ch < 0x3a && ch != 0x2f || ch > 0x5e && ch < 0x7b && ch != 0x60 || ch == 0x40)
      return true;
    else
      return false;
  }

  /**
   * Takes the text from four characters after "VER" up to ".ja" and turns underscores into dots:
   * "app_VER_1_2_3.jar" gives "1.2.3". Returns "" when ".ja" is missing.
   */
  public static String extractVersion(String varVersion)
  {
    int startIdx = varVersion.indexOf("VER") + 4;
    int endIdx = varVersion.indexOf(".ja");
    if (endIdx < 0)
    {
      return "";
    }
    String cVer = varVersion.substring(startIdx, endIdx);
    cVer = cVer.replace('_', '.');
    return cVer;
  }

  /**
   * Big-endian: 0x01020304 becomes bytes 01 02 03 04 at pos to pos + 3, so the buffer needs four
   * bytes of room there.
   */
  public static final void writeIntToBytes(int i, byte buffer[], int pos)
  {
    buffer[pos] = (byte) (i >> 24);
    buffer[pos + 1] = (byte) (i >>> 16);
    buffer[pos + 2] = (byte) (i >>> 8);
    buffer[pos + 3] = (byte) i;
  }

  public static final int readIntFromBytes(byte buffer[], int pos)
  {
    // Masking each byte with 0xff stops sign extension; without it a byte 0xFF would read as -1
    // and set every higher bit. Inverse of writeIntToBytes.
    int toreturn = (buffer[pos] & 0xff) << 24 | (buffer[pos + 1] & 0xff) << 16 | (buffer[pos + 2] & 0xff) << 8 | buffer[pos + 3] & 0xff;
    return toreturn;
  }

  /**
   * Produces the DataOutputStream.writeUTF form, a 2-byte length followed by modified UTF-8. Any
   * failure, such as an encoding longer than 65535 bytes, returns null.
   */
  public static final byte[] writeUtfToBytes(String s)
  {
    byte[] result = null;
    ByteArrayOutputStream bos = null;
    DataOutputStream dos = null;
    try
    {
      bos = new ByteArrayOutputStream();
      dos = new DataOutputStream(bos);
      dos.writeUTF(s);
      result = bos.toByteArray();
    }
    catch (Exception e)
    {
    }
    finally
    {
      try
      {
        if (null != dos)
        { 
          dos.close();
        }
        if (null != bos)
        { 
          bos.close();
        }
      }
      catch (IOException ignored)
      { 
      }
    }
    return result;
  }

  /**
   * Reverses writeUtfToBytes. Any exception while reading, such as a buffer shorter than its
   * length prefix, yields the string "0" rather than null.
   */
  public static final String readUtfFromBytes(byte[] data)
  {
    String result = null;
    ByteArrayInputStream bis = null;
    DataInputStream dis = null;
    try
    {
      bis = new ByteArrayInputStream(data);
      dis = new DataInputStream(bis);
      result = dis.readUTF();
    }
    catch (Exception e)
    {
      result = "0";
    }
    finally
    {
      try
      {
        if (null != dis)
        { 
          dis.close();
        }
        if (null != bis)
        { 
          bis.close();
        }
      }
      catch (IOException ignored)
      { }
    }
    return result;
  }

  /**
   * Copies s up to about maxLen characters, never cutting a code from ChatScreen.SMILEY_TEXTS in
   * half and keeping a 0xFFFF marker with the character after it. Returns null for null input or
   * when nothing was copied.
   */
  public static String expandSymbols(String s, int maxLen)
  {
    char ch;
    if (null == s)
      return null;
    int chLen = 0;
    int idx = 0;
    StringBuffer buf = new StringBuffer();
    boolean isHit = false;
    boolean isDone = false;
    for (idx = 0; idx < s.length() && !isDone; idx++)
    {
      isHit = false;
      switch (ch = s.charAt(idx))
      {
        case '!':
        case '(':
        case '*':
        case '+':
        case ':':
        case ';':
        case '<':
        case '|':
        case '^':
        case '8':
          //keep a matching smiley code whole
          for (int b = ChatScreen.charToCode(ch); b <= ChatScreen.charToCodeMax(ch);)
          {
            // Compares the lowercased text of each candidate code's length at idx; a match is
            // appended in that lowercased form, so matched codes may change case.
            int l = ChatScreen.SMILEY_TEXTS[b].length();
            int e = idx + l > s.length() ? s.length() : idx + l;
            StringBuffer tem_sb = new StringBuffer(s.substring(idx, e).toLowerCase());

            // For "(s)", an uppercase S in the source is put back so the comparison uses the
            // original case.
            if(tem_sb.toString().compareTo("(s)") == 0)
            {
              if(s.charAt(idx+1) == 'S')
                tem_sb.setCharAt(1, 'S');
            }
            
            if (ChatScreen.SMILEY_TEXTS[b].compareTo(tem_sb.toString()) == 0)
            {
              int temptLen = tem_sb.length();
              // A code that would bring the buffer to maxLen or beyond ends the copy without it:
              // buffer 3, code 2, maxLen 4 stops. Otherwise idx jumps past the code.
              if (buf.length() + temptLen < maxLen)
              {
                buf.append(tem_sb.toString());
                idx += temptLen - 1;
              }
              else
              {
                isDone = true;
              }
              isHit = true;
              break;
            }
            b++;
          }
          if (!isHit)
          {
            buf.append(ch);
            if('\uffff' == ch)
            {
              idx++;
              buf.append(s.charAt(idx));
            }
            // Plain characters stop the copy once maxLen source positions have been consumed.
            if(idx+1 >= maxLen)
            {
              isDone = true;
            }
          } 
          break;
        default:
          buf.append(ch);
          if('\uffff' == ch)
          {
            idx++;
            buf.append(s.charAt(idx));
          }
          if(idx+1 >= maxLen)
          {
            isDone = true;
          }
          break;
      }
    }
    if (null == buf || 0 == buf.length())
    {
      return null;
    }
    return buf.toString();
  }

  public static void drawImageRegion(Graphics g, Image img, int src_x,
      int src_y, int width, int height, int transform, int x_dest, int y_dest,
      int anchor)
  {
    // Passes its arguments to Graphics.drawRegion in the same order.
    g.drawRegion(img, src_x, src_y, width, height, transform, x_dest,
                 y_dest, anchor);
  }

  /**
   * Prefers the custom version property from the application descriptor and falls back to
   * MIDlet-Version when that is null or empty.
   */
  public static String getMsnVersion()
  {
    String s = midlet.getAppProperty("msn-version");
    if (null == s || 0 == s.length())
    {
      s = midlet.getAppProperty("MIDlet-Version");
    }
    return s;
  }

  /**
   * True when the running version compares below 1.2.2 segment by segment.
   */
  public static boolean isOldVersion()
  {
    boolean v = false;
    if (compareVersions(getMsnVersion(), "1.2.2") < 0)
      v = true;
    return v;
  }

  /**
   * Compares dot-separated numbers as integers, so "1.10" is above "1.9"; a missing segment counts
   * as 0, making "1.2" equal to "1.2.0". Returns the difference of the first unequal segments:
   * "1.2.1" against "1.2.2" gives -1.
   */
  private static int compareVersions(String a, String b)
  {
    int ia = 0;
    int ib = 0;
    while (ia < a.length() || ib < b.length())
    {
      int na = 0;
      int nb = 0;
      while (ia < a.length() && a.charAt(ia) != '.')
      {
        na = na * 10 + Character.digit(a.charAt(ia++), 10);
      }
      while (ib < b.length() && b.charAt(ib) != '.')
      {
        nb = nb * 10 + Character.digit(b.charAt(ib++), 10);
      }
      if (na != nb)
      {
        return na - nb;
      }
      // Steps over the dot, or past the end, in both strings.
      ia++;
      ib++;
    }
    return 0;
  }
  
  /**
   * First turns the two-character escapes backslash-r and backslash-n into real CR and LF, then
   * splits on separator as an exact substring, untrimmed, keeping empty and trailing pieces:
   * "a||b||" with "||" gives {"a", "b", ""}. Null input returns null; empty input or a null or
   * empty separator returns the input as a single element.
   */
  public static String[] splitByString(String original, String separator)
  {
    if(null == original)
    {
      return null;
    }
    if(original.equals("") || null == separator || 0 == separator.length())
    {
        return new String[] {original};
    }
    StringBuffer sb = new StringBuffer(original);
    int m = 0;
    while(-1 != sb.toString().indexOf("\\r"))
    {
      m = sb.toString().indexOf("\\r");
        sb.delete(m, m+2);
        sb.insert(m, '\r');
    }
    while(-1 != sb.toString().indexOf("\\n"))
    {
      m = sb.toString().indexOf("\\n");
        sb.delete(m, m+2);
        sb.insert(m, '\n');
    }
    String s = sb.toString();
        // Parse nodes into vector
    int index = 0;
    int oldIndex = 0;
    int separatorLength = separator.length();
    Vector nodes = new Vector();
    
    index = s.indexOf(separator, index);
    
    while(-1 != index) 
    {
      nodes.addElement( s.substring(oldIndex, index) );
      oldIndex = index + separatorLength;
      index = s.indexOf(separator, oldIndex);
    }
    
    nodes.addElement(s.substring(oldIndex));

    // Create splitted string array
    String[] result = new String[ nodes.size() ];
    int counter = result.length;
        
    for(int i = 0; i < counter; i++)
    {
      result[i] = (String)nodes.elementAt(i);

    }
    if(null != nodes)
    {
      nodes.removeAllElements();
    }
    return result;
  }

  /**
   * Reads a classpath resource as text through the Runtime class, so a name without a leading '/'
   * resolves inside java/lang. Encoding 1 reads every byte, drops a leading UTF-8 byte order mark
   * and decodes UTF-8; any other value reads in.available() bytes in one call and uses the
   * platform default charset. A missing resource or an IOException gives "".
   */
  public static String readResourceText(String textFile, int encode)
  {
    String text = null;
    Class c;
    InputStream in;
    ByteArrayOutputStream bos = null;
    c = Runtime.getRuntime().getClass();
    in = c.getResourceAsStream(textFile);
    int ch;
    if (null != in)
    {
      try
      {
        switch (encode)
        {  
          default:
            byte[] b = new byte[in.available()];
            in.read(b);
            text = new String(b);
            break;
          case 1: 
            bos = new ByteArrayOutputStream();
            while (-1 != (ch = in.read()))
            {
              bos.write(ch);
            }
            b = bos.toByteArray();

            // The signed bytes -17, -69, -65 are EF BB BF; the check reads the first three bytes.
            if (-17 == b[0] && -69 == b[1] && -65 == b[2])
            {
              byte[] newb = new byte[b.length - 3];/* skip the UTF-8 byte order mark */
              System.arraycopy(b, 3, newb, 0, newb.length);
              text = new String(newb, "UTF-8");
            }
            else
            {
              text = new String(b, "UTF-8");
            }
            break;
        }
      }
      catch (IOException e)
      {
        e.printStackTrace();
        text = null;
      }
      finally
      {
        try
        {
          if (null != in)
          {
            in.close();
          }
          if (null != bos)
          {
            bos.close();
          }
        }
        catch (IOException e)
        {
          e.printStackTrace();
        }
        System.gc();
      }
    }
    if (null != text)
    {
      return text;
    }
    return "";
  }
  
  /**
   * Builds " v." + version + the PID application property + "(Error Code:n)", so errCode 7 ends in
   * "(Error Code:7)"; needs setMidlet first, and a missing PID is appended as "null".
   */
  public static String buildErrorInfo(int errCode)
  {
    StringBuffer sb = new StringBuffer(" v.");
    sb.append(TextUtil.getMsnVersion()).append(midlet.getAppProperty("PID")).append("(Error Code:").append(errCode).append(")");
    return sb.toString();
  }

  public static int imageWidth()
  {
    if(null == imageBar)
    {
      return 0;
    }
    return imageBar.getWidth();
  }
  
  /**
   * Base64-encodes data with '=' padding, then logs it with the current time in whole seconds.
   * Input is zero-padded to a multiple of 3, each 3 bytes give 4 six-bit indices, and output
   * characters coming only from padding become '='. Four bytes pad to 6, give two blocks and 8
   * characters, the last 2 set to '='. Null data logs "".
   */
  public static void base64AndLog(byte[] data)
  {
    String result = "";
    if(null != data)
    {
    final int partLen = 4;
    final int dataLen = data.length;
    byte[] dl = data;
    int m = 3 * ((dataLen + 2) / 3);
    data = new byte[m];
    System.arraycopy(dl, 0, data, 0, dl.length);
    int dataBlockLen = (data.length + 2) / 3;
    char[] longestPart = new char[partLen];
    byte[] out = new byte[dataBlockLen * partLen];
    int d1, d2, d3;
    int index = 0;
    for (int i = 0; i < dataBlockLen; i++)
    {
      index = i * 3;
      d1 = data[index] & 0xff;
      d2 = data[index + 1] & 0xff;
      d3 = data[index + 2] & 0xff; 
      
      longestPart[0] = (char) (d1 >>> 2); //base64 code of d1
      longestPart[1] = (char) ((d1 & 3) << 4 | d2 >>> 4); //base64 code of d1+d2 
      longestPart[2] = (char) ((d2 & 0xf) << 2 | d3 >>> 6); //base64 code of d2+d3
      longestPart[3] = (char) (d3 & 0x3f); //base64 code of d3
      
      for (int j = 0; j < longestPart.length; j++)
      {
        out[j + i * 4] = (byte) "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".charAt(longestPart[j]);
      }
    }

    // The count of padding bytes added, 0 to 2, equals the count of '=' needed at the end.
    index = data.length - dl.length;
    for (int i = out.length - index; i < out.length; i++)
    {
      out[i] = '=';
    }
    try
    {
      result = new String( out, "UTF-8");
    }
    catch (UnsupportedEncodingException ex)
    {
    }
    }
    Long millis = new Long(System.currentTimeMillis()/1000) ; 
    appendLog( millis.toString(), result);
  }

  /**
   * Walks the two-space terminators of chatLog: if fewer than five exist the new entry is
   * appended; at the fifth, everything after it is dropped and the new entry appended. The log
   * thus grows to six entries, after which the first five stay and the sixth is replaced on each
   * call. This counting holds while entries contain no double space, which base64 text and a
   * decimal time lack.
   */
  private static void appendLog(String timeStr, String content)
  {
    int offSet = 0;
    int index = 0;
    int count = 5;
    if(null == chatLog)
    {
      chatLog = new String();
    }
    
    for(int i = 0; i < count; i++)
    {
      index = chatLog.indexOf("  ", offSet);
      if( -1 == index)
      {
        StringBuffer sb = new StringBuffer(chatLog);
        sb.append(new StringBuffer().append(content).append(" ").append(timeStr).append("  ").toString());
        chatLog = sb.toString();
        break;
      }
      int next = chatLog.indexOf("  ", index+2);
      if(i >= count-1)
      {
        String temp = chatLog.substring(0, index+2);
        StringBuffer sb = new StringBuffer(temp);
        sb.append(new StringBuffer().append(content).append(" ").append(timeStr).append("  ").toString());
        chatLog = sb.toString();
        break;
      }
      offSet = index+2;
    }
    // Prints the whole log after every append.
    System.out.println(chatLog);
  }
}
