/*
 * Implements a scrolling, key-driven list widget drawn with MIDP lcdui Graphics. Rows come from
 * labels, and rowIndex groups the rows into cursor stops, each entry holding the first row of a
 * group; the constructor gives every row its own group. handleKey moves cursor and topRow, cycles
 * per-group option states or sends actions to the ChatController, then calls refreshRows. paint
 * draws the rows from topRow onward with a highlight, smiley text, option fields, flag icons and a
 * scroll bar. padding is static, so every constructed list resets it for all instances and for
 * drawRichString, and layout drops the row arrays, after which paint draws nothing.
 */
package xmsn;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ListView extends Widget {
    /**
     * Set by setAlignment; gives rows 0 to 2 their own layouts in paint and makes the cursor skip
     * group 2 when moving between groups 1 and 3.
     */
    private boolean wrapMode = false;
    /**
     * Current option number of each data-bound group, changed in place by the fire, left and right
     * keys; setRowData keeps the caller's array, so callers see the changes.
     */
    private int[] rowStates;
    /**
     * Index of the first label painted; the key handling keeps it between 0 and labels.length
     * minus visibleRows.
     */
    private int topRow;
    /**
     * Cursor position as a group index into rowIndex; in pair mode it moves two at a time and
     * getCursorIndex halves it.
     */
    private int cursor;
    /**
     * rowIndex[g] is the first row of group g; group g covers rows up to rowIndex[g+1] minus one,
     * and the last group runs to the end of labels.
     */
    private int[] rowIndex;
    private int rowHeight;
    private int[] rowFlags;
    private int counter;
    private int width;
    private int height;
    private int[] rowColors;
    private boolean firstPaint;
    private int contentWidth;
    /**
     * labels passed through ChatController.encodeSmileys, built only when labels is non-empty;
     * paint draws from these.
     */
    private String[] displayRows;
    /**
     * Marquee step for the selected row's overlong text, advanced once per paint and reset to 0 by
     * every key, so the text restarts from its beginning.
     */
    private int scrollTick;
    private String[] labels;
    private byte alignment;
    private ScrollBar2 scrollBar;
    /**
     * rowMax[g] is the number of options of group g; its state wraps between 0 and rowMax[g] minus
     * 1.
     */
    private int[] rowMax;
    private boolean scrolling = false;
    private Font font;
    private int visibleRows;
    private boolean dataBound;
    private boolean actionsEnabled;
    private ChatController listener;
    private boolean visible;
    /**
     * -1 normally; once markPending sets 9, the selected row's icon uses that value instead of its
     * own flags.
     */
    private byte pendingFlag;
    private int textColor;
    private int tickCount;
    private int highlightColor;
    private boolean pairMode;
    /**
     * Bit flags: 0x1 draws row flag icons, 0x2 makes fire toggle cache entries, 0x4 wraps the
     * cursor at both ends; the public constructors pass 1 or 5.
     */
    private int style;
    private byte[] cache;
    public boolean showEmptyAlt;

    /**
     * Style 1 (flag icons) with per-row colors, where rowColors[r] of -1 keeps black text.
     */
    public ListView(final int width, final int height, final int padding, final int rowHeight, final Font font, final String[] labels, final int[] rowFlags, final ChatController listener, final int[] colors) {
        this(width, height, padding, rowHeight, font, labels, rowFlags, false, listener, true, 1, colors);
    }

    /**
     * Style 1 with no per-row colors.
     */
    public ListView(final int width, final int height, final int padding, final int rowHeight, final Font font, final String[] labels, final int[] rowFlags, final ChatController listener) {
        this(width, height, padding, rowHeight, font, labels, rowFlags, false, listener, true, 1, null);
    }

    /**
     * Style 5: flag icons plus wrap-around at both ends, and no listener, so the pound and fire
     * keys send nothing.
     */
    public ListView(final int width, final int height, final int padding, final int rowHeight, final Font font, final String[] labels, final int[] rowFlags) {
        this(width, height, padding, rowHeight, font, labels, rowFlags, false, null, true, 5, null);
    }

    /**
     * Builds the encoded display rows and an identity rowIndex; pair and data-bound modes start
     * off and are turned on only by setPairMode and setRowData.
     */
    private ListView(final int width, final int height, final int padding, final int rowHeight, Font font, final String[] labels, final int[] rowFlags, final boolean pairMode, final ChatController listener, final boolean dataBound, final int style, final int[] colors) {
        this.showEmptyAlt = false;
        this.firstPaint = true;
        this.counter = 0;
        this.tickCount = 0;
        this.highlightColor = 16763904;
        this.textColor = 16777215;
        this.scrollTick = 0;
        this.actionsEnabled = false;
        this.pendingFlag = -1;
        this.width = width;
        this.contentWidth = width;
        // A null font falls back to AppUtil.defaultFont.
        if (font == null) {
            font = AppUtil.defaultFont;
        }
        this.font = font;
        this.rowHeight = rowHeight;
        // Four pixels are kept out of the row area before dividing by rowHeight: height 100 and
        // rowHeight 16 give 96 / 16 = 6 visible rows.
        int usableHeight = height;
        usableHeight -= 4;
        this.visibleRows = usableHeight / rowHeight;
        this.visible = true;
        this.height = height;
        this.topRow = 0;
        // Writes the shared static padding, replacing whatever an earlier list set.
        ListView.padding = padding;
        this.rowFlags = rowFlags;
        this.dataBound = false;
        this.pairMode = false;
        this.listener = listener;
        this.active = true;
        this.rowColors = colors;
        if (null != labels && 0 != labels.length) {
            this.displayRows = new String[labels.length];
            for (int i = 0; i < labels.length; ++i) {
                this.displayRows[i] = ChatController.encodeSmileys(labels[i]);
            }
        }
        this.labels = labels;
        // With null labels, both labels and rowIndex become empty, so paint shows the empty-list
        // message and getCursorIndex returns -1; displayRows stays null then and for an empty
        // array.
        if (null != labels) {
            this.rowIndex = new int[labels.length];
        }
        else {
            this.rowIndex = new int[0];
            this.labels = new String[0];
        }
        // Each row starts as its own group: rowIndex = {0, 1, 2, ...}.
        for (int j = 0; j < this.labels.length; ++j) {
            this.rowIndex[j] = j;
        }
        this.style = style;
        // Style 2 widens the shared padding by another 15 pixels.
        if (2 == this.style) {
            this.cache = null;
            ListView.padding += 15;
        }
    }

    /**
     * Releases the row arrays and the scroll bar; labels becomes null, so paint returns right
     * after setting the font. rowIndex is kept.
     */
    public final void layout() {
        this.displayRows = null;
        this.cache = null;
        this.rowFlags = null;
        this.rowColors = null;
        this.rowStates = null;
        this.rowMax = null;
        this.scrollBar = null;
        this.labels = null;
    }
    /**
     * Left indent in pixels for row text and the flag icon column, shared by all instances and by
     * the static drawRichString.
     */
    private static int padding;

    /**
     * Draws s at x + padding with top-left anchoring, replacing each two-character smiley pair (a
     * U+FFFF marker, then a cell code) with a 20x20 cell from AppUtil.faceImage. Text segments
     * advance the x offset by their width in AppUtil.defaultFont.
     */
    public static void drawRichString(final Graphics graphics, final String s, final int x, final int y) {
        int pos = 0;
        int offset = 0;
        int segmentWidth = 0;
        int textX = 0;
        String segment = null;
        if (s == null || s.length() == 0) {
            return;
        }
        // The clip is saved here and put back after the loop, before the trailing text is drawn.
        final int clipX = graphics.getClipX();
        final int clipY = graphics.getClipY();
        final int clipWidth = graphics.getClipWidth();
        final int clipHeight = graphics.getClipHeight();
        int marker;
        // Each pass draws the text before the next marker, then the smiley, then moves pos past
        // the marker and its code character.
        while ((marker = s.indexOf('\uffff', pos)) != -1) {
            if (marker < 0 || pos > marker) {
                break;
            }
            segment = s.substring(pos, marker);
            graphics.drawString(segment, x + ListView.padding + offset, y, 20);
            segmentWidth = AppUtil.defaultFont.stringWidth(segment);
            offset += segmentWidth;
            // the character after the marker encodes the smiley's cell in the face sheet
            final int code = s.charAt(marker + 1);
            // Cells are read row by row: with gridCols 8, code 13 gives row 1, column 5, which is
            // the 20x20 region at (100, 20).
            final int cellRow = code / GameCanvas.gridCols;
            final int cellCol = code % GameCanvas.gridCols;
            // The smiley is drawn and counted only if its right edge plus one stays left of x +
            // clipWidth and its cell lies inside the face sheet; otherwise it is skipped without
            // advancing offset.
            if (x + offset + ListView.padding + 1 + 20 < x + clipWidth && 20 * cellCol >= 0 && 20 * cellRow >= 0 && 20 * cellCol + 20 <= AppUtil.faceImage.getWidth() && 20 * cellRow + 20 <= AppUtil.faceImage.getHeight()) {
                AppUtil.drawRegion(graphics, AppUtil.faceImage, cellCol * 20, cellRow * 20, 20, 20, 0, x + ListView.padding + offset, y, 20);
                offset += 20;
            }
            // When the pair ends the string, pos is set to its length, leaving an empty tail.
            pos = marker + 2;
            if (pos < s.length()) {
                continue;
            }
            pos = s.length();
        }
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        textX = ListView.padding;
        // With no marker, pos stays 0 and the whole string is drawn at x + padding.
        if (pos != 0) {
            textX += offset;
        }
        graphics.drawString(s.substring(pos, s.length()), x + textX, y, 20);
    }

    /**
     * Returns null until setRowData has bound data; afterwards returns the same array the key
     * handler updates.
     */
    public final int[] getRowStates() {
        if (!this.dataBound) {
            return null;
        }
        return this.rowStates;
    }

    /**
     * Reports the height given to the constructor.
     */
    public final int measure() {
        return this.height;
    }

    public final int getTopRow() {
        return this.topRow;
    }

    /**
     * -1 for a list with no groups; in pair mode cursor 5 reports 2.
     */
    public final int getCursorIndex() {
        if (this.rowIndex.length == 0) {
            return -1;
        }
        if (this.pairMode) {
            return this.cursor / 2;
        }
        return this.cursor;
    }

    public final int getStyle() {
        return this.style;
    }

    /**
     * -1 and -2 move the cursor back and forward, -3 and -4 step the current group's option or
     * send a left/right action, -5 acts on the current entry, and 35 (Canvas.KEY_POUND) sends an
     * action. Moves, wraps and the data-bound fire key reach refreshRows at the bottom through
     * break, -3 and -4 call it themselves, and every other path returns without it.
     */
    public final void handleKey(final int keyCode) {
        this.scrollTick = 0;
        switch (keyCode) {
            case -1: {
                if (this.cursor > 0) {
                    // In wrap mode, cursor 1 or 3 is first set to 2 and then decremented, so going
                    // back from 3 lands on 1, skipping group 2, and going back from 1 stays on 1.
                    if (this.wrapMode && (1 == this.cursor || 3 == this.cursor)) {
                        this.cursor = 2;
                    }
                    // Pair mode never goes below cursor 1; from 0 or 1 the key is ignored without
                    // a refresh.
                    if (this.pairMode) {
                        if (this.cursor <= 1) {
                            return;
                        }
                        this.cursor -= 2;
                    }
                    else {
                        --this.cursor;
                    }
                    // The scroll amount is the row count of the newly selected group
                    // (rowIndex[cursor+1] - rowIndex[cursor], using rowIndex[0] = 0 for group 0),
                    // or 2 in pair mode.
                    final int step = this.pairMode ? 2 : ((this.cursor == 0) ? this.rowIndex[this.cursor + 1] : (this.rowIndex[this.cursor + 1] - this.rowIndex[this.cursor]));
                    // The view scrolls back only when the new group starts at or before the first
                    // row of the last full page: with 10 labels and 5 visible rows, only groups
                    // starting at row 5 or earlier scroll it. topRow never drops below 0.
                    if (this.rowIndex[this.cursor] <= this.labels.length - this.visibleRows) {
                        this.topRow = ((this.topRow - step < 0) ? 0 : (this.topRow - step));
                    }
                    // The owning screen's handler is told the new cursor after every move.
                    if (this.owner != null && this.owner.actionHandler != null) {
                        this.owner.actionHandler.onScreenEvent(this.cursor, this);
                    }
                    break;
                }
                else if ((this.style & 0x4) != 0x0 && this.cursor == 0) {
                    // wrap around to the last entry
                    this.cursor = this.rowIndex.length - 1;
                    // Wrapping to the last group shows the last full page, or the top when every
                    // row fits.
                    this.topRow = ((this.labels.length <= this.visibleRows) ? 0 : (this.labels.length - this.visibleRows));
                    if (this.owner != null && this.owner.actionHandler != null) {
                        this.owner.actionHandler.onScreenEvent(this.cursor, this);
                    }
                    break;
                }
                return;
            }
            case -2: {
                if (this.cursor < this.rowIndex.length - 1) {
                    // In wrap mode, going forward from 1 lands on 3, skipping group 2.
                    if (this.wrapMode && this.cursor == 1) {
                        this.cursor = 2;
                    }
                    this.cursor += (this.pairMode ? 2 : 1);
                    // The scroll amount is the row count of the group just left, or for the last
                    // group the rows from its start to the end of labels.
                    final int step = this.pairMode ? 2 : ((this.cursor == this.rowIndex.length - 1) ? (this.labels.length - this.rowIndex[this.cursor]) : (this.rowIndex[this.cursor] - this.rowIndex[this.cursor - 1]));
                    // Scrolls once rowIndex[cursor] + step reaches the page height, clamping
                    // topRow to the last full page and then to 0: with 5 visible rows and one-row
                    // groups, moving to group 4 gives 4 + 1 >= 5, so topRow goes from 0 to 1.
                    if (this.rowIndex[this.cursor] + step >= this.visibleRows) {
                        this.topRow += step;
                        if (this.topRow + this.visibleRows > this.labels.length) {
                            this.topRow = this.labels.length - this.visibleRows;
                        }
                        if (this.topRow < 0) {
                            this.topRow = 0;
                        }
                    }
                    if (null != this.owner && null != this.owner.actionHandler) {
                        this.owner.actionHandler.onScreenEvent(this.cursor, this);
                    }
                    break;
                }
                else if ((this.style & 0x4) != 0x0 && this.cursor == this.rowIndex.length - 1) {
                    // wrap around to the first entry
                    this.topRow = 0;
                    this.cursor = 0;
                    if (this.owner != null && this.owner.actionHandler != null) {
                        this.owner.actionHandler.onScreenEvent(this.cursor, this);
                    }
                    break;
                }
                return;
            }
            // Sends the action packed from 'c' and byte 0 with argument 0, only when a listener is
            // set; there is no refresh.
            case 35: {
                if (this.listener != null) {
                    final int action = AppUtil.packCharAndByte('c', (byte)0);
                    this.listener.dispatchAction(action, 0);
                }
                return;
            }
            case -5: {
                // With style bit 0x2, fire flips cache[cursor] between 0 and 1 and returns without
                // a refresh.
                if ((this.style & 0x2) != 0x0) {
                    if (this.cursor >= 0) {
                        if (this.cache[this.cursor] == 0) {
                            this.cache[this.cursor] = 1;
                        }
                        else {
                            this.cache[this.cursor] = 0;
                        }
                    }
                    return;
                }
                // Data-bound lists advance the group's option and wrap at rowMax back to 0, so
                // rowMax 3 cycles 0, 1, 2, 0.
                if (this.dataBound) {
                    final int cursorIndex = this.getCursorIndex();
                    ++this.rowStates[cursorIndex];
                    if (this.rowStates[cursorIndex] >= this.rowMax[cursorIndex]) {
                        this.rowStates[cursorIndex] = 0;
                    }
                    break;
                }
                if (this.dataBound || this.listener == null || this.getCursorIndex() <= -1) {
                    return;
                }
                // Otherwise, with a listener and a valid cursor, fire sends the action packed from
                // 'J'.
                final int action = AppUtil.packCharAndByte('J', (byte)0);
                this.listener.dispatchAction(action, 0);
                return;
            }
            case -3: {
                // Steps the option back, wrapping from 0 to rowMax - 1.
                if (this.dataBound) {
                    final int cursorIndex = this.getCursorIndex();
                    --this.rowStates[cursorIndex];
                    if (this.rowStates[cursorIndex] < 0) {
                        this.rowStates[cursorIndex] = this.rowMax[cursorIndex] - 1;
                    }
                    this.refreshRows();
                    return;
                }
                // Without bound data, -3 and -4 send the same packed action with argument 0 and 1
                // respectively, and only after enableActions.
                if (this.actionsEnabled && this.listener != null) {
                    final int action = AppUtil.packCharAndByte('\u0014', (byte)0);
                    this.listener.dispatchAction(action, 0);
                }
                return;
            }
            case -4: {
                if (this.dataBound) {
                    final int cursorIndex = this.getCursorIndex();
                    ++this.rowStates[cursorIndex];
                    if (this.rowStates[cursorIndex] >= this.rowMax[cursorIndex]) {
                        this.rowStates[cursorIndex] = 0;
                    }
                    this.refreshRows();
                    return;
                }
                if (this.actionsEnabled && this.listener != null) {
                    final int action = AppUtil.packCharAndByte('\u0014', (byte)0);
                    this.listener.dispatchAction(action, 1);
                }
                return;
            }
            default: {
                return;
            }
        }
        // Reached only through break, from the moves, the wraps and the data-bound fire key.
        this.refreshRows();
    }

    /**
     * Paints the background and arrow, then the frame, then either the empty message or each
     * visible row, then the scroll bar. saveState and restoreState bracket the drawing, and the
     * empty-list return restores as well; the null-labels return comes before saveState.
     */
    public final void paint(final Graphics graphics) {
        // Font.getFont(0, 0, 8) is the system face, plain style, small size; rows switch to
        // this.font further down.
        graphics.setFont(Font.getFont(0, 0, 8));
        if (null == this.labels) {
            return;
        }
        graphics.setColor(16777215);
        // The background fill starts at the owner's titleHeight, not at contentY.
        graphics.fillRect(0, this.owner.titleHeight, this.width, this.height);
        this.saveState(graphics);
        graphics.setClip(this.contentX, this.contentY, this.width, this.height);
        // Anchor 40 is BOTTOM|RIGHT, so the arrow's bottom-right corner sits at the list's right
        // edge, above the frame image's height from the bottom of the display.
        graphics.drawImage(AppUtil.arrowImage, this.contentX + this.width, ((Displayable)this.owner).getHeight() - graphics.getTranslateY() - AppUtil.frameImage.getHeight(), 40);
        graphics.setClip(this.contentX, this.contentY, this.width, this.height);
        // The scroll bar is created on the first paint that overflows and narrows contentWidth by
        // its width; later paints keep that width, so after resetWidth the width stays full.
        if (this.visibleRows < this.labels.length) {
            if (this.firstPaint) {
                this.firstPaint = false;
                this.scrollBar = new ScrollBar2();
                this.contentWidth = this.width - ScrollBar2.getBarWidth();
            }
        }
        else {
            this.contentWidth = this.width;
        }
        final int contentX = this.contentX;
        final int contentY = this.contentY;
        // A hidden list gets 2 extra pixels of clip height and no frame.
        graphics.setClip(contentX, contentY, this.contentWidth, this.height + (this.visible ? 0 : 2));
        graphics.setColor(this.textColor);
        if (this.visible) {
            this.drawFrame(graphics, contentX, contentY, this.contentWidth, this.height);
        }
        if (this.labels.length <= 0) {
            // The message is centered in the content box: a 60-pixel string in a 120-pixel width
            // starts 30 pixels in.
            final String s = this.showEmptyAlt ? LanguageResources.uiLabels[131] : LanguageResources.uiLabels[132];
            graphics.setFont(this.font);
            graphics.setClip(this.contentX, this.contentY, this.contentWidth, this.height);
            graphics.setColor(this.highlightColor);
            graphics.drawString(s, this.contentX + (this.contentWidth - this.font.stringWidth(s)) / 2, this.contentY + (this.height - this.font.getHeight()) / 2, 20);
            this.restoreState(graphics);
            return;
        }
        int rowY = contentY + 2;
        graphics.setFont(this.font);
        graphics.setColor(0);
        // The last row is exclusive: min(topRow + visibleRows, labels.length).
        final int lastRow = (this.topRow + this.visibleRows > this.labels.length) ? this.labels.length : (this.topRow + this.visibleRows);
        int row = this.topRow;
        while (row < lastRow) {
            // group whose first row is this row, or -1
            int group = -1;
            // Linear search for the group whose first row is this row; rows inside a multi-row
            // group get -1 and no flag icon.
            for (int j = 0; j < this.rowIndex.length; ++j) {
                if (this.rowIndex[j] == row) {
                    group = j;
                    break;
                }
            }
            // Each row is clipped to its own strip, 3 pixels wider than the content.
            graphics.setClip(contentX, rowY, this.contentWidth + 3, this.rowHeight);
            int selected = 0;
            int cursorGroup = this.cursor;
            // A cursor past the last group is treated as the last group.
            if (cursorGroup >= this.rowIndex.length) {
                cursorGroup = this.rowIndex.length - 1;
            }
            // the row is selected when it lies inside the cursor's group
            if ((cursorGroup == this.rowIndex.length - 1) ? (row >= this.rowIndex[cursorGroup]) : (row >= this.rowIndex[cursorGroup] && row < this.rowIndex[cursorGroup + 1])) {
                // In scrolling mode the highlight fill is left out, and selection shows only
                // through the field images.
                if (!this.scrolling) {
                    graphics.setColor(this.highlightColor);
                    graphics.fillRect(contentX, rowY, this.contentWidth + 3, this.rowHeight);
                }
                selected = 1;
                graphics.setColor(0, 0, 0);
            }
            else if (this.rowColors != null && this.rowColors[row] != -1) {
                graphics.setColor(this.rowColors[row]);
            }
            else {
                graphics.setColor(0, 0, 0);
            }
            // The text top is centered in the row and rounded: rowHeight 20 and font height 13
            // give rowY + (3.5 + 0.5), that is rowY + 4.
            final int textBaselineY = rowY + (int)((this.rowHeight - this.font.getHeight()) / 2.0f + 0.5);
            // Data-bound rows containing '#' (char 35) show one option from a '#'-terminated list
            // instead of the label.
            if (this.dataBound && this.labels[row].indexOf(35) > -1) {
                // '#'-terminated options; the row's state selects the one shown
                int end = -1;
                int start = 0;
                final int stateIndex;
                // Pair mode halves the group index to find the state slot, matching
                // getCursorIndex.
                if ((stateIndex = this.pairMode ? group / 2 : group) < this.rowStates.length) {
                    // The loop runs state + 1 times and leaves [start, end) on the chosen option:
                    // for "Low#Mid#High#" and state 1 it ends with start 4 and end 7, giving
                    // "Mid". A state past the last option leaves end at -1, and nothing is drawn.
                    for (int step = 0; step <= this.rowStates[stateIndex]; ++step) {
                        start = end + 1;
                        end = this.labels[row].indexOf(35, start);
                    }
                    if (end > -1 && start > -1) {
                        final String option = this.labels[row].substring(start, end);
                        int fieldRight = this.contentWidth;
                        fieldRight -= 40;
                        // The field spans from padding + 20 past contentX to 40 pixels before the
                        // content edge, and fieldX then centers it in the row clip.
                        final int fieldWidth = fieldRight - (contentX + ListView.padding + 10 + 10);
                        int barHeight = AppUtil.cursorImage.getHeight();
                        int imageShift;
                        if (selected != 0) {
                            imageShift = -3;
                        }
                        else {
                            imageShift = -20;
                        }
                        final int clipX = graphics.getClipX();
                        final int clipY = graphics.getClipY();
                        final int clipWidth = graphics.getClipWidth();
                        final int clipHeight = graphics.getClipHeight();
                        int fieldX = (clipWidth - fieldWidth - 2) / 2;
                        // The field background is stretched one pixel column at a time: each
                        // 1-pixel clip shows column 3 (selected) or column 20 of cursorImage, the
                        // column picked by imageShift.
                        for (int px = 0; px < fieldWidth; ++px) {
                            graphics.setClip(fieldX + px, textBaselineY - 2, 1, barHeight);
                            graphics.drawImage(AppUtil.cursorImage, fieldX + px + imageShift, textBaselineY - 2 - 1, 20);
                        }
                        // The two-pixel end caps come from other columns of cursorImage, again
                        // different for selected and unselected rows.
                        if (selected != 0) {
                            graphics.setClip(fieldX, textBaselineY - 2, 2, barHeight);
                            graphics.drawImage(AppUtil.cursorImage, fieldX - 1, textBaselineY - 3, 20);
                            graphics.setClip(fieldX + fieldWidth - 2, textBaselineY - 2, 2, barHeight);
                            graphics.drawImage(AppUtil.cursorImage, fieldX + fieldWidth - 10 - 2, textBaselineY - 3, 20);
                        }
                        else {
                            graphics.setClip(fieldX, textBaselineY - 2, 2, barHeight);
                            graphics.drawImage(AppUtil.cursorImage, fieldX - 15, textBaselineY - 3, 20);
                            graphics.setClip(fieldX + fieldWidth - 2, textBaselineY - 2, 2, barHeight);
                            graphics.drawImage(AppUtil.cursorImage, fieldX + fieldWidth - 24 - 2, textBaselineY - 3, 20);
                        }
                        if (this.scrolling) {
                            graphics.setColor(0, 0, 0);
                            graphics.setClip(fieldX + 1, textBaselineY, fieldWidth - 2, barHeight);
                            final int stringWidth = this.font.stringWidth(option);
                            // A selected option wider than the field scrolls by one character per
                            // paint and restarts once scrollTick passes its length. Other options
                            // are centered, so a 40-pixel option in a 100-pixel field starts 30
                            // pixels in.
                            if (selected != 0 && stringWidth > fieldWidth) {
                                if (++this.scrollTick > option.length()) {
                                    this.scrollTick = 0;
                                }
                                graphics.drawString(option.substring(this.scrollTick), fieldX, textBaselineY, 20);
                            }
                            else {
                                graphics.drawString(option, fieldX + (fieldWidth - this.font.stringWidth(option) >> 1), textBaselineY, 20);
                            }
                        }
                        else {
                            // Outside scrolling mode the option is drawn left-aligned at padding +
                            // 15, over the field.
                            graphics.drawString(option, contentX + ListView.padding + 15, textBaselineY, 20);
                        }
                        // The clip goes back to the row strip before the two 17x17 side markers
                        // are drawn.
                        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
                        // Both markers come from starImage at x 85 when selected or 102 otherwise;
                        // the left one uses transform 2 and the right one transform 0.
                        AppUtil.drawRegion(graphics, AppUtil.starImage, (selected != 0) ? 85 : 102, 0, 17, 17, 2, contentX + ListView.padding, textBaselineY, 20);
                        AppUtil.drawRegion(graphics, AppUtil.starImage, (selected != 0) ? 85 : 102, 0, 17, 17, 0, fieldX + fieldWidth + 5, textBaselineY, 20);
                    }
                }
            }
            else {
                String fitWithSuffix = null;
                // width of the row text, with each smiley counted as 20 pixels
                int textWidth = 0;
                // Width is measured on the encoded label, skipping each smiley's code character
                // and counting the smiley as 20 pixels.
                final char[] chars = ChatController.encodeSmileys((null != this.labels && null != this.labels[row]) ? this.labels[row] : "").toCharArray();
                for (int ci = 0; ci < chars.length; ++ci) {
                    if (chars[ci] == '\uffff') {
                        textWidth += 20;
                        ++ci;
                    }
                    else {
                        textWidth += this.font.charWidth(chars[ci]);
                    }
                }
                // Only the selected row scrolls overlong text; other rows are cut to fit by
                // AppUtil.fitWithSuffix.
                if (selected != 0 && textWidth > this.contentWidth - ListView.padding) {
                    // The text holds still for textScrollPadding paints before moving: with 5,
                    // paints 1 to 5 start at index 0 and paint 6 starts at index 1. The tick wraps
                    // after the label length plus the padding.
                    if (this.scrollTick++ >= this.labels[row].length() + GameCanvas.textScrollPadding) {
                        this.scrollTick = 0;
                    }
                    final int scrollStart = this.scrollTick - GameCanvas.textScrollPadding;
                    fitWithSuffix = this.displayRows[row].substring((scrollStart < 0) ? 0 : ((scrollStart > this.displayRows[row].length()) ? this.displayRows[row].length() : scrollStart));
                }
                else if (textWidth > this.contentWidth - ListView.padding) {
                    fitWithSuffix = AppUtil.fitWithSuffix(this.displayRows[row], this.font, null, this.contentWidth);
                }
                else {
                    fitWithSuffix = this.displayRows[row];
                }
                final String text;
                // The raw label is the fallback only while GameCanvas.listOverlayActive is set;
                // otherwise the encoded row is.
                if (GameCanvas.listOverlayActive) {
                    text = ((null != fitWithSuffix) ? fitWithSuffix : ((null == this.labels) ? "" : this.labels[row]));
                }
                else {
                    text = ((null != fitWithSuffix) ? fitWithSuffix : ((null == this.displayRows) ? "" : this.displayRows[row]));
                }
                // Wrap mode lays rows out by position: row 0 plain, row 1 with smileys, row 2
                // plain followed by an icon, and later rows indented past an icon.
                if (this.wrapMode) {
                    if (row == 0) {
                        graphics.drawString(text, contentX + 2, textBaselineY, 20);
                    }
                    else if (row == 1) {
                        drawRichString(graphics, text, contentX, textBaselineY);
                    }
                    else if (row == 2) {
                        graphics.drawString(text, contentX, textBaselineY, 20);
                        // The icon cell is toCode(alignment), placed 4 pixels after the text; the
                        // 17x17 clip shows one cell of starImage. Its top is rowY when rows are 17
                        // pixels tall or less, otherwise the text top.
                        graphics.setClip(contentX + 4 + this.font.stringWidth(text), (17 >= this.rowHeight) ? rowY : textBaselineY, 17, 17);
                        graphics.drawImage(AppUtil.starImage, contentX + 4 + this.font.stringWidth(text) - 17 * ChatController.toCode(this.alignment), (17 >= this.rowHeight) ? rowY : textBaselineY, 20);
                    }
                    else {
                        graphics.drawString(text, contentX + ListView.padding + 34, textBaselineY, 20);
                        graphics.setClip(contentX + 2, (17 >= this.rowHeight) ? rowY : textBaselineY, 17, 17);
                        // Rows from 3 on show cell 12 when selected and cell 13 otherwise, to the
                        // left of text indented by padding + 34.
                        graphics.drawImage(AppUtil.starImage, contentX + 2 - 17 * (selected != 0 ? 12 : 13), (17 >= this.rowHeight) ? rowY : textBaselineY, 20);
                    }
                }
                else {
                    drawRichString(graphics, text, contentX, textBaselineY);
                }
            }
            // Flag icons need a padding column, a row that starts a group inside rowFlags, and a
            // row flag other than -1.
            if (ListView.padding > 0 && group > -1 && this.rowFlags != null && group < this.rowFlags.length && this.rowFlags[row] != -1) {
                if (this.rowFlags != null && AppUtil.cursorSprite != null) {
                    // The pending value from markPending replaces the selected row's flags; a
                    // blinking icon shows for 3 of every 6 owner ticks.
                    final int iconFlags = (selected != 0 && this.pendingFlag != -1) ? this.pendingFlag : this.rowFlags[group];
                    // flag 0x10000 makes the icon blink
                    if ((1 & this.style) != 0x0 && ((this.rowFlags[group] & 0x10000) == 0x0 || this.owner.tickCount % 6 < 3)) {
                        // Flag 0x20000, set by setRowFlag, picks cell toCode(3) when the flags
                        // without that bit equal 2, and cell toCode(10) otherwise.
                        if ((this.rowFlags[group] & 0x20000) != 0x0) {
                            graphics.setClip(contentX, (17 >= this.rowHeight) ? rowY : textBaselineY, 17, 17);
                            final int iconIndex = ((iconFlags & 0xFFFDFFFF) == 0x2) ? 3 : 10;
                            graphics.drawImage(AppUtil.starImage, contentX - ChatController.toCode(iconIndex) * 17, (17 >= this.rowHeight) ? rowY : textBaselineY, 20);
                        }
                        else if (this.wrapMode) {
                            // In wrap mode only rows after row 2 get an icon, at contentX + 25.
                            if (row > 2) {
                                final int iconIndex = iconFlags & 0xFFFEFFFF & 0xFFFDFFFF;
                                graphics.setClip(contentX + 25, (17 >= this.rowHeight) ? rowY : textBaselineY, 17, 17);
                                graphics.drawImage(AppUtil.starImage, contentX + 25 - iconIndex * 17, (17 >= this.rowHeight) ? rowY : textBaselineY, 20);
                            }
                        }
                        else {
                            // The icon cell is the flags with bits 0x10000 and 0x20000 cleared:
                            // 0x10004 blinks and draws cell 4, with the sheet shifted to contentX
                            // - 68 because each cell is 17 pixels wide.
                            final int iconIndex = iconFlags & 0xFFFEFFFF & 0xFFFDFFFF;
                            graphics.setClip(contentX, (17 >= this.rowHeight) ? rowY : textBaselineY, 17, 17);
                            graphics.drawImage(AppUtil.starImage, contentX - iconIndex * 17, (17 >= this.rowHeight) ? rowY : textBaselineY, 20);
                        }
                    }
                }
                else {
                    // Without AppUtil.cursorSprite, a dot is centered in the padding column
                    // instead.
                    graphics.drawString(".", contentX + (ListView.padding - this.font.stringWidth(".")) / 2, rowY - 2, 20);
                }
            }
            rowY += this.rowHeight;
            ++row;
        }
        // The scroll bar is drawn only when it exists and the rows overflow; thumb size and
        // position are percentages.
        if (this.scrollBar != null && this.labels.length > this.visibleRows) {
            // Thumb size is 100 / groups, rounded: 8 groups give 12.5 + 0.5, so 13.
            final int thumbSize = (int)(100.0 / this.rowIndex.length + 0.5);
            int thumbPos;
            // Usually the position is the cursor group's first row over labels.length + 1, so row
            // 10 of 20 labels gives 1000 / 21 = 47.
            if (this.scrolling && this.cursor == 1) {
                thumbPos = this.rowIndex[0] * 100 / (this.labels.length + 1);
            }
            else if (this.wrapMode && this.cursor == 1) {
                thumbPos = this.rowIndex[0] * 100 / (this.labels.length + 1);
            }
            else if (this.cursor >= this.rowIndex.length - 1) {
                thumbPos = this.rowIndex[this.cursor] * 100 / this.cursor;
            }
            else {
                thumbPos = this.rowIndex[this.cursor] * 100 / (this.labels.length + 1);
            }
            // A cursor on the last label pins the thumb to the bottom at 100 - thumbSize.
            if (this.rowIndex[this.cursor] == this.labels.length - 1) {
                thumbPos = 100 - thumbSize;
            }
            // The bar is drawn just to the right of contentWidth.
            graphics.setClip(this.contentX + this.contentWidth + 1, this.contentY, this.width - this.contentX, this.height);
            this.scrollBar.draw(graphics, this.contentX + this.contentWidth + 1, this.contentY, this.height, thumbPos, thumbSize);
        }
        this.restoreState(graphics);
    }

    /**
     * Sets or clears bit 0x20000 of rowFlags[index]; null flags or an index past the end are
     * ignored.
     */
    public final void setRowFlag(final int index, final boolean set) {
        if (null == this.rowFlags || index >= this.rowFlags.length) {
            return;
        }
        if (set) {
            this.rowFlags[index] |= 0x20000;
            return;
        }
        this.rowFlags[index] &= 0xFFFDFFFF;
    }

    /**
     * Turns on data-bound mode; rowMax needs an entry for each state, and both arrays are kept by
     * reference.
     */
    public final void setRowData(final int[] rowStates, final int[] rowMax) {
        this.dataBound = true;
        this.rowStates = rowStates;
        this.rowMax = rowMax;
    }

    /**
     * Turns on the scrolling-field rendering for option rows and drops the highlight fill; nothing
     * here turns it off.
     */
    public final void setScrolling() {
        this.scrolling = true;
    }

    /**
     * Restores the full width; paint narrows it again only while firstPaint is still true.
     */
    public final void resetWidth() {
        this.contentWidth = this.width;
    }

    /**
     * Pair mode starts the cursor at 1 and moves it in steps of 2, so getCursorIndex reports
     * cursor / 2.
     */
    public final void setPairMode() {
        this.pairMode = true;
        this.cursor = 1;
    }

    public final void enableActions() {
        this.actionsEnabled = true;
    }

    /**
     * Ignored in pair mode. Clamps the cursor to the group range, then shows the first page while
     * the cursor is above the last visible row, the last page when a page from the cursor would
     * reach the end, and otherwise centers it. With 5 visible rows and 20 groups, cursor 8 gets
     * topRow 6 and cursor 16 gets topRow 15.
     */
    public final void setCursor(int cursor) {
        if (!this.pairMode) {
            if (cursor < 0) {
                cursor = 0;
            }
            else if (cursor >= this.rowIndex.length) {
                cursor = this.rowIndex.length - 1;
            }
            this.cursor = cursor;
            if (this.cursor >= this.visibleRows - 1) {
                if (this.cursor + this.visibleRows >= this.rowIndex.length) {
                    this.topRow = this.rowIndex.length - this.visibleRows;
                }
                else {
                    this.topRow = this.cursor - this.visibleRows / 2;
                }
            }
            else {
                this.topRow = 0;
            }
        }
    }

    /**
     * Also resets tickCount.
     */
    public final void setTextColor(final int textColor) {
        this.tickCount = 0;
        this.textColor = textColor;
    }

    /**
     * The alignment picks row 2's icon cell and turns on wrap mode.
     */
    public final void setAlignment(final byte alignment) {
        this.alignment = alignment;
        this.wrapMode = true;
    }

    public final void setHighlightColor(final int highlightColor) {
        this.counter = 0;
        this.highlightColor = highlightColor;
    }

    /**
     * From now on the selected row's flag icon uses the value 9.
     */
    public final void markPending() {
        this.pendingFlag = 9;
    }

    /**
     * Shows groups from topRow with the cursor on endRow; it is ignored in pair mode and for
     * negative or reversed bounds.
     */
    public final void setSelection(int topRow, final int endRow) {
        if (topRow < 0 || endRow < 0 || topRow > endRow) {
            return;
        }
        if (!this.pairMode) {
            int offset = endRow - topRow;
            // topRow is pulled back until a full page fits, but never below 0.
            while (topRow + this.visibleRows > this.rowIndex.length) {
                if (--topRow < 0) {
                    topRow = 0;
                    break;
                }
            }
            // The cursor is clamped to the last group.
            if (topRow + offset >= this.rowIndex.length) {
                offset = this.rowIndex.length - topRow - 1;
            }
            // If the selection fills a page and stops one group before the last, the view shifts
            // down by one while the cursor keeps its group: 10 groups, 5 visible rows and (4, 8)
            // become topRow 5 with cursor 8.
            if (offset + 1 == this.visibleRows && topRow + offset + 1 == this.rowIndex.length - 1) {
                ++topRow;
                --offset;
            }
            this.topRow = topRow;
            this.cursor = this.topRow + offset;
        }
    }

    /**
     * paint then skips drawFrame and clips 2 pixels taller.
     */
    public final void hide() {
        this.visible = false;
    }
}
