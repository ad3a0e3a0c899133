package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

/**
 * The coupon screens' list: rows of styled entries, with the list descriptor's text running on top.
 */
public class BaseForm2 extends List {

    public BaseForm2(String title, int listType, Styles style) {
        super(title, listType);
    }

    public void clearItems() {
        deleteAll();
    }

    public void setStyledTitle(String title, Styles style) {
        setTitle(title);
    }

    public void appendItem(String text, Image image, Styles style) {
        append(new ChoiceEntry(text, image, IMPLICIT, style));
    }

    public void append(ChoiceEntry entry) {
        int index = append(entry.getText() != null ? entry.getText() : "", entry.getImage());
        if (entry.style != null) {
            setFont(index, entry.style.font);
        }
    }

    public void setListScreen(ItemScreen screen, Styles style) {
        setTicker(screen);
    }
}
