/*
 * Subclasses Random and takes its output from a KeyStream generator instead of the superclass
 * state. Seeds, a running counter and each drawn block are mixed back into the generator. As a
 * result, setSeed adds to the state rather than replacing it, and the constructor seeds it with
 * the current time.
 */
package xmsn.model;

import java.util.Random;

import lib.crypto.core.digest.KeyStream;

public final class SeededRandom extends Random {
   private KeyStream generator;
   private byte[] buffer;
   private long counter = 1L;
   private byte[] tempInt;
   private byte[] tempLong;

   static {
      new SeededRandom();
   }

   public SeededRandom() {
      super(0L);
      this.generator = new KeyStream();
      this.buffer = new byte[20];
      this.tempInt = new byte[4];
      this.tempLong = new byte[8];
      this.setSeed(System.currentTimeMillis());
   }

   /**
    * Draws 20-byte blocks, mixing in the next counter value and the last block after each full
    * block and at the end of every call; 25 bytes use one whole block and 5 bytes of the next.
    */
   private void fillBytes(byte[] out) {
      int pos = 0;
      this.generator.nextBlock(this.buffer, 0);

      for(int i = 0; i != out.length; ++i) {
         if (pos == this.buffer.length) {
            byte[] counterBytes = this.longToBytes(this.counter++);
            this.generator.mix(counterBytes, 0, counterBytes.length);
            this.generator.mix(this.buffer, 0, this.buffer.length);
            this.generator.nextBlock(this.buffer, 0);
            pos = 0;
         }

         out[i] = this.buffer[pos++];
      }

      byte[] temp = this.longToBytes(this.counter++);
      this.generator.mix(temp, 0, temp.length);
      this.generator.mix(this.buffer, 0, this.buffer.length);
   }

   public final void setSeed(long seed) {
      // Zero is ignored, so the super(0L) call adds nothing.
      if (seed != 0L) {
         byte[] seedBytes = this.longToBytes(seed);
         this.generator.mix(seedBytes, 0, seedBytes.length);
      }

   }

   public final int nextInt() {
      this.fillBytes(this.tempInt);
      int result = 0;

      for(int i = 0; i < 4; ++i) {
         result = (result << 8) + (this.tempInt[i] & 255);
      }

      return result;
   }

   protected final int next(int bits) {
      byte[] bytes = new byte[(bits + 7) / 8];
      this.fillBytes(bytes);
      int result = 0;

      for(int i = 0; i < bytes.length; ++i) {
         result = (result << 8) + (bytes[i] & 255);
      }

      // Example: 31 bits reads 4 bytes and keeps the low 31 bits.
      return result & (int)((1L << bits) - 1L);
   }

   /**
    * Returns the shared tempLong array, so each result must be used before the next call.
    */
   private byte[] longToBytes(long value) {
      for(int i = 0; i != 8; ++i) {
         this.tempLong[i] = (byte)((int)value);
         value >>>= 8;
      }

      return this.tempLong;
   }
}
