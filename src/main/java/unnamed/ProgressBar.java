/*
 * Draws a bar whose fill segment slides along a track, with optional end labels. The constructor
 * sizes the widget from the shared static images or from UiTheme.itemSpacing, and may create the
 * labels. It then shortens the track by the label space and calls setRange, which sets the fill
 * length as a share of the track. setProgress places that fill as a percentage of the free track,
 * and paint draws track, fill and labels from these values. Orientation 0 moves the fill along the
 * y axis; any other value moves it along x.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ProgressBar extends Widget2 {
    /**
     * The image fields are static, so every bar shares them; when labelImage is null no labels are
     * created and textOffset stays 0.
     */
    private static int sliderHeight;
    private static int sliderWidth;
    private static Image labelImage;
    private static Image horizontalImage;
    private static Image verticalImage;
    
    private int orientation;
    private int textOffset;
    private int trackLength; /** The length of the track. */
    private TextLabel startLabel;
    private TextLabel endLabel;
    private int fillLength;
    private int fillOffset = 0;

    public ProgressBar(int max, int initialValue, int trackLength, int orientation) {
        this.orientation = orientation;
        this.trackLength = trackLength;

        if (this.orientation == 0) {
            if (ProgressBar.horizontalImage != null) {
                this.setHeight(ProgressBar.horizontalImage.getWidth());
            } else {
                this.setHeight(UiTheme.itemSpacing);
            }
            this.setWidth(trackLength);

            if (ProgressBar.labelImage != null) {
                this.createLabels();
            }
        } else {
            if (ProgressBar.verticalImage != null) {
                this.setWidth(ProgressBar.verticalImage.getHeight());
            } else {
                this.setWidth(UiTheme.itemSpacing);
            }
            this.setHeight(trackLength);

            if (ProgressBar.labelImage != null) {
                this.createLabels();
            }
        }

        if (ProgressBar.labelImage != null) {
            // createLabels has set textOffset by this point, and the track loses that extent at
            // each end. This must happen before setRange so the fill length is computed from the
            // shortened track.
            this.trackLength -= 2 * this.textOffset;
        }

        this.setRange(max, initialValue);
    }

    private void createLabels() {
        this.startLabel = new TextLabel("");
        this.startLabel.setImage(ProgressBar.labelImage, ProgressBar.sliderWidth, ProgressBar.sliderHeight);
        if (this.orientation == 0) {
            this.startLabel.setTransform(3);
        } else {
            this.startLabel.setTransform(5);
        }

        this.endLabel = new TextLabel("");
        this.endLabel.setImage(ProgressBar.labelImage, ProgressBar.sliderWidth, ProgressBar.sliderHeight);
        if (this.orientation == 1) {
            this.endLabel.setTransform(6);
        }

        // The start label's getHeight2 becomes the gap kept before the track at each end.
        this.textOffset = this.startLabel.getHeight2();
    }

    public static int getHorizontalWidth() {
        if (ProgressBar.horizontalImage != null) {
            return ProgressBar.horizontalImage.getWidth();
        } else {
            return UiTheme.itemSpacing;
        }
    }

    /**
     * showBorder selects a themed icon stretched over the fill area; otherwise a plain linkColor
     * rectangle of thickness itemSpacing is drawn.
     */
    private void paintFill(Graphics g, int x, int y) {
        if (this.orientation == 0) {
            if (!UiTheme.showBorder) {
                g.setColor(UiTheme.linkColor);
                g.fillRect(x, y, UiTheme.itemSpacing, this.fillLength);
            } else {
                UiTheme.drawIcon(3, g, x, y, this.getHeight2(), this.fillLength);
            }
        } else {
            if (UiTheme.showBorder) {
                UiTheme.drawIcon(7, g, x, y, this.fillLength, this.getWidth2());
            } else {
                g.setColor(UiTheme.linkColor);
                g.fillRect(x, y, this.fillLength, UiTheme.itemSpacing);
            }
        }
    }

    /**
     * i is a percentage from 0 to 100 of the track length not covered by the fill. For example,
     * trackLength 80, fillLength 26 and i 50 give 50 * 54 / 100 = 27.
     */
    public final void setProgress(int i) {
        if (i > 100 || i < 0) {
            throw new IllegalArgumentException();
        } else {
            this.fillOffset = i * (this.trackLength - this.fillLength) / 100;
            this.dirty = true;
        }
    }

    /**
     * An integer percentage is taken first, then the track is scaled: trackLength 80, max 3 and
     * value 1 give 100 / 3 = 33 and 80 * 33 / 100 = 26. A max of 0 throws ArithmeticException, and
     * the result is raised to at least UiTheme.lineHeight. fillOffset is not recomputed here, so
     * it keeps its old value until setProgress runs.
     */
    public final void setRange(int max, int value) {
        if (value > max) {
            throw new IllegalArgumentException();
        } else {
            this.fillLength = this.trackLength * (100 * value / max) / 100;
            this.fillLength = this.fillLength < UiTheme.lineHeight ? UiTheme.lineHeight : this.fillLength;
        }
    }

    public final void paint(Graphics g) {   
        if (this.active) {     
            if (this.orientation == 0) {
                if (ProgressBar.horizontalImage != null) {
                    GfxUtil.drawRepeated(g, ProgressBar.horizontalImage, this.posX, this.posY + this.textOffset, this.trackLength, true);
                } else {
                    g.setColor(UiTheme.hoverColor);
                    g.fillRect(this.posX, this.posY + this.textOffset, this.getHeight2(), this.getWidth2());
                }
                this.paintFill(g, this.posX, this.posY + this.fillOffset + this.textOffset);

                if (ProgressBar.labelImage != null) {
                    this.endLabel.setPosition(this.posX, this.posY);
                    this.endLabel.paint(g);    
                    // The start label sits past the end label and the whole track, at the far end
                    // of the bar.
                    this.startLabel.setPosition(this.posX, this.posY + this.endLabel.getWidth2() + this.trackLength);
                    this.startLabel.paint(g);   
                }
            } else {
                if (ProgressBar.verticalImage != null) {
                    GfxUtil.drawRepeated(g, ProgressBar.verticalImage, this.posX + this.textOffset, this.posY, this.trackLength, false);
                } else {
                    g.setColor(UiTheme.hoverColor);
                    g.fillRect(this.posX + this.textOffset, this.posY, this.trackLength, UiTheme.itemSpacing);
                }
                this.paintFill(g, this.posX + this.fillOffset + this.textOffset, this.posY);

                if (ProgressBar.labelImage != null) {
                    this.endLabel.setPosition(this.posX, this.posY);
                    this.endLabel.paint(g);   
                    this.startLabel.setPosition(this.posX + this.endLabel.getHeight2() + this.trackLength, this.posY);
                    this.startLabel.paint(g);           
                }
            }
        } 
        // dirty is cleared even when the bar is inactive and nothing was drawn.
        this.dirty = false;
    }
}
