package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A styled image of the coupon screens (their own ImageItem, built on the lcdui one).
 */
public class ImageItem extends javax.microedition.lcdui.ImageItem {

    public ImageItem(String label, Image image, int layout, String altText) {
        super(label, image, layout, altText);
    }

    public ImageItem(String label, Image image, int layout, String altText, Styles style) {
        super(label, image, layout, altText);
        ItemStyler.apply(this, style);
    }
}
