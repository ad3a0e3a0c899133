/*
 * zeroTail clears bytes from offset to the end and returns how many; trailingZeroCount counts end
 * zeros, so {5,0,0} gives 2.
 */
package unnamed;

public final class ZeroPadding
{

	public final int zeroTail(byte bytes[], int offset) 
	{
		int j = bytes.length - offset;
		for(; offset < bytes.length; offset++)
		{
			bytes[offset] = 0;
		}

		return j;
	}

	public final int trailingZeroCount(byte bytes[]) throws ConfigPanel
	{
		int i = bytes.length;
		while ((i > 0) && (bytes[i - 1] == 0)) 
			i--;
		
		return bytes.length - i;
	}
}
