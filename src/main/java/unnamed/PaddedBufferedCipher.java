/*
 * Feeds bytes through a block cipher one block at a time, keeping a partial or exactly full last
 * block in data until doFinal. On encryption doFinal zero-pads that block via padding; on
 * decryption it requires a full block and drops trailing zeros from the result. init must run
 * first, since it sets the direction in eof and initialises the cipher.
 */
package unnamed;

import org.bouncycastle.crypto.CipherParameters;

public final class PaddedBufferedCipher extends ByteBuffer
{
 
    public ZeroPadding padding;

    /**
     * Counts the whole blocks processBytes can emit now, holding back a final full block: with
     * block 8 and 3 bytes buffered, 13 more give sum 16 and result 8, and 10 more give sum 13,
     * remainder 5, result 8.
     */
    private int getBufferedOutputSize(int msg_len)
    {
        int sum = msg_len + size;  
        int res = sum % data.length;    
        return res == 0 ? sum - data.length : sum - res;
    }


    public final int doFinal(byte[] out, int out_off)
            throws ProtocolException,
            IllegalStateException, ConfigPanel
    {
        int size = cipher.getBlockSize();
        int result = 0;

        if (eof)      // encrypt mode
        {
            if (this.size == size)     // buffer holds one full block
            {
                result += cipher.processBlock(data, 0, out, out_off);
                this.size = 0;

                return result;

            }

            // partial block: pad with zeros first.
            padding.zeroTail(data, this.size);

            // Reached with 0 to block-1 bytes buffered, so even an empty buffer yields one padded
            // block.
            result += cipher.processBlock(data, 0, out, out_off + 0);

            reset();

        }
        else
        {  
            // decrypt mode
            if (this.size != size)
            {
                reset(); 
                throw new ProtocolException("last block incomplete in decryption");
            }

            // Decrypted in place in data so trailing zeros can be counted before copying.
            result = cipher.processBlock(data, 0, data, 0);
            this.size = 0; 
            try
            {
                // strip the zero padding
                result = result - padding.trailingZeroCount(data);
                // Any zero bytes ending the plaintext are counted as padding as well.
                System.arraycopy(data, 0, out, out_off, result);

            } finally {
                reset();
            }

        }

        return result;
    }

    /**
     * Rounds buffered plus new bytes up to a whole block: block 8, 3 buffered and 6 new give 9,
     * rounded to 16.
     */
    public final int getOutputSize(int msg_len)
    {
        int sum = msg_len + size;
        int res = sum % data.length;

        return res == 0 ? sum : sum - res + data.length;
    }

    public PaddedBufferedCipher(BlockCipher main, ZeroPadding z)
    {
        cipher = main;
        padding = z;
        data = new byte[main.getBlockSize()];
        size = 0;
    }



    public final void init(boolean forEnc, CipherParameters param)
            throws IllegalArgumentException
    {
        eof = forEnc;

        reset();

        if (param instanceof CipherHolder) {
            CipherHolder cipher = (CipherHolder) param;
            // Called only so the holder creates its HashRandom; the cipher is initialised with the
            // delegate parameters.
            cipher.getCache();
            this.cipher.init(forEnc, cipher.delegate);
        } else {
            cipher.init(forEnc, param);
        }
    }

    public final int processBytes(byte[] in, int in_off, int in_len,byte[] out, int out_off)
            throws ProtocolException, IllegalStateException
    {
        if (in_len < 0)
        {
            throw new IllegalArgumentException("Can't have a negative input length!");

        }else
        {   
            // Captured before any bytes are consumed and used as the step of the loop below.
            int available = available();
            int out_len = getBufferedOutputSize(in_len);

            if (out_len > 0 && (out_off + out_len) > out.length)
            {
                throw new ProtocolException("output buffer too short");
            }

            int result = 0;
            int gap = data.length - size;

            // Strictly greater, so input that exactly fills the buffer stays buffered: with block
            // 8, 3 buffered and 5 new, nothing is written and size becomes 8.
            if (in_len > gap)    // fill the buffered block and process it
            {
                System.arraycopy(in, in_off, data, size, gap);

                result += cipher.processBlock(data, 0, out, out_off);  

                this.size = 0;
                in_len -= gap;
                in_off += gap;

                // Stops with at most one block left, so a final exact block stays buffered for
                // doFinal.
                while (in_len > data.length)
                {
                    result += cipher.processBlock(in, in_off,out, out_off + result);
                    in_len -= available;
                    in_off += available;
                }

            }

            // keep the rest buffered
            System.arraycopy(in, in_off, data, this.size, in_len);
            this.size += in_len;
            return result;       // bytes written to out
        }
    }






}
