package msn;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 *
 * SplashCanvas draws the about screen with the version and PID text
 */
public final class SplashCanvas extends Canvas {

    /**
     * Constructor to set full screen mode
     */
    public SplashCanvas() {
        // Failure to enter full screen is only printed, so the canvas can still be shown.
        try {
            setFullScreenMode(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws the about images, the version and the PID
     * @param g graphics to draw on
     */
    public final void paint(final Graphics g) {
        try {
            // Resets the clip to the whole canvas so the white fill below clears the full screen,
            // even when a partial repaint narrowed the clip.
            g.setClip(0, 0, getWidth(), getHeight());
            g.setColor(255, 255, 255);
            //Clear old screen
            g.fillRect(0, 0, getWidth(), getHeight());
            final Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            final Image top, outterBackground, bottom;
            // The images are loaded again on every repaint. A missing resource throws, and the
            // catch below prints it instead of ending paint with an error.
            outterBackground = Image.createImage("/res/about.png");
            // the about image is split into a 105 pixel high top part and the rest
            top = Image.createImage(outterBackground, 0, 0, outterBackground.getWidth(), 105, Sprite.TRANS_NONE);
            bottom = Image.createImage(outterBackground, 0, 105, outterBackground.getWidth(), outterBackground.getHeight() - 105, Sprite.TRANS_NONE);
            final Image middleBackground = Image.createImage("/res/WLM_Splash.png");
            //Place background
            final int xCenter = (getWidth() - outterBackground.getWidth()) / 2;
            final int yCenter = (getHeight() - outterBackground.getHeight()) / 2;
            // Raises the top part by one font height. The bottom part stays at yCenter + 105,
            // which leaves a font-high band between the two parts.
            final int yTopCenter = yCenter - font.getHeight();
            g.drawImage(top, xCenter, yTopCenter, Graphics.LEFT | Graphics.TOP);
            g.drawImage(bottom, xCenter, yCenter + 105, Graphics.LEFT | Graphics.TOP);
            // BOTTOM anchoring at yCenter plus the about image's height lines up the bottom edge
            // of the splash image with the bottom edge of the about image.
            g.drawImage(middleBackground, xCenter, yCenter + outterBackground.getHeight(), Graphics.LEFT | Graphics.BOTTOM);
            //Place text
            g.setFont(font);
            g.setColor(0x00);
            // The top part has the same width as the about image, so x equals xCenter + 95. For
            // example, a 240 wide screen and a 200 wide image give 20 + 95 = 115.
            g.drawString(new StringBuffer().append("v.").append(AppUtil.getAppVersion()).toString(), ((getWidth() - top.getWidth()) / 2) + 95, yTopCenter + 105 - 15, Graphics.LEFT | Graphics.TOP);
            g.drawString(new StringBuffer().append("PID: ").append(AppUtil.getMidlet().getAppProperty("PID")).toString(), ((getWidth() - top.getWidth()) / 2) + 95, yTopCenter + 105 - 15 + font.getHeight(), Graphics.LEFT | Graphics.TOP);
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
    } //----end method paint
} //----end class SplashCanvas
