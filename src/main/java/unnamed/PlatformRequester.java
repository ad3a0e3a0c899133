package unnamed;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.midlet.MIDlet;

import msn.MsnMIDlet;

public final class PlatformRequester
{
	/**
	 * Returns false only when the platform cannot handle the URL. A request that needs no exit
	 * still returns true.
	 */
	public static boolean openPlatformRequest(String s, MIDlet midlet)
	{
		boolean success;
		
		try
		{
			success = midlet.platformRequest(s);
			
			// The platform asks the MIDlet to exit before handling the request.
			if (success)
			{
				MsnMIDlet.shutdown();
			}
		}
		catch (ConnectionNotFoundException exception)
		{
			exception.printStackTrace();
			return false;
		}
		
		return true;
	}
}
