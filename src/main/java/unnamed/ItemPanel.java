/*
 * A panel that wraps one content component chosen by mode: an implicit selection list, a text box,
 * or nothing, in which case its own label is shown. initContent builds and adds the content at
 * construction, and most setters forward to it. In list mode the panel listens for the list's
 * commands; an implicit choice sets confirmed and then dismissed, a flag that is read through
 * synchronized methods. handleSelect maps pointer coordinates onto list rows.
 */
package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import com.zenvilor.micro.text.AnimatedImage;

public final class ItemPanel extends ItemContainer implements
    CommandListener2 {

    /**
     * Set when an implicit list command arrives or through setConfirmed.
     */
    private boolean confirmed = false;

    /**
     * Set only by updateScroll and read through isDismissed; both are synchronized, so other
     * threads see the change.
     */
    boolean dismissed = false;
    boolean pending = false;
    // 0: selection list, 1 and 2: text, 3: no content.
    protected int mode;
    private Component content;
    private AnimatedImage icon;

    ItemPanel(String labelText, int mode) {
        super(null);
        this.mode = mode;
        initContent();
    }

    /**
     * Maps a pointer position in data[3] (x) and data[4] (y) to a list row, in list mode only. The
     * value from layout.getWidth() is tested as Graphics anchor bits to shift the origin, so
     * HCENTER with a max size of 100 moves it left by 50. The coordinates in data are rewritten in
     * place. Rows are found by adding up heights: with rows of 12, y = 15 falls in row 1. Points
     * outside the panel, past the last row, or on a disabled or hidden row return false.
     */
    protected final boolean handleSelect(int[] data) {
        if (mode != 0) {
            return false;
        }
        int anchor = this.layout.getWidth();
        int anchorX = this.layout.getOriginX();
        int anchorY = this.layout.getOriginY();

        if ((anchor & Graphics.HCENTER) != 0) {
            anchorX -= getLayout().getMaxSize() / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            anchorX -= getLayout().getMaxSize();
        }

        if ((anchor & Graphics.BOTTOM) != 0) {
            anchorY -= getLayout().getSize();
        }

        if ((anchor & Graphics.VCENTER) != 0) {
            anchorY -= getLayout().getSize() / 2;
        }

        data[3] -= anchorX;
        data[4] -= anchorY;

        if (data[3] < 0 || data[4] < 0
            || data[3] >= getLayout().getMaxSize() ||
            data[4] >= getLayout().getSize()) {

            return false;
        }

        int choosen = -1;
        int offset = 0;
        int count = getChoice().size();
        Component selected = null;

        for (int i = 0; i < count; i++) {
            selected = ((SelectList) getChoice()).getItem(i);
            if (data[4] >= offset && data[4] <
                offset + selected.getLayout().getSize()) {

                choosen = i;
                break;
            }
            offset += selected.getLayout().getSize();
        }

        if (choosen == -1 || !selected.isEnabled() || !selected.isShown()) {
            return false;
        }

        ((SelectList) getChoice()).setSelectedIndex(choosen, true);
        onSelect();
        return true;
    }

    /**
     * initContent casts the given choice to SelectList, so any other AbstractChoice throws
     * ClassCastException.
     */
    ItemPanel(String labelText, AbstractChoice content) {
        super(null);
        mode = 0;
        this.content = content;
        initContent();
    }

    private void initContent() {
        setAutoScroll(true);

        // Mode 0 installs this panel as the list's command listener, which routes commands to
        // onCommand. Modes 1 and 2 differ only in whether the text box is selected, and mode 3
        // adds nothing. Any other mode makes the constructor throw IllegalArgumentException.
        switch (mode) {
            case 3:
                break;
            case 0:
                if (content == null) {
                    content = new SelectList(Choice.IMPLICIT);
                }
                SelectList cl = (SelectList) content;
                cl.setFont2(ScreenCanvas.defaultFont());
                cl.gap = 1;
                cl.setFitPolicy(Choice.TEXT_WRAP_OFF);
                cl.setCommandListener2(this);
                cl.layout.setMarginA(0, 0);
                cl.layout.setMarginB(0, 0);
                cl.setBackground(-1);
                cl.enableWrap(true);

                addItem(content);
                selectItem(0);
                break;
            case 1:
                if (content == null) {
                    content = new SmileyTextBox("");
                }
                addItem(content);
                break;
            case 2:
                if (content == null) {
                    content = new SmileyTextBox("");
                }
                addItem(content);
                selectItem(0);
                break;
            default:
                throw new IllegalArgumentException();
        }

        if (content != null) {
            content.setFont2(ScreenCanvas.defaultFont());
        }
    }

    /**
     * Null in the text modes and in mode 3, where the content is a text box or absent.
     */
    public final Choice getChoice() {
        if (content instanceof Choice) {
            return (Choice) content;
        } else {
            return null;
        }
    }

    public final void findNextSelectable(int beg, boolean forward) {
        if (content instanceof SelectList) {
            ((SelectList) content).setMarked(beg, true);
        }
    }

    public final void setActive(boolean flag) {
        super.setActive(flag);
        if (content != null) {
            content.setActive(flag);
        }
    }

    public final void setScrollOffset(int offset) {
        if (content != null) {
            content.setScrollOffset(offset);
        }
    }

    public final void setLineSpacing(int gap) {
        super.setLineSpacing(gap);
        if (content != null) {
            content.setLineSpacing(gap);
        }
    }

    public final void resetDefaults() {
        super.resetDefaults();

        if (content != null) {
            content.setLineSpacing(content.getScrollOffset());
        }

        // Each mode reads its own group of three slots: the first sets background and label color,
        // the second scroll offset and line spacing, and the third both size values.
        switch (mode) {
            case 2:
                setBackground(ScreenCanvas.colorAt(42));
                setScrollOffset(ScreenCanvas.colorAt(43));
                setLabelColor(ScreenCanvas.colorAt(42));
                setLineSpacing(ScreenCanvas.colorAt(43));
                setSize(ScreenCanvas.colorAt(44),
                    ScreenCanvas.colorAt(44));
                break;
            case 3:
            case 1:
                setBackground(ScreenCanvas.colorAt(39));
                setScrollOffset(ScreenCanvas.colorAt(40));
                setLabelColor(ScreenCanvas.colorAt(39));
                setLineSpacing(ScreenCanvas.colorAt(40));
                setSize(ScreenCanvas.colorAt(41),
                    ScreenCanvas.colorAt(41));
                break;
            case 0:
                setBackground(ScreenCanvas.colorAt(36));
                setScrollOffset(ScreenCanvas.colorAt(37));
                setLabelColor(ScreenCanvas.colorAt(36));
                setLineSpacing(ScreenCanvas.colorAt(37));
                setSize(ScreenCanvas.colorAt(38),
                    ScreenCanvas.colorAt(38));
                break;
            default:
                break;
        }
    }

    public final void setLabelText(String text) {
        if (content != null) {
            content.setLabelText(text);
        } else {
            super.setLabelText(text);
        }
    }

    /**
     * Replaces the icon shown on the panel; null only removes the old one.
     */
    public final void setIcon(AnimatedImage icon) {
        // Runs only when an old icon exists and walks from the end, so a removal does not shift
        // the indexes still to be visited; every copy of the old icon is removed.
        for (int i = getItemCount() - 1; i >= 0 && this.icon != null; i--) {
            if (getItem(i) == this.icon) {
                removeItem(i);
            }
        }
        this.icon = icon;
        if (icon != null) {
            addItem(icon);
        }
    }

    public final void setHint(String hint) {
        // Only modes 1 and 2 hold a SmileyTextBox, since initContent creates one for them and the
        // choice constructor forces mode 0; other modes ignore the hint.
        if (mode == 1 ||
            mode == 2) {

            ((SmileyTextBox) content).setText(hint);
        }
    }

    final void setConfirmed(boolean confirmed) {
        this.confirmed = confirmed;
    }

    public final boolean isConfirmed() {
        return confirmed;
    }

    public final synchronized boolean isDismissed() {
        return dismissed;
    }

    /**
     * Calling it again after the first time has no further effect.
     */
    public final synchronized void updateScroll() {
        if (!dismissed) {
            dismissed = true;
        }
    }

    public final void onCommand(Command cmd, Component source) {
        if (mode == 0) {
            // Only IMPLICIT list commands confirm and dismiss the panel; that case falls into
            // default, which does nothing more.
            switch (((AbstractChoice) source).choiceType) {
                case Choice.IMPLICIT:
                    confirmed = true;
                    updateScroll();
                default:
                    break;
            }
        }
    }

    /**
     * A single-line label whose background is -1, the value that paintBackground treats as no
     * fill.
     */
    protected final SmileyTextBox createLabel() {
        SmileyTextBox label = new SmileyTextBox();
        label.setFont2(Font.getFont(
            ScreenCanvas.toFontFace(0),
            ScreenCanvas.toFontStyle(2),
            ScreenCanvas.toFontSize(8)));
        label.setSingleLine(1);
        label.layout.setMarginC(2, 12);
        label.setBackground(-1);
        return label;
    }

    protected final boolean isLabelShown() {
        return content == null;
    }

    protected final void paintBackground(Graphics g, Rect clip) {
        // -1 means no background; any other value fills the clip with corners of arc size 10.
        if (getBackground() != -1) {
            g.setColor(getBackground());
            g.fillRoundRect(clip.x, clip.y, clip.width, clip.height, 10, 10);
        }
    }

    protected final void paintFrame(Graphics g, Rect area, Rect clip) {
        // The value from getPrefWidth(true) is used as the frame color, with -1 meaning no frame;
        // width and height are reduced by 1 so the outline stays inside area.
        if (getPrefWidth(true) != -1) {
            g.setColor(getPrefWidth(true));
            g.drawRoundRect(area.x, area.y, area.width - 1, area.height - 1,
                10, 10);
        }
    }
}
