package unnamed;

import javax.microedition.lcdui.Command;
/**
 * Receives the commands a Component fires.
 */
public interface CommandListener2 {
	void onCommand(Command command, Component source);
}
