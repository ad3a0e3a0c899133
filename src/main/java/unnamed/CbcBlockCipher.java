package unnamed;

import org.bouncycastle.crypto.CipherParameters;

/**
 * implements Cipher-Block-Chaining (CBC) mode on top of a simple
 * cipher.
 */

public final class CbcBlockCipher implements BlockCipher {

	private int blockSize;

	private boolean encrypting;

	private byte[] iv, inBuf;

	/**
	 * We also need an underlying cipher for this
	 * implementation.
	 */
	private BlockCipher cipher = null;

	private byte[] feedback;

	/**
	 * @param cipher the underlying block cipher
	 */
	public CbcBlockCipher(BlockCipher cipher) {

		this.cipher = cipher;
		this.blockSize = cipher.getBlockSize();

		iv = new byte[blockSize];
		feedback = new byte[blockSize];
		inBuf = new byte[blockSize];
	}

	/**
	 * returns the block size of this ciphers
	 * @return the block size of this ciphers 
	 **/
	public int getBlockSize() {

		return cipher.getBlockSize();
	}

	/**
	 * sets the internal key and state of this cipher
	 *
	 * raises a RuntimeException:
	 *  - if params are not appropriate (see implementation)
	 */
	public void init(boolean forEncryption,
			CipherParameters params) {

		encrypting = forEncryption;

		if (params instanceof ByteBlob) {

			ByteBlob ivParam = (ByteBlob) params;
			byte[] ivData = ivParam.getData();

			if (ivData.length != blockSize) {

				throw new IllegalArgumentException(
						"initialisation vector must be the same length as block size");
			}

			System.arraycopy(ivData, 0, iv, 0, ivData.length);

			reset();

			cipher.init(forEncryption, ivParam.getParent());
		} else {

			reset();

			cipher.init(forEncryption, params);
		}
	}

	/**
	 * 
	 * Raises:
	 * - a RuntimeException if the input is too short
	 *   or the underlying cipher fails 
	 */
	public int processBlock(byte[] in,
			int inOff,
			byte[] out,
			int outOff) {

		if (encrypting) {

			/*
			 * XOR the feedback into current data
			 * the encipher this. ONLY 1 SHOT, since
			 * ecnrypting is easy, and we don't need
			 * to save the block.
			 */
			if ((inOff + blockSize ) > in.length) {

				throw new ProtocolException("input buffer too short");
			}

			for (int i = 0; i < blockSize; i++) {

				/*
				 * XOR the out data with whatever
				 * feedback is currently.
				 */
				feedback[i] ^= in[inOff + i];
			}

			int nbytes = cipher.processBlock(feedback, 0, out, outOff);

			/**
			 * Fill the feedback with the cipher value.
			 */
			System.arraycopy(out, outOff,
					feedback, 0, feedback.length);

			return nbytes;

		} else {

			if ((inOff + blockSize ) > in.length) {

				throw new ProtocolException("input buffer too short");
			}

			/*
			 * Decryption is firstly decipher, and
			 * then xor plaintext with feedback. We also
			 * save the current in ciphertxt,which will
			 * be the next feedback.
			 */
			// 1. save opy of ciphertxt block
			System.arraycopy(in, inOff, inBuf, 0, blockSize);

			// 2. decipher the block
			int nbytes =
					cipher.processBlock(in, inOff, out, outOff);

			// 3. now it's time to XOR the feedback in
			for (int i = 0; i < blockSize; i++) {

				//
				// chain-text  XOR plain-text
				out[outOff + i] ^= feedback[i];
			}

			// 4. swap the feedback buffer with our input buffer
			byte[] tmp = feedback;
			feedback = inBuf;
			inBuf = tmp;

			return nbytes;
		}
	}

	/**
	 * resets the state of the cipher.
	 */
	public void reset() {

		System.arraycopy(iv, 0, feedback, 0, iv.length);

		cipher.reset();
	}
}
