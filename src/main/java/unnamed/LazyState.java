/*
 * Pairs the parameters meant for an inner cipher with a HashRandom that is created on the first
 * getState call and then reused.
 */
package unnamed;

import org.bouncycastle.crypto.CipherParameters;

public final class LazyState implements CipherParameters
{
	private HashRandom state;
	public CipherParameters delegate;
	
	public final HashRandom getState()
	{
		if (state == null)
		{
			state = new HashRandom();
		}
		
		return state;
	}
}
