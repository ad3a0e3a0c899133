package app.messaging;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * This class is a widget showing lines of text with smileys and a scroll bar,
 * with an optional bottom bar for text entry. It is a widget meaning it must be
 * wrapped by another class in order to be displayed.
 */
public final class TextEditor extends Widget {
	/**
	 * Horizontal padding of the text in pixels.
	 */
	private int padding;
	
	/**
	 * Width of the text area without the scroll bar.
	 */
	private int textWidth = 120;
	
	/**
	 * Height of this editor.
	 */
	private int height;
	
	/**
	 * Width of the screen.
	 */
	private int width;
	
	/**
	 * Height of a line in pixels.
	 */
	private int lineHeight;
	
	/**
	 * The number of lines visible in this text area.
	 */
	private int visibleLines;
	
	/**
	 * Color set before drawing the border, white.
	 */
	private int backgroundColor = 0xFFFFFF;
	
	/**
	 * Not used.
	 */
	private int cursorSpace = 0;
	
	/**
	 * Font used to paint the text.
	 */
	private Font font;
	
	/**
	 * Index of first visible line.
	 */
	private int firstLine;
	
	/**
	 * Index of last visible line.
	 */
	private int lastLine;
	
	/**
	 * True until this editor is blurred; the border is drawn only then.
	 */
	private boolean active2;
	
	/**
	 * Lines of text displayed in this area.
	 */
	private Vector lines;
	
	/**
	 * True if the text after the last icon of a line is drawn at the left edge.
	 */
	private boolean leftAlign;
	
	/**
	 * Current position of the cursor index.
	 */
	private int cursorPos = 0;
	
	/**
	 * Text content of this class.
	 */
	private String text = "";

	/**
	 * Height of bottom bar of edit box.
	 */
	private int bottomBarHeight = 0;
	
	/**
	 * Reference to smiley icons.
	 */
	private Image icons;
	
	/**
	 * Smiley entries of the edited text; bits 8-15 hold the position in the text,
	 * bits 0-7 the icon index.
	 */
	private Vector imageIndexes = new Vector(1);
	
	/**
	 * Scrollbar used for scrolling through multiline text.
	 */
	private ProgressBar scrollBar;
	
	/**
	 * True while the last entered character may still be changed by pressing the same key.
	 */
	private boolean pendingCommit;
	
	/**
	 * Current input mode: 0 = Abc, 1 = abc, 2 = ABC, 3 = 123.
	 */
	private int inputMode = 0;
	
	/**
	 * Command handler used to listen to commands from this object.
	 */
	private ChatScreen listener;
	
	/**
	 * Smiley entries of the lines; bits 16 and up hold the line index, bits 8-15
	 * the position in the line and bits 0-7 the icon index.
	 */
	private Vector cursorMap;
	
	/**
	 * Digit of the last key pressed, or -1.
	 */
	private int lastKey;
	
	/**
	 * Number of frames drawn since the last key entry; the entry is committed after 6.
	 */
	private int keyRepeat;
	
	/**
	 * Current index in character array for current key pressed.
	 */
	private int cycleIndex;
	
	/**
	 * Pixel offsets of the cursor positions within the given text.
	 */
	private int[] charOffsets;
	
	/**
	 * Number of pixels to scroll horizontally.
	 */
	private int scrollX;
	
	/**
	 * True if the cursor is shown and text entry is enabled.
	 */
	private boolean cursorVisible = true;

	/**
	 * Table of uppercase characters associated with the digits 0-9.
	 */
	private char[][] upperCaseKeys = {
			{' ', '0'},
			{'.', '1', '?', '!', ',', ':', ';', '-', '\'', '"', '/', '(', ')', '+', '*', '=', '\\', '@', '&', '%', '<', '>', '#', '$', '|', '[', ']', '{', '}', '^', '`', '~'}, 
			{'A', 'B', 'C', '2'},
			{'D', 'E', 'F', '3'},
			{'G', 'H', 'I', '4'},
			{'J', 'K', 'L', '5'},
			{'M', 'N', 'O', '6'},
			{'P', 'Q', 'R', 'S', '7'},
			{'T', 'U', 'V', '8'},
			{'W', 'X', 'Y', 'Z', '9'},
	};
	
	/**
	 * Table of lowercase characters associated with the digits 0-9.
	 */
	private char[][] lowerCaseKeys = {
			{' ', '0'},
			{'.', '1', '?', '!', ',', ':', ';', '-', '\'', '"', '/', '(', ')', '+', '*', '=', '\\', '@', '&', '%', '<', '>', '#', '$', '|', '[', ']', '{', '}', '^', '`', '~'}, 
			{'a', 'b', 'c', '2'},
			{'d', 'e', 'f', '3'},
			{'g', 'h', 'i', '4'},
			{'j', 'k', 'l', '5'},
			{'m', 'n', 'o', '6'},
			{'p', 'q', 'r', 's', '7'},
			{'t', 'u', 'v', '8'},
			{'w', 'x', 'y', 'z', '9'},
	};
	
	/**
	 * Digit key definition.
	 */
	private char[] digitKeys = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};
		
	/**
	 * Sets whether the cursor is shown and text entry is enabled.
	 * @param state true to show the cursor
	 */
	public final void setCursorVisible(boolean state) {
		cursorVisible = state;
	}

	/**
	 * Creates an instance of this class.
	 * @param pWidth width in pixels
	 * @param pHeight height in pixels
	 * @param pLineHeight height of line in pixels
	 * @param pFont font used to draw text
	 * @param includeBottomBar true to show the bottom section of this edit box
	 * @param pListener reference to the listener class
	 * @param pAdjustToItem not used
	 * @param pLeftAlign true if left alignment otherwise false
	 */
	public TextEditor (int pWidth, int pHeight, int pLineHeight, Font pFont, boolean includeBottomBar, ChatScreen pListener, boolean pAdjustToItem, boolean pLeftAlign) {
		setBorderColor(0xFFFFFF);
		padding = 2;
		width = pWidth;
		// The text column loses the scroll bar width plus 2 pixels, whether or not a scroll bar is
		// ever shown.
		textWidth = pWidth - ProgressBar.width - 2;
		font = null == pFont ? TextUtil.smallFont : pFont;
		bottomBarHeight = includeBottomBar ? 20 : 0;
		int h = pHeight - bottomBarHeight;

		h -= 4;
		// Space left after the bottom bar and a 4-pixel margin, divided by the line height:
		// pHeight 120 with the 20-pixel bar and lineHeight 14 gives 96 / 14 = 6 lines.
		visibleLines = h / pLineHeight;
		lineHeight = pLineHeight;
		active2 = true;
		height = pHeight;
		// -1 marks that no lines are assigned yet; setLines and setText clamp firstLine to 0.
		firstLine = -1;
		lastLine = -1;
		listener = pListener;
		active = true;
		leftAlign = pLeftAlign;
		
		if (includeBottomBar) {
			cycleIndex = 0;
			lastKey = -1;
			pendingCommit = false;
		}
	}
	
	/**
	 * Sets a new value of first line in this text area.
	 * @param pFirstLine index of the first visible line
	 */
	public final void setFirstLine(int pFirstLine) {
		// lastLine is not recomputed here; setLines with atEnd false derives it from this value.
		this.firstLine = pFirstLine;
	}
	
	/**
	 * Assigns lines to this text area.
	 * @param pLines array of strings
	 * @param pCursorMap associated cursor map to use with pLines
	 * @param atEnd true if scroll position is at bottom of this text area
	 */
	public final void setLines(Vector pLines, Vector pCursorMap, boolean atEnd) {
		// A null vector leaves the current lines and map untouched.
		if (null == pLines || null == pCursorMap) {
			return;
		}

		cursorMap = pCursorMap;
		lines = pLines;

		if (atEnd) {
			// The window is pinned to the last line: 10 lines with 4 visible gives lastLine 9 and
			// firstLine 6, and fewer lines than visibleLines clamp firstLine to 0.
			lastLine = lines.size() - 1;
			firstLine = lastLine - visibleLines + 1;
			if (firstLine < 0) {
				firstLine = 0;
			}
		}
		else {
			// The current firstLine is kept and lastLine is cut at the last existing line:
			// firstLine 8, 4 visible and 10 lines gives 11, cut to 9.
			if (firstLine < 0) {
				firstLine = 0;
			}
			lastLine = firstLine + visibleLines - 1;
			if (lastLine >= lines.size() - 1) {
				lastLine = lines.size() - 1;
			}
		}
	}
	
	/**
	 * Sets the new text of this text area.
	 * @param pText new text to set
	 */
	public final void setText(String pText) {
		if (null == pText) {
			return;
		}

		// Lines are split, then wrapped to textWidth, so each element fits the column beside the
		// scroll bar.
		String[] string = TextUtil.wrapLines(TextUtil.splitLines(pText), font, textWidth);
		
		if (null == string) {
			return;
		}

		lines = new Vector(string.length);
		for (int c = 0; c < string.length; c++) {
			lines.addElement(string[c]);
		}

		// Wrapped plain text has no smiley map. Clearing the bar height means digit keys no longer
		// enter text afterwards and setTextAndIcons does nothing.
		cursorMap = null;

		bottomBarHeight = 0;
		lastLine = lines.size() - 1;
		firstLine = lastLine - visibleLines + 1;
		if (firstLine < 0) {
			firstLine = 0;
		}
	}

	/**
	 * Computes the pixel offset of each cursor position in the text. This method updates charOffsets array.
	 */
	private void updateCharOffsets() {
		int[] positions = new int[text.length() + 1];
		positions[0] = 0;
		
		char[] chars = text.toCharArray();
		
		for (int g = cursorPos; g < positions.length; g++) {
			int i = g - 1;
			int charWidth = 0;
			int startChar = 0;
			int endChar = i;
			int j;
			
			for (j = 0; j <= endChar; j++) {
				if (chars[j] == '\uffff') {
   					// a smiley is 20 pixels wide
   					charWidth += 20;
   					// The run of plain text from startChar up to the smiley is measured when the
   					// smiley is reached; the check skips the empty run before index 0.
   					if (0 != j) {
   						charWidth += font.charsWidth(chars, startChar, j - startChar);
   					}
   					startChar = j + 1;
   			   }   						
			}

			if (startChar <= endChar) {
				charWidth += font.charsWidth(chars, startChar, endChar - startChar + 1);
			}

			System.gc();
			positions[g] = charWidth;
		}
		
		// Earlier offsets are carried over from the old array, so cursorPos must not exceed its
		// length.
		if (null != charOffsets) {
			System.arraycopy(charOffsets, 0, positions, 0, cursorPos);
		}

		charOffsets = new int[text.length() + 1];
		System.arraycopy(positions, 0, charOffsets, 0, positions.length);
		System.gc();
	}
	
	/**
	 * Assigns text together with their indexes to this item.
	 * @param pText new text to set
	 * @param pIndexes array of all smiley indices of all smileys in the string.
	 * @param pCursorPos new position of the cursor
	 */
	public final void setTextAndIcons(String pText, Vector pIndexes, int pCursorPos) {
		// Null or empty text, or a null vector, leaves the editor unchanged.
		if (null == pText || 0 == pText.length() || null == pIndexes) {
			return;
		}
		
		if (bottomBarHeight > 0) {
			imageIndexes = pIndexes;
			text = pText;
			// The cursor restarts at 0 so updateCharOffsets measures from the start. It is then
			// moved right one step at a time, letting scrollToCursor build up scrollX as if right
			// had been pressed pCursorPos times.
			cursorPos = 0;
			pendingCommit = false;
			lastKey = -1;
			scrollX = 0;
			updateCharOffsets();
			
			if (0 != pCursorPos) {
				while (pCursorPos-- > 0) {
					cursorPos++;
					scrollToCursor(1);
				}
			}
		}
	}
	
	/**
	 * Returns the height of this editor.
	 * @return height in pixels
	 */
	public final int getHeight() {
		return height;
	}
	
	/**
	 * Draws this item.
	 * @param g graphics context of this item
	 */
	public final void draw(Graphics g) {
		// Height and width follow the owner each frame, so a resized screen is picked up without a
		// new editor.
		if (height != owner.getBodyHeight()) {
			height = owner.getBodyHeight();
		}
		if (width != owner.getWidth()) {
			width = owner.getWidth();
		}
			
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		
		owner.speedUp(200);
		int y;
		int x;
		int i;
		int j;
		g.setColor(0xFFFFFF);
		g.fillRect(0, owner.topBarHeight, width, height);
		
		saveState(g);
		g.drawImage(TextUtil.imageLogo, width + posX, owner.getHeight() - g.getTranslateY() - TextUtil.imageSmiley.getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
		
		// Draws background.
		g.setClip(0, 0, width, height);
		g.setClip(posX, posY, width, height);
		// The clip covers the text column, 2 pixels taller once blurred, since the border is drawn
		// only while active2 holds.
		g.setClip(posX, posY, textWidth, height + (active2 ? 0 : 2));
		
		g.setColor(backgroundColor);
		if (active2) {
			drawBorder(g, posX, posY, textWidth, height);
		}

		y = posY + 2;
		g.setFont(font);
		g.setColor(0x000000);
		
		int curIcon;
		int cx;
		// true after a line marked with 0x03 got its leading icon
		boolean hasIcon = false;
		
		if (null == lines || 0 == lines.size()) {
			// nothing to print
		}
		else {
			// The scroll bar is created on the first frame with more lines than fit and is kept
			// afterwards.
			if (null == scrollBar) {
				if (lines.size() > visibleLines) {
					scrollBar = new ProgressBar();
				}
			}

			// Lines from firstLine are painted until the area is full or the lines run out; each
			// line gets its own clip so it cannot spill into the next.
			for (int a = firstLine; a < firstLine + visibleLines && a < lines.size(); a++) {
				g.setClip(posX, y, textWidth, lineHeight);
				curIcon = y + (lineHeight - font.getHeight()) / 2;
				hasIcon = false;

				String temp;
				// A leading control character picks the style and is stripped: 1 is black, 2 red,
				// 3 black with an image at the left edge, and any other character stays in place
				// with blue text.
				temp = (String)lines.elementAt(a);
				
				// Check if this is an info message.
				if (temp.charAt(0) == 1) { 
					g.setColor(0x000000);
					temp = temp.substring(1);
				}
				else if (temp.charAt(0) == 2) {
					g.setColor(0xFF0000);
					temp = temp.substring(1);
				}
				else if (temp.charAt(0) == 3) {
					g.setColor(0x000000);
					temp = temp.substring(1);
					g.setClip(2, curIcon, TextUtil.imageScrollbar.getWidth(), TextUtil.imageScrollbar.getWidth());
					g.drawImage(TextUtil.imageScrollbar, 2, curIcon, Graphics.TOP | Graphics.LEFT);
					hasIcon = true;
				}
				else {
					g.setColor(0x0000FF);
				}

				// Finds the first cursorMap entry for line a. Entries must be in ascending line
				// order, because the search stops at the first larger line index; i stays -1 when
				// the line has no smileys.
				i = -1;
				if (null != cursorMap) {
					for (int k = 0; k < cursorMap.size(); k++) {
						int indexStart = ((Integer)cursorMap.elementAt(k)).intValue() >> 16; // line index
						if (indexStart > a) {
							break;
						}
						if (indexStart == a) {
							i = k;
							break;
						}
					}
				}

				int c = 0;
				x = posX + padding;
				int columns;
				int rows = curIcon;

				int imgOffset = hasIcon ? TextUtil.imageScrollbar.getWidth() + 1 : 0;
				
				// Each entry on this line draws the text from c up to the smiley position, then
				// the icon, then skips the one placeholder character at that position.
				while (i >= 0) {
					String line;
					columns = ((Integer)cursorMap.elementAt(i)).intValue();
					int lineIndex = columns >> 16; // line index
					int lastSpace = (columns >> 8) & 0xFF;
					int contentIndex = columns & 0xFF;
					if (lineIndex != a) {
						break;
					}
					// The stripped style character of red and image lines still counts in the
					// stored positions (a black line's is left out when the map is made), so they
					// are shifted back by one.
					if (hasIcon || ((String)lines.elementAt(a)).charAt(0) == 2) {
						lastSpace--;
					}
						
					line = "";
					if (c < lastSpace) {
						line = temp.substring(c, lastSpace);
					}
					
					g.setClip(x, rows, textWidth, font.getHeight());
					
					if (c <= temp.length()) {
						if (!hasIcon) {
							g.drawSubstring(temp, c, lastSpace - c, x, rows, Graphics.TOP | Graphics.LEFT);
						}
						else if (c < lastSpace) {
							g.drawSubstring(temp, c, lastSpace - c, x + imgOffset, rows, Graphics.TOP | Graphics.LEFT);
						}
					}

					x += font.stringWidth(line);

					// The icon index picks a cell of the icon sheet, row = index / gridColumns and
					// column = index % gridColumns, each cell spaced 20 pixels (17 plus 3). With 5
					// columns, index 7 is row 1, column 2, so the sheet is shifted 40 pixels left
					// and 20 up and the 17 by 17 clip shows only that cell.
					int xx = contentIndex / MainCanvas.gridColumns;
					int yy = contentIndex % MainCanvas.gridColumns;

					curIcon = y + (lineHeight - 20) / 2;
					g.setClip(x + 3 + imgOffset, curIcon + 3, 17, 17);
					g.drawImage(icons, x + 1 - yy * 17 - yy * 3 + imgOffset, curIcon + 1 - xx * 17 - xx * 3, 0);

					c = lastSpace + 1;
					x += 20; // img width
					i++;

					// Past the end of the map i becomes -1, which ends the loop.
					if (i >= cursorMap.size()) {
						i = -1;
					}
				}

				// Text after the last smiley goes to the left edge when leftAlign is set,
				// otherwise right after the last icon; hasIcon is cleared again before the next line.
				if (c != temp.length()) {
					if (leftAlign) {
						g.setClip(2, rows, textWidth, font.getHeight());
						g.drawSubstring(temp, c, temp.length() - c, 2, rows, Graphics.TOP | Graphics.LEFT);
					}
					else {
						g.setClip(x, rows, textWidth, font.getHeight());
						if (c <= temp.length()) {
							if (hasIcon) {
								g.drawSubstring(temp, c, temp.length() - c, x + imgOffset, rows, Graphics.TOP | Graphics.LEFT);
								hasIcon = false;
							}
							else {
								g.drawSubstring(temp, c, temp.length() - c, x, rows, Graphics.TOP | Graphics.LEFT);
							}
						}
					}
				}

				y += lineHeight;
			}
			
			if (null != scrollBar) {
				if (lines.size() > visibleLines) {
					// The thumb length j is a percentage of the bar: 12 lines with 5 visible gives
					// 100 / 8 = 12 in integer division, and the cast drops the added 0.5. Its
					// position is firstLine * j, forced to 100 - j (88 here) when the last line is
					// visible so the thumb reaches the bottom.
					j = (int) (100 / (lines.size() - visibleLines + 1) + 0.5);
					i = firstLine * j;

					if (lines.size() - 1 == lastLine) {
						i = 100 - j;
					}

					g.setClip(posX + textWidth + 1, posY, width - posX, height - bottomBarHeight);
					scrollBar.paint(g, posX + textWidth + 2 + 1, posY, height - bottomBarHeight, i, j);
				}
			}
		}
		
		// render the bottom bar of this text area
		x = posX + padding;
		// The bar occupies the bottom bottomBarHeight pixels; with no bar y is the bottom edge.
		y = posY + height - (bottomBarHeight);
		
		g.setFont(font);
		g.setColor(0x0000FF);
			
		g.setClip(posX, posY, width, height);
		if (0 != bottomBarHeight) {
			if (null != text) {
   				g.drawLine(x, y - 1, width, y - 1);
   				
   				// A disabled entry bar is greyed out.
   				if (!cursorVisible) {
   					g.setColor(0xC0C0C0);
   					g.fillRect(x, y, width, bottomBarHeight - 1);
   				}
   				g.drawLine(x, y + bottomBarHeight - 1, width, y + bottomBarHeight - 1);

   				// calculate offset of actual text
   				i = -scrollX;
   					
   				int columns = 0;
   				int xx = 0;
   				int yy = x;
   				j = 0;
   				curIcon = y + (bottomBarHeight - font.getHeight()) / 2;
				cx = y + (bottomBarHeight - 20) / 2 - 2;
				
   				do {
   					if (-1 == (columns = text.indexOf('\uffff', columns))) {
   						break;
   					}
   					g.setClip(yy, curIcon, width, font.getHeight());
   					g.drawSubstring(text, xx, columns - xx, yy + i, curIcon, Graphics.TOP | Graphics.LEFT);
   					i += font.substringWidth(text, xx, columns - xx);
   					int keyIndex = ((Integer)imageIndexes.elementAt(j)).intValue() & 0xFF;
   					int row = keyIndex / MainCanvas.gridColumns;
   					int col = keyIndex % MainCanvas.gridColumns;
   					g.setClip(x + i + 3, cx + 3, 17, 17);
   					g.drawImage(icons, x + 1 + i - col * 17 - col * 3, cx + 1 - row * 17 - row * 3, 0);
   					xx = columns + 1;
   					columns = xx;
   					j++;
   					i += 20; // img width
   				}
   				while (true);

   				// Draws the text after the last marker, or all of it when there is no marker.
   				if (xx != text.length()) {
   					g.setClip(yy, curIcon, width, font.getHeight());
   					int c = text.length();
   					g.drawSubstring(text, xx, c - xx, yy + i, curIcon, Graphics.TOP | Graphics.LEFT);
   				}
   			}
		}
			
		g.setClip(0, y, width, bottomBarHeight);
		// draws key state
		if (pendingCommit) {
			// While an entry is pending the cursor is hidden and frames are counted. The seventh
			// frame after the last key commits the character by simulating a right key, which
			// moves the cursor past it.
			keyRepeat++;
			if (keyRepeat > 6) {
				pendingCommit = false;	
				lastKey = -1;
				keyRepeat = 0;				
				onSelect(-4);
			}
		}
		else {
			// Otherwise the cursor blinks, shown for 3 of every 6 ticks, at the pixel offset of
			// cursorPos minus the horizontal scroll.
			if (owner.tickCounter % 6 < 3) {
				int cursorX = x;
				g.setColor(0xFF0000);

				if (cursorVisible) {
					g.fillRect(cursorX + (null == charOffsets ? 0 : charOffsets[cursorPos]) - scrollX - 1, y + 1, 1, bottomBarHeight - 1);
				}
			}
		}
		
		restoreState(g);
	}
	
	/**
	 * Handles a key. Scrolls the lines, moves the cursor, enters text or
	 * passes the event to the listener.
	 * @param pKey key code or game action
	 */
	public final void onSelect(int pKey) {
		// Up and down always scroll; other keys are handled only while the cursor is visible.
		// 6/-2, 1/-1, 2/-3 and 5/-4 are down, up, left and right, 48-57 are digits, 42 switches
		// input mode and 888 goes to the listener.
		if (pKey == 6 || pKey == -2 || 
				pKey == 1 || pKey == -1 || cursorVisible) {
			if (pKey == 6 || pKey == -2) { // down
				if (null != lines && lines.size() > 0 && lastLine < lines.size() - 1) {
					if (lastLine <= lines.size() - 2) {
						firstLine++;
						lastLine++;
						listener.setItemValue(firstLine);
						if (lastLine == lines.size() - 1) {
							int cmd = TextUtil.combineCharAndByte('\u00d8', (byte) 0);
							listener.handleCommand(cmd, 0);
						}
					}
				}
				else {
					int cmd = TextUtil.combineCharAndByte('\u00d8', (byte) 0);
					listener.handleCommand(cmd, 0);
					return;
				}

				refresh();
			}
			else if (pKey == 1 || pKey == -1) { // up
				// Scrolling up stops at the first line.
				if (null != lines && lines.size() > 0 && firstLine > 0) {
					firstLine--;
					lastLine--;
					listener.setItemValue(firstLine);
					refresh();
				}
			}
			else if (pKey == 2 || pKey == -3) { // left
				pendingCommit = false;
				lastKey = -1;
				// Moving left leaves any pending character in the text uncycled and stops at
				// position 0.
				cursorPos--;
				if (cursorPos < 0) {
					cursorPos = 0;
					return;
				}
				scrollToCursor(-1);
			}
			else if (pKey == 5 || pKey == -4) { // right
				pendingCommit = false;
				lastKey = -1;

				// Moving right is also how a pending character is committed: the cursor steps past
				// it, offsets are refreshed for the longer text and the view scrolls if needed.
				cursorPos++;
				if (cursorPos > text.length()) {
					cursorPos = text.length();
					return;
				}

				updateCharOffsets();
				scrollToCursor(1);
			}
			else if (pKey >= 48 && pKey <= 57) {
				
				// text entry key
				if (bottomBarHeight == 0) {
					return; 
				}
				
				int curKey = pKey;
				StringBuffer textBuffer = new StringBuffer(text);
				
				curKey -= 48;
				
				// A different key starts a new character. The 256-character limit is checked only
				// here, and any pending character is committed first so the new one goes after it.
				if (curKey != lastKey) {
					if (text.length() >= 256) {
						return;
					}
						
					if (pendingCommit) {
						onSelect(-4); // commit char entry before changing to new key
					}
					
					pendingCommit = false;
					lastKey = curKey;
				}
				
				// The same key while pending replaces the character under the cursor with the next
				// one in that key's table, wrapping to the start. In mode 1, pressing 2 gives 'a',
				// 'b', 'c', '2', then 'a' again.
				if (pendingCommit) {
     				switch (inputMode) {
     				default:
     				    // In Abc mode position 0, or a character entered into whitespace-only text,
     				    // cycles through capitals.
     				    if (cursorPos == 0 || 0 == (text.substring(0, cursorPos) + text.substring(cursorPos + 1)).trim().length()) {
     						if (++cycleIndex >= upperCaseKeys[curKey].length) {
     						    cycleIndex = 0;
     						}
     						textBuffer.setCharAt(cursorPos, upperCaseKeys[curKey][cycleIndex]);
     				    }
     					else {
     						if (++cycleIndex >= lowerCaseKeys[curKey].length) {
     						    cycleIndex = 0;
     						}
     						textBuffer.setCharAt(cursorPos, lowerCaseKeys[curKey][cycleIndex]);
     					}
     					break;
     				case 1:
     					if (++cycleIndex >= lowerCaseKeys[curKey].length) {
     				        cycleIndex = 0;
     					}
     					textBuffer.setCharAt(cursorPos, lowerCaseKeys[curKey][cycleIndex]);
     					break;
     				case 2:
     					if (++cycleIndex >= upperCaseKeys[curKey].length) {
     				        cycleIndex = 0;
     					}
     					textBuffer.setCharAt(cursorPos, upperCaseKeys[curKey][cycleIndex]);
     					break;
     				case 3:
     					// A digit key has one character, so a repeated press commits the pending
     					// digit and adds another one after it, which becomes pending.
     					if (text.length() >= 256) {
     						return;
     					}
     					textBuffer.insert(cursorPos + 1, digitKeys[curKey]);
     					text = textBuffer.toString();
     					cursorPos++;
     					updateCharOffsets();
     					scrollToCursor(1);
     					break;
     				}
     				text = textBuffer.toString();
     			}
				else {
					// A new character is inserted at the cursor, which stays on it so later
					// presses can replace it. Abc mode capitalises it at position 0 or when the
					// text is only whitespace.
					cycleIndex = 0;
					
					switch (inputMode) {
					default:
						if ((0 == cursorPos) || (0 == text.trim().length())) {
				        	textBuffer.insert(cursorPos, upperCaseKeys[curKey][cycleIndex]);
						}
						else {
							textBuffer.insert(cursorPos, lowerCaseKeys[curKey][cycleIndex]);
						}
						break;
					case 1:
						textBuffer.insert(cursorPos, lowerCaseKeys[curKey][cycleIndex]);
						break;
					case 2:
						textBuffer.insert(cursorPos, upperCaseKeys[curKey][cycleIndex]);
						break;
					case 3:
						textBuffer.insert(cursorPos, digitKeys[curKey]);
						break;
					}
					text = textBuffer.toString();
					pendingCommit = true;
					
					// After every newly inserted character the listener gets the command built
					// from 'm'.
					int cmd = TextUtil.combineCharAndByte('m', (byte) 0);
					listener.handleCommand(cmd, 0);

				}
				
				// Resetting the frame count restarts the commit timeout from this key press.
				keyRepeat = 0;
			}
			else if (pKey == 888) {
				if (null != listener) {
					// Key 888 forwards the command built from 'H', only when a listener is set.
					int cmd = TextUtil.combineCharAndByte('H', (byte) 0);
					listener.handleCommand(cmd, 0);
				}
			}
			else if (pKey == 42) { // switch between input modes
				// Modes cycle 0 to 3, and the new mode's label is shown through the owner.
				inputMode++;
				if (inputMode > 3) {
					inputMode = 0;
				}
				String msg;
				
				switch (inputMode) {
				case 1:
					msg = "abc";
					break;
				case 2:
					msg = "ABC";
					break;
				case 3:
					msg = "123";
					break;
				default:
					msg = "Abc";
					break;
				}
				owner.showMessage(true, msg);
			}			
		}
	}
	
	/**
	 * Scrolls cursorPos into the visible area depending on the value of direction.
	 * @param direction direction of scrolling
	 */
	private void scrollToCursor(int direction) {
	    if (direction == 0) {
	        return;
	    }

	    // charOffsets must match the current text, since cursorPos indexes it directly.
	    int adjustedCursorXOffset = charOffsets[cursorPos] - scrollX;

	    if (direction > 0) {
	        // check if beyond end of visible area
	        int adjustedOffset = charOffsets[charOffsets.length - 1] - scrollX;
	        // Moving right scrolls by the width of the character just passed once the cursor is
	        // within 26 pixels of the right edge and the text end lies beyond width - 6. With
	        // width 176, a cursor at offset 160 scrolls and one at 140 does not.
	        if (adjustedCursorXOffset > width - 20 - 6 && adjustedOffset > width - 6) {
	        	scrollX += charOffsets[cursorPos] - charOffsets[cursorPos - 1];
	        }
	    }
	    else {
	        // check if beyond beginning of visible area
	        if (adjustedCursorXOffset < 20) {
	        	// Moving left scrolls back by the width of the character right of the cursor once
	        	// it is within 20 pixels of the left edge, never below 0.
	        	scrollX -= charOffsets[cursorPos + 1] - charOffsets[cursorPos];
	            if (scrollX < 0) {
	                scrollX = 0;
	            }
	        }
	    }
	}
	
	/**
	 * Blurs this item.
	 * @param hoverState not used
	 */
	public final void blur(boolean hoverState) {
		// Nothing here sets active2 back to true, so the border is not drawn again after a blur.
		this.active2 = false;
	}
	
	/**
	 * Performs layout operations of this edit box.
	 */
	public final void layout() {
	}
	
	/**
	 * Performs backspace operation.
	 */
	public final void backspace() {
		// always commit pending chars
		commitPending();

		// Text is removed only when the entry bar exists and there is a character before the
		// cursor.
		if (bottomBarHeight > 0) {
			if (null != text && 0 != text.length() && cursorPos > 0 && cursorPos <= text.length()) {
				char curTextChar;
				--cursorPos;

				curTextChar = text.charAt(cursorPos);
				// Deleting a smiley placeholder also drops the imageIndexes entry whose position
				// bits equal the placeholder's index.
				if (curTextChar == '\uffff') {
					// remove image index
					for (int i = 0; i < imageIndexes.size(); i++) {
						int n = ((Integer)imageIndexes.elementAt(i)).intValue();
						int posIndex = (n >> 8) & 0xFF;
						if (posIndex == cursorPos) {
							imageIndexes.removeElementAt(i);
							break;
						}
					}
				}

				StringBuffer textBuffer = new StringBuffer(text);
				textBuffer.deleteCharAt(cursorPos);
				text = textBuffer.toString();
				
				// The scroll shifts back by the removed width, 20 for a smiley, clamped at 0.
				// charOffsets is rebuilt on the next updateCharOffsets call because the length
				// changed.
				scrollX -= (curTextChar == '\uffff' ? 20 : font.charWidth(curTextChar));
				if (scrollX < 0) {
					scrollX = 0;
				}
			}
		}
	}
	
	/**
	 * Performs clear operation.
	 */
	public final void clear() {
		cursorPos = 0;
		pendingCommit = false;
		lastKey = -1;
		text = "";
		imageIndexes = new Vector(0);
		// A one-element offset array matches the empty text, so the cursor is drawn at offset 0.
		charOffsets = new int[text.length() + 1];
		scrollX = 0;
	}
	
	/**
	 * Retrieves the value of text.
	 * @return text
	 */
	public final String getText() {
		return this.text;
	}
	
	/**
	 * Retrieves a vector of image indices. Note that vector actual contents may change during this method.
	 * @return vector of image indices.
	 */
	public final Vector getImageIndexes() {
		int curIcon = 0;
		int s = 0;
		int cn;

		while (true) {
			// Walks the markers in order and rewrites the position bits (8-15) of the n-th entry
			// to the n-th marker's index: an entry 0x0305 whose marker now sits at 1 becomes
			// 0x0105. The walk stops when either markers or entries run out, and any extra entries
			// are kept unchanged.
			if ((cn = text.indexOf('\uffff', s)) == -1) {
				break;
			}

			if (curIcon < imageIndexes.size()) {
				int cx;
				cx = ((Integer)imageIndexes.elementAt(curIcon)).intValue();
				if (((cx >> 8) & 0xFF) != cn) {
					imageIndexes.setElementAt(new Integer((cx & ~0xFF00) | (cn << 8)), curIcon);
				}
			}
			else {
				break;
			}

			s = cn + 1;
			curIcon++;
		}

		return imageIndexes;
	}
	
	/**
	 * Retrieves the value of cursor index.
	 * @return cursor index
	 */
	public final int getCursorPos() {
		return cursorPos;
	}
	
	/**
	 * Forces committing a char entry.
	 */
	public final void commitPending() {
		if (pendingCommit) {
			// Committing moves the cursor past the pending character, as the right key does.
			onSelect(-4);
		}
		pendingCommit = false;
	}
	
	/**
	 * Assigns smiley icons used by this text area.
	 * @param smileyIcons image holding the smiley icons
	 */
	public final void setIcons(Image smileyIcons) {
		icons = smileyIcons;
	}
	
	/**
	 * Gets length of text edited.
	 * @return length of text
	 */
	public final int getTextLength() {
		if (null == text) {
			return 0;
		}
		return text.length();
	}
	
	/**
	 * Scrolls lines to the first line.
	 */
	public final void scrollToEnd() {
		lastLine = visibleLines - 1;
		firstLine = 0;
	}
	
	/**
	 * Checks if scroll position is at end.
	 * @return true if at end or else false
	 */
	public final boolean isAtEnd() {
		// True once the window reaches the last line: firstLine 6 with 4 visible and 10
		// lines gives 10 >= 10.
		if (null == lines || firstLine + visibleLines >= lines.size()) {
			return true;
		}
		return false;
	}
}
