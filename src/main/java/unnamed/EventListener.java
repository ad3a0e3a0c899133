package unnamed;

import javax.microedition.lcdui.Image;
/**
 * Receives an image that ImageCache loaded, or the exception that stopped it.
 */
public interface EventListener {
	void onImageLoaded(Image image, String uri, Object userData, Exception exception);
}
