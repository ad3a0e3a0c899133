/*
 * Draws and drives a scrollable list of text rows for a J2ME screen, with optional word wrapping,
 * inline 20-pixel emoticons, per-row status icons, a selection highlight and a scrollbar when rows
 * outnumber the visible space. The constructor turns the caller's items into display rows and
 * records in itemStarts the first row of each item. draw walks the visible rows from topIndex and
 * maps each row back to its item to decide highlight and icon. onSelect turns key codes into
 * changes of selectedIndex and topIndex, then notifies the owner's controller or sends a command
 * to the ChatScreen. Multi-state rows, pair mode and check toggling change how selection and
 * drawing behave, and layout() drops the arrays so later draws return at once.
 */
package app.messaging;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ItemList extends Widget {

    /**
     * When true, the hilited row gets no selection fill and multi-state rows draw their current
     * state centred in black inside the slider box.
     */
    private boolean focused = false;
    /**
     * In icon mode draw gives rows 0 to 2 their own layouts, and the up and down keys keep the
     * selection off item 2.
     */
    private boolean iconMode = false;
    /**
     * Passed to ChatScreen.mapCodeToLevel to pick the icon cell drawn after the text of row 2 in
     * icon mode.
     */
    private byte iconStyle;
    /**
     * Chooses which of two label texts draw shows when the list has no rows.
     */
    public boolean offline = false;

    private int width;
    /**
     * Width that rows and border are clipped to; it drops by the scrollbar width once a scrollbar
     * is created.
     */
    private int contentWidth;
    private int preferredHeight;
    private boolean bordered;
    /**
     * Created lazily by the first draw that finds more rows than visibleRows; while it is null no
     * scrollbar is painted.
     */
    private ProgressBar scrollBar;
    private boolean firstPaint = true;

    private int selectedTextColor = 0; // selected row text
    private int textColor = 0; // normal row text
    private int selectionColor = 0xFFCC00; // selection color
    private int borderColor2 = 0xFFFFFF; // border color

    private String[] items;
    /**
     * Ascending, one entry per item; selectedIndex indexes this array while topIndex and draw's
     * row loop index items, the wrapped rows.
     */
    private int[] itemStarts; // the first display row of each item

    private Font font;
    private int rowHeight;
    /**
     * Example: height 100 and rowHeight 16 give (100 - 4) / 16 = 6; the 4 pixels match the 2-pixel
     * inset draw adds above the first row.
     */
    private int visibleRows; // the number of physical rows drawn on the screen

    private int topIndex; // the index of the first row displayed
    private int selectedIndex; // the currently hilited item

    /**
     * Static, so every ItemList shares it, and the static drawFormattedText reads it; each
     * constructor overwrites it, and flags equal to 2 adds 15 more.
     */
    private static int leftMargin;

    private ChatScreen cb;

    /**
     * Marquee position for a hilited row too wide to fit; draw advances it once per paint and
     * onSelect resets it to 0.
     */
    private int scrollOffset = 0;
    private int spareCounter = 0;

    /**
     * rowFlags holds a status-icon cell index in its low bits, plus 0x10000 for blinking and
     * 0x20000 for the highlighted icon; a rowColors entry of -1 means the default text colour.
     */
    private int[] rowFlags, rowColors;

    private boolean multiState;
    private boolean callbackEnabled = false;
    private boolean pairMode;

    /**
     * Per-item index of the shown state and the number of states; the left, right and fire keys
     * keep stateCurrent within 0 to stateMax - 1 by wrapping around.
     */
    private int[] stateCurrent, stateMax;

    /**
     * -1 means no override; otherwise draw uses it as the status icon of the hilited row.
     */
    private byte iconOverride = -1;
    /**
     * Per-item check marks as 0 or 1, toggled by fire when flag bit 2 is set.
     */
    private byte[] checked;

    /**
     * Bit 1 enables status icons, bit 2 makes fire toggle check marks, and bit 4 lets up and down
     * wrap around the ends of the list.
     */
    private int flags;
    private boolean startSpecialSelected;

    /**
     * One entry per constructor item with ChatScreen.expandSymbols applied; left null when the
     * items array is null or empty.
     */
    private String[] displayItems;

    public final void setIconOverride(byte flags) {
        iconOverride = 9;
    }

    public final void setIconMode(boolean enabled, byte iconStyle) {
        this.iconStyle = iconStyle;
        iconMode = true;
    }

    public final void setFocused(boolean focused) {
        this.focused = true;
    }

    public final int getFlags() {
        return flags;
    }

    /**
     * Full constructor behind the public ones. With wrap on, each item is split to fit the width
     * and itemStarts records where its rows begin: if the first of two items wraps into 3 rows and
     * the second into 1, items becomes 4 rows and itemStarts is {0, 3}. Without wrap, each item is
     * one row and itemStarts[i] is i.
     */
    private ItemList(
            int width, int height, int leftMargin, int rowHeight, Font font,
            String[] items, int[] rowFlags, boolean wrap, ChatScreen cb, boolean active, int flags,
            byte[] checked, Object[] controllerParams,
            int[] rowColors) {
        // A null font falls back to the shared small font, so font is never null in draw.
        if (null == font) {
            font = Resources.smallFont;
        }
        this.width = width;
        this.contentWidth = width;
        this.font = font;
        this.rowHeight = rowHeight;
        visibleRows = (height - 4) / rowHeight;
        bordered = true;
        preferredHeight = height;
        topIndex = 0;
        // Assigning the static margin here changes it for every other ItemList as well.
        ItemList.leftMargin = leftMargin;

        this.rowFlags = rowFlags;

        this.multiState = false;

        this.pairMode = false;
        this.cb = cb;
        this.active = active;
        this.rowColors = rowColors;
        this.startSpecialSelected = false;
        if (null != items && 0 != items.length) {
            this.displayItems = new String[items.length];
            for (int i = 0; i < items.length; i++) {
                this.displayItems[i] = ChatScreen.expandSymbols(items[i]);
            }
        }

        // Wrapping width leaves room for the left margin and for a scrollbar, so wrapped rows
        // still fit once a scrollbar appears.
        if (wrap) {
            if (null != items) {
                Vector v = new Vector(); // for wrapped lines
                itemStarts = new int[items.length];
                int linecount = 0;

                // process each item individually...
                for (int x = 0; x < items.length; x++) {
                    itemStarts[x] = linecount;
                    String[] wrappedItem;

                    // A null wrap result adds no rows, so that item starts at the same row as the
                    // next one.
                    if ((wrappedItem = Resources.wrapText(items[x], this.font, width - leftMargin - ProgressBar.reservedWidth)) != null) {
                        for (int i = 0; i < wrappedItem.length; i++) {
                            v.addElement(wrappedItem[i]);
                            linecount++;
                        }
                    }
                }
                // Copies the collected rows into a plain array, since draw indexes items by row
                // number.
                this.items = new String[v.size()];
                for (int i = 0; i < v.size(); i++) {
                    this.items[i] = (String) v.elementAt(i);
                }
            }
        } else {
            this.items = items;
            // A null items array is replaced by empty arrays so draw reaches its empty-list
            // message instead of returning early.
            if (null != items) {
                this.itemStarts = new int[items.length];
            } else {
                this.itemStarts = new int[0];
                this.items = new String[0];
            }

            for (int i = 0; i < this.items.length; i++) {
                itemStarts[i] = i;
            }
        }

        this.flags = flags;
        // Flags equal to exactly 2 widen the shared left margin by 15 pixels.
        if (2 == flags) {
            this.checked = null;
            ItemList.leftMargin += 15;
        }
    }

    public ItemList(int width, int height, int leftMargin, int rowHeight, Font font,
            String[] items, int[] rowFlags, boolean wrap, ChatScreen cb, boolean active, boolean focused, int options) {
        // Flags 5 combine bit 1, status icons, with bit 4, wrap-around selection; the focused and
        // options arguments are not passed on.
        this(width, height, leftMargin, rowHeight, font, items, rowFlags, wrap, cb, active, 5, null, null, null);
    }

    public ItemList(int width, int height, int leftMargin, int rowHeight, Font font,
            String[] items, int[] rowFlags, boolean wrap, ChatScreen cb, boolean active) {
        // Passes false for wrap, true for active and flags 1, which enables status icons, with no
        // colours or check array.
        this(width, height, leftMargin, rowHeight, font, items, rowFlags, false, cb, true, 1, null, null, null);
    }

    public ItemList(int width, int height, int leftMargin, int rowHeight, Font font, String[] items, int[] rowFlags, boolean wrap, ChatScreen cb, boolean active, int[] rowColors) {
        // Same as the previous constructor but keeps per-row text colours.
        this(width, height, leftMargin, rowHeight, font, items, rowFlags, false, cb, true, 1, null, null, rowColors);
    }

    public final int getPreferredHeight() {
        return preferredHeight;
    }

    // draws text in which each 0xFFFF char plus the following char code stands for an emoticon
    public static void drawFormattedText(Graphics g, String s, int x, int y) {
        // Splits the text at each 0xFFFF marker: the run before it is drawn and its width,
        // measured with the small font, is added to offset, then the next char selects a 20x20
        // cell in the emoji sheet. With 10 columns, code 13 maps to sheet row 1, column 3, so the
        // source is (60, 20). A cell that would pass the clip's right edge or lie outside the
        // sheet is skipped and offset does not advance.
        if (s != null && s.length() != 0) {
            int clipX = g.getClipX();
            int clipY = g.getClipY();
            int clipWidth = g.getClipWidth();
            int clipHeight = g.getClipHeight();
            int start = 0;
            int offset = 0;
            int marker;
            while ((marker = s.indexOf(0xFFFF, start)) != -1) {
                int end = marker;
                if (marker < 0 || start > end) {
                    break;
                }
                String part = s.substring(start, end);
                g.drawString(part, x + leftMargin + offset, y, Graphics.TOP | Graphics.LEFT);
                offset += Resources.smallFont.stringWidth(part);

                // locate the emoticon cell in the sheet
                char code = s.charAt(end + 1);
                int sheetRow = code / Config.emojiColumns;
                int sheetColumn = code % Config.emojiColumns;
                if (x + offset + leftMargin + 1 + 20 < x + clipWidth && sheetColumn * 20 >= 0 && sheetRow * 20 >= 0
                        && sheetColumn * 20 + 20 <= Resources.emojiSheet.getWidth() && sheetRow * 20 + 20 <= Resources.emojiSheet.getHeight()) {
                    Resources.drawImageRegion(g, Resources.emojiSheet, sheetColumn * 20, sheetRow * 20, 20, 20, 0, x + leftMargin + offset, y, Graphics.TOP | Graphics.LEFT);
                    offset += 20;
                }
                // Skips the marker and its code char; clamped so the tail substring below stays in
                // range.
                if ((start = end + 2) >= s.length()) {
                    start = s.length();
                }
            }
            // Restores the clip saved on entry before drawing the text after the last marker.
            g.setClip(clipX, clipY, clipWidth, clipHeight);
            int textX = leftMargin;
            // With no marker start stays 0 and offset is 0, so the whole string is drawn at the
            // margin.
            if (start != 0) {
                textX += offset;
            }
            g.drawString(s.substring(start, s.length()), x + textX, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    public final void draw(Graphics g) {
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));

        // items is null after layout(), so nothing is drawn.
        if (null == items) {
            return;
        }
        g.setColor(0xFFFFFF);
        g.fillRect(0, owner.topBarHeight, this.width, preferredHeight);

        int y;
        int x;

        // Paired with restoreState at both exits of this method.
        saveState(g);
        g.setClip(posX, posY, width, preferredHeight);
        // Draws the logo at the bottom right of the owner's screen, clipped to the list area.
        g.drawImage(Resources.logoImage, width + posX, owner.getHeight() - g.getTranslateY() - Resources.smallImage.getHeight(), Graphics.RIGHT | Graphics.BOTTOM);
        g.setClip(posX, posY, width, preferredHeight);
        // Only the first paint that needs a scrollbar creates it and narrows contentWidth; when
        // all rows fit, the full width is used again.
        if (visibleRows < items.length) {
            if (firstPaint) {
                firstPaint = false;
                scrollBar = new ProgressBar();
                contentWidth = width - ProgressBar.getWidth();
            }
        } else {
            contentWidth = width;
        }

        // draw the border region
        x = posX;
        y = posY;
        // Without a border the clip is 2 pixels taller.
        g.setClip(x, y, contentWidth, preferredHeight + (bordered ? 0 : 2));
        g.setColor(borderColor2);
        if (bordered) {
            drawBorder(g, x, y, contentWidth, preferredHeight);
        }

        // check for empty item list
        if (0 >= items.length) {
            String s = (offline) ? Lang.labelText[131] : Lang.labelText[132];
            x = (contentWidth - font.stringWidth(s)) / 2;
            y = (preferredHeight - font.getHeight()) / 2;
            g.setFont(font);
            g.setClip(posX, posY, contentWidth, preferredHeight);
            g.setColor(selectionColor);
            g.drawString(s, posX + x, posY + y, Graphics.TOP | Graphics.LEFT);
            restoreState(g);
            return;
        }

        // 2-pixel inset from the top, matching the 4 pixels reserved when visibleRows was
        // computed.
        y += 2;
        g.setFont(font);

        // draw the actual menu entries, up to the maximum number of rows on the screen
        g.setColor(textColor);

        // Example: topIndex 3, 6 visible rows and 7 rows give max 7, so only 4 rows are drawn.
        int max = topIndex + visibleRows > items.length ? items.length : topIndex + visibleRows;

        for (int row = topIndex; row < max; row++) {

            int index;

            // get the corresponding item index for this row
            for (index = 0; index < itemStarts.length; index++) {
                if (itemStarts[index] == row) {
                    break;
                }
            }

            if (index == itemStarts.length) {
                index = -1;
            }
            g.setClip(x, y, contentWidth + 3, rowHeight);

            // check if we should hilite this row
            int cur = selectedIndex >= itemStarts.length ? itemStarts.length - 1 : selectedIndex;

            boolean hilited;
            if (cur == itemStarts.length - 1) {
                hilited = row >= itemStarts[cur];
            } else {
                hilited = (row >= itemStarts[cur] && row < itemStarts[cur + 1]);
            }

            if (hilited) {
                // When focused only the text colour changes; the selection bar is not filled.
                if (!focused) {
                    g.setColor(selectionColor);
                    g.fillRect(x, y, contentWidth + 3, rowHeight);
                }
                g.setColor(selectedTextColor); // selected row text
            } else if (null != rowColors && rowColors[row] != -1) {
                g.setColor(rowColors[row]); // highlighted row text
            } else {
                g.setColor(textColor); // normal row text
            }

            // center the text vertically
            int textOffset = y + (int) ((rowHeight - font.getHeight()) / 2.0F + 0.5);

            // Multi-state rows hold their choices as '#'-terminated fields. For "Off#On#" with
            // state 1, the loop gives a=0, b=3 and then a=4, b=6, so "On" is shown. A field
            // without a closing '#' leaves b at -1 and nothing is drawn.
            if (multiState && items[row].indexOf('#') > -1) {
                // the row holds '#'-separated states, show the current one
                int a = 0;
                int b = -1;
                // In pair mode two rows share one state entry.
                int wrapped = pairMode ? index / 2 : index;

                if (wrapped < stateCurrent.length) {
                    for (int i = 0; i <= stateCurrent[wrapped]; i++) {
                        a = b + 1;
                        b = items[row].indexOf('#', a);
                    }

                    if (b > -1 && a > -1) {
                        String state = items[row].substring(a, b);
                        // Slider box width: contentWidth 176, x 0 and leftMargin 20 give 176 - 40
                        // - 40 = 96 pixels.
                        int bullets = contentWidth;
                        bullets -= 40;
                        bullets = bullets - (x + leftMargin + 10 + 10);
                        int h = Resources.emojiImage.getHeight();
                        int modifier = hilited ? -3 : -20;
                        // clip around and draw the divider
                        int clipX = g.getClipX();
                        int clipY = g.getClipY();
                        int clipWidth = g.getClipWidth();
                        int clipHeight = g.getClipHeight();
                        // Centres the box in the current clip, then stretches one-pixel columns of
                        // emojiImage across it, offset by -3 when hilited or -20 otherwise so a
                        // different part of the image is used; the two 2-pixel end caps come from
                        // other offsets.
                        int left = (clipWidth - bullets - 2) / 2;
                        for (int i = 0; i < bullets; i++) {
                            g.setClip(left + i, textOffset - 2, 1, h);
                            g.drawImage(Resources.emojiImage, left + i + modifier, textOffset - 2 - 1, Graphics.LEFT | Graphics.TOP);
                        }

                        if (hilited) {
                            g.setClip(left, textOffset - 2, 2, h);
                            g.drawImage(Resources.emojiImage, left - 1, textOffset - 3, Graphics.LEFT | Graphics.TOP);
                            g.setClip(left + bullets - 2, textOffset - 2, 2, h);
                            g.drawImage(Resources.emojiImage, left + bullets - 10 - 2, textOffset - 3, Graphics.LEFT | Graphics.TOP);
                        } else {
                            g.setClip(left, textOffset - 2, 2, h);
                            g.drawImage(Resources.emojiImage, left - 15, textOffset - 3, Graphics.LEFT | Graphics.TOP);
                            g.setClip(left + bullets - 2, textOffset - 2, 2, h);
                            g.drawImage(Resources.emojiImage, left + bullets - 24 - 2, textOffset - 3, Graphics.LEFT | Graphics.TOP);
                        }

                        // If the state is wider than the box, the hilited row scrolls it one char
                        // per paint and wraps back to the start after its length.
                        if (focused) {
                            g.setColor(0x000000);
                            g.setClip(left + 1, textOffset, bullets - 2, h);
                            int width = font.stringWidth(state);
                            if (hilited && width > bullets) {
                                scrollOffset++;
                                if (scrollOffset > state.length()) {
                                    scrollOffset = 0;
                                }
                                g.drawString(state.substring(scrollOffset), left, textOffset, Graphics.LEFT | Graphics.TOP);
                            } else {
                                g.drawString(state, left + ((bullets - font.stringWidth(state)) >> 1), textOffset, Graphics.LEFT | Graphics.TOP);
                            }
                        } else {
                            g.drawString(state, x + leftMargin + 15, textOffset, Graphics.LEFT | Graphics.TOP);
                        }

                        // The clip is restored first; the two 17x17 cells on each side come from
                        // the imageDivider strip, cells 21 and 5 when hilited and 22 and 6
                        // otherwise.
                        g.setClip(clipX, clipY, clipWidth, clipHeight);
                        Resources.drawImageRegion(g, Resources.imageDivider, (17 * (hilited ? 21 : 22)), 0, 17, 17, 0, x + leftMargin - 3, textOffset, Graphics.LEFT | Graphics.TOP);
                        Resources.drawImageRegion(g, Resources.imageDivider, (17 * (hilited ? 5 : 6)), 0, 17, 17, 0, left + bullets + 5, textOffset, Graphics.LEFT | Graphics.TOP);
                    }
                }
            } else {
                String text;
                String s1 = null != items && null != items[row] ? items[row] : "";

                int length = 0;

                // loop thru to figure out how long the string really is
                char[] tchars = ChatScreen.expandSymbols(s1).toCharArray();
                for (int index2 = 0; index2 < tchars.length; index2++) {
                    if (tchars[index2] == 0xFFFF) {
                        length += 20;
                        index2++;
                    } else {
                        length += font.charWidth(tchars[index2]);
                    }
                }

                // Marquee for an overlong hilited row: scrollOffset starts below the shift point
                // by Config.textScrollOffset, so for that many paints scrollPoint is clamped to 0
                // and the text stays still, then it moves one char per paint and starts over after
                // the row's length.
                if (hilited && length > contentWidth - leftMargin) {
                    // scroll the selected text
                    if (scrollOffset++ >= items[row].length() + Config.textScrollOffset) {
                        scrollOffset = 0;
                    }

                    String wholeString = displayItems[row];
                    int index2 = scrollOffset - Config.textScrollOffset;
                    int scrollPoint = index2;
                    if (scrollPoint < 0) {
                        scrollPoint = 0;
                    }
                    if (scrollPoint > displayItems[row].length()) {
                        scrollPoint = displayItems[row].length();
                    }

                    s1 = wholeString.substring(scrollPoint);
                } else if (length > contentWidth - leftMargin) {
                    s1 = Resources.fitText(displayItems[row], font, null, contentWidth);
                } else {
                    s1 = displayItems[row];
                }

                // If s1 is still null, falls back to the raw row when Config.painting is set,
                // otherwise to the expanded text.
                if (Config.painting) {
                    text = (null != s1) ? s1 : ((null == items) ? "" : items[row]);
                } else {
                    text = (null != s1) ? s1 : ((null == displayItems) ? "" : displayItems[row]);
                }

                // imageDivider is a horizontal strip of 17-pixel cells: clipping to 17x17 and
                // drawing the strip shifted left by 17 times a cell index shows only that cell.
                // Icon mode uses this for row 2's style icon and for rows 3 and up, whose text is
                // indented past the icon.
                if (iconMode) {
                    if (row == 0) {
                        g.drawString(text, x + 2, textOffset, Graphics.TOP | Graphics.LEFT);
                    } else if (row == 1) {
                        drawFormattedText(g, text, x, textOffset);
                    } else if (row == 2) {
                        g.drawString(text, x, textOffset, Graphics.TOP | Graphics.LEFT);
                        g.setClip(x + 4 + font.stringWidth(text), (17 >= rowHeight) ? y : textOffset, 17, 17);
                        g.drawImage(Resources.imageDivider, x + 4 + font.stringWidth(text) - (17 * ChatScreen.mapCodeToLevel(iconStyle)), (17 >= rowHeight) ? y : textOffset, Graphics.TOP | Graphics.LEFT);
                    } else {
                        g.drawString(text, x + leftMargin + 34, textOffset, Graphics.TOP | Graphics.LEFT);
                        g.setClip(x + 2, (17 >= rowHeight) ? y : textOffset, 17, 17);
                        g.drawImage(Resources.imageDivider, (x + 2) - (17 * (hilited ? 12 : 13)), (17 >= rowHeight) ? y : textOffset, Graphics.TOP | Graphics.LEFT);
                    }
                } else {
                    drawFormattedText(g, text, x, textOffset);
                }
            }

            // finally, check if we should draw a status icon at all
            if (leftMargin > 0 && -1 < index && null != rowFlags && index < rowFlags.length && -1 != rowFlags[row]) {
                if (null != rowFlags && null != Resources.avatarSprite) {
                    int idx;

                    if (hilited && -1 != iconOverride) {
                        idx = iconOverride;
                    } else {
                        idx = rowFlags[index];
                    }

                    // blinking icons are shown only half of the time
                    if ((flags & 1) != 0 && (0 == (rowFlags[index] & 0x10000) || owner.tickCounter % 6 < 3)) {
                        // The 0x20000 bit picks a cell through mapCodeToLevel: level 3 when the
                        // remaining bits equal 2, otherwise level 10.
                        if (0 != (rowFlags[index] & 0x20000)) {
                            g.setClip(x, (17 >= rowHeight) ? y : textOffset, 17, 17);
                            int level = ((idx & ~0x20000) == 2) ? 3 : 10;
                            g.drawImage(Resources.imageDivider, x - ChatScreen.mapCodeToLevel(level) * 17, (17 >= rowHeight) ? y : textOffset, Graphics.TOP | Graphics.LEFT);
                        } else if (iconMode) {
                            // In icon mode the first three rows have their own icons, so status
                            // icons start at row 3 and sit 25 pixels in.
                            if (row > 2) {
                                idx = idx & ~0x10000 & ~0x20000;
                                g.setClip(x + 25, (17 >= rowHeight) ? y : textOffset, 17, 17);
                                g.drawImage(Resources.imageDivider, (x + 25) - (idx * 17), (17 >= rowHeight) ? y : textOffset, Graphics.TOP | Graphics.LEFT);
                            }
                        } else {
                            // The blink and highlight bits are masked off so idx is a plain cell
                            // index.
                            idx = idx & ~0x10000 & ~0x20000;
                            g.setClip(x, (17 >= rowHeight) ? y : textOffset, 17, 17);
                            g.drawImage(Resources.imageDivider, x - (idx * 17), (17 >= rowHeight) ? y : textOffset, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                } else {
                    g.drawString(".", x + (leftMargin - font.stringWidth(".")) / 2, y - 2, Graphics.TOP | Graphics.LEFT);
                }
            }

            y += rowHeight;
        }

        // draw a scrollbar if necessary
        if (null != scrollBar && items.length > visibleRows) {
            int percent;

            // calculate the scollbar size
            int barSize = (int) ((100.0 / itemStarts.length) + 0.5);

            if ((focused && 1 == selectedIndex) || (iconMode && 1 == selectedIndex)) {
                percent = itemStarts[0] * 100 / (items.length + 1);
            } else {
                if (selectedIndex >= itemStarts.length - 1) {
                    percent = itemStarts[selectedIndex] * 100 / selectedIndex;
                } else {
                    percent = itemStarts[selectedIndex] * 100 / (items.length + 1);
                }
            }

            if (itemStarts[selectedIndex] == items.length - 1) {
                // the value should be one full barsize
                percent = 100 - barSize;
            }

            // Clips to the strip right of the content area where the bar is painted.
            g.setClip(posX + contentWidth + 1, posY, width - posX, preferredHeight);
            scrollBar.paint(g, posX + contentWidth + 1, posY, preferredHeight, percent, barSize);
        }

        restoreState(g);
    }

    public final int getSelectedIndex() {
        // -1 when the list has no items; in pair mode two rows make one logical index, so 3
        // reports as 1.
        if (itemStarts.length == 0) {
            return -1;
        } else if (pairMode) {
            return selectedIndex / 2;
        }
        return selectedIndex;
    }

    /**
     * Ignored in pair mode. The index is clamped into range, then the window is placed: 20 items,
     * 6 visible, index 10 gives topIndex 10 - 3 = 7, index 16 gives 20 - 6 = 14, and any index
     * below 5 keeps topIndex 0. Item indexes are used as row numbers here.
     */
    public final void setSelectedIndex(int index) {

        if (pairMode) {
            return;
        }

        if (index < 0) {
            index = 0;
        } else if (index >= itemStarts.length) {
            index = itemStarts.length - 1;
        }
        selectedIndex = index;

        if (selectedIndex >= visibleRows - 1) {
            if (selectedIndex + visibleRows >= itemStarts.length) { // move window to include hilited item
                topIndex = itemStarts.length - visibleRows;
            } else { // make hilited item be the center
                topIndex = selectedIndex - (visibleRows / 2);
            }
        } else {
            topIndex = 0;
        }
    }

    public final void onSelect(int actionPerformed) {
        // Key codes: -5 fire, -4 right, -3 left, -2 down, -1 up, 35 '#'. Paths that return skip
        // the repaint at the end; only scrolling and the multi-state fire reach it.
        scrollOffset = 0;

        switch (actionPerformed) {

            case -5: // fire
                // The check toggle replaces every other fire action while flag bit 2 is set.
                if ((flags & 2) != 0) {
                    // toggle the check mark of the selected item
                    if (selectedIndex >= 0) {
                        if (this.checked[selectedIndex] == 0) {
                            this.checked[selectedIndex] = 1;
                        } else {
                            this.checked[selectedIndex] = 0;
                        }
                    }
                    return;
                }
                if (!multiState) {
                    // Fire sends the 'J' command to the ChatScreen only when an item is selected.
                    if (cb != null && getSelectedIndex() > -1) {
                        int code = Resources.combineCharAndByte('J', (byte) 0);
                        cb.handleCommand(code, 0);
                    }
                    return;
                }
                {
                    // Fire on a multi-state list moves to the next state, wrapping to 0 like the
                    // right key.
                    int index = getSelectedIndex();
                    stateCurrent[index]++;
                    if (stateCurrent[index] >= stateMax[index]) {
                        stateCurrent[index] = 0;
                    }
                }
                break;

            case -4: // right
                if (multiState) {
                    int index = getSelectedIndex();
                    stateCurrent[index]++;
                    if (stateCurrent[index] >= stateMax[index]) {
                        stateCurrent[index] = 0;
                    }
                    repaint();
                    return;
                }

                // Left and right send the same command code, with argument 1 for right and 0 for
                // left, only after enableCallback.
                if (callbackEnabled && cb != null) {
                    int code = Resources.combineCharAndByte('\024', (byte) 0);
                    cb.handleCommand(code, 1);
                }
                return;

            case -3: // left
                if (multiState) {
                    int index = getSelectedIndex();
                    stateCurrent[index]--;
                    if (stateCurrent[index] < 0) {
                        stateCurrent[index] = stateMax[index] - 1;
                    }
                    repaint();
                    return;
                }

                if (callbackEnabled && cb != null) {
                    int code = Resources.combineCharAndByte('\024', (byte) 0);
                    cb.handleCommand(code, 0);
                }
                return;

            case -2: // scroll down

                if (selectedIndex < itemStarts.length - 1) {
                    // change the selected item
                    if (iconMode && selectedIndex == 1) {
                        selectedIndex = 2;
                    }

                    selectedIndex += (pairMode ? 2 : 1);

                    // make sure that the selected item is fully displayed
                    int itemDiff = pairMode ? 2 : (selectedIndex == (itemStarts.length - 1) ? (items.length - itemStarts[selectedIndex]) : (itemStarts[selectedIndex] - itemStarts[selectedIndex - 1]));
                    if (itemStarts[selectedIndex] + itemDiff >= visibleRows) {

                        // scroll downwards
                        topIndex += itemDiff;

                        if (topIndex + visibleRows > items.length) {
                            topIndex = items.length - visibleRows;
                        }

                        if (topIndex < 0) {
                            topIndex = 0;
                        }
                    }

                    if (null != owner && null != owner.controller) {
                        owner.controller.onSelectionChanged(selectedIndex, this);
                    }
                } else if (0 != (flags & 4) && selectedIndex == itemStarts.length - 1) { // wrap to the first item at the end of the list
                    topIndex = 0;
                    selectedIndex = 0;

                    if (owner != null && owner.controller != null) {
                        owner.controller.onSelectionChanged(selectedIndex, this);
                    }
                } else {
                    return;
                }
                break;

            case -1: // scroll up

                if (selectedIndex > 0) {

                    // change the selected item
                    if (iconMode && (1 == selectedIndex || 3 == selectedIndex)) {
                        selectedIndex = 2;
                    }

                    if (pairMode) {
                        // Pair mode stops at index 1, the first pair's second row.
                        if (selectedIndex > 1)
                            selectedIndex -= 2;
                        else
                            return;
                    } else
                        selectedIndex--;

                    // Row count of the newly selected item; for item 0 that is itemStarts[1]. The
                    // window moves up only once the item starts within the last full page of rows.
                    int itemDiff = pairMode ? 2 : (selectedIndex == 0 ? (itemStarts[selectedIndex + 1]) : (itemStarts[selectedIndex + 1] - itemStarts[selectedIndex]));

                    if (itemStarts[selectedIndex] <= items.length - visibleRows) {
                        // try to move the top index up
                        if (topIndex - itemDiff < 0) {
                            topIndex = 0;
                        } else {
                            topIndex -= itemDiff;
                        }
                    }

                    if (owner != null && owner.controller != null) {
                        owner.controller.onSelectionChanged(selectedIndex, this);
                    }
                } else if (0 != (flags & 4) && 0 == selectedIndex) { // wrap to the last item at the beginning of the list
                    selectedIndex = itemStarts.length - 1;

                    topIndex = (items.length <= visibleRows) ? 0 : items.length - visibleRows;

                    if (owner != null && owner.controller != null) {
                        owner.controller.onSelectionChanged(selectedIndex, this);
                    }
                } else {
                    return;
                }
                break;

            case 35: // '#'
                if (cb != null) {
                    // '#' sends the 'c' command to the ChatScreen; no repaint is needed here.
                    int code = Resources.combineCharAndByte('c', (byte) 0);
                    cb.handleCommand(code, 0);
                }
                return;

            default:
                return;
        }

        repaint();
    }

    /**
     * Sets the selection bar colour; hilited text is set to 0, black.
     */
    public final void setSelectionColor(int m, int rgb) {
        this.selectedTextColor = 0;
        this.selectionColor = rgb;
    }

    /**
     * Stores rgb as the border colour used by draw and sets normal row text to 0, black.
     */
    public final void setTextColor(int m, int rgb) {
        this.textColor = 0;
        this.borderColor2 = rgb;
    }

    public final void hideBorder(boolean noBorder) {
        // draw then skips drawBorder and its clip grows by 2 pixels.
        bordered = false;
    }

    public final void layout() {
        // Drops every row array; with items null, draw returns before painting anything.
        displayItems = null;
        checked = null;
        rowFlags = null;
        rowColors = null;
        stateCurrent = null;
        stateMax = null;
        scrollBar = null;
        items = null;
    }

    public final void resetWidth(boolean widthless) {
        // draw narrows contentWidth again only on the first paint that needs a scrollbar, or
        // resets it when all rows fit.
        contentWidth = width;
    }

    // ---- these methods are applicable only while not pair mode

    public final void setPairMode(boolean pairMode) {
        // Pair mode starts on index 1, which getSelectedIndex reports as 0; after this,
        // setSelectedIndex and selectRange do nothing.
        this.pairMode = true;
        selectedIndex = 1;
    }

    public final void setStates(boolean startSpecialSelected, int[] states, int[] statesMax) {
        // The arrays are stored, not copied, so getStateCurrent returns this same array and
        // callers see the states the keys change.
        this.multiState = true;
        this.stateCurrent = states;
        this.stateMax = statesMax;
    }

    public final int[] getStateCurrent() {
        if (!multiState) {
            return null;
        }
        return stateCurrent;
    }

    public final void setRowHighlight(int row, boolean highlight) {
        // Rows past the end are ignored; setting 0x20000 makes draw use the highlighted status
        // icon for the row.
        if (null == rowFlags || row >= rowFlags.length) {
            return;
        } else if (highlight) {
            rowFlags[row] |= 0x20000;
        } else {
            rowFlags[row] &= ~0x20000;
        }
    }

    public final int getTopIndex() {
        return topIndex;
    }

    /**
     * Sets the window top and selection from a range, ignoring invalid ranges and pair mode. start
     * is moved back until a full page fits: 10 items, 6 visible, range 7 to 9 gives start 4 and
     * selection 4 + 2 = 6, so the selection keeps its distance from the top, not the range end.
     */
    public final void selectRange(int start, int end) {
        if (0 > start || 0 > end || start > end) {
            return;
        } else if (pairMode) {
            return;
        }
        int len = end - start;
        while (start + visibleRows > itemStarts.length) {
            if (0 > --start) {
                start = 0;
                break;
            }
        }

        if (start + len >= itemStarts.length) {
            len = itemStarts.length - start - 1;
        }

        // When the range fills exactly one page and ends on the second-to-last item, the window
        // moves down one row and the selected index stays the same.
        if (len + 1 == visibleRows && start + len + 1 == itemStarts.length - 1) {
            ++start;
            --len;
        }

        topIndex = start;
        selectedIndex = topIndex + len;
    }

    public final void enableCallback(boolean enabled) {
        // Afterwards the left and right keys send their command to the ChatScreen on lists without
        // multi-state rows.
        callbackEnabled = true;
    }
}
