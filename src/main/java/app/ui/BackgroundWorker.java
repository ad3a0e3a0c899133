/*
 * Base for workers that each run on their own thread; subclasses supply the behaviour, and
 * listener receives a ChatController for callbacks.
 */
package app.ui;

public abstract class BackgroundWorker implements Runnable
{
	protected boolean running;
	protected Object lock;

	public String summary;
	protected String title;
	public ChatController listener;

	public final void setListener(ChatController chatController)
	{
		listener = chatController;
	}

	public abstract boolean hasActiveEntry(String flag);
	public abstract boolean matchesPair(String candidate, String expected);
	public abstract boolean expandMarkup(String keyword);
	public abstract void attachHandler(Slot handler);
	public abstract int dispose();
	public abstract void run();
	public abstract void setEnabledState(boolean enabled);

	public BackgroundWorker(byte value, String eventName)
	{
		lock = new Object();
		// The thread starts inside this constructor, so a subclass's run() can begin before the
		// subclass constructor body has executed.
		Thread worker = new Thread(this);
		worker.start();
	}

	public abstract void setItemPair(String selector, String target, byte offset);
	public abstract String onScreenEvent(int eventCode);
	public abstract boolean close();
	public abstract String loadLabels();

}
