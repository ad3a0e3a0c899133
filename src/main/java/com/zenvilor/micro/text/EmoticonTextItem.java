package com.zenvilor.micro.text;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import com.zenvilor.micro.text.ui.Graphics2;

public class EmoticonTextItem extends Widget implements CommandListener  {
	public static final Hashtable emoticonCodes = new Hashtable();

	static
	{
		emoticonCodes.put(":-)", new Integer(0));
		emoticonCodes.put(":)", new Integer(0));
		emoticonCodes.put(":-d", new Integer(1));
		emoticonCodes.put(":-D", new Integer(1));
		emoticonCodes.put(":d", new Integer(1));
		emoticonCodes.put(":D", new Integer(1));
		emoticonCodes.put(";-)", new Integer(2));
		emoticonCodes.put(";)", new Integer(2));
		emoticonCodes.put(":-o", new Integer(3));
		emoticonCodes.put(":-O", new Integer(3));
		emoticonCodes.put(":O", new Integer(3));
		emoticonCodes.put(":o", new Integer(3));
		emoticonCodes.put(":-p", new Integer(4));
		emoticonCodes.put(":-P", new Integer(4));
		emoticonCodes.put(":P", new Integer(4));
		emoticonCodes.put(":p", new Integer(4));
		emoticonCodes.put("(H)", new Integer(5));
		emoticonCodes.put("(h)", new Integer(5));
		emoticonCodes.put(":-@", new Integer(6));
		emoticonCodes.put(":@", new Integer(6));
		emoticonCodes.put(":-s", new Integer(7));
		emoticonCodes.put(":-S", new Integer(7));
		emoticonCodes.put(":s", new Integer(7));
		emoticonCodes.put(":S", new Integer(7));
		emoticonCodes.put(":-$", new Integer(8));
		emoticonCodes.put(":$", new Integer(8));
		emoticonCodes.put(":-(", new Integer(9));
		emoticonCodes.put(":(", new Integer(9));
		emoticonCodes.put(":'(", new Integer(10));
		emoticonCodes.put(":|", new Integer(11));
		emoticonCodes.put("(a)", new Integer(12));
		emoticonCodes.put("(A)", new Integer(12));
		emoticonCodes.put("8o|", new Integer(13));
		emoticonCodes.put("8-|", new Integer(14));
		emoticonCodes.put("+o(", new Integer(15));
		emoticonCodes.put("<:o)", new Integer(16));
		emoticonCodes.put("|-)", new Integer(17));
		emoticonCodes.put("*-)", new Integer(18));
		emoticonCodes.put(":-#", new Integer(19));
		emoticonCodes.put(":-*", new Integer(20));
		emoticonCodes.put("^o)", new Integer(21));
		emoticonCodes.put("8-)", new Integer(22));
		emoticonCodes.put("(k)", new Integer(23));
		emoticonCodes.put("(K)", new Integer(23));
		emoticonCodes.put("(l)", new Integer(24));
		emoticonCodes.put("(L)", new Integer(24));
		emoticonCodes.put("(u)", new Integer(25));
		emoticonCodes.put("(U)", new Integer(25));
		emoticonCodes.put("(#)", new Integer(26));
		emoticonCodes.put("(r)", new Integer(27));
		emoticonCodes.put("(R)", new Integer(27));
		emoticonCodes.put("({)", new Integer(28));
		emoticonCodes.put("(})", new Integer(29));
		emoticonCodes.put("(S)", new Integer(30));
		emoticonCodes.put("(*)", new Integer(31));
		emoticonCodes.put("(g)", new Integer(32));
		emoticonCodes.put("(G)", new Integer(32));
		emoticonCodes.put("(^)", new Integer(33));
		emoticonCodes.put("(f)", new Integer(34));
		emoticonCodes.put("(F)", new Integer(34));
		emoticonCodes.put("(w)", new Integer(35));
		emoticonCodes.put("(W)", new Integer(35));
		emoticonCodes.put("(um)", new Integer(36));
		emoticonCodes.put("(y)", new Integer(37));
		emoticonCodes.put("(Y)", new Integer(37));
		emoticonCodes.put("(n)", new Integer(38));
		emoticonCodes.put("(N)", new Integer(38));
		emoticonCodes.put("(b)", new Integer(39));
		emoticonCodes.put("(B)", new Integer(39));
		emoticonCodes.put("(sn)", new Integer(40));
		emoticonCodes.put("(o)", new Integer(41));
		emoticonCodes.put("(O)", new Integer(41));
		emoticonCodes.put("(i)", new Integer(42));
		emoticonCodes.put("(I)", new Integer(42));
		emoticonCodes.put("(c)", new Integer(43));
		emoticonCodes.put("(C)", new Integer(43));
		emoticonCodes.put("(t)", new Integer(44));
		emoticonCodes.put("(T)", new Integer(44));
		emoticonCodes.put("(mp)", new Integer(45));
		emoticonCodes.put("(ap)", new Integer(46));
		emoticonCodes.put("(au)", new Integer(47));
		emoticonCodes.put("(m)", new Integer(48));
		emoticonCodes.put("(M)", new Integer(48));
		emoticonCodes.put("(@)", new Integer(49));
		emoticonCodes.put("(&)", new Integer(50));
		emoticonCodes.put("(bah)", new Integer(51));
		emoticonCodes.put("(p)", new Integer(52));
		emoticonCodes.put("(P)", new Integer(52));
		emoticonCodes.put("(co)", new Integer(53));
		emoticonCodes.put("(mo)", new Integer(54));
		emoticonCodes.put("(~)", new Integer(55));
		emoticonCodes.put("(8)", new Integer(56));
		emoticonCodes.put("(pi)", new Integer(57));
		emoticonCodes.put("(so)", new Integer(58));
		emoticonCodes.put("(e)", new Integer(59));
		emoticonCodes.put("(E)", new Integer(59));
		emoticonCodes.put("(z)", new Integer(60));
		emoticonCodes.put("(Z)", new Integer(60));
		emoticonCodes.put("(x)", new Integer(61));
		emoticonCodes.put("(X)", new Integer(61));
		emoticonCodes.put("(ip)", new Integer(62));
		emoticonCodes.put("(d)", new Integer(63));
		emoticonCodes.put("(D)", new Integer(63));
		emoticonCodes.put("(nah)", new Integer(64));
		emoticonCodes.put("(h5)", new Integer(65));
		emoticonCodes.put("(%)", new Integer(66));
		emoticonCodes.put("(li)", new Integer(67));
		emoticonCodes.put("(pl)", new Integer(68));
		emoticonCodes.put(":[", new Integer(69));
		emoticonCodes.put("(st)", new Integer(70));
		emoticonCodes.put("(||)", new Integer(71));
		emoticonCodes.put("(brb)", new Integer(72));
		emoticonCodes.put("(tu)", new Integer(73));
	}

	public static final char[] defaultDelimiters = { ')', ':', '(', '|' };

	private static Hashtable emoticons = emoticonCodes;
	private static char[] delimiters = defaultDelimiters;
	private static AnimatedImage screen;

	// 0 normal, 1 scrolling, 2 two rows, 3 expanding, 4 item
	private int displayStyle = 0;
	private int inputMode = TextField.ANY;
	private int maxChars = 160;

	private String text; // the text contained inside this item
	private int cachedTextHash = -1; // cached hashcode for size calculation overide
	private int cachedWidth = -1; // cached screen width override
	private String maskedText; // masked text for text fields with inputmode == PASSWORD

	private Vector lines = new Vector(); // line begins and ends
	private int contentWidth = 0; // cached string width in scrolling style
	private boolean caretEnabled = false; // is the caret blinking (requires onShow() callbacks)
	private boolean caretOn = false; // is the caret currently on
	private boolean truncated = false; // is the text truncated with ... (requires onShow() callbacks)

	private int blinkTimer = 0; // mS since last blink
	private int scrollTimer = 0; // mS since last scroll update

	private int scrollOffset = 0;  // scroll offset of line being scrolled
	private int pauseTimer = 0; // mS remaining in reverse scroll pause

	private boolean editable = false; // is the item an open texteditor
	private int maxLines = Integer.MAX_VALUE;
	private int rowCount = 1; // minimum number of rows the item is high
	private int[] clipBounds = new int[4];
	private Command[] extraCommands;

	private TextBox textBox = null;

	private boolean selecting = false;
	private boolean selectForward = false;
	private boolean selectBackward = false;
	private int selectedRow;
	private int selectionAnchor;
	private int selectionCursor;

	private boolean paginated = false;
	private int pageRows = 0;
	private int pageEnd; // text index where the loaded pages end
 
	static void configure(AnimatedImage screen, Hashtable emoticons, char[] delimiters)
	{
		EmoticonTextItem.emoticons = (emoticons == null ? emoticonCodes : emoticons);
		EmoticonTextItem.delimiters = (delimiters == null ? defaultDelimiters : delimiters);

		if (screen != null)
		{
			screen.setRepeatCount(-1);
			screen.bounds.setPosition(0, 0);
			screen.bounds.setDimensions(0, 0);
			screen.bounds.setMargins(0, 0);
		}

		EmoticonTextItem.screen = screen;
	}

	public EmoticonTextItem()
	{
		this("");
	}

	public EmoticonTextItem(String text)
	{
		super(false, false);
		setText(text);
	}

	public void initialize()
	{
		super.initialize();
		setCommandLabels(getString(49), getString(50));
		setLabel(getString(47));
		setHint(getString(48));
	}

	public void setText(String text)
	{
		if (text == null)
			throw new NullPointerException();

		if (textBox != null)
			textBox.setString(text);
		else
		{
			reset();
			this.text = text;
			updateLayout();
			if (listener != null)
				listener.onEvent(7, this);
		}
	}

	public void insertText(String text, int position)
	{
		if (text == null)
			throw new NullPointerException();

		if (textBox != null)
			textBox.insert(text, position);
		else
		{
			StringBuffer temp = new StringBuffer(this.text);
			temp.insert(position, text);
			this.text = temp.toString();
			updateLayout();

			if (listener != null)
				listener.onEvent(7, this);
		}
	}

	public int getCaretPosition()
	{
		if (textBox != null)
			return textBox.getCaretPosition();

		return text.length();
	}

	public String getText()
	{
		if (textBox != null)
			return textBox.getString();

		return text;
	}
	
	public void setDisplayStyle(int style) 
	{
		if (paginated)
			return;

		displayStyle = style;
		if (displayStyle == 4)
		{
			getBounds().setPosition(2, 0);
			getBounds().setDimensions(4, 0);
		}
	}

	public void setMaxLines(int maxLines)
	{
		this.maxLines = maxLines;
	}

	public void setInputMode(int inputMode) 
	{
		this.inputMode = inputMode;

		if (inputMode != TextField.PASSWORD)
			maskedText = null;
	}

	public int setMaxSize(int maxSize)
	{
		maxChars = maxSize;
		return maxSize;
	}

	public void setEditable(boolean editable)
	{
		this.editable = editable;

		if (editable && getDefaultCommand() == null)
			setDefaultCommand(new Command("Edit", Command.ITEM, 0));
	}

	private TextBox createTextBox()
	{
		TextBox t = null;
		try
		{
			t = new TextBox(getLabel(), text, maxChars, inputMode);
		}
		// fall back to a fixed maximum size if the requested one is refused
		catch (Throwable e)
		{
			t = new TextBox(getLabel(), text, Math.max(200, text.length()), inputMode);
		}
		t.setCommandListener(this);

		t.addCommand(new Command(Strings.labels.ok, Command.OK, 0));
		t.addCommand(new Command(Strings.labels.cancel, Command.CANCEL, 1));
		if (emoticonsEnabled)
			t.addCommand(new Command(Strings.labels.options, Command.SCREEN, 9));

		if (extraCommands != null)
			for (int i = 0; i < extraCommands.length; i++)
				t.addCommand(extraCommands[i]);

		return t;
	}

	protected void paintContent(Graphics g, Graphics2 bounds)
	{
		Strings.saveClip(g, clipBounds);
		g.setColor(getForegroundColor());
		g.setFont(getFont());

		boolean showCursor = (caretOn && (caretEnabled || (isFocused() && getDefaultCommand() != null && editable)));

		int startRow = 0;
		int endRow = 0;
		int rowWidth = 0;
		int rowHeight = 0;
		if (inputMode == TextField.PASSWORD)
		{
			g.drawString(maskedText == null ? "" : maskedText, 0, 0, 0);

			endRow = rowHeight = getFont().getHeight();
			rowWidth = (maskedText == null ? 0 : getFont().stringWidth(maskedText));
		}
		else if (lines != null)
		{
			int numRows = lines.size();
			if (getDefaultCommand() != null && editable && (displayStyle == 2 || displayStyle == 3))
				startRow = lines.size() - 1;
			else if (getDefaultCommand() != null && editable && lines.size() > maxLines)
				startRow =  lines.size() - maxLines;
			else if (lines.size() > maxLines)
				numRows = maxLines;

			int visibleRows = 0;
			for (int i = startRow; i < lines.size() && i < numRows; i++)
			{	
				rowHeight = getRowHeight(i);
				rowWidth = 0;
				
				// only draw rows within the visible area
				if (endRow + rowHeight >= bounds.y && endRow <= bounds.y + bounds.height)
				{
					visibleRows++;

					// emoticon rows are made of several segments
					if (emoticonsEnabled)
					{
						Vector line = (Vector) lines.elementAt(i);
						int size = line.size();
						for (int l = 0; l < size; l++)
						{
							int[] segment = (int[]) line.elementAt(l);
							if (segment[0] == -1)
							{
								g.setColor(getForegroundColor());
								// need to subtract scrolling offset if scrolling
								g.drawSubstring(text, segment[1], segment[2] - segment[1], rowWidth -scrollOffset, endRow + rowHeight, Graphics.BOTTOM | Graphics.LEFT);
							}
							else
							{
								// calculate emoticon y coordinate for vertical centrality
								int emoticonY = endRow + getFont().getBaselinePosition() - screen.getFrameHeight();
								if (getFont().getHeight() < rowHeight)
									emoticonY = emoticonY + (rowHeight - getFont().getHeight());

								screen.getBounds().setLocation(rowWidth -scrollOffset, emoticonY);
								screen.setCurrentFrame(segment[0]);
								screen.paint(g);
							}
							rowWidth += segment[3];
						}
					}
					else
					{
						int[] segment = (int[]) lines.elementAt(i);

						if ((selecting && getSelectionStart() >= segment[0] && getSelectionStart() < segment[1]) ||
							(getSelectionEnd() >= segment[0] && getSelectionEnd() < segment[1]) ||
							(getSelectionStart() < segment[0] && getSelectionEnd() >= segment[1]))
						{
							int selStart = Math.max(getSelectionStart(), segment[0]);
							int selEnd = Math.min(getSelectionEnd(), segment[1]);

							int s = rowWidth -scrollOffset + getFont().stringWidth(text.substring(segment[0], selStart));

							// draw selection highlight
							int w = getFont().stringWidth(text.substring(selStart, selEnd));
							g.setColor(0x87cefa);
							g.fillRect(s, endRow, w, getRowHeight(0));
						}

						// need to subtract scrolling offset if scrolling
						g.setColor(getForegroundColor());
						g.drawSubstring(text, segment[0], segment[1] - segment[0], rowWidth -scrollOffset, endRow, 0);

						if ((showCursor && i == lines.size() - 1) || truncated)
						{
							g.setColor(getForegroundColor());
							rowWidth = getFont().stringWidth(text.substring(segment[0], segment[1]));
						}
					}
				}

				endRow += rowHeight;
				if (endRow > bounds.y + bounds.height)
					break;
			}
		}
		else
		{
			if (selecting)
			{
				// calculate selection highlight offset
				int s = rowWidth -scrollOffset + getFont().stringWidth(text.substring(0, getSelectionStart()));

				// draw selection highlight
				int w = getFont().stringWidth(text.substring(getSelectionStart(), getSelectionEnd()));
				g.setColor(0x87cefa);
				g.fillRect(s, endRow, w, getRowHeight(0));
			}
			g.setColor(getForegroundColor());
			// need to subtract scrolling offset if scrolling
			g.drawString(text, rowWidth -scrollOffset, endRow, 0);

			rowHeight = getRowHeight(0);
			endRow = rowHeight;
		}

		if (showCursor)
		{
			g.setColor(getCursorColor());
			g.drawLine(rowWidth, endRow - rowHeight, rowWidth, endRow);
		}

		if (truncated)
		{
			g.setColor(getForegroundColor());
			g.drawString("...", rowWidth, endRow, Graphics.BOTTOM | Graphics.LEFT);
		}
		Strings.restoreClip(g, clipBounds);
	}

	private int getCursorColor()
	{
		return getForegroundColor();
	}

	public boolean animate(long time)
	{
		boolean handled = super.animate(time); 
		int delta = (int) (System.currentTimeMillis() - time);

		// update smooth scrolling offset
		if (isFocused() && displayStyle == 1 && contentWidth > bounds.getWidth())
		{
			scrollTimer += delta;

			// still in a pause
			if (pauseTimer > 0)
			{
				pauseTimer -= delta;

				// done resetting, redraw at start position
				if (pauseTimer <= 0 && scrollOffset > 0)
				{
					scrollOffset = 0;
					// start pause again before next iteration
					pauseTimer = 1000;
					handled = true;
				}
			}
			// update position
			else if (scrollTimer > 50)
			{
				scrollTimer = 0;
				scrollOffset += 2;

				// scrolled past end of item, start pause
				if (scrollOffset > contentWidth - bounds.getWidth())
					pauseTimer = 1000;
				handled = true;
			}
		}

		// update cursor position
		if (caretEnabled || (getDefaultCommand() != null && isFocused()))
		{
			blinkTimer += delta;
			if (blinkTimer > 300)
			{
				caretOn = !caretOn;
				blinkTimer = 0;
				handled = true;
			}
		}
		return handled;
	}

	protected void relayout(int availableWidth, int availableHeight) 
	{
		if (editable)
		{
			setLabel(getString(45));
			setHint(getString(46));
		}
		int charWidth = getFont().charWidth('W');
		if (text.length() != 0 && availableWidth >= charWidth)
		{
			if (inputMode == TextField.PASSWORD)
			{
				StringBuffer b = new StringBuffer(text.length());
				for (int i = 0, length = text.length(); i < length; i++)
					b.append('*');
				maskedText = b.toString();
			}
			switch (displayStyle)
			{
				case 0:
					if (paginated)
					{
						lines = layoutRows(text, availableWidth, true, 0, pageRows, false);
						pageEnd = lastRowEnd(lines);
					}
					else
						lines = layoutRows(text, availableWidth, true, 0, -1, false);
					break;
				case 1:
					if (isFocused())
					{
						// unbounded layout to find full text width
						lines = layoutRows(text, availableWidth, false, 0, -1, false);
						contentWidth = getRowWidth(0);
						truncated = false;
					}
					// item not focused, display as much text as will fit
					else
					{
						// unbounded width layout of entire text
						lines = layoutRows(text, availableWidth, false, 0, -1, false);
						if (getRowWidth(0) > availableWidth)
						{
							// text too big, truncate text and display as much as possible
							int w = getFont().stringWidth("...");
							lines = layoutRows(text, availableWidth - w, true, 0, 1, true);
							truncated = true;
							contentWidth = getRowWidth(0) + w;
						}
						// the text fits
						else
						{
							truncated = false;
							contentWidth = getRowWidth(0);
						}
					}
					break;
				case 2:
				case 3:
				case 4:
					// bounded layout if allowed to edit (need bounds for line wrapping...)
					if (getDefaultCommand() != null && editable)
					{
						lines = layoutRows(text, availableWidth, true, 0, -1, false);
					}
					// get unbounded layout
					else
					{
						lines = layoutRows(text, availableWidth, false, 0, -1, false);

						if (getRowWidth(0) > availableWidth)
						{
							// text too big, truncate text and display as much as possible
							int w = getFont().stringWidth("...");
							lines = layoutRows(text, availableWidth - w, true, 0, 1, true);
							truncated = true;
							contentWidth = getRowWidth(0) + w;
						}
						else
						{
							truncated = false;
							contentWidth = getRowWidth(0);
						}
						// Take into account layout width:
						// shorten width if text is too short
						if (contentWidth < availableWidth && displayStyle != 3)
						{
							bounds.setWidth(contentWidth);
							bounds.getWidth();
						}
					}
					break;
				default:
					throw new RuntimeException(displayStyle + " unsoported style");
			}
			int height = 0;
			if (lines != null)
			{
				// total height = sum of the row heights
				switch (displayStyle)
				{
					case 0:
						int size = lines.size();
						for (int i = 0; i < size && i < maxLines; i++)
							height += getRowHeight(i) + 0;
						break;
					case 1:
						height = getRowHeight(0) + 0;
						break;
					case 2:
					case 3:
					case 4:
						if (getDefaultCommand() == null)
							height = getRowHeight(0) + 0;
						else
							height = getRowHeight(lines.size() - 1) + 0;
						break;
				}
			}
			else
				height = getFont().getHeight();

			// never smaller than the minimum row count
			height = Math.max(height, rowCount * (getFont().getHeight() + 0) - 0);
			bounds.setHeight(height);
		}
		// handle empty or very short text size
		else
		{
			lines = null;
			bounds.setHeight(rowCount * (getFont().getHeight() + 0) - 0);

			if (inputMode == TextField.PASSWORD)
				maskedText = "";
		}
	}

	protected boolean handleInput(int keyCode, int longKey, int repeatCount, Graphics2 bounds)
	{
		if (selecting)
			return handleEditKey(keyCode, longKey, repeatCount, bounds);

		if (paginated)
			return handlePagedKey(keyCode, longKey, repeatCount, bounds);

		return super.handleInput(keyCode, longKey, repeatCount, bounds);
	}

	private boolean handleEditKey(int keyCode, int longKey, int repeatCount, Graphics2 bounds)
	{
		switch (keyCode)
		{
			case Canvas.UP:
				if (selectBackward)
					return handleInput(Canvas.LEFT, longKey, repeatCount, bounds);

				if (lines != null)
				{
					if (selectionCursor < 0)
					{
						if (selectedRow == 0 && selectionAnchor > 0)
							selectionAnchor = 0;
						else if (selectedRow > 0)
						{
							selectedRow--;
							int[] l = (int[]) lines.elementAt(selectedRow);
							if (text.charAt(l[1] - 1) == 32)
								selectionAnchor = l[1] - 2;
							else
								selectionAnchor = l[1] - 1;
						}
					}
					else
					{
						if (selectedRow == 0 && selectionCursor > 0)
						{
							selectionCursor = 0;
							// only increment if the anchor point is the first character
							if (selectionAnchor == 0)
								selectionCursor++;
						}
						else if (selectedRow > 0)
						{
							selectedRow--;
							int[] l = (int[]) lines.elementAt(selectedRow);
							selectionCursor = l[1] - 1;
						}
					}
				}
				break;
			case Canvas.LEFT:
				if (selectBackward)
				{
					if (selectionAnchor > 1)
					{
						// scan for first word start
						for (int i = selectionAnchor - 2; i >= 0; i--)
						{
							if ((text.charAt(i) == 32) || (text.charAt(i) >= '\u00A0'))
							{
								selectionCursor = i;
								selectionAnchor = i;

								selectWord();
								break;
							}
							// hit start of string, select first word
							else if (i == 0)
							{
								selectionAnchor = 0;
								selectionCursor = -1;

								selectWord();
							}
						}
					}
				}	
				else
				{
					// selecting first char of row
					if (selectionCursor < 0)
					{
						if (selectionAnchor > 0)
						{
							int[] l = (int[]) lines.elementAt(selectedRow);

							// decrement first (don't skip space at end of row)
							selectionAnchor--;
							if (selectionAnchor < l[0])
								selectedRow--;
						}
					}
					// selecting some other char other than 1st (could be anchor)
					else if (selectionCursor != 0)
					{
						int[] l = (int[]) lines.elementAt(selectedRow);
						
						// decrement first (don't skip space at end of row)
						selectionCursor--;

						// crossed anchor point, stay on the anchor char
						if (selectionCursor == selectionAnchor)
						{
							if (selectionAnchor > 0)
								selectionCursor = selectionAnchor - 1;
							else
								selectionCursor++;
						}

						if (selectionCursor < l[0])
							selectedRow--;
					}
				}
				break;
			case Canvas.RIGHT:
				if (selectBackward)
					selectWord();
				else
				{
					if (selectionCursor < 0)
					{
						// cursor is endpoint on anchor, do nothing if at end of text
						if (selectionAnchor < text.length() - 1)
						{
							int[] l = (int[]) lines.elementAt(selectedRow);

							// increment first (don't skip at end of row)
							selectionAnchor++;

							if (selectionAnchor >= l[1] - 1)
							{
								// get char at update anchor position and advance a row if necessary
								char c = text.charAt(selectionAnchor);
								if (c == 32 && selectionAnchor == l[1] - 1)
								{
									// case of space before line break, move on
									selectionAnchor++;
									selectedRow++;
								}
								else if (selectionAnchor > l[1])
									selectedRow++;
							}
						}
					}
					// cursor is somewhere between anchor and end of string
					else
					{
						// do nothing if at end of text (cursor past length() is illegal)
						if (selectionCursor < text.length())
						{
							int[] l = (int[]) lines.elementAt(selectedRow);
							// increment first (don't skip at end of row)
							selectionCursor++;
							if (selectionCursor == selectionAnchor)
							{
								// step back if no space left after anchor for a cursor
								if (selectionAnchor < text.length() - 1)
									selectionCursor = selectionAnchor + 1;
								else
									selectionCursor--;
							}
							if (selectionCursor > l[1])
								selectedRow++;
						}
					}
				}
				break;
			case Canvas.DOWN:
				if (selectBackward)
					return handleInput(Canvas.RIGHT, longKey, repeatCount, bounds);

				if (selectForward && lines != null)
				{
					if (selectionAnchor < text.length() - 1)
					{
						if (selectionCursor < 0)
						{
							// extend selection to end of text
							if (selectedRow == lines.size() - 1 && selectionAnchor < text.length() - 1)
								selectionAnchor = text.length() - 1;
							// advance row and character
							else if (selectedRow < lines.size() - 1)
							{
								selectedRow++;
								selectionAnchor = ((int[]) lines.elementAt(selectedRow))[0];
							}
						}
						else
						{
							// extend selection to end of text
							if (selectedRow == lines.size() - 1 && selectionCursor < text.length() - 1)
								selectionCursor = text.length();
							// advance row and character
							else if (selectedRow < lines.size() - 1)
							{
								selectedRow++;
								selectionCursor = ((int[]) lines.elementAt(selectedRow))[0] + 1;
							}
						}
					}
				}
				break;
		}

		if (lines != null)
		{
			// scroll view to cursor
			int y = 0;
			for (int i = 0, end = selectedRow; i < end; i++)
				y += getRowHeight(i);

			// need to scroll
			if (y > bounds.y + bounds.height || y < bounds.y)
			{
				if (keyCode == Canvas.RIGHT)
					keyCode = Canvas.DOWN;
				else if (keyCode == Canvas.LEFT)
					keyCode = Canvas.UP;
				super.handleInput(keyCode, longKey, repeatCount, bounds);
			}
		}

		return true;
	}

	public void loadNextPage()
	{
		if (pageEnd >= text.length())
			return;
		
		Vector newRows = layoutRows(text, cachedWidth, true, pageEnd, pageRows, false, true);
		pageEnd = lastRowEnd(newRows);

		// append new lines to end of array
		int oldLength = lines.size();
		int addLength = newRows.size();
		for (int i = 0; i < addLength; i++)
			lines.addElement(newRows.elementAt(i));

		// add new row height to item height
		int height = getBounds().getHeight();
		int newLength = lines.size();
		for (int i = oldLength; i < newLength; i++)
			height += getRowHeight(i) + 0;
		getBounds().setHeight(height);

		Strings.getSession((MIDlet) null).refresh();
	}

	private int lastRowEnd(Vector rows)
	{
		if (emoticonsEnabled)
		{
			Vector row = (Vector) rows.lastElement();
			return ((int[]) row.lastElement())[2];
		}
		return ((int[]) rows.lastElement())[1];
	}

	private boolean handlePagedKey(int keyCode, int longKey, int repeatCount, Graphics2 bounds)
	{
		if (keyCode == Canvas.DOWN && pageEnd < text.length())
		{
			// load the next page only if the default handling did not move
			if (!super.handleInput(keyCode, longKey, repeatCount, bounds))
				loadNextPage();
			return true;
		}
		return super.handleInput(keyCode, longKey, repeatCount, bounds);
	}

	private void selectWord()
	{
		// check not already at end
		if (selectionCursor == text.length())
		{
			// nothing to advance
		}
		// select first word if currently on the anchor
		else if (selectionCursor < 0)
		{
			selectionCursor = text.indexOf(32);

			// no further space, set cursor to end of text
			if (selectionCursor == -1)
				selectionCursor = text.length();
			else
			{
				// don't include comma, put selection cursor before break char
				if (selectionCursor != 0 && isBreakChar(text.charAt(selectionCursor - 1)))
					selectionCursor--;
			}
		}
		// advance to the next word
		else
		{
			if (!isBreakChar(text.charAt(selectionCursor)))
			{
				// the word starts after the space
				selectionAnchor = selectionCursor + 1;

				// now find the end
				selectionCursor = text.indexOf(32, selectionCursor + 1);
			}
			// cursor is on a break char, skip it and the following space
			else
			{ 
				selectionAnchor = selectionCursor + 2;

				// Now find the end
				selectionCursor = text.indexOf(32, selectionCursor + 2);
			}

			// no further space, set cursor to end of text
			if (selectionCursor == -1)
				selectionCursor = text.length();
			else
			{
				// don't include comma, put selection cursor before break char
				if (selectionCursor != 0 && isBreakChar(text.charAt(selectionCursor - 1)))
					selectionCursor--;
			}
		}

		// update the selected row that the new cursor is on
		if (lines != null)
		{
			int rowCount = lines.size();
			int[] l =  null;
			for (int i = 0; i < rowCount; i++)
			{
				l = (int[]) lines.elementAt(i);
				if (selectionCursor >= l[0] && selectionCursor <= l[1])
				{
					selectedRow = i;
					break;
				}
			}
		}
	}

	private boolean isBreakChar(char c)
	{
		switch (c)
		{
			// these are considered break chars
			case ',':
			case ':':
			case ';':
			case '.':
				return true;
			default:
				return false;
		}
	}

	public void startSelectionBackward(boolean canSelect)
	{
		if (text.length() == 0)
			return;

		scrollIndex = 0;
		setScroll(0);
		selecting = canSelect;
		selectionCursor = -1;
		if (canSelect)
		{
			selectedRow = 0;
			selectionAnchor = 0;
			selectBackward = true;
			selectForward = false;
			setScroll(5);
		}
		else
		{
			selectedRow = -1;
			selectionAnchor = -1;
		}
	}

	/** Starts (or, with false, ends) a selection from the first char of the first row. */
	public void startSelectionForward(boolean canSelect)
	{
		if (text.length() == 0)
			return;

		scrollIndex = 0;
		setScroll(0);
		selecting = canSelect;
		selectionCursor = -1;
		if (canSelect)
		{
			selectedRow = 0;
			selectionAnchor = 0;
			selectForward = true;
			selectBackward = false;
		}
		else
		{
			selectedRow = -1;
			selectionAnchor = -1;
		}	
	}
 
	/** Move cursor to next character. */ 
	public void extendSelection()
	{
		if (!selecting)
			return;

		selectionCursor = selectionAnchor + 1;
	}

	/** Return the selected text. */
	public String getSelectedText()
	{
		if (!selecting)
			return null;
		
		return text.substring(getSelectionStart(), getSelectionEnd());
	}

	/** Return the selection start index. */
	public int getSelectionStart()
	{
		if (selectionCursor == -1)
			return selectionAnchor;
		else
			return selectionAnchor < selectionCursor ? selectionAnchor : selectionCursor;
	}

	/** Return the selection end index. */
	public int getSelectionEnd()
	{
		if (selectionCursor == -1)
			return selectionAnchor + 1;
		else
			return selectionAnchor < selectionCursor ? selectionCursor : selectionAnchor;
	}

	public boolean isAcceptingInput(boolean keyPress) 
	{
		return getDefaultCommand() != null ||
			displayStyle == 1 && isFocused();
	}

	public boolean onShow(boolean onScreen)
	{
		boolean response = super.onShow(onScreen);

		// scroll smoothly if scroll style is set
		if (displayStyle == 1)
		{
			// restart scrolling from the start
			scrollOffset = 0;
			pauseTimer = 1000;

			// draw now
			updateLayout();
			response = true;
		}
		return response;
	}

	public void showTextBox()
	{
		textBox = createTextBox();
		showDisplayable(textBox);
	}

	public void openEditor()
	{
		if (editable)
			showTextBox();
		else
			refreshContent();
	}

	/** Returns the height of the requested row, taking emoticons into account. */
	public int getRowHeight(int row)
	{
		int simpleHeight = getFont().getHeight();
		int baselinePosition = getFont().getBaselinePosition();
		if (lines == null)
			return simpleHeight;

		if (emoticonsEnabled)
		{
			// return simpleHeight if baseline falls within text and no emoticons
			if (baselinePosition > screen.getFrameHeight())
				return simpleHeight;
			// check if we have any emoticons
			else
			{
				if (!(lines.elementAt(row) instanceof Vector))
				{
					System.out.println("FUBAR in LString!");
					System.out.println("Text: \"" + text + "\"");
					System.out.println("Row object: " + lines.elementAt(row).getClass().getName());

					if (baselinePosition > screen.getFrameHeight())
						return simpleHeight;
					return screen.getFrameHeight() + simpleHeight - baselinePosition;
				}

				Vector line = (Vector) lines.elementAt(row);
				int size = line.size();
				for (int i = 0; i < size; i++)
				{
					int[] segment = (int[]) line.elementAt(i);
					if (segment[0] >= 0)
						return screen.getFrameHeight() + simpleHeight - baselinePosition;
				}
				return simpleHeight;
			}
		}
		return simpleHeight;
	}

	public static int getLineHeight(Font font, boolean highEmoticons)
	{
		int simpleHeight = font.getHeight();
		int baselinePosition = font.getBaselinePosition();

		int frameHeight = (highEmoticons ? screen.getFrameHeight() : 0);

		// return simpleHeight if baseline falls within text and no emoticons
		if (baselinePosition > frameHeight)
			return simpleHeight;

		return frameHeight + simpleHeight - baselinePosition;
	}

	/** Returns the requested row width. */
	public int getRowWidth(int row)
	{
		if (lines == null)
			return getFont().stringWidth(text);

		// emoticon rows are made of several segments
		if (emoticonsEnabled)
		{
			Vector line = (Vector) lines.elementAt(row);

			// find cumulative width on each row
			int rowWidth = 0;
			int size = line.size();
			for (int i = 0; i < size; i++)
			{
				int[] segment = (int[]) line.elementAt(i);
				rowWidth += segment[3];
			}
			return rowWidth;
		}
		// plain text version assumes one run per row
		else
		{
			int[] idx = (int[]) lines.elementAt(row);
			return getFont().stringWidth(text.substring(idx[0], idx[1]));
		}
	}

	public void commandAction(Command c, Displayable d) 
	{
		if (d == textBox)
		{
			if (c.getCommandType() == Command.OK)
			{
				String newText = textBox.getString();
				textBox.setCommandListener(null);
				textBox = null;

				setText(newText);
				restoreDisplay();
				refreshContent();
			}
			else if (c.getCommandType() == Command.CANCEL)
			{
				textBox.setCommandListener(null);
				textBox = null;
				restoreDisplay();
			}
			else if (c.getCommandType() == Command.SCREEN)
			{
				Contact2 emoticonsList = new Contact2(this, screen);
				emoticonsList.setCommandListener(this);
				emoticonsList.addCommand(new Command(Strings.labels.cancel, Command.CANCEL, 0));
				emoticonsList.addCommand(new Command(Strings.labels.ok, Command.OK, 0));
				showDisplayable(emoticonsList);
			}
			else
				dispatchCommand(c);
		}
		else
		{
			Contact2 emoticonsList = (Contact2) d;

			emoticonsList.setCommandListener(null);
			showDisplayable(textBox);

			if (c.getCommandType() == Command.OK)
			{
				int index = emoticonsList.getSelectedIndex();
				Integer id = new Integer(index);

				Enumeration emoticonCodes = emoticons.keys();
				while (emoticonCodes.hasMoreElements())
				{
					String emoticon = (String) emoticonCodes.nextElement();
					if (emoticons.get(emoticon).equals(id))
					{
						insertText(emoticon, getCaretPosition());
						break;
					}
				}
			}
		}
	}

	protected boolean isNavigable()
	{
		return true;
	}

	private Vector layoutRows(String s, int lineWidth, boolean fixedWidth, int startIdx, int rows, boolean trunc)
	{
		return layoutRows(s, lineWidth, fixedWidth, startIdx, rows, trunc, false);
	}

	private Vector layoutRows(String s, int lineWidth, boolean fixedWidth, int startIdx, int rows, boolean trunc, boolean force)
	{
		if (!force && lineWidth == cachedWidth && text.hashCode() == cachedTextHash)
			return lines;
		cachedWidth = lineWidth;
		cachedTextHash = text.hashCode();

		if (emoticonsEnabled)
		{	
			if (!fixedWidth)
				lineWidth = Integer.MAX_VALUE;
			return wrapTextWithEmoticons(s, getFont(), lineWidth, screen.getWidth(), emoticons, delimiters, startIdx, rows, trunc);
		}
		else
		{
			if (!fixedWidth)
				return null;

			return wrapText(s, getFont(), lineWidth, startIdx, rows, trunc);
		}
	}

	/**
	 * Returns a Vector of int arrays of the form [start,end] for each character
	 * span to be drawn for each line. */
	public static Vector wrapText(String s, Font f, int lineWidth, int startIdx, int rows, boolean trunc)
	{
		Vector v = new Vector();
		if (s.length() < 100 && f.stringWidth(s) <= lineWidth && s.indexOf('\n') == -1 && s.indexOf('\r') == -1)
		{
			v.addElement(new int[] { 0, s.length() });
			return v;
		}

		int start = startIdx;
		int i = startIdx;
		int last = s.length();
		int w = lineWidth;

		while (i < last)
		{
			int space = s.indexOf(32, i);
			int lineBreak = s.indexOf('\n', i);
			int lineBreak2 = s.indexOf('\r', i);

			int stop = Math.min((space == -1 ? last : space), Math.min((lineBreak2 == -1 ? last : lineBreak2), (lineBreak == -1 ? last : lineBreak)));
			stop++;

			// include the break char, but never go past the end of text
			if (stop >= last)
				stop = last;

			int stopWidth = f.stringWidth(s.substring(i, stop));
			if (stopWidth > w)
			{
				// word does not fit, close the current row
				if (start != i)
				{
					if (trunc)
					{
						while (w > 0)
						{
							w = w - f.charWidth(s.charAt(i));
							i++;
						}
						i--;
					}
					v.addElement(new int[] { start, i });

					if (v.size() == rows)
						return v;

					w = lineWidth;
					start = i;
				}

				// word is wider than a full row, break it
				if (stopWidth > lineWidth)
				{
					int p = f.stringWidth(s.substring(start, i));
					for (; (p += f.charWidth(s.charAt(i))) < lineWidth; i++)
					{
					}
					v.addElement(new int[] { start, i });

					start = i;
				}
			}
			else if (stop - 1 != lineBreak2 && stop - 1 != lineBreak && stop != last)
			{
				w = w - stopWidth;
				i = stop;
			}
			else
			{
				// row ends on a line break or at end of text
				int end = Math.min((lineBreak2 == -1 ? last : lineBreak2), (lineBreak == -1 ? last : lineBreak));
				v.addElement(new int[] { start, end });

				w = lineWidth;
				// skip the second char of a two char line break
				if (stop < last && (s.charAt(stop - 1) == '\r' && s.charAt(stop) == '\n' || s.charAt(stop - 1) == '\n' && s.charAt(stop) == '\r'))
					stop++;

				i = stop;
				start = stop;
			}

			if (v.size() == rows)
				return v;
		}
		return v;
	} 

	/**
	 * Returns a Vector with one Vector per row. Each row holds int arrays of the form
	 * {emoticon id or -1 for text, start, end, width} for each span to be drawn. */
	public static Vector wrapTextWithEmoticons(String s, Font f, int lineWidth, int screenWidth, Hashtable emoticons, char[] delimiters, int startIdx, int rows, boolean trunc)
	{
		if (lineWidth < screenWidth)
			return new Vector();

		int[] stopWords = new int[s.length()];
		boolean hasEmoticons = false;

		for (int i = 0, length = delimiters.length; i < length; i++)
		{	
			if (s.indexOf(delimiters[i]) != -1)
			{
				hasEmoticons = true;
				break;
			}
		}

		if (hasEmoticons)
		{
			Enumeration emoticonCodes = emoticons.keys();
			while (emoticonCodes.hasMoreElements())
			{
				String code = (String) emoticonCodes.nextElement();
				int id = ((Integer) emoticons.get(code)).intValue();
				// code length in the second byte, emoticon id in the low byte
				int value = (code.length() << 8) | id;
				int idx = 0;
				while ((idx = s.indexOf(code, idx)) != -1)
				{
					stopWords[idx] = value;
					idx++;
				}
			}
		}

		Vector view = new Vector();

		int last = s.length();
		int i = startIdx;
		int start = startIdx;
		int w = lineWidth;

		Vector line = new Vector();
		while (i < last)
		{
			int[] segment = new int[4];

			int textBreak = s.indexOf(32, i); // space
			int lineBreak = s.indexOf('\n', i); // newline
			int lineBreak2 = s.indexOf('\r', i); // carriage return
			int nextBreak;
			for (nextBreak = i; nextBreak < last && stopWords[nextBreak] == 0; nextBreak++)
				;

			int stop = Math.min((textBreak == -1 ? last : textBreak), Math.min((nextBreak == -1 ? last : nextBreak), Math.min((lineBreak2 == -1 ? last : lineBreak2), (lineBreak == -1 ? last : lineBreak))));

			int wordWidth; // width of the current word
			int segmentWidth; // width from the segment start to the word end
			if (stopWords[start] != 0)
			{
				wordWidth = screenWidth;
				segmentWidth = screenWidth;
			}
			else
			{
				segmentWidth = f.stringWidth(s.substring(start, stop));
				if (start != i)
					wordWidth = f.stringWidth(s.substring(i, stop));
				else
					wordWidth = segmentWidth;
			}

			if (segmentWidth > w)
			{
				// row is full
				if (stopWords[start] == 0)
				{
					if (wordWidth > lineWidth || trunc)
					{
						// cut the text to what still fits on the row
						int width;
						do
						{
							stop--;
						}
						while ((width = f.stringWidth(s.substring(start, stop))) > w);
						segment[0] = -1;
						segment[1] = start;
						segment[2] = stop;
						segment[3] = width;
						line.addElement(segment);
						i = stop;
						start = stop;
					}
					else
					{
						// end the row before the current word
						segment[0] = -1;
						segment[1] = start;
						segment[2] = i;
						segment[3] = f.stringWidth(s.substring(start, i));
						line.addElement(segment);
						start = i;
					}
				}
				view.addElement(line);
				line = new Vector();
				w = lineWidth;
				if (view.size() == rows)
					i = last;
			}
			else if (stopWords[start] != 0)
			{
				// emoticon
				int id = stopWords[start] & 0xFF;
				int codeLength = (stopWords[start] & 0xFF00) >> 8;
				segment[0] = id;
				segment[1] = start;
				segment[2] = start + codeLength;
				segment[3] = screenWidth;
				line.addElement(segment);
				w -= screenWidth;
				start = i = start + codeLength;
			}
			else if (stop != lineBreak2 && stop != lineBreak && stop != last && stop != nextBreak)
			{
				// word fits, continue after the space
				i = stop + 1;
				if (i == last)
				{
					segment[0] = -1;
					segment[1] = start;
					segment[2] = last;
					segment[3] = f.stringWidth(s.substring(start, last));
					line.addElement(segment);
					view.addElement(line);
					line = new Vector();
				}
			}
			else
			{
				segment[0] = -1;
				segment[1] = start;
				segment[2] = stop;
				segment[3] = segmentWidth;
				line.addElement(segment);
				// text stops before an emoticon, continue on the same row
				if (stop != lineBreak2 && stop != lineBreak && stop != last)
				{
					w -= segmentWidth;
					i = stop;
					start = stop;
				}
				// line break or end of text, close the row
				else
				{
					view.addElement(line);
					line = new Vector();
					w = lineWidth;
					// skip the second char of a two char line break
					if (stop == lineBreak2 && stop + 1 == lineBreak)
						stop++;
					i = start = stop + 1;
					if (view.size() == rows)
						i = last;
				}
			}

			if (view.size() == rows)
				i = last;
		}
		if (!line.isEmpty())
			view.addElement(line);
		return view;
	}

	protected void paintBackground(Graphics g, Graphics2 refresh, Graphics2 parent)
	{
		if (displayStyle == 4)
		{
			// draw outside bounds
			if (isFocused())
			{
				g.setColor(getColor(false));
				g.fillRoundRect(refresh.x, refresh.y, refresh.width, refresh.height, 8, 8);

				g.setColor(getColor(false));
				g.fillRoundRect(parent.x, parent.y, parent.width, parent.height, 8, 8);

				// -1 means transparent, draw white instead
				if (getBorderColor() == -1)
					g.setColor(0xFFFFFF);
				else
					g.setColor(getBorderColor());
				g.fillRoundRect(parent.x + 1, parent.y + 1, parent.width - 2, parent.height - 2, 8, 8);
			}
			else
			{
				g.setColor(getColor(false));
				g.fillRoundRect(refresh.x, refresh.y, refresh.width, refresh.height, 8, 8);

				if (getBorderColor() == -1)
					g.setColor(0xFFFFFF);
				else
					g.setColor(getBorderColor());
				g.fillRoundRect(parent.x, parent.y, parent.width, parent.height, 8, 8);
			}
		}
		else
			super.paintBackground(g, refresh, parent);
	}
}
