/*
 * Produces random numbers by finalizing a running digest into a 20-byte block and handing out its
 * bytes. When a block runs out, a counter and the old block are hashed into a new one. After each
 * request, the counter and the last block are fed back, so the next request starts from a
 * different state.
 */
package unnamed;

import java.util.Random;

/**
 * Random source whose output is drawn from a running digest of a counter and the previous output block.
 */
public final class HashRandom
extends Random {
    private long counter = 1L;
    /**
     * The digest engine holds all accumulated state, so seeds add to it rather than replacing it.
     */
    private Sha1Digest engine = new Sha1Digest();
    private byte[] intBytes = new byte[4];
    private byte[] longBytes = new byte[8];
    private byte[] block = new byte[20];

    static {
        new HashRandom();
    }

    public HashRandom() {
        // The zero seed passed here is ignored by setSeed, so only the clock value feeds the
        // engine.
        super(0L);
        this.setSeed(System.currentTimeMillis());
    }

    // Little-endian encoding into the shared 8-byte buffer.
    private byte[] longToBytes(long value) {
        int i = 0;
        while (i != 8) {
            this.longBytes[i] = (byte)value;
            value >>>= 8;
            ++i;
        }
        return this.longBytes;
    }

    /**
     * Bytes are joined big-endian and then masked; for example, bits 31 uses 4 bytes and keeps the
     * low 31 bits.
     */
    protected final int next(int bits) {
        byte[] bytes = new byte[(bits + 7) / 8];
        this.fillBuffer(bytes);
        int result = 0;
        int i = 0;
        while (i < bytes.length) {
            result = (result << 8) + (bytes[i] & 255);
            ++i;
        }
        return bits == 32 ? result : result & (1 << bits) - 1;
    }

    private void fillBuffer(byte[] out) {
        int pos = 0;
        // The engine is finalized before any bytes are handed out.
        this.engine.doFinal(this.block, 0);
        int i = 0;
        while (i != out.length) {
            // After 20 bytes the block is refilled, so a 25-byte request takes 20 bytes from one
            // block and 5 from the next.
            if (pos == this.block.length) {
                byte[] counterBytes = this.longToBytes(this.counter++);
                this.engine.update(counterBytes, 0, counterBytes.length);
                this.engine.update(this.block, 0, this.block.length);
                this.engine.doFinal(this.block, 0);
                pos = 0;
            }
            out[i] = this.block[pos++];
            ++i;
        }
        // The counter and the last block are fed back so the next finalize gives a new block.
        byte[] counterBytes = this.longToBytes(this.counter++);
        this.engine.update(counterBytes, 0, counterBytes.length);
        this.engine.update(this.block, 0, this.block.length);
    }

    public final int nextInt() {
        this.fillBuffer(this.intBytes);
        int result = 0;
        int i = 0;
        while (i < 4) {
            result = (result << 8) + (this.intBytes[i] & 255);
            ++i;
        }
        return result;
    }

    /**
     * Each nonzero seed is mixed into the engine; zero adds nothing.
     */
    public final void setSeed(long seed) {
        if (seed != 0L) {
            byte[] seedBytes = this.longToBytes(seed);
            this.engine.update(seedBytes, 0, seedBytes.length);
        }
    }
}
