package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Puts an image the cache loaded for a ScreenList into the row its tag {titles, row} names,
 * while the list still shows those titles; a failed load shows icon 107 instead.
 */
final class ImageLoadTask implements Runnable {
	private final ScreenList screen;
	private final Image image;
	private final Exception error;
	private final String key;
	private final Object tag;

	ImageLoadTask(ScreenList screen, Image image, Exception error, String key, Object tag) {
		this.screen = screen;
		this.image = image;
		this.error = error;
		this.key = key;
		this.tag = tag;
	}

	public final void run() {
		Image icon = image;
		if (error != null || image == null) {
			icon = IconLoader.getIcon(107);
		}
		Object[] args = (Object[]) tag;
		int index = ((Integer) args[1]).intValue();
		SelectList list = ScreenList.listOf(screen);
		if (args[0] == ScreenList.namesOf(screen)) {
			list.set(index, list.getString(index), icon);
		}
	}
}
