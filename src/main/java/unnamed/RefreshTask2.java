package unnamed;

import java.util.TimerTask;

/**
 * Marks the entry a FeedBrowserScreen shows as read once it has stayed selected for the timer's
 * delay, then redraws the screen so the unread marker goes.
 */
final class RefreshTask2 extends TimerTask {
	private final FeedBrowserScreen screen;
	private final RssItem item;

	RefreshTask2(FeedBrowserScreen screen, RssItem item) {
		this.screen = screen;
		this.item = item;
	}

	public final void run() {
		screen.resources.getRssService().store(item, true);
		screen.requestRepaint();
	}
}
