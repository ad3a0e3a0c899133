package xmsn.model;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.midlet.MIDlet;

import app.messaging.MsnMIDlet;

/**
 * Utility class for launching URLs via the MIDlet platformRequest mechanism.
 */
public final class Form2 {

	public static boolean launchUrl(String url, MIDlet midlet) {
		try {
			boolean mustExit = midlet.platformRequest(url);
			if (mustExit) {
				MsnMIDlet.quitApp();
			}
			return true;
		} catch (ConnectionNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}
}
