package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen extends Canvas implements Runnable {

    private Image logo;
    private String message;
    private int progress;

    public SplashScreen(String name, String vendor) {
        this.setFullScreenMode(true);
        try {
            logo = Image.createImage("/mcool-logo.png");
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        message = "";
        progress = 0;
    }

    /**
     * progress is a percentage: 0 draws an empty bar and 100 a full one.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        this.repaint();
    }

    protected void keyPressed(int keyCode) {
        // make sure that we can't be dismissed by any key code
    }

    protected void pointerPressed(int x, int y) {
        // make sure that we can't be dismissed by any pointer event
    }

    protected void paint(Graphics g) {
        // Draw the background
        g.setColor(0xEF6662);
        g.fillRect(0, 0, this.getWidth(), this.getHeight());
        // Draw the logo
        g.drawImage(logo, (this.getWidth() - logo.getWidth()) / 2,
                (this.getHeight() - logo.getHeight()) / 2,
                0);
        // Draw the message text
        g.setColor(0x000000);
        g.setFont(Font.getDefaultFont());
        // Anchored at the bottom centre, so the text sits on the lower edge below the bar.
        g.drawString(message, this.getWidth() / 2, this.getHeight(),
                Graphics.HCENTER | Graphics.BOTTOM);
        // Draw the progress bar
        int barY = this.getHeight() - Font.getDefaultFont().getHeight() - 10;
        int barWidth = this.getWidth() - 40;
        // Multiply before dividing so integer division keeps precision. For example, a width of
        // 240 gives barWidth 200, and progress 50 gives a fill of 100.
        int fillWidth = barWidth * progress / 100;
        g.setColor(0xffffff);
        g.fillRect(20, barY, fillWidth, 8);
        g.setColor(0x000000);
        g.drawRect(20, barY, barWidth, 8);
    }

    public void run() {
    }
}
