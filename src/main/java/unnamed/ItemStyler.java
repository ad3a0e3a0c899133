package unnamed;

import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;

/**
 * Gives an item of the coupon screens the font and layout of a style.
 */
public class ItemStyler {

    public static void apply(Item item, Styles style) {
        item.setLayout(style.layout);
        if (item instanceof StringItem) {
            ((StringItem) item).setFont(style.font);
        } else if (item instanceof IconItem) {
            ((IconItem) item).style = style;
        }
    }
}
