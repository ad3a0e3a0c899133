/*
 * Static helpers that turn byte arrays into uppercase hexadecimal text and back, read a classpath
 * resource into bytes or a string, fetch a subscriber number over HTTP by pulling the text of a
 * subno element out of the response, and split a string on a delimiter after turning escaped
 * backslash-r and backslash-n into real control characters. No state is shared, and the private
 * constructor keeps the class from being instantiated. Most methods call System.gc() just before
 * returning.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.ContentConnection;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;

public final class IoUtils {
    private IoUtils() {
    }

    /**
     * Each byte becomes two digits, high nibble first; the & 15 masks off the sign bits that >> 4
     * drags in, so byte -1 gives (-1 >> 4) & 15 = 15 twice, i.e. "FF", and byte 10 gives "0A". The
     * output is always twice the input length.
     */
    public static final String toHex(byte[] s) {
        char[] myChar = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        StringBuffer myBuf = new StringBuffer();

        for (int i = 0; i < s.length; ++i) {
            myBuf.append(myChar[s[i] >> 4 & 15]);
            myBuf.append(myChar[s[i] & 15]);
        }

        System.gc();
        return myBuf.toString();
    }

    /**
     * The result has s.length() / 2 entries, so an odd trailing character is ignored. Example:
     * "7F" gives 7 << 4 = 112 plus 15 = 127, and "FF" gives 240, cast to -16, plus 15 = -1.
     */
    public static final byte[] fromHex(String s) {
        byte[] result = new byte[s.length() / 2];
        char[] myChar = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        // The table maps only '0'-'9' and uppercase 'A'-'F'; any other character below 256,
        // lowercase included, reads the default 0, and a character of 256 or above throws
        // ArrayIndexOutOfBoundsException.
        byte[] myVal = new byte[256];

        for (int index = 0; index < myChar.length; ++index) {
            myVal[myChar[index]] = (byte) index;
        }

        int pos = 0;

        for (int i = 0; i < result.length; ++i) {
            result[i] = (byte) (myVal[s.charAt(pos++)] << 4);
            result[i] = (byte) (result[i] + myVal[s.charAt(pos++)]);
        }

        System.gc();
        return result;
    }

    public static final void logInt(java.lang.String prepend, java.lang.String method, int i) {
        String.valueOf(i);
    }

    /**
     * Copies the resource one byte at a time into memory and returns null when getResourceAsStream
     * finds nothing under that path.
     */
    public static byte[] readResource(String resourcepath) throws IOException, Exception {
        InputStream inputStream = null;
        ByteArrayOutputStream baos = null;
        byte[] data = null;

        int ch;
        inputStream = IoUtils.class.getResourceAsStream(resourcepath);
        if (null != inputStream) {
            baos = new ByteArrayOutputStream();

            while ((ch = inputStream.read()) != -1) {
                baos.write(ch);
            }

            data = baos.toByteArray();
        }

        if (null != baos) {
            baos.close();
            baos = null;
        }

        if (null != inputStream) {
            inputStream.close();
            inputStream = null;
        }

        System.gc();
        return data;
    }

    /**
     * Sends a POST to the fixed URL and scans the body for the first subno element. It returns the
     * text inside the tags on success, "" when the tag is absent or any exception occurs, and null
     * for a status other than 200, because no branch assigns subscriberno then.
     */
    public static final String fetchSubscriptionNumber() {
        HttpConnection httpco = null;
        InputStream inputstream = null;
        java.lang.String subscriberUrl = "http://members.example/membersvc/AuthCS?serviceId=YOUR_SERVICE_ID";
        int httpStatus = 200;
        java.lang.String subscriberno = null;
        java.lang.String subscriberXml = "";
        long t1 = System.currentTimeMillis();
        long t2 = 0L;
        long endTime = 0L;

        try {
            httpco = (HttpConnection) Connector.open(subscriberUrl);
            t2 = System.currentTimeMillis();
            httpco.setRequestMethod("POST");
            if ((httpStatus = httpco.getResponseCode()) == 200) {
                inputstream = ((InputConnection) httpco).openInputStream();
                long contentLength = ((ContentConnection) httpco).getLength();
                StringBuffer buffer = new StringBuffer("");

                // Each byte is appended as a char of value 0 to 255, so multi-byte UTF-8 sequences
                // are not combined into single characters.
                for (int temp = inputstream.read(); temp != -1; temp = inputstream.read()) {
                    buffer.append((char) temp);
                }

                subscriberXml = buffer.toString();
                java.lang.String startTag = "<subno>";
                int openingTagIndex = 0;
                if ((openingTagIndex = subscriberXml.indexOf(startTag)) != -1) {
                    // Example: "<r><subno>123</subno></r>" gives tmpString "subno>123</subno></r>".
                    // The closing tag is at 9, so substring(6, 9) is "123". A missing closing tag
                    // throws, which yields an empty string.
                    java.lang.String tmpString = subscriberXml.substring(openingTagIndex + 1);
                    int closingTagIndex = tmpString.indexOf("</subno>");
                    subscriberno = tmpString.substring(startTag.length() - 1, closingTagIndex);
                } else {
                    subscriberno = "";
                }
            }
        } catch (IOException e) {
            // All three catch clauses give the same "", so callers cannot tell a network failure
            // from a permission refusal or a malformed body.
            subscriberno = "";
        } catch (SecurityException e) {
            subscriberno = "";
        } catch (Exception e) {
            subscriberno = "";
        } finally {
            try {
                if (inputstream != null) {
                    inputstream.close();
                }

                if (httpco != null) {
                    httpco.close();
                }
            } catch (IOException e) {
            }

        }

        System.gc();
        endTime = System.currentTimeMillis();
        return subscriberno;
    }

    /**
     * Charset 1 means UTF-8 with a leading byte order mark dropped; any other value uses the
     * platform default encoding. A missing resource gives "", unlike readResource.
     */
    public static String readResourceText(String resourcepath, int charset) throws IOException, Exception {
        InputStream inputStream = null;
        ByteArrayOutputStream baos = null;
        String jsonData = null;
        Object buffer = null;

        inputStream = IoUtils.class.getResourceAsStream(resourcepath);
        if (null != inputStream) {
            int i;
            byte[] ba;
            switch (charset) {
                case 1:
                    baos = new ByteArrayOutputStream();

                    while ((i = inputStream.read()) != -1) {
                        baos.write(i);
                    }

                    ba = baos.toByteArray();
                    // Skip a UTF-8 byte order mark
                    if (ba.length >= 3 && ba[0] == -17 && ba[1] == -69 && ba[2] == -65) {
                        // The bytes -17, -69, -65 are the signed forms of 0xEF 0xBB 0xBF; for a
                        // 5-byte array starting with them, the copy holds the 2 bytes from index 3
                        // on.
                        byte[] newBA = new byte[ba.length - 3];
                        System.arraycopy(ba, 3, newBA, 0, newBA.length);
                        jsonData = new String(newBA, "UTF-8");
                        newBA = null;
                    } else {
                        jsonData = new String(ba, "UTF-8");
                    }

                    ba = null;
                    break;
                default:
                    // Reads the whole stream.
                    baos = new ByteArrayOutputStream();

                    while ((i = inputStream.read()) != -1) {
                        baos.write(i);
                    }

                    ba = baos.toByteArray();
                    jsonData = new String(ba);
            }
        }

        if (null != baos) {
            baos.close();
            baos = null;
        }

        if (null != inputStream) {
            inputStream.close();
            inputStream = null;
        }

        System.gc();
        return null != jsonData ? jsonData : "";
    }

    /**
     * Returns null for null input, and a one-element array holding str untrimmed when str is empty
     * or delim is null or empty. Otherwise empty pieces are kept: "a , b,," with "," gives "a",
     * "b", "", "".
     */
    public static final String[] splitAndTrim(String str, String delim) {
        if (str == null) {
            return null;
        } else if (!str.equals("") && delim != null && delim.length() != 0) {
            StringBuffer strBuffer = new StringBuffer(str);
            int pos = 0;
            strBuffer.toString();

            // The pattern is the two characters backslash and r; each match becomes one real CR,
            // then backslash-n becomes LF. A CR or LF at either end of a piece is later removed by
            // trim.
            while (strBuffer.toString().indexOf("\\r") != -1) {
                pos = strBuffer.toString().indexOf("\\r");
                strBuffer.delete(pos, pos + 2);
                strBuffer.insert(pos, '\r');
            }

            while (strBuffer.toString().indexOf("\\n") != -1) {
                pos = strBuffer.toString().indexOf("\\n");
                strBuffer.delete(pos, pos + 2);
                strBuffer.insert(pos, '\n');
            }

            strBuffer.toString();
            str = strBuffer.toString();
            boolean start = false;
            Vector v = new Vector();

            int start1;
            for (start1 = 0; (pos = str.indexOf(delim, start1)) != -1; start1 = pos + delim.length()) {
                v.addElement(str.substring(start1, pos));
            }

            // The tail after the last match is always added, so there is one more piece than there
            // are matches.
            v.addElement(str.substring(start1));
            String[] poo = new String[v.size()];
            int count = poo.length;

            for (start1 = 0; start1 < count; ++start1) {
                poo[start1] = ((String) v.elementAt(start1)).trim();
            }

            System.gc();
            return poo;
        } else {
            String[] array = new String[]{str};
            return array;
        }
    }
}
