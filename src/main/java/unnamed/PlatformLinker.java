/*
 * Asks the device to open a URL; if the request is accepted, it calls AppManager.stop() and
 * returns true, while a ConnectionNotFoundException is printed and gives false.
 */
package unnamed;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.midlet.MIDlet;

public final class PlatformLinker
{
    public static boolean openUrl(final String url, final MIDlet midlet) {
        boolean b;
        try {
            midlet.platformRequest(url);
            AppManager.stop();
            b = true;
            return b;
        }
        catch (ConnectionNotFoundException ex) {
            ex.printStackTrace();
            b = false;
            return b;
        }
    }
}
