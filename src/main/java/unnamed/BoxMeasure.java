/*
 * Tracks a component's outer position and size, its optional minimum and maximum sizes with four
 * flags saying which are active, and three margin layers plus a border width that lie between the
 * outer box and the content. Changing a margin or the border first reads the current inner size,
 * then updates the spacing, then applies that inner size again, so the content keeps its size, the
 * outer size moves by the change, and the owner is told. applyWidth and applyHeight take a content
 * size and add spacing before clamping; clampWidth and clampHeight take an outer size. The owner's
 * labelHeight adds to vertical spacing, and its focus state widens fillBounds.
 */
package unnamed;

/**
 * Packed layout measurements: sizes keep width in the high 16 bits and height in the low 16 bits;
 * each margin int holds one byte per side.
 */
public final class BoxMeasure {
    private final Component owner;
    private int originX;
    private int originY;
    /**
     * Stored and returned as given; it takes no part in the packed size arithmetic.
     */
    private int width;
    private int packedSize;
    private int packedMax;
    private int packedMin;
    private int marginA;
    private int marginB;
    private int borderWidth;
    private int marginC;
    /**
     * Set when the max width in packedMax's high half is active; hasMinX marks the max height in
     * its low half, hasMaxY the min width in packedMin's high half, and hasMinY the min height in
     * packedMin's low half.
     */
    private boolean hasMaxX;
    private boolean hasMinX;
    private boolean hasMaxY;
    private boolean hasMinY;

    /**
     * The two arguments turn on the min-width and max-height checks from the start, while
     * packedMin and packedMax are still zero.
     */
    public BoxMeasure(Component owner, boolean hasMaxY, boolean hasMinX) {
        this.owner = owner;
        this.hasMaxX = false;
        this.hasMinX = false;
        this.hasMaxY = false;
        this.hasMinY = false;
        this.hasMaxY = hasMaxY;
        this.hasMinX = hasMinX;
    }

    public final void setOrigin(int x, int y) {
        this.originX = x;
        this.originY = y;
    }

    public final void setWidth(int width) {
        this.width = width;
    }

    public final int getWidth() {
        return this.width;
    }

    public final int getOriginX() {
        return this.originX;
    }

    public final int getOriginY() {
        return this.originY;
    }

    /**
     * Low half of packedSize, the height.
     */
    public final int getSize() {
        return this.packedSize & 65535;
    }

    /**
     * High half of packedSize, the width.
     */
    public final int getMaxSize() {
        return this.packedSize >>> 16;
    }

    /**
     * When a min height is active, the max height is raised to at least that value; for example,
     * min 40 and height 30 store 40.
     */
    public final void setMaxBounds(int width, int height) {
        this.restrictMaxWidth(width);
        this.packedMax &= -65536;
        if (this.hasMinY) {
            this.packedMax |= Math.max(this.packedMin & 65535, height) & 65535;
        } else {
            this.packedMax |= height & 65535;
        }
        this.hasMinX = true;
    }

    /**
     * Turns the max checks off but leaves the stored limits in place; resetMinFlags does the same
     * for the minimums.
     */
    public final void resetMaxFlags() {
        this.hasMaxX = false;
        this.hasMinX = false;
    }

    public final void resetMinFlags() {
        this.hasMaxY = false;
        this.hasMinY = false;
    }

    /**
     * When a min width is active, the max width becomes at least that value; for example, min 50
     * and width 30 store 50, so the maximum never falls below the minimum.
     */
    public final void restrictMaxWidth(int width) {
        this.packedMax &= 65535;
        if (this.hasMaxY) {
            this.packedMax |= (Math.max(this.packedMin >>> 16, width) & 65535) << 16;
        } else {
            this.packedMax |= (width & 65535) << 16;
        }
        this.hasMaxX = true;
    }

    /**
     * When a max height is active, the min height is capped to it.
     */
    public final void setMinBounds(int width, int height) {
        this.restrictMinWidth(width);
        this.packedMin &= -65536;
        if (this.hasMinX) {
            this.packedMin |= Math.min(this.packedMax & 65535, height) & 65535;
        } else {
            this.packedMin |= height & 65535;
        }
        this.hasMinY = true;
    }

    /**
     * When a max width is active, the min width is capped to it.
     */
    public final void restrictMinWidth(int width) {
        this.packedMin &= 65535;
        if (this.hasMaxX) {
            this.packedMin |= (Math.min(this.packedMax >>> 16, width) & 65535) << 16;
        } else {
            this.packedMin |= (width & 65535) << 16;
        }
        this.hasMaxY = true;
    }

    // A sides value of 0 sets all four bytes; otherwise flags 16, 32, 4 and 8 select single bytes.
    public final void setMarginA(int value, int sides) {
        if (value < 0) {
            throw new IllegalArgumentException();
        }
        // Inner sizes are read before the spacing changes; for example, outer width 100 with 10 of
        // horizontal spacing gives inner 90, and raising the spacing to 20 makes the outer width
        // 110 when no limit applies.
        int innerWidth = this.getInnerWidth();
        int innerHeight = this.getInnerHeight();
        // Bits 24-31 hold the leading vertical margin (added to y), bits 16-23 the trailing
        // vertical, bits 8-15 the leading horizontal (added to x) and bits 0-7 the trailing
        // horizontal.
        if (sides == 0) {
            this.marginA = 0;
            this.marginA |= value << 24;
            this.marginA |= value << 16;
            this.marginA |= value << 8;
            this.marginA |= value;
        } else {
            if ((sides & 16) != 0) {
                // Each mask clears only the byte about to be written, so the other sides keep
                // their values, and several side flags can be combined in one call.
                this.marginA &= 16777215;
                this.marginA |= value << 24;
            }
            if ((sides & 32) != 0) {
                this.marginA &= -16711681;
                this.marginA |= value << 16;
            }
            if ((sides & 4) != 0) {
                this.marginA &= -65281;
                this.marginA |= value << 8;
            }
            if ((sides & 8) != 0) {
                this.marginA &= -256;
                this.marginA |= value;
            }
        }
        this.applyWidth(innerWidth);
        this.applyHeight(innerHeight);
        this.owner.notifyUpdated();
    }

    /**
     * Uses the same packing and side flags as setMarginA, for the second layer, which
     * fillBoundsWithMargins also subtracts.
     */
    public final void setMarginB(int value, int sides) {
        if (value < 0) {
            throw new IllegalArgumentException();
        }
        int innerWidth = this.getInnerWidth();
        int innerHeight = this.getInnerHeight();
        if (sides == 0) {
            this.marginB = 0;
            this.marginB |= value << 24;
            this.marginB |= value << 16;
            this.marginB |= value << 8;
            this.marginB |= value;
        } else {
            if ((sides & 16) != 0) {
                this.marginB &= 16777215;
                this.marginB |= value << 24;
            }
            if ((sides & 32) != 0) {
                this.marginB &= -16711681;
                this.marginB |= value << 16;
            }
            if ((sides & 4) != 0) {
                this.marginB &= -65281;
                this.marginB |= value << 8;
            }
            if ((sides & 8) != 0) {
                this.marginB &= -256;
                this.marginB |= value;
            }
        }
        this.applyWidth(innerWidth);
        this.applyHeight(innerHeight);
        this.owner.notifyUpdated();
    }

    /**
     * The border counts on both sides of each axis, so a border of 2 adds 4 to the outer width
     * when the inner width is fixed.
     */
    public final void setBorderWidth(int width) {
        int innerWidth = this.getInnerWidth();
        int innerHeight = this.getInnerHeight();
        this.borderWidth = width;
        this.applyWidth(innerWidth);
        this.applyHeight(innerHeight);
        this.owner.notifyUpdated();
    }

    /**
     * The third layer counts in the outer size, in getX and in getY, but neither fillBounds method
     * subtracts it.
     */
    public final void setMarginC(int value, int sides) {
        if (value < 0) {
            throw new IllegalArgumentException();
        }
        int innerWidth = this.getInnerWidth();
        int innerHeight = this.getInnerHeight();
        if (sides == 0) {
            this.marginC = 0;
            this.marginC |= value << 24;
            this.marginC |= value << 16;
            this.marginC |= value << 8;
            this.marginC |= value;
        } else {
            if ((sides & 16) != 0) {
                this.marginC &= 16777215;
                this.marginC |= value << 24;
            }
            if ((sides & 32) != 0) {
                this.marginC &= -16711681;
                this.marginC |= value << 16;
            }
            if ((sides & 4) != 0) {
                this.marginC &= -65281;
                this.marginC |= value << 8;
            }
            if ((sides & 8) != 0) {
                this.marginC &= -256;
                this.marginC |= value;
            }
        }
        this.applyWidth(innerWidth);
        this.applyHeight(innerHeight);
        this.owner.notifyUpdated();
    }

    /**
     * The limits clamp the outer value, not the content; for example, max 120, min 40, inner 100
     * and spacing 30 give min(120, 130) = 120, then max(40, 120) = 120.
     */
    public final void applyWidth(int width) {
        if (this.hasMaxX) {
            width = Math.min(this.packedMax >>> 16, width + this.sumMargins(0));
        }
        if (this.hasMaxY) {
            // Spacing is added here only when the max branch has not already added it.
            width = Math.max(this.packedMin >>> 16, this.hasMaxX ? width : width + this.sumMargins(0));
        }
        // With neither limit active, no branch above has added the spacing yet.
        if (!this.hasMaxX && !this.hasMaxY) {
            width += this.sumMargins(0);
        }
        this.packedSize &= 65535;
        this.packedSize |= (width & 65535) << 16;
    }

    /**
     * Works like applyWidth but on the low half, using the max and min height.
     */
    public final void applyHeight(int height) {
        if (this.hasMinX) {
            height = Math.min(this.packedMax & 65535, height + this.sumMargins(1));
        }
        if (this.hasMinY) {
            height = Math.max(this.packedMin & 65535, this.hasMinX ? height : height + this.sumMargins(1));
        }
        if (!this.hasMinX && !this.hasMinY) {
            height += this.sumMargins(1);
        }
        this.packedSize &= -65536;
        this.packedSize |= height & 65535;
    }

    /**
     * Takes an outer width, so no spacing is added before clamping.
     */
    public final void clampWidth(int width) {
        if (this.hasMaxX) {
            width = Math.min(this.packedMax >>> 16, width);
        }
        if (this.hasMaxY) {
            width = Math.max(this.packedMin >>> 16, width);
        }
        this.packedSize &= 65535;
        this.packedSize |= (width & 65535) << 16;
    }

    public final void clampHeight(int height) {
        if (this.hasMinX) {
            height = Math.min(this.packedMax & 65535, height);
        }
        if (this.hasMinY) {
            height = Math.max(this.packedMin & 65535, height);
        }
        this.packedSize &= -65536;
        this.packedSize |= height & 65535;
    }

    /**
     * Goes negative when the spacing exceeds the stored width.
     */
    public final int getInnerWidth() {
        return this.getMaxSize() - this.sumMargins(0);
    }

    public final int getInnerHeight() {
        return (this.packedSize & 65535) - this.sumMargins(1);
    }

    // Axis 0 is horizontal, anything else vertical.
    private int sumMargins(int axis) {
        // Both sides are summed: the leading bytes and border from getHorizontalMargin, then each
        // layer's trailing byte and the border again. The vertical sum also includes labelHeight
        // once.
        if (axis == 0) {
            int margin = this.getHorizontalMargin();
            return margin + ((this.marginA & 255) + (this.marginB & 255) + (this.marginC & 255) + this.borderWidth);
        }
        int margin = this.getVerticalMargin();
        return margin + ((this.marginA >>> 16 & 255) + (this.marginB >>> 16 & 255) + (this.marginC >>> 16 & 255) + this.borderWidth);
    }

    public final int getX() {
        return this.originX + this.getHorizontalMargin();
    }

    public final int getY() {
        return this.originY + this.getVerticalMargin();
    }

    /**
     * Gives the area inside marginA only, pushed down by labelHeight; for example, outer width 100
     * with leading 5 and trailing 3 gives x = originX + 5 and width 92.
     */
    public final void fillBounds(Rect rect) {
        rect.x = this.originX + (this.marginA >>> 8 & 255);
        rect.y = this.originY + ((this.marginA & -16777216) >>> 24) + this.owner.labelHeight;
        rect.width = this.getMaxSize() - (this.marginA >>> 8 & 255) - (this.marginA & 255);
        rect.height = (this.packedSize & 65535) - ((this.marginA & -16777216) >>> 24) - (this.marginA >>> 16 & 255) - this.owner.labelHeight;
        // When focused, the rectangle grows by borderWidth on every side.
        if (this.owner.isFocused()) {
            rect.x -= this.borderWidth;
            rect.y -= this.borderWidth;
            rect.width += this.borderWidth << 1;
            rect.height += this.borderWidth << 1;
        }
    }

    /**
     * Gives the area inside marginA and marginB, with no adjustment for focus.
     */
    public final void fillBoundsWithMargins(Rect rect) {
        rect.x = this.originX + (this.marginA >>> 8 & 255) + (this.marginB >>> 8 & 255);
        rect.y = this.originY + ((this.marginA & -16777216) >>> 24) + ((this.marginB & -16777216) >>> 24) + this.owner.labelHeight;
        rect.width = this.getMaxSize() - (this.marginA >>> 8 & 255) - (this.marginA & 255) - (this.marginB >>> 8 & 255) - (this.marginB & 255);
        rect.height = (this.packedSize & 65535) - ((this.marginA & -16777216) >>> 24) - (this.marginA >>> 16 & 255) - (this.marginB >>> 16 & 255) - ((this.marginB & -16777216) >>> 24) - this.owner.labelHeight;
    }

    /**
     * Leading horizontal spacing only, which is the x offset of the content.
     */
    public final int getHorizontalMargin() {
        return (this.marginA >>> 8 & 255) + (this.marginB >>> 8 & 255) + (this.marginC >>> 8 & 255) + this.borderWidth;
    }

    /**
     * Leading vertical spacing, which includes labelHeight.
     */
    public final int getVerticalMargin() {
        return ((this.marginA & -16777216) >>> 24) + ((this.marginB & -16777216) >>> 24) + ((this.marginC & -16777216) >>> 24) + this.owner.labelHeight + this.borderWidth;
    }

    static int getWidthField(BoxMeasure box) {
        return box.width;
    }

    /**
     * Returns all four packed bytes as one int.
     */
    static int getMarginAField(BoxMeasure box) {
        return box.marginA;
    }
}
