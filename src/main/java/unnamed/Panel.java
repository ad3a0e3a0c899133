package unnamed;

import org.bouncycastle.crypto.RuntimeCryptoException;

/**
 * Base of ConfigPanel, the invalid-ciphertext exception that ZeroPadding and PaddedBufferedCipher
 * throw; written from its callers.
 */
public class Panel extends RuntimeCryptoException
{
}
