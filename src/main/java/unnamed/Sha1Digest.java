/*
 * Computes a 20-byte SHA-1 style digest. Each processBlock call turns four input bytes into one
 * big-endian word of a 16-word block, and a full block is expanded to 80 words and mixed into the
 * five chaining words h0–h4. processLength puts the 64-bit length into words 14 and 15, and
 * doFinal calls finish, writes the chaining words out big-endian and resets the state for reuse.
 */
package unnamed;

public final class Sha1Digest extends Digest {
    private int h0;
    private int h1;
    private int h2;
    private int h3;
    private int h4;
    /**
     * Count of words already stored in the current block, from 0 to 16.
     */
    private int wordIndex;
    /**
     * Slots 0–15 hold input words and slots 16–79 are filled by the expansion. The array is zeroed
     * after each block, so any unfilled words read as zero.
     */
    private int[] schedule = new int[80];

    public Sha1Digest() {
        reset();
    }

    public final int getDigestLength() {
        return 20;
    }

    /**
     * output must have 20 bytes free from offset. Returns 20.
     */
    public final int doFinal(byte[] output, int offset) {
        finish();
        writeIntBigEndian(h0, output, offset);
        writeIntBigEndian(h1, output, offset + 4);
        writeIntBigEndian(h2, output, offset + 8);
        writeIntBigEndian(h3, output, offset + 12);
        writeIntBigEndian(h4, output, offset + 16);
        reset();
        return 20;
    }

    protected final void finishBlock() {
        // Each expanded word is the XOR of the words 3, 8, 14 and 16 places back, rotated left by
        // one.
        for (int i = 16; i <= 79; i++) {
            schedule[i] = rotateLeft(((schedule[(i - 3)] ^ schedule[(i - 8)]) ^ schedule[(i - 14)]) ^ schedule[(i - 16)], 1);
        }
        
        int a = h0;
        int b = h1;
        int c = h2;
        int d = h3;
        int e = h4;
        
        // t walks the schedule once across four 20-step stages, which differ only in their mixing
        // function and added constant.
        int t = 0;
        for (int i = 0; i <= 19; i++) {
            int ns = rotateLeft(a, 5) + (c & b | ~b & d) + e + schedule[t++] + 1518500249;
            e = d;
            d = c;
            c = rotateLeft(b, 30);
            b = a;
            a = ns;
        }
        
        for (int i = 20; i <= 39; i++) {
            int ns = rotateLeft(a, 5) + (b ^ c ^ d) + e + schedule[t++] + 1859775393;
            e = d;
            d = c;
            c = rotateLeft(b, 30);
            b = a;
            a = ns;
        }
        
        for (int i = 40; i <= 59; i++) {
            int ns = rotateLeft(a, 5) + (b & c | b & d | c & d) + e + schedule[t++] - 1894007588;
            e = d;
            d = c;
            c = rotateLeft(b, 30);
            b = a;
            a = ns;
        }
        
        for (int i = 60; i <= 79; i++) {
            int ns = rotateLeft(a, 5) + (b ^ c ^ d) + e + schedule[t++] - 899497514;
            e = d;
            d = c;
            c = rotateLeft(b, 30);
            b = a;
            a = ns;
        }
        
        // int addition wraps modulo 2^32, which is the arithmetic this update relies on.
        h0 += a;
        h1 += b;
        h2 += c;
        h3 += d;
        h4 += e;
        wordIndex = 0;
        for (int i = 0; i != schedule.length; i++) {
            schedule[i] = 0;
        }
    }

    protected final void processLength(long len) {
        // If slot 14 is already filled there is no room for the two length words, so the block is
        // compressed first and the length goes into a fresh, zeroed block.
        if (wordIndex > 14) {
            finishBlock();
        }
        schedule[14] = (int) (len >>> 32);
        schedule[15] = (int) len;
    }

    protected final void processBlock(byte[] in, int inOff) {
        int n1 = (in[inOff] & 255) << 24;
        inOff++;
        int n2 = (in[inOff] & 255) << 16;
        inOff++;
        n1 |= n2;
        n2 = (in[inOff] & 255) << 8;
        inOff++;
        n1 |= n2;
        n2 = in[inOff] & 255;
        inOff++;
        n1 |= n2;
        schedule[(wordIndex++)] = n1;
        if (wordIndex == 16) {
            finishBlock();
        }
    }

    public final void reset() {
        super.reset();
        h0 = 1732584193;
        h1 = -271733879;
        h2 = -1732584194;
        h3 = 271733878;
        h4 = -1009589776;
        wordIndex = 0;
        for (int i = 0; i != schedule.length; i++) {
            schedule[i] = 0;
        }
    }

    private static int rotateLeft(int x, int n) {
        // n must be 1 to 31. Example: 0x80000001 rotated left by 1 is 0x00000003.
        return x << n | x >>> 32 - n;
    }

    /**
     * Most significant byte first, so 0x01020304 becomes 01 02 03 04.
     */
    private static void writeIntBigEndian(int value, byte[] out, int outOff) {
        out[outOff] = (byte) (value >> 24);
        outOff++;
        out[outOff] = (byte) (value >>> 16);
        outOff++;
        out[outOff] = (byte) (value >>> 8);
        outOff++;
        out[outOff] = (byte) value;
    }
}
