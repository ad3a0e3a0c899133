package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Puts an image the cache loaded for a FeedBrowserScreen into the widget named by the request's
 * tag: {list, row}, {options menu, row} or {sub list, row of the list, row of the sub list}, each
 * followed by the folder's items, and only while that folder is still shown. A failed load leaves
 * the placeholder.
 */
final class ImageResultTask implements Runnable {
	private final FeedBrowserScreen screen;
	private final Image image;
	private final Object tag;
	private final Exception error;
	private final String url;

	ImageResultTask(FeedBrowserScreen screen, Image image, Object tag, Exception error, String url) {
		this.screen = screen;
		this.image = image;
		this.tag = tag;
		this.error = error;
		this.url = url;
	}

	public final void run() {
		if (error != null || image == null) {
			return;
		}
		Object[] args = (Object[]) tag;
		int index = ((Integer) args[1]).intValue();
		if (args[0] == screen.listView && args[2] == screen.items) {
			screen.listView.set(index, screen.listView.getString(index), image);
		} else if (args[0] == screen.optionsMenu) {
			if (screen.listView.getSelectedIndex() == index && args[2] == screen.items) {
				screen.optionsMenu.setImage(image, image.getWidth(), image.getHeight());
			}
		} else if (args[0] == screen.subList) {
			int row = ((Integer) args[2]).intValue();
			if (screen.listView.getSelectedIndex() == index && row < screen.subList.size()
					&& args[3] == screen.items) {
				screen.subList.set(row, screen.subList.getString(row), image);
			}
		}
	}
}
