/*
 * Draws one line of text that is either cut to maxWidth with an ellipsis or, when it overflows and
 * the label is selected and left- or zero-aligned, scrolled sideways by a java.util.Timer. paint
 * recomputes the overflowing flag and calls onShow to start the timer; the timer thread moves
 * scrollOffset and sets dirty, and the next paint draws the text shifted and clipped. onHide
 * cancels the timer and rewinds the offset.
 */
package unnamed;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class ScrollLabel extends Widget2 implements VisibilityListener {
	private boolean overflowing;
	private int maxWidth;
    private int alignment2;
	public java.lang.String text;
	private int scrollOffset = 0;
	private static String ellipsis;
	/**
	 * The first tick waits scrollDelay (1000 ms) and later ticks come every scrollPeriod (100 ms),
	 * each moving scrollStep (2) pixels, so text scrolls at 20 pixels per second.
	 */
	private static int scrollDelay;
	private static int scrollPeriod = 100;
	private Timer scrollTimer;
	private static int scrollStep;

	static 
	{
	   ellipsis = "...";
	   scrollDelay = 1000;
	   scrollStep = 2;
	}

	public ScrollLabel(java.lang.String text, Font font2, int zOrder, int alignment) 
	{
		this(text);
		setFont2(font2);
		setZOrder(zOrder);
		setAlignment(alignment);
	}

	public ScrollLabel(java.lang.String text) 
	{
	   this.overflowing = false;
	   this.maxWidth = Integer.MAX_VALUE;
	   setText(text);
	}

	/**
	 * These static accessors are what the anonymous TimerTask uses to read and change the label's
	 * private state.
	 */
	public static boolean isOverflowing(ScrollLabel scrollLabel) {
	  return scrollLabel.overflowing;
	}

	public static int setScrollOffset(ScrollLabel scrollLabel, int offset) {
	  scrollLabel.scrollOffset = offset;
	  return offset;
	}

	public static int advanceScrollOffset(ScrollLabel scrollLabel, int delta) {
	  return scrollLabel.scrollOffset += delta;
	}

	public static int getScrollStep() {
	  return scrollStep;
	}

	public static int getScrollDelay() {
	  return scrollDelay;
	}

	public final java.lang.String getDisplayName() {
		return text;
	}

	public final void setAlignment(int alignment) {
		this.alignment2 = alignment;
		this.dirty = true;
	}

	/**
	 * Until this is called, maxWidth is Integer.MAX_VALUE, so the label never counts as
	 * overflowing.
	 */
	public void setWidth2(int width) {
		if (width <= 0) {
			throw new IllegalArgumentException();
		} else {
			this.maxWidth = width;
		}
	}

	public void setText(java.lang.String text) {
		this.text = text;
		setHeight(getFont2().stringWidth(text));
		setWidth(getFont2().getHeight());
		dirty = true;
	}

	public void onShow() {
	  if (scrollTimer == null && overflowing && selected && ((alignment2 & Graphics.LEFT) != 0 || alignment2 == 0)) {
		System.out.println("Starting: " + this.toString());
		scrollTimer = new Timer(); 
        // Scrolls the text while it overflows; otherwise pauses, rewinds and pauses again
        scrollTimer.schedule(new TimerTask() { private final ScrollLabel owner = ScrollLabel.this; 
            public final void run() { 
                // Example: text 150 px wide with maxWidth 100 stays overflowing while 150 - offset
                // > 100, so after 25 ticks (offset 50) paint turns it false; the task then waits 1
                // s, rewinds to 0, waits 1 s, and the next paint marks it overflowing again.
                if (isOverflowing(owner)) { 
                    advanceScrollOffset(owner, getScrollStep());
                    owner.dirty = true;
                } else {
                   try {
                      Thread.sleep(getScrollDelay());
                      setScrollOffset(owner, 0);
                      owner.dirty = true;
                      Thread.sleep(getScrollDelay());
                   } catch(Exception e) {
                      e.printStackTrace();
                   }
                } 
            } 
        }, scrollDelay, scrollPeriod);
	  }
	}

	public void onHide() {
	  if (scrollTimer != null) {
	  	 scrollTimer.cancel();
	  	 scrollTimer = null;
	  	 scrollOffset = 0;
	  	 dirty = true;
	  }
	}

	public void paint(Graphics g) {
		if (active) {
		    int clipX = g.getClipX();
		    int clipY = g.getClipY();
		    int clipWidth = g.getClipWidth();
		    int clipHeight = g.getClipHeight();
		    Font oldFont = g.getFont();
		    int posX2 = posX;
		    int posY2 = posY;
		    g.translate(posX2, posY2);
		    // 20 is Graphics.TOP | Graphics.LEFT; other alignments never recompute overflowing.
		    if (alignment2 == 0 || alignment2 == 20) {
			      overflowing = getFont2().stringWidth(text) - scrollOffset > maxWidth;
			      if (overflowing) {
			         onShow();
			      }
			}
		    g.setFont(getFont2());
		    // The value given to setZOrder is used as the drawing colour.
		    g.setColor(getZOrder());
		    if (alignment2 != 0 && (alignment2 & Graphics.LEFT) == 0) {
		        g.drawString(text, 0, 0, alignment2);
		    } else if (scrollTimer != null) {
		  	   g.clipRect(0, 0, maxWidth, getWidth2());
		  	   g.drawString(text, -scrollOffset, 0, 0);
		    } else {
		    	g.drawString(Base64Codec.truncateText(text, ellipsis, getFont2(), maxWidth), 0, 0, 0);
		    } 
		    g.translate(-posX2, -posY2);
		    g.setFont(oldFont);
		    // Restoring the saved clip undoes the clipRect of the scrolling branch.
		    g.setClip(clipX, clipY, clipWidth, clipHeight);
		}
	  // dirty is cleared even when the label is inactive and nothing was drawn.
	  dirty = false;
	}
}
