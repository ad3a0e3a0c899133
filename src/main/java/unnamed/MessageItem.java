package unnamed;

import javax.microedition.lcdui.Image;
/**
 * A push message of the service list: an optional icon, its text and the link it opens.
 */
public final class MessageItem
{
    public Image icon;
    private String message;
    private String url;

    /**
     * An empty or unreadable icon leaves icon null, and MainScreen shows a frame of its own.
     */
    public final void setIcon(final byte[] data) {
        try {
            this.icon = Image.createImage(data, 0, data.length);
        } catch (Exception e) {
            this.icon = null;
        }
    }

    public final String getMessage() {
        return this.message;
    }

    public final void setMessage(final String message) {
        this.message = message;
    }

    public final String getUrl() {
        return this.url;
    }

    public final void setUrl(final String url) {
        this.url = url;
    }
}
