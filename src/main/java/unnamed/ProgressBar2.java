/*
 * Paints a vertical scroll bar from rows of the AppUtil.separator image: the track repeats one
 * row, the ends use an 11-row cap, and paintThumb builds the thumb from edge, fill and grip rows.
 * The static width is read from that image when the class initializes, so the image must be loaded
 * before this class is first used.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class ProgressBar2 {
	
	private int thumbHeight = 0;

	public boolean selected = false;

	private boolean pressed = false;
	
	private int thumbY;
	
	private int height;
	
	public final static int width = AppUtil.separator.getWidth();

	public ProgressBar2() {
		thumbY = 0;
	}
	
	public static int getWidth() {
		return width;
	}
	
	public final void paintScrollBar(final Graphics g, final int x, final int y, final int height, final int thumbPosition, final int thumbSize) {
		this.height = height;
		g.getColor();
		g.getFont();
		
		final int width = AppUtil.separator.getWidth();
		
		for (int i = y; i < (y + this.height); i++) {
			g.drawRegion(AppUtil.separator, 0, 11, width, 1, Sprite.TRANS_NONE, x, i, 0);
		}
		
		if ((pressed == true) || (selected == true)) {
			paintThumb(g, x, y, thumbPosition, thumbSize, true);
		} else {
			paintThumb(g, x, y, thumbPosition, thumbSize, false);
		}
		
		// The caps are drawn last, over the track and thumb; the bottom one is the top cap rotated
		// 180 degrees and mirrored.
		g.drawRegion(AppUtil.separator, 0, 0, AppUtil.separator.getWidth(), 11, Sprite.TRANS_NONE, x, y, 0);
		g.drawRegion(AppUtil.separator, 0, 0, AppUtil.separator.getWidth(), 11, Sprite.TRANS_MIRROR_ROT180, x, y + (this.height - 11), 0);
	}
	
	private void paintThumb(final Graphics g, final int x, final int y, final int thumbPosition, final int thumbSize, final boolean selected) {
		final int offset = 0;
		// Position and size are percentages of the track, which is the height less 11 pixels at
		// each end: height 122, position 95 and size 20 give a 20-pixel thumb at y + 106, which
		// the check below pulls up to y + 91 so it stays inside the track.
		final int trackLength = (this.height - ((1 + 10 + offset) * 2));

		thumbY = y + (1 + 10 + offset) + ((thumbPosition * trackLength) / 100);
		thumbHeight = ((thumbSize * trackLength) / 100);

		// Raised to 14 pixels, the two edges plus the 12-row grip, if smaller; otherwise capped at
		// the track length.
		if (thumbHeight < 14) {
			thumbHeight = 14;
		} else if (thumbHeight > trackLength) {
			thumbHeight = trackLength;
		}

		if ((thumbY + thumbHeight) > (y + this.height - (1 + 10 + offset))) {
			thumbY = y + this.height - (1 + 10 + offset) - thumbHeight;
		}

		// middle is the rows left after the grip and the two edges, split above and below the
		// grip, the lower half taking the odd row if there is one.
		int middle = thumbHeight - 12 - 2;
		
		final int width = AppUtil.separator.getWidth();
		
		// top edge, stretched halves, grip in the middle, bottom edge
		int y2 = thumbY;
		// For a 20-pixel thumb, middle is 6: the edge is at thumbY, fill at 1 to 3, the grip at 4
		// to 15, fill at 16 to 18 and the bottom edge at 19.
		g.drawRegion(AppUtil.separator, 0, 12, width, 1, Sprite.TRANS_NONE, x, y2, 0);
		y2++;
		for (; y2 <= thumbY + (middle / 2); y2++) {
			g.drawRegion(AppUtil.separator, 0, 13, width, 1, Sprite.TRANS_NONE, x, y2, 0);
			g.drawRegion(AppUtil.separator, 0, 13, width, 1, Sprite.TRANS_NONE, x, y2 + (middle / 2) + 12, 0);
			g.drawRegion(AppUtil.separator, 0, 13, width, 1, Sprite.TRANS_NONE, x, y2 + (middle - (middle / 2)) + 12, 0);
		}
		
		g.drawRegion(AppUtil.separator, 0, 13, width, 12, Sprite.TRANS_NONE, x, y2, 0);
		
		g.drawRegion(AppUtil.separator, 0, 12, width, 1, Sprite.TRANS_NONE, x, y2 + (12 + (middle - (middle / 2))), 0);
	}
}
