/*
 * Scrollable, selectable list for a MIDP canvas, drawn line by line, with optional word wrap,
 * inline emoticon icons, status icons, check states and cycling value fields. One item may span
 * several lines: items holds the lines, itemStart maps each item to its first line, selectIndex is
 * the selected item (stepped by two in two-column mode) and scrollOffset2 is the first visible
 * line. setScrollOffset takes key codes and either moves the selection through moveUp/moveDown,
 * changes values, or sends events to the AccountForm listener. Moves are reported to
 * canvas.controller, and a repaint follows when something changed. paintContent reads the same
 * state to draw the visible rows, a marquee for a too-long selected line, and a scroll bar when
 * lines outnumber visibleRows.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class ListView extends CanvasComponent {
    private static final byte CHECKBOXES = 2;
    /**
     * Bit in a flags entry that makes its status icon blink; it is masked off, together with bit
     * 131072, before the entry is used as an icon slot.
     */
    private static final int ICON = 0x10000;

    /**
     * padding2 is static, so every constructor call overwrites it for all lists; the static
     * drawTextWithIcons reads it as well.
     */
    private static int padding2;
    private int rowHeight;
    /**
     * Height of the list area, also returned by getContentHeight.
     */
    public int viewHeight;
    /**
     * Index of the first visible line in items, not an item index; navigation clamps it to
     * 0..items.length - visibleRows.
     */
    public int scrollOffset2;
    /**
     * Width available to rows, narrowed by the scroll bar's width while one is shown.
     */
    private int drawWidth;
    /**
     * Bits: 1 enables status icons from flags in paintContent, CHECKBOXES (2) adds toggled check
     * states, 4 makes up/down loop between first and last rows; every public constructor sets bit
     * 1.
     */
    public int styleFlags;
    /**
     * Lets paintContent create the scroll bar only once, on the first paint that finds more lines
     * than visible rows.
     */
    private boolean firstDraw;
    /**
     * With a listener set, makes left and right outside value mode forward an event to it.
     */
    public boolean keyNavEnabled;
    private int width;
    private String[] items;
    private String[] displayTexts;
    /**
     * itemStart[i] is the first line of item i; its length is the item count and its entries never
     * decrease.
     */
    private int[] itemStart;
    private boolean valueMode;
    /**
     * Per item, which '#'-terminated field of its text is shown; cycles from 0 to maxValues[item]
     * - 1.
     */
    private int[] valueIndex;
    private int[] maxValues;
    private boolean twoColumn;
    /**
     * Selected item index; in two-column mode it steps by two and getSelectedIndex halves it.
     */
    private int selectIndex;
    /**
     * Status source for the third row in compact mode, converted by AccountForm.toSlotIndex.
     */
    private byte iconIndex;
    private Font font;
    public boolean drawBackground;
    private int fgColor, bgColor, highlightFg, highlightBg;
    private AccountForm listener;
    /**
     * One byte per item, 0 or 1, allocated only when the CHECKBOXES bit is set.
     */
    private byte[] checkStates;
    /**
     * Per-item status slot, -1 for none, with the ICON and 131072 bits as modifiers.
     */
    private int[] flags;
    /**
     * Turns off the selected-row fill; in value mode it also switches the value to the centred
     * accentColor style.
     */
    public boolean noHighlight = false;
    /**
     * Marquee step shared by all rows; every key press resets it so the slide restarts.
     */
    private int scrollTick = 0;
    private int accentColor = 0;
    private boolean compactMode = false;
    /**
     * Status slot used for the selected item when not -1, replacing its flags entry.
     */
    public byte focusColor = -1;
    /**
     * Text colour per line (indexed by line, not item), -1 for the default.
     */
    private int[] altColors;
    private ProgressBar2 scrollBar;
    private int visibleRows;
    public boolean showAlt = false;
    private boolean wrapAround;

    //List with row colors
    public ListView(int width, int height, int rowWidth, int rowHeight, Font font,
                     String[] items, int[] flags, boolean wordWrap, AccountForm listener,
                     boolean hasMenu, int[] altColors) {
        this(width, height, rowWidth, rowHeight, font, items, flags,
                wordWrap, listener, hasMenu, 1, null, null, altColors);
    }

    //Default list
    public ListView(int width, int height, int rowWidth, int rowHeight, Font font,
            String[] items, int[] flags, boolean wordWrap, AccountForm listener,
            boolean hasMenu) {
        this(width, height, rowWidth, rowHeight, font, items, flags,
                wordWrap, listener, hasMenu, 1, null, null, null);
    }

    //List with additional styles
    public ListView(int width, int height, int rowWidth, int rowHeight, Font font,
                     String[] items, int[] flags, boolean wordWrap, AccountForm listener,
                     boolean hasMenu, boolean scrollEnd, int styleFlags) {
        this(width, height, rowWidth, rowHeight, font, items, flags,
                wordWrap, listener, hasMenu, 1 | styleFlags, null, null, null);
    }

    /**
     * All public constructors delegate here with a null checkStates and with bit 1 of styleFlags
     * set.
     */
    private ListView(int width, int height, int rowWidth, int rowHeight, Font font,
            String[] items, int[] flags, boolean wordWrap, AccountForm listener,
            boolean hasMenu, int styleFlags, byte[] checkStates,
            Object[] formData, int[] altColors) {
        super();
        this.highlightFg = 0xFFFFFF;
        this.fgColor = 0;
        this.highlightBg = 0xFFCC00;
        this.bgColor = 0xFFFFFF;
        this.keyNavEnabled = false;
        this.width = width;
        this.drawWidth = width;
        this.font = (font == null) ? AppUtil.defaultFont : font;
        this.rowHeight = rowHeight;
        // rowHeight must be nonzero; height 100 with rowHeight 20 gives 5 visible rows, and any
        // remainder of the division is left unused.
        this.visibleRows = height / rowHeight;
        this.drawBackground = true;
        this.viewHeight = height;
        this.scrollOffset2 = 0;
        firstDraw = true;
        // rowWidth becomes the left gutter: text starts padding2 pixels right of the row and
        // status icons sit inside it.
        this.padding2 = rowWidth;
        this.flags = flags;
        this.valueMode = false;
        this.twoColumn = false;
        this.listener = listener;
        this.keysEnabled = hasMenu;
        this.altColors = altColors;
        this.wrapAround = false;

        // displayTexts is filled per item here; with word wrap it is rebuilt per line below,
        // since paintContent indexes it by line.
        if (items != null && items.length != 0) {
            displayTexts = new String[items.length];
            for (int i = 0; i < items.length; i++) {
                displayTexts[i] = AccountForm.replaceSymbols(items[i]);
            }
        }

        // Without wrap each item is exactly one line, so itemStart is the identity map; a null
        // list becomes empty arrays so later code can read lengths.
        if (!wordWrap) {
            this.items = items;
            if (items != null) {
                itemStart = new int[items.length];
            } else {
                itemStart = new int[0];
                this.items = new String[0];
            }
            int i = 0;
            for (; i < this.items.length; i++) {
                itemStart[i] = i;
            }
        } else {
            // Wrapping replaces this.items with lines and fills itemStart; displayTexts then gets
            // one entry per line.
            layoutItems(items, this.font, this.width, this.padding2);
            if (this.items != null) {
                displayTexts = new String[this.items.length];
                for (int i = 0; i < this.items.length; i++) {
                    displayTexts[i] = AccountForm.replaceSymbols(this.items[i]);
                }
            }
        }
        this.styleFlags = styleFlags;
        if ((styleFlags & CHECKBOXES) != 0) {
            // One check state per item; padding2 grows by 15 so text starts further right.
            this.checkStates = (checkStates != null) ? checkStates
                    : new byte[(itemStart != null) ? itemStart.length : 0];
            padding2 += 15;
        }
    }

    /**
     * Splits each item into lines no wider than width minus the gutter and the scroll bar width,
     * appends them to one list and records where each item begins; items "a long text" (two lines)
     * and "b" give itemStart {0, 2} and three lines. An item for which wrapText returns null adds
     * no line, so it shares its start with the next item.
     */
    private void layoutItems(String[] items, Font font, int width, int rowWidth) {
        if (items == null) {
            return;
        }
        Vector temp = new Vector();
        itemStart = new int[items.length];
        int group = 0;
        for (int i = 0; i < items.length; i++) {
            itemStart[i] = group;
            String[] lines = AppUtil.wrapText(items[i], font,
                    width - rowWidth - ProgressBar2.width);
            if (lines != null) {
                for (int l = 0; l < lines.length; l++) {
                    temp.addElement(lines[l]);
                    group++;
                }
            }
        }
        this.items = new String[temp.size()];
        for (int i = 0; i < temp.size(); i++) {
            this.items[i] = (String) temp.elementAt(i);
        }
    }

private boolean isInGroup(int test, int group) {
    if (test >= itemStart.length) {
        test = itemStart.length - 1;
    }
    if (test == itemStart.length - 1) {
        return (group >= itemStart[test]);
    }
    if (group >= itemStart[test] && group < itemStart[test + 1]) {
        return true;
    }
    return false;
}

public final void tick() {

}

/**
 * Draws text in which each 0xFFFF marker plus the next character becomes a 20x20 cell of
 * AppUtil.emoticonsImage, advancing the pen by each text run's width and by 20 per drawn icon;
 * text starts padding2 right of x. The code character picks row c / gridColumns and column c %
 * gridColumns, so with 8 columns c = 10 gives row 1, column 2, source (40, 20).
 */
public static void drawTextWithIcons(Graphics g, String text, int x, int y) {
    int prevIndex = 0, iconCount = 0, xCorrect = 0, iconIndex = 0;
    Image iconSheet = null;
    int clipX = 0, clipY = 0, clipW = 0, clipH = 0;
    
    if (text == null || text.length() == 0) {
        return;
    }
    
    clipX = g.getClipX();
    clipY = g.getClipY();
    clipW = g.getClipWidth();
    clipH = g.getClipHeight();

    while (true) {
			int markerIndex = text.indexOf((char) 0xFFFF, prevIndex);
			if (markerIndex == -1){
				break;
			} 
			if (markerIndex < 0 || prevIndex > markerIndex){
				break;
			} 

        String s2 = text.substring(prevIndex, markerIndex);
        g.drawString(s2, x + padding2 + xCorrect, y,
                Graphics.LEFT | Graphics.TOP);
        // Runs are measured with AppUtil.defaultFont, so the pen advance matches the drawn text
        // only when g uses that font.
        xCorrect += AppUtil.defaultFont.stringWidth(s2);
        char c = text.charAt(markerIndex + 1);
        int srcY = (c / MenuCanvas.gridColumns);
        int srcX = (c % MenuCanvas.gridColumns);

        // The icon is drawn only if it ends more than one pixel before x plus the clip width and
        // lies wholly inside the sheet; a skipped icon takes no space.
        if ((((x + xCorrect) + padding2) + 1 + 20) <
                x + clipW &&
                (20 * srcX) >= 0 &&
                (20 * srcY) >= 0 &&
                (20 * srcX) + 20 <=
                AppUtil.emoticonsImage.getWidth() &&
                ((20 * srcY) + 20 <=
                AppUtil.emoticonsImage.getHeight())) {
            g.drawRegion(AppUtil.emoticonsImage,
                    20 * srcX, 20 * srcY,
                    20, 20,
                    Sprite.TRANS_NONE, x + padding2 + xCorrect, y,
                    Graphics.LEFT | Graphics.TOP);
            xCorrect += 20;
        }
        // Skips the marker and its code character; the clamp keeps the final substring in range.
        prevIndex = markerIndex + 2;
        if (prevIndex >= text.length()) {
            prevIndex = text.length();
        }
    }
    g.setClip(clipX, clipY, clipW, clipH);
    // The run after the last marker, or the whole text when there is none, is drawn last.
    if (prevIndex != 0) {
        g.drawString(text.substring(prevIndex, text.length()), x + padding2 + xCorrect, y,
                Graphics.LEFT | Graphics.TOP);
    } else {
        g.drawString(text.substring(prevIndex, text.length()), x + padding2, y,
                Graphics.LEFT | Graphics.TOP);
    }
}

/**
 * Returns the array given to setValues, so the caller sees edits made by the left, right and fire
 * keys; null outside value mode.
 */
public final int[] getValueArray() {
    return valueMode ? valueIndex : null;
}

public final int getContentHeight() {
    return viewHeight;
}

/**
 * -1 for an empty list; in two-column mode selectIndex moves in steps of two, so 5 maps to item 2.
 */
public final int getSelectedIndex() {
    if (itemStart.length == 0) {
        return -1;
    }
    return (twoColumn ? (selectIndex / 2) : (selectIndex));
}

/**
 * Maps a line back to the item that starts on it, or -1 for a continuation line; paintContent uses
 * -1 to draw status icons only on an item's first line. Linear in the item count.
 */
private int findItemIndex(int index) {
    int i = 0;
    while (i < itemStart.length) {

        if (itemStart[i] == index) {
            return i;
        } 
			i++;
    }
    return -1;
}

/**
 * Advances the selection one item (two in two-column mode), scrolling when needed, and returns
 * true when setScrollOffset should repaint.
 */
private boolean moveDown() {
    if (selectIndex < itemStart.length - (twoColumn ? 2 : 1)) {
			new StringBuffer().append("selectIndex : ").append(selectIndex).toString();

        // Compact mode skips its third row: from 1 the selection goes to 2 and then steps to 3.
        if (compactMode && selectIndex == 1) {
            selectIndex = 2;
        }
        selectIndex += ((twoColumn) ? 2 : 1);
        // Line count of the newly selected item; the last item owns the lines up to the end of
        // items.
        int linesToDown = (twoColumn ? 2 :
            selectIndex == itemStart.length - 1 ?
                (items.length - itemStart[selectIndex]) :
                    itemStart[selectIndex + 1] - itemStart[selectIndex]);

        // The test uses the absolute start line, so with single-line items and 5 visible rows,
        // moves to items 1 to 3 keep scrollOffset2 at 0, and each move from item 4 on scrolls by
        // that item's lines, clamped so the last screen stays full.
        if (itemStart[selectIndex] + linesToDown >= visibleRows) {
            scrollOffset2 += linesToDown;
            if (scrollOffset2 + visibleRows > items.length) {
                scrollOffset2 = items.length - visibleRows;
            }
            if (scrollOffset2 < 0) {
                scrollOffset2 = 0;
            }
        }
        // The controller receives the raw selectIndex, not getSelectedIndex.
        if (canvas != null && canvas.controller != null) {
            canvas.controller.processAction(selectIndex, this);
        }
        return true;
    }
    if (!keyNavEnabled || listener == null) {
        if (wrapAround) {
            scrollOffset2 = selectIndex = 0;
        }
    }
    // looping list: jump back to the first row
    if ((styleFlags & 4) != 0 &&
            selectIndex == itemStart.length - 1) {
        scrollOffset2 = selectIndex = 0;
        if (canvas != null && canvas.controller != null) {
            canvas.controller.processAction(selectIndex, this);
        }
        return true;
    }
    
    return false;
}

/**
 * Dispatches a key code; only moves and value changes set update and trigger repaint2.
 */
public final void setScrollOffset(int type) {
    boolean update = false;
    scrollTick = 0;
    int code = 0;

    switch (type) {
        case -3: { // left
            if (valueMode) {
                int index = getSelectedIndex();
                // Values wrap: with maxValues 3, left from 0 gives 2 and right from 2 gives 0.
                valueIndex[index]--;
                if (valueIndex[index] < 0) {
                    valueIndex[index] = maxValues[index] - 1;
                }
                update = true;
            } else if (keyNavEnabled && listener != null) {
                // Left and right send the same combined code, told apart by the second argument 0
                // or 1.
                code = AppUtil.combineChars('\u0014', (byte) 0);
                listener.handleEvent(code, 0);
            }
            break;
        }
        case -1: { // up
            update = moveUp();
            break;
        }
        case -4: { // right
            if (valueMode) {
                int index = getSelectedIndex();
                valueIndex[index]++;
                if (valueIndex[index] >= maxValues[index]) {
                    valueIndex[index] = 0;
                }
                update = true;
            } else if (keyNavEnabled && listener != null) {
                code = AppUtil.combineChars('\u0014', (byte) 0);
                listener.handleEvent(code, 1);
            }
            break;
        }
        case -2: { // down
            update = moveDown();
            break;
        }
        case -5: { // fire
            if ((styleFlags & CHECKBOXES) != 0) {
                // Check states are indexed by the raw selectIndex.
                if (selectIndex < 0) {
                    return;
                }
                if (checkStates[selectIndex] == 0) {
                    checkStates[selectIndex] = 1;
                } else {
                    checkStates[selectIndex] = 0;
                }
            } else {
                if (!valueMode) {
                    if (!valueMode && listener != null) {
                        // The select event goes out only when the list has an item.
                        if (getSelectedIndex() > -1) {
                            code = AppUtil.combineChars('J', (byte) 0);
                            listener.handleEvent(code, 0);
                        }
                    }
                } else {
                    int index = getSelectedIndex();
                    valueIndex[index]++;
                    if (valueIndex[index] >= maxValues[index]) {
                        valueIndex[index] = 0;
                    }
                    update = true;
                }
            }
            break;
        }
        case 35: { // '#'
            if (listener != null) {
                code = AppUtil.combineChars('c', (byte) 0);
                listener.handleEvent(code, 0);
            }
            break;
        }
    }
    if (update) {
        repaint2();
    }
}

/**
 * Mirror of moveDown: steps back one item (two in two-column mode, never below 1) and scrolls up
 * by the new item's line count.
 */
private boolean moveUp() {
    if (selectIndex > 0) {
        // In compact mode 3 becomes 2 before the step, landing on 1 so row 2 is skipped.
        if (compactMode) {
            if (selectIndex == 3) {
                selectIndex = 2;
            } else if (selectIndex == 1) {
                selectIndex = 2;
            }
        }
        if (twoColumn) {
            if (selectIndex > 1) {
                selectIndex -= 2;
            } else {
                return false;
            }
        } else {
            selectIndex--;
        }
        // Lines of the newly selected item; selectIndex + 1 exists because the previous selection
        // was at least that index.
        int linesToUp = (twoColumn ? 2 : (selectIndex == 0) ?
            itemStart[selectIndex + 1] :
                itemStart[selectIndex + 1] - itemStart[selectIndex]);

        if (itemStart[selectIndex] <= items.length - visibleRows) {
            scrollOffset2 -= linesToUp;
            scrollOffset2 = scrollOffset2 < 0 ? 0 : scrollOffset2;
        }
        if (canvas != null && canvas.controller != null) {
            canvas.controller.processAction(selectIndex, this);
        }
        return true;
    }

    if (wrapAround) {
        if (items.length - visibleRows > 0) {
            scrollOffset2 = items.length - visibleRows;
        }
        selectIndex = itemStart.length - 1;
    }

    // looping list: jump to the last row
    if ((styleFlags & 4) != 0 &&
            selectIndex == 0) {
        // Shows the last screen, or the top when everything fits.
        selectIndex = itemStart.length - 1;
        if (items.length <= visibleRows) {
            scrollOffset2 = 0;
        } else {
            scrollOffset2 = items.length - visibleRows;
        }
        if (canvas != null && canvas.controller != null) {
            canvas.controller.processAction(selectIndex, this);
        }
        return true;
    }
    return false;
}

/**
 * Paints the background, then each visible line from scrollOffset2: highlight or per-line colour,
 * then either text (with marquee or truncation) or, for value lines containing '#', a slider, then
 * the item's status icon, and finally the scroll bar.
 */
public final void paintContent(Graphics g) {
    int curY = 0, itemNum = 0, iconHeight = 0;
    if (items == null) {
        return;
    }

    // Clears the area at the canvas header height with white before clipping to the component.
    g.setColor(0xFFFFFF);
    g.fillRect(0, canvas.headerHeight, width, viewHeight);
    saveState(g);
    g.setClip(padding, scrollOffset, width, viewHeight);


    // The background image is anchored bottom right, just above the menu button, in the current
    // translation; the loop then repeats its leftmost widthPx strip leftwards to cover the rest of
    // the width.
    g.drawImage(AppUtil.backgroundImage, padding + width,
            ((Canvas) canvas).getHeight() - g.getTranslateY() - AppUtil.menuButton.getHeight(),
            Graphics.RIGHT | Graphics.BOTTOM);

    for (int x2 = width - AppUtil.backgroundImage.getWidth(); x2 >= 0; x2 -= AppUtil.widthPx) {
        g.drawRegion(AppUtil.backgroundImage, 0, 0, AppUtil.widthPx, AppUtil.backgroundImage.getHeight(), Sprite.TRANS_NONE, x2 + padding,
                ((Canvas) canvas).getHeight() - g.getTranslateY() - AppUtil.menuButton.getHeight(),
                Graphics.RIGHT | Graphics.BOTTOM);
    }

    g.setClip(padding, scrollOffset, width, viewHeight);

    // The scroll bar is created the first time lines overflow and narrows drawWidth; when
    // everything fits, rows use the full width again.
    if (visibleRows < items.length) {
        if (firstDraw) {
            firstDraw = false;
            scrollBar = new ProgressBar2();
            drawWidth = width - ProgressBar2.getWidth();
        }
    } else {
        drawWidth = width;
    }
    int x = padding, y = scrollOffset;
    if (drawBackground) {
        g.setClip(x, y, drawWidth, viewHeight);
        g.setColor(bgColor);
        paintBorder(g, x, y, drawWidth, viewHeight);
    } else {
        g.setClip(x, y, drawWidth, viewHeight + 2);
        g.setColor(bgColor);
    }

    // Empty list: a centred message in the highlight colour; drawWidth 200 and label width 80 put
    // it at 60.
    if (items.length <= 0) {
        String label = showAlt ?
            LanguageStrings.uiLabels[131] :
                LanguageStrings.uiLabels[132];
        int labelX = (drawWidth - font.stringWidth(label)) / 2;
        int labelY = (viewHeight - font.getHeight()) / 2;

        g.setFont(font);
        g.setClip(padding, scrollOffset, drawWidth, viewHeight);
        g.setColor(highlightBg);
        g.drawString(label, padding + labelX, scrollOffset + labelY,
                Graphics.LEFT | Graphics.TOP);
        restoreState(g);
        return;
    }
    y += 2;
    g.setFont(font);
    g.setColor(fgColor);

    // Draws at most visibleRows lines starting at scrollOffset2, fewer near the end.
    int last = (scrollOffset2 + visibleRows > items.length ?
        items.length : scrollOffset2 + visibleRows);
    for (itemNum = scrollOffset2; itemNum < last; itemNum++) {
        boolean flag = false;
        int index = findItemIndex(itemNum);

        g.setClip(x, y, drawWidth, rowHeight);
        // Every line of the selected item is highlighted, since isInGroup tests line membership.
        if ((flag = isInGroup(selectIndex, itemNum)) && !noHighlight) {
            g.setColor(highlightBg);
            g.fillRect(x, y, drawWidth - 1, rowHeight);
            g.setColor(highlightFg);
        } else {
            if (altColors != null && altColors[itemNum] != -1) {
                g.setColor(altColors[itemNum]);
            } else {
                g.setColor(fgColor);
            }
        }
        // Centres the font vertically: rowHeight 20 with font height 14 puts text 3 pixels down.
        curY = y + ((rowHeight - font.getHeight()) / 2);
        int i = 0, start = 0, end = -1;
        // Plain text path, unless in value mode with a '#'-separated value list on the line.
        if (!valueMode || items[itemNum].indexOf('#') <= -1) {
            String truncated = null;
            int drawX = 0;

            char chars[] = AccountForm.replaceSymbols(items[itemNum]).toCharArray();
            for (i = 0; i < chars.length; i++) {
                // Icon markers count as 20 pixels, matching drawTextWithIcons.
                drawX += (chars[i] == (char) 0xFFFF) ?
                    20 : font.charWidth(chars[i]);
            }
            // A selected line too wide for the space after the gutter slides: scrollTick rises per
            // paint, the text holds still for scrollDelay ticks, then loses one more leading
            // character per tick until the length + scrollDelay cycle restarts. Other too-wide
            // lines are cut by truncateText.
            if (flag && drawX > drawWidth - padding2) {
                if (scrollTick++ >= items[itemNum].length() + MenuCanvas.scrollDelay) {
                    scrollTick = 0;
                }
                int slideX = (scrollTick - MenuCanvas.scrollDelay);
                slideX = slideX < 0 ? 0 : slideX;
                slideX = (slideX > displayTexts[itemNum].length()) ?
                    displayTexts[itemNum].length() : ((slideX < 0) ? 0 : slideX);
                truncated = displayTexts[itemNum].substring(slideX);
            } else if (drawX > drawWidth - padding2) {
                truncated = AppUtil.truncateText(displayTexts[itemNum],
                        font, null, drawWidth - padding2);
            }

            String drawItem;
            // While MenuCanvas.wasOptionsOpen is set, untruncated lines are drawn from items
            // instead of the replaceSymbols form in displayTexts.
            if (MenuCanvas.wasOptionsOpen) {
                drawItem = truncated == null ? items[itemNum] : truncated;
            } else {
                drawItem = truncated == null ? displayTexts[itemNum] : truncated;
            }
            // Compact layout: row 0 plain, row 1 with emoticons, row 2 followed by the iconIndex
            // status cell, later rows with a 17-pixel cell (slot 12 selected, 13 otherwise) before
            // their text.
            if (compactMode) {

                if (itemNum == 0) {
                    g.drawString(drawItem, x + 2, curY,
                            Graphics.LEFT | Graphics.TOP);
                } else if (itemNum == 1) {
                    drawTextWithIcons(g, drawItem, x, curY);
                } else if (itemNum == 2) {
                    g.drawString(drawItem, x, curY,
                            Graphics.LEFT | Graphics.TOP);
                    // statusImage is a strip of 17-pixel cells: clipping to one cell and drawing
                    // the strip 17 * n pixels to the left shows cell n, so n 3 draws it at x - 51.
                    g.setClip(x + 4 + font.stringWidth(drawItem), curY,
                            17, 17);
                    g.drawImage(AppUtil.statusImage,
                            x + 4 + font.stringWidth(drawItem) -
                                (17 * AccountForm.toSlotIndex(iconIndex)), curY,
                            Graphics.LEFT | Graphics.TOP);
                } else {
                    g.drawString(drawItem, x + padding2 + 17, curY,
                            Graphics.LEFT | Graphics.TOP);
                    g.setClip(x + 2, curY, 17, 17);
                    g.drawImage(AppUtil.statusImage,
                            (x + 2) - (17 * (flag ? 12 : 13)),
                            curY, Graphics.LEFT | Graphics.TOP);
                }
            } else {
                drawTextWithIcons(g, drawItem, x, curY);
            }

        } else {
            int j = 0;
            // Item index for this line, halved in two-column mode.
            i = twoColumn ? (index / 2) : index;

            if (i < valueIndex.length) {
                // Finds the valueIndex[i]-th '#'-terminated field: for "Low#Medium#High#" and
                // value 1, the first pass gives 0..3 and the second 4..10, so "Medium" is drawn. A
                // missing terminator leaves end at -1 and no value is drawn.
                for (j = 0; j <= valueIndex[i]; j++) {
                    start = end + 1;
                    end = items[itemNum].indexOf('#', start);
                }
                if (end > -1 && start > -1) {
                    String value = items[itemNum].substring(start, end);
                    iconHeight = AppUtil.statusImage.getHeight();

                    
                    // Width of the slider track between the two arrows drawn below.
                    int lineWidth = drawWidth - 40 - (x + padding2 + 10) - 10;

                    int mid = AppUtil.statusImage.getHeight();
                    int xLine = x + padding2 + 10 + 5;
                    int yLine = curY - 2;

                    int offset = (isInGroup(selectIndex, itemNum) ?
                        -3 : -20);

                    int tmpX, tmpY, tmpW, tmpH;
                    tmpX = g.getClipX();
                    tmpY = g.getClipY();
                    tmpW = g.getClipWidth();
                    tmpH = g.getClipHeight();

                    // Each 1-pixel clip shows image column -offset, so the track repeats column 3
                    // of statusImage when selected and column 20 otherwise.
                    for (int ii = 0; ii < lineWidth; ii++) {
                        g.setClip(xLine + ii, yLine, 1, mid);
                        g.drawImage(AppUtil.statusImage, xLine + ii + offset,
                                yLine - 1, Graphics.LEFT | Graphics.TOP);
                    }
                    // Two-pixel end caps, cut from different image columns for the selected and
                    // the unselected track.
                    if (isInGroup(selectIndex, itemNum)) {
                        g.setClip(xLine, yLine,
                                2, mid);
                        g.drawImage(AppUtil.statusImage, xLine - 1,
                                yLine - 1, Graphics.LEFT | Graphics.TOP);

                        g.setClip(xLine + lineWidth - 2, yLine,
                                2, mid);
                        g.drawImage(AppUtil.statusImage, xLine +
                                lineWidth - 11 - 2, yLine - 1,
                                Graphics.LEFT | Graphics.TOP);
                    } else {
                        g.setClip(xLine, yLine,
                                2, mid);
                        g.drawImage(AppUtil.statusImage, xLine - 15,
                                yLine - 1, Graphics.LEFT | Graphics.TOP);

                        g.setClip(xLine + lineWidth - 2, yLine,
                                2, mid);
                        g.drawImage(AppUtil.statusImage,
                                xLine + lineWidth - 25 - 2,
                                yLine - 1, Graphics.LEFT | Graphics.TOP);
                    }

                    // With noHighlight the value is centred on the track in accentColor, so a
                    // track 100 wide and text 40 wide start it 30 in; a selected value too wide
                    // slides by scrollTick instead.
                    if (noHighlight) {
                        g.setColor(accentColor);
                        g.setClip(xLine + 1, curY, lineWidth - 2, mid);
                        int width = font.stringWidth(value);

                        if (isInGroup(selectIndex, itemNum) &&
                                width > lineWidth) {
                            scrollTick++;
                            if (scrollTick > value.length()) {
                                scrollTick = 0;
                            }
                            g.drawString(value.substring(scrollTick), xLine,
                                    curY, Graphics.LEFT | Graphics.TOP);
                        } else {
                            g.drawString(value, xLine + (
                                (lineWidth -
                                    font.stringWidth(value)) >> 1),
                                        curY, Graphics.LEFT | Graphics.TOP);
                        }
                    } else {
                        // Otherwise the value is plain text after the left arrow, drawn under the
                        // row's clip rather than the track's.
                        g.setClip(tmpX, tmpY, tmpW, tmpH);
                        g.drawString(value, x + padding2 + 15, curY,
                                Graphics.LEFT | Graphics.TOP);
                    }
                    g.setClip(tmpX, tmpY, tmpW, tmpH);
                    // Arrow cell at x 90 of statusImage: transform 2 (Sprite.TRANS_MIRROR) draws
                    // it mirrored at the left, transform 0 unmirrored at the right.
                    g.drawRegion(AppUtil.statusImage, 90, 0,
                            10, iconHeight, 2,
                            x + padding2, curY,
                            Graphics.LEFT | Graphics.TOP);
                    g.drawRegion(AppUtil.statusImage, 90, 0,
                            10, iconHeight, 0,
                            drawWidth - 30 - 10,
                            curY, Graphics.LEFT | Graphics.TOP);
                }
            }
        }

        // Status icon only on an item's first line, and only when there is a gutter.
        if (padding2 > 0 && index > -1) {
            if (flags != null && index < flags.length &&
                    flags[index] != -1) {
                if (flags != null && AppUtil.statusImage != null) {
                    int idx = 0;
                    // Selected rows may use focusColor instead of their own slot.
                    if (flag && focusColor != -1) {
                        idx = focusColor;
                    } else {
                        idx = flags[index];
                    }
                    // Centres the 17-pixel icon in the row.
                    int imgY = y + ((rowHeight - 17) / 2);
                    // Needs styleFlags bit 1; an entry with the ICON bit shows only while animTick
                    // % 6 is below 3, so it blinks three ticks on and three off.
                    if ((styleFlags & 1) != 0 &&
                            ((flags[index] & ICON) != 0 ?
                            (canvas.animTick % 6 < 3) : true))
                    {
                        // Bit 131072 overrides the slot: toSlotIndex(3) when the value without
                        // that bit is 2, else toSlotIndex(10); the mask -131073 clears just that
                        // bit.
                        if ((flags[index] & 131072)
                            != 0)
                        {
                            g.setClip(x, imgY, 17,
                                    17);
                            if ((idx & -131073) == 2) {
                                g.drawImage(AppUtil.statusImage, x -
                                        (17 *
                                            AccountForm.toSlotIndex((byte) 3)), imgY,
                                        Graphics.LEFT | Graphics.TOP);
                            } else {
                                g.drawImage(AppUtil.statusImage, x -
                                        (17 *
                                            AccountForm.toSlotIndex((byte) 10)), imgY,
                                        Graphics.LEFT | Graphics.TOP);
                            }
                        } else if (compactMode) {
                            // Compact rows show icons only after row 2, placed one cell right so
                            // the row's own 17-pixel cell stays at x + 2.
                            if (itemNum > 2) {
                                idx &= ~ICON;
                                idx &= ~131072;
                                int indX = (x + 2) + 17;
                                g.setClip(indX, imgY,
                                        17, 17);
                                g.drawImage(AppUtil.statusImage, indX -
                                        (17 * idx),
                                        imgY,
                                        Graphics.LEFT | Graphics.TOP);
                            }
                        } else {
                            idx &= ~ICON;
                            idx &= ~131072;
                            g.setClip(x, imgY, 17,
                                    17);
                            g.drawImage(AppUtil.statusImage,
                                    x - (idx *
                                        17),
                                    imgY, Graphics.LEFT | Graphics.TOP);
                        }
                    }
                } else {
                    // Without a status image, a dot centred in the gutter marks the entry.
                    g.drawString(".", x + (padding2 -
                            font.stringWidth(".")) / 2,
                            y - 2, Graphics.LEFT | Graphics.TOP);
                }
            }
        }
        y += rowHeight;
    }
    
    if (scrollBar != null && items.length > visibleRows) {
        // Thumb size is 100 / item count, and the position is the selected start line as a
        // percentage of lines + 1, both by integer division: 10 single-line items with item 4
        // selected give size 10 and position 36; a selection starting on the last line pins the
        // thumb to 100 - size.
        int sb = 100 / itemStart.length;
        int ss = (itemStart[selectIndex] * 100) / (items.length + 1);
        if (itemStart[selectIndex] == items.length - 1) {
            ss = 100 - sb;
        }
        g.setClip(padding + drawWidth + 1,
                scrollOffset, width - padding,
                    viewHeight);
        scrollBar.paintScrollBar(g, padding + drawWidth + 1, scrollOffset,
                viewHeight, ss, sb);
    }
    restoreState(g);
}

/**
 * Sets or clears bit 131072 on an item's flags entry, which makes paintContent draw a fixed slot
 * instead of the entry's own; does nothing when flags is null or the index is past its end.
 */
public final void setIconFlag(int index, boolean necro) {
    if (flags != null && index < flags.length) {
        if (necro) {
            flags[index] |= 131072;
        } else {
            flags[index] &= ~131072;
        }
    }
}

/**
 * The arrays are stored, not copied, and both are indexed by item.
 */
public final void setValues(boolean valueMode,
        int[] valueIndex, int[] maxValues)
{
    this.valueMode = valueMode;
    this.valueIndex = valueIndex;
    this.maxValues = maxValues;
}

/**
 * Forces the scroll bar; paintContent still widens rows back to full width whenever all lines fit.
 */
public final void setScrollEnabled(boolean b) {
    if (b) {
        if (scrollBar == null) {
            scrollBar = new ProgressBar2();
        }
        drawWidth = width - ProgressBar2.getWidth();
    } else {
        drawWidth = width;
    }
}

/**
 * Two-column navigation; the selection starts at 1, which getSelectedIndex reports as item 0.
 */
public final void setWrapped(boolean b) {
    twoColumn = b;
    selectIndex = 1;
}

public final void setCompact(boolean b, byte iconIndex) {
    this.iconIndex = iconIndex;
    this.compactMode = b;
}

public final void setHighlightColors(int fgColor, int bgColor) {
    this.highlightFg = fgColor;
    this.highlightBg = bgColor;
}

/**
 * Scrolls so start is the first item and selects start + (end - start), first moving start back
 * until a full screen fits. With 20 single-line items, 5 visible and range 14..18, the span fills
 * the screen and ends one before the last item, so the view moves to 15 while 18 stays selected.
 * Two-column mode and invalid ranges are ignored.
 */
public final void setSelectionRange(int start, int end) {
    if (start < 0 || end < 0 || start > end) {
        return;
    }
    if (!twoColumn) {
        int z = end - start;
        while ((start + visibleRows) > itemStart.length) {
            if (--start < 0) {
                start = 0;
                break;
            }
        }
        if ((start + z) >= itemStart.length) {
            z = itemStart.length - start - 1;
        }
        if ((z + 1 == visibleRows) && ((start + z + 1) == itemStart.length - 1)) {
            ++start;
            --z;
        }
        scrollOffset2 = start;
        selectIndex = scrollOffset2 + z;
    }
}

/**
 * Clamps the index into the items and scrolls it into view: with 20 items and 5 visible, 2 keeps
 * offset 0, 8 is centred at offset 6 and 17 shows the last screen at 15. Two-column mode is
 * ignored.
 */
public final void setSelectedIndex(int index) {
    if (twoColumn) {

    } else {
        if (index < 0) {
            index = 0;
        } else if (index >= itemStart.length) {
            index = itemStart.length - 1;
        }
        selectIndex = index;

        if (selectIndex >= visibleRows - 1) {
            if ((selectIndex + visibleRows) < itemStart.length) {
                scrollOffset2 = selectIndex -
                    (visibleRows / 2);
            } else {
                scrollOffset2 = itemStart.length - visibleRows;
            }
        } else {
            scrollOffset2 = 0;
        }
    }
}

/**
 * fgColor is the default text colour, and bgColor is the colour set before paintBorder.
 */
public final void setNormalColors(int fgColor, int bgColor) {
    this.fgColor = fgColor;
    this.bgColor = bgColor;
}
}
