package msn;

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

public final class AppUtil {

    public static Image logoImage = null;
    public static Image bgImage = null;
    public static Image cursorImage = null;
    public static Image buttonImage = null;
    public static Image arrowImage = null;
    public static Image boxImage = null;
    public static Image faceImage = null;
    public static Image starImage = null;
    public static Image emoticonImage = null;
    public static Image lockImage = null;
    public static Image bubbleImage = null;
    public static Image statusImage = null;
    public static Image frameImage = null;
    public static Image splashImage = null;
    public static Image headerImage = null;
    public static Image shadowImage = null;
    public static Image panelImage = null;
    public static int menuIndex;
    public static boolean paused = false;
    public static boolean enabled = true;

    public static final Font defaultFont = Font.getFont(0, 0, 8);
    public static Display display;

    public static String defaultText = "0";

    public static String[] statusTexts = new String[15];

    public static String[] messageLabels = new String[12];

    public static int readCount = 0;
    public static String logBuffer = null;
    public static int frameCount = 0;

    private static javax.microedition.midlet.MIDlet midlet;

    public static Sprite cursorSprite;
    public static int retryDelay;
    public static int retryCount;

    public static byte stateCode = -1;

    public static int selectedIndex = 0;

    public static long startTime = 0;
    public static long lastSyncTime = 0;
    public static int pendingCount = 0;

    //Returns the UTF-8 bytes of the string, or null if the encoding fails.
    public static final byte[] toUtf8Bytes(String s) {
        byte[] bytes = null;
        try {
            bytes = s.getBytes("UTF-8");
        } catch (Throwable ex) {
        }

        return bytes;
    }

    //Splits the string into substrings at each character with code 2; the separator argument is not used.
    public static final String[] split(String s, char separator) {
        final String[] array = new String[Base64.recordCount * Base64.fieldCount];
        int i = 0;
        int n = 0;
        while (i < array.length) {
            // find the next instance of the separator
            int nextIndex = s.indexOf(2, n);
            if (nextIndex == -1) {
                break;
            }
            // add the substring to the array
            array[i] = s.substring(n, nextIndex).trim();
            n = nextIndex + 1;
            ++i;
        }

        return array;
    }

    //Splits the string into substrings by record separative character. Character code 2 as record separative character.
    public static final String[] splitRecords(String s) {
        return split(s, '\u0002');
    }


    //Splits the string into a vector of substrings at each character with code 2; the separator argument is not used.
    public static final Vector splitToVector(String s, char separator) {
        int n = 0;
        Vector vector = new Vector(Base64.initialCapacity);
        while (true) {
            final int nextIndex = s.indexOf(2, n);
            if (nextIndex == -1) {
                break;
            }
            vector.addElement(s.substring(n, nextIndex));
            n = nextIndex + 1;
        }
        final String substring = s.substring(n);
        if (substring.length() > 0) {
            vector.addElement(substring);
        }
        return vector;
    }


    private static void appendLog(String msg, String timeStamp) {
        int i = 0;
        int end = 0;
        int p = 0;

        StringBuffer sb = null;

        if (null == logBuffer) {
            logBuffer = new String();
        }

        for (i = 0; i < 5; i++) {
            p = logBuffer.indexOf("  ", p);
            if (-1 == p) {
                sb = new StringBuffer(logBuffer);
                sb.append(timeStamp + " " + msg + "  ");
                logBuffer = sb.toString();
                break;
            } else {
                end = logBuffer.indexOf("  ", p + 2);
                if (i >= 4) {
                    String old = logBuffer.substring(0, p + 2);
                    sb = new StringBuffer(old);
                    sb.append(timeStamp + " " + msg + "  ");
                    logBuffer = sb.toString();
                    break;
                }
            }
            p += 2;
        }
        System.out.println(logBuffer);
    }

    public static void logEncoded(byte[] data) {
        String encoded = "";
        if (null != data) {
            char[] chunk = new char[4];
            int offset = 0;
            byte[] BYTE_ENCODE_TABLE = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".getBytes();
            byte[] copy = new byte[(data.length + 2) / 3 * 3];
            System.arraycopy(data, 0, copy, 0, data.length);
            int asize = (copy.length + 2) / 3;
            byte[] encoding = new byte[asize << 2];
            for (int i = 0; i < asize; i++, offset += 3) {
                char c1 = (char) (copy[offset] & 0xff);
                char c2 = (char) (copy[offset + 1] & 0xff);
                char c3 = (char) (copy[offset + 2] & 0xff);
                chunk[0] = (char) (c1 >>> 2);
                chunk[1] = (char) (((c1 & 0x3) << 4) | (c2 >>> 4));
                chunk[2] = (char) (((c2 & 0xf) << 2) | (c3 >>> 6));
                chunk[3] = (char) (c3 & 0x3f);
                for (int c = 0; c < chunk.length; ++c) {
                    encoding[c + (i << 2)] = BYTE_ENCODE_TABLE[chunk[c]];
                }
            }
            int padding = copy.length - data.length;
            for (int i = encoding.length - padding; i < encoding.length; i++) {
                encoding[i] = '=';
            }
            try {
                encoded = new String(encoding, "UTF-8");
            } catch (UnsupportedEncodingException ignore) {
            }
        }
        appendLog(new Long(System.currentTimeMillis() / 1000).toString(), encoded);
    }


    public static String fitWithSuffix(String text, Font f, String s, int maxWidth) {
        int suffixWidth = f.stringWidth("...");

        if (s == null) {
            s = "";
        }

        // add empty text if text null
        if (text == null) {
            text = "";
        }

        int available = maxWidth - f.stringWidth(s) - suffixWidth - statusImage.getWidth();
        int maxLength = text.length();

        int stringWidth = 0;
        String code = ChatController.encodeSmileys(text);
        char[] array = code.toCharArray();


        for (int i = 0; i < array.length; ++i) {
            if (array[i] == '\uffff') {
                stringWidth += 20;
                ++i;
            } else {
                stringWidth += f.stringWidth(String.valueOf(array[i]));
            }
        }

        if (stringWidth < available) {
            return text + s;
        }

        if (maxLength > code.length()) {
            maxLength = code.length();
        }
        int cumulativeWidth = 0;
        int k;
        for (k = 0; k < maxLength; ++k) {
            int charWidth;
            // spaces are measured as '_'
            if (code.charAt(k) == ' ') {
                charWidth = f.charWidth('_');
            } else if (code.charAt(k) == '\uffff') {
                charWidth = 20;
                ++k;
            } else {
                charWidth = f.charWidth(code.charAt(k));
            }

            if (cumulativeWidth + charWidth >= available) {
                break;
            }
            cumulativeWidth += charWidth;
        }
        return abbreviate(text, k) + "..." + s;
    }

    public static String[] wrapAll(String[] lines, Font f, int maxWidth) {
        Vector paragraph;
        paragraph = new Vector(lines.length);
        String[] all;
        for (int i = 0; i < lines.length; ++i) {
            all = wrapText(lines[i], f, maxWidth);
            if (all != null) {
                for (int k = 0; k < all.length; ++k) {
                    paragraph.addElement(all[k]);
                }
            }
        }

        all = new String[paragraph.size()];
        paragraph.copyInto(all);
        return all;
    }

    public static String[] splitLines(String text) {
        Vector v = new Vector();
        int index = 0;
        int lineLength = 0;
        boolean Iswrap = false;
        int END_CRLF_LENGTH = 2;
        int END_CR_LENGTH = 1;
        while ((index = text.indexOf("\r\n", lineLength)) > -1 || (index = text.indexOf("\n\r", lineLength)) > -1) {
            v.addElement(text.substring(lineLength, index));
            lineLength = index + END_CRLF_LENGTH;
            Iswrap = true;
        }
        while ((index = text.indexOf('\n', lineLength)) > -1 || (index = text.indexOf('\r', lineLength)) > -1) {
            v.addElement(text.substring(lineLength, index));
            lineLength = index + END_CR_LENGTH;
            Iswrap = true;
        }

        if (Iswrap) {
            v.addElement(text.substring(lineLength));
            String[] lines = new String[v.size()];
            v.copyInto(lines);
            v.removeAllElements();
            return lines;
        } else {
            String[] lines = new String[1];
            lines[0] = text;
            return lines;
        }

    }


    /**
     * Wraps a string into substrings that fit in the maximum width specified.
     * The same font metrics must be used to wrap and to render the text.
     *
     * @param text     the string to wrap
     * @param f        the font used to render the text
     * @param maxWidth the maximum width, in pixels, that the wrapped text can use
     * @return the wrapped lines
     */
    public static String[] wrapText(String text, Font f, int maxWidth) {
        Vector lines = new Vector();
        String line = null;

        String[] words = splitFirstWord(text);
        StringBuffer ssb = new StringBuffer();
        String word = null;

        int wordIndex = 0;

        while (words != null) {
            if (ssb.length() > 0) {
                ssb.append(' ');
            }
            ssb.append(words[0]);

            word = ssb.toString();
            if (f.stringWidth(word) <= maxWidth) {
                line = word;
                words = splitFirstWord(words[1]);
            } else if (line == null || line.length() == 0) {
                int length = words[0].length();
                int left = 0;
                int right = length;
                while (right > (left + 1)) { // binary search
                    wordIndex = (left + right) >> 1;
                    int width = f.stringWidth(words[0].substring(0, wordIndex));
                    if (width <= maxWidth) {
                        left = wordIndex;
                    } else {
                        right = wordIndex;
                    }
                }
                // append the word and carry on with the rest
                wordIndex = (left + right) >> 1;
                lines.addElement(words[0].substring(0, wordIndex));
                ssb.delete(0, ssb.length());
                words[0] = words[0].substring(wordIndex);
            } else {
                final String lineBefore = line;
                try {
                    // fill the remaining width of the line with characters of the next word
                    if (1 == ListView.getLanguage() && f.stringWidth(line) < maxWidth) {
                        int remain = maxWidth - f.stringWidth(line);
                        int numberZh = remain / f.stringWidth("國");
                        StringBuffer wordSB = new StringBuffer(word);
                        StringBuffer nowLine = new StringBuffer(line);
                        String temp = words[0];
                        int cutNum = nowLine.length();
                        // check add how much char suit this line
                        for (int x = 0; x < numberZh; x++) {
                            char testChar;
                            if (wordSB.length() > cutNum + x) {
                                testChar = wordSB.charAt(cutNum + x);
                            } else {    // reach the end of the message
                                testChar = wordSB.charAt(wordSB.length() - 1);
                            }
                            if (testChar != ' ') {
                                if (testChar < 255) {
                                    x++;
                                    numberZh++;
                                } else {
                                    int cutSize = x + nowLine.length() + 1;
                                    if (word.length() > cutSize) {
                                        if (f.stringWidth(word.substring(0, cutSize)) < maxWidth) {
                                            line = word.substring(0, cutSize);
                                            temp = words[0].substring(x);
                                        } else {
                                            line = word.substring(0, cutSize - 2);
                                            temp = words[0].substring(x - 2);
                                        }
                                    } else {
                                        line = word.substring(0, word.length() - 1);
                                        if (words[0].length() > x) {
                                            temp = words[0].substring(x);
                                        } else {
                                            temp = words[0].substring(words[0].length() - 1);
                                        }
                                    }
                                }
                            }
                            switch (testChar) {
                                case ' ':
                                case '"':
                                case ',': {
                                    int cutSize = x + nowLine.length() + 1;
                                    if (word.length() > cutSize) {
                                        line = word.substring(0, cutSize);
                                    } else {
                                        line = word.substring(0, word.length() - 1);
                                    }

                                    if (words[0].length() > x) {
                                        temp = words[0].substring(x);
                                    } else {
                                        temp = words[0].substring(words[0].length() - 1);
                                    }
                                    break;
                                }
                            }
                        }
                        words[0] = temp;
                    }
                } catch (Exception e) {
                    line = lineBefore;
                }

                // append the word and carry on with the rest
                lines.addElement(line.trim());
                line = null;
                ssb.delete(0, ssb.length());
            }
        } // end of loop row
        // append any remaining lines
        if (line != null && line.length() > 0) {
            lines.addElement(line);
        }

        String[] lines2 = null;
        if (lines.size() > 0) {
            lines2 = new String[lines.size()];
            lines.copyInto(lines2);
        }
        lines.removeAllElements();
        return lines2;
    }

    public static String[] wrapTextFast(String text, Font f, int maxWidth) {
        Vector lines = new Vector();
        String line = null;

        String[] words = splitFirstWord(text);
        StringBuffer ssb = new StringBuffer();
        String word = null;

        int index = 0;
        int width = 0;
        int wordIndex = 0;

        while (words != null) {
            if (ssb.length() > 0) {
                ssb.append(' ');
            }
            ssb.append(words[0]);

            word = ssb.toString();
            width = 0;
            // smiley codes are measured with a fixed width
            if (word.indexOf('\uffff') >= 0) {
                index = 0;
                int i;
                for (i = 0; (i = word.indexOf('\uffff', index)) >= 0; index = i + 1) {
                    width += f.substringWidth(word, index, i - index);
                    width += 20;
                }
                if (index <= word.length() - 1) {
                    width += f.substringWidth(word, index, word.length() - index);
                }
            } else {
                width = f.stringWidth(word);
            }

            if (width <= maxWidth) {
                line = word;
                words = splitFirstWord(words[1]);
            } else if (line == null || line.length() == 0) {
                width = 0;
                wordIndex = 0;
                while (width <= maxWidth) {
                    if (words[0].charAt(wordIndex) == '\uffff') {
                        width += 20;
                    } else {
                        width += f.charWidth(words[0].charAt(wordIndex));
                    }

                    if (width > maxWidth) {
                        break;
                    }
                    ++wordIndex;
                }
                lines.addElement(words[0].substring(0, wordIndex));
                ssb.delete(0, ssb.length());
                words[0] = words[0].substring(wordIndex);
            } else {
                // append the word and carry on with the rest
                lines.addElement(line.trim());
                line = null;
                ssb.delete(0, ssb.length());
            }
        } // end of loop row
        // append any remaining lines
        if (line != null && line.length() > 0) {
            lines.addElement(line);
        }

        String[] lines2 = null;
        if (lines.size() > 0) {
            lines2 = new String[lines.size()];
            lines.copyInto(lines2);
        }
        return lines2;
    }

    public static final int readInt(byte[] b) {
        return ((b[0] & 0xff) << 24) | ((b[1] & 0xff) << 16) | ((b[2] & 0xff) << 8) | (b[3] & 0xff);
    }

    public static String decodeUtf8(byte[] byteArray, int index, int byteArrayLength) throws IOException {
        int END_OF_DATA = index + byteArrayLength;
        StringBuffer stringBuffer = new StringBuffer();

        int pointer = index;
        int c;

        int i;
        int b1, b2, b3;

        while (pointer < END_OF_DATA) {
            c = -1;
            i = (int) byteArray[pointer++] & 0xff;
            if ((i & 0x80) == 0) {
                c = i;
            } else if ((i & 0xF8) == 0xF0) {
                c = (i & 0x07) << 18;
                if (((b1 = (int) byteArray[pointer++] & 0xff) & 0xC0) != 0x80) {
                    throw new IOException("Invalid UTF-8 format");
                }
                c += (b1 & 0x3F) << 12;
                if (((b2 = (int) byteArray[pointer++] & 0xff) & 0xC0) != 0x80) {
                    throw new IOException("Invalid UTF-8 format");
                }
                c += (b2 & 0x3F) << 6;
                if (((b3 = (int) byteArray[pointer++] & 0xff) & 0xC0) != 0x80) {
                    throw new IOException("Invalid UTF-8 format");
                }
                c += (b3 & 0x3F);
            } else if ((i & 0xF0) == 0xE0) {
                c = (i & 0x1F) << 12;
                if (((b2 = (int) byteArray[pointer++] & 0xff) & 0xC0) != 0x80) {
                    throw new IOException("Invalid UTF-8 format");
                }
                c += (b2 & 0x3F) << 6;
                if (((b3 = (int) byteArray[pointer++] & 0xff) & 0xC0) != 0x80) {
                    throw new IOException("Invalid UTF-8 format");
                }
                c += (b3 & 0x3F);
            } else if ((i & 0xE0) == 0xC0) {
                c = (i & 0x1F) << 6;
                if (((b3 = (int) byteArray[pointer++] & 0xff) & 0xC0) != 0x80) {
                    throw new IOException("Invalid UTF-8 format");
                }
                c += (b3 & 0x3F);
            }
            if (c > 0xFFFF) {
                stringBuffer.append((char) (0xD800 + ((c - 0x10000) >> 10)));
                stringBuffer.append((char) (0xDC00 + ((c - 0x10000) & 0x3FF)));
            } else {
                stringBuffer.append((char) c);
            }
        }
        return stringBuffer.toString();
    }

    public static final String readUtfString(byte[] content) {
        String result = null;
        DataInputStream in = null;
        ByteArrayInputStream stream = null;
        try {
            stream = new ByteArrayInputStream(content);
            in = new DataInputStream(stream);
            result = in.readUTF();
        } catch (Exception ex) {
            result = "0";
        } finally {
            try {
                if (null != in) {
                    in.close();
                }
                if (null != stream) {
                    stream.close();
                }
            } catch (IOException ex) {
            }
        }

        return result;
    }

    public static final byte[] writeUtfString(String s) {
        byte[] result = null;
        ByteArrayOutputStream stream = null;
        DataOutputStream out = null;
        try {
            stream = new ByteArrayOutputStream();
            out = new DataOutputStream(stream);
            out.writeUTF(s);
            result = stream.toByteArray();
        } catch (Exception ex) {
        } finally {
            try {
                if (null != out) {
                    out.close();
                }
                if (null != stream) {
                    stream.close();
                }
            } catch (IOException ex) {
            }
        }

        return result;
    }

    /**
     * Draws a region of the specified image to the specified location.
     *
     * @param g the graphics
     * @param src the specified image to be drawn
     * @param xSrc the x coordinate of the upper left corner of the source region to be drawn.
     * @param ySrc the y coordinate of the upper left corner of the source region to be drawn.
     * @param width the width of the region to be drawn.
     * @param height the height of the region to be drawn.
     * @param transform the transform to be applied to the region before it is drawn.
     * @param xDest the x coordinate of the anchor point in the destination drawing area.
     * @param yDest the y coordinate of the anchor point in the destination drawing area.
     * @param anchor positions the source region based on the destination coordinates.
     */
    public static void drawRegion(Graphics g, Image src, int xSrc, int ySrc,
                                  int width, int height, int transform, int xDest, int yDest, int anchor) {
        g.drawRegion(src, xSrc, ySrc, width, height, transform, xDest, yDest, anchor);
    }

    private static String[] splitFirstWord(String text) {
        if ((null == text) || (0 == text.length())) {
            return null;
        }

        int index = 0;
        int i = 0;

        index = text.indexOf(' ', 0);
        while (index == i) {
            ++i;
            index = text.indexOf(' ', i);
        }

        String[] result = new String[2];
        if (index > -1) {
            result[0] = text.substring(0, index);
            result[1] = text.substring(index + 1);
        } else {
            result[0] = text.substring(0);
            result[1] = "";
        }
        return result;
    }


    /**
     * Verifies if the character is an unescaped character
     *
     * @param ch unescaped character
     * @return True, if unescaped character, false otherwise
     */
    public static boolean isUnreservedChar(char ch) {
        boolean valid = false;

        if ((ch > 0x2C && ch < 0x3A && ch != 0x2F) || (ch > 0x5E && ch < 0x7B && ch != 0x60) || ch == 0x40) {
            valid = true;
        }
        return valid;
    }

    public static final String decodeText(final byte[] bytes, int len, int encode) {
        String content = null;
        switch (encode) {
            case 950:
                content = new String(bytes, 0, len);
                break;
            default:
                try {
                    content = new String(bytes, 0, len, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    // unexpected error.
                }
                break;
        }

        return content;
    }


    public static String readResource(String res, int type) {
        String result = null;
        Class classz = (Class) Runtime.getRuntime().getClass();
        InputStream is = null;
        is = classz.getResourceAsStream(res);
        ByteArrayOutputStream baos = null;
        if (null != is) {
            try {
                switch (type) {
                    case 1:
                        baos = new ByteArrayOutputStream();
                        int b;
                        while (-1 != (b = is.read())) {
                            baos.write(b);
                        }
                        final byte[] r = baos.toByteArray();
                        // skip the UTF-8 byte order mark
                        if (r.length >= 3 && (((byte) 0xEF) == r[0]) && (((byte) 0xBB) == r[1]) && (((byte) 0xBF) == r[2])) {
                            final byte[] str = new byte[r.length - 3];
                            System.arraycopy(r, 3, str, 0, str.length);
                            result = new String(str, "UTF-8");
                        } else {
                            result = new String(r, "UTF-8");
                        }

                        break;

                    default:
                        baos = new ByteArrayOutputStream();
                        int n;
                        while (-1 != (n = is.read())) {
                            baos.write(n);
                        }
                        final byte[] b1 = baos.toByteArray();
                        result = new String(b1);
                        break;
                }
            } catch (final IOException e) {
                e.printStackTrace();
                result = null;
            } finally {
                try {
                    if (null != is) {
                        is.close();
                    }

                    if (null != baos) {
                        baos.close();
                    }
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                System.gc();
            }
        }

        if (null != result) {
            return result;
        } else {
            return "";
        }
    }

    public static final void writeInt(int val, byte[] bytes) {
        bytes[0] = (byte) (val >> 24);
        bytes[1] = (byte) (val >>> 16);
        bytes[2] = (byte) (val >> 8);
        bytes[3] = (byte) val;
    }

    public static boolean isOldVersion() {
        boolean result = false;

        if (compareVersions(getAppVersion(), "1.2.2") < 0) {
            result = true;
        }
        return result;
    }

    private static int compareVersions(String a, String b) {
        int i = 0;
        int j = 0;
        while (i < a.length() || j < b.length()) {
            int x = 0;
            int y = 0;
            for (; i < a.length() && a.charAt(i) != '.'; i++) {
                if (Character.isDigit(a.charAt(i))) {
                    x = x * 10 + (a.charAt(i) - '0');
                }
            }
            for (; j < b.length() && b.charAt(j) != '.'; j++) {
                if (Character.isDigit(b.charAt(j))) {
                    y = y * 10 + (b.charAt(j) - '0');
                }
            }
            if (x != y) {
                return x < y ? -1 : 1;
            }
            i++;
            j++;
        }
        return 0;
    }

    public static String extractVersion(String str) {
        int startIndex, endIndex;
        startIndex = str.indexOf("VER") + 4;
        endIndex = str.indexOf(".ja");
        if (endIndex < 0) {
            return "";
        }
        return str.substring(startIndex, endIndex).replace('_', '.');
    }

    public static int packCharAndByte(char c, byte b) {
        return c + (b << 16);
    }

    public static char intToChar(int code) {
        return (char) code;
    }

    public static String getGlyphText(int code) {
        char glyph = (char) code;

        if (glyph >= 0x400) {
            return ListView.extendedGlyphTexts[glyph - 0x400];
        } else {
            return ListView.glyphTexts[glyph];
        }
    }

    public static byte extractHighByte(int num) {
        return (byte) ((num & 0xf0000) >> 16);
    }


    public static void initialize(MIDlet midlet) {
        AppUtil.midlet = midlet;
        display = Display.getDisplay(midlet);
    }

    public static javax.microedition.midlet.MIDlet getMidlet() {
        return midlet;
    }

    public static Display getDisplay() {
        return display;
    }

    public static String getAppVersion() {
        String version = midlet.getAppProperty("msn-version");

        if (null == version || 0 == version.length()) {
            version = midlet.getAppProperty("MIDlet-Version");
        }

        return version;
    }

    public static String formatErrorCode(int errorCode) {
        final StringBuffer sb = new StringBuffer(" v.");
        sb.append(getAppVersion()).append(midlet.getAppProperty("PID")).append("(Error Code:").append(errorCode).append(")");
        return sb.toString();
    }

    public static String[] splitWithSeparator(String text, String separator) {
        if (null == text) {
            return null;
        } else if (text.equals("") || (null == separator) || (0 == separator.length())) {
            return new String[]{text};
        }

        StringBuffer sbText = new StringBuffer(text);
        int index;
        while (-1 != sbText.toString().indexOf("\\r")) {
            index = sbText.toString().indexOf("\\r");
            sbText.delete(index, index + 2);
            sbText.insert(index, '\r');
        }
        while (-1 != sbText.toString().indexOf("\\n")) {
            index = sbText.toString().indexOf("\\n");
            sbText.delete(index, index + 2);
            sbText.insert(index, '\n');
        }
        text = sbText.toString();

        Vector vec = new Vector();
        int start = 0;
        int splitPointer = text.indexOf(separator, 0);

        while (-1 != splitPointer) {
            vec.addElement(text.substring(start, splitPointer));
            start = splitPointer + separator.length();
            splitPointer = text.indexOf(separator, start);
        }
        vec.addElement(text.substring(start));

        String[] result;
        result = new String[vec.size()];
        for (int si = 0, len = result.length; si < len; ++si) {
            result[si] = (String) vec.elementAt(si);
        }
        if (null != vec) {
            vec.removeAllElements();
        }
        return result;
    }

    public static int getStatusImageWidth() {
        if (null == statusImage) {
            return 0;
        }
        return statusImage.getWidth();
    }


    /**
     * Vibrates for one second when vibration is enabled.
     */
    public static void vibrate2() {
        if (0 == Base64.vibration) {
            return;
        }
        try {
            javax.microedition.lcdui.Display.getDisplay(MsnMIDlet.instance).vibrate(1000);
        } catch (Exception ex) {
        }
    }

    public static String abbreviate(String message, int maxLength) {
        if (null == message) {
            return null;
        }
        boolean ok = false;
        boolean save = false;
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < message.length() && !ok; i++) {
            char key = message.charAt(i);
            save = false;
            switch (key) {
                case '!':
                case '(':
                case '*':
                case '+':
                case '8':
                case ':':
                case ';':
                case '<':
                case '^':
                case '|': {
                    int start = ChatController.charToCode(key);
                    for (int s = start; s <= ChatController.keyToCode(key); s++) {
                        int len = ChatController.commandLabels[s].length();
                        if (i + len > message.length()) {
                            len = message.length();
                        } else {
                            len = i + len;
                        }
                        StringBuffer word = new StringBuffer(message.substring(i, len).toLowerCase());
                        if (word.toString().compareTo("(s)") == 0
                                && message.charAt(i + 1) == 'S') {
                            word.setCharAt(1, 'S');
                        }
                        if (ChatController.commandLabels[s].compareTo(word.toString()) == 0) {
                            if (sb.length() + word.length() < maxLength) {
                                sb.append(word.toString());
                                i += word.length() - 1;
                            } else {
                                ok = true;
                            }
                            save = true;
                            break;
                        }
                    }

                    if (!save) {
                        sb.append(key);
                        if (key == '\uffff') {
                            i++;
                            sb.append(message.charAt(i));
                        }

                        // max length error
                        if (i + 1 >= maxLength) {
                            ok = true;
                        }
                    }

                    break;
                }

                default: {
                    sb.append(key);
                    if (key == '\uffff') {
                        i++;
                        sb.append(message.charAt(i));
                    }

                    // max length error
                    if (i + 1 >= maxLength) {
                        ok = true;
                    }
                    break;
                }
            }
        }
        if (null == sb || 0 == sb.length()) {
            return null;
        }
        return sb.toString();
    }

}
