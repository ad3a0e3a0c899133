/*
 * Holds a scrollable, optionally editable block of chat-style text inside a ScrollList. appendText
 * splits text on newlines, replaces emoticon codes and charity tags with single marker characters
 * and word-wraps the result to textWidth. Each call stores one TextLayout in lines and adds its
 * wrapped lines to lineCount. paint walks those layouts as one flat sequence of 20-pixel lines
 * from firstLine to lastVisibleIndex, drawing text runs, emoticon cells and tag icons in place of
 * the markers. handleKey scrolls, toggles the check in mode 0 or opens a TimedTextBox;
 * commandAction rebuilds the text from the edit and restacks the screen's other ListItems. textX,
 * textY, textWidth, viewHeight and pageSize are derived from the bounds, so they are recomputed
 * whenever setBounds runs.
 */
package app.ui;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

/**
 * Acts as the CommandListener for its own editor, so the OK and back commands built by the getters
 * below come back to commandAction.
 */
public final class ListItem extends Widget implements CommandListener {

    /**
     * When true, wrapLines wraps at a width of 99999 so each source line stays whole, and paint
     * then scrolls the line (focused and too wide) or cuts it with dots; appendText's plain-text
     * branch skips its own truncation in this case.
     */
    private boolean truncate = false;
    /**
     * Character offset for the scrolling text in paint; it advances once per paint and is reset to
     * 0 when focus changes and after an edit.
     */
    private int scrollPos = 0; 
    //layout stuff
    private Vector lines;
    private String title;
    /**
     * Chooses how paint anchors the title: 2 draws it right/top at the item corner, anything else
     * left/bottom. The constructor sets 2, and commandAction adds title height above items only
     * when this is not 2.
     */
    private byte align;
    private Font font = TextUtils.smallFont;
    //emoticon stuff
    private static String[] emoticonCodes = ChatController.emoticonTexts;
    /**
     * Parallel to emoticonCodes: emoticonCode finds a code at index i and returns the value at the
     * same i, so both arrays must line up entry for entry.
     */
    private static byte[] emoticonValues = ChatController.emoticonCodes;;
    /**
     * Emoticon sheet that paint cuts 20x20 cells from, addressed by row and column derived from
     * each emoticon's value.
     */
    private Image image;
    private boolean editable = true;
    private boolean autoHeight = false;
    /**
     * Index of a TextLayout in lines, not of a wrapped line; in mode 2 paint shows the selected
     * icon beside every line of that layout.
     */
    private int selected = 0;
    
    /*Captions def*/
    private byte mode = 1;//0 == check icon; 1 == text; 2 == selection icon
    /**
     * Toggled by any non-scroll key in mode 0; paint picks icon cell 8 when set and 7 when clear.
     */
    private boolean checked = false;
    
    /**
     * width is stored with padding already taken off by setWidth, so it is the drawable width, not
     * the width callers pass in.
     */
    private int height, width;
    /**
     * textX, textY, textWidth and viewHeight are set only by updateLayout from x, y, width, height
     * and mode; padding is kept so setWidth can subtract it.
     */
    private int padding, textX, textY, viewHeight, textWidth;
    
    /**
     * bordered also makes paint shift drawing down by a borderFlag of 5 (doubled for most text
     * rows); when visible is false paint returns before drawing anything.
     */
    private boolean bordered = false, highlighted = false, plainText = false, 
                                                            visible = true;
    //display stuff
    private int firstLine = 0;
    /**
     * Total wrapped lines over all layouts; it drives the automatic height and both scroll limits,
     * and only commandAction sets it back to 0.
     */
    private int lineCount = 0;
    /**
     * Number of whole 20-pixel lines in viewHeight, for example 3 for a viewHeight of 60;
     * canScrollDown raises a 0 to 1 before dividing.
     */
    private int pageSize = 0;
    /**
     * text holds the last edited string and seeds the editor; originalText, when non-blank, is
     * appended in grey under a separator after each edit.
     */
    private String text = null, originalText = null;
    /**
     * Created on demand by handleKey and finished and cleared in commandAction, so each edit
     * session starts from a new box.
     */
    private TimedTextBox editor;
    /**
     * Capacity handed to TimedTextBox when handleKey creates it.
     */
    private int maxLength = 127;
    /**
     * Both start null and are set back to null at the end of commandAction; commandAction matches
     * incoming commands by identity against these fields.
     */
    private Command okCommand, backCommand;
    private ScrollList screen;
    /**
     * Passed to the TimedTextBox constructor when the editor is created.
     */
    private String hint = null;
    
    /**
     * Read by later appendText calls and by every paint, so it should be set before text is added.
     */
    public final void setTruncated(boolean trunc){
        truncate = trunc;
    }

    public final String getTitle() {
        return title;
    }

    /**
     * Maps null to an empty string, so the editor prefill in handleKey can read its length once
     * text has been set.
     */
    public final void setText(String text) {
        this.text = null == text ? "" : text;
    }

    public final String getText() {
        return text;
    }

    public final int getMode() {
        return mode;
    }
    
    /**
     * Direction -2 moves down and -1 up; down is refused on the last layout and up on the first,
     * and any other code is allowed. With 3 layouts and selected at 2, -2 gives false.
     */
    public final boolean canMoveSelection(int moveDir){
        boolean retval = true;
        
        switch(moveDir){
            case -2:
                if(lines.size() == (selected + 1)){
                    retval = false;
                }
                break;
            case -1:
                if((selected - 1) < 0){
                    retval = false;
                }
                break;
        }
        return retval;
    }

    /**
     * Moves by one layout and clamps to 0..lines.size()-1, so calling it past an end leaves
     * selected at that end; other direction codes change nothing.
     */
    public final void moveSelection(int moveDir){
        switch(moveDir){
        case -2:
            ++selected;
            if(lines.size() == selected){
                selected = lines.size() - 1;
            }
            break;
        case -1:
            --selected;
            if(selected < 0){
                selected = 0;
                return;
            }
            break;
        }
    }

    /**
     * Built once on first use with label 22 of uiLabels, CANCEL type and priority 2, and reused
     * until commandAction clears it.
     */
    protected final Command getBackCommand() {
        if (null == backCommand) {
            backCommand = new Command(LangResources.uiLabels[22],
                    Command.CANCEL, 2);
        }
        return backCommand;
    }

    /**
     * The label comes from uiLabels[14] when the screen's navigator holds exactly 56 items and
     * from uiLabels[31] otherwise; the command has BACK type and priority 1, and it is built once
     * until commandAction clears it.
     */
    protected final Command getOkCommand() {
        if (null == okCommand) {
            int actionIndex = 31;
            if(56 == screen.displayable.navigator.getItemCount()){
                actionIndex = 14;
            }
            okCommand = new Command(LangResources.uiLabels[actionIndex],
                    Command.BACK, 1);
        }
        return okCommand;
    }

    /**
     * Sets maxLength to 128; the value reaches the editor only when handleKey next creates it,
     * which happens after each commandAction clears the old one.
     */
    public final void raiseMaxLength(int step){
        maxLength = 128;
    }
    
    /**
     * Inverts the flag, so hideBorder(false) turns the border and its borderFlag offset on.
     */
    public final void hideBorder(boolean hide){
        bordered = !hide;
    }
    
    public final void setHighlighted(boolean highlighted){
        this.highlighted = highlighted;
    }
    
    /**
     * After this, appendText with anEnd false takes the truncate-and-wrap branch, and
     * commandAction re-adds edited text with anEnd false.
     */
    public final void setPlainText(boolean plain){
        plainText = true;
    }
    
    /**
     * With editing off, non-scroll keys in modes other than 0 do nothing.
     */
    public final void enableEditing(boolean onoff){
        editable = onoff;
    }
    
    /**
     * Must be set before paint meets an emoticon marker, since its cells are drawn from this
     * image.
     */
    public final void setImage(Image image){
        this.image = image;
    }
    
    /**
     * Stores the padded x, sizes the item, then derives the layout; the title, font and screen are
     * stored after updateLayout, which does not read them.
     */
    public ListItem(ScrollList screen, int x, int y, int width, int height,
            String title, Font font, byte align, boolean show, byte captionMode,
            int padding) {
        
        // Padding is assigned first because setWidth subtracts it: a width of 240 with padding 4
        // stores 236.
        this.padding = padding;
        this.x = x + this.padding;
        this.y = y;
        this.setWidth(width);
        this.setHeight(height);
        this.autoHeight = true; 
        mode = 1; 
        // Created before any appendText or paint, both of which add to or walk this vector.
        lines = new Vector(3);
        // Runs with mode already 1, so the text starts 2 pixels right of x and gets the full width
        // minus 4.
        this.updateLayout();
        // computeViewHeight already returns at least 20, so pageSize starts at 1 or more; a height
        // of 64 gives viewHeight 60 and pageSize 3.
        viewHeight = 0 == viewHeight ? 20 : viewHeight;
        pageSize = viewHeight / 20;
        this.title = title;

        this.align = 2;
        this.font = font;
        this.screen = screen;
        this.enabled = true;
    }
    
    public final boolean spansRange(int pos, int size){
        // True when the window pos..pos+size covers the whole item, or starts below its top and
        // reaches y + height. With y 100 and height 40, pos 110 and size 30 reach 140 >= 140.
        if ((pos <= y && pos + size >= y + (height)) ||
                (pos > y && (pos + size >= (y + height)))){
            return true;
        }
        return false;
    }
    
    /**
     * True when pos lies below the item's top and the part of the item from pos to its bottom is
     * at least size. With y 100 and height 40, pos 110 leaves 30, so size 30 passes and 31 fails.
     */
    public final boolean fitsBelow(int pos, int size){
        if (pos > y && ((height - (pos - y) >= size))){
            return true;
        }
        return false;
    }
    
    /**
     * True when the given rectangle fully encloses this item's rectangle; the parameters shadow
     * the fields, hence the explicit this references.
     */
    public final boolean containsRect(int x, int y, int width, int height){
        if ((x <= this.x && y <= this.y && x + width >= this.x + this.width && y + height >= 
            this.y + this.height)){
            return true;
        }
        return false;
    }
    
    /**
     * width goes through setWidth, which subtracts padding again, so callers pass a padded width;
     * appendText passes width + padding so the stored width is unchanged.
     */
    public final void setBounds(int x, int y, int width, int height){
        this.x = x;
        this.y = y;
        this.setWidth(width);
        this.setHeight(height);
        this.updateLayout();
        // Recomputed here because updateLayout refreshes viewHeight but not pageSize.
        pageSize = viewHeight / 20;
    }
    
    /**
     * scrollPos is reset only on a real change, so repeated focus calls do not restart the
     * scrolling text.
     */
    public final void setFocused(boolean focus){
        if (focused != focus){
            scrollPos = 0;
        }
        this.focused = focus;
    }
    
    /**
     * anEnd true splits on newlines and wraps with emoticon and tag detection when both emoticon
     * tables exist; otherwise plain-text items wrap one truncated segment. When anEnd is false and
     * plainText is off, no layout is added but the height and bounds are still refreshed. Returns
     * true.
     */
    public final boolean appendText(String text, int indent, Font font, 
            int color, boolean anEnd,boolean emoticons) {
        if (null == text) {
            text = "";
        }
        
        Vector wrapped = new Vector(), emotPositions = new Vector();
        String[] split = null;
        
        if (anEnd) {
            // Splitting first means each newline starts a new wrapped line, and an empty piece
            // produces no wrapped line.
            split = ListItem.splitLines(text);
            if (null != ListItem.emoticonCodes && null != ListItem.emoticonValues) {
                this.wrapLines(split, true, this.textWidth, font, wrapped, emotPositions);
            } else {
                this.wrapLines(split, false, this.textWidth, font, wrapped, emotPositions);
            }
            // Adds to the running total over earlier calls; commandAction zeroes it before
            // re-adding edited text.
            lineCount += wrapped.size();
            lines.addElement(new TextLayout(this, wrapped, emotPositions, font, color, anEnd, true));
        } else if (plainText) {
            // wrapping for plain text
            String[] segments = new String[1];

            // truncate
            if (truncate) {
                segments[0] = text; //no truncation
            } else {
                // Cuts against the full width in the small font, not textWidth, before wrapping;
                // the result ends with dots when it was too long.
                segments[0] = truncateText(text, TextUtils.smallFont,
                        null,width);// truncate text
            }

            this.wrapLines(segments, true, textWidth, font, wrapped, emotPositions);
            lineCount += wrapped.size();
            lines.addElement(new TextLayout(this, wrapped, emotPositions, font, color, anEnd, true));
        }

        if (autoHeight) {
            // Twenty pixels per wrapped line plus 5: 3 lines give 65.
            height = lineCount * 20 + 2 + 1 + 1 + 1;
        }

        // The 24-pixel floor also applies when autoHeight is off.
        if (height < 24) {
            height = 24;
        }
        // Adding padding back cancels the subtraction in setWidth, so only the height and derived
        // layout change.
        this.setBounds(x, y, width + padding, height);
        return true;
    }
    
    public final int getHeight2() {
        return height;
    }

    public final int getWidth() {
        return width;
    }

    /**
     * Modes 0 and 2 start text 27 pixels right of x (2 border, 20 icon, 5 gap); mode 1 starts 2
     * pixels in. textWidth only shrinks for the check icon of mode 0: width 200 gives 171 in mode
     * 0 and 196 in modes 1 and 2.
     */
    private void updateLayout() {

        // modes 0 and 2 leave space for the icon left of the text
        if (0 == this.mode || 2 == this.mode) {
            textX = x + 1 + 1 + 20 + 5;
            textY = y + 1 + 1;

            textWidth = this.computeTextWidth();
            viewHeight = this.computeViewHeight();
        } else {
            // no icon, use the whole rect for text
            textX = x + 1 + 1;
            textY = y + 1 + 1;

            textWidth = this.computeTextWidth();
            viewHeight = this.computeViewHeight();
        }
    }

    /**
     * Four pixels of frame come off the height, with 20 as the floor: height 24 gives 20, height
     * 64 gives 60.
     */
    private int computeViewHeight() {
        int computedHeight = height - 4;
        if (computedHeight < 20) {
            computedHeight = 20;
        }
        return computedHeight;
    }

    /**
     * Width minus 4, minus a further 25 in mode 0, floored at 0 so a very narrow item still wraps
     * against a non-negative width.
     */
    private int computeTextWidth() {
        
        int tempWidth = width - 4;        
        
        // leave space for the check icon
        if (0 == this.mode){
            tempWidth = tempWidth - 25;
        }

        if (tempWidth < 0) {
            tempWidth = 0;
        }
        return tempWidth;
    }
    
    /**
     * Leaves lines null, so appendText, the selection methods, paint's layout loop and
     * commandAction cannot run on this item afterwards.
     */
    public final void reset() {
        lines.removeAllElements();
        lines = null;
    }

    /**
     * Paints this item.
     * @param graphics Graphics
     */
    public final void paint(Graphics graphics) {
        
        try {
        
            // Returns before saveState, so no graphics state is touched for a hidden item.
            if (false == visible){
                return;
            }
            // whether to draw borders, local x, y, counters
            int borderFlag = bordered ? 5 : 0, langtmp1, langtmp2,
                iCtr, jCtr, lineCtr = -1, x = this.x, y = this.y;

            // The locals start at the text origin and y moves down 20 per drawn line, while this.x
            // and this.y keep the item's corner for the caption, background and border.
            x = textX;
            y = textY;
            
            // Paired with restoreState after the border, so clip and colour changes made below are
            // undone when painting completes.
            saveState(graphics);
            
            //paint background
            if(highlighted && focused){
                // The band fills only when the item is both highlighted and focused; it starts at
                // screen x 0 and spans width plus twice x so the left margin is covered too.
                graphics.setColor(16763904);
                graphics.setClip(0, this.y, width + this.x + this.x, height);
                // draw background for specified rect (entire width + double space in order to hide clipping
                
                graphics.fillRect(0, this.y, width + this.x + this.x, height);
            }
            
            graphics.setColor(16777215);
            // draw captions
                if (0 == this.mode && null != TextUtils.numberImage){
                     //draw icon considering item state
                    TextUtils.drawImageRegion(graphics, TextUtils.numberImage,
                            17 * (checked ? 8 : 7),0, 17, 17, 0,
                            this.x + 1 + 1,
                            textY + (borderFlag << 1),20); // 20 = LEFT | TOP
                } else {
                    // draw title
                    if (null != title) {
                        graphics.setFont(font);
                        graphics.setColor(0);
                        if (2 == align) {
                            graphics.drawString(title, this.x, this.y + borderFlag,
                                Graphics.RIGHT | Graphics.TOP);
                        } else {
                            graphics.drawString(title, this.x, this.y + borderFlag,
                                Graphics.LEFT | Graphics.BOTTOM);
                        }
                    }
                }
            
            TextLayout tempLayout;
            String tempString;

            //main painting loop - text flow!
            
            for (iCtr = 0; iCtr < lines.size(); iCtr++) {
                // The layout's index field supplies the drawing colour; highlighted items draw
                // every layout in 0 instead.
                tempLayout = (TextLayout) lines.elementAt(iCtr);
                graphics.setFont(tempLayout.font);
                graphics.setColor(tempLayout.index);
                if(highlighted){
                    graphics.setColor(0);
                }
                // emoticon counter of this layout
                int tempEmotCtr = 0;
                // inner loop
                for (jCtr = 0; jCtr < tempLayout.children.size(); jCtr++) {
                    // tempEmotCtr, declared above, counts emoticon markers already drawn in this
                    // layout and indexes the layout's lines vector for each one's packed code.
                    lineCtr++;
                    if (lineCtr >= firstLine) {
                        // Stops at the last visible line; the outer check after this loop then
                        // ends the layout loop too.
                        if (this.lastVisibleIndex() < lineCtr)
                            break;
                        
                        int offset = 0;
                        tempString = (String) tempLayout.children.elementAt(jCtr);
                        //locate different tags
                        langtmp1 = tempString.indexOf('\uffff');
                        langtmp2 = tempString.indexOf('\ueeee');
                        int specialIndex = tempString.indexOf('\ufefe');
                        
                        // In mode 2 the icon is chosen by comparing selected with the layout index
                        // iCtr, so each line of the selected layout gets cell 12 and others cell
                        // 13.
                        if (2 == mode && null != TextUtils.numberImage){
                            int coord = (selected == iCtr) ? 12 : 13;
                           
                            TextUtils.drawImageRegion(graphics, TextUtils.numberImage, coord * 17,
                                0, 17, 17, 0, this.x + 1 + 1,
                                y + (borderFlag << 1), 20);
                        }
                        
                        if (-1 == langtmp1 && -1 == langtmp2
                                && -1 == specialIndex) {
                            // process the plain text normally.

                            // If truncate is on, the text is scrolled or truncated to fit one line
                            
                            if (truncate) {
                                // Scrolls only when focused and the line is at least as wide as
                                // width minus the separator and the title width; otherwise the
                                // line is cut with dots.
                                if (focused && tempLayout.font.stringWidth(tempString)
                                        >= width - TextUtils.getSeparatorWidth()
                                        - tempLayout.font.stringWidth(title)) {

                                    // scrollPos grows once per paint and wraps to 0 after passing
                                    // length plus scrollOffset. start is scrollPos minus
                                    // scrollOffset, floored at 0: with scrollOffset 3 the first
                                    // paints show the line from 0, and scrollPos 5 shows it from
                                    // index 2.
                                    if (this.scrollPos++ >= tempString.length() + 
                                            GameCanvas.scrollOffset) {
                                        this.scrollPos = 0; // reset scroll pos
                                    }
                                    int start = (this.scrollPos - GameCanvas.scrollOffset) < 0 ? 0 :
                                        (this.scrollPos - GameCanvas.scrollOffset);
                                    tempString = tempString.substring(
                                        start > tempString.length() ? 
                                        tempString.length() : start < 0 ? 0 : start);
                                } else {
                                    tempString = truncateText(tempString,
                                        TextUtils.smallFont, null, width);
                                }
                            }
                            graphics.drawString(tempString, x, y + (borderFlag << 1),
                                    Graphics.LEFT | Graphics.TOP);
                        } else {
                            // Each pass draws the text up to the earliest marker, then the
                            // marker's image. For text, marker, text the first run is drawn, the
                            // emoticon follows, segmentStart moves past the marker and the tail is
                            // drawn after the loop.
                            int segmentStart = 0;
                            while (-1 != langtmp1 || -1 != langtmp2 
                                    || -1 != specialIndex) {
                                // Picks the smallest index that is not -1 among the three markers,
                                // so markers are handled in text order whatever their kinds.
                                int[] tmpArray = {langtmp1, langtmp2, specialIndex};
                                int exitFlag = -1;
                                for (int i = 0; i < tmpArray.length; i++){
                                    if (-1 != tmpArray[i]){
                                        if (-1 == exitFlag){
                                            exitFlag = tmpArray[i];
                                            continue;
                                        }
                                        if (tmpArray[i] < exitFlag){
                                            exitFlag = tmpArray[i];
                                        }
                                    }
                                }
                                
                                String txt = tempString.substring(segmentStart, exitFlag);
                                graphics.drawString(txt, x + offset, y + borderFlag,
                                                Graphics.LEFT | Graphics.TOP);
                                
                                // Offset grows only for non-empty runs, so two adjacent markers
                                // add no gap for the empty run between them.
                                if (0 != txt.compareTo("")) {
                                    offset += tempLayout.font.stringWidth(txt) + 1;
                                }
                                // Emoticon marker: the packed code's low 8 bits are the emoticon
                                // value, split into row and column of a sheet with emoticonColumns
                                // cells per row. With 8 columns, value 19 gives row 2, column 3
                                // and source point (60, 40).
                                if (exitFlag != langtmp2 && exitFlag != specialIndex) {
                                    tempEmotCtr++;
                                    int code = ((Integer)tempLayout.lines.elementAt(tempEmotCtr - 1)).intValue();
                                    
                                    int emotFile2 = (code & 0XFF) / GameCanvas.emoticonColumns;
                                    int emotIndex = (code & 0XFF) % GameCanvas.emoticonColumns;
                                    TextUtils.drawImageRegion(graphics, image,
                                        emotIndex * 20, emotFile2 * 20,
                                        20, 20, 0, 
                                        x + offset, y + borderFlag, 20);
                                    
                                    offset += 20 + 1;
                                    // exitFlag equals langtmp1 in this branch, so the next search
                                    // starts just past this emoticon marker.
                                    segmentStart = langtmp1 + 1;
                                    langtmp2 = tempString.indexOf('\ueeee', segmentStart);
                                    specialIndex = tempString.indexOf('\ufefe', segmentStart);
                                    langtmp1 = tempString.indexOf('\uffff', segmentStart);
                                } else {
                                    
                                    if (exitFlag == specialIndex) {
                                        // The tag icon sits at source x 391 of numberImage;
                                        // clipping to its 17x17 box keeps neighbouring cells of
                                        // the strip from showing, and the saved clip is put back
                                        // after.
                                        int tempClipX = graphics.getClipX();
                                        int tempClipY = graphics.getClipY();
                                        int tempClipW = graphics.getClipWidth();
                                        int tempClipH = graphics.getClipHeight();
                                        graphics.setClip(x + offset, y + (borderFlag << 1),
                                            17, 17);
                                        
                                        TextUtils.drawImageRegion(graphics, TextUtils.numberImage,
                                            391, 0, 17, 17, 0,
                                            x + offset, y + (borderFlag << 1),
                                            20); //TOP | LEFT

                                        graphics.setClip(tempClipX, tempClipY, 
                                            tempClipW, tempClipH);
                                        segmentStart = specialIndex + 1;
                                    } else {
                                    
                                        // Image marker: the object at the current emoticon
                                        // position of the layout's lines vector is drawn as an
                                        // Image, and the counter is not advanced for it.
                                        graphics.drawImage((Image)tempLayout.lines.elementAt(tempEmotCtr),
                                                x + offset, y + (borderFlag << 1),
                                                20);
                                        segmentStart = langtmp2 + 1;
                                    }

                                    langtmp2 = tempString.indexOf('\ueeee', segmentStart);
                                    specialIndex = tempString.indexOf('\ufefe', segmentStart);
                                    langtmp1 = tempString.indexOf('\uffff', segmentStart);
                                    // Tag icons advance 17 + 3 pixels and image markers 20 + 3;
                                    // the emoticon branch above advances 20 + 1.
                                    offset += (tempString.charAt(exitFlag) == '\ufefe' ? 17 : 20) + 1 + 2;
                                }
                            }
                            // Draws whatever follows the last marker; nothing is drawn when the
                            // marker ended the line.
                            if (segmentStart < tempString.length()) {
                                tempString = tempString.substring(segmentStart, tempString.length());
                                graphics.drawString(tempString, x + offset,
                                        y + (borderFlag << 1), Graphics.LEFT | Graphics.TOP);

                            }
                        }
                        // Moves down one 20-pixel row, the same line height used by pageSize and
                        // the automatic height.
                        y += 20;
                    }
                }

                if (lastVisibleIndex() < lineCtr)
                    break;
            }
            
            // The top edge is drawn only when scrolled to the start and the bottom only when no
            // more lines follow, so a missing edge shows there is more text that way; focus picks
            // the other colour.
            if (bordered) {
                // draw border
                int color = 3572223;
                if (focused) {
                    color = 16711680;
                }
                graphics.setColor(color);
                if (!canScrollUp()) {
                    graphics.drawLine(this.x, this.y + borderFlag, width, this.y + borderFlag);
                }
                graphics.drawLine(this.x, this.y + borderFlag, this.x, this.y + height + borderFlag);
                graphics.drawLine(width, this.y + borderFlag, width, this.y + height + borderFlag);
                int bottomY = this.y + height;
                if (!canScrollDown()) {
                    graphics.drawLine(this.x, bottomY + borderFlag, width, bottomY + borderFlag);
                } else {
                    graphics.setColor(8355711);
                }
            }
            restoreState(graphics);
        } catch (Exception err) {
        }
    }

    /**
     * -2 scrolls down and -1 up by one line and repaints; any other key toggles the check in mode
     * 0 without a repaint, or opens the editor when editing is on.
     */
    protected final void handleKey(int keyCode) {

        switch (keyCode) {
            case -2:
                // Also keeps firstLine below lineCount so at least one line stays in view.
                if (canScrollDown() && firstLine + 1 < lineCount) {
                    firstLine++;
                }
                this.repaint();
                break;
            case -1:
                if (canScrollUp() && firstLine - 1 >= 0) {
                    firstLine--;
                }
                this.repaint();
                break;
            default:
                if (0 == this.mode){
                    checked = !checked;
                    return;
                }
                if (editable) {
                    // Built once per edit session with hint and maxLength; commandAction clears it
                    // after handling a command.
                    if (null == editor) {
                        this.editor = new TimedTextBox(this, hint,
                                "", maxLength, TextField.ANY);
                    }
                    editor.setConstraints(TextField.ANY);
                    // Only the part that fits is loaded: with a box of 127 and 200 characters of
                    // text, the first 127 are shown.
                    if (editor.getMaxSize() < this.text.length()) {
                        editor.setString(this.text.substring(0, editor.getMaxSize()));
                    } else {
                        editor.setString(this.text);
                    }

                    // The edited string returns through commandAction when the OK command is
                    // chosen.
                    TextUtils.getDisplay().setCurrent(editor);
                }
        }
    }

    /**
     * Return true if there are lines beyond the last visible one.
     * @return boolean
     */
    private boolean canScrollDown() {
        // pageCount rounds lineCount up to whole pages and scrolling stays possible while
        // firstLine + 1 is within all but the last page. With 7 lines and pageSize 3 there are 3
        // pages, so it is true while firstLine is at most 5.
        int lastLine = firstLine + 1;
        pageSize = 0 == pageSize ? 1 : pageSize;
        int pageCount = lineCount / pageSize;
        if (lineCount % pageSize > 0) {
            pageCount++;
        }
        // deduct one page from page count
        if (lastLine <= (pageCount - 1) * pageSize) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Return index of the last visible line.
     * @return int
     */
    private int lastVisibleIndex() {
        // Once scrolling down stops the view runs to the final line; before that it is one page
        // from firstLine, so firstLine 2 and pageSize 3 end at 4.
        if (!canScrollDown()) {
            return lineCount - 1;
        }
        return firstLine + (pageSize - 1);
    }

    /**
     * Return true if there are lines above the first visible one.
     * @return boolean
     */
    private boolean canScrollUp() {
        if (0 != firstLine) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Splits string into substrings, each ending with '\n' and '\r' Returns
     * array of substrings or array with one String which is the parameter text
     * if text does not contain any newline character
     * @param text
     * @return
     */
    private static String[] splitLines(String text) {
        // CR LF and LF CR pairs are consumed by the first loop and lone CR or LF by the second.
        // "one\ntwo\n" gives "one", "two" and an empty tail; text without any break gives a
        // one-element array holding the text.
        Vector substrings = new Vector();
        int starth = 0, endh, ctrh = 0;

        while (-1 < (endh = text.indexOf("\r\n", starth)) || -1 < (endh = text.indexOf("\n\r", starth))) {
            substrings.addElement(text.substring(starth, endh));
            starth = endh + 2; // endTag is \r\n
            ctrh++;
        }

        while (-1 < (endh = text.indexOf('\n', starth)) || -1 < (endh = text.indexOf('\r', starth))) {
            substrings.addElement(text.substring(starth, endh));
            starth = endh + 1; // endTag is single \r or \n
            ctrh++;
        }
        String[] retval = null;

        if (ctrh > 0) {
            // let's check if we are missing some text at the end
            substrings.addElement(text.substring(starth));
            retval = new String[substrings.size()];
        } else {
            retval = new String[1];
            retval[0] = text;
        }
        substrings.copyInto(retval);

        return retval;
    }

    /**
     * Wrap the lines to specified width by font. Store the resulting lines in
     * the specified Vector, and emoticon positions in another specified Vector.
     * 
     * @param sourceLines
     *            Lines to wrap.
     * @param emoticons
     *            True if emoticons are enabled.
     * @param width
     *            Wrap width.
     * @param font
     *            Wrap font.
     * @param lines
     *            Vector for storing the wrapped lines (items of type String).
     * @param emotPositions
     *            Vector for storing the emoticon positions (items of type
     *            Integer).
     * @return True if lines are valid.
     */
    private boolean wrapLines(String[] sourceLines, boolean emoticons, 
        int width, Font font, Vector lines, Vector emotPositions) {

        // Returns false and leaves both vectors untouched when either is null.
        if (null == lines || null == emotPositions) {
            return false;
        }

        // Use temporary vectors, because wrapping lines needs 2 passes and during
        // the emoticon detection the final line positions are not known.
        Vector tmpEmotPositions = new Vector();
        Vector tmpLines = new Vector();
        Vector tmpEmotDatas = new Vector();

        // Pass 1 rewrites the caller's sourceLines in place: each charity tag or emoticon code
        // collapses to one marker and its data goes into tmpEmotDatas in text order, tags and
        // emoticons mixed.
        if (emoticons) {
            try {
                StringBuffer line;
                char emotIndex;

                // Pass 1: Loop through all lines and search for emoticons and charity tags.
                for (int iCtr = 0, jCtr; iCtr < sourceLines.length; iCtr++) {
                    // make sure we are not dealing with an empty string
                    if (null != sourceLines[iCtr]) {

                        line = new StringBuffer(sourceLines[iCtr]);

                        // search for emoticon codes
                        for (jCtr = 0; jCtr < line.length() - 1; jCtr++) {

                            switch (line.charAt(jCtr)) {
                                case '*':
                                case '8':
                                case ':':
                                case '<':
                                case '(':
                                case '^':
                                case '|':
                                case ';':
                                case '+':
                                    boolean charityTagFlag = false;
                                    // tags starting with '*' may be charity tags
                                    if ('*' == line.charAt(jCtr)) {
                                        for (int kCtr = 0; kCtr < ChatController.charityTags.length; kCtr++) {
                                            int rightIndex = (jCtr +ChatController.charityTags[kCtr].length() > line.length() ? 
                                                line.length() : jCtr+ChatController.charityTags[kCtr].length());
                                            // Matching is case-insensitive on the text side; the
                                            // tag's data is its position shifted left 8 bits OR'd
                                            // with the tag index.
                                            String tmpTag = line.toString().substring(jCtr,rightIndex).toLowerCase();
                                            if (ChatController.charityTags[kCtr].compareTo(tmpTag) == 0){
                                                // store the tag position and the tag index
                                                tmpEmotDatas.addElement(new Integer((jCtr << 8) |
                                                    (255 & kCtr)));
                                                // replace the tag with a single marker character
                                                line.delete(jCtr, jCtr+ChatController.charityTags[kCtr].length()-1);
                                                line.setCharAt(jCtr,(char)0xFEFE);
                                                charityTagFlag = true;
                                                break;
                                            }
                                        }
                                        if (charityTagFlag){
                                            // Leaves the switch once a tag replaced the text, so
                                            // no emoticon search runs on the marker.
                                            break;
                                        }
                                    }
                                    //search throughout the portions of the string looking for an emo code
                                    emotIndex = line.charAt(jCtr);

                                    emotIndexLoop2:
                                        for (int kCtr = TextUtils.getStartIndex(emotIndex); kCtr <= TextUtils.getEndIndex(emotIndex); kCtr++) {
                                            String line2 = line.toString().substring(jCtr, jCtr + emoticonCodes[kCtr].length() > line.length() ? line.length() : jCtr + emoticonCodes[kCtr].length()).toLowerCase();
                                            // keep the upper-case "(S)" code distinct
                                            if (line2.compareTo("(s)") == 0 && line.charAt(jCtr + 1) == 'S') {
                                                line2 = line2.toUpperCase();
                                            }
                                            if (emoticonCodes[kCtr].compareTo(line2) == 0) {
                                                // Stores the emoticon's value from the parallel
                                                // values table, not its position; pass 2 adds the
                                                // line and position.
                                                tmpEmotDatas.addElement(ListItem.emoticonCode(line2));

                                                // replace the code with a single marker character
                                                line.delete(jCtr, jCtr + emoticonCodes[kCtr].length() - 1);
                                                line.setCharAt(jCtr, (char) 0xFFFF);
                                                break emotIndexLoop2;
                                            }
                                        }
                                    break;
                            }
                        }
                        // A line is written back only after its scan finishes, so when an
                        // exception stops the scan the current line keeps its original text.
                        sourceLines[iCtr] = line.toString();
                    }
                }
            } catch (Exception err) {
            err.printStackTrace();
            }
        }

        // Pass 2: Wrap lines to reported width.
        int currEmotIndex = 0, currLineIndex = 0;
        String[] wrappedLines = null;

        for (int iCtr = 0; iCtr < sourceLines.length; iCtr++) {

            // Returns null for an empty line, so blank source lines add no wrapped line.
            wrappedLines = ListItem.wrapText(sourceLines[iCtr], font, truncate ? 99999 : width);
            if (null == wrappedLines) {
                continue;
            }

            for (int jCtr = 0; jCtr < wrappedLines.length; jCtr++) {
                int emoticonIndex = 0, tagScan = 0;

                tmpLines.addElement(wrappedLines[jCtr]);

                while (-1 != (emoticonIndex = wrappedLines[jCtr].indexOf('\uffff', emoticonIndex))) {
                    // Charity tags between the last emoticon and this one also hold entries in
                    // tmpEmotDatas; countTags skips them so currEmotIndex points at this
                    // emoticon's entry.
                    currEmotIndex += ListItem.countTags(wrappedLines[jCtr], tagScan, emoticonIndex);
                    tagScan = emoticonIndex;
                    int emotData = ((Integer) tmpEmotDatas.elementAt(currEmotIndex++)).intValue();

                    int emotPosition = emoticonIndex;
                    if (wrappedLines[jCtr].charAt(0) == (char) 1) { // hack to deal with emoticons in first character
                        emotPosition = emoticonIndex - 1;
                    }

                    int genLength = ((currLineIndex << 16) |  (emotPosition << 8));
                    tmpEmotPositions.addElement(new Integer(emotData | genLength));
                    
                    emoticonIndex++;
                }
                // Skips the entries of tags after the last emoticon on this line so the next line
                // starts at the right entry.
                currEmotIndex += ListItem.countTags(wrappedLines[jCtr], tagScan, wrappedLines[jCtr].length());

                currLineIndex++;
            }
        }

        // Copy temporary vectors to the result vectors.
        emotPositions.removeAllElements();
        for (int iCtr = 0; iCtr < tmpEmotPositions.size(); iCtr++) {
            emotPositions.addElement(tmpEmotPositions.elementAt(iCtr));
        }
        lines.removeAllElements();
        for (int iCtr = 0; iCtr < tmpLines.size(); iCtr++) {
            lines.addElement(tmpLines.elementAt(iCtr));
        }
        return true;
    }

    /**
     * Helper function for wrapping text. The first element of the array
     * contains the first word in the String. The second element stores the
     * rest of the String.
     * 
     * @param text
     * @return Array consisting of two elements or null if text is empty.
     */
    private static String[] splitFirstWord(String text) {
        String[] result = null;

        // Leading spaces stay attached to the first word: "  ab cd" splits into "  ab" and "cd". A
        // text with no later space gives the whole text and an empty rest, and the empty rest
        // makes the next call return null.
        if (0 != text.compareTo("") && null != text) {
            int firstSpaceIndex = text.indexOf(' ', 0);
            int index = 0;
            // skip leading spaces
            for (; firstSpaceIndex == index;) {
                index++;
                firstSpaceIndex = text.indexOf(' ', index);
            }

            String[] retval = new String[2];
            if (firstSpaceIndex > -1) {
                retval[0] = text.substring(0, firstSpaceIndex);
                // Remove the first space
                retval[1] = text.substring(firstSpaceIndex + 1);
            } else {
                retval[0] = text.substring(0);
                retval[1] = "";
            }

            result = retval;
        }
        return result;
    }

    /**
     * Wrap a single line to specified width using the specified font.
     * 
     * @param text
     *            String to wrap.
     * @param font
     *            Font to use for calculating text width.
     * @param width
     *            The desired width of the wrapped lines.
     * @return Array containing the wrapped lines or null, if there are none.
     */
    private static String[] wrapText(String text, Font font, int width) {

        Vector wrappedLines = new Vector();
        String fittingLine = null;
        String[] splitText = splitFirstWord(text);

        StringBuffer lineBuffer = new StringBuffer();
        String currentWord = null;
        String currentLine = null;

        // Words are added to lineBuffer until one makes it too wide; then the last fitting line is
        // emitted and the same word is retried on a fresh line. With width 50, words 20 wide and a
        // space of 5, "aa bb cc" gives "aa bb" and "cc".
        while (null != splitText) {
            if (0 < lineBuffer.length()) {
                lineBuffer.append(' ');
            }

            currentWord = splitText[0];
            lineBuffer.append(currentWord);
            currentLine = lineBuffer.toString();

            int lineWidth = 0;

            // If the currentLine includes signs of emoticons or media objects,
            // adjust accordingly the size of the line
            if (0 <= currentLine.indexOf('\uffff') ||
                    0 <= currentLine.indexOf('\ueeee')) {
                int emoticonIndex = 0;
                int emoticonCounter = 0;
                int addenda = 0;
                while (-1 != (emoticonIndex = currentLine.indexOf('\uffff',
                        emoticonCounter)) || -1 != (emoticonIndex = currentLine.indexOf('\ueeee',
                        emoticonCounter))) {
                    // adding width of current substring to total linewidth
                    switch (currentLine.charAt(emoticonIndex)) {
                        case '\ueeee':
                            addenda = 17;
                            break;
                        case '\uffff':
                            addenda = 20;
                            break;
                    }
                    lineWidth = lineWidth + font.substringWidth(currentLine, emoticonCounter, 
                        emoticonIndex - emoticonCounter) + addenda; 
                    // Now all plain text before this point is covered.
                    emoticonCounter = emoticonIndex + 1;
                }
                // add the width of the remaining substring
                if (emoticonCounter <= currentLine.length() - 1) {
                    lineWidth = lineWidth + font.substringWidth(currentLine, emoticonCounter, 
                        currentLine.length() - emoticonCounter);
                }
            } else {
                // If no media objects, just take the linewidth at the normal method
                lineWidth = font.stringWidth(currentLine);
            }

            // word does not fit to the current line
            if (lineWidth > width) {
                // fittingLine is emitted trimmed and splitText is not advanced, so the current
                // word is measured again alone on the next pass.
                if (null != fittingLine && fittingLine.length() > 0) {
                    wrappedLines.addElement(fittingLine.trim());
                    fittingLine = null;
                    lineBuffer.delete(0, lineBuffer.length());
                } else {
                    // word does not fit to an empty line, so chop the string.
                    int charCounter = 0;
                    int charWidth = 0;
                    // Add chars until the length is exceeded.
                    while (true) {
                        // Calculate char length in order to avoid having the substring 
                        // cutting up a media object character
                        switch (splitText[0].charAt(charCounter)) {
                            case '\ueeee':
                                charWidth += 17;
                                break;
                            case '\uffff':
                                charWidth += 20;
                                break;
                            default:
                                charWidth += font.charWidth(splitText[0].charAt(charCounter));
                        }
                        
                        if (charWidth > width) {
                            wrappedLines.addElement(splitText[0].substring(0, charCounter));
                            lineBuffer.delete(0, lineBuffer.length());
                            splitText[0] = splitText[0].substring(charCounter);
                            break;
                        }
                        charCounter++;
                    }
                }
            } else {
                // The word fits to the line.
                fittingLine = currentLine;
                // Only here does the loop advance to the next word, so the loop ends right after a
                // word fits.
                splitText = ListItem.splitFirstWord(splitText[1]);
            }
        }

        // Add last chunk to the result Vector.
        if (null != currentLine && currentLine.length() > 0) {
            wrappedLines.addElement(currentLine);
        }

        // Convert Vector to array.
        String[] wrappedLinesArray = null;
        if (wrappedLines.size() > 0) {
            wrappedLinesArray = new String[wrappedLines.size()];
            wrappedLines.copyInto(wrappedLinesArray);
        }
        return wrappedLinesArray;
    }

    /**
     * Truncates a given string.
     * 
     * @param str
     *            the text to be truncated
     * @param font
     *            the font used to render the truncated string
     * @param truncationStr
     *            not used; the empty string is always placed after the dots.
     * @param dimension
     *            the boundaries of the truncated string.
     * @return The truncated string
     */
    private String truncateText(String str, Font font, String truncationStr, int dimension) {
        // truncationStr is replaced with an empty string, so the budget is the dimension minus the
        // width of the three dots: a dimension of 100 with dots 9 wide leaves 91.
        int truncationStrWidth = font.stringWidth("...");
        truncationStr = "";

        int boundariesMinusTruncationIndicator = dimension -
                font.stringWidth(truncationStr) - truncationStrWidth;

        if (str == null) {
            str = "";
        }
        int i = 0;
        int stringLength = str.length();
        int stringWidth = 0;
        int loc = 0,  inputLength = 0;
        char[] myInputStringArray = {};
        // Width is measured on the markup-expanded form, counting a tag marker as 17 and an
        // emoticon marker as 20 while skipping the character after an emoticon marker.
        String toString = ChatController.expandMarkup(str);
        myInputStringArray = toString.toCharArray();

        for (inputLength = 0; inputLength < myInputStringArray.length; inputLength++) {
            if (myInputStringArray[inputLength] == '\ufefe') {
                stringWidth += 17;
            } else if (myInputStringArray[inputLength] == '\uffff') {
                stringWidth += 20;
                inputLength++;//skip the next number to the image
            } else {
                stringWidth += font.stringWidth(String.valueOf(myInputStringArray[inputLength]));
            }
        }

        // Text narrower than the budget comes back as given, without dots.
        if (stringWidth < boundariesMinusTruncationIndicator) {
            // stringWidth : no troncature !
            return new StringBuffer().append(str).append(truncationStr).toString();
        } else {
            if (stringLength > toString.length()) {
                stringLength = toString.length();
            }
            // OK we have to walk the string;
            while (i < stringLength) {

                // We shift the char to ASCII value for finding width.
                if (toString.charAt(i) == ' ') {
                    loc += font.charWidth('_');
                } else if (toString.charAt(i) == '\ufefe') {
                    loc += 17;
                } else if (toString.charAt(i) == '\uffff') {
                    // skip the next number value, which is the position of the emoticon image
                    loc += 20;
                    i++;
                } else {
                    loc += font.charWidth(toString.charAt(i));
                }
                //Manage pathological case
                if (loc >= boundariesMinusTruncationIndicator) {
                    break;
                }
                i++;
            }

            return new StringBuffer().append(ListItem.takeVisiblePrefix(str, i)).
                    append("...") // append dots
                    .append(truncationStr).toString();
        }
    }

    /**
     * Determine the visible portion of a string limiting to a fixed number of
     * characters.
     * 
     * This is necesssary for calculating the width of the string portion.
     * Emoticon codes are either taken whole or not at all.
     * 
     * @param str
     *            input string
     * @param length
     *            specified length
     * @return the substing
     */
    private static String takeVisiblePrefix(String str, int length) {
        if (null == str) {
            return null;
        }

        boolean collected = false;
        int i = 0;
        StringBuffer sb = new StringBuffer();
        boolean found = false;

        // Copies characters until length is reached, keeping charity tags and emoticon codes
        // whole: an emoticon that would overrun the limit ends the copy without being added. For
        // "abcdef" with length 3 the result is "abc".
        while (i < str.length() - 1 && !collected) {
            found = false;
            
            switch(str.charAt(i)){
                case '*':
                case ':':
                case ';':
                case '8':
                case '|':
                case '<':
                case '(':
                case '!':
                case '^':
                case '+':
                    if ('*' == str.charAt(i)) {
                        for (int j = 0; j < ChatController.charityTags.length; j++) {
                            int rightIndex = (i + ChatController.charityTags[j].length() > str.length() ?
                                str.length() : i + ChatController.charityTags[j].length());
                            // A charity tag is appended whole and the index jumps to its last
                            // character; this path does not check the length limit.
                            StringBuffer caseTestS = new StringBuffer(str.substring(i, rightIndex).toLowerCase());
                            if (ChatController.charityTags[j].compareTo(caseTestS.toString()) == 0){
                                sb.append(ChatController.charityTags[j]);
                                i += ChatController.charityTags[j].length() - 1;
                                found = true;
                                break;
                            }
                        }
                    }
                    if (!found){
                        int kCtr = TextUtils.getStartIndex(str.charAt(i));

                        emotIndexLoop:
                            for (; kCtr <= TextUtils.getEndIndex(str.charAt(i)); kCtr++) {
                                int sbRight = (i + ChatController.emoticonTexts[kCtr].length() > str.length() ?
                                    str.length() : i + ChatController.emoticonTexts[kCtr].length());
                                StringBuffer sb2 = new StringBuffer(str.substring(i, sbRight).toLowerCase());
                                // Restores the upper-case S so "(S)" is compared as its own code
                                // rather than as "(s)".
                                if (sb2.toString().compareTo("(s)") == 0 && str.charAt(i + 1) == 'S') {
                                    sb2.setCharAt(1, 'S');
                                }
                                if (ChatController.emoticonTexts[kCtr].compareTo(sb2.toString()) == 0) {
                                    found = true;
                                    if (sb.length() + sb2.length() < length) {
                                        sb.append(sb2.toString());
                                        i += sb2.length() - 1;
                                    } else {
                                        collected = true;
                                    }
                                    break emotIndexLoop;
                                }
                            }
                        if (!found){
                            sb.append(str.charAt(i));
                            // A marker character is copied together with the character after it,
                            // so the pair is not split.
                            if (str.charAt(i) == (char)0xFEFE || str.charAt(i) == (char)0xFFFF){
                                ++i;
                                sb.append(str.charAt(i));
                            }
                            if (i + 1 >= length) {
                                collected = true;
                            }
                        }
                    }
                    break;
                default:
                    sb.append(str.charAt(i));
                    if (str.charAt(i) == (char)0xFEFE || str.charAt(i) == (char)0xFFFF){
                        ++i;
                        sb.append(str.charAt(i));
                    }
                    if (i + 1 >= length) {
                        collected = true;
                    }
                    break;
            }
            i++;
        }
        String tempRet = null;
        // An empty result is returned as null rather than an empty string.
        if (null == sb || 0 == sb.length()) {
            tempRet = null;
        } else {
            tempRet = sb.toString();
        }
        return tempRet;
    }
    
    /**
     * Returns the value paired with the first equal code, or null when no code matches; wrapLines
     * calls it only with a code it has just matched.
     */
    private static Integer emoticonCode(String code) {
        int len = emoticonCodes.length;
        for (int i = 0; i < len; i++) {
            if (emoticonCodes[i].compareTo(code) == 0) {
                return new Integer(emoticonValues[i]);
            }
        }
        return null;
    }

    /**
     * Counts tag markers in the half-open range from..to; wrapLines uses it to step over tag
     * entries in its data list.
     */
    private static int countTags(String s, int from, int to) {
        int count = 0;
        for (int i = from; i < to; i++) {
            if (s.charAt(i) == '\ufefe') {
                count++;
            }
        }
        return count;
    }

    public final void commandAction(Command command, Displayable displayable) {

        // An OK from the editor clears all scroll state and layouts, re-wraps the edited string,
        // then recomputes the vertical positions of every ListItem on the screen.
        if (command == this.okCommand) {
            if (displayable instanceof TimedTextBox) {

                String tempString = editor.getString();
                // clear the old lines
                firstLine = 0;
                lineCount = 0;
                pageSize = 0;
                text = null;
                lines.removeAllElements();

                // wrap the given string
                this.appendText(tempString, -1, TextUtils.smallFont, 
                        3572223, !plainText, true);

                // Stored after the wrap, which clears text only locally; the next edit is
                // prefilled with this string.
                this.setText(tempString);
                
                if (null != originalText && 0 != originalText.trim().length()){
                    
                    this.appendText("----  original message ---", -1, TextUtils.smallFont, 
                            8355711, true, true);

                    this.appendText(originalText, -1, TextUtils.smallFont, 
                            8355711, true, true);
                    originalText = (null == originalText ? "" : originalText);
                }
                
                Vector items = this.screen.getItems();

                // enumerate the screen items, recalculate y's and update

                int posY = 0, textY = 0;

                // The first ListItem fixes the start: its y, plus default font height when titled
                // and align is not 2, plus its height. Each later ListItem is placed at the
                // running position, with font height added first when titled in mode 1 or 2. This
                // item's align and bordered are used for every item.
                for (int i = 0; i < items.size(); i++){
                    if (!(items.elementAt(i) instanceof ListItem)){
                        continue;
                    }
                    ListItem item = (ListItem)items.elementAt(i);
                    if (0 == posY){
                        textY = item.y;
                        if (2 != align && null != item.title && 0 != item.title.length()){
                            textY += Font.getDefaultFont().getHeight();
                        }
                        
                        textY += item.height;
                        posY = textY;
                    } else {
                        if (2 != align && (1 == item.mode || 2 == item.mode) 
                            && null != item.title && 0 != item.title.length()){
                            textY += Font.getDefaultFont().getHeight();
                            posY = textY;
                        }
                        // Example: first item at y 10, height 40, no title, gives 50; a titled
                        // next item with font height 15 is placed at 65.
                        item.y = posY; 
                        item.textY = textY;
                        posY += item.height;
                        if (bordered) {
                            posY += ScrollList.padding;
                        }
                        textY = posY;
                        items.setElementAt(item, i);
                    }
                }
                
                Vector tempItems = items;
                // The touch position is set to the new content height before the reordered items
                // are handed back and the listener is told.
                screen.setTouchY(screen.getContentHeight());
                screen.setItems(tempItems);
                screen.notifyListener();
                scrollPos = 0;
            }
            // Any OK, from the editor or not, returns to the screen's displayable.
            Display.getDisplay(TextUtils.getMidlet()).setCurrent(screen.displayable);
        } else if (command == this.backCommand) {
            Display.getDisplay(TextUtils.getMidlet()).setCurrent(screen.displayable);
        }
        // Runs for any command, so the editor is finished and dropped even when the command
        // matched neither field.
        if (null != editor) {
            editor.finish();
            editor = null;
        }
        // Clearing both makes the getters build new commands for the next edit, and stops a stale
        // command from matching by identity.
        okCommand = backCommand = null;
    }
    
    public final void setHint(String hint){
        this.hint = hint;
    }
    
    /**
     * Only stores the value; the layout is not recomputed here, so callers follow it with
     * updateLayout via setBounds.
     */
    public final void setHeight(int height){
        if (this.height == height)
        return;
        this.height = height; 
    }
    
    public final void setWidth(int width){
        // Padding is taken off every width passed in: padding 4 and width 240 store 236, which is
        // why setBounds callers pass padded widths.
        width =  width - padding;
        
        if (this.width == width)
            return;
        
        this.width = width; 
    }
}
