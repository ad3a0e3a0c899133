package unnamed;

import java.io.UnsupportedEncodingException;

/**
 * Percent-encodes text for URLs from its UTF-8 bytes, leaving letters, digits and "-_.!~*'()".
 * While enabled a space becomes '+', as in form data; disabled it becomes %20, as mailto: links
 * need.
 */
final class TextCodec {
    private static boolean enabled = true;

    private TextCodec() {
    }

    static void setEnabled(boolean enabled) {
        TextCodec.enabled = enabled;
    }

    static String encode(String text) {
        byte[] bytes;
        try {
            bytes = text.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            bytes = text.getBytes();
        }
        StringBuffer out = new StringBuffer(bytes.length * 3);
        for (int i = 0; i < bytes.length; i++) {
            int b = bytes[i] & 0xff;
            if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9')
                    || "-_.!~*'()".indexOf(b) != -1) {
                out.append((char) b);
            } else if (b == ' ' && enabled) {
                out.append('+');
            } else {
                out.append('%').append("0123456789ABCDEF".charAt(b >> 4))
                        .append("0123456789ABCDEF".charAt(b & 15));
            }
        }
        return out.toString();
    }
}
