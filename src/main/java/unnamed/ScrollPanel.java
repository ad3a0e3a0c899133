/*
 * Shows text as a vertically scrolling stack of wrapped lines, with a progress bar as scroll
 * indicator when the text overflows. setText wraps the text into one label per line, sums their
 * heights and resets all offsets. The line-step methods move focusedLine and compute targetOffset
 * under the lock, then either snap to it or start a thread that eases currentOffset toward it.
 * paint draws the group through a viewport starting at currentOffset, so that value alone decides
 * what is visible.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ScrollPanel extends Widget implements Runnable,
		VisibilityListener {
	private WidgetGroup content;
	private boolean scrolling;
	/**
	 * Guards targetOffset, currentOffset and focusedLine, which key handlers and the scroll thread
	 * both change.
	 */
	private Object lock;
	private ProgressBar scrollBar;
	/**
	 * The pixel offset being scrolled to; currentOffset is what is painted and trails it while
	 * animating.
	 */
	private int targetOffset;
	private int contentHeight;
	private int currentOffset;
	private int viewHeight;
	private int textWidth;
	private int paddingX;
	private int paddingY;
	private int focusedLine;
	private Thread scrollThread;
	private int scrollDirection;

	private ScrollPanel(int height, int width, int paddingRight,
			int paddingLeft, int paddingTop, int paddingBottom) {
		this.scrolling = false;
		this.content = new WidgetGroup(0);
		this.lock = new Object();
		this.setHeight(height);
		this.setWidth(width);
		// Lines are wrapped to the first argument less both horizontal paddings and the scroll
		// bar's width.
		this.textWidth = height - paddingRight - paddingLeft
				- ProgressBar.getHorizontalWidth();
		this.viewHeight = width - paddingTop - paddingBottom;
		this.paddingX = paddingRight;
		this.paddingY = paddingLeft;
	}

	private ScrollPanel(int height, int width, int padding) {
		this(height, width, padding, padding, padding, padding);
	}

	public ScrollPanel(int width, int height, int alignment, String text) {
		// The third argument becomes all four paddings.
		this(width, height, alignment);
		setText(text);
	}

	/**
	 * This must not be called from the scroll thread, which would then wait for itself forever.
	 * The wait ends once `run` sees `scrolling` cleared, which is at most one `animationDelay`-millisecond
	 * sleep later.
	 */
	private void cancelScroll() {
		if (this.scrollThread != null && this.scrolling) {
			this.scrolling = false;
			while (this.scrollThread.isAlive()) {
				try {
					Thread.currentThread().sleep(10);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			this.scrollThread = null;
		}
		System.out.println("-----------------scroll canceled--------------");
	}

	public final String getDisplayName() {
		StringBuffer buffer = new StringBuffer();
		Enumeration elements = this.content.elements();
		while (elements.hasMoreElements()) {
			ScrollLabel label = (ScrollLabel) elements.nextElement();
			buffer.append(label.text);
		}
		return buffer.toString();
	}

	public final void setBounds(int startX, int startY, int width, int height) {
		// Only startX 1 or 2 is acted on; getState picks page up (1), page down (2), one line down
		// (3) or up (4), with selectable as the animate flag.
		if (startX == 1 || startX == 2) {
			if (hasState(startY)) {
				switch (getState(startY)) {
				case 1: {
					setPressed(selectable);
					return;
				}
				case 2: {
					setHighlighted(selectable);
					return;
				}
				case 3: {
					onKey(selectable);
					return;
				}
				case 4: {
					handlePointer(selectable);
					return;
				}
				default: {
					return;
				}
				}
			}
		}
	}

	public final boolean onKey(boolean animate) {
		synchronized (this.lock) {
			if (this.focusedLine >= this.content.count() - 1
					|| this.viewHeight > this.contentHeight) {
				return false;
			}
			// advance until the next line's bottom lies below the visible area
			int delta;
			for (delta = -1; delta <= 0; delta = (this.focusedLine + 1)
					* getFont2().getHeight()
					- (this.viewHeight + this.targetOffset)) {
				this.focusedLine++;
			}
			this.targetOffset += delta;
			System.out
					.println(new StringBuffer().append("Next: Focused line: ")
							.append(this.focusedLine).append(" offset: ")
							.append(this.targetOffset).toString());
		}
		// A thread already running reads the new targetOffset on its next step, so no second
		// thread starts.
		if (animate && !this.scrolling) {
			this.scrollThread = new Thread(this);
			this.scrolling = true;
			this.scrollThread.start();
		} else if (!animate) {
			finishScroll();
		}
		this.dirty = true;
		return true;
	}

	public final void setHighlighted(boolean animate) {
		// Steps one line fewer than fit in view, e.g. 2 for viewHeight 35 and font height 10,
		// stopping early at the end.
		int temp = this.viewHeight / getFont2().getHeight() - 1;
		for (int i = 0; i < temp; i++) {
			if (!onKey(animate)) {
				return;
			}
		}
	}

	public final void setPressed(boolean animate) {
		int temp = this.viewHeight / getFont2().getHeight() - 1;
		for (int i = 0; i < temp; i++) {
			if (!handlePointer(animate)) {
				return;
			}
		}
	}

	public final boolean handlePointer(boolean animate) {
		synchronized (this.lock) {
			if (this.focusedLine <= 0 || this.viewHeight > this.contentHeight) {
				return false;
			}
			// step back until the focused line starts above the current offset
			int delta;
			for (delta = -1; delta <= 0; delta = this.targetOffset
					- this.focusedLine * getFont2().getHeight()) {
				this.focusedLine--;
			}
			// This aligns the line's top with the view's top, so focusedLine is the top visible
			// line here but the bottom one after onKey.
			this.targetOffset = this.focusedLine * getFont2().getHeight();
			System.out
					.println(new StringBuffer().append("Prev: Focused line: ")
							.append(this.focusedLine).append(" offset: ")
							.append(this.targetOffset).toString());
		}
		if (animate && !this.scrolling) {
			this.scrollThread = new Thread(this);
			this.scrolling = true;
			this.scrollThread.start();
		} else if (!animate) {
			finishScroll();
		}
		this.dirty = true;
		return true;
	}

	public final void run() {
		try {
			// This local holds the remaining distance, not the target.
			int targetOffset = 0;
			while (this.scrolling) {
				synchronized (this.lock) {
					targetOffset = this.targetOffset - this.currentOffset;
					if (targetOffset == 0) {
						break;
					}
					System.out.println(targetOffset);
					this.scrollDirection = targetOffset
							/ Math.abs(targetOffset);
					// move a quarter of the remaining distance, at least one pixel
					int targetOffsetAbs = 1 * Math.abs(targetOffset) / 4;
					// A remaining 40 pixels moves 10, then 30 moves 7; under 4 the quarter is 0,
					// so it becomes 1.
					if (targetOffsetAbs == 0) {
						targetOffsetAbs = 1;
					}
					this.currentOffset += this.scrollDirection
							* targetOffsetAbs;
					if ((this.scrollDirection == -1 && this.currentOffset < this.targetOffset)
							|| (this.scrollDirection == 1 && this.currentOffset > this.targetOffset)) {
						this.currentOffset = this.targetOffset;
						break;
					}
					if (this.scrollBar != null) {
						// scrollBar exists only when contentHeight exceeds viewHeight, so the
						// divisor is positive; offset 5 of 40 pixels in a 35-pixel view gives 100.
						this.scrollBar
								.setProgress(100 * this.currentOffset
										/ (this.contentHeight - this.viewHeight));
					}
					this.dirty = true;
				}
				// Sleeping outside the lock lets key handlers change targetOffset mid-animation.
				try {
					Thread.currentThread().sleep(this.animationDelay);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Whether the loop arrived or cancelScroll cleared scrolling, the view snaps to
			// targetOffset.
			finishScroll();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		this.dirty = true;
	}

	private void setText(String text) {
		// The thread is stopped first so it cannot move offsets while they are reset.
		cancelScroll();
		this.currentOffset = 0;
		this.targetOffset = 0;
		this.focusedLine = 0;
		this.contentHeight = 0;
		this.currentOffset = 0;
		this.content.clearItems();
		Vector lines = Base64Codec.wrapText(text, getFont2(), this.textWidth);
		int fontHeight = getFont2().getHeight();
		Enumeration elements = lines.elements();
		while (elements.hasMoreElements()) {
			this.content.addItem(new ScrollLabel((String) elements
					.nextElement(), getFont2(), getZOrder(), 0));
			this.contentHeight += fontHeight;
		}
		// Paint and the progress updates test scrollBar for null.
		if (this.contentHeight > this.viewHeight) {
			this.scrollBar = new ProgressBar(this.contentHeight,
					this.viewHeight, getWidth2(), 0);
		} else {
			this.scrollBar = null;
		}
		this.dirty = true;
	}

	public final void onShow() {
	}
	

	public final void onHide() {
		cancelScroll();
	}

	private void finishScroll() {
		this.currentOffset = this.targetOffset;
		this.scrolling = false;
		if (this.scrollBar != null) {
			this.scrollBar.setProgress((100 * this.currentOffset)
					/ (this.contentHeight - this.viewHeight));
		}
	}

	public final void paint(Graphics g) {
		if (this.active) {
			int startX = this.posX;
			int startY = this.posY;
			g.translate(startX, startY);
			// alignment serves as the fill colour; -1 means no background.
			if (this.alignment != -1) {
				g.setColor(this.alignment);
				g.fillRect(0, 0, getHeight2(),
						getWidth2());
			}
			// Starting the viewport at currentOffset is what makes the text appear scrolled.
			this.content.setViewport(0, this.currentOffset, this.textWidth,
					this.viewHeight);
			if (this.active2) {
				this.content.paintRowStripes(g, this.paddingX, this.paddingY);
			}
			this.content.paint(g, this.paddingX, this.paddingY);
			if (this.scrollBar != null) {
				this.scrollBar.setPosition(getHeight2()
						- this.scrollBar.getHeight2(), 0);
				this.scrollBar.paint(g);
			}
			g.translate(-startX, -startY);
		}
		this.dirty = false;
	}
}
