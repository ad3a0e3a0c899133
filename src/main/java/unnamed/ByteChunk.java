/*
 * Pairs a private copy of a byte array with a link to other cipher parameters, so parameter
 * objects can be chained one after another.
 */
package unnamed;

import org.bouncycastle.crypto.CipherParameters;

public final class ByteChunk implements CipherParameters
{
    public CipherParameters next;
    public byte[] data;
    
    private ByteChunk(final CipherParameters next, final byte[] source, final int offset, final int length) {
        // Copying means later writes to the caller's array never reach data.
        this.data = new byte[length];
        this.next = next;
        System.arraycopy(source, offset, this.data, 0, length);
    }
    
    public ByteChunk(final CipherParameters next, final byte[] source) {
        this(next, source, 0, source.length);
    }
}
