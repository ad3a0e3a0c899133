/*
 * A labelled widget on top of AnimatedSprite that paints a background box and its text, and turns
 * bound events into selection changes and callbacks. setBounds checks codes 1, 2 and 4 against the
 * key codes registered with addKeyCode. It then updates the selected state and fires the left, up,
 * down and select listeners with their Box payload filled in. The select listener fires only when
 * a 4 or 32 code arrives while the label is selected. The selected and visible states pick both
 * the sprite frame and the colours used by paint, and an alignment of -1 turns the background box
 * off.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextLabel extends AnimatedSprite implements BoundsListener {
    /**
     * Unused slots hold 0, and addKeyCode always leaves at least one free slot.
     */
    private int[] keyCodes = new int[3];
    private int keyCount = 0;
    public Box selectEvent;
    public CallbackListener selectListener;
    private Box upEvent;
    private CallbackListener upListener;
    private Box leftEvent;
    private CallbackListener leftListener;
    private Box downEvent;
    private CallbackListener downListener;
    private boolean selected2 = false;
    private StringBuffer text;

    /**
     * 17 is Graphics.HCENTER | Graphics.TOP; paint tests only the LEFT and RIGHT bits and
     * otherwise centres the text.
     */
    public int alignment3 = 17;

    private TextLabel(StringBuffer text, int height, int width) {
        this.text = text;
        this.setHeight(height);
        this.setWidth(width);
        this.alignment = UiTheme.whiteColor;
    }

    public TextLabel(String text, int height, int width) {
        this(new StringBuffer(text), height, width);
    }

    /**
     * Without a theme font, the size follows the text: height gets the string width plus 5 and
     * width the font height, matching paint's use of getHeight2 as the horizontal extent. With a
     * theme font, the fixed cursorY and cursorX sizes are used and the background box is turned
     * off.
     */
    private TextLabel(StringBuffer text) {
        this.text = text;
        if (UiTheme.defaultFont == null) {
            this.setHeight(this.getFont2().stringWidth(this.text.toString()) + 5);
            this.setWidth(this.getFont2().getHeight());
            this.alignment = UiTheme.whiteColor;
        } else {
            this.setHeight(UiTheme.cursorY);
            this.setWidth(UiTheme.cursorX);
            this.alignment = -1;
        }
    }

    public TextLabel(String text) {
        this(new StringBuffer(text));
    }

    /**
     * The array grows by 3 as soon as it fills: with length 3, the third code sets keyCount to 3
     * and a new array of 6 is made, so the next write has room.
     */
    public final void addKeyCode(int keycode) {
        this.keyCodes[this.keyCount] = keycode;
        ++this.keyCount;

        if (this.keyCount > this.keyCodes.length - 1) {
            int[] newKeyCodes = new int[this.keyCodes.length + 3];
            for (int i = 0; i < this.keyCodes.length; ++i) {
                newKeyCodes[i] = this.keyCodes[i];
            }
            this.keyCodes = newKeyCodes;
        }
    }

    /**
     * Every slot is scanned, not only the first keyCount, and unused slots hold 0.
     */
    private boolean hasKeyCode(int keycode) {
        for (int i = 0; i < this.keyCodes.length; ++i) {
            if (this.keyCodes[i] == keycode) {
                return true;
            }
        }
        return false;
    }

    public final String getDisplayName() {
        return this.text.toString();
    }

    public final void setBounds(int keyCode, int x, int y, int height) {
        // Codes with a bit in 7 (1, 2 or 4) are ignored unless x is a registered key code; 8, 16
        // and 32 skip this check.
        if ((keyCode & 7) != 0) {
            if (!this.hasKeyCode(x)) {
                return;
            }
        }

        switch (keyCode) {
            case 1:
            case 8:
                this.setSelected2(true);
                if (this.leftListener != null) {
                    if (this.leftEvent != null) {
                        this.leftEvent.y = keyCode;
                        this.leftEvent.x = x;
                        this.leftEvent.setSize(y, height);
                    }
                    this.leftListener.onResult(this.leftEvent);
                }
                break;
            case 2:
            case 16:
                if (this.upListener != null) {
                    if (this.upEvent != null) {
                        this.upEvent.y = keyCode;
                        this.upEvent.x = x;
                        this.upEvent.setSize(y, height);
                    }
                    this.upListener.onResult(this.upEvent);
                }
                break;
            case 4:
            case 32:
                // The selection is read before it is cleared, so that a 4 or 32 code following a 1
                // or 8 code can still fire the select listener.
                boolean wasSelected = this.selected2;
                this.setSelected2(false);
                if (this.downListener != null) {
                    if (this.downEvent != null) {
                        this.downEvent.y = keyCode;
                        this.downEvent.x = x;
                        this.downEvent.setSize(y, height);
                    }
                    this.downListener.onResult(this.downEvent);
                }
                if (wasSelected && this.selectListener != null) {
                    if (this.selectEvent != null) {
                        this.selectEvent.y = keyCode;
                        this.selectEvent.x = x;
                        this.selectEvent.setSize(y, height);
                    }
                    this.selectListener.onResult(this.selectEvent);
                }
                break;
        }

        // Runs for every code that passed the filter, including codes that no case handles.
        this.postEvent(1, x, 0, 0);
    }

    public final void setListeners(Box box, CallbackListener listener) {
        this.selectEvent = box;
        this.selectListener = listener;
    }

    private void paintBackground(Graphics g) {
        // The first white fill is painted over at once by the state colour. Drawing to w - 1 and h
        // - 1 keeps the black outline inside the label's bounds.
        if (this.alignment != -1) {
            int w = this.getHeight2();
            int h = this.getWidth2();
            int tx = this.posX;
            int ty = this.posY;

            g.translate(tx, ty);

            g.setColor(UiTheme.whiteColor);
            g.fillRect(0, 0, w - 1, h - 1);

            if (this.selected2) {
                g.setColor(UiTheme.accentColor);
            } else if (!this.visible) {
                g.setColor(UiTheme.highlightColor);
            } else {
                g.setColor(UiTheme.whiteColor);
            }
            g.fillRect(0, 0, w - 1, h - 1);
            g.setColor(UiTheme.blackColor);
            g.drawRect(0, 0, w - 1, h - 1);

            g.translate(-tx, -ty);
        }
    }

    public final void setVisible(boolean visible) {
        // With three or more frames, frame 0 shows the visible state and frame 2 the hidden one.
        if (this.getSequenceLength() > 2) {
            if (visible) {
                this.setSequenceIndex(0);
            } else {
                this.setSequenceIndex(2);
            }
        }

        super.setVisible(visible);
    }

    public final void setSelected(boolean value) {
        if (!value) {
            this.setSelected2(false);
        }
    }

    /**
     * Setting an image turns off the drawn background box, so the sprite frame shows instead.
     */
    public final void setImage(Image image, int width, int height) throws NullPointerException,
            IllegalArgumentException {
        super.setImage(image, width, height);
        this.alignment = -1;
    }

    private void setTextBuffer(StringBuffer buffer) {
        this.text = buffer;
        super.dirty = true;
    }

    private void setSelected2(boolean b) {
        this.selected2 = b;
        // With two or more frames, frame 1 marks the selected state and frame 0 the normal one.
        if (this.getSequenceLength() >= 2) {
            if (this.selected2) {
                this.setSequenceIndex(1);
            } else {
                this.setSequenceIndex(0);
            }
        }
        super.dirty = true;
    }

    public final void setText(String str) {
        this.setTextBuffer(new StringBuffer(str));
        super.dirty = true;
    }

    public final void setActive(boolean value) {
        if (!value) {
            this.setSelected2(false);
        }
        super.setActive(value);
    }

    public final void paint(Graphics g) {
        if (this.active) {
            try {
                int clipW = g.getClipWidth();
                int clipH = g.getClipHeight();
                int clipX = g.getClipX();
                int clipY = g.getClipY();
   
                // The clip is narrowed to the label so long text is cut at its edges; the saved
                // clip is put back after drawing.
                g.clipRect(this.posX, this.posY, this.getHeight2(), this.getWidth2());
                super.paint(g);
                this.paintBackground(g);

                int x = this.posX + this.getHeight2() / 2;
                // Subtracting half the font height centres the line vertically, since the text is
                // drawn with a TOP anchor.
                int y = this.posY + this.getWidth2() / 2 - this.getFont2().getHeight() / 2;
                int anchor = Graphics.HCENTER | Graphics.TOP;

                if ((this.alignment3 & Graphics.LEFT) != 0) {
                    x = this.posX;
                    anchor = Graphics.LEFT | Graphics.TOP;
                } else if ((this.alignment3 & Graphics.RIGHT) != 0) {
                    x = this.posX + this.getHeight2();
                    anchor = Graphics.RIGHT | Graphics.TOP;
                }

                g.setFont(this.getFont2());

                if (UiTheme.showHints && this.visible) {
                    g.setColor(UiTheme.shadowColor);
                    g.drawString(this.text.toString(), x + 1, y + 1, anchor);
                }

                // The text colour follows state: lightColor when selected, borderColor when
                // hidden, otherwise the value from getZOrder().
                if (this.selected2) {
                    g.setColor(UiTheme.lightColor);
                } else if (!this.visible) {
                    g.setColor(UiTheme.borderColor);
                } else {
                    g.setColor(this.getZOrder());
                }
                g.drawString(this.text.toString(), x, y, anchor);

                g.setClip(clipX, clipY, clipW, clipH);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.dirty = false;
    }
}
