/*
 * A TextBox that hands its commands to a MessageItem, adding that item's back and OK commands, and
 * starts a thread that polls isShown() until the box is displayed or finish() is called.
 */
package app.ui;

import javax.microedition.lcdui.TextBox;

public final class TimedTextBox extends TextBox implements Runnable
{
	private MessageItem commandSource;
	/**
	 * volatile so that a finish() call from another thread is seen by the run() loop.
	 */
	private volatile boolean finished;
	private boolean shown;

	public final void finish()
	{
		finished = true;
	}

	public TimedTextBox(MessageItem msgItem, String title, String text, int maxSize, int constraints)
	{
		super(title, text, maxSize, constraints);

		shown = false;
		finished = false;
		commandSource = msgItem;
		setCommandListener(commandSource);
		addCommand(commandSource.getBackCommand());
		addCommand(commandSource.getOkCommand());
		Thread workerThread = new Thread(this);
		workerThread.start();
	}

	public final void run()
	{
		while (!finished)
		{
			if (!isShown())
			{
				continue;
			}
			// Only send the OK action after the text box has been shown at least once
			if (shown)
			{
				commandSource.commandAction(commandSource.getOkCommand(), this);
			}

			shown = true;
			break;
		}
	}
}
