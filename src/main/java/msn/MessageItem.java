/*
 * Shows a block of text as one item of an ItemList, with icons in place of recognised
 * abbreviations. appendText splits the text at line breaks, layoutLines collapses each
 * abbreviation into a 0xffff marker and packs its icon code with its line and column, and wrapText
 * fits the lines to textWidth. Each call adds a StyleSpec to lines and, with autoSize, grows
 * itemHeight through setRect. paint draws the window of wrapped lines that starts at topIndex,
 * cutting each marker's picture from icon. handleKey scrolls that window or opens an InputBox, and
 * commandAction lays out the edited result again before restacking the screen's items.
 */
package msn;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

public final class MessageItem extends Widget implements CommandListener {
    /**
     * Font for the label drawn in paint; the constructor replaces the default with captionFont.
     */
    private Font font = AppUtil.defaultFont;
    private ItemList screen;
    private boolean highlighted;
    private boolean selected;
    private boolean dirty;
    private boolean visible;
    private Image icon;
    /**
     * StyleSpec entries, one per appendText call that lays out text, each holding that call's
     * wrapped lines and packed icon codes; paint reads them in order.
     */
    private Vector lines;
    /**
     * Pixel height of the item; with autoSize it becomes 20 per wrapped line plus 4, and
     * appendText raises it to at least 24.
     */
    private int itemHeight;
    private int textX;
    private int textY;
    private int textWidth;
    private int width;
    /**
     * Height available for text, itemHeight minus 4 with a floor of 20; divided by 20 it gives
     * linesPerPage.
     */
    private int visibleHeight;
    /**
     * Wrapped lines across all entries of lines; appendText only adds to it, so commandAction
     * zeroes it before rebuilding.
     */
    private int lineCount;
    private int linesPerPage;
    /**
     * Frame counter for the marquee of a focused unwrapped line in paint; it is cleared when focus
     * changes and after an edit.
     */
    private int scrollOffset = 0;
    private boolean editable;
    private int maxChars;
    private boolean autoSize;
    /**
     * When 0, a 17-pixel star is drawn at the left, the text moves 25 pixels right and narrows by
     * 25, and a non-scroll key toggles selected instead of opening the editor.
     */
    private byte displayMode;
    /**
     * Set by setUnbounded: lines are wrapped at width 99999 so they stay whole, and paint scrolls
     * or ellipsizes them instead.
     */
    private boolean unwrapped = false;
    /**
     * Chooses appendText's single-line branch when it is not measuring; commandAction passes
     * measureOnly as the negation of this flag.
     */
    private boolean showInput;
    private String inputTitle;
    private Command backCommand;
    private Command editCommand;
    private InputBox inputBox;

    private String label;
    /**
     * 2 draws the label right-aligned and top-anchored at the item origin; any other value draws
     * it left-aligned and bottom-anchored.
     */
    private byte alignment;

    /**
     * Index of the first wrapped line drawn; handleKey moves it by one and hasNextPage bounds it.
     */
    private int topIndex;
    /**
     * The raw string shown in the editor; handleKey calls text.length(), so setText must run
     * before an edit key arrives.
     */
    private String text;

    /**
     * Parallel arrays: the abbreviation at an index of abbrevKeys maps to the code at the same
     * index of abbrevValues.
     */
    private static String[] abbrevKeys=ChatController.commandLabels;
    private static byte[] abbrevValues=ChatController.actionLimits;

    public MessageItem(ItemList screen, int x, int y, int width, int height,
            String caption, Font captionFont, byte ie) {
	this.editable=true;
	this.visible=true;
	this.topIndex=0;
	this.lineCount=0;
	this.linesPerPage=0;
	this.text=null;
	this.maxChars=127;
	this.inputTitle=null;
	contentX = x;
	contentY = y;
	this.screen = screen;
	this.width = width;
	this.itemHeight = 24;
	autoSize=true;
	this.displayMode = 1;
	lines = new Vector(3);
	// Here itemHeight is 24, so getContentHeight gives 20 and linesPerPage starts at 1.
	recalcLayout();
        this.visibleHeight = 0 == visibleHeight ? 20 : visibleHeight;
        this.linesPerPage = this.visibleHeight / 20;
        this.label=caption;
        this.inputBox=null;
        alignment=2;
	font=captionFont;
        active = true;
    }

    /**
     * Returns the code paired with the first key equal to key, boxed, or null when none matches.
     */
    private static Integer abbrevCode(String key) {
		for (int index = 0, length = abbrevKeys.length; index < length; index++) {
			if (abbrevKeys[index].compareTo(key) == 0) {
			    return new Integer(abbrevValues[index]);
			}
		}
		return null;
	}
    
    /**
     * Returns s untouched when its width fits in width less the ellipsis width; otherwise cuts it
     * to the characters that fit, without splitting an abbreviation, and appends "...". Example:
     * width 100 and an ellipsis 12 pixels wide leave 88, so a 90-pixel string is cut.
     */
    private String ellipsize(String s, Font font, String ele, int width) {
	StringBuffer label = new StringBuffer("");
	final String ellipsis = "...";

	if(null == s) {
	    s="";
	}

	int w = width - font.stringWidth(
		label.toString()) - font.stringWidth(ellipsis);
	int charWidth = 0;
	int lastEnd = s.length();
	int usedWidth = 0;
	int strwidth=0;
	String searchZone = ChatController.encodeSmileys(s);
	char[] sChar=searchZone.toCharArray();
	// Each 0xffff char and the char after it count as one 20-pixel icon.
	for(int i=0;i<sChar.length;i++) {
	    if(sChar[i]==(char)0xffff) {
		strwidth+=20;
		i++;
	    } else {
		strwidth+=font.stringWidth(String.valueOf(sChar[i]));
	    }
	}

	if (strwidth < w) {
	    return s + label.toString();
	}

	if(lastEnd > searchZone.length()) {
	    lastEnd=searchZone.length();
	}
	
	int i;
	// i ends as the number of chars whose running width stays below w; spaces are measured as an
	// underscore.
	for (i = 0; i < lastEnd; i++) {
	    if (searchZone.charAt(i) == ' ') {
	        charWidth = font.charWidth('_');
	    } else if(searchZone.charAt(i) == (char)0xffff) {
		charWidth=20;
		i++;
	    } else {
		charWidth = font.charWidth(searchZone.charAt(i));
	    }

	    if ((charWidth + usedWidth) >= w) {
		break;
	    } else {
		usedWidth += charWidth;
	    }
	}

	String kept=truncateKeepingAbbrevs(s, i);
	kept+=ellipsis+label.toString();
	return kept;
    }

    /**
     * Splits at each '\n' or '\r' in order, "\r\n" or "\n\r" as one. For example "a\r\nb\nc" gives
     * {"a","b","c"}; text with no break comes back as a single element.
     */
    private static String[] splitLines(String text) {
	Vector resVec = new Vector();
	int i1, i2;
	i1 = i2 = 0;

	int ct = 0;

	while ((i2 = nextBreak(text, i1)) > -1) {
	    resVec.addElement(text.substring(i1, i2));
	    i1 = i2 + (text.startsWith("\r\n", i2) || text.startsWith("\n\r", i2) ? 2 : 1);
	    ct++;
	}

	String[] lines;
	if (ct > 0) {
	    resVec.addElement(text.substring(i1));
	    lines = new String[resVec.size()];
	    resVec.copyInto(lines);
	} else {
	    lines = new String[1];
	    lines[0] = text;
	}
	return lines;
    }

    /**
     * Returns the earlier of the next '\n' and '\r' at or after from, or -1 when neither occurs;
     * for "a\rb\n" from 0 it gives 1.
     */
    private static int nextBreak(String text, int from) {
	int n = text.indexOf('\n', from);
	int r = text.indexOf('\r', from);
	return (n < 0 || (r >= 0 && r < n)) ? r : n;
    }

    /**
     * Greedy word wrap: words from splitFirstWord are joined with single spaces until the row
     * would exceed w, then the last fitting row is emitted trimmed and the word is retried on a
     * new row. A word wider than w on its own is hard-broken at the first char that overflows.
     * Returns null when nothing is produced, as for an empty string.
     */
    private static String[] wrapText(String text, Font f, int w) {
	String fitted = null;
	Vector vs = new Vector();
	String[] txt = splitFirstWord(text);
	StringBuffer row = new StringBuffer("");
	String wrapText = null;

	while (null != txt) {
	    if (row.length() > 0) {
	        row.append(' ');
	    }
	    row.append(txt[0]);
	    wrapText = row.toString();

	    int stringWidth=0;
	    // Widths of the plain runs between markers are summed, adding 20 for each 0xffff char.
	    if(wrapText.indexOf(65535)>=0) {
		int encodePos=0;
		int encodePos2=0;
		while((encodePos2=wrapText.indexOf(65535,encodePos))>=0) {
		    stringWidth+=f.substringWidth(wrapText, encodePos, encodePos2-encodePos)+20;
		    encodePos=encodePos2+1;
		}
		if(encodePos<=(wrapText.length()-1)) {
		    stringWidth+=f.substringWidth(wrapText, encodePos , wrapText.length()-encodePos);
		}
	    } else {
		stringWidth=f.stringWidth(wrapText);
	    }

	    if (stringWidth <= w) {
		fitted = wrapText;
		// The row fits: remember it and move to the next word; fitted stays pending until a word
		// overflows or the loop ends.
		txt = splitFirstWord(txt[1]);
	    } else {
	        if (null != fitted
			&& fitted.length() > 0) {
	            // The current word is not consumed, so the next pass starts a fresh row with it.
	            vs.addElement(fitted.trim());
	            fitted = null;
	            row.delete(0, row.length());
	        } else {
	            int ww = 0;
	            int wpos = 0;
		    // stop at the first character that no longer fits
		    while ((ww += (txt[0].charAt(wpos) == 65535
			    ? 20
			    : f.charWidth(txt[0].charAt(wpos)))) <= w) {
		        wpos++;
		    }
		    vs.addElement(txt[0].substring(0, wpos));
		    row.delete(0, row.length());
		    txt[0] = txt[0].substring(wpos);
	        }
	    }
        }

        // The loop ends only after a fitting row, so wrapText holds the last row still to be
        // emitted. Example: if "aa bb" fits but "aa bb cc" does not, the result is {"aa bb","cc"}.
        if(null != wrapText
            && wrapText.length() > 0) {
	    vs.addElement(wrapText);
	}

	String[] rtnStr = null;
	if (vs.size() > 0) {
	    rtnStr = new String[vs.size()];
	    vs.copyInto(rtnStr);
	}
        return rtnStr;
    }

    /**
     * The edit command from the InputBox rebuilds this item from the edited string and restacks
     * the screen's MessageItems; both commands then return to the screen canvas, cancel and drop
     * the InputBox, and clear the commands so the getters build new ones.
     */
    public final void commandAction(Command c, Displayable d) {
	if (c == editCommand) {
	    if (d instanceof InputBox) {
	        String myResult = ((TextBox) inputBox).getString();
	        topIndex=0;
	        lineCount=0;
	        linesPerPage=0;
	        text=null;
	        lines.removeAllElements();
	        // Passing !showInput selects appendText's wrapping branch unless showInput is set.
	        appendText(myResult, -1, AppUtil.defaultFont, 0x3681FF, showInput ? false : true, true);
	        setText(myResult);
	        int contentY = 0;
	        Vector le = screen.getItems();
	        int lastY=0;
	        Object lastItem=null;
	        // The first MessageItem keeps its place; each later one is moved to the running y just
	        // below the one before, with textY set to that same y.
	        for (int i = 0; i < le.size(); i++) {
		    if (le.elementAt(i) instanceof MessageItem) {
		        MessageItem item = ((MessageItem) le.elementAt(i));
		        if (0 == contentY) {
		            contentY = item.contentY + item.itemHeight;
		            lastY=contentY;
		        } else {
			    item.contentY = contentY;
			    item.textY=lastY;
		            contentY += item.itemHeight;
		            lastItem=le.elementAt(i-1);
		            lastY=contentY;
		            le.setElementAt(item, i);
		        }
		    }
	        }
        screen.setItems(le);

	screen.notifyListener();
	scrollOffset=0;

            }
	    Display.getDisplay(AppUtil.getMidlet()).setCurrent(screen.canvas);
	} else if (c == backCommand) {
	    Display.getDisplay(AppUtil.getMidlet()).setCurrent(screen.canvas);
	}
	if(null!=inputBox) {
            inputBox.cancel();
            inputBox=null;
	}
	editCommand=null;
    backCommand=null;
    }

    /**
     * Empties the StyleSpec list and sets lines to null.
     */
    public final void layout() {
	lines.removeAllElements();
	lines=null;
    }

    /**
     * Created on first request and cleared by commandAction, so each edit session gets a new
     * instance.
     */
    protected final Command getBackCommand() {
	if (null == backCommand) {
	    backCommand = new Command(LanguageResources.uiLabels[22],
		    Command.CANCEL, 2);
	}
	return backCommand;
    }

    public final String getText() {
	return text;
    }

    /**
     * Subtracts 2 pixels of padding at top and bottom with a floor of 20; itemHeight 64 gives 60,
     * room for three 20-pixel lines.
     */
    private int getContentHeight() {
	return itemHeight - 2 - 2 < 20 ? 20 : itemHeight - 2 - 2;
    }

    /**
     * Width less 4 pixels of padding, less 25 for the star column in mode 0, never negative; width
     * 120 in mode 0 gives 91.
     */
    private int computeTextWidth() {
        int w = width - 1 - 1 - 1 - 1;
	if (0 == displayMode) {
	    w -= 25;
	}
	return w < 0 ? 0 : w;
    }

    /**
     * Created lazily with a label picked by the action handler's state; commandAction compares
     * against this instance.
     */
    protected final Command getEditCommand() {
	if (null == editCommand) {
	    int j3 = 31;
	    if(screen.canvas.actionHandler.getState()==56) {
		j3 = 14;
	    }
	    editCommand = new Command(LanguageResources.uiLabels[j3],
		    Command.BACK, 1);
	}
	return editCommand;
    }

    public final int measure() {
        return itemHeight;
    }

    /**
     * Index of the last wrapped line to draw: the final line when no later page exists, else
     * topIndex plus linesPerPage minus 1.
     */
    private int lastVisibleIndex() {
      if (!hasNextPage()) {
	return lineCount - 1;
      }
      return topIndex + linesPerPage - 1;
    }

    public final int getWidth() {
        return width;
    }

    /**
     * Lays out label and appends it as a new StyleSpec. When measureOnly, the text is split at
     * line breaks, abbreviations are replaced if both tables exist, and lines wrap to textWidth;
     * otherwise, only if showInput is set, it becomes one line, ellipsized unless unwrapped.
     * Height and page size are then recomputed through setRect, and the method returns true.
     */
    public final boolean appendText(String label, int conType, Font font,
	    int color, boolean measureOnly, boolean doAbbrevs) {
	if(null==label) {
	    label="";
	}
	Vector txt = new Vector();
	Vector linkText = new Vector();
        if (measureOnly) {
	    String[] str;
	    str = splitLines(label);
	    if (null != abbrevKeys
		    && null != abbrevValues) {
	        this.layoutLines(str, true, textWidth, font, txt, linkText);
	    } else {
	        this.layoutLines(str, false, textWidth, font, txt, linkText);
	    }
	    lineCount += txt.size();
	    lines.addElement(new StyleSpec(txt, linkText, font,
		    color, measureOnly));
        } else if(showInput) {
	    String[] str={unwrapped?label:ellipsize(label, AppUtil.defaultFont, null, width)};
	    this.layoutLines(str, true, textWidth, font, txt, linkText);
	    lineCount += txt.size();
	    lines.addElement(new StyleSpec(txt, linkText, font,
		    color, measureOnly));
	}
	// Example: 3 wrapped lines give 3*20+4 = 64, so setRect yields visibleHeight 60 and 3 lines
	// per page, showing the whole text.
	if (autoSize) {
	    itemHeight = lineCount * 20 + 1 + 1;
	    itemHeight += 1+1;
	}
	if (itemHeight<24) itemHeight=24;
	setRect(contentX, contentY, width, itemHeight);
        return true;
    }

    /**
     * True when pos lies below the item's top and at least height pixels remain down to its
     * bottom; contentY 100, itemHeight 40, pos 110 and height 30 give 30 >= 30.
     */
    public final boolean fitsBelow(int pos, int height) {
	return (pos > contentY
		&& (itemHeight - (pos - contentY)) >= height);
    }

    /**
     * True when the given rectangle fully encloses this item.
     */
    public final boolean containsRect(int x, int y, int width, int height) {
	return (x <= contentX
		&& y <= contentY
		&& (x + width) >= (contentX + this.width)
		&& (y + height) >= (contentY + itemHeight));
    }

    /**
     * The first case holds when the range starting at yy with length bb covers the whole item.
     */
    public final boolean overlapsRange(int yy, int bb) {
	return (yy <= contentY
		&& ((yy + bb) >= (contentY + itemHeight)))
		|| (yy > contentY
                && (yy + bb) >= (itemHeight - contentY));
    }

	/**
	 * Code -1 moves the view up a line and -2 down a line, each followed by a repaint. Other codes
	 * toggle selected in mode 0, or, when editable, show the InputBox filled with text cut to its
	 * maximum size; the box is made once per edit session with inputTitle and maxChars.
	 */
	protected final void handleKey(int code) {
	    switch (code) {
	    case -1:
		if (0 != topIndex) {
		    if(topIndex-1>=0) {
			topIndex--;
		    }
		}
		requestRepaint();
		return;
	    case -2:
		// With 5 lines and 2 per page, hasNextPage lets topIndex reach 4, the last line.
		if (hasNextPage()) {
		    if(topIndex+1<lineCount) {
			topIndex++;
		    }
		}
		requestRepaint();
		return;
	    }

	    if (0 == displayMode) {
	        selected = !selected;
		return;
	    }

	    if (editable) {
	        if (null == inputBox) {
	                inputBox = new InputBox(this, inputTitle, "",
		        maxChars, TextBox.ANY);
	        }
	        inputBox.setConstraints(TextBox.ANY);
	    	    if(inputBox.getMaxSize()<text.length()){
	                inputBox.setString(text.substring(0,inputBox.getMaxSize()));
	    	    } else {
	        	inputBox.setString(text);
	    	    }
	        AppUtil.getDisplay().setCurrent(inputBox);
	    }
	}

    /**
     * Splits at the first space past any leading spaces, returning {word, rest}, or null for an
     * empty string; leading spaces stay in the word, so " ab cd" gives {" ab","cd"}.
     */
    private static String[] splitFirstWord(String text) {
	int wordStart = 0;
	int wordEnd = 0;
	if (text.compareTo("") == 0 || null == text) {
	    return null;
	}

	wordEnd = text.indexOf(' ', wordStart);
	while (wordEnd == wordStart) {
	    wordStart++;
	    wordEnd = text.indexOf(' ', wordStart);
	}

	String[] t;
	t = new String[2];

	if (wordEnd > -1) {
	    t[0] = text.substring(0, wordEnd);
	    t[1] = text.substring(wordEnd + 1);
	} else {
	    t[0] = text.substring(0);
	    t[1] = "";
	}
	return t;
    }

    /**
     * Draws the highlight bar, then the star or label, then the wrapped lines from topIndex to
     * lastVisibleIndex, 20 pixels apart. lineCt counts lines across all StyleSpecs while linkCt
     * indexes the current StyleSpec's codes, so skipped lines still count their markers to keep it
     * aligned. Any exception ends the paint without notice.
     */
    public final void paint(Graphics graphics) {
	try {
        if (!visible) {
	    return;
	}
	int clipX, clipY, clipWidth, clipHeight = clipWidth = clipX = clipY = 0;
	int textX = this.textX;
	int textY = this.textY;
	int scrollItem, lineCt, max, linkCt;
	scrollItem = lineCt = max = linkCt = -1;
	saveState(graphics);
	
	if (highlighted && focused) {
	    graphics.setColor(0xffCC00);
	    graphics.setClip(0, contentY, width+contentX+contentX, itemHeight);
	    graphics.fillRect(0, contentY, width+contentX+contentX, itemHeight);
	}
	graphics.setColor(0xffffff);

	if (0 == displayMode && null != AppUtil.starImage) {
	    // The star cell is column 8 when selected and 7 otherwise, in a strip of 17-pixel cells.
	    AppUtil.drawRegion(graphics, AppUtil.starImage, (selected
		    ? 8
		    : 7) * 17, 0, 17, 17, 0, contentX + 1 + 1, this.textY,
		    Graphics.LEFT | Graphics.TOP);
	} else if (null != label) {
		    graphics.setFont(font);
		    graphics.setColor(0x000000);
	    if (2 == alignment) {
		graphics.drawString(label, contentX, contentY, Graphics.RIGHT
			| Graphics.TOP);
	    } else {
		graphics.drawString(label, contentX, contentY, Graphics.LEFT
			| Graphics.BOTTOM);
	    }
	}

	for (int i = 0; i < lines.size(); i++) {
	    StyleSpec style = ((StyleSpec) lines.elementAt(i));
	    graphics.setFont(style.font);
		    graphics.setColor(style.flags);
        // A highlighted item draws all text in black, overriding the style color.
        if (highlighted) {
            graphics.setColor(0x0);
        }
	    String s;

	    int dx,dy;
	    dx = dy = 0;

	    linkCt = 0;
	    for (int j = 0; j < style.keys.size(); j++) {
		lineCt++;
		if (lineCt < topIndex) {
		    s = (String) style.keys.elementAt(j);
		    for (int k = s.indexOf((char)0xffff); k >= 0; k = s.indexOf((char)0xffff, k + 1)) {
			linkCt++;
		    }
		    continue;
		}
		if (lastVisibleIndex() < lineCt)  break;
		
		dx = 0;
		s = (String) style.keys.elementAt(j);

		int encodePosition=-1;
		if(-1!=(encodePosition=s.indexOf((char)0xffff))) {
		    int encodeStart=0;
		    while(-1!=encodePosition) {
			String subString=s.substring(encodeStart,encodePosition);
			graphics.drawString(subString, textX+dx, textY, Graphics.LEFT
				    | Graphics.TOP);
			if(subString.compareTo("")!=0) {
			    dx+=style.font.stringWidth(subString);
			}

	    	        int n = (Integer) style.values.elementAt(
			    linkCt);
	    	        int ex, index, rowBit;
	    	        ex = 0;
	    	        // The low 8 bits hold the icon code; it picks a 20x20 cell at row code /
	    	        // smileysPerRow and column code % smileysPerRow, so with 10 per row code 23
	    	        // comes from row 2, column 3.
	    	        ex = n & ((1 << 8) - 1);
	    	        index = ex / GameCanvas.smileysPerRow;
	    	        rowBit = ex % GameCanvas.smileysPerRow;
	    	        AppUtil.drawRegion(graphics, icon, rowBit * 20, index * 20, 20,
			    20, 0, textX + dx, textY, Graphics.LEFT
				    | Graphics.TOP);
			dx+=20;
			encodeStart=1+encodePosition;
			encodePosition=s.indexOf((char)0xffff,encodeStart);
			linkCt++;
		    }
		    if(encodeStart<s.length()) {
			graphics.drawString(s.substring(encodeStart,s.length()), textX+dx, textY,
    			    Graphics.LEFT | Graphics.TOP);
			
		    }
		} else {
	    		    if(unwrapped) {
				    int s1w=0;
				    // A focused line too wide for the space left by the status image and label
				    // scrolls: scrollOffset grows each paint and wraps after the length plus the
				    // padding, and the first padding frames start at 0 so the text pauses before
				    // moving left one char per frame.
				    if(focused && (s1w=style.font.stringWidth(s))>=(width-AppUtil.getStatusImageWidth()-(null==label?0:style.font.stringWidth(label)))) {
					if(scrollOffset++>=(s.length()+GameCanvas.textScrollPadding)){
					    scrollOffset=0;
					}
					int strStart=scrollOffset-GameCanvas.textScrollPadding;
					if(strStart<0) {
					    strStart=0;
					}
					if(strStart>s.length()) {
					    strStart=s.length();
					}
					s=s.substring(strStart);
				    } else {
					// Lines that are unfocused or narrow enough go through ellipsize, which
					// returns them unchanged when they fit.
					s=ellipsize(s, AppUtil.defaultFont, null, width);
				    }
		    	    }
		    	    graphics.drawString(s, textX, textY, Graphics.LEFT | Graphics.TOP);
		}
		textY+=20;
	    }
	    if(lastVisibleIndex()<lineCt)break;
	}
	restoreState(graphics);
	} catch (Exception e) {
	}
    }

    /**
     * When processCommands, replaces abbreviations with one 0xffff char each, changing linkText in
     * place; then wraps each entry and packs each marker's code with its wrapped-line index in
     * bits 16 and up and its column in bits 8 to 15. The results replace the contents of
     * returnText and returnLinks; it returns false only when either vector is null.
     */
    private boolean layoutLines(String[] linkText,
	    boolean processCommands, int w, Font font, Vector returnText,
	    Vector returnLinks) {
	if (null == returnText || null == returnLinks) {
	    return false;
	}
	
	Vector linkKeys = new Vector();
	String[] str;
	int pos = 0;
	Vector vs = new Vector();
	Vector textKeys = new Vector();
	Object linkKey=null;
	final int actionDelimiter = 1;
	if(processCommands) {
	try {
	for (int i = 0; i < linkText.length; i++) {
	    if(null!=linkText[i]) {
		StringBuffer strBuff = new StringBuffer(linkText[i]);
		for(int pos2=0;pos2<(strBuff.length()-1);pos2++) {
		    switch(strBuff.charAt(pos2)) {
			case 0x28:
			case 0x2a:
			case 0x2b:
			case 0x38:
			case 0x3a:
			case 0x3b:
			case 0x3c:
			case 0x5e:
			case 0x7c:
			    int charCode=ChatController.charToCode((char)strBuff.charAt(pos2));
			    int labelLen=0;
			    int subStringLn=0;
			    int subStringEnd=0;
			    String subString="";
			    // charToCode and keyToCode bound the range of abbrevKeys indexes tried for this
			    // starting char; each candidate is compared with the lowercased slice of the same
			    // length.
			    while(charCode<=ChatController.keyToCode((char)strBuff.charAt(pos2))){
				labelLen=abbrevKeys[charCode].length();
				subStringLn=pos2+labelLen;
				subStringEnd=subStringLn>strBuff.length()?strBuff.length():subStringLn;
				subString=strBuff.toString().substring(pos2,subStringEnd).toLowerCase();
				// A slice reading "(s)" whose letter was a capital S is compared as "(S)".
				if(subString.compareTo("(s)")==0 && strBuff.charAt(pos2+1)=='S') {
				    subString=subString.toUpperCase();
				}
				if(abbrevKeys[charCode].compareTo(subString)==0){
				    linkKey=abbrevCode(subString);
				    linkKeys.addElement(linkKey);
				    // Deleting labelLen-1 chars and overwriting the one left collapses the
				    // abbreviation into a single marker, which the next pass of pos2 steps over.
				    for(int i2=0;i2<(labelLen-1);i2++) {
				        strBuff=strBuff.deleteCharAt(pos2);
	    			    }
				    strBuff.setCharAt(pos2,(char)0xffff);
				    break;
				}
				charCode++;
			    }
			break;
		    }
		}
		linkText[i]=strBuff.toString();
	    }
	}
	} catch (Exception e) {e.printStackTrace();}
	}

	int curlink = 0;
	int linkLineCt = 0;

	for (int i = 0; i < linkText.length; i++) {
	    if ((str = wrapText(linkText[i], font, unwrapped ? 99999 : w)) != null) {
		for (int j = 0; j < str.length; j++) {
		    textKeys.addElement(str[j]);
		    pos = 0;
		    while ((pos = str[j].indexOf((char)0xffff, pos)) >= 0) {
			int n = ((Integer) linkKeys.elementAt(curlink)).
			intValue();
			int rowBit, colBit;
			rowBit = colBit = 0;
			int startPos=0;
			// A line beginning with char 1 records its columns one less.
			if (str[j].charAt(startPos)==actionDelimiter) {
			    colBit = pos - 1;
			} else {
			    colBit = pos;
			}
			rowBit = linkLineCt;
			n |= (rowBit << 16) | (colBit << 8);
			vs.addElement(new Integer(n));
			pos += 1;
			curlink++;
		    }
		    linkLineCt++;
		}
	    }
	}
	returnLinks.removeAllElements();
	for (int i = 0; i < vs.size(); i++) {
	    returnLinks.addElement(vs.elementAt(i));
	}

	returnText.removeAllElements();
	for (int i = 0; i < textKeys.size(); i++) {
	    returnText.addElement(textKeys.elementAt(i));
	}
	return true;
    }

    /**
     * Stores the geometry, then recalcLayout and linesPerPage follow from the new height.
     */
    public final void setRect(int x, int y, int width, int height) {
	contentX = x;
	contentY = y;
	this.width = width;
	itemHeight = height;
	recalcLayout();
	linesPerPage = visibleHeight / 20;
    }

    /**
     * Text starts 2 pixels in from the item's corner, 25 further right in mode 0 to clear the star
     * column.
     */
    private void recalcLayout() {
	if (0 == displayMode) {
	    this.textX = contentX + 1 + 1 + 20 + 5;
	    this.textY = contentY + 1 + 1;
	    textWidth = computeTextWidth();
	    visibleHeight = getContentHeight();
	    return;
	}
	textX = contentX + 1 + 1;
	textY = contentY + 1 + 1;
	textWidth = computeTextWidth();
	visibleHeight = getContentHeight();
    }

    public final void setText(String label) {
	text = null == label ? "" : label;
    }

    public final void enableEditing() {
	editable = true;
    }
    
    public final void setIcon(Image i) {
        icon=i;
    }

    /**
     * Sets the inherited focused flag; a change of focus restarts the marquee from scrollOffset 0.
     */
    public final void setSelected(boolean b) {
	if(super.focused!=b) {
	    scrollOffset=0;
	}
	super.focused = b;
    }

    public final void setUnbounded() {
	unwrapped = true;
    }

    /**
     * Raises maxChars from 127 to 128; it only affects an InputBox created afterwards.
     */
    public final void setLongInput() {
	maxChars = 128;
    }

    public final void setInputTitle(String title) {
	inputTitle=title;
    }

    public final void showInputBox() {
        this.showInput=true;
    }

    /**
     * Returns true while topIndex + 1 is at most the first index of the last page, (pages - 1) *
     * linesPerPage. It also forces linesPerPage to at least 1, which keeps the division and
     * remainder from dividing by zero.
     */
    private boolean hasNextPage() {
	int i = topIndex + 1;
	linesPerPage = 0 == linesPerPage ? 1 : linesPerPage;
	int pages = lineCount / linesPerPage;
	if ((lineCount % linesPerPage) > 0) {
	    pages++;
	}
	if (i <= ((pages - 1) * linesPerPage)) {
	    return true;
	}
	return false;
    }
    
    public final void clearDirty() {
      this.dirty = false;
    }
    
    public final void highlight() {
        this.highlighted=true;
      }
    
    /**
     * Copies s char by char until pos chars are taken, but copies an abbreviation from
     * commandLabels whole or stops before it, and copies a 0xffff char together with the char
     * after it. Returns null for null or an empty result; "hello world" with pos 4 gives "hell".
     */
    private static String truncateKeepingAbbrevs(String s, int pos) {
		if(null==s) {
		    return null;
		}
		StringBuffer bs = null;
		int subStringLn,subStringEnd,labelLen;
		boolean match=false;
	        subStringLn=subStringEnd=labelLen=0;
		boolean end=false;
		char[] sChar=s.toCharArray();
		bs=new StringBuffer();
		StringBuffer abBuf;
		for(int pos2=0;pos2<(s.length()-1) && !end;pos2++) {
		    match=false;
		    switch(sChar[pos2]) {
			case 0x21:
			case 0x28:
			case 0x2a:
			case 0x2b:
			case 0x38:
			case 0x3a:
			case 0x3b:
			case 0x3c:
			case 0x5e:
			case 0x7c:
			    int charCode=ChatController.charToCode(sChar[pos2]);
			    while(charCode<=ChatController.keyToCode(sChar[pos2])){
				labelLen=ChatController.commandLabels[charCode].length();
				subStringLn=pos2+labelLen;
				subStringEnd=subStringLn>s.length()?s.length():subStringLn;
				abBuf=new StringBuffer(s.substring(pos2,subStringEnd).toLowerCase());
				if(abBuf.toString().compareTo("(s)")==0 && sChar[1+pos2]=='S') {
				    abBuf.setCharAt(1, 'S');
				}
				if(ChatController.commandLabels[charCode].compareTo(abBuf.toString())==0){
				    match=true;
				    // An abbreviation is taken only if the copy stays shorter than pos afterwards;
				    // otherwise copying stops there.
				    if(((bs.length()+abBuf.length())<pos)) {
			        	bs.append(abBuf.toString());
		        		pos2+=abBuf.length()-1;
				    } else {
			        	end=true;
				    }
			            break;
				}
				charCode++;
			    }
			    if(!match) {
			    	bs.append(sChar[pos2]);
			    	if(sChar[pos2]==(char)0xffff) {
				    pos2++;
			    	    bs.append(s.charAt(pos2));
			    	}
			    	if((1+pos2)>=pos) {
				    end=true;
			        }
			    }
			break;
			default:
			    bs.append(sChar[pos2]);
			    if(sChar[pos2]==(char)0xffff) {
				pos2++;
			        bs.append(s.charAt(pos2));
			    }
			    if((1+pos2)>=pos) {
				end=true;
			    }
			break;
		    }		    
		}
		if(null==bs || 0==bs.length()) {
            return null;
		}
		return bs.toString();
	}
}
