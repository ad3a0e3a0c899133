package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Image;

/**
 * A styled choice group of the coupon screens; each option carries its own style.
 */
public class OptionGroup extends ChoiceGroup {

    public OptionGroup(String label, int choiceType) {
        super(label, choiceType);
    }

    public OptionGroup(String label, int choiceType, Styles style) {
        super(label, choiceType);
        ItemStyler.apply(this, style);
    }

    public void addOption(String text, Image image, Styles style) {
        int index = append(text, image);
        setFont(index, style.font);
    }

    public void add(ChoiceEntry entry) {
        int index = append(entry.getText(), entry.getImage());
        if (entry.style != null) {
            setFont(index, entry.style.font);
        }
    }

    public void setSelected(int index, boolean selected) {
        setSelectedIndex(index, selected);
    }
}
