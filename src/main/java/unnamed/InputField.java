package unnamed;

import com.vpon.microedition.MscoMidlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextField;

/**
 * A styled text input of the coupon screens.
 */
public class InputField extends TextField {

    public InputField(String label, String text, int maxSize, int constraints, Styles style) {
        super(label, text, maxSize, constraints);
        ItemStyler.apply(this, style);
    }

    public String getText() {
        return getString();
    }

    public void setText(String text) {
        setString(text);
    }

    public void setCommand(Command command) {
        setDefaultCommand(command);
    }

    public void setMidlet(MscoMidlet midlet) {
        setItemCommandListener(midlet);
    }
}
