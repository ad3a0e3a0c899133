package msn;

import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * Holder for a style: keys, values, font and flags
 *
 */
final class StyleSpec {

    /**
     * Fields are package-private and are set only by the constructor.
     */
    Vector keys, values;
    Font font;
    int flags;
 
    StyleSpec(Vector k, Vector v, Font f, int b, boolean l) {
        this.keys = k;
        this.values = v;
        this.font = f;
        this.flags = b;
    }
}
