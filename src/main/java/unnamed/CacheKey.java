package unnamed;

import java.io.UnsupportedEncodingException;
import org.bouncycastle.crypto.digests.MD5Digest;

/**
 * MD5 of text, given as 32 lower-case hex digits.
 */
public final class CacheKey {
	private final MD5Digest md5 = new MD5Digest();

	public CacheKey() {
	}

	public CacheKey(String text) {
		update(text);
	}

	/**
	 * The digest of the text given to the constructor.
	 */
	public final String asString() {
		return hex(new MD5Digest(md5));
	}

	public final void update(String text) {
		byte[] bytes = text.getBytes();
		md5.update(bytes, 0, bytes.length);
	}

	public final void update(String text, String charset) throws UnsupportedEncodingException {
		byte[] bytes = text.getBytes(charset);
		md5.update(bytes, 0, bytes.length);
	}

	public final String digest() {
		return hex(md5);
	}

	private static String hex(MD5Digest d) {
		byte[] out = new byte[d.getDigestSize()];
		d.doFinal(out, 0);
		StringBuffer hex = new StringBuffer();
		for (int i = 0; i < out.length; i++) {
			hex.append(Character.forDigit((out[i] >> 4) & 0xf, 16));
			hex.append(Character.forDigit(out[i] & 0xf, 16));
		}
		return hex.toString();
	}
}
