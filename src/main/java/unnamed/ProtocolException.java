package unnamed;

import org.bouncycastle.crypto.RuntimeCryptoException;

/**
 * Passes an optional message on to RuntimeCryptoException.
 */
public class ProtocolException extends RuntimeCryptoException
{
    public ProtocolException(final String message) {
        super(message);
    }
    
    public ProtocolException() {
        super();
    }
}
