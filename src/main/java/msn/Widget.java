package msn;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Base class for UI widgets that are drawn by hand instead of using LCDUI
 * components:
 *      - handleKey() routes the keys to the widget
 *      - measure() returns the height of the widget
 *      - paint() draws the widget - use contentY to draw below
 *                into content region
 *
 */
public abstract class Widget {
    protected GameCanvas owner;
    public boolean active = false;
    private int backColor = 0xffffff;
    protected boolean focused = false;
    
    //clip_rect, font, color
    private int [] clipState = new int[4];
    private int savedColor;
    private Font savedFont;
    protected int contentX, contentY;
    /**
     * Pairs saveState with restoreState. A restore without a save does nothing, and each save
     * allows one restore.
     */
    private boolean clipSaved;
    
    /**
     * A null Graphics is ignored here and also in restoreState.
     */
    public final void saveState(Graphics graphics) {
        if (null == graphics) {
            return;
        }
        clipState[0] = graphics.getClipX();
        clipState[1] = graphics.getClipY();
        clipState[2] = graphics.getClipWidth();
        clipState[3] = graphics.getClipHeight();
        
        savedFont = graphics.getFont();
        savedColor = graphics.getColor();
        clipSaved = true;
    }
    
    public abstract void layout();
    
    /**
     * Return the height of the widget
     * @return int
     */
    public abstract int measure();
    
    protected abstract void handleKey(int keyCode);
    
    /**
     * Forces the small font before painting. contentY is put back afterwards, so a paint that
     * moves it doesn't affect the next frame.
     */
    final void paintWithFont(Graphics graphics, int y) {
        graphics.setFont(Font.getFont(0, 0, Font.SIZE_SMALL));
        int sy = contentY;
        contentY = sy;
        this.paint(graphics);
        contentY = sy;
    }

    /**
     * Paint the widget. Use contentY to paint below header
     * @param graphics
     */
    public abstract void paint(Graphics graphics);

    protected final void drawFrame(Graphics g, int x, int y, int w, int h) {
        // The caller's color and font are put back, so drawing the frame leaves the Graphics state
        // unchanged.
        int savedColor = g.getColor();
        Font savedFont = g.getFont();
        
        g.setColor(focused ?
                backColor : 0x7f7f7f);
        g.setColor(0);
        g.drawRect(x, y, w, h);
        g.setFont(savedFont);
        g.setColor(savedColor);
    }

    /**
     * Repaint the main screen
     */
    public final void requestRepaint() {
        if (null != owner) {
            owner.repaint();
        }
    }
    
    public final void restoreState(Graphics graphics) {
        if (null == graphics || !clipSaved) {
            return;
        }
        graphics.setClip(clipState[0], clipState[1], clipState[2], clipState[3]);
        graphics.setColor(savedColor);
        graphics.setFont(savedFont);
        clipSaved = false;
    }
    
    /**
     * Only active widgets react. Key 200 gives focus and -200 takes it away; a repeat of either,
     * or any other key, does nothing and causes no repaint.
     */
    public final void handleKeyEvent(int key) {
        if (!active) {
            return;
        }
        if (key == 200 || 
                key == -200) {
            if (!focused && key == 200) {
                focused = true;
                requestRepaint();
                return;
            }
            if (focused && key == -200) {
                focused = false;
                requestRepaint();
                return;
            }
        }
    }

    protected final void setBackColor(int backColor2) {
        backColor = backColor2;
    }
}
