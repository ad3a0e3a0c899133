/*
 * Holds one layout record: child and line vectors, a font, an index and a visibility flag, which
 * takes the constructor's scrolled argument; the owner and completed arguments are not stored.
 */
package app.ui;

import java.util.Vector;

import javax.microedition.lcdui.Font;

final class TextLayout {

    Font font;
    int index;
    boolean visible;
    Vector children;
    Vector lines;

    TextLayout(final ListItem owner, final Vector children, final Vector lines,
            final Font font, final int index, final boolean scrolled,
            final boolean completed) {
        super();
        this.children = children;
        this.lines = lines;
        this.font = font;
        this.index = index;
        this.visible = scrolled;
    }
}
