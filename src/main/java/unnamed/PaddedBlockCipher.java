/*
 * Zero-padding block mode around an inner BlockCipher: processBytes handles all but the last
 * block, and doFinal encrypts or decrypts that held-back block. Call init first, then processBytes
 * any number of times, then doFinal.
 */
package unnamed;

public final class PaddedBlockCipher extends BufferedCipher
{
	private CipherKey padding;
	
	public PaddedBlockCipher(BlockCipher cipher, CipherKey padding)
	{
		this.cipher = cipher;
		this.padding = padding;
		this.buf = new byte[cipher.getBlockSize()];
		this.bufOff = 0;
	}
	
	public final int doFinal(byte[] out, int outOff)
	{
		int blockSize = this.cipher.getBlockSize();
		int length = 0;
		
		if (forEncryption) {
			if (this.bufOff == blockSize) {
				int length2 = this.cipher.processBlock(this.buf, 0, out, outOff);
				this.bufOff = 0;
				length += length2;
			} else {
				// With blockSize 16 and 5 buffered bytes, 11 zeros are added and 16 bytes are
				// written. With nothing buffered, a whole block of zeros is encrypted.
				byte[] block = this.buf;
				int offset = this.bufOff;
				
				// A partial last block is filled up with zero bytes.
				while (offset < block.length) {
					block[offset] = 0;
					offset++;
				}
				
				int length3 = this.cipher.processBlock(this.buf, 0, out, outOff);
				
				reset();
				
				length += length3;
			}
		} else {
			// Decryption needs exactly one full block held back by processBytes.
			if (this.bufOff != blockSize) {
				reset();
				throw new ParseException("last block incomplete in decryption");
			} else {
				int length2 = this.cipher.processBlock(this.buf, 0, this.buf, 0);
				this.bufOff = 0;
				
				try {
					length = length2;
					
					byte[] bytes = this.buf;
					int arrayLength = bytes.length;
					
					// Trailing zero bytes are treated as padding.
					do {
						if (arrayLength <= 0 || bytes[arrayLength - 1] != 0) {
							break;
						} else {
							arrayLength--;
						}
					} while (true);
					
					// A decrypted block ending in 3 zero bytes yields 13 of its 16 bytes, so
					// plaintext that itself ends in zeros comes back shorter.
					length = length - (this.buf.length - arrayLength);
					System.arraycopy(this.buf, 0, out, outOff, length);
				} finally {
					reset();
				}
			}
		}
		
		return length;
	}
	
	public final int getOutputSize(int inputLen)
	{
		int outputSize;
		// Rounds buffered plus new bytes up to a whole block: with 16-byte blocks, bufOff 5 and
		// inputLen 20, the 25 bytes become 32.
		int partialBlockSize = (outputSize = inputLen + this.bufOff) % this.buf.length;
		
		if (partialBlockSize == 0)
		{
			return outputSize;
		}
		
		return outputSize - partialBlockSize + this.buf.length;
	}
	
	public final void init(boolean encrypt, CipherParameters params)
	{
		super.forEncryption = encrypt;
		
		reset();
		
		// With LazyState, the state is created and the inner cipher gets the wrapped parameters.
		if (params instanceof LazyState)
		{
			LazyState parameters = (LazyState) params;
			parameters.getState();
			this.cipher.init(encrypt, parameters.delegate);
		}
		else
		{
			this.cipher.init(encrypt, params);
		}
	}
	
	public final int processBytes(byte[] in, int inOff, int len, byte[] out, int outOff)
	{
		if (len < 0) {
			throw new IllegalArgumentException("Can't have a negative input length!");
		}
		
		int blockSize = getBlockSize();
		
		int length = 0;
		
		// The last full block is held back for doFinal, so it is not counted.
		int total = len + this.bufOff;
		// With 16-byte blocks, bufOff 0 and len 32, leftOver is 0, so 16 bytes may be written now
		// and 16 stay buffered.
		int leftOver = total % this.buf.length;
		int maximumOutputLength = leftOver == 0 ? total - this.buf.length : total - leftOver;
		
		if (maximumOutputLength > 0 && outOff + maximumOutputLength > out.length) {
			throw new ParseException("output buffer too short");
		}
		
		int gapLen = this.buf.length - this.bufOff;
		
		if (len > gapLen)
		{
			System.arraycopy(in, inOff, this.buf, this.bufOff, gapLen);
		
			length += this.cipher.processBlock(this.buf, 0, out, outOff);
			
			this.bufOff = 0;
			len -= gapLen;
			inOff += gapLen;
		
			// The strict comparison keeps between one byte and a full block for the buffer. With
			// len 32, the first 16 bytes fill the gap and are processed, the loop stops at len 16,
			// and those 16 bytes are buffered.
			while (len > this.buf.length) {
				length += this.cipher.processBlock(in, inOff, out, outOff + length);
				
				len -= blockSize;
				inOff += blockSize;
			}
		}
		
		System.arraycopy(in, inOff, this.buf, this.bufOff, len);
		
		this.bufOff += len;
		
		return length;
	}
}
