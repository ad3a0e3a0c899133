package unnamed;

import javax.microedition.lcdui.Gauge;

/**
 * A styled gauge of the coupon screens.
 */
public class ProgressItem extends Gauge {

    public ProgressItem(String label, boolean interactive, int maxValue, int initialValue) {
        super(label, interactive, maxValue, initialValue);
    }

    public ProgressItem(String label, boolean interactive, int maxValue, int initialValue, Styles style) {
        super(label, interactive, maxValue, initialValue);
        ItemStyler.apply(this, style);
    }
}
