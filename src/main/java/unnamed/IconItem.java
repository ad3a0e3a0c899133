package unnamed;

import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image with a text beside it, drawn in the item's style font.
 */
public class IconItem extends CustomItem {

    private static final int GAP = 2;

    protected String text;
    protected Image image;
    Styles style;

    public IconItem(String label, String text, Image image, Styles style) {
        super(label);
        this.text = text;
        this.image = image;
        if (style != null) {
            ItemStyler.apply(this, style);
        }
    }

    public String getText() {
        return text;
    }

    public Image getImage() {
        return image;
    }

    private Font font() {
        return style != null ? style.font : Font.getDefaultFont();
    }

    protected int getMinContentWidth() {
        return getPrefContentWidth(-1);
    }

    protected int getMinContentHeight() {
        return getPrefContentHeight(-1);
    }

    protected int getPrefContentWidth(int height) {
        int width = 0;
        if (image != null) {
            width += image.getWidth();
        }
        if (text != null) {
            width += (width > 0 ? GAP : 0) + font().stringWidth(text);
        }
        return width;
    }

    protected int getPrefContentHeight(int width) {
        int height = text != null ? font().getHeight() : 0;
        if (image != null && image.getHeight() > height) {
            height = image.getHeight();
        }
        return height;
    }

    protected void paint(Graphics g, int w, int h) {
        int x = 0;
        if (image != null) {
            g.drawImage(image, 0, h / 2, Graphics.LEFT | Graphics.VCENTER);
            x = image.getWidth() + GAP;
        }
        if (text != null) {
            g.setFont(font());
            g.setColor(0x000000);
            g.drawString(text, x, (h - font().getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
        }
    }
}
