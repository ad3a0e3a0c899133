/*
 * Command subclass adding a public commandId field, left at 0 by the constructor.
 */
package unnamed;

import javax.microedition.lcdui.Command;

public final class MenuCommand extends Command
{
	public int commandId;

	public MenuCommand(String label, int commandType, int priority)
	{
		super(label, commandType, priority);
	}
}
