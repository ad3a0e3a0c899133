/*
 * Reads a class-path resource fully into memory and turns it into a String, closing the streams
 * and requesting garbage collection after every attempt that finds the resource.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ResourceReader
{
    /**
     * Returns "" when the resource is absent or reading fails, never null. Mode 1 decodes UTF-8;
     * any other mode reads to the end and decodes with the platform default encoding.
     */
    public final String readResource(final String path, final int mode) {
        String text = null;
        final InputStream resourceAsStream;
        ByteArrayOutputStream byteArrayOutputStream = null;
        // getResourceAsStream resolves the path relative to this class's package unless it starts
        // with '/'.
        if (null != (resourceAsStream = this.getClass().getResourceAsStream(path))) {
            try {
                switch (mode) {
                    case 1: {
                        int read;
                        // Each byte is read with a separate read() call until -1 marks the end, so
                        // the whole resource is held in the buffer before decoding.
                        for (byteArrayOutputStream = new ByteArrayOutputStream(); (read = resourceAsStream.read()) != -1; byteArrayOutputStream.write(read)) {}
                        final byte[] byteArray = byteArrayOutputStream.toByteArray();
                        // Skip a UTF-8 byte order mark.
                        if (byteArray.length >= 3 && byteArray[0] == -17 && byteArray[1] == -69 && byteArray[2] == -65) {
                            // Copies everything after the three mark bytes, so a resource holding
                            // only the mark decodes to "".
                            final byte[] array = new byte[byteArray.length - 3];
                            System.arraycopy(byteArray, 3, array, 0, array.length);
                            text = new String(array, "UTF-8");
                            break;
                        }
                        text = new String(byteArray, "UTF-8");
                        break;
                    }
                    default: {
                        int read;
                        for (byteArrayOutputStream = new ByteArrayOutputStream(); (read = resourceAsStream.read()) != -1; byteArrayOutputStream.write(read)) {}
                        text = new String(byteArrayOutputStream.toByteArray());
                        break;
                    }
                }
            }
            catch (IOException ex) {
                ex.printStackTrace();
                // A failed read, or an unsupported charset name (UnsupportedEncodingException is
                // an IOException), ends here, and the method returns "".
                text = null;
            }
            finally {
                // Runs on success and failure alike, and a close failure is only printed without
                // changing text.
                try {
                    if (null != resourceAsStream) {
                        resourceAsStream.close();
                    }
                    if (null != byteArrayOutputStream) {
                        byteArrayOutputStream.close();
                    }
                }
                catch (IOException ex) {
                    ex.printStackTrace();
                }
                // System.gc() is called after every attempt that found the resource.
                System.gc();
            }
        }
        if (null != text) {
            return text;
        }
        return "";
    }
}
