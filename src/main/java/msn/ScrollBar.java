/*
 * Draws a vertical scroller. draw paints a black column the width of AppUtil.statusImage, calls
 * calcBounds to turn totalSize and offset into a clamped position and thumb length, builds the
 * thumb from rows of statusImage, and adds 12 px end caps at the top and bottom. height keeps the
 * last refHeight for getHeight.
 */
package msn;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Class used to paint scrollers on the screen
 */
public final class ScrollBar {

    private int position;
    /**
     * Read once, when the class loads, from AppUtil.getStatusImageWidth.
     */
    public static final int trackHeight = AppUtil.getStatusImageWidth();
    private int height;
    private int thunbLength = 0;

    public final int getHeight()
    {
        return height;
    }
    /**
     * Draw the scroller
     */
    public final void draw(Graphics graphics, int x, int y, int refHeight,
        int totalSize, int offset)
    {
        int totalItems = totalSize;
        int startItem = offset;

        height = refHeight;
        int width = AppUtil.statusImage.getWidth();

        // A new black image the width of statusImage is created on every draw.
        Image scrollColumn = Image.createImage(width, height);
        Graphics cg = scrollColumn.getGraphics();
        cg.setColor(0, 0, 0);
        cg.fillRect(0, 0, width, height);
        graphics.drawImage(scrollColumn, x, y, 0);

        calcBounds(height, y, totalItems, startItem);

        int ui = position - 10 - 4;
        int uiSymH = thunbLength;
        // Half of position - 14; calcBounds keeps position at 14 or more, so this is never
        // negative; for example, position 40 gives 13.
        int uiBkgH = ui / 2;
        

        AppUtil.drawRegion(graphics, AppUtil.statusImage, 0,
            13, width, 2, 0, x, uiSymH, 0);
        uiSymH += 2;
        for (; uiSymH <= thunbLength + uiBkgH; uiSymH++) {
            AppUtil.drawRegion(graphics, AppUtil.statusImage, 0,
                13, width, 1, 0, x, uiSymH, 0);
            AppUtil.drawRegion(graphics, AppUtil.statusImage, 0,
                13, width, 1, 0, x, uiSymH + uiBkgH + 10, 0);
        }
        AppUtil.drawRegion(graphics, AppUtil.statusImage, 0,
            13, width, 10, 0, x, uiSymH, 0);
        uiSymH += 10 - 1;
        AppUtil.drawRegion(graphics, AppUtil.statusImage, 0,
            13, width, 2, 0, x, uiSymH, 0);

        // The top cap copies statusImage rows 0 to 11; the bottom cap reuses them with transform 1
        // at refHeight - 12.
        AppUtil.drawRegion(graphics, AppUtil.statusImage, 0,
            0 , AppUtil.statusImage.getWidth(), 12, 0,
            x, y, 0);
        AppUtil.drawRegion(graphics, AppUtil.statusImage, 0,
            0 , AppUtil.statusImage.getWidth(), 12, 1,
            x, y +refHeight - 12, 0);

    }
   
    /**
     * Sets the scrollers geometry
     */
    private void calcBounds(int refHeight, int y, int totalItems, int startItem) {
        height = refHeight;
        // Position is clamped to the range 14 to height - 24, and the thumb is cut so it ends by y
        // + height - 12. For example, height 100, y 0, total 90 and start 5 give position 14 and
        // length 85, which is cut to 74.
        int maxPosition = height - 24;
        thunbLength = totalItems - startItem;
        position = startItem;

        if (position < 14) {
            position = 14;
        } else if (position > maxPosition) {
            position = maxPosition;
        }

        if (position + thunbLength > y + height - 12) {
            thunbLength = y + height - 12 - position;
        }
    }
}
