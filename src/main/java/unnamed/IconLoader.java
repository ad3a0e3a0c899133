package unnamed;

import java.util.Hashtable;
import javax.microedition.lcdui.Image;

/**
 * The program's icons by number, read from /icons/<number>.png on first use and kept until
 * release. A missing icon gives null.
 */
public final class IconLoader {
	private static Hashtable icons;

	private IconLoader() {
	}

	public static void init() {
		icons = new Hashtable();
	}

	public static void release() {
		icons = null;
	}

	public static Image getIcon(int number) {
		if (icons == null) {
			init();
		}
		Integer key = new Integer(number);
		Image icon = (Image) icons.get(key);
		if (icon == null) {
			try {
				icon = Image.createImage("/icons/" + number + ".png");
				icons.put(key, icon);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return icon;
	}
}
