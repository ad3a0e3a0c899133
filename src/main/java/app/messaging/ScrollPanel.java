/*
 * Vertical list widget that clips its children to a fixed rectangle and scrolls them by moving
 * every child's position. draw paints each child, which must be a WrappedTextItem, and once
 * setScrollPos has reported content taller than the panel it creates a ScrollBar and derives the
 * thumb size and position from scrollOffset. onSelect moves the selection on up and down keys,
 * shifts all children by scrollStep while the list overflows, and passes other keys to the
 * selected child. layout resets the list and scroll state before it is refilled through addChild.
 */
package app.messaging;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class ScrollPanel extends Widget
{
	public static int maxVisibleRows = 4;
	/**
	 * Pixel gap added below the last child in the overflow test, and part of the band the up key
	 * checks.
	 */
	public static int rowGap = 5;
	/**
	 * Pixels every child moves per up or down key press; scrollOffset changes by the same amount.
	 */
	private static int scrollStep = 16;
	/**
	 * Total distance the children have been shifted up, 0 at the top; drives the thumb position.
	 */
	private int scrollOffset = 0;
	private Vector children;
	/**
	 * Content height set by setScrollPos; the scroll bar appears only when this exceeds the panel
	 * height.
	 */
	private int scrollPos = 0;
	private ScrollBar scrollBar;

	/**
	 * Whether the scroll bar still has to be created
	 */
	private boolean needsScrollBar = true;

	/**
	 * Index of the highlighted child; package-visible, and also set directly from number keys.
	 */
	int selectedIndex;
	private int height;
	private int width;
	private ResultCallback listener;
	/**
	 * Thumb offset from the last draw where it still fit the track, reused while the thumb would
	 * run past the end.
	 */
	private int lastScroll = 0;

	public ScrollPanel(int posX, int posY, int width, int height)
	{
		this.posX = posX;
		this.posY = posY;
		this.width = width;
		this.height = height;
		this.children = new Vector(3);
		this.selectedIndex = 0;
		this.active = true;
	}

	public final void addChild(Widget child)
	{
		this.children.addElement(child);
	}

	/**
	 * Measured from the panel top to the bottom of the last child, so it includes the current
	 * scroll shift; the list must not be empty.
	 */
	public final int getContentHeight()
	{
		return ((Widget) this.children.lastElement()).posY
				+ ((Widget) this.children.lastElement()).getPreferredHeight()
				- this.posY;
	}

	public final void setScrollPos(int pos)
	{
		this.scrollPos = pos;
	}

	public final void draw(Graphics g)
	{
		this.saveState(g);

		g.setClip(this.posX, this.posY, this.width + 1, this.height);

		WrappedTextItem item = null;

		for (int i = 0; i < this.children.size(); i++)
		{
			item = (WrappedTextItem) this.children.elementAt(i);

			// The bar is created lazily inside the loop, so only when there is at least one child,
			// and only once until layout sets needsScrollBar again.
			if (this.needsScrollBar && this.scrollPos > this.height)
			{
				this.scrollBar = new ScrollBar();
				this.needsScrollBar = false;
			}

			if (this.selectedIndex == i)
			{
				item.setSelected(true);
			}

			item.draw(g);
		}

		this.restoreState(g);

		if (this.scrollBar != null)
		{
			// Work out the thumb size and position from the scrolled distance
			int thumbSize = 14;
			// The track is the bar height less 24 and less the 14-pixel minimum thumb.
			int trackLength = this.scrollBar.getHeight() - 24 - 14;
			int overflow = this.scrollPos - this.height;
			int remainder = 0;
			int stepsPerPixel;

			// Example: with a track of 60 and overflow 20 the thumb grows to 14 + 40 = 54 and
			// moves one pixel per scrolled pixel; with overflow 130 the thumb stays 14,
			// stepsPerPixel is 2 and remainder 10.
			if (overflow < trackLength)
			{
				thumbSize = 14 + (trackLength - overflow);
				stepsPerPixel = 1;
			}
			else
			{
				stepsPerPixel = overflow / trackLength;
				remainder = overflow % trackLength;
			}

			int thumbOffset;

			if (this.scrollOffset != 0 && stepsPerPixel != 0)
			{
				thumbOffset = this.scrollOffset / stepsPerPixel;
			}
			else
			{
				thumbOffset = 0;
			}

			// Near the end the thumb holds its last position until the unscrolled overflow drops
			// to the remainder, then follows that remaining distance so it reaches the track end.
			if (thumbOffset < trackLength - remainder)
			{
				this.lastScroll = thumbOffset;
			}
			else if (thumbOffset >= trackLength - remainder
					&& overflow - this.scrollOffset > remainder)
			{
				thumbOffset = this.lastScroll;
			}
			else if (thumbOffset > trackLength - remainder
					&& overflow - this.scrollOffset <= remainder)
			{
				thumbOffset = trackLength - (overflow - this.scrollOffset);
			}

			// The thumb position adds posY, 12 and thumbSize, then is clamped to 12 pixels above
			// the panel bottom.
			int thumbY = thumbOffset + this.posY + 12 + thumbSize;

			if (thumbY > this.posY + this.height - 12)
			{
				thumbY = this.posY + this.height - 12;
			}

			this.scrollBar
					.draw(g,
							this.posX + this.width + 1,
							this.posY,
							this.height,
							thumbY,
							thumbSize);
		}
	}

	protected final void onSelect(int keyCode)
	{
		// currently selected item
		int tempIndex;

		if (this.children.size() > 0)
		{
			// Go Down
			if (keyCode == -2)
			{
				// Down advances only when containsY reports true for the current item with the
				// panel's top and height; otherwise the key only scrolls.
				tempIndex = selectedIndex;

				if (tempIndex
						+ 1 < this.children.size())
				{
					if (((WrappedTextItem) this.children
							.elementAt(this.selectedIndex)).containsY(this.posY,
									this.height))
					{
						tempIndex++;
					}
				}
			}
			// Go Up
			else if (keyCode == -1
					&& this.selectedIndex > 0)
			{
				tempIndex = selectedIndex;

				WrappedTextItem lastItem = (WrappedTextItem) this.children
						.elementAt(this.selectedIndex - 1);

				// Up moves back only if the previous item passes containsRect for the panel or
				// overlapsRow for a band of rowGap + 2 at the top.
				if (lastItem.containsRect(this.posX,
						this.posY,
						this.width,
						this.height)
						|| lastItem.overlapsRow(this.posY, rowGap + 2))
				{
					tempIndex--;
				}
			}
			else
			{
				tempIndex = selectedIndex;
			}

			this.selectedIndex = tempIndex;

			WrappedTextItem firstItem;
			WrappedTextItem lastItem;

			// Go Down
			if (-2 == keyCode)
			{
				lastItem = (WrappedTextItem) this.children
						.lastElement();

				// Scrolling down continues only while the last child's bottom plus rowGap lies
				// below the panel bottom.
				if (lastItem.posY + lastItem.getPreferredHeight()
						+ rowGap > this.posY
						+ this.height)
				{
					for (int i = 0; i < this.children.size(); i++)
					{
						WrappedTextItem itemToShift = (WrappedTextItem) this.children
								.elementAt(i);

						itemToShift
								.setBounds(itemToShift.posX,
										itemToShift.posY - scrollStep,
										itemToShift.getWidth(),
										itemToShift
												.getPreferredHeight());
					}

					this.scrollOffset += scrollStep;
				}
			}
			// Go Up
			else if (-1 == keyCode)
			{
				firstItem = (WrappedTextItem) this.children
						.firstElement();

				// Scrolling up stops once the first child is back at or below the panel top.
				if (firstItem.posY < this.posY)
				{
					for (int i = 0; i < this.children.size(); i++)
					{
						WrappedTextItem itemToShift = (WrappedTextItem) this.children
								.elementAt(i);

						itemToShift
								.setBounds(itemToShift.posX,
										itemToShift.posY + scrollStep,
										itemToShift.getWidth(),
										itemToShift
												.getPreferredHeight());
					}

					this.scrollOffset -= scrollStep;
				}
			}

			// Every child is deselected before the current one is marked, so only one shows as
			// selected.
			for (int i = 0; i < this.children.size(); i++)
			{
				((WrappedTextItem) this.children.elementAt(i))
						.setSelected(false);
			}

			((WrappedTextItem) this.children
					.elementAt(this.selectedIndex)).setSelected(true);
		}

		// Arrow keys -1 to -4 are never forwarded to children.
		if (-2 != keyCode && -1 != keyCode && -3 != keyCode && -4 != keyCode)
		{
			// On screen state 56, digits 1 to 9 map to indexes 0 to 8 and 0 maps to 9, e.g.
			// KEY_NUM3 gives 2; command 23 is then issued instead of forwarding the key.
			if (Canvas.KEY_NUM0 <= keyCode && Canvas.KEY_NUM9 >= keyCode
					&& this.owner.controller.getScreenState() == 56)
			{
				// Number keys pick an item directly
				this.selectedIndex = keyCode - Canvas.KEY_NUM0 - 1;

				if (-1 == this.selectedIndex)
				{
					this.selectedIndex = 9;
				}

				this.owner.controller.handleCommand(23, 0);

				return;
			}

			// Nothing is forwarded when the list is empty.
			if (0 == this.children.size()
					|| null == this.children
					.elementAt(this.selectedIndex))
			{
				return;
			}

			((Widget) this.children.elementAt(this.selectedIndex)).onSelect(keyCode);
		}

	}

	public final void notifyListener()
	{
		if (null != this.listener)
		{
			this.listener.onResult(this);
		}
	}

	public final void setListener(ResultCallback resultCallback)
	{
		this.listener = resultCallback;
	}

	/**
	 * Clears children and scroll state; the next draw that sees an overflowing scrollPos builds a
	 * new bar.
	 */
	public final void layout()
	{
		this.children.removeAllElements();

		this.children = new Vector(3);
		this.scrollBar = null;
		this.scrollOffset = 0;
		this.selectedIndex = 0;
		this.needsScrollBar = true;
	}

	public final int getWidth()
	{
		return this.width;
	}

	public final int getPreferredHeight()
	{
		return this.height;
	}

	/**
	 * Returns null when selectedIndex is outside the list.
	 */
	public final Widget getSelectedChild()
	{
		Widget selectedWidget = null;

		if (this.selectedIndex >= 0
				&& this.selectedIndex < this.children.size())
		{
			selectedWidget = (Widget) this.children
					.elementAt(this.selectedIndex);
		}

		return selectedWidget;
	}

	public final Vector getChildren()
	{
		return this.children;
	}

	/**
	 * A null or empty vector leaves the current children in place.
	 */
	public final void setChildren(Vector replacementChildren)
	{
		if (null == replacementChildren
				|| 0 == replacementChildren.size())
		{
			return;
		}

		this.children = replacementChildren;
	}
}
