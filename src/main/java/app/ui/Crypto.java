/*
 * Wraps a stored key in byte-array cipher helpers built from library classes. encrypt runs the
 * cipher without an IV. encryptWithIv and decryptWithIv share one setup that differs only in the
 * direction flag, and both derive an 8-byte IV from an integer seed keyed with the same key. Every
 * call builds fresh objects, so an instance holds no state besides the key.
 */
package app.ui;

public final class Crypto {

    private byte[] key = null;

    public Crypto(final byte[] theKey) {
        key = theKey;
    }

    public final byte[] encrypt(final byte[] data) {
        final a.a.a.a.b_2 cipher = new a.a.a.a.b_2(new a.a.a.c.a_2(
                new a.a.a.d.a_2()), new a.a.a.a.a_2());
        cipher.a(true, new a.a.a.b.c_2(key));
        // Output is sized by cipher.a(data.length) before processing; the processed bytes and the
        // final call then fill outBuf from offset 0.
        final int size = cipher.a(data.length);
        final byte[] outBuf = new byte[size];
        final int processed = cipher.a(data, 0, data.length, outBuf,
                0);
        cipher.a(outBuf, processed);
        return outBuf;
    }

    private byte[] makeIv(final int seedNum) {
        final int digestLen = 2;
        final int size = 8;
        int value = seedNum;
        // Only the low two bytes of seedNum are kept, low byte first: 0x1234 gives {0x34, 0x12},
        // so seeds that are equal modulo 65536 yield the same IV.
        final byte[] seed = new byte[digestLen];
        for (int i = 0; i < digestLen; i++) {
            seed[i] = (byte) value;
            value >>= 8;
        }
        final a.a.a.f.a_2 mac = new a.a.a.f.a_2(new a.a.a.e.a_2());
        final byte[] seedDigest = new byte[mac.a()];
        mac.a(new a.a.a.b.c_2(key));
        mac.a(seed, 0, digestLen);
        mac.a(seedDigest, 0);
        final byte[] iv = new byte[size];
        // The first 8 bytes of the keyed digest become the IV; arraycopy throws if mac.a() gives
        // fewer than 8.
        System.arraycopy(seedDigest, 0, iv, 0, size);
        return iv;
    }

    public final byte[] encryptWithIv(final int seed, final byte[] data) {
        final a.a.a.a.b_2 cipher = new a.a.a.a.b_2(new a.a.a.c.b_2(
                new a.a.a.d.a_2()), new a.a.a.a.a_2());
        cipher.a(true, new a.a.a.b.a_2(new a.a.a.b.c_2(key),
                makeIv(seed)));
        final int size = cipher.a(data.length);
        final byte[] outBuf = new byte[size];
        final int p = cipher.a(data, 0, data.length, outBuf, 0);
        cipher.a(outBuf, p);
        return outBuf;
    }

    public final byte[] decryptWithIv(final int seed, final byte[] data) {
        final a.a.a.a.b_2 cipher = new a.a.a.a.b_2(new a.a.a.c.b_2(
                new a.a.a.d.a_2()), new a.a.a.a.a_2());
        cipher.a(false, new a.a.a.b.a_2(new a.a.a.b.c_2(key),
                makeIv(seed)));
        final int size = cipher.a(data.length);
        final byte[] outBuf = new byte[size];
        final int p = cipher.a(data, 0, data.length, outBuf, 0);
        cipher.a(outBuf, p);
        return outBuf;
    }
}
