/*
 * Full-screen splash canvas that paints a white background and the about image, split into a
 * 50-pixel header and the body below it. It adds a splash image aligned to the about image's
 * bottom, plus version and PID text. Images load on the first paint and are kept for later paints.
 */
package app.ui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashCanvas extends Canvas {

    /**
     * Proportional face, plain style and small size, in MIDP Font constants.
     */
    Font font = Font.getFont(64, 0, 8);
    Image aboutImage, headerImage, bodyImage, splashImage;

    public SplashCanvas(final Config config) {
        try {
            setFullScreenMode(true);

        }
        catch (final Exception ee) {
            ee.printStackTrace();
            return;
        }
    }

    protected final void paint(final Graphics g) {
        try {
            g.setClip(0, 0, getWidth(), getHeight());
            g.setColor(255, 255, 255);
            g.fillRect(0, 0, getWidth(), getHeight());

            // A missing resource makes createImage throw; the catch below prints it and the screen
            // stays white.
            if (null == aboutImage) {
                aboutImage = Image.createImage("/res/about.png");
            }
            if (null == headerImage) {
                headerImage = Image.createImage(aboutImage, 0, 0, aboutImage
                        .getWidth(), 50, 0);
            }
            if (null == bodyImage) {
                bodyImage = Image.createImage(aboutImage, 0, 50, aboutImage
                        .getWidth(), aboutImage.getHeight() - 50, 0);
            }
            if (null == splashImage) {
                splashImage = Image.createImage("/res/WLM_Splash.png");
            }

            // x and y centre the whole about image. The header is then raised by one font height
            // while the body stays at h + 50, which leaves a font-high gap for the text.
            int x = (getWidth() - aboutImage.getWidth()) / 2;
            int y = (getHeight() - aboutImage.getHeight()) / 2;
            final int h = y;
            g.setFont(font);
            g.setColor(0x000000);
            y -= font.getHeight();
            g.drawImage(headerImage, x, y, Graphics.LEFT | Graphics.TOP);
            g.drawImage(bodyImage, x, h + 50, Graphics.LEFT | Graphics.TOP);
            y += 50;
            g.drawImage(splashImage, x, h + aboutImage.getHeight(),
                    Graphics.LEFT | Graphics.BOTTOM);

            // The text starts 66 pixels right of the header's left edge, half a font height above
            // the gap's top at h + 50 - font height. The PID line follows one font height minus 3
            // pixels lower.
            x = 66 + (getWidth() - headerImage.getWidth()) / 2;
            y += (0 - font.getHeight() / 2);
            final String versionStr =
                    new StringBuffer().append("v.").append(
                            AppHost.getMsnVersion()).toString();
            final String pidStr =
                    new StringBuffer().append("PID: ").append(
                            AppHost.getMidlet().getAppProperty("PID"))
                            .toString();
            g.drawString(versionStr, x, y, Graphics.LEFT | Graphics.TOP);
            y -= 3;
            g.drawString(pidStr, x, y + font.getHeight(), Graphics.LEFT
                    | Graphics.TOP);

            System.gc();
        }
        catch (final Exception ee) {
            ee.printStackTrace();
            return;
        }
    }

    /**
     * Does nothing; paint reads getWidth and getHeight on every call, so a size change needs no
     * extra state.
     */
    protected final void sizeChanged(final int w, final int h) {
    }
}
