package unnamed;

import java.io.IOException;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStoreException;

/**
 * Images by URI, kept in a RecordStoreCache and fetched through the NetworkQueue. The listener of
 * a request hears the loaded image, or the exception that stopped it, with the request's tag.
 */
public final class ImageCache {
	private final RecordStoreCache cache;

	public ImageCache(String storeName, long maxSize, long maxAge) {
		cache = new RecordStoreCache(storeName, maxSize, maxAge);
	}

	/**
	 * The cached image, or null when it is not cached or cannot be read.
	 */
	public final Image getImage(String uri) {
		try {
			return (Image) cache.get(uri);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public final void requestImage(String uri, EventListener listener, Object tag) {
		NetworkQueue.getInstance(null).enqueue(
				new Event2(0, uri, this, new Object[] { listener, uri, tag }));
	}

	/**
	 * Called by the NetworkQueue with the fetched bytes (null when the server had none) or the
	 * exception of the fetch.
	 */
	final void onDataLoaded(byte[] data, Object context, Exception exception) {
		Object[] request = (Object[]) context;
		String uri = (String) request[1];
		Image image = null;
		if (exception == null && data != null) {
			try {
				image = Image.createImage(data, 0, data.length);
				cache.putImage(uri, image, data);
			} catch (Exception e) {
				exception = e;
				image = null;
			}
		}
		((EventListener) request[0]).onImageLoaded(image, uri, request[2], exception);
	}

	public final void clear() {
		cache.clear();
	}

	public final void flush() throws IOException, RecordStoreException {
		cache.save();
	}

	public final int getSize() {
		return cache.getCurrentSize();
	}

	public final long getCapacity() {
		return cache.getMaxSize();
	}
}
