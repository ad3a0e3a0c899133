/*
 * Draws a vertical list of labelled rows, each with a status icon and optionally a checkbox, and
 * turns key codes into selection moves and events sent to an AccountForm listener. Rows are filled
 * through setItem, while select clears every flag, sets only the chosen one and records
 * selectedIndex. With wrap on, the selection can also rest at -1, which paintContent shows as a
 * highlighted 100-pixel button below the rows. Background images for rows and that button are
 * built by createIcons from a shared strip image, and paintContent rebuilds them, when wrap is on,
 * after tick clears them.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ListPanel extends CanvasComponent {

    /**
     * Maps a row mode (0 for the first row, 2 for later rows, plus 1 when flagged) to a status
     * icon frame; every entry is 0, so each lookup yields frame 0.
     */
    private static final int[] iconIndexes = {0,0,0,0};
    /**
     * Per-row state: select keeps one entry at 1 and the rest at 0, and a nonzero entry shows a
     * checked box when checkable.
     */
    private byte[] flags;
    private byte[] subValues;
    private String[] labels;
    private String[] serviceNames;
    private byte count;
    public int selectedIndex;
    private int iconMode;
    public int height;
    private int width;
    private Image[] icons;
    private AccountForm listener;
    private boolean checkable;
    public Font font = Font.getFont(64, 0, Font.SIZE_SMALL);
    /**
     * Static, so the height set by createIcons in any instance is shared by all ListPanels; it
     * stays 0 until a strip image is available.
     */
    private static int rowHeight;
    private boolean wrap;
    private int scrollTick = 0;
    /**
     * Width of the button caption, measured on the first wrap paint and reused afterwards.
     */
    private int cachedWidth;
    public MenuCanvas owner;
    /**
     * Row width available for label text, set by createIcons to width minus 22.
     */
    private int contentWidth;

    /**
     * count must be at least 2, since the first two serviceNames slots are filled unconditionally;
     * labels are initialised so paint can measure every row without null.
     */
    public ListPanel(int width, int height, MenuCanvas owner, byte count, AccountForm listener, boolean wrap, int iconMode, boolean checkable) {
        this.highlightColor = 0xFFFFFF;

        this.width = width;
        this.height = height;

        keysEnabled = true;

        this.owner = owner;

        this.count = count;
        this.iconMode = iconMode;
        this.checkable = checkable;

        this.flags = new byte[count];
        this.subValues = new byte[count];
        this.labels = new String[count];
        this.serviceNames = new String[count];
        this.listener = listener;
        this.wrap = wrap;

        for (int i=0; i<count; i++)
            labels[i] = "";

        serviceNames[0] = "MSN";
        serviceNames[1] = "YAHOO";

        // Does nothing when AppUtil.separatorTall is null, which leaves icons null and rowHeight
        // unchanged.
        createIcons();
    }

	/**
	 * Drops the font and icons; paintContent then uses the default font and, with wrap on,
	 * rebuilds the icons.
	 */
	public final void tick( ) { font = null; icons = null; }

    /**
     * Returns -1 for an index past the end; a negative index reaches the array and throws.
     */
    public final int getFlag(byte index) {
        if (index >= count) return -1;
        return flags[index];
    }

    /**
     * Yields 1 only while the first row is selected, otherwise 0, including while the button (-1)
     * is selected.
     */
    public final int getSelectionState() {
        int option = 0;
        switch(selectedIndex) {
            case 0:
                option = 1;
                break;
        }
        return option;
    }

	public final int getContentHeight() { return height; }

    /**
     * Builds six rowHeight-tall images: four width-4 wide for rows and two 100 wide for the
     * button, normal and selected. Image i uses the 19-pixel strip slot at 19*(i+2): a 9-pixel
     * left cap, one middle column repeated, then a 9-pixel right cap; for i=0 the slot starts at
     * 38, the middle column is 47 and the right cap 48..56.
     */
    private void createIcons() {
        // builds the row and button background images from the strip image
        if (AppUtil.separatorTall != null) {
            icons = new Image[6];
            rowHeight = AppUtil.separatorTall.getHeight();
            for (int i = 0; i < 6; i++) {
                Graphics g;
                int w;
                if (i < 4) {
                    w = width - 4;
                    contentWidth = w - 18;
                }
                else
                    w = 100;

                try {
                    icons[i] = Image.createImage(w, rowHeight);
                } catch (Exception ex) {
                    String err = ex.getMessage();
                }

                g = icons[i].getGraphics();

                // Fills the cap area light grey first, so transparent strip pixels show grey.
                g.setClip(0,0,9,rowHeight);
                g.setColor(0xF3F3F3);
                g.fillRect(0,0,icons[i].getWidth(),icons[i].getHeight());
                g.drawImage(AppUtil.separatorTall, (-9-10)*(i+2),0,Graphics.TOP|Graphics.LEFT);
                // The right cap starts 9 pixels before the image's right edge.
                g.translate(w-9, 0);

                g.setClip(0,0,9,rowHeight);
                g.setColor(0xF3F3F3);
                g.fillRect(0,0,icons[i].getWidth(),icons[i].getHeight());
                g.drawImage(AppUtil.separatorTall, -10-(9+10)*(i+2),0,Graphics.TOP|Graphics.LEFT);
                g.translate(-(w-9), 0);

                // Starts at x=8 and steps one pixel before each draw, so the w-18 middle columns
                // cover x=9 through w-10, between the two caps.
                g.translate(8,0);
                for (int j=0; j<(w-18); j++) {
                    g.translate(1,0);
                    g.setClip(0,0,1,rowHeight);
                    g.drawImage(AppUtil.separatorTall, -9-(9+10)*(i+2),0,Graphics.TOP|Graphics.LEFT);
                }
            }
        }
    }
    /**
     * Handles a key: -5 selects the current row and reports it to the listener, -1 and -2 move the
     * selection up and down, and '#' sends a separate event with value 0. scrollTick is reset so a
     * newly selected long label starts unscrolled.
     */
    public final void setScrollOffset(int keyCode)
    {
        scrollTick = 0;

        switch (keyCode) {
            case -5:
                select((byte)selectedIndex);
                final int firstEvent = AppUtil.combineChars((char)'J',(byte)0);
                listener.handleEvent(firstEvent,selectedIndex);
                break;

            case -1:
                selectedIndex--;
                // With wrap, -1 is an extra stop for the button: with count 3, up from 0 gives -1
                // and up again 2, while down from 2 gives -1 and down again 0.
                if (wrap) {
                    if (selectedIndex < -1)
                        selectedIndex = count - 1;
                }
                else if (selectedIndex < 0)
                    selectedIndex = count - 1;

                select((byte)selectedIndex);
                break;

            case -2:
                selectedIndex++;
                if (wrap) {
                    if (selectedIndex >= count)
                        selectedIndex = -1;
                }
                else if (selectedIndex >= count)
                    selectedIndex = 0;

                select((byte)selectedIndex);
                break;

            case '#':
                if (listener != null) {
                    final int secondEvent = AppUtil.combineChars((char)'c',(byte)0);
                    listener.handleEvent(secondEvent,0);
                }
                break;

        }
    }

    public final void paintContent(Graphics g) {
        int tX = g.getTranslateX();
        int tY = g.getTranslateY();
        g.setColor(0xFFFFFF);
        g.fillRect(0,canvas.headerHeight, width, height);

        //Fill the bottom bar
    	g.drawImage(AppUtil.backgroundImage, width, ((Canvas)canvas).getHeight() - tY - AppUtil.menuButton.getHeight(), Graphics.BOTTOM|Graphics.RIGHT);

        // Tiles the first widthPx columns of the bar image leftwards, covering widths wider than
        // the image.
        for (int i=width - AppUtil.backgroundImage.getWidth(); i>=0; i-=AppUtil.widthPx)
    		g.drawRegion(AppUtil.backgroundImage, 0, 0, AppUtil.widthPx, AppUtil.backgroundImage.getHeight(), 0, i, ((Canvas)canvas).getHeight() - tY - AppUtil.menuButton.getHeight(), Graphics.BOTTOM|Graphics.RIGHT);

        int h = g.getFont().getHeight();
        g.translate(padding + 2, scrollOffset + 5);

        for (int i=0; i<count; i++) {
            int iconMode = this.iconMode;
            // iconMode -1 picks each row's icon through iconIndexes instead of one fixed frame.
            if (iconMode == -1) {
                int mode = 0;
                if (i != 0)
                    mode = 2;
                if (flags[i] != 0)
                    mode++;
                iconMode = iconIndexes[mode];
            }

            // draw icon
            int x = (checkable)?19:2;
            // The 17x17 clip is a window into the status strip; shifting the image left by
            // iconMode*17 brings that frame into it, centred vertically in the row.
            g.setClip(0 + x, (rowHeight-17)/2, 17, 17);
            g.drawImage(AppUtil.statusImage, x - iconMode * 17, (rowHeight-17)/2, Graphics.TOP|Graphics.LEFT);

            g.setClip(x, 0,contentWidth-10,rowHeight);
            x += 17; // icon width
            if (selectedIndex == i) g.setColor(0xFF0000);
            else g.setColor(0x000000);
            Font font = g.getFont();
            String s = null;

            boolean truncated = (font.stringWidth(labels[i]) >= width - x);

            if (truncated && selectedIndex == i) {
                // With a 10-character label and a delay of 5, scrollTick 1..15 gives offsets
                // -4..10: five paints show the whole label, then each drops one more leading
                // character; at 15 the tick resets to 0 (offset -5) and the cycle repeats.
                if (scrollTick++ >= labels[i].length() + MenuCanvas.scrollDelay) scrollTick = 0;
                int offset = scrollTick - MenuCanvas.scrollDelay;
                s = labels[i].substring(offset<0?0:offset);
            } else {
                if (truncated)
                    s = AppUtil.truncateText(labels[i], font, null, width - x);
            }
            g.setClip(0,0,width,height);
            g.drawString(s != null?s:labels[i], x,(rowHeight-h)/2, Graphics.TOP|Graphics.LEFT);
            // The checkbox sits at x=2, left of the icon that checkable moved to x=19.
            if (checkable) {
                g.setClip(2,0 + (rowHeight-17)/2, 17, 17);
                if (flags[i] != 0) {
                    g.drawImage(AppUtil.statusImage,-100-17*6,(rowHeight-17)/2, Graphics.TOP|Graphics.LEFT);
                } else
                    g.drawImage(AppUtil.statusImage,-100-17*7,(rowHeight-17)/2, Graphics.TOP|Graphics.LEFT);
            }

            // Moves down one row plus a 2-pixel gap and resets the clip to the owner's visible
            // area.
            g.translate(0, rowHeight+2);
            g.setClip(0,0,((Canvas)owner).getWidth(), owner.getAreaHeight());
        }
        // Subtracting the current translation returns to the caller's origin.
        g.translate(tX-g.getTranslateX(),tY-g.getTranslateY());
        // Centres the button horizontally at the third row slot, (rowHeight+2)*3, whatever count
        // is.
        g.translate((width-100)/2,(rowHeight+2)*3);
        if (wrap) {
            // icons[4] is the normal button, icons[5] the highlighted one shown while
            // selectedIndex is -1.
            int s = 4;
            if (selectedIndex == -1) s++;
            if (icons == null)
                createIcons();
            g.drawImage(icons[s],0,0,Graphics.TOP|Graphics.LEFT);
            if (cachedWidth == 0)
                cachedWidth = g.getFont().stringWidth(LanguageStrings.uiLabels[104]);
            g.setColor(0x000000);
            
            g.drawString(LanguageStrings.uiLabels[104],(100-cachedWidth)/2,(rowHeight-h)/2,Graphics.TOP|Graphics.LEFT);
        }
        // Leaves g at the caller's origin, clipped, black and in this panel's font; the labels
        // above were measured with the font g held on entry.
        g.translate(tX-g.getTranslateX(),tY-g.getTranslateY());
        g.setClip(padding, scrollOffset,((Canvas)owner).getWidth(),owner.getAreaHeight());
        g.setColor(0);
        g.setFont(this.font == null ? Font.getDefaultFont() : this.font); // MIDP: null is the default font
    }

    /**
     * Ignores an index past the end; state becomes the row's flag, so it also drives the checkbox
     * and icon choice.
     */
    public final void setItem(byte index, byte state, byte subValue, String label) {
        if (index >= count)
            return;

        flags[index] = state;
        subValues[index] = subValue;
        labels[index] = label;
    }

    /**
     * Out-of-range indexes, including the button position -1, are ignored and leave selectedIndex
     * unchanged.
     */
    public final void select(byte index) {
        if (index < 0 || index >= count)
            return;

        for (int i=0; i<count; i++)
            flags[i] = 0;

        flags[index] = 1;
        selectedIndex = index;
    }
}
