package unnamed;

import org.bouncycastle.crypto.CipherParameters;

/** Container of binary data.
 * Holds a copy of the data together with its parent parameters.
 */

public final class ByteBlob implements CipherParameters
{
    private byte[] data;
    private CipherParameters parent;

    /**
     * Copies the first maxLength bytes, so data must hold at least that many. getData returns this
     * copy itself.
     */
    private ByteBlob( CipherParameters parent, byte[] data, int maxLength )
    {
	this.data = new byte[maxLength];
	this.parent = parent;

	System.arraycopy(data, 0, this.data, 0, maxLength);
    }

  public ByteBlob( CipherParameters parent, byte[] data )
  {
      this( parent, data, data.length );
  }

  public final byte[] getData()
  {
      return data;
  }
  
  public final CipherParameters getParent()
  {
      return parent;
  }
}
