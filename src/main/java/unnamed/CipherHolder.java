package unnamed;

public final class CipherHolder implements Cipher
{

    private HashRandom cache;
    public Cipher delegate;

    /**
     * Created on the first call and the same object is returned after that.
     */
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
