/*
 * Animates a dialog container across one screen edge: style 4 is the left, 8 the right, 16 the top
 * and 32 the bottom, and any other style does not move it. Run from a Timer every 50 ms, each tick
 * moves it part of the way and then recomputes the distance from its real position. An exit slide
 * removes the dialog from the canvas's layer 0 when it ends.
 */
package unnamed;

import java.util.TimerTask;

public final class SlideTask extends TimerTask {
	private int style;
	
	private boolean entering;
	
	private int targetX;
	
	private int targetY;
	
	public int halfHorizontal;
	
	public int halfVertical;
	
	public boolean pendingStart;
	
	public int remainingX;
	
	public int remainingY;
	
	public int originX;
	
	public int originY;
	
	public boolean cancelRequested;
	
	private SelectableContainer item;
	
	private final LayeredCanvas screen;
	
	public SlideTask(final LayeredCanvas screen, final SelectableContainer item, final int style, final boolean entering) {
		this.screen = screen;
		this.pendingStart = true;
		this.cancelRequested = false;
		this.entering = entering;
		this.item = item;
		this.style = style;
		this.originX = item.posX;
		this.originY = item.posY;
		// Entering slides back to the current position, so the item is first moved just off the
		// chosen edge. Example: style 8, screen width 240, posX 20 moves it by 220 to x 240.
		if (entering) {
			this.targetX = item.posX;
			this.targetY = item.posY;
			switch (style) {
				case 4: {
					item.moveBy(-(item.posX + item.getHeight2()), 0);
					break;
				}
				case 8: {
					item.moveBy(screen.getWidth() - item.posX, 0);
					break;
				}
				case 16: {
					item.moveBy(0, -(item.posY + item.getWidth2()));
					break;
				}
				case 32: {
					item.moveBy(0, screen.getHeight() - item.posY);
					break;
				}
				default: {
					break;
				}
			}
		} else {
			switch (style) {
				case 4: {
					this.targetX = -this.item.getHeight2();
					this.targetY = this.item.posY;
					break;
				}
				case 8: {
					this.targetX = screen.getWidth() + this.item.getHeight2();
					this.targetY = this.item.posY;
					break;
				}
				case 16: {
					this.targetX = this.item.posX;
					this.targetY = -this.item.getWidth2();
					break;
				}
				case 32: {
					this.targetX = this.item.posX;
					this.targetY = screen.getHeight() + this.item.getWidth2();
					break;
				}
				default: {
					this.targetX = this.item.posX;
					this.targetY = this.item.posY;
					break;
				}
			}
		}
		this.remainingY = Math.abs(this.item.posY - this.targetY);
		this.remainingX = Math.abs(this.item.posX - this.targetX);
		// Half the starting distance; the exit steps are measured from it.
		this.halfVertical = 1 * this.remainingY / 2;
		this.halfHorizontal = 1 * this.remainingX / 2;
	}
	
	public final void run() {
		// The first tick activates the container that runModal left inactive.
		if (this.pendingStart) {
			this.item.setActive(true);
			this.pendingStart = false;
		}
		if (this.cancelRequested) {
			this.item.setPosition(this.originX, this.originY);
			LayeredCanvas.getAnimationTasks(this.screen).remove(this.item);
			this.screen.markLayersDirty();
			this.cancel();
			return;
		}
		// Snapping to the target removes any leftover distance; an exit then also unregisters
		// itself and restores the origin so the dialog can be shown again in place.
		if (this.remainingX <= 0 && this.remainingY <= 0) {
			this.item.setPosition(this.targetX, this.targetY);
			if (!this.entering) {
				this.screen.removeItemFromLayer(this.item, 0);
				LayeredCanvas.getAnimationTasks(this.screen).remove(this.item);
				this.item.setPosition(this.originX, this.originY);
				this.screen.markLayersDirty();
			}
			this.cancel();
			return;
		}
		final int n = 1 * this.remainingY / 2;
		final int n2 = 1 * this.remainingX / 2;
		int n3;
		int n4;
		if (!this.entering) {
			// Exiting moves by how far half the distance has fallen, at least 1 and at most what
			// remains, so the steps grow. Example: from 200 the steps are 1, 1, 2, 3, 4, 6, 9.
			final int n5 = this.halfVertical - n;
			final int n6 = this.halfHorizontal - n2;
			int n7;
			if (n5 == 0) {
				n7 = 1;
			} else {
				n7 = n5;
			}
			int n8;
			if (n6 == 0) {
				n8 = 1;
			} else {
				n8 = n6;
			}
			n3 = n7;
			if (n7 > this.remainingY) {
				n3 = this.remainingY;
			}
			n4 = n8;
			if (n8 > this.remainingX) {
				n4 = this.remainingX;
			}
		} else {
			// Entering moves half the remaining distance, at least 1. Example: 220, 110, 55, 28,
			// 14 and so on down to 0.
			int n9;
			if (n == 0) {
				n9 = 1;
			} else {
				n9 = n;
			}
			int n10;
			if (n2 == 0) {
				n10 = 1;
			} else {
				n10 = n2;
			}
			n3 = n9;
			n4 = n10;
		}
		if (this.entering) {
			switch (this.style) {
				case 4: {
					this.item.moveBy(n4, 0);
					break;
				}
				case 8: {
					this.item.moveBy(-n4, 0);
					break;
				}
				case 16: {
					this.item.moveBy(0, n3);
					break;
				}
				case 32: {
					this.item.moveBy(0, -n3);
					break;
				}
				default: {
					break;
				}
			}
		} else {
			switch (this.style) {
				case 4: {
					this.item.moveBy(-n4, 0);
					break;
				}
				case 8: {
					this.item.moveBy(n4, 0);
					break;
				}
				case 16: {
					this.item.moveBy(0, -n3);
					break;
				}
				case 32: {
					this.item.moveBy(0, n3);
					break;
				}
				default: {
					break;
				}
			}
		}
		this.remainingY = Math.abs(this.item.posY - this.targetY);
		this.remainingX = Math.abs(this.item.posX - this.targetX);
		// Wakes any thread waiting on this task when a cancel was requested during the tick.
		if (this.cancelRequested) {
			synchronized (this) {
				this.notifyAll();
			}
		}
	}
}
