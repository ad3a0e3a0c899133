package unnamed;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;

/**
 * The coupon screens' form: a page of styled items that a screen clears and fills again.
 */
public class BaseForm extends Form {

    public BaseForm(String title, Styles style) {
        super(title);
    }

    public void addHeading(String text, Styles style) {
        append(new FormText(null, text, style));
    }

    public void addItem(Item item) {
        append(item);
    }

    public void appendText(String text, Styles style) {
        append(new FormText(null, text, style));
    }

    public void addImage(Image image) {
        append(image);
    }

    public void resetContent() {
        deleteAll();
    }

    public int getItemCount() {
        return size();
    }

    public void removeItem(int index) {
        delete(index);
    }
}
