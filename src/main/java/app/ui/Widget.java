/*
 * Base class for list widgets: it holds position, the owning canvas, enabled and focus state, and
 * a single saved slot for the graphics clip, font and colour. Subclasses bracket their painting
 * with saveState and restoreState. Subclasses supply size, reset, painting and key handling.
 */
package app.ui;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public abstract class Widget {

    protected int x;
    protected int y;

    protected CanvasScreen owner;
    public boolean enabled = false;

    private int[] savedClip = new int[4];
    private Font savedFont;
    private int savedColor;
    private boolean stateSaved;
    private int focusColor = 0x00FFFFFF;
    protected boolean focused = false;

    public abstract int getHeight2();

    public abstract void setHeight(int height);

    public abstract void setWidth(int width);

    public abstract void reset();

    public abstract void paint(Graphics g);

    /**
     * Paints shifted up by offsetY with the small default font, then puts y back so the widget's
     * stored position is unchanged.
     */
    final void paintAt(Graphics g, int offsetY) {
        g.setFont(Font.getFont(0, 0, 8));
        int savedY = y;
        y -= offsetY;
        paint(g);
        y = savedY;
    }

    public final void repaint() {
        if (null != owner) {
            owner.repaint();
        }
    }

    /**
     * One slot only: a second save before a restore overwrites the first, and restoreState acts
     * once per save.
     */
    public final void saveState(final Graphics g) {
        if (null == g) {
            return;
        }
        savedClip[0] = g.getClipX();
        savedClip[1] = g.getClipY();
        savedClip[2] = g.getClipWidth();
        savedClip[3] = g.getClipHeight();
        savedFont = g.getFont();
        savedColor = g.getColor();
        stateSaved = true;
    }

    public final void restoreState(final Graphics g) {
        if ((null == g) || !stateSaved) {
            return;
        }
        g.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
        g.setColor(savedColor);
        g.setFont(savedFont);
        stateSaved = false;
    }

    protected abstract void handleKey(final int key);

    protected final void setFocusColor(final int theColor) {
        focusColor = theColor;
    }

    protected final void drawBorder(final Graphics g, final int borderX,
            final int borderY, final int borderWidth, final int borderHeight) {
        // Draws the rectangle, then puts back the caller's colour and font.
        final int color = g.getColor();
        final Font font = g.getFont();
        g.setColor(focused ? focusColor : 0x007F7F7F);
        g.setColor(0x00000000);
        g.drawRect(borderX, borderY, borderWidth, borderHeight);
        g.setFont(font);
        g.setColor(color);
    }

    // 200 means focus gained, -200 focus lost
    public final void onFocusEvent(final int event) {
        // Disabled widgets ignore focus events, and repaint is asked for only when the focus state
        // actually changes; other event values are ignored.
        if (!enabled) {
            return;
        }
        if ((200 == event) || (-200 == event)) {
            if (!focused && (200 == event)) {
                focused = true;
                repaint();
            }
            else if (focused && (-200 == event)) {
                focused = false;
                repaint();
            }
        }
    }
}
