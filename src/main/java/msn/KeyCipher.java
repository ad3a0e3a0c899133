package msn;

import unnamed.ai;
import unnamed.at;
import unnamed.az;
import unnamed.bd;
import unnamed.bi;
import unnamed.dd;
import unnamed.de;
import unnamed.dg;
import unnamed.dh;

/**
 * Block cipher helper keyed with a shared key. The sequence based methods
 * use an IV derived from the sequence number.
 */
public final class KeyCipher {
    /**
     * The caller's array is stored as is. Changing its contents later changes the key used by
     * every method.
     */
    private byte[] key = null;

    /**
     * Constructor
     * @param k Key
     */
    public KeyCipher(byte[] k) {
        key = k;
    }

    /**
     * Encrypts with the padded cipher and an IV derived from the sequence
     * number.
     * @param seq Sequence number
     * @param data Input data
     * @return Byte array with the cipher output
     */
    public final byte[] encryptSeq(int seq, byte[] data) {
        // A new cipher object is built on every call, so calls share no state except the key.
        de cipher = new de(new ai(new az()), new bd());

        byte[] IV = deriveIv(seq);
        cipher.a(true, new dh(new dg(key), IV));

        // The output is sized from the value returned for the input length. The second call gets
        // the count from the first so that it writes after it, and the array is returned at its
        // full allocated length.
        int inputLen = cipher.a(data.length);
        byte[] out = new byte[inputLen];

        int firstLen = cipher.a(data, 0, data.length, out, 0);
        cipher.a(out, firstLen);
        return out;
    }

    /**
     * Decrypts with the padded cipher and an IV derived from the sequence
     * number; encryptSeq with the same key and sequence number reverses it.
     * @param seq Sequence number
     * @param data Input data
     * @return Byte array with the cipher output
     */
    public final byte[] decryptSeq(int seq, byte[] data) {
        de cipher = new de(new ai(new az()), new bd());

        byte[] IV = deriveIv(seq);
        cipher.a(false, new dh(new dg(key), IV));

        int inputLen = cipher.a(data.length);
        byte[] out = new byte[inputLen];

        int firstLen = cipher.a(data, 0, data.length, out, 0);
        cipher.a(out, firstLen);
        return out;
    }
 
    /**
     * Runs the padded cipher without an IV, initialised with flag true.
     * @param data Input data
     * @return Byte array with the cipher output
     */
    public final byte[] encryptPlain(byte[] data) {
        de cipher = new de(new at(new az()), new bd());
   
        cipher.a(true, new dg(key));
 
        int inputLen = cipher.a(data.length);
        byte[] out = new byte[inputLen];
 
        int firstLen = cipher.a(data, 0, data.length, out, 0);
        cipher.a(out, firstLen);
        return out;
    }   
 
    /**
     * Derive the initialization vector from the sequence number: the first
     * 8 bytes of a MAC, keyed with the key, over the two low bytes of the
     * sequence number in little-endian order.
     * @param i Sequence number
     * @return Byte array with initialization vector
     */
    private byte[] deriveIv(int i) {
        // Only bits 0-15 of the sequence number are used, low byte first. For example, 0x1234
        // gives {0x34, 0x12}, and sequence numbers 65536 apart give the same IV.
        byte[] reversed = new byte[2];
        for (int x = 0; x < 2; x++) {
            reversed[x] = (byte)i;
            i >>= 8;
        }
        byte[] temp = reversed;
        dd macer = new dd(new bi());
        byte[] out = new byte[macer.a()];
        macer.a(new dg(key));
        macer.a(temp);
        macer.a(out, 0);
        
        // Requires the MAC output to be at least 8 bytes, or arraycopy throws
        // IndexOutOfBoundsException.
        byte[] iv = new byte[8];
        System.arraycopy(out, 0, iv, 0, 8);
        return iv;
    }
}
