package unnamed;

import javax.microedition.lcdui.Ticker;

/**
 * The text a list screen runs along its top (the list's descriptor text).
 */
public class ItemScreen extends Ticker {

    public ItemScreen(String text) {
        super(text);
    }
}
