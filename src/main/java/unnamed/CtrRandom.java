/*
 * Random subclass that takes its bits from a digest. Seeds are hashed in, and each fill finalizes
 * the digest into blockBuffer. When more bytes are needed, it rehashes counter plus that block,
 * then feeds counter and the last block back so the next fill differs.
 */
package unnamed;

import java.util.Random;

public final class CtrRandom extends Random 
{
	private Sha1Digest cipher;
	private long counter = 1L;
	private byte[] blockBuffer;
	private byte[] intBuffer;
	private byte[] longBuffer;
  static { new CtrRandom(); }
  public CtrRandom()
  {
  	// setSeed ignores zero, which is the value passed here before longBuffer and cipher are
  	// assigned.
  	super(0L);
  	intBuffer = new byte[4];
  	longBuffer = new byte[8];
  	cipher = new Sha1Digest();
  	blockBuffer = new byte[cipher.getDigestLength()];
  	setSeed(System.currentTimeMillis());
  }

  /**
   * Writes l little-endian into the shared longBuffer, which the next call overwrites.
   */
  private byte[] longToBytes(long l)
  {
  	for (int i = 0; i != 8; i++) 
    {
  		longBuffer[i] = (byte)(int)l;
  		l >>>= 8;
  	}
  	return longBuffer;
  }

  public final int next(int bitSize)
  {
  	byte randomBytes[] = new byte[(bitSize + 7) / 8];
  	fillBytes(randomBytes);
  	int i = 0;
  	for (int j = 0; j < randomBytes.length; j++)
    {
  		i = (i << 8) + (randomBytes[j] & 0xff);
  	}
  	// Keeps the low bitSize bits; bitSize 31 reads 4 bytes and masks with 0x7FFFFFFF.
  	return i & (int)((1L << bitSize) - 1);
  }

  private void fillBytes(byte bytes[])
  {
  	int i = 0;
  	cipher.doFinal(blockBuffer, 0);
  	for (int j = 0; j != bytes.length; j++) 
    {
  		if (i == blockBuffer.length) 
      {
  			byte cBytes[] = longToBytes(counter++);
  			cipher.update(cBytes, 0, cBytes.length);
  			cipher.update(blockBuffer, 0, blockBuffer.length);
  			cipher.doFinal(blockBuffer, 0);
  			i = 0;
  		}
  		bytes[j] = blockBuffer[i++];
  	}
  	byte cBytes[] = longToBytes(counter++);

  	cipher.update(cBytes, 0, cBytes.length);
  	cipher.update(blockBuffer, 0, blockBuffer.length);
  }

  public final int nextInt()
  {
  	fillBytes(intBuffer);
  	int i = 0;
  	for (int j = 0; j < 4; j++)
    {
  		i = (i << 8) + (intBuffer[j] & 0xff);
  	}
  	return i;
  }

  public final void setSeed(long l)
  {
  	if (l != 0L) 
    {
  		initKey(longToBytes(l));
  	}
  }

  private void initKey(byte bytes[])
  {
  	cipher.update(bytes, 0, bytes.length);
  }
}
