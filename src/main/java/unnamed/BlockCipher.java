/*
 * Declares a block cipher contract: initialize with a flag and parameters, report block size,
 * process one block between offset arrays, and reset.
 */
package unnamed;

import org.bouncycastle.crypto.CipherParameters;

public abstract interface BlockCipher
{
	public abstract void init(boolean flag, CipherParameters cInfo) throws IllegalArgumentException;

	public abstract int getBlockSize();

	public abstract int processBlock(byte in[], int inOff, byte out[], int outOff) throws ProtocolException, IllegalStateException;

	public abstract void reset();
}
