/*
 * Cipher parameters carrying a private copy of a byte array, so later changes to the source do not
 * reach it; getData returns the held array itself.
 */
package unnamed;

import org.bouncycastle.crypto.CipherParameters;

public final class ByteArrayHolder implements CipherParameters
{
	private byte[] data;
	
	private ByteArrayHolder(byte[] source, int length)
	{
		data = new byte[length];
		System.arraycopy(source, 0, data, 0, length);
	}
	
	public ByteArrayHolder(byte[] source)
	{
		this(source, source.length);
	}
	
	public final byte[] getData()
	{
		return data;
	}
}
