package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The messenger canvas toolkit's base, joined from the twin msn.Widget (which stays out of the
 * build): its text under the member names ListView, ListPanel and MenuCanvas call (owner is
 * canvas, active is keysEnabled, contentX/contentY are padding/scrollOffset, drawFrame is
 * paintBorder, requestRepaint is repaint2, paintWithFont is paintScrolled, layout is tick,
 * measure is getContentHeight, handleKey is setScrollOffset, paint is paintContent,
 * handleKeyEvent is handleKey). They call it Component, a name the portal toolkit holds.
 *
 * Base class for UI widgets that are drawn by hand instead of using LCDUI
 * components:
 *      - handleKey() routes the keys to the widget
 *      - measure() returns the height of the widget
 *      - paint() draws the widget - use scrollOffset to draw below
 *                into content region
 *
 */
public abstract class CanvasComponent {
    public MenuCanvas canvas;
    public boolean keysEnabled = false;
    protected int highlightColor = 0xffffff;
    protected boolean focused = false;
    
    //clip_rect, font, color
    private int [] clipState = new int[4];
    private int savedColor;
    private Font savedFont;
    public int padding, scrollOffset;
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
    
    public abstract void tick();
    
    /**
     * Return the height of the widget
     * @return int
     */
    public abstract int getContentHeight();
    
    protected abstract void setScrollOffset(int keyCode);
    
    /**
     * Forces the small font before painting. scrollOffset is put back afterwards, so a paint that
     * moves it doesn't affect the next frame.
     */
    final void paintScrolled(Graphics graphics, int y) {
        graphics.setFont(Font.getFont(0, 0, Font.SIZE_SMALL));
        int sy = scrollOffset;
        scrollOffset = sy;
        this.paintContent(graphics);
        scrollOffset = sy;
    }

    /**
     * Paint the widget. Use scrollOffset to paint below header
     * @param graphics
     */
    public abstract void paintContent(Graphics graphics);

    protected final void paintBorder(Graphics g, int x, int y, int w, int h) {
        // The caller's color and font are put back, so drawing the frame leaves the Graphics state
        // unchanged.
        int savedColor = g.getColor();
        Font savedFont = g.getFont();
        
        g.setColor(focused ?
                highlightColor : 0x7f7f7f);
        g.setColor(0);
        g.drawRect(x, y, w, h);
        g.setFont(savedFont);
        g.setColor(savedColor);
    }

    /**
     * Repaint the main screen
     */
    public final void repaint2() {
        if (null != canvas) {
            canvas.repaint();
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
    public final void handleKey(int key) {
        if (!keysEnabled) {
            return;
        }
        if (key == 200 || 
                key == -200) {
            if (!focused && key == 200) {
                focused = true;
                repaint2();
                return;
            }
            if (focused && key == -200) {
                focused = false;
                repaint2();
                return;
            }
        }
    }

    protected final void setBackColor(int backColor2) {
        highlightColor = backColor2;
    }
}
