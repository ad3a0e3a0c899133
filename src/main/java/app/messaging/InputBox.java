/*
 * A TextBox whose commands are the back and open commands of a WrappedTextItem, which also
 * receives every command action. A thread started in the constructor polls until the box is shown
 * or stop() is called, then exits; stop() only sets the flag that thread reads.
 */
package app.messaging;

import javax.microedition.lcdui.TextBox;

/**
 * This class handles input of multiple lines of single-styled plain text.
 */
public final class InputBox extends TextBox implements Runnable {
	/**
	 * Holds the command listener of this class.
	 */
	private WrappedTextItem commands;
	
	/**
	 * True if this input box is currently stopped.
	 */
	private volatile boolean stopped = false;
	
	/**
	 * True once this input box has been found shown on the screen.
	 */
	private boolean firstShown = false;
	
	/**
	 * Creates an instance of this class.
	 * @param pCommands command listener
	 * @param pTitle title text
	 * @param pText initial text
	 * @param pMaxSize maximum number of characters allowed
	 * @param pConstraints constraints, e.g. ANY.
	 */
	public InputBox(WrappedTextItem pCommands, String pTitle, String pText, int pMaxSize, int pConstraints) {
		super(pTitle, pText, pMaxSize, pConstraints);
		this.commands = pCommands;
		setCommandListener(pCommands);
		addCommand(this.commands.getBackCommand());
		addCommand(this.commands.getOpenCommand());
		new Thread(this).start();
	}
	
	/**
	 * Stops the running input box.
	 */
	public final void stop() {
		stopped = true;
	}
	
	/**
	 * Waits until this input box is shown or stopped.
	 */
	public final void run() {
		// The loop ends on the first pass that sees stopped set or finds the box shown.
		while (true) {
			if (stopped) {
				break;
			}
				
			if (!this.isShown()) {
				continue;
			}
				
			// firstShown starts false, so the first time the box is seen shown only the flag is
			// set before the loop ends.
			if (firstShown) {
				commands.commandAction(commands.getOpenCommand(), this);
			}
				
			firstShown = true;
			break;
		}
	}
}
