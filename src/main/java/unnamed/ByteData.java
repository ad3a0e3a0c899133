/*
 * Holds its own copy of a byte array as a Bouncy Castle CipherParameters value, the type cipher
 * engines take when set up.
 */
package unnamed;

import org.bouncycastle.crypto.CipherParameters;

public final class ByteData implements CipherParameters {
	public byte[] data;

	private ByteData(byte[] b, int offset, int length) {
		this.data = new byte[length];
		System.arraycopy(b, offset, this.data, 0, length);
	}

	public ByteData(byte[] b) {
		this(b, 0, b.length);
	}
}
