package unnamed;

import com.vpon.microedition.MscoMidlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;

/**
 * A styled text of the coupon screens; as a link or button it fires its command at the midlet.
 */
public class FormText extends StringItem {

    public FormText(String label, String text) {
        super(label, text, Item.PLAIN);
    }

    public FormText(String label, String text, Styles style) {
        this(label, text, Item.PLAIN, style);
    }

    public FormText(String label, String text, int appearanceMode, Styles style) {
        super(label, text, appearanceMode);
        ItemStyler.apply(this, style);
    }

    public void setCommand(Command command) {
        setDefaultCommand(command);
    }

    public void setMidlet(MscoMidlet midlet) {
        setItemCommandListener(midlet);
    }
}
