package unnamed;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.engines.DESedeEngine;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * The 64-bit block engine under CbcBlockCipher/PaddedBufferedCipher (msn.KeyCipher's "az",
 * app.ui.Crypto's a.a.a.d.a_2). The tree has no body for it; the protocol names its cipher
 * "c:type=3des", so this is BouncyCastle's DESedeEngine behind the code's BlockCipher. The key
 * comes in a ByteArrayHolder. DESede takes 16- or 24-byte keys and refuses others.
 */
public final class DesEdeEngine implements BlockCipher
{
	private DESedeEngine engine = new DESedeEngine();

	public void init(boolean forEncryption, CipherParameters params) throws IllegalArgumentException
	{
		engine.init(forEncryption, new KeyParameter(((ByteArrayHolder) params).getData()));
	}

	public int getBlockSize()
	{
		return engine.getBlockSize();
	}

	public int processBlock(byte in[], int inOff, byte out[], int outOff)
	{
		return engine.processBlock(in, inOff, out, outOff);
	}

	public void reset()
	{
		engine.reset();
	}
}
