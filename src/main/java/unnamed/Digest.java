/*
 * Buffers input into 4-byte words and hands each full word to processBlock, counting bytes so that
 * finish can append the bit length. Subclasses supply the word processing, length encoding and
 * output. Calls go update any number of times, then finish, then doFinal.
 */
package unnamed;

public abstract class Digest
{
	private long byteCount;
	private byte[] buffer;
	private int bufferOffset;
	
	protected Digest()
	{
		this.buffer = new byte[4];
		this.bufferOffset = 0;
	}
	
	public abstract int doFinal(byte[] out, int outOffset);
	
	/**
	 * The bit count is taken first because the padding bytes also raise byteCount. After 5 bytes
	 * the offset is 1; 0x80 makes it 2, and two zeros complete the word.
	 */
	public final void finish()
	{
		long bitCount = this.byteCount << 3;
		
		this.updateByte((byte) 128);
		
		while (this.bufferOffset != 0)
		{
			this.updateByte((byte) 0);
		}
		
		this.processLength(bitCount);
		
		this.finishBlock();
	}
	
	protected abstract void finishBlock();
	
	protected abstract void processLength(long bytesLength);
	
	protected abstract void processBlock(byte[] in, int inOff);
	
	public void reset()
	{
		this.byteCount = 0L;
		this.bufferOffset = 0;
		
		for (int i = 0; i < this.buffer.length; ++i)
		{
			this.buffer[i] = (byte) 0;
		}
	}
	
	public final void update(byte[] in, int inOff, int length)
	{
		while (this.bufferOffset != 0 && length > 0)
		{
			this.updateByte(in[inOff]);
			++inOff;
			--length;
		}
		
		int bufferLimit = this.buffer.length;
		
		// Whole words are read straight from the input; the strict comparison sends a last run of
		// exactly 4 bytes through updateByte.
		while (length > bufferLimit)
		{
			this.processBlock(in, inOff);
			inOff += bufferLimit;
			length -= bufferLimit;
			this.byteCount += bufferLimit;
		}
		
		while (length > 0)
		{
			this.updateByte(in[inOff]);
			++inOff;
			--length;
		}
	}
	
	private void updateByte(byte b)
	{
		this.buffer[this.bufferOffset++] = b;
		if (this.bufferOffset == this.buffer.length)
		{
			this.processBlock(this.buffer, 0);
			this.bufferOffset = 0;
		}
		
		++this.byteCount;
	}
}
