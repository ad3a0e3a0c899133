package unnamed;

/**
 * Joined from the twin app.ui.Crypto (msn.KeyCipher is the other twin; both stay out of the
 * build): the same text on the unnamed cipher classes, with the names RecordStorage and
 * WbxmlDocument call (encryptWithIv/decryptWithIv = encryptWithIndex/decryptWithIndex).
 * a.a.a.a.b_2 = PaddedBufferedCipher, a.a.a.a.a_2 = ZeroPadding, a.a.a.c.b_2 = CbcBlockCipher,
 * a.a.a.d.a_2 = DesEdeEngine, a.a.a.b.c_2 = ByteArrayHolder (key), a.a.a.b.a_2 = ByteBlob (key
 * and IV), a.a.a.f.a_2 = DigestMac over a.a.a.e.a_2 = Sha1Digest. The mode without an IV
 * (a.a.a.c.a_2) runs the engine block by block.
 */
public final class DataCipher {

    private byte[] key = null;

    public DataCipher(final byte[] theKey) {
        key = theKey;
    }

    public final byte[] encrypt(final byte[] data) {
        final PaddedBufferedCipher cipher = new PaddedBufferedCipher(new DesEdeEngine(),
                new ZeroPadding());
        cipher.init(true, new ByteArrayHolder(key));
        final int size = cipher.getOutputSize(data.length);
        final byte[] outBuf = new byte[size];
        final int processed = cipher.processBytes(data, 0, data.length, outBuf,
                0);
        cipher.doFinal(outBuf, processed);
        return outBuf;
    }

    /**
     * Only the low 16 bits of the seed are used, low byte first: 0x1234 and 0x11234 both give
     * {0x34, 0x12} and so the same IV.
     */
    private byte[] makeIv(final int seedNum) {
        final int digestLen = 2;
        final int size = 8;
        int value = seedNum;
        final byte[] seed = new byte[digestLen];
        for (int i = 0; i < digestLen; i++) {
            seed[i] = (byte) value;
            value >>= 8;
        }
        final DigestMac mac = new DigestMac(new Sha1Digest());
        final byte[] seedDigest = new byte[mac.getMacSize()];
        mac.init(new ByteArrayHolder(key));
        mac.update(seed, 0, digestLen);
        mac.doFinal(seedDigest, 0);
        final byte[] iv = new byte[size];
        // The digest must be at least 8 bytes long or arraycopy throws.
        System.arraycopy(seedDigest, 0, iv, 0, size);
        return iv;
    }

    /**
     * decryptWithIndex needs the same key and seed to reverse this.
     */
    public final byte[] encryptWithIndex(final int seed, final byte[] data) {
        final PaddedBufferedCipher cipher = new PaddedBufferedCipher(new CbcBlockCipher(
                new DesEdeEngine()), new ZeroPadding());
        cipher.init(true, new ByteBlob(new ByteArrayHolder(key),
                makeIv(seed)));
        final int size = cipher.getOutputSize(data.length);
        final byte[] outBuf = new byte[size];
        final int p = cipher.processBytes(data, 0, data.length, outBuf, 0);
        cipher.doFinal(outBuf, p);
        return outBuf;
    }

    public final byte[] decryptWithIndex(final int seed, final byte[] data) {
        final PaddedBufferedCipher cipher = new PaddedBufferedCipher(new CbcBlockCipher(
                new DesEdeEngine()), new ZeroPadding());
        cipher.init(false, new ByteBlob(new ByteArrayHolder(key),
                makeIv(seed)));
        final int size = cipher.getOutputSize(data.length);
        final byte[] outBuf = new byte[size];
        final int p = cipher.processBytes(data, 0, data.length, outBuf, 0);
        cipher.doFinal(outBuf, p);
        return outBuf;
    }
}
