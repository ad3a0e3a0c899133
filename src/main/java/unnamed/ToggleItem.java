package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A label with a toggle or an animation drawn to its left; the label text is shifted right by
 * labelOffset.
 */
public final class ToggleItem extends ScrollLabel implements VisibilityListener {

    private AnimatedSprite animation;
    private int style;
    private int gap = 5;

    /** Label offset */
    private int labelOffset;

    /** Height of the animation or toggle, depending on what is currently being used */
    private int contentHeight;

    /**
     * Shared by all instances. -1 means none; setSelected restores it only when it is above 0.
     */
    private static int savedZOrder = -1;

    
    public ToggleItem(String text, AnimatedSprite animation) {
        super(text);
        this.animation = animation;
        updateLayout();
    }

    public ToggleItem(String text, int style) {
        super(text);
        this.style = style;
        updateLayout();
    }

    public final boolean needsRepaint() {
        if (animation!=null && animation.needsRepaint()) {
            return true;
        }
        return super.needsRepaint();
    }

    /**
     * Draw a toggle at (x, y) with a width and height of (w, h).
     * @param g Graphics instance to use for drawing
     * @param x X coordinate
     * @param y Y coordinate
     * @param w Width
     * @param h Height
     * @param style Style of toggle: 1 is round, 2 is square with a check mark
     */
    private void drawToggle(Graphics g, int x, int y, int w, int h, int style) {
        g.setColor(UiTheme.tintColor);

        if ( style == 1 ) {
            g.fillArc(x, y, w, h, 0, 360);
            g.setColor(UiTheme.paddingLeft);
            g.drawArc(x, y, w, h, 0, 360);
            if (enabled) {
                g.setColor(UiTheme.paddingTop);
                g.fillArc(x + 3, y + 3, w - 6, h - 6, 0, 360);
            }
        }
        else if ( style == 2 ) {
        
            g.fillRect(x, y, w, h);
            g.setColor(UiTheme.paddingLeft);
            g.drawRect(x + 1, y + 1, w - 2, h - 2);
            if (enabled) {
                g.setColor(UiTheme.paddingTop);
                g.drawLine(x + 1, y + 1 * h / 3, x + w / 2, y + h - 1);
                g.drawLine(x + w / 2, y + h - 1, x + w - 1, y - 1);
            }
        }//end if
    }

    /**
     * Update the alignment of the contained items. This should be called each
     * time the internal animation or text string are updated.
     */
    private void updateLayout() {

         contentHeight = 0;
         labelOffset = 0;

        // style 3 leaves no room for a toggle
        if (style != 3 && animation == null) {
            contentHeight = getFont2().getHeight();
            labelOffset = contentHeight + gap;
        } else if ( animation != null ) {
           
                contentHeight = animation.getWidth2() + animation.posY;
                labelOffset = animation.getHeight2() + animation.posX + gap;
           
        }

        setWidth(Math.max(getFont2().getHeight(), contentHeight));
        setHeight(labelOffset + getFont2().stringWidth(text));

        // Forces a repaint with the new layout.
        dirty = true;
    }

    public final void setSelected(boolean selected) {
        super.setSelected(selected);

        // Selecting restores the saved z-order and shows the animation; deselecting hides it.
        if (selected) {
            if (savedZOrder > 0) {
                setZOrder(savedZOrder);
            }
            this.onShow();
        } else {
            setZOrder(getZOrder());
            this.onHide();
        }
    }

    public final void setWidth2(int width) {
        // The label area excludes the space taken by the toggle or animation.
        super.setWidth2(width-labelOffset);
    }

    public final void setEnabled(boolean enabled) {
        // Frame 1 means enabled and frame 0 disabled. Single-frame animations are left as they
        // are.
        if ( animation != null && animation.getSequenceLength() > 1 ) {
            if (enabled) {
                animation.setSequenceIndex(1);
            } else {
                animation.setSequenceIndex(0);
            }
        }
        super.setEnabled(enabled);
    }

    public final void setText(String text) {
        super.setText(text);
        // The label width changed, so labelOffset-based sizes are recomputed.
        updateLayout();
    }

    public final void onShow() {
        // Unselected items stay hidden even when their container is shown.
        if (selected) {
            if ( animation != null && animation instanceof VisibilityListener) {
                animation.onShow();
            }
            super.onShow();
        }
        
    }

    public final void onHide() {
        super.onHide();

        if ( animation != null && animation instanceof VisibilityListener) {
            animation.onHide();
        }
    }
 
    public final void paint(Graphics g) {
        if (active) {
            try {
                if (hasSizer()) {
                    renderer.paintItem(g, this.posX, this.posY, this);
                }
                g.translate(this.posX, this.posY);
                if (animation != null) {
                    animation.paint(g);
                }
                else {
                    // A 1 px margin on each side. For example, a 16 px font draws a 14 px toggle
                    // at (1, 1).
                    int dim = getFont2().getHeight() - 2;
                    drawToggle(g, 1, 1, dim, dim, style);
                }
                // The origin is now shifted by labelOffset from the entry origin, so the label is
                // drawn to the right of the toggle.
                g.translate(-this.posX + labelOffset, -this.posY);
                super.paint(g);
                // This line and the next return the origin to where it was on entry.
                g.translate(-(-this.posX + labelOffset), this.posY);
                g.translate(-this.posX, -this.posY);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        dirty = false;
    }
}
