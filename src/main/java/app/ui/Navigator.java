/*
 * Scrollable list widget that keeps logical entries in sourceItems, splits them into display rows,
 * and paints the visible rows. Painting covers the highlight, inline images, entry icons, optional
 * '#'-separated option selectors and a scroll bar, and key codes move the selection. setHeight
 * builds the row data: it computes visibleRows, fills items with one row per entry or one per
 * wrapped line, and records in itemStarts where each entry's rows begin. paint and handleKey share
 * that mapping: selectedIndex counts entries through itemStarts, while topIndex and the paint loop
 * count rows of items. Selection moves are reported to owner.navigator and actions to the
 * ChatController listener, and handleKey calls repaint only when the selection or an option
 * changed.
 */
package app.ui;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

final public class Navigator extends Widget {

	public final void setMark(byte selectedMark) {
		this.selectedMark = 9;
	}

	public final void setIconStyle(boolean b, byte iconStyle) {
		this.iconStyle = iconStyle;
		this.iconMode = true;
	}

	private int width;

	/**
	 * Width of the text area; paint recomputes it each frame as width minus the scroll bar width
	 * when there are more rows than fit.
	 */
	private int innerWidth;

	private int height;

	private boolean active;

	private ScrollBar scrollBar;

	private boolean needScrollBar = true;

	private int highlightColor = 0x00FFC000, selectedColor = 0,
			normalColor = 0, backgroundColor = 0x00FFFFFF;

	/**
	 * Display rows actually painted: wrapped lines when wrapText is set, otherwise the same array
	 * as sourceItems.
	 */
	private String[] items;

	/**
	 * For each logical entry, the index in items of its first display row; ascending, so entry k
	 * spans rows itemStarts[k] to itemStarts[k+1]-1 and the last entry runs to the end of items.
	 */
	private int[] itemStarts;

	private Font font;

	/**
	 * topIndex is a display-row index into items, while selectedIndex counts logical entries in
	 * itemStarts.
	 */
	private int rowHeight, visibleRows, topIndex, selectedIndex;

	public final int getHeight2() {
		return height;
	}

	public final int getWidth() {
		return width;
	}

	public final int getFlags() {
		return flags;
	}

	/**
	 * Static, so every constructor call overwrites it and the value from the most recently built
	 * Navigator is used by all instances and by drawText.
	 */
	private static int leftPadding;

	private ChatController listener;

	/**
	 * Characters skipped from the front of the selected row's text while it scrolls; advanced on
	 * each paint and cleared on every key press.
	 */
	private int marqueeOffset = 0;

	private int selectionCount = 0;

	/**
	 * Per-entry icon value: low bits pick a 17-pixel cell of numberImage, and bit 0x20000 swaps in
	 * an alternate icon; -1 means no icon.
	 */
	private int[] itemFlags;

	/**
	 * Per display row text colour; -1 falls back to normalColor.
	 */
	private int[] itemColors;

	private boolean noSelectionFill = false;

	private boolean multiValued;

	private boolean linksEnabled = false;

	private boolean pairedRows;

	/**
	 * Chosen option per multi-valued entry; each value cycles within 0 to optionCounts[entry]-1 on
	 * LEFT, RIGHT and FIRE.
	 */
	private int[] optionIndexes;

	private int[] optionCounts;

	private byte selectedMark = -1;

	/**
	 * Unwrapped input strings; setHeight rebuilds items, itemStarts and wrappedItems from these.
	 */
	private String[] sourceItems = null;

	private boolean wrapText = false;

	/**
	 * One toggle byte per entry, flipped by FIRE when flag bit 2 is set.
	 */
	private byte[] checkStates;

	/**
	 * Bit 1 enables per-entry icons, bit 2 makes FIRE toggle checkStates, bit 4 lets UP and DOWN
	 * wrap between the first and last entry.
	 */
	private int flags;

	/**
	 * Draws one line from x + leftPadding, replacing each 0xFFFF marker and the char after it with
	 * an inline image: 0xFEFE selects a fixed 17-pixel cell of numberImage, any other value v a
	 * 20-pixel cell of borderImage at row v / gridColumns, column v % gridColumns.
	 */
	public static void drawText(Graphics g, String text, int x, int y) {

		if (null == text || 0 == text.length()) {
			return;
		}

		int xOffset = 0, start = 0, end;
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipW = g.getClipWidth();
		int clipH = g.getClipHeight();

		// 0xFFFF is followed by one char naming the icon to draw inline
		while ((end = text.indexOf(0xFFFF, start)) != -1 && end >= 0
				&& start <= end) {
			String subString = text.substring(start, end);
			g.drawString(subString, x + leftPadding + xOffset, y, g.LEFT
					| g.TOP);
			xOffset += TextUtils.smallFont.stringWidth(subString);

			int temp;
			if ((temp = text.charAt(end + 1)) == '\ufefe') {

				// The image is drawn only while it fits inside the clip width; otherwise it is
				// skipped and xOffset does not move, so later text is not pushed right.
				if (x + xOffset + leftPadding + 1 + 20 < x
						+ clipW) {

					TextUtils.drawImageRegion(g, TextUtils.numberImage, 17 * 23,
							0, 17, 17, 0, x + leftPadding + xOffset, y,
							g.LEFT | g.TOP);
					xOffset += 17;
				}

			} else {

				// Example: with gridColumns 5 and v = 7, row 1 and column 2 give the source region
				// at (40, 20).
				int row = temp / GameCanvas.gridColumns;
				int col = temp % GameCanvas.gridColumns;

				// Also requires the whole 20-pixel cell to lie inside borderImage, so out-of-range
				// values draw nothing.
				if (x + xOffset + leftPadding + 1 + 20 < x
						+ clipW && col * 20 >= 0
						&& row * 20 >= 0
						&& (col * 20)
								+ 20 <= TextUtils.borderImage
								.getWidth()
						&& (row * 20)
								+ 20 <= TextUtils.borderImage
								.getHeight()) {
					TextUtils.drawImageRegion(g, TextUtils.borderImage, col
							* 20, row
							* 20,
							20,
							20, 0, x + leftPadding
									+ xOffset, y, g.LEFT | g.TOP);
					xOffset += 20;
				}
			}

			// Skips the marker and its image char; clamping keeps the final substring call in
			// range when the pair ends the string.
			start = end + 2;
			if (start >= text.length())
				start = text.length();
		}

		// drawImageRegion may change the clip, so the caller's clip is put back before the
		// trailing text.
		g.setClip(clipX, clipY, clipW, clipH);

		// With no marker, start stays 0 and the whole string is drawn at x; otherwise the rest
		// follows the text and images already drawn.
		if (start != 0) {
			x += xOffset;
		}

		g.drawString(text.substring(start, text.length()), x + leftPadding, y,
				g.LEFT | g.TOP);
	}

	public final void paint(Graphics g) {

		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
				Font.SIZE_SMALL));

		if (null == items) {
			return;
		}

		g.setColor(0x00FFFFFF);
		g.fillRect(0, owner.topOffset, width, height);

		// Clip and colour are saved here and restored on both return paths below; the null check
		// above returns before saving.
		saveState(g);

		g.setClip(x, y, width, height);
		int logoY = owner.getHeight() - g.getTranslateY()
				- TextUtils.scrollImage.getHeight() - 36;
		g
				.drawImage(TextUtils.logoImage, x + width
						- TextUtils.separatorImage.getWidth() - 2, logoY,
						g.BOTTOM | g.RIGHT);

		g.setClip(x, y, width, height);

		// The scroll bar is created once, on the first paint where rows exceed visibleRows, and
		// the text area then gives up the bar's width.
		if (visibleRows < items.length) {
			if (needScrollBar) {
				needScrollBar = false;
				scrollBar = new ScrollBar();
			}

			innerWidth = width - ScrollBar.getBarWidth();
		} else {
			innerWidth = width;
		}

		int oldY = y;
		int cX = x;
		int cY = y;
		int cW = innerWidth;
		// When inactive the clip extends 2 pixels lower and no border is drawn.
		int cH = height + (active ? 0 : 2);

		g.setClip(cX, cY, cW, cH);
		g.setColor(backgroundColor);

		if (active) {
			drawBorder(g, cX, cY, cW, height);
		}

		if (items.length <= 0) {
			String text = busy ? LangResources.uiLabels[131]
					: LangResources.uiLabels[132];
			// Example: innerWidth 120 and a 60-pixel label give stx = 30; sty centres it
			// vertically the same way.
			int stx = (innerWidth - font.stringWidth(text)) / 2;
			int sty = (height - font.getHeight()) / 2;
			g.setFont(font);
			g.setClip(x, y, innerWidth, height);
			g.setColor(highlightColor);
			g.drawString(text, x + stx, y + sty, g.LEFT | g.TOP);
			restoreState(g);
			return;
		}

		int rowY = y + 2;

		g.setFont(font);
		g.setColor(normalColor);

		int imageHeight = TextUtils.shadowImage.getHeight();
		int rH = rowHeight;

		// With marquee set, option rows are at least as tall as shadowImage so the selector
		// graphics are not cut off.
		if (marquee)
			rH = (rowHeight < imageHeight) ? imageHeight : rowHeight;

		// endIdx stops at the array end when fewer than visibleRows rows remain below topIndex.
		int endIdx = ((topIndex + visibleRows) > items.length) ? items.length
				: topIndex + visibleRows;

		for (int i = topIndex; i < endIdx; i++) {
			int color, itemPos;
			itemPos = -1;

			// itemPos is the entry whose first row is i, or -1 for a continuation line of a
			// wrapped entry, so entry icons appear only on an entry's first row.
			for (int j = 0; j < itemStarts.length; j++) {
				if (this.itemStarts[j] == i) {
					itemPos = j;
					break;
				}
			}

			int clipHeight = this.rowHeight;

			if (this.multiValued && this.items[i].indexOf('#') > -1)
				clipHeight = rH;

			g.setClip(x, oldY = rowY, (innerWidth + 3), clipHeight);

			boolean selected = false;
			// A row is selected when it falls within the selected entry's rows. Example:
			// itemStarts {0, 2, 3} with selectedIndex 1 marks only row 2; selectedIndex 2, the
			// last entry, marks rows 3 onward.
			int se = selectedIndex;
			if (se >= itemStarts.length)
				se = itemStarts.length - 1;

			if (se == itemStarts.length - 1) {
				selected = (i >= itemStarts[se]) ? true : false;
			} else {
				selected = (i >= itemStarts[se] && i < itemStarts[se + 1]) ? true
						: false;
			}

			if (selected) {
				// The highlight bar is painted only when neither noSelectionFill nor marquee is
				// set; with noSelectionFill the selected row keeps its own colour.
				if (!(noSelectionFill || marquee)) {
					g.setColor(highlightColor);
					g.fillRect(x, oldY, (innerWidth + 3), rowHeight);
				}
				if (!noSelectionFill) {
					color = selectedColor;
				} else {
					if (itemColors != null && itemColors[i] != -1) {
						color = itemColors[i];
					} else {
						color = normalColor;
					}
				}

			} else {
				if (itemColors != null && itemColors[i] != -1) {
					color = itemColors[i];
				} else {
					color = normalColor;
				}
			}

			g.setColor(color);

			if (this.multiValued && this.items[i].indexOf('#') > -1) {
				int imageY = oldY + (int) ((clipHeight - font.getHeight()) / 2f
						+ 0.5);
				int st = 0, en = -1;

				// In paired mode two rows form one option entry, so itemPos is halved to index
				// optionIndexes.
				int optionPos = pairedRows ? itemPos / 2 : itemPos;

				if (optionPos < optionIndexes.length) {
					// options are separated by '#'; pick the currently chosen one
					for (int k = 0; k <= optionIndexes[optionPos]; k++) {
						st = en + 1;
						en = this.items[i].indexOf('#', st);
					}

					if (en > -1 && st > -1) {

						String text = this.items[i].substring(st, en);

						// Width of the selector field between the left and right arrow images.
						int stringLength = innerWidth - 40
								- (x + leftPadding + 10 + 10);

						int startOffset;

						if (selected) {
							startOffset = -3;
						} else {
							startOffset = -20;
						}

						int buffX = g.getClipX();
						int buffY = g.getClipY();
						int buffW = g.getClipWidth();
						int buffH = g.getClipHeight();

						int offsetX = (buffW - stringLength - 2) / 2;

						// shadowImage is stretched by drawing it once per one-pixel column, each
						// clipped to that column; the two 2-pixel end caps are then drawn from its
						// edges.
						for (int c = 0; c < stringLength; c++) {
							g.setClip(offsetX + c, imageY - 2, 1, imageHeight);
							g.drawImage(TextUtils.shadowImage, offsetX + c
									+ startOffset, imageY - 2 - 1,
									g.LEFT | g.TOP);
						}

						g.setClip(offsetX, imageY - 2, 2, imageHeight);
						g.drawImage(TextUtils.shadowImage, offsetX
								- (selected ? 1 : 15), imageY
								- 3, g.LEFT | g.TOP);

						g.setClip(offsetX + stringLength - 2, imageY - 2, 2,
								imageHeight);

						g.drawImage(
								TextUtils.shadowImage,
								offsetX
										+ stringLength
										- (selected ? 10 : 24) - 2, imageY
										- 3, g.LEFT | g.TOP);

						if (marquee) {
							g.setColor(0x00000000);
							g.setClip(offsetX + 1, imageY,
									stringLength - 2, imageHeight);

							int w = font.stringWidth(text);

							// Selected text wider than the field scrolls one character per paint,
							// restarting after its full length; otherwise it is centred, e.g. a
							// 60-pixel field with 40-pixel text gives diff 10.
							if (selected && w > stringLength) {
								marqueeOffset++;
								if (marqueeOffset > text.length()) {
									marqueeOffset = 0;
								}
								g.drawString(text.substring(marqueeOffset),
										offsetX, imageY, g.LEFT | g.TOP);
							} else {
								int diff = (stringLength - font
										.stringWidth(text)) >> 1;
								g.drawString(text, offsetX + diff, imageY,
										g.LEFT | g.TOP);
							}

						} else {
							g.drawString(text, x + leftPadding
									+ 15, imageY,
									g.LEFT | g.TOP);
						}

						g.setClip(buffX, buffY, buffW, buffH);

						// Arrow images come from 17-pixel cells of numberImage, different for
						// selected and unselected rows, drawn after the caller's clip is restored.
						TextUtils.drawImageRegion(g, TextUtils.numberImage,
								(selected ? 21 * 17 : 22 * 17), 0, 17, 17, 0,
								x + leftPadding - 3, imageY, g.LEFT | g.TOP);

						TextUtils.drawImageRegion(g, TextUtils.numberImage,
								(selected ? 5 * 17 : 6 * 17), 0, 17, 17, 0,
								offsetX + stringLength + 5, imageY, g.LEFT
										| g.TOP);

					}
				}
			} else {
				int imageY = oldY + (int) ((rowHeight - font.getHeight()) / 2f
						+ 0.5);

				int stbWidth = 0;

				String item = (null == items || null == items[i]) ? ""
						: items[i];

				item = ChatController.expandMarkup(item);

				char[] subItem = item.toCharArray();

				// Measures the row as drawText renders it: a marker pair counts 20 pixels, a lone
				// 0xFEFE 17, other chars their font width.
				for (int k = 0; k < subItem.length; k++) {
					if (subItem[k] == 0xFFFF) {
						stbWidth += 20;
						k++;
					} else if (subItem[k] == 0xFEFE) {
						stbWidth += 17;
					} else {
						stbWidth += font.charWidth(subItem[k]);
					}
				}

				String text;

				// A selected row too wide for the text area scrolls; offset2 stays 0 until
				// marqueeOffset passes GameCanvas.scrollOffset. Example: with scrollOffset 5 the
				// start is held for paints 1 to 5, then one char is trimmed per paint.
				if (selected && stbWidth > (innerWidth - leftPadding)) {
					if (marqueeOffset++ >= items[i].length()
							+ GameCanvas.scrollOffset) {
						marqueeOffset = 0;
					}

					int offset2 = marqueeOffset - GameCanvas.scrollOffset;

					if (offset2 < 0) {
						offset2 = 0;
					}

					if (offset2 > wrappedItems[i].length()) {
						offset2 = wrappedItems[i].length();
					} else if (offset2 < 0) {
						offset2 = 0;
					}
					text = wrappedItems[i].substring(offset2);
				} else if (stbWidth > (innerWidth - leftPadding)) {
					// Unselected rows that are too wide are cut to innerWidth by truncateText.
					text = TextUtils.truncateText(wrappedItems[i], font, null,
							innerWidth);
				} else {
					text = wrappedItems[i];
				}

				if (GameCanvas.menuShown) {
					item = (text != null) ? text
							: (null == items) ? "" : items[i];
				} else {
					item = (text != null) ? text
							: (null == wrappedItems) ? "" : wrappedItems[i];
				}

				// Icon mode layout: row 0 plain text, row 1 with inline images, row 2 text
				// followed by the icon chosen by iconStyle, later rows indented with a
				// selection-dependent icon on the left.
				if (iconMode) {
					if (i == 0) {
						g.drawString(item, x + 2, imageY, g.LEFT | g.TOP);
					} else if (i == 1) {
						drawText(g, item, x, imageY);
					} else if (i == 2) {

						g.drawString(item, x, imageY, g.LEFT | g.TOP);

						if (17 >= rowHeight) {
							imageY = oldY;
						}

						// The 17x17 clip shows one cell while the strip image is shifted left by
						// 17 * which, so cell which of numberImage appears at the clip position.
						g.setClip(x + 4 + font.stringWidth(item), imageY, 17,
								17);

						int which = ChatController.toIconIndex(iconStyle);
						g.drawImage(TextUtils.numberImage, x + 4
								+ font.stringWidth(item) - 17 * (which), imageY,
								g.LEFT | g.TOP);
					} else {
						g.drawString(item, x + leftPadding + 34, imageY,
								g.LEFT | g.TOP);
						if (17 >= rowHeight) {
							imageY = oldY;
						}

						g.setClip(x + 2, imageY, 17, 17);

						int which = selected ? 12 : 13;
						g.drawImage(TextUtils.numberImage,
								x + 2 - 17 * (which), imageY, g.LEFT | g.TOP);
					}
				} else {
					drawText(g, item, x, imageY);
				}
			}

			// Entry icons need a left border, the first row of an entry and an itemFlags array;
			// the "." is drawn instead when playerSprite is null.
			if (leftPadding > 0 && itemPos > -1 && itemFlags != null
					&& itemPos < itemFlags.length && itemFlags[i] != -1) {

				if (itemFlags != null && TextUtils.playerSprite != null) {
					int which;
					// A selected entry shows selectedMark instead of its own icon when one is set.
					if (selected && selectedMark != -1) {
						which = selectedMark;
					} else {
						which = itemFlags[itemPos];
					}

					// 0x10000 makes the icon blink
					if (((flags & 1) != 0)
							&& (((itemFlags[itemPos] & 0x10000) == 0) || (owner.animFrame % 6) < 3)) {

						// The 0x20000 icon uses toIconIndex(3) when the base value is 2,
						// toIconIndex(10) otherwise.
						if ((itemFlags[itemPos] & 0x20000) != 0) {
							if (17 >= rowHeight) {
								imageY = oldY;
							}

							g.setClip(x, imageY, 17, 17);

							int number = ((which & ~0x20000) == 2) ? 3
									: 10;
							g.drawImage(TextUtils.numberImage,
									x
											- (ChatController.toIconIndex(number))
											* 17, imageY, g.LEFT | g.TOP);
						} else {
							// In icon mode entry icons sit 25 pixels in and only from row 3 on,
							// leaving rows 0 to 2 their own layout; both flag bits are stripped to
							// get the cell index.
							if (iconMode) {
								if (i > 2) {
									which = which & ~0x10000;
									which = which & ~0x20000;

									g.setClip(x + 25, (17 >= rowHeight) ? oldY
											: imageY, 17, 17);
									g.drawImage(TextUtils.numberImage, x + 25
											- (which) * 17,
											(17 >= rowHeight) ? oldY : imageY,
											g.LEFT | g.TOP);
								}
							} else {
								which = which & ~0x10000;
								which = which & ~0x20000;

								g
										.setClip(x, (17 >= rowHeight) ? oldY
												: imageY, 17, 17);
								g.drawImage(TextUtils.numberImage,
										x - (which) * 17,
										(17 >= rowHeight) ? oldY : imageY,
										g.LEFT | g.TOP);
							}
						}
					}
				} else {
					g.drawString(".", x
							+ ((leftPadding - font.stringWidth(".")) / 2), rowY
							- 2, g.LEFT | g.TOP);
				}
			}

			// The row advance matches the height used for this row's clip, so following rows do
			// not overlap.
			if (this.multiValued && this.items[i].indexOf('#') > -1) {
				rowY += rH;
			} else {
				rowY += this.rowHeight;
			}
		}

		if (scrollBar != null && items.length > visibleRows) {
			int position;
			// Scroll bar values are percentages. Example: 4 entries give size 25; with 9 rows and
			// the selected entry starting at row 3, position is 300 / 10 = 30.
			int size = (int) (100 / (double) itemStarts.length + 0.5);

			if ((marquee && selectedIndex == 1)
					|| (iconMode && selectedIndex == 1)) {
				position = ((itemStarts[0] * 100) / (items.length + 1));
			} else if (selectedIndex >= itemStarts.length - 1) {
				position = ((itemStarts[selectedIndex] * 100) / selectedIndex);
			} else {
				position = ((itemStarts[selectedIndex] * 100) / (items.length + 1));
			}

			// When the selected entry starts on the last row the thumb is pinned to the bottom at
			// 100 - size.
			if (itemStarts[selectedIndex] == items.length - 1) {
				position = 100 - size;
			}

			g.setClip(x + innerWidth + 1, y, width - x, height);
			scrollBar.drawScrollBar(g, x + innerWidth + 1, y, height, position,
					size);
		}

		restoreState(g);
	}

	/**
	 * Returns the logical entry index, halved in paired mode, or -1 when there are no entries.
	 */
	public final int getSelectedIndex() {
		if (itemStarts.length == 0)
			return -1;

		if (pairedRows) {
			return selectedIndex / 2;
		} else {
			return selectedIndex;
		}
	}

	/**
	 * Clamps to the entry range and scrolls so the selection sits near the middle. Example:
	 * visibleRows 5 and 20 entries: 2 gives topIndex 0, 10 gives 8, 17 gives 15 since 17 + 5
	 * reaches the end. Paired mode is left unchanged.
	 */
	public final void setSelectedIndex(int selected) {
		if (!pairedRows) {
			if (selected < 0)
				selected = 0;
			else if (selected >= itemStarts.length)
				selected = itemStarts.length - 1;

			selectedIndex = selected;

			if (selectedIndex >= visibleRows - 1) {
				if (selectedIndex + visibleRows >= itemStarts.length) {
					topIndex = itemStarts.length - visibleRows;
				} else {
					topIndex = (selectedIndex - visibleRows / 2);
				}
			} else {
				topIndex = 0;
			}
		}
	}

	public Navigator(int width, int height, int border, int rowHeight,
			Font font, String items[], int itemFlags[], boolean wrapText,
			ChatController cb, boolean logo, boolean selectable, int flags) {
		// Flags 5 sets bit 1, entry icons, and bit 4, wrap-around.
		this(width,
				height,
				border,
				rowHeight,
				font,
				items,
				itemFlags,
				false,
				null,
				true,
				5, null, null, null);
	}

	public Navigator(int width, int height, int border, int rowHeight,
			Font font, String items[], int itemFlags[], boolean wrapText,
			ChatController cb, boolean logo) {
		// Flags 1 enables entry icons without wrap-around.
		this(width, height, border, rowHeight, font, items, itemFlags,
				false, cb, true, 1, null, null, null);
	}

	public Navigator(int width, int height, int border, int rowHeight,
			Font font, String items[], int itemFlags[], boolean wrapText,
			ChatController cb, boolean logo, int itemColors[]) {
		this(width, height, border, rowHeight, font, items, itemFlags,
				false, cb, true, 1, null, null,
				itemColors);
	}

	/**
	 * Applies a key code to the selection or the options; each press restarts the marquee.
	 */
	public final void handleKey(final int keyCode) {

		boolean dirty = false;
		marqueeOffset = 0;

		switch (keyCode) {

		// DOWN
		case -2:
			// In icon mode DOWN jumps from entry 1 straight to 3. rows is how far the view may
			// scroll: the row count of the entry just left, or of the new entry when it is the
			// last.
			if (selectedIndex < itemStarts.length - 1) {
				new StringBuffer().append("selectIndex : ")
						.append(selectedIndex).toString();
				if (iconMode && selectedIndex == 1)
					selectedIndex = 2;
				selectedIndex += (pairedRows) ? 2 : 1;
				int rows = pairedRows ? 2
						: (selectedIndex == itemStarts.length - 1) ? (items.length - itemStarts[selectedIndex])
								: itemStarts[selectedIndex]
										- itemStarts[selectedIndex - 1];
				// The view scrolls by rows only when the new entry's start plus rows reaches
				// visibleRows, then topIndex is clamped to 0 through items.length - visibleRows.
				if (itemStarts[selectedIndex] + rows >= visibleRows) {
					topIndex += rows;
					if (topIndex + visibleRows > items.length)
						topIndex = items.length - visibleRows;
					if (topIndex < 0)
						topIndex = 0;
				}
				dirty = true;
				// owner's navigator receives the new entry index on every selection change.
				if (null != owner && null != owner.navigator)
					owner.navigator.handleCommand(selectedIndex, this);
			} else if ((flags & 4) != 0) {
				// wrap around to the first item
				if (selectedIndex == itemStarts.length - 1) {
					topIndex = 0;
					selectedIndex = 0;
					dirty = true;
					if (owner != null && owner.navigator != null) {
						owner.navigator.handleCommand(selectedIndex,
								this);
					}
				}
			}

			break;

		// UP
		case -1:
			if (selectedIndex > 0) {
				// In icon mode UP from 3 or from 1 lands on 1, so entries 0 and 2 are skipped.
				if (iconMode
						&& (1 == selectedIndex || 3 == selectedIndex))
					selectedIndex = 2;
				// Paired mode moves by two and stops at index 1, the first pair.
				if (pairedRows) {
					if (selectedIndex > 1)
						selectedIndex -= 2;
					else
						break;
				} else {
					selectedIndex--;
				}

				// rows is the new entry's row count; the view moves up by it, not below 0, only
				// when that entry starts within the last full window of rows.
				int rows = pairedRows ? 2
						: (selectedIndex == 0) ? itemStarts[selectedIndex + 1]
								: itemStarts[selectedIndex + 1]
										- itemStarts[selectedIndex];
				if (itemStarts[selectedIndex] <= items.length
						- visibleRows) {
					topIndex = (topIndex - rows < 0) ? 0 : topIndex
							- rows;
				}

				dirty = true;

				if (owner != null && owner.navigator != null) {
					owner.navigator.handleCommand(selectedIndex, this);
				}

			} else if ((flags & 4) != 0) {

				// wrap around to the last item
				if (selectedIndex == 0) {
					selectedIndex = itemStarts.length - 1;
					// Wrapping to the last entry shows the final page, or row 0 when everything
					// fits.
					topIndex = items.length <= visibleRows ? 0 : items.length
							- visibleRows;

					dirty = true;

					if (owner != null && owner.navigator != null) {
						owner.navigator.handleCommand(selectedIndex,
								this);
					}
				}
			}
			break;

		case 35:
			// Key code 35 forwards an action to the listener without repainting.
			if (listener != null) {
				listener
						.processAction(TextUtils.combineCode('c', (byte) 0), 0);
			}
			break;

		// LEFT
		case -3:
			{
				// LEFT cycles the option backward with wrap, e.g. 0 of 3 becomes 2; otherwise,
				// with links enabled, the listener gets the link action with argument 0 for LEFT
				// and 1 for RIGHT.
				if (multiValued) {
					int location = getSelectedIndex();

					optionIndexes[location]--;

					if (optionIndexes[location] < 0) {
						optionIndexes[location] = optionCounts[location] - 1;
					}

					dirty = true;
				} else if (linksEnabled && listener != null) {
					listener
							.processAction(TextUtils.combineCode('\u0014', (byte) 0), 0);
				}
			}
			break;

		// RIGHT
		case -4: {
			// RIGHT cycles forward with wrap, e.g. 2 of 3 becomes 0.
			if (multiValued) {
				int location = getSelectedIndex();

				optionIndexes[location]++;

				if (optionIndexes[location] >= optionCounts[location]) {
					optionIndexes[location] = 0;
				}

				dirty = true;
			} else if (linksEnabled && listener != null) {
				listener.processAction(TextUtils.combineCode('\u0014', (byte) 0), 1);
			}
		}
			break;

		// FIRE
		case -5:
			// With flag bit 2 FIRE flips the selected entry's byte between 0 and 1; otherwise a
			// plain list sends the 'J' action and a multi-valued one advances the option like
			// RIGHT.
			if ((flags & 2) != 0) {
				if (selectedIndex >= 0) {
					checkStates[selectedIndex] = (byte) ((checkStates[selectedIndex] == 0) ? 1
							: 0);
				}
			} else {
				if (!multiValued) {
					if (!multiValued && listener != null && getSelectedIndex() > -1) {

						int key_type = TextUtils
								.combineCode('J', (byte) 0);
						listener.processAction(key_type, 0);
					}
				} else {
					int location = getSelectedIndex();
					optionIndexes[location]++;
					if (optionIndexes[location] >= optionCounts[location])
						optionIndexes[location] = 0;
					dirty = true;
				}
			}

			break;

		default:
			break;

		}

		if (dirty) {
			repaint();
		}

	}

	/**
	 * setWidth runs first because setHeight wraps to the width, and setHeight runs after font,
	 * rowHeight, sourceItems and wrapText are set because it builds the rows from them. rowHeight
	 * must be positive since setHeight divides by it; if h is 0, setHeight returns at once and
	 * items stays null, so paint draws nothing.
	 */
	private Navigator(int w, int h, int border, int rowHeight, Font font,
			String[] items, int itemFlags[], boolean wrapText, ChatController cb,
			boolean logo, int flags, byte[] fixedHeightFlags, Object[] images,
			int itemColors[]) {

		setWidth(w);
		this.font = (font == null) ? TextUtils.smallFont : font;
		this.rowHeight = rowHeight;
		active = true;
		topIndex = 0;
		leftPadding = border;
		this.itemFlags = itemFlags;
		multiValued = false;
		pairedRows = false;
		listener = cb;
		this.logo = logo;
		this.itemColors = itemColors;
		initialized = false;
		sourceItems = items;
		this.wrapText = wrapText;
		this.setHeight(h);
		this.flags = flags;

		// Only when flags equals exactly 2 is the left border widened by 15 pixels.
		if (2 == flags) {
			checkStates = null;
			leftPadding += 15;
		}
	}

	public final void setHighlightColor(int normalColor, int highlightColor) {
		this.selectedColor = 0;
		this.highlightColor = highlightColor;
	}

	public final void setBackgroundColor(int color, int backgroundColor) {

		this.normalColor = 0;
		this.backgroundColor = backgroundColor;
	}

	public final void deactivate(boolean active) {
		this.active = false;
	}

	/**
	 * Drops all row data; paint then returns at once until setHeight is called with a different
	 * height, which rebuilds rows from sourceItems, kept here.
	 */
	public final void reset() {
		wrappedItems = null;
		checkStates = null;
		itemFlags = null;
		itemColors = null;
		optionIndexes = null;
		optionCounts = null;
		scrollBar = null;
		items = null;
	}

	public final void resetDrawWidth(boolean logo) {
		this.innerWidth = width;
	}

	public final void enablePairedRows(boolean clip) {
		pairedRows = true;
		selectedIndex = 1;
	}

	public final void setOptions(boolean multiValued, int optionIndexes[],
			int optionCounts[]) {

		this.multiValued = true;
		this.optionIndexes = optionIndexes;
		this.optionCounts = optionCounts;
	}

	/**
	 * Returns the same optionIndexes array that key presses change, or null unless options were
	 * set.
	 */
	public final int[] getOptionValues() {

		if (!multiValued)
			return null;

		return optionIndexes;
	}

	/**
	 * Sets or clears bit 0x20000, which makes paint draw the entry's alternate icon; indexes
	 * beyond the array are ignored.
	 */
	public final void setItemFlag(int index, boolean plus) {
		if (null != itemFlags && index < itemFlags.length) {
			if (plus)
				itemFlags[index] |= 0x20000;
			else
				itemFlags[index] &= ~0x20000;
		}
	}

	public final int getTopIndex() {
		return topIndex;
	}

	/**
	 * Pulls from back until a full window fits and selects the range's last entry. Example: 10
	 * entries, visibleRows 4, from 5 to 8: the window ends one short of the last entry, so from
	 * becomes 6, range 2, giving topIndex 6 and selectedIndex 8.
	 */
	public final void setVisibleRange(int from, int to) {
		if (from < 0 || to < 0 || from > to)
			return;

		if (!pairedRows) {
			int range = to - from;
			while (from + visibleRows > itemStarts.length) {
				if (--from < 0) {
					from = 0;
					break;
				}
			}

			if (from + range >= itemStarts.length)
				range = itemStarts.length - from - 1;

			// make sure last item is visible
			if (range + 1 == visibleRows
					&& from + range + 1 == (itemStarts.length - 1)) {
				from++;
				range--;
			}

			topIndex = from;
			selectedIndex = topIndex + range;
		}
	}

	public final void disableSelectionFill(boolean set) {
		this.noSelectionFill = true;
	}

	public final void enableLinks(boolean set) {
		this.linksEnabled = true;
	}

	private boolean initialized;

	private String[] wrappedItems;

	/**
	 * Returns when unchanged; otherwise resets selection and scroll and rebuilds rows. Example:
	 * height 100 and rowHeight 16 leave 96 pixels, so visibleRows is 6.
	 */
	public final void setHeight(int height) {

		if (this.height == height)
			return;

		this.height = height;
		selectedIndex = 0;
		topIndex = 0;

		int bottmodSoftKey = 4;

		height -= bottmodSoftKey;

		visibleRows = height / rowHeight;

		if ((null != sourceItems && 0 != sourceItems.length)) {
			// wrappedItems holds one expanded string per source item, used by paint as the row
			// text.
			wrappedItems = new String[sourceItems.length];
			for (int q = 0; q < sourceItems.length; q++) {
				String input = sourceItems[q];
				wrappedItems[q] = ChatController.expandMarkup(input);
			}
		}

		if (wrapText) {
			String rawItems[] = sourceItems;
			Font wrapFont = font;

			int WIDTH = width;
			int LEFT_PADDING = leftPadding;

			if (null != rawItems) {

				Vector vector = new Vector();

				// Example: items wrapping to 2, 1 and 3 lines give itemStarts {0, 2, 3} and 6
				// rows; an item whose wrap returns null adds no rows and shares its start with the
				// next entry.
				itemStarts = new int[rawItems.length];
				int currentIndex = 0;

				for (int wI = 0; wI < rawItems.length; wI++) {

					itemStarts[wI] = currentIndex;
					String wrapItems[];

					if ((wrapItems = TextUtils.wrapText(rawItems[wI], wrapFont,
							WIDTH - LEFT_PADDING - ScrollBar.barWidth)) != null) {

						for (int w = 0; w < wrapItems.length; w++) {
							vector.addElement(wrapItems[w]);
							currentIndex++;
						}
					}
				}

				items = new String[vector.size()];
				vector.copyInto(items);
			}
		} else {

			items = sourceItems;
			if (null != sourceItems) {
				itemStarts = new int[sourceItems.length];
			} else {
				// A null source gives empty arrays, so paint shows the empty-list label.
				itemStarts = new int[0];
				items = new String[0];
			}
			for (int i = 0; i < items.length; i++) {
				itemStarts[i] = i;
			}
		}
	}

	/**
	 * Does not re-wrap; innerWidth starts equal to width and paint narrows it when a scroll bar is
	 * needed.
	 */
	public final void setWidth(int width) {
		if (this.width == width)
			return;

		this.width = width;
		this.innerWidth = width;

	}

	private byte iconStyle;
	
	private boolean iconMode = false;
	
	private boolean marquee = false;
	
	public final void setMarquee(boolean marquee) {
		this.marquee = true;
	}

	/**
	 * Chooses which uiLabels entry an empty list shows, 131 while true and 132 otherwise.
	 */
	public boolean busy = false;
	
}
