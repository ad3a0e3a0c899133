package unnamed;

public final class CipherHolder implements Cipher
{

    private CtrRandom cache;
    public Cipher delegate;

    /**
     * Created on the first call and the same object is returned after that.
     */
    public final CtrRandom getCache()
    {
        if (cache == null)
        {
            cache = new CtrRandom();
        }

        return cache;
    }

    public CipherHolder()
    {
    }
}
