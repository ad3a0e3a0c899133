/*
 * Draws a vertical scroll bar: a black background, a thumb built from strips of the shared
 * separator image, and 12-pixel end caps from the separator and pointer images. Thumb position and
 * size are given as percentages of the track left after the two caps.
 */
package app.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScrollBar {

    private boolean pressed = false;
    private boolean dragging = false;
    /**
     * Read when the class is initialised, so AppHost.separatorImage must be loaded before
     * ScrollBar is first used.
     */
    public static final int barWidth = AppHost.separatorImage.getWidth();
    private int barHeight;
    private int thumbLength = 0;
    private int thumbY = 0;

    public ScrollBar() {
    }

    public final void drawScrollBar(Graphics g, int x, int y, int height,
            int thumbPosition, int thumbSize) {
        barHeight = height;
        Image image = Image.createImage(AppHost.separatorImage.getWidth(),
                height);
        Graphics object = image.getGraphics();

        object.setColor(0, 0, 0);
        object.fillRect(0, 0, AppHost.separatorImage.getWidth(), height);
        g.drawImage(image, x, y, 0);

        x++;
        // Worked example: height 124 leaves a 100-pixel track. thumbPosition 50 puts thumbY at
        // y+62, and thumbSize 10 gives 10, which is raised to the 14-pixel minimum. The next check
        // pulls the thumb up if it would run into the bottom cap.
        thumbY = y + 12 + thumbPosition * (barHeight - 24) / 100;
        thumbLength = thumbSize * (barHeight - 24) / 100;
        if (thumbLength < 14) {
            thumbLength = 14;
        }
        else if (thumbLength > barHeight - 24) {
            thumbLength = barHeight - 24;
        }
        if (thumbLength + thumbY > y + barHeight - 12) {
            thumbY = y + barHeight - 12 - thumbLength;
        }

        int thumbBottomY = thumbY + (thumbLength - 10 - 4) / 2;

        int boxWidth = AppHost.separatorImage.getWidth() - 2;

        AppHost.drawImageRegion(g, AppHost.separatorImage, 1, 13, boxWidth, 2,
                0, x, thumbY, 0);
        int i = thumbY + 2;
        // Each body row is drawn twice, once above and once below the two 10-pixel centre pieces
        // drawn after the loop, so the body grows evenly on both sides.
        for (; i <= thumbBottomY; i++) {
            AppHost.drawImageRegion(g, AppHost.separatorImage, 1, 13, boxWidth,
                    1, 0, x, i, 0);
            AppHost.drawImageRegion(g, AppHost.separatorImage, 1, 13, boxWidth,
                    1, 0, x, i + (thumbBottomY - thumbY) + 10, 0);
        }

        AppHost.drawImageRegion(g, AppHost.separatorImage, 1, 13, boxWidth, 10,
                0, x, i, 0);
        AppHost.drawImageRegion(g, AppHost.separatorImage, 1, 13, boxWidth, 10,
                0, x, i + 10, 0);

        AppHost.drawImageRegion(g, AppHost.separatorImage, 0, 0, AppHost.separatorImage.getWidth(), 12, 0, x - 1,
                y, 0);
        g.drawImage(AppHost.pointerImage, x - 1, y + height - 12, 0);
    }

    public static int getBarWidth() {
        return barWidth;
    }
}
