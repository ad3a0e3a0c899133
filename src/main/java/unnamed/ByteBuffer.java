/*
 * Pairs a byte array, a fill count and an end flag with a block cipher whose block size it
 * reports.
 */
package unnamed;

public class ByteBuffer {

	public byte[] data;

	public boolean eof;

	public BlockCipher cipher;

	public int size;

	public final int available()
	{
		return cipher.getBlockSize();
	}

	public final void reset()
	{
		// Zeroes every byte of data before clearing the count and resetting the cipher.
		for (int i = 0; i < data.length; i++) data[i] = 0;
		this.size = 0;
		cipher.reset();
	}
}
