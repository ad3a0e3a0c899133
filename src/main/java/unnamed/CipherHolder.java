/*
 * Carries a delegate CipherParameters for PaddedBufferedCipher.init to unwrap, and creates its
 * HashRandom lazily on the first getCache call.
 */
package unnamed;

import org.bouncycastle.crypto.CipherParameters;

public final class CipherHolder implements CipherParameters
{

    private HashRandom cache;
    public CipherParameters delegate;

    public final HashRandom getCache()
    {
        if (cache == null)
        {
            cache = new HashRandom();
        }

        return cache;
    }

    public CipherHolder()
    {
    }
}
