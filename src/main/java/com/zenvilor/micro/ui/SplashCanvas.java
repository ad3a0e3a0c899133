/*
 * Draws a full-screen splash: a filled background, the logo centered, status text at the bottom
 * center and a progress bar just above it. setProgress stores a percentage and repaints, and paint
 * scales the bar's fill from it.
 */
package com.zenvilor.micro.ui;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashCanvas extends Canvas implements Runnable {
    private boolean ready = false;
    private boolean skipRequested = false;
    private Image logoImage;
    private String appName;
    private String version;
    private String statusText;
    private int progress;
    private int maxProgress = 5;
   
    public SplashCanvas(String appName, String version) {
        this.setFullScreenMode(true);
        try {
            // On failure the stack trace is printed and logoImage stays null.
            logoImage = Image.createImage("/mcool-logo.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
        this.appName = appName;
        this.version = version;
        this.statusText = "";
        this.progress = 0;
    }
    
    /**
     * Expects 0 to 100, since paint fills that percentage of the bar width.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        repaint();
    }

    protected void paint(Graphics g) {
        g.setColor(0xEF6662);
        g.fillRect(0, 0, this.getWidth(), this.getHeight());
       
        // An anchor of 0 is treated as TOP | LEFT, so these offsets are the top-left corner that
        // centers the logo.
        g.drawImage(logoImage, (this.getWidth() - logoImage.getWidth()) / 2,
                    (this.getHeight() - logoImage.getHeight()) / 2, 0);

        g.setColor(0x000000);
        Font font = Font.getDefaultFont();
        g.setFont(font);
        // statusText
        g.drawString(statusText, this.getWidth()/2  , this.getHeight(), Graphics.BOTTOM | Graphics.HCENTER);

        // The bar's top sits the font height plus 10 above the bottom edge, clear of the status
        // line anchored there. With height 320 and a 16 pixel font, the bar spans 294 to 302 and
        // the text 304 to 320.
        int progressBarTopY = this.getHeight() - font.getHeight() - 10 ;
        int progressBarLeftX = 20;
        int progressBarWidth = this.getWidth() - 40 ;
        int progressBarHeight = 8;
        // Multiplies before dividing so integer division keeps precision: width 200 at 33 percent
        // gives 6600 / 100 = 66, whereas 33 / 100 first would give 0.
        int progressBarProgressWidth= progressBarWidth * progress/100;
        g.setColor(0xFFFFFF);
        // The fill is drawn before the outline, so the border stays visible over it.
        g.fillRect(progressBarLeftX, progressBarTopY, progressBarProgressWidth, progressBarHeight);
        g.setColor(0x000000);
        g.drawRect(progressBarLeftX, progressBarTopY, progressBarWidth, progressBarHeight);
    }

    public void start() {
    }

    public void stop() {
    }

    public void run() {
    }

    protected void keyPressed(int keyCode) {
        skipRequested =  true;
    }

    protected void pointerPressed(int i, int i1) {
        skipRequested = true;
    }    
}
