package unnamed;

import javax.microedition.lcdui.Image;

/**
 * One row of a coupon list or choice group: its text, its image and its style. The choice type
 * is the one of the list that shows the row.
 */
public class ChoiceEntry extends IconItem {

    public ChoiceEntry(String text, Image image, int choiceType) {
        this(text, image, choiceType, null);
    }

    public ChoiceEntry(String text, Image image, int choiceType, Styles style) {
        super(null, text, image, style);
    }

    /**
     * Shows the mark (new, hot, ...) as the row's image.
     */
    public void setMark(Image mark) {
        image = mark;
        repaint();
    }
}
