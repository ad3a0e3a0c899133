/*
 * A Widget that shows exactly three labelled rows, each with an icon cut from AppUtil.starImage
 * and, in radio mode, a check mark. One row is selected at a time. The constructor prebuilds six
 * background images from AppUtil.bubbleImage. paint scrolls the selected row's label when it is
 * too wide and shortens the other rows with AppUtil.fitWithSuffix. handleKey moves the selection
 * with wraparound and sends 'J' or 'c' actions to the ChatController.
 */
package msn;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * UI element contained in a GameCanvas that renders a group of three
 * selectable items.
 *
 */
public final class OptionPicker extends Widget {

    /**
     * Row width; paint uses it as the clip width and as the space available for labels.
     */
    private int rowWidth;
    private ChatController listener;
    private int selectedIndex;
    /**
     * Always 3, whatever count is passed, to match the three-element arrays.
     */
    private byte itemCount;
    private String[] labels;
    private boolean radioMode;
    /**
     * Set to rowWidth - 22 while building the first four images, and 0 when bubbleImage is
     * missing; paint uses it to bound the icon clip.
     */
    private int labelWidth;
    /**
     * select() leaves exactly one row with value 1; setLabel resets a row to 0.
     */
    private byte[] checked;
    private byte[] selected;
    private Image[] icons;
    private Font labelFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
        Font.SIZE_SMALL);
    /**
     * Returned by measure() as the widget height and used as the fill and clip height in paint.
     */
    private int width;
    /**
     * Static, so every picker shares the height of the last bubbleImage read; it stays 0 until one
     * is loaded.
     */
    private static int itemHeight;
    /**
     * Indexed by (row > 0 ? 2 : 0) + (checked ? 1 : 0). All four values are 0, so every row uses
     * icon cell 0.
     */
    private static final int[] iconOffsets = {
        0, 0,
        0, 0
    };
    /**
     * A value of -1 picks the icon cell from iconOffsets; any other value is used as a fixed cell
     * for every row.
     */
    private int iconIndex;
    /**
     * Counts paints of the selected, overlong label to drive its scroll; each key press resets it.
     */
    private int scrollTick = 0;
    private GameCanvas parent;
    private boolean dirty;
      
    public OptionPicker(int rowWidth, int width, GameCanvas parent, byte itemCount,
            ChatController listener, int iconIndex) {
        setBackColor(0xffffff);
        this.rowWidth = rowWidth;
        this.width = width;
        active = true;
        this.parent = parent;
    
        this.itemCount = 3;
        this.iconIndex = iconIndex;
        radioMode = true;
        checked = new byte[3];
        selected = new byte[3];
        labels = new String[3];
        this.listener = listener;
        dirty = false;
        
        // start with empty labels
        for (int x = 0; x < 3; x++) {
            // Empty strings keep stringWidth and drawString in paint from ever seeing null.
            labels[x] = "";
        }
        
        // Without bubbleImage, no background images are built and itemHeight keeps its previous
        // value.
        if (AppUtil.bubbleImage == null) {
            return;
        }
        
        icons = new Image[6];

        itemHeight = AppUtil.bubbleImage.getHeight();

        // build the item backgrounds: left cap, right cap and a stretched middle
        for (int x = 0; x < 6; x++) {
            Graphics g;

            int width1;
            // Images 4 and 5 are 100 px wide and images 0 to 3 are rowWidth - 4 wide; for example,
            // rowWidth 176 gives 172 and labelWidth 154.
            if (x >= 4) {
                width1 = 100;
            } else {
                width1 = rowWidth - 4;
                labelWidth = width1 - 18;
            }
            try {
                icons[x] = Image.createImage(width1, itemHeight);
            } catch (Exception exc) {}

            g = icons[x].getGraphics();
                // Left cap: the 9 px clip copies the strip at offset 19 * (x + 2), so image 0
                // reads bubbleImage columns 38 to 46.
                g.setClip(0, 0, 9, itemHeight);
                g.setColor(0xf3f3f3);
                g.fillRect(0, 0, icons[x].getWidth(), icons[x].getHeight());
                g.drawImage(AppUtil.bubbleImage,
                    -(19 * (x + 2)), 0,
                    Graphics.TOP | Graphics.LEFT);

                // Right cap: moved to the last 9 px and drawn from the strip 10 px further along.
                g.translate(width1 - 9, 0);
                g.setClip(0, 0, 9, itemHeight);
                g.setColor(0xf3f3f3);
                g.fillRect(0, 0, icons[x].getWidth(), icons[x].getHeight());
                g.drawImage(AppUtil.bubbleImage,
                    -10 - 19 * (x + 2), 0,
                    Graphics.TOP | Graphics.LEFT);

                g.translate(-(width1 - 9), 0);
                // Middle: from x = 8, each step moves 1 px right and copies the single column at
                // strip + 9, giving width1 - 18 stretched columns.
                g.translate(8, 0);

                int limit = width1 - 18;
                for (int y = 0; y < limit; y++) {
                    g.translate(1, 0);
                    g.setClip(0, 0, 1, itemHeight);
                    g.drawImage(AppUtil.bubbleImage,
                        -9 - 19 * (x + 2), 0,
                        Graphics.TOP | Graphics.LEFT);
                }
        }
       
    }
    
    public final void layout() {
        labelFont = null;
        icons = null;
    }
    
    /**
     * Returns -1 for index 3 or more, otherwise 1 for the selected row and 0 for the others.
     */
    public final int getCheckedValue(byte itemNo) {
        if (itemNo >= itemCount) {
            return -1;
        }
        return checked[itemNo];
    }
    
    /**
     * Returns 1 only when the first row is selected, and 0 for any other index.
     */
    public final int hasSelection() {
        switch (selectedIndex) {
            case 0:
                return 1;
            case 1:
            default:
                return 0;
        }
    }
    
    public final int getSelectedIndex() {
        return selectedIndex;
    }
    
    public final int measure() {
        return width;
    }
    
    public final int getIndex() {
        return selectedIndex;
    }
    
    public final int getCount() {
        return itemCount;
    }
    
    /**
     * Key -2 moves down and -1 moves up, both wrapping, so index 2 with -2 becomes 0. Key -5
     * confirms and sends 'J' with the index; key 35 sends 'c' with 0 when a listener is set.
     */
    protected final void handleKey(int mappedKey) {
        scrollTick = 0;
        switch (mappedKey) {
            case -2:
                selectedIndex++;
                if (selectedIndex >= itemCount) {
                    selectedIndex = 0;
                }
                select((byte)selectedIndex);
                break;
            case -1:
                selectedIndex--;
                if (selectedIndex < 0) {
                    selectedIndex = itemCount - 1;
                }
                select((byte)selectedIndex);
                break;
            case -5:
                select((byte)selectedIndex);
                int cmd = AppUtil.packCharAndByte('J', (byte)0);
                listener.dispatchAction(cmd, selectedIndex);
                break;
            case 35:
                if (listener != null) {
                    cmd = AppUtil.packCharAndByte('c', (byte)0);
                    listener.dispatchAction(cmd, 0);
                }
                break;
            default:
        }
    }
    
    public final void paint(Graphics graphics) {
        Graphics g = graphics;
        int width = this.rowWidth;
        int size = this.width;
        int left = g.getTranslateX();
        int up = g.getTranslateY();
        g.setColor(0xffffff);
        g.fillRect(0, owner.titleHeight, width, size);
        
        // The arrow is anchored at the right edge, bottom-aligned just above the frame image, with
        // the current y translation subtracted.
        g.drawImage(AppUtil.arrowImage, width,
              ((Displayable)owner).getHeight() - up - AppUtil.frameImage.getHeight(),
              Graphics.RIGHT | Graphics.BOTTOM);                             

        int yadd = itemHeight + (2 * 1);
        
        int itemHeight1 = g.getFont().getHeight();
        int x = 2 + this.contentX;
        g.translate(x, 5 + contentY);
        for (int y = 0; y < this.itemCount; y++) {
            int index = 0;
            if (this.iconIndex == -1) {
                int extra = 0 == y ? 0 : 2;
                extra += 0 != checked[y] ? 1 : 0;

                index = iconOffsets[extra];
            } else {
                index = iconIndex;
            }

            // In radio mode, x 2 to 18 is left for the check mark and the icon moves to 19;
            // otherwise the icon sits at 2.
            int iconX = radioMode ? 19 : 2;
            g.setClip(iconX, (itemHeight - 17) / 2, 17, 17);
            // starImage is a strip of 17 px cells; shifting it left by index * 17 under a 17x17
            // clip shows cell index.
            g.drawImage(AppUtil.starImage, iconX - index * 17,
                (itemHeight - 17) / 2, Graphics.LEFT | Graphics.TOP);
            g.setClip(iconX, 0, this.labelWidth - 5 * 2, itemHeight);
            g.setColor(this.selectedIndex == y ? 0xff0000 :
                   0);

            Font font = g.getFont();
            String label = null;
            
            // The label starts right after the icon: 36 in radio mode, 19 otherwise.
            int labelPos = iconX + 17;
            int strWidth = font.stringWidth(this.labels[y]);

            boolean selected = selectedIndex == y;
            // width here is rowWidth. The selected overlong label starts at scrollTick -
            // SCROLL_TICK_RATE, clamped to 0, so it holds still for the first ticks, then drops
            // one character per paint until it is empty, and wraps once scrollTick passes length +
            // SCROLL_TICK_RATE.
            if (selected && strWidth >= width - labelPos) {
                    if (this.scrollTick++ >= this.labels[y].length() + GameCanvas.SCROLL_TICK_RATE) {
                        this.scrollTick = 0;
                    }
                    int charPos = this.scrollTick - GameCanvas.SCROLL_TICK_RATE;
                    int finalPos = charPos >= 0 ? charPos : 0;
                    label = this.labels[y].substring(finalPos);
            } else if (strWidth >= width - labelPos) {
                label = AppUtil.fitWithSuffix(labels[y],
                    font, null, width - labelPos);
            }  else {
                label = null;
            }

            g.setClip(0, 0, width, this.width);
            g.drawString(label != null ? label : labels[y], labelPos,
                (itemHeight - itemHeight1) / 2, Graphics.TOP | Graphics.LEFT);
            if (radioMode) {
                g.setClip(2, 0 + (itemHeight - 17) / 2, 17, 17);
                // The check mark comes from starImage column 204 when checked and 221 when not.
                g.drawImage(AppUtil.starImage,
                    2 - ((0 != checked[y]) ? 204 : 221),
                    (itemHeight - 17) / 2, Graphics.LEFT | Graphics.TOP);
            }
            g.translate(0, itemHeight + 2);
            g.setClip(0, 0, ((Displayable)parent).getWidth(),
                    parent.getBodyHeight());
        }
        // Returns to the origin saved on entry; the centring translate that follows is undone at
        // once.
        g.translate(left - g.getTranslateX(), up - g.getTranslateY());
        g.translate((width - 100) / 2, yadd * 3);
        g.translate(left - g.getTranslateX(), up - g.getTranslateY());
        g.setClip(contentX, contentY,
                ((Displayable)parent).getWidth(), parent.getBodyHeight());
        // Leaves black colour and labelFont set on the Graphics for whatever draws next.
        g.setColor(0);
        g.setFont(labelFont);
    }
    
    public final void setLabel(byte index, String value) {
        if (index >= itemCount) {
            return;
        }
        // Relabelling clears the row's check, so a selected row shows no mark until select is
        // called again.
        checked[index] = 0;
        selected[index] = 1;
        labels[index] = value;
    }
    
    public final void select(byte index) {
        if (index >= itemCount) {
            return;
        }
        // Clears every row and then checks one, so exactly one row is checked; an index of 3 or
        // more is ignored.
        for (int x = 0; x < itemCount; x++) {
            checked[x] = 0;
        }
        checked[index] = 1;
        selectedIndex = index;
    }
}
