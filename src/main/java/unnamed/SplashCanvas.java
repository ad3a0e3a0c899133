/*
 * Shows a full-screen splash: a light grey background, the about image centred, a second image
 * whose bottom edge sits on the about image's bottom edge, and a small black line reading
 * v.<version>(<PID property>) drawn a third of the way across and 40 px below the about image's
 * top. Both images are loaded again on every paint, and any failure is only printed.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashCanvas extends Canvas {

	public SplashCanvas() {
		try {
			setFullScreenMode(true);
		} catch (Exception exc) {
			exc.printStackTrace();
		}
	}

	public final void paint(Graphics g) {
		try {
			javax.microedition.lcdui.Image about = Image.createImage("/res/about.png");
			javax.microedition.lcdui.Image WLM_Splash = Image.createImage("/res/WLM_Splash.png");
			g.setClip(0, 0, this.getWidth(), this.getHeight());
			g.setColor(243,243,243);
			g.fillRect(0, 0, this.getWidth(), this.getHeight());
			int x = (this.getWidth() - about.getWidth()) / 2;
			int y = (this.getHeight() - about.getHeight()) / 2;
			g.drawImage(about, x, y, Graphics.TOP | Graphics.LEFT);
			g.drawImage(WLM_Splash, x, y + about.getHeight(), Graphics.BOTTOM | Graphics.LEFT);
			g.setColor(0,0, 0);
			String version = "v." + AppUtil.getAppVersion() + "(" + AppUtil.getMidlet().getAppProperty("PID") + ")";
			Font small_font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
			g.setFont(small_font);
			g.setColor(0x00000000);
			g.drawString(version,  x + (about.getWidth() / 3), y + 40, Graphics.TOP | Graphics.LEFT );

			System.gc();
		} catch (Exception e) {
			e.getMessage();
			e.printStackTrace();
		}
	}
}
