/*
 * Static helpers for a MIDP user interface: word wrapping, line and field splitting, truncation
 * with a trailing "...", UTF-8 and length-prefixed string conversion, resource text loading,
 * version checks and a rolling Base64 log, plus shared static UI state such as images, a font and
 * the Display. wrapTextByWidth and truncateWithSuffix give the marker chars 65535 and 65278 fixed
 * widths of 20 and 17 px instead of measuring them with the Font. When cutting text,
 * formatRichText counts each emoticon or charity tag from ChatController's tables as one char,
 * trying the index ranges given by getStartIndex and getEndIndex. setMidlet must run before any
 * method that reads the MIDlet or its properties, and releaseResources clears that state again.
 */
package app.ui;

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

public final class TextUtils {
   public static String pendingText = null;

   public static long startTime;

   public static long elapsedTime;

   public static int screenWidth;

   public static int screenHeight;

   public static int initialCapacity;

   public static int retryCount;

   public static int score;

   public static String defaultValue = "0";

   public static String[] menuItems = new String[15];

   public static String[] buttonLabels = new String[12];

   public static boolean busy = false;

   public static boolean running = true;

   /**
    * Rolling log kept by appendLog: records of "payload timestamp", each ending in two spaces;
    * null until the first append.
    */
   public static String logBuffer = null;

   public static byte currentState = -1;

   public static int counter = 0;

   public static Image backgroundImage;

   public static Image iconImage;

   public static Image cursorImage;

   public static Image borderImage;

   public static Sprite playerSprite;

   public static int frameIndex;

   public static int frameCount;

   public static Image arrowImage;

   public static Image checkImage;

   public static Image buttonImage;

   public static Image highlightImage;

   public static Image logoImage;

   public static Image titleImage;

   public static Image scrollImage;

   public static Image shadowImage;

   public static Image numberImage;

   public static Image panelImage;

   public static Image noteImage;

   /**
    * truncateWithSuffix subtracts this image's width and reads it with no null check, while
    * getSeparatorWidth reports 0 when it is null.
    */
   public static Image separatorImage;

   public static Image gaugeImage;

   public static Image pointerImage;

   /**
    * Set by setMidlet and cleared by releaseResources; getMsnVersion and buildErrorMessage read
    * app properties through it.
    */
   private static MIDlet midlet;

   /**
    * Assigned once in the static initializer below.
    */
   public static final Font smallFont;

   public static Display display;

   /**
    * Keeps only the low 16 bits, the char half of a code built by combineCode; 0x3004E gives 0x4E.
    */
   public static char toChar (int cc) {

      return (char) cc;

   }

   /**
    * Takes bits 16 to 19 back out of a combined code, so 0x3004E gives 3; only four bits are kept,
    * so a byte above 15 given to combineCode doesn't come back whole.
    */
   public static byte extractPlaneByte (int cc) {

      return (byte) ((cc & 0x000f0000) >> 16);

   }

   /**
    * Chooses a table by char value: 1024 and up index Strings.unicodeStrings from 0, so 1030 reads
    * entry 6, and lower values index Strings.asciiStrings directly. Bits above the low 16 are
    * dropped first.
    */
   public static String getCharString (int cc) {

      char ch = (char) cc;

      if (ch >= 1024) {

         return Strings.unicodeStrings[ch - 1024];

      } else {

         return Strings.asciiStrings[ch];

      }

   }

   /**
    * Puts the byte above the char: ch 0x4E with eb 3 gives 0x3004E. A negative eb makes the whole
    * code negative, since the byte is sign-extended before the shift.
    */
   public static int combineCode (char ch, byte eb) {

      return (eb << 16) + ch;

   }

   static {

      // Face 0, style 0 and size 8 are the MIDP system face, plain style and small size.
      smallFont = Font.getFont(0, 0, 8);

      int[][] colors = { { 1, 2, 3, 4 }, { 1, 2, 3, 4 } };

   }

   /**
    * Encoding 950 decodes with the platform default charset; any other value decodes as UTF-8, and
    * the result stays null if the platform lacks UTF-8.
    */
   public static final String decodeBytes (byte[] src, int len, int iEncoding) {

      String strRet = null;

      switch (iEncoding) {

         case 950:

            strRet = new String(src, 0, len);

            break;


         default:

            try {

               strRet = new String(src, 0, len, "UTF-8");

            } catch (UnsupportedEncodingException e) {

               e.getMessage();

            }

      }

      return strRet;

   }

   /**
    * Returns null instead of throwing on any failure, including a null string.
    */
   public static final byte[] encodeUtf8 (String strData) {

      byte[] strBuff = null;

      try {

         strBuff = strData.getBytes("UTF-8");

      } catch (Throwable e) {

      }

      return strBuff;

   }

   /**
    * Must run before getMsnVersion, isOldVersion or buildErrorMessage, which read properties
    * through midlet; it also caches the Display that getDisplay returns.
    */
   public static void setMidlet (MIDlet m) {

      midlet = m;

      display = Display.getDisplay(m);

   }

   public static MIDlet getMidlet () {

      return midlet;

   }

   public static Display getDisplay () {

      return display;

   }

   /**
    * Does nothing when RecordStore2.vibrationEnabled is 0. Otherwise it vibrates for 1000 ms on
    * the Display of Config.midlet rather than the midlet field, and drops any exception so a
    * device that can't vibrate stays silent.
    */
   public static void vibrate2 () {

      if (0 == RecordStore2.vibrationEnabled) {

         return;

      }

      try {

         Display disp = Display.getDisplay(Config.midlet);

         disp.vibrate(1000);

      } catch (Exception e) {

      }

   }

   /**
    * Returns {first word, rest}, or null for null or empty text, which is what ends the wrap
    * loops. The loop only steps over spaces at the very start, so leading spaces stay on the first
    * word: "  ab cd" gives {"  ab", "cd"}, and text with no later space gives {text, ""}.
    */
   private static String[] splitFirstWord (final String text) {

      if (null == text || 0 == text.length()) {

         return null;

      }

      int k = 0;

      int idx = text.indexOf(' ', 0);

      for (; idx == k; ++k, idx = text.indexOf(' ', k)) {

      }

      String split[] = new String[2];

      if (idx > -1) {

         split[0] = text.substring(0, idx);

         split[1] = text.substring(idx + 1);

      } else {

         split[0] = text.substring(0);

         split[1] = "";

      }

      return split;

   }

   /**
    * Greedy word wrap: words from splitFirstWord are joined with single spaces in sb until the
    * Font width of the joined text passes maxWidth. The line before the overflowing word is
    * emitted trimmed, and a word too wide by itself is cut by a binary search. Returns null when
    * no line came out, e.g. for null or empty text.
    */
   public static String[] wrapText (final String text, final Font font,
      final int maxWidth) {

      Vector vText = new Vector();

      String curLine = null;

      String nextLine = null;

      String[] split = splitFirstWord(text);

      StringBuffer sb = new StringBuffer();

      int adjustCount = 0;

      int changePos = 0;

      while (split != null) {

         if (sb.length() > 0) {

            sb.append(' ');

         }

         sb.append(split[0]);

         nextLine = sb.toString();

         if (font.stringWidth(nextLine) > maxWidth) {

            // With a line pending, that line is emitted and the loop restarts without advancing
            // split, so the overflowing word starts the next line.
            if (curLine != null && curLine.length() > 0) {

               try {

                  // Language 2 only, and only while the pending line leaves room: the spare width
                  // divided by one full-width glyph gives num_space. The scan starts at the
                  // pending line's length, the joining space; a char of 255 or above, a quote,
                  // comma or space moves the cut so curLine takes that prefix of nextLine and temp
                  // the rest of the word, while chars below 255 bump both i and num_space.
                  if (2 == Strings.getLanguage() && font.stringWidth(curLine) < maxWidth) {

                     int num_space = (maxWidth - font.stringWidth(curLine))

                     / font.stringWidth("國");

                     StringBuffer nextLineTemp = new StringBuffer(nextLine);

                     StringBuffer curLineTemp = new StringBuffer(curLine);

                     String temp = split[0];

                     int NextPos = curLineTemp.length();

                     for (int i = 0; i < num_space; i++) {

                        char temp_char = ' ';

                        if (nextLineTemp.length() > NextPos + i) {

                           temp_char = nextLineTemp.charAt(NextPos + i);

                        } else {

                           temp_char = nextLineTemp.charAt(nextLineTemp

                              .length() - 1);

                        }

                        if (temp_char != ' ') {

                           if (temp_char < 255) {

                              i++;

                              num_space++;



                           } else {

                              changePos = curLineTemp.length() + i + 1;

                              if (nextLine.length() > changePos) {

                                 if (font.stringWidth(nextLine

                                    .substring(0, changePos)) < maxWidth) {

                                    curLine = nextLine.substring(0, changePos);

                                    temp = split[0].substring(i);

                                 } else {

                                    curLine = nextLine.substring(0,

                                       changePos - 2);

                                    temp = split[0].substring(i - 2);

                                 }

                              } else {

                                 curLine = nextLine.substring(0, nextLine

                                    .length() - 1);

                                 if (split[0].length() > i) {

                                    temp = split[0].substring(i);

                                 } else {

                                    temp = split[0].substring(split[0].length() - 1);

                                 }

                              }

                           }

                        }



                        if (temp_char == '"' || temp_char == ',' || temp_char == ' ') {

                           changePos = curLineTemp.length() + i + 1;

                           if (nextLine.length() > changePos) {

                              curLine = nextLine.substring(0, changePos);

                           } else {

                              curLine = nextLine.substring(0, nextLine

                                 .length() - 1);

                           }

                           if (split[0].length() > i) {

                              temp = split[0].substring(i);

                           } else {

                              temp = split[0].substring(split[0].length() - 1);

                           }

                        }

                     }

                     // The part of the word not pulled up becomes the current word and opens the
                     // next line.
                     split[0] = temp;

                  }

               } catch (Exception e) {

                  // Any exception from the index arithmetic above is swallowed, so the pending
                  // line is still emitted below.
                  e.getMessage();

               }

               vText.addElement(curLine.trim());

               curLine = null;

               // Clearing sb starts the next line empty; continue retries split without fetching a
               // new word.
               sb.delete(0, sb.length());

               continue;

            }

            String str = null;



            // Split a single word that is wider than maxWidth.

            int startIdx = 0;

            // Binary search for the longest prefix that fits: startIdx is a length known to fit (0
            // at first) and endIdx one known not to, ending when they are adjacent. With 10 px
            // chars, "abcdef" and maxWidth 35: mid 3 fits so startIdx is 3, mid 4 is 40 px so
            // endIdx is 4, giving "abc" and leaving "def".
            int endIdx = split[0].length();

            while (endIdx > startIdx + 1) {

               // + binds tighter than >>, so each midpoint is (startIdx + endIdx) / 2; once the
               // two are adjacent that equals startIdx.
               int width = font

                  .stringWidth(split[0].substring(0, startIdx + endIdx >> 1));

               if (width <= maxWidth) {

                  startIdx = startIdx + endIdx >> 1;

               } else {

                  endIdx = startIdx + endIdx >> 1;

               }

            }

            sb.delete(0, sb.length());

            vText.addElement(split[0].substring(0, startIdx + endIdx >> 1));

            // The word keeps only its remainder and split[1] is untouched, so the remainder is
            // measured again on the next pass.
            split[0] = split[0].substring(startIdx + endIdx >> 1);


         } else {

            // The joined text fits, so it becomes the pending line and the next word is fetched
            // while sb keeps growing.
            curLine = nextLine;

            split = splitFirstWord(split[1]);

         }

      } // while

      // The last pending line is added untrimmed, unlike the lines emitted on overflow.
      if (curLine != null && curLine.length() > 0) {

         vText.addElement(curLine);

      }

      String[] array = null;

      if (vText.size() > 0) {

         array = new String[vText.size()];

         vText.copyInto(array);

      }

      if (null != vText) {

         vText.removeAllElements();

         vText = null;

      }

      return array;

   }

   /**
    * Splits at each '\n' or '\r' in order, a "\r\n" or "\n\r" pair counting as one break. Text
    * with no break comes back as a one-element array holding the same string.
    */
   public static String[] splitLines (final String text) {

      Vector vText = new Vector();

      // Handle "\r\n" at first

      String test = text;

      int startIdx = 0, idx = 0, cnt = 0;

      while ((idx = firstOf(test, '\n', '\r', startIdx)) > -1) {

         vText.addElement(test.substring(startIdx, idx));

         // Steps past the break, and past its partner too when the next char is the other of '\r'
         // and '\n': in "a\r\nb" the break at 1 pairs with 2, so startIdx becomes 3. "a\n\nb"
         // keeps an empty middle line, since two '\n' never pair.
         startIdx = idx + (idx + 1 < test.length()
            && test.charAt(idx + 1) == (test.charAt(idx) == '\r' ? '\n' : '\r')
            ? 2 : 1);

         cnt++;

      }

      String[] array;

      if (cnt > 0) {

         // Text after the last break is always added, so "a\n" ends with an empty string.
         vText.addElement(test.substring(startIdx));

         array = new String[vText.size()];

         vText.copyInto(array);



      } else {

         array = new String[1];

         array[0] = text;

      }

      if (null != vText) {

         vText.removeAllElements();

         vText = null;

      }

      return array;

   }

   /**
    * Wraps each line on its own and joins the results in order; lines for which wrapText returns
    * null, such as empty ones, add nothing, so blank lines vanish. text must not be null.
    */
   public static String[] wrapLines (final String[] text, final Font font,
      final int maxWidth) {

      Vector vText = new Vector(text.length);

      for (int i = 0; i < text.length; i++) {

         String[] wrappedText = TextUtils.wrapText(text[i], font, maxWidth);

         if (wrappedText != null) {

            for (int j = 0; j < wrappedText.length; j++) {

               vText.addElement(wrappedText[j]);

            }

         }

      }

      String[] array = new String[vText.size()];

      vText.copyInto(array);

      return array;

   }

   /**
    * Same as truncateWithSuffix with no space kept for a smiley.
    */
   public static String truncateText (String str, Font fText, String strEN,
      int width) {

      return TextUtils.truncateWithSuffix(str, fText, strEN, width, false);

   }

   /***
    *
    * @param str: 原字串。 ex: 測試abcde字串
    * @param strEN: 就原字串後方再附加上此字串，扣掉此字串可用的列印寬度。 ex: (英打)
    */
   public static String truncateWithSuffix (String str, Font fText,
      String strEN, int width, boolean hasSmiley) {

      String strDots = "...";

      int dotsWidth = fText.stringWidth(strDots);

      String textBuf = strEN;

      if (textBuf == null) {

         textBuf = "";

      }

      if (str == null) {

         str = "";

      }

      int len = 0;

      // Pixels left for the message: the full width minus the suffix, the "..." and the separator
      // image, less 20 more when hasSmiley. With width 100, a 20 px suffix, 9 px dots and a 5 px
      // separator, max is 66.
      int max = width

         - fText.stringWidth(textBuf) - dotsWidth

         - separatorImage.getWidth()

         - (hasSmiley ? 20 : 0);

      int value = str.length(); // 接收收訊訊息的字串長度

      int count = 0;

      int sum = 0;

      String expanded = ChatController.expandMarkup(str);

      char[] text = expanded.toCharArray();//原字串再轉換一次特殊符號

      // markup characters count with fixed widths

      for (int i = 0; i < text.length; i++) {

         // A 65535 followed by 65278 costs 17 px as one unit, 65535 followed by anything else 20
         // px, and a lone 65278 17 px; in both pair cases the second char is skipped.
         if (text[i] == 65535) {

            if (text[i + 1] == 65278) {

               sum += 17;

            } else {

               sum += 20;

            }

            i++;

         } else if (text[i] == 65278) {

            sum += 17;

         } else {

            sum += fText.stringWidth(String.valueOf(text[i]));

         }

      }

      // The original text, not the expanded one, is returned with the suffix and no dots.
      if (sum < max) {

         // 文字還在文字框內，就直接return 不用修改訊息字串了

         return new StringBuffer().append(str).append(textBuf).toString();

      }

      // value starts at the original length, so the cut scan never runs past the shorter of the
      // two texts.
      if (value > expanded.length()) {

         value = expanded.length();

      }

      int i;

      for (i = 0; i < value; i++) {

         // Spaces are priced at the width of '_' here, while the total above measured them as
         // spaces.
         if (text[i] == ' ') {

            len = fText.charWidth('_');

         } else if (text[i] == 65278) {

            len = 17;

         } else if (text[i] == 65535) {

            if (text[i + 1] == 65278) {

               len = 17;

            } else {

               len = 20;

            }

            i++;

         } else {

            len = fText.charWidth(text[i]);

         }

         // Stops at the first char that would reach max, so count stays below max and i marks how
         // many expanded chars were taken.
         if (count + len >= max) {

            break;

         }

         count += len;

      }

      // formatRichText walks the original str against this index, counting each tag as one char,
      // so a tag is either kept whole or dropped; "..." and the suffix follow.
      return new StringBuffer().append(formatRichText(str, i)).append(strDots)

      .append(textBuf).toString();

   }

   /**
    * Decodes 1-, 2-, 3- and 4-byte forms chosen by the lead byte's high bits, throwing IOException
    * when a following byte lacks the 10xxxxxx pattern.
    */
   public static String decodeUtf8Bytes (byte[] bytearr, int off, int len)

   throws IOException {

      // decoding always starts at the beginning of the array

      off = 0;

      int c, char2, char3, char4;

      StringBuffer sb = new StringBuffer();

      while (off < len) {

         c = bytearr[off++] & 0xff;

         if ((c & 0x80) == 0) {

            sb.append((char) c);

            continue;

         }

         if ((c & 0xf8) == 0xf0) {

            // The 21-bit code point becomes a UTF-16 surrogate pair: F0 9F 98 80 gives 0x1F600,
            // less 0x10000 is 0xF600, so the high unit is 0xD800 + 0x3D and the low unit 0xDC00 +
            // 0x200.
            c = (c & 0x07) << 18;

            char2 = bytearr[off++] & 0xff;

            if ((char2 & 0xc0) != 0x80) {

               throw new IOException("Invalid UTF-8 format");

            }

            c += (char2 & 0x3f) << 12;

            char3 = bytearr[off++] & 0xff;

            if ((char3 & 0xc0) != 0x80) {

               throw new IOException("Invalid UTF-8 format");

            }

            c += (char3 & 0x3f) << 6;

            char4 = bytearr[off++] & 0xff;

            if ((char4 & 0xc0) != 0x80) {

               throw new IOException("Invalid UTF-8 format");

            }

            c += (char4 & 0x3f);

            c -= 0x10000;

            sb.append((char) (0xD800 + (c >> 10)));

            sb.append((char) (0xDC00 + (c & 0x3ff)));

         } else if ((c & 0xf0) == 0xe0) {

            c = (c & 0x1f) << 12;

            char2 = bytearr[off++] & 0xff;

            if ((char2 & 0xc0) != 0x80) {

               throw new IOException("Invalid UTF-8 format");

            }

            c += (char2 & 0x3f) << 6;

            char3 = bytearr[off++] & 0xff;

            if ((char3 & 0xc0) != 0x80) {

               throw new IOException("Invalid UTF-8 format");

            }

            c += (char3 & 0x3f);

            sb.append((char) c);

         } else if ((c & 0xe0) == 0xc0) {

            // Two-byte form: C3 A9 gives (0x03 << 6) + 0x29 = 0xE9.
            c = (c & 0x1f) << 6;

            char2 = bytearr[off++] & 0xff;

            if ((char2 & 0xc0) != 0x80) {

               throw new IOException("Invalid UTF-8 format");

            }

            c += (char2 & 0x3f);

            sb.append((char) c);

         } else {

            // Any other lead byte, such as a stray continuation byte, is appended as (char) -1,
            // which is 0xFFFF, the same value the width code treats as a 20 px marker.
            sb.append((char) -1);

         }

      } // End of while

      return sb.toString();

   }

   /**
    * Word wrap like wrapText but aware of markers: 65535 counts 20 px and 65278 17 px instead of
    * being measured by the Font, and there is no per-language adjustment. Returns null when no
    * line came out.
    */
   public static String[] wrapTextByWidth (final String text, final Font font,
      final int maxWidth) {

      Vector vText = new Vector();

      String curLine = null;

      String nextLine = null;

      String[] split = splitFirstWord(text);

      StringBuffer sb = new StringBuffer();

      while (split != null) {

         if (sb.length() > 0) {

            sb.append(' ');

         }

         sb.append(split[0]);

         nextLine = sb.toString();

         int width = 0;

         if (nextLine.indexOf((char) 65535) >= 0

         || nextLine.indexOf((char) 65278) >= 0) {

            int i = 0;

            int idx = 0;

            // firstOf finds whichever marker comes first from i; the text before it is measured by
            // the Font and the marker adds its fixed width. For "ab", 65535, "c" with 10 px chars
            // that is 20 + 20 + 10 = 50.
            while ((idx = firstOf(nextLine, (char) 65535, (char) 65278, i)) >= 0) {

               width += font.substringWidth(nextLine, i, idx - i)
                  + (nextLine.charAt(idx) == 65535 ? 20 : 17);

               i = idx + 1;

            }

            while ((idx = nextLine.indexOf((char) 65278, i)) >= 0) {

               width += font.substringWidth(nextLine, i, idx - i) + 17;

               i = idx + 1;

            }

            // Adds the text after the last marker; when a marker is the final char, i equals the
            // length and nothing is added.
            if (i <= nextLine.length() - 1) {

               width += font.substringWidth(nextLine, i, nextLine.length() - i);

            }

         } else {

            width = font.stringWidth(nextLine);

         }

         if (width > maxWidth) {

            // As in wrapText, the pending line is emitted and the same word is retried on an empty
            // line.
            if (curLine != null && curLine.length() > 0) {

               vText.addElement(curLine.trim());

               curLine = null;

               sb.delete(0, sb.length());

               continue;

            }

            String str = null;

            // Split a single word that is wider than maxWidth.

            int index = 0;

            int len = 0;

            // Adds char widths until the total reaches maxWidth, then emits the chars before the
            // one that got there. With 10 px chars and maxWidth 35 the total reaches 40 at index
            // 3, so three chars go out; with maxWidth 30 it reaches 30 at index 2, so only two do.
            while (true) {

               if (split[0].charAt(index) == 65535) {

                  len += 20;

               } else if (split[0].charAt(index) == 65278) {

                  len += 17;

               } else {

                  len += font.charWidth(split[0].charAt(index));

               }

               if (len >= maxWidth) {

                  vText.addElement(split[0].substring(0, index));

                  sb.delete(0, sb.length());

                  // The rest stays as the current word and is measured again on the next pass.
                  split[0] = split[0].substring(index);

                  break;

               }

               index++;

            }



         } else {

            curLine = nextLine;

            split = splitFirstWord(split[1]);

         }

      } // while

      if (curLine != null && curLine.length() > 0) {

         vText.addElement(curLine);

      }

      String[] array = null;

      if (vText.size() > 0) {

         array = new String[vText.size()];

         vText.copyInto(array);

      }

      return array;

   }

   /**
    * Cuts at each char with code 2 and trims the pieces: "a ", char 2, " b", char 2 becomes {"a",
    * "b"}.
    */
   public static final String[] splitOnSeparator (final String text,

   final char sep) {

      final Vector vText = new Vector();

      int idx = 0, prevIdx = 0;

      while ((idx = text.indexOf((char) 2, prevIdx)) != -1) {

         vText.addElement(text.substring(prevIdx, idx).trim());

         prevIdx = idx + 1;

      }

      String[] array = new String[vText.size()];

      vText.copyInto(array);

      vText.removeAllElements();

      return array;

   }

   /**
    * Splits the given string into a Vector at each character with code 2.
    * Unlike splitOnSeparator(), this doesn't trim the parts and keeps
    * a non-empty rest after the last separator.
    *
    * @param  text  string text
    * @param  sep  separator char
    * @return Vector a Vector of splitted strings.
    */
   public static final Vector splitToVector (final String text, final char sep) {

      int prevIdx = 0, idx = 0;

      // The initial capacity comes from RecordStore2.vectorCapacity.
      Vector vText = new Vector(RecordStore2.vectorCapacity);

      // Pieces between adjacent separators stay as empty strings: "a", char 2, char 2, "b" gives
      // {"a", "", "b"}.
      while ((idx = text.indexOf((char) 2, prevIdx)) != -1) {

         vText.addElement(text.substring(prevIdx, idx));

         prevIdx = idx + 1;

      }

      String last = text.substring(prevIdx);

      if (last.length() > 0) {

         vText.addElement(last);

      }

      return vText;

   }

   /**
    * True for '-', '.', the digits, '_', the lowercase letters and '@'; the excluded 0x2F and 0x60
    * are '/' and '`'. Uppercase letters and other punctuation give false.
    */
   public static boolean isSpecialChar (char c) {

      if ((c > 0x2C && c < 0x3A && c != 0x2F) || (c > 0x5E && c < 0x7B && c

      != 0x60) || c == 0x40) {

         return true;

      } else {

         return false;

      }

   }

   /*
    *
    * Parses the version between "VER" and ".ja" in the given text,
    * with '_' replaced by '.'.
    */
   public static String parseVersion (final String text) {

      // Skips "VER" and the char after it: in "APP_VER_1_2_3.jar" the text from index 8 up to
      // ".ja" is "1_2_3", returned as "1.2.3". Without ".ja" the result is empty.
      int from = text.indexOf("VER") + 4;

      int to = text.indexOf(".ja");

      if (to < 0) {

         return "";

      }

      String newText = text.substring(from, to);

      newText = newText.replace('_', '.');

      return newText;

   }

   /**
    * Writes the given int (4 bytes) into the start of the specified byte
    * array with most significant byte first (big endian).
    *
    * @param   v  the int.
    * @param   dest the destination byte array.
    * @param   offset unused.
    */
   public static final void writeIntBigEndian (int v, byte[] dest, int offset) {

      // dest must hold at least four bytes; 0x01020304 is stored as 1, 2, 3, 4 in indexes 0 to 3.
      dest[0] = (byte) (v >> 24);

      dest[1] = (byte) (v >>> 16);

      dest[2] = (byte) (v >>> 8);

      dest[3] = (byte) v;

   }

   /**
    * Reads an int value (4 bytes) from the start of the given byte array
    * with most significant byte first (big endian).
    * Returns an int.
    *
    * @param   src  the source byte array.
    * @param   offset  unused.
    * @return the int.
    */
   public static final int readIntBigEndian (byte[] src, int offset) {

      // Masking with 0xff stops a negative byte from filling the higher bits, so bytes FF 00 00 01
      // read as 0xFF000001.
      return ((src[0] & 0xff) << 24 | (src[1] & 0xff) << 16 | (src[2] & 0xff) << 8 |

         src[3] & 0xff);

   }

   /**
    * DataOutputStream.writeUTF writes a two-byte big-endian length and then modified UTF-8, so
    * "ab" becomes 0, 2, 'a', 'b'. Returns null if writing fails, e.g. for a null string or one
    * over 65535 encoded bytes.
    */
   public static final byte[] writeUtfBytes (String input) {

      byte[] results = null;

      ByteArrayOutputStream bos = null;

      DataOutputStream dos = null;

      try {

         bos = new ByteArrayOutputStream();

         dos = new DataOutputStream(bos);

         dos.writeUTF(input);

         results = bos.toByteArray();

      } catch (Exception e) {

      } finally {

         // Both streams are closed whatever happened; close failures are ignored because the bytes
         // were already copied out.
         try {

            if (null != dos) {

               dos.close();

            }

            if (null != bos) {

               bos.close();

            }

         } catch (IOException e) {

         }

      }

      return results;

   }

   /**
    * Reverses writeUtfBytes with DataInputStream.readUTF; any failure, including null or truncated
    * input, yields the string "0" instead of null.
    */
   public static final String readUtfBytes (byte[] results) {

      ByteArrayInputStream bis = null;

      DataInputStream dis = null;

      String output = null;

      try {

         bis = new ByteArrayInputStream(results);

         dis = new DataInputStream(bis);

         output = dis.readUTF();

      } catch (Exception e) {

         output = "0";

      } finally {

         try {

            if (null != dis) {

               dis.close();

            }

            if (null != bis) {

               bis.close();

            }

         } catch (IOException e) {

         }

      }

      return output;

   }

   /**
    * Rebuilds the text until the given length is reached. Emoticon and
    * charity tags are kept and each counted as one marker character.
    * Returns null when nothing was kept.
    *
    * @param txtMsg
    * @param index
    */
   public static String formatRichText (String txtMsg, int index) {

      if (null == txtMsg) {

         return null;

      }

      boolean done = false;

      StringBuffer msg = new StringBuffer();

      StringBuffer receiptMsg = new StringBuffer();

      String receipt = null;

      // done ends the walk early once the count reaches index. msg holds one char per tag just for
      // counting, while receiptMsg, the returned text, keeps the tags themselves.
      for (int i = 0; i < txtMsg.length() - 1 && !done; ++i) {

         boolean isMatch = false;

         char cc = txtMsg.charAt(i);

         switch (cc) {

            case '(':

            case '+':

            case ';':

            case ':':

            case '!':

            case '|':

            case '<':

            case '^':

            case '*':

            case '8':

               // '*' first tries the charity tags: a slice of the tag's length, clipped at the end
               // of the text, is lowercased and compared, so matching ignores case and receiptMsg
               // gets the lowercase form.
               if ('*' == cc) {

                  for (int k = 0; k < ChatController.charityTags.length; ++k) {

                     int len = ChatController.charityTags[k].length();

                     if (i + len > txtMsg.length()) {

                        len = txtMsg.length();

                     } else {

                        len = i + len;

                     }

                     String str = txtMsg.substring(i, len);

                     StringBuffer strTmp = new StringBuffer(str.toLowerCase());

                     if (ChatController.charityTags[k].compareTo(strTmp.toString()) == 0) {

                        // A tag is kept only while one more counted char stays below index;
                        // otherwise the walk ends and the tag is left out whole.
                        if (msg.length() + 1 < index) {

                           msg.append((char) 65278);

                           receiptMsg.append(strTmp.toString());

                           i += strTmp.length() - 1;

                        } else {

                           done = true;

                        }

                        isMatch = true;

                        break;

                     }

                  }

               }

               if (!isMatch) {

                  // Emoticon candidates are entries start to end, inclusive, of
                  // ChatController.emoticonTexts for this leading char.
                  int start = getStartIndex(cc);

                  int end = getEndIndex(cc);

                  for (int k = start; k <= end; ++k) {

                     int len = ChatController.emoticonTexts[k].length();

                     if (i + len > txtMsg.length()) {

                        len = txtMsg.length();

                     } else {

                        len = i + len;

                     }

                     String str = txtMsg.substring(i, len);

                     StringBuffer strTmp = new StringBuffer(str.toLowerCase());

                     String strCompare = strTmp.toString();

                     // A lowercased "(s)" gets its 'S' back when the original had it uppercase, so
                     // "(S)" and "(s)" can match different entries.
                     if (strCompare.compareTo("(s)") == 0) {

                        if (txtMsg.charAt(i + 1) == 'S') {

                           strTmp.setCharAt(1, 'S');

                        }

                     }

                     if (ChatController.emoticonTexts[k].compareTo(strTmp.toString()) == 0) {

                        if (msg.length() + 1 < index) {

                           msg.append((char) 65278);

                           receiptMsg.append(strTmp.toString());

                           i += strTmp.length() - 1;

                        } else {

                           done = true;

                        }

                        isMatch = true;

                        break;

                     }

                  }

                  // No tag matched, so the char is copied as plain text.
                  if (!isMatch) {

                     msg.append(cc);

                     receiptMsg.append(cc);

                     if (cc == 65278

                     || cc == 65535) {

                        msg.append(txtMsg.charAt(i + 1));

                        receiptMsg.append(txtMsg.charAt(i + 1));

                        ++i;

                     }

                     if (i + 1 >= index) {

                        done = true;

                     }

                  }

               }

               break;

            default:

               msg.append(cc);

               receiptMsg.append(cc);

               // A 65278 or 65535 char is copied together with the char after it, so such a pair
               // is never split by the cut.
               if (cc == 65278

               || cc == 65535) {

                  msg.append(txtMsg.charAt(i + 1));

                  receiptMsg.append(txtMsg.charAt(i + 1));

                  ++i;

               }

               // The walk ends once msg holds index - 1 chars; with index 5 it stops after the
               // fourth counted char.
               if (msg.length() + 1 >= index) {

                  done = true;

               }

         }// switch

      }// end for

      if (null == receiptMsg || 0 == receiptMsg.length()) {

         return null;

      }

      return receiptMsg.toString();

   }

   /**
    * Passes every argument straight through to Graphics.drawRegion.
    */
   public static void drawImageRegion (final Graphics g, final Image img,

   final int new_x_src, final int new_y_src, final int new_width, final int new_height,

   final int trans, final int x_dest, final int y_dest, final int anchor) {

      g.drawRegion(img, new_x_src, new_y_src, new_width, new_height,

         trans, x_dest, y_dest, anchor);

   }

   // read from a property named by "msn-version"

   public static String getMsnVersion () {

      // Needs setMidlet to have run; an empty msn-version counts as missing just like a null one.
      String version = midlet.getAppProperty("msn-version");

      if (null == version || 0 == version.length()) {

         // if attribute not exists, read from MIDlet-Version

         version = midlet.getAppProperty("MIDlet-Version");

      }

      return version;

   }

   /**
    * Returns the smaller non-negative index of a or b at or after from, or -1 when neither occurs.
    * In "x\ry\n" with a '\n' and b '\r', ia is 3 and ib is 1, so 1.
    */
   private static int firstOf (String s, char a, char b, int from) {

      int ia = s.indexOf(a, from);

      int ib = s.indexOf(b, from);

      return (ia < 0 || (ib >= 0 && ib < ia)) ? ib : ia;

   }

   /**
    * Compares dot-separated fields as numbers from the left and returns the difference of the
    * first unequal pair, or 0. A side out of fields counts as 0, so "1.2" equals "1.2.0", and
    * "1.10" is newer than "1.9" because fields are numeric, not text.
    */
   private static int compareVersions (String a, String b) {

      int i = 0, j = 0;

      while (i < a.length() || j < b.length()) {

         int na = 0, nb = 0;

         for (; i < a.length() && a.charAt(i) != '.'; i++) {

            na = na * 10 + Character.digit(a.charAt(i), 10);

         }

         for (; j < b.length() && b.charAt(j) != '.'; j++) {

            nb = nb * 10 + Character.digit(b.charAt(j), 10);

         }

         if (na != nb) {

            return na - nb;

         }

         // Steps over the '.' ending each field; past the end it leaves i or j beyond the length,
         // which the loop tests treat as no more fields.
         i++;

         j++;

      }

      return 0;

   }

   public static boolean isOldVersion () {

      final String VERSION122 = "1.2.2";

      boolean isOld = false;

      // Reads the version through midlet, so setMidlet must have run.
      String version = getMsnVersion();

      // Compares the dot-separated numbers in turn. "1.2.1" counts as old and "1.3" does not.
      if (compareVersions(version, VERSION122) < 0) {

         isOld = true;

      }

      return isOld;

   }

   /**
    * 有些資源建的時候需要透過"\\r"來定義斷行,在執行時會無法辨識
    * 為了嘗試解決這資源檔沒辦法換行的問題,所以自己寫個切換行的功能
    *
    * @param 原始字串
    * @param 要切的區隔字串
    *
    * @return 處理後的字串陣列
    */
   public static String[] splitByDelimiter (String originalStr, String delimiter) {

      if (null == originalStr) {

         return null;

      }

      if (originalStr.equals("") || null == delimiter || 0

      == delimiter.length()) {

         // 不處理斷行

         return new String[]{ originalStr };

      }

      // The two-char sequences backslash-r and backslash-n are turned into real CR and LF first,
      // so with delimiter "\r" the text "a", backslash, 'r', "b" gives {"a", "b"}.
      StringBuffer rebuild = new StringBuffer(originalStr);

      int index = 0;

      String cur = rebuild.toString();

      // 先把「\\r」字串置換成換行字元

      while (-1 != (index = cur.indexOf("\\r"))) {

         rebuild.delete(index, index + 2);

         rebuild.insert(index, '\r');

         cur = rebuild.toString();

      }

      // 先把「\\n」字串置換成換行字元

      while (-1 != (index = cur.indexOf("\\n"))) {

         rebuild.delete(index, index + 2);

         rebuild.insert(index, '\n');

         cur = rebuild.toString();

      }

      String[] splitText = null;

      int iChar = 0;

      String strChar = rebuild.toString();

      // 切字串

      Vector vText = new Vector();

      int i = 0;

      i = strChar.indexOf(delimiter, 0);

      while (-1 != i) {

         vText.addElement(strChar.substring(iChar, i));

         iChar = i + delimiter.length();

         i = strChar.indexOf(delimiter, iChar);

      }

      // The rest after the last delimiter is always added and empty pieces stay, so "a;;" split on
      // ";" gives {"a", "", ""}.
      vText.addElement(strChar.substring(iChar));

      splitText = new String[vText.size()];

      int count = splitText.length;

      for (i = 0; i < count; i++) {

         splitText[i] = (String) vText.elementAt(i);

      }

      if (null != vText) {

         vText.removeAllElements();

         vText = null;

      }

      return splitText;

   }

   /**
    * Reads the given resource and returns its text, or an empty string
    * if it cannot be read. With elen 2 the resource is read as UTF-8
    * and a leading BOM is skipped.
    * @param tag   String resource tag.
    * @return String the string read from the given tag.
    */
   public static String readResourceText (String tag, int elen) {

      // The lookup goes through the runtime object's class, so under Class.getResourceAsStream a
      // name without a leading '/' is resolved against that class's package. A missing resource or
      // a read error yields "".
      InputStream resIn = Runtime.getRuntime().getClass().getResourceAsStream(

         tag);

      InputStream inputStream = null;

      ByteArrayOutputStream byteArrayOutputStream = null;

      int len = 0;

      String str = null;

      if (null != resIn) {

         try {

            switch (elen) {

               case 2:

                  byteArrayOutputStream = new ByteArrayOutputStream();

                  int c;

                  while (-1 != (c = resIn.read())) {

                     byteArrayOutputStream.write(c);

                  }

                  byte[] buf = byteArrayOutputStream.toByteArray();

                  // Bytes are signed, so these int constants are the sign-extended forms of 0xEF,
                  // 0xBB and 0xBF, the UTF-8 byte order mark.
                  if (buf.length >= 3 && 0xFFFFFFEF == buf[0] && 0xFFFFFFBB == buf[1] && 0xFFFFFFBF

                  == buf[2]) {

                     // 有BOM

                     byte[] buf2 = new byte[buf.length - 3];

                     System.arraycopy(buf, 3, buf2, 0, buf2.length);

                     str = new String(buf2, "UTF-8");

                  } else {

                     str = new String(buf, "UTF-8");

                  }

                  break;

               default:

                  // The default case reads the whole stream and decodes it with the platform
                  // charset.
                  byteArrayOutputStream = new ByteArrayOutputStream();

                  for (int b; -1 != (b = resIn.read());) {

                     byteArrayOutputStream.write(b);

                  }

                  byte[] data = byteArrayOutputStream.toByteArray();

                  str = new String(data);

                  break;

            }

         } catch (IOException e) {

            e.printStackTrace();

            str = null;

         } finally {

            try {

               if (null != resIn) {

                  resIn.close();

               }

               if (null != byteArrayOutputStream) {

                  byteArrayOutputStream.close();

               }

            } catch (IOException e) {

               e.printStackTrace();

            }

            System.gc();

         }

      }

      if (null != str) {

         return str;

      }

      return "";

   }

   /**
    * Drops the MIDlet, the Display, the sprite and the image fields below so they can be
    * collected, then requests a collection. getMsnVersion, isOldVersion and buildErrorMessage need
    * setMidlet again after this.
    */
   public static void releaseResources () {

      if (null != midlet) {

         midlet = null;

      }

      if (null != display) {

         display = null;

      }

      backgroundImage = null;

      iconImage = null;

      cursorImage = null;

      borderImage = null;

      playerSprite = null;

      arrowImage = null;

      checkImage = null;

      buttonImage = null;

      logoImage = null;

      titleImage = null;

      scrollImage = null;

      shadowImage = null;

      numberImage = null;

      panelImage = null;

      noteImage = null;

      separatorImage = null;

      gaugeImage = null;

      System.gc();

   }

   /**
    * Building the error message to be shown to end user. version also built here.
    * @param error code.
    * @return complete error message.
    */
   public static String buildErrorMessage (int errorCode) {

      // Parts are joined with no separators: version "1.2.2", PID "P1" and code 5 give "
      // v.1.2.2P1(Error Code:5)". A missing PID property appends "null", and midlet must be set.
      StringBuffer errorMessage = new StringBuffer(" v.");

      errorMessage.append(TextUtils.getMsnVersion());

      errorMessage.append(midlet.getAppProperty("PID"));

      errorMessage.append("(Error Code:").append(errorCode).append(")");

      return errorMessage.toString();

   }

   /**
    * Gets the separator image's width. If the separator has not yet
    * been loaded, returns 0.
    *
    * @return int the separator image's width.
    */
   public static int getSeparatorWidth () {

      if (null == separatorImage) {

         return 0;

      }

      return separatorImage.getWidth();

   }

   /**
    * Base64-encodes the given bytes and appends them, with the current
    * time in seconds, to the log buffer.
    */
   public static void logBase64 (byte[] bytes) {

      // A null array logs an empty payload with the timestamp.
      String success = "";

      if (null != bytes) {

         byte[] datas1 = bytes;

         // The input is zero-padded to a multiple of three so every group has three bytes; 4 bytes
         // become 6 and encode to 8 chars.
         byte[] ibuf = new byte[3 * ((datas1.length + 2) / 3)];

         System.arraycopy(datas1, 0, ibuf, 0, datas1.length);

         byte[] datas = ibuf;

         char[] oDataBase64 = new char[4];

         byte[] oData = new byte[(datas.length + 2) / 3 * 4];

         String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

         for (int ip = 0; ip < (datas.length + 2) / 3; ip++) {

            int i2 = ip * 3;

            int b0 = datas[i2] & 0xff, b1 = datas[i2 + 1] & 0xff, b2 = datas[i2 + 2] & 0xff;

            // Each 3-byte group splits into four 6-bit values that index ALPHABET.
            oDataBase64[0] = (char) (b0 >>> 2);

            oDataBase64[1] = (char) (((b0 & 3) << 4) | (b1 >>> 4));

            oDataBase64[2] = (char) (((b1 & 15) << 2) | (b2 >>> 6));

            oDataBase64[3] = (char) (b2 & 0x3f);

            for (int op = 0; op < oDataBase64.length; op++) {

               oData[op + ip * 4] = (byte) ALPHABET.charAt(oDataBase64[op]);

            }

         }

         //add "=" to oData, (padding)

         int paddingCount = datas.length - datas1.length;

         // paddingCount is the number of zero bytes added, 0 to 2, and that many trailing chars
         // become '=', so 4 input bytes end in "==".
         int oDataBytes = oData.length;

         for (int i = oDataBytes - paddingCount; i < oDataBytes; i++) {

            oData[i] = '=';

         }

         try {

            success = new String(oData, "UTF-8");

         } catch (UnsupportedEncodingException e) {

            new StringBuffer().append("Exception inside appendTimeOutLog :").append(e.toString()).toString();

         }

      }

      // The timestamp is whole seconds since the epoch.
      Long timestamp = new Long(System.currentTimeMillis() / 1000);

      appendLog(timestamp.toString(), success);

   }

   /**
    * Appends "success timestamp" and two spaces to logBuffer, then prints the whole buffer. It
    * walks the two-space separators: with fewer than five found the record goes at the end,
    * otherwise everything after the fifth record is replaced by it, so the buffer grows to six
    * records and then each new one overwrites the sixth.
    */
   private static void appendLog (String timeStamp, String success) {

      int maxRecordCnt = 5;

      int curCnt = 0;

      int nextInterval = 0;

      // records are separated by two spaces

      String searchBuf = "  ";

      int searchIter = 0;

      if (null == logBuffer) {

         logBuffer = new String();

      }

      while (curCnt < maxRecordCnt) {

         int found = logBuffer.indexOf(searchBuf, searchIter);

         if (-1 == found) {

            StringBuffer strBuf = new StringBuffer(logBuffer);

            strBuf.append(new StringBuffer().append(success).append(" ").append(

               timeStamp).append("  ").toString());

            logBuffer = strBuf.toString();

            break;

         }

         nextInterval = logBuffer.indexOf(searchBuf, found + 2);

         if (curCnt >= (maxRecordCnt - 1)) {

            String tempBuf = logBuffer.substring(0, found + 2);

            StringBuffer strBuf = new StringBuffer(tempBuf);

            strBuf.append(new StringBuffer().append(success).append(" ").append(

               timeStamp).append("  ").toString());

            logBuffer = strBuf.toString();

            break;

         }

         curCnt++;

         searchIter = found + 2;

      }

      System.out.println(logBuffer);

   }

   /**
    * Exact, case-sensitive match against ChatController.emoticonTexts; the code at the same index
    * of emoticonCodes is returned boxed, or null when none matches. If a text appears twice, the
    * first wins.
    */
   public static Integer findCodeByName (String match) {

      int arrayLength = ChatController.emoticonTexts.length;

      for (int i = 0; i < arrayLength; ++i) {

         String emoStr = ChatController.emoticonTexts[i];

         if (emoStr.compareTo(match) == 0) {

            int emoCode = ChatController.emoticonCodes[i];

            return new Integer(emoCode);

         }

      }

      return null;

   }

   /**
    * First index, in ChatController.emoticonTexts, of the range formatRichText tries for a tag
    * starting with cc; ':' and chars without a case give 0.
    */
   public static int getStartIndex (char cc) {

      int startIndex = 0;

      switch (cc) {

         case '!':

            startIndex = 69;

            break;

         case '(':

            startIndex = 12;

            break;

         case '*':

            startIndex = 17;

            break;

         case '+':

            startIndex = 14;

            break;

         case '8':

            startIndex = 19;

            break;

         case ':':

            startIndex = 0;

            break;

         case ';':

            startIndex = 13;

            break;

         case '<':

            startIndex = 15;

            break;

         case '^':

            startIndex = 18;

            break;

         case '|':

            startIndex = 16;

            break;

         default:

            startIndex = 0;

            break;

      }

      return startIndex;

   }

   /**
    * Last index of that range, inclusive since formatRichText loops while k <= end; '+' gives 14
    * to 14, so one entry is tried. Chars without a case give 0.
    */
   public static int getEndIndex (char cc) {

      int endIndex = 0;

      switch (cc) {

         case '!':

            endIndex = 66;

            break;

         case '(':

            endIndex = 66;

            break;

         case '*':

            endIndex = 17;

            break;

         case '+':

            endIndex = 14;

            break;

         case '8':

            endIndex = 21;

            break;

         case ':':

            endIndex = 66;

            break;

         case ';':

            endIndex = 65;

            break;

         case '<':

            endIndex = 15;

            break;

         case '^':

            endIndex = 18;

            break;

         case '|':

            endIndex = 16;

            break;

         default:

            endIndex = 0;

            break;

      }

      return endIndex;

   }

}
