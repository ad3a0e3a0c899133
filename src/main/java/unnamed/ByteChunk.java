package unnamed;

public final class ByteChunk implements Cipher
{
    public Cipher next;
    public byte[] data;
    
    /**
     * Copies the slice, so later writes to source do not reach data; a null source throws.
     */
    private ByteChunk(final Cipher next, final byte[] source, final int offset, final int length) {
        this.data = new byte[length];
        this.next = next;
        System.arraycopy(source, offset, this.data, 0, length);
    }
    
    public ByteChunk(final Cipher next, final byte[] source) {
        this(next, source, 0, source.length);
    }
}
