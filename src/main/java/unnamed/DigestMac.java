package unnamed;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.ExtendedDigest;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * The MAC over a digest that derives the IV (msn.KeyCipher's "dd", app.ui.Crypto's a.a.a.f.a_2).
 * The tree has no body for it: this is BouncyCastle's HMac, run over the tree's own digest
 * (Sha1Digest). The key comes in a ByteArrayHolder.
 */
public final class DigestMac
{
	private HMac mac;

	public DigestMac(final Sha1Digest digest)
	{
		mac = new HMac(new ExtendedDigest() {
			public String getAlgorithmName() { return "SHA-1"; }
			public int getDigestSize() { return 20; }
			public int getByteLength() { return 64; }
			public void update(byte in) { digest.update(new byte[] { in }, 0, 1); }
			public void update(byte[] in, int inOff, int len) { digest.update(in, inOff, len); }
			public int doFinal(byte[] out, int outOff) { return digest.doFinal(out, outOff); }
			public void reset() { digest.reset(); }
		});
	}

	public int getMacSize()
	{
		return mac.getMacSize();
	}

	public void init(CipherParameters params)
	{
		mac.init(new KeyParameter(((ByteArrayHolder) params).getData()));
	}

	public void update(byte[] in, int inOff, int len)
	{
		mac.update(in, inOff, len);
	}

	public int doFinal(byte[] out, int outOff)
	{
		return mac.doFinal(out, outOff);
	}
}
