package com.zenvilor.micro.text;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.AbstractChoice;
import unnamed.AnimationListener;
import unnamed.Component;
import unnamed.Rect;
import unnamed.ScreenCanvas;
import unnamed.SmileyTextBox;

/**
 * Vertical {@link AbstractChoice} whose items are text widgets created on demand from
 * the data supplied by an {@link AnimationListener}. Only the widgets of the items painted
 * last are kept in a cache.
 */
public class ItemList extends AbstractChoice {
	private static int spacing = 1;
	private static int margin = 2;

	private AnimationListener dataSource;
	private int itemCount = 0;
	private boolean scrolling = false;
	private int targetOffset;
	private int currentOffset;
	private int totalHeight;

	private Rect viewport = new Rect();
	private int[] clipState = new int[4];
	private Font font;

	private int widgetWidth;
	private int leftPadding;
	private int itemHeight;
	private int selectedHeight;

	private int lastSelected = -1;
	private int focusIndex = -1;

	private Hashtable widgetCache = new Hashtable();
	private Hashtable imageCache = new Hashtable();
	private SmileyTextBox tooltip;

	/**
	 * Constructs a new list using the data source provided as the first
	 * parameter. The left margin parameter is used to adjust the leading position
	 * of each text item in the list when paired with icons.
	 * 
	 * @param dataSource The data source that provides the item data. Must not be null.
	 * @param leftMargin The number of pixels to indent each item by when an icon is provided.
	 * @param widgetWidth The minimum height of an item.
	 * @param font The font used for the tooltip of the selected item. Must not be null.
	 */
	public ItemList(AnimationListener dataSource, int leftMargin, int widgetWidth,
			Font font) {
		super(3, false, false);
		if (dataSource == null || font == null || leftMargin < 0
				|| widgetWidth < 0) {
			throw new IllegalArgumentException();
		}
		this.dataSource = dataSource;
		this.font = font;
		this.widgetWidth = widgetWidth;
		this.leftPadding = leftMargin;
	}

	public void resetDefaults() {
		super.resetDefaults();
		setScrollOffset(ScreenCanvas.colorAt(24));
		setBackground(ScreenCanvas.colorAt(23));
		if (imageCache != null) {
			clearCache();
		}
		tooltip = null;
	}

	/**
	 * Raises an action event on the currently selected item.
	 */
	public void activateSelected() {
		fireDefaultCommand();
	}

	public int getFocusIndex() {
		return focusIndex;
	}

	protected boolean scrollStep(int code, int key, int repeat,
			Rect dirtyRegion) {
		// if list is empty - no keys to handle!
		if (itemCount == 0) {
			return false;
		}

		if (!scrolling) {
			// kick off scrolling by selecting an item
			scrolling = true;

			if (code == 0) {
				if (getFocusIndex() == -1) {
					if (getSelectedIndex() != -1) {
						// restore last selected index
						setSelected(getSelectedIndex());
					} else {
						// select first item by default
						setSelected(0);
					}
				}
			} else if (code == 1) {
				// select last item by default
				setSelected(itemCount - 1);
			} else if (code == 6) {
				// select first item by default
				setSelected(0);
			}
			notifyUpdated();
		} else {
			// only if scrolling has started will the arrows up and down take effect
			if (code == 0) {
				if (focusIndex == -1) {
					setSelected(0);
				}
			} else if (code == 1) {			
				if (focusIndex <= 0) {
					return false;
				}
				setSelected(focusIndex - 1);
			} else if (code == 6) {
				// only allow scrolling down if the selected item is not the last
				if (getFocusIndex() >= size() - 1) {
					return false;
				}
				setSelected(focusIndex + 1);
			}
		}

		if (getFocusIndex() != -1) {
			// remember the focused item as the selected one
			setSelectedIndex(getFocusIndex(), true);
		}

		updateScrollTarget();

		dirtyRegion.x = 0;
		dirtyRegion.y = targetOffset;
		dirtyRegion.width = getLayout().getInnerWidth();
		dirtyRegion.height = selectedHeight;

		if (code == 6 && getFocusIndex() < size() - 1) {
			// include the item below the selection
			dirtyRegion.height += itemHeight;		
		} else if (code == 1 && getFocusIndex() > 0) {
			// include the item above the selection
			dirtyRegion.height += itemHeight;		
			dirtyRegion.y -= itemHeight;		
		}

		return true;
	}

	protected boolean handleSelect(int[] params) {
		// find the item under the pointer
		int itemY = layout.getVerticalMargin();
		for (int i = 0; i < itemCount; i++) {
			int itemHeight = (i == focusIndex) ? selectedHeight : this.itemHeight;
			if(params[4] >= itemY && params[4] < itemY + itemHeight) {
				if(i == focusIndex) {
					activateSelected();
				} else {
					setSelected(i);
					setSelectedIndex(getFocusIndex(),true);
					updateScrollTarget();
				}
				return true;
			}  

			itemY += itemHeight;
		}
		return false;
	}
	 
	/* reset the list so no item is focused */
	protected void resetScroll() {
		focusIndex = -1;
		scrolling = false;
		notifyUpdated();		
	}

	private void updateScrollTarget() {
		// calculate the yTarget
		if (getFocusIndex() <= 0) {
			targetOffset = 0;
		} else {
			targetOffset = itemHeight * getFocusIndex();
		}

		if (!isScrollable(false)) {
			// animation has been turned off so make sure no motion is happening
			commitScroll();
		}
	}

	/* Set the total number of items in the list. */
	public void setItemCount(int itemCount) {	
		this.itemCount = itemCount;
		clearCache();

		// reset selection to nothing
		setSelected(-1);
		updateScrollTarget();
		notifyUpdated();
	}

	/**
	 * Drops the cached item widgets, images and the tooltip.
	 */
	public void clearCache() {
		widgetCache.clear();
		imageCache.clear();
		tooltip = null;
	}

	public int size() {
		return itemCount;
	}

	/**
	 * Returns a font to render the item
	 */
	public Font getFont(int ndx) {
		return getFont2();
	}

	/**
	 * Get the icon for this particular item
	 * @param index
	 */
	public Image getImage(int index) {
		return (Image) dataSource.getItem(2,
				index);
	}

	public void setSelected(int index) {
		SmileyTextBox widget = getItemWidget(focusIndex);
		if (widget != null) {
			widget.setFocused(false);	
		}

		focusIndex = index;
		lastSelected = focusIndex;

		widget = getItemWidget(focusIndex);
		if (widget != null) {
			widget.setFocused(true);
		}

		// tooltips needs to be cleared
		if (tooltip != null) {
			tooltip.reset();
			tooltip = null;
		}
	}

	/**
	 * Returns the stored selected index for this list.
	 */
	public int getSelectedIndex() {
		return lastSelected;
	}

	/**
	 * Selects the list item at the specified index. Deselecting is not supported.
	 * 
	 * @param index The index of the item to select.
	 * @param selected Must be true.
	 * @param fire If true, events 4 and 5 are raised before and after the change.
	 */
	public void setSelected(int index, boolean selected, boolean fire) {
		if (index < 0 || index >= size())
			throw new IndexOutOfBoundsException();

		if (selected) {
			if (fire)
				notifyListener(4);

			setSelected(index);

			if (fire)
				notifyListener(5);
		} else {
			throw new IllegalArgumentException();
		}

		updateScrollTarget();
	}

	public String getString(int index) {
		return (String) dataSource.getItem(0, index);
	}

	public SmileyTextBox getItemWidget(int index) {
		Integer key = new Integer(index);
		if(widgetCache.containsKey(key)) {
			SmileyTextBox[] pair = (SmileyTextBox[]) widgetCache.get(key);
			return(pair[0]);
		}
		return(null);
	}

	public boolean isSelected(int index) {
		return index == lastSelected;
	}

	public void setActive(boolean f) {
		clearCache();

		super.setActive(f);
	}

	/**
	 * Paints the visible portion of the list.
	 */
	protected void paintContent(Graphics g, Rect region) {
		viewport.copyFrom(region);

		int itemY = 0;
		int paintCount = 0, firstIndex = -1;

		// save the clip so it can be restored after each item
		ScreenCanvas.saveClip(g, clipState);

		if (scrolling) {
			// fill hole on the edges when scrolling
			paintBackground(g, 0, currentOffset, region.width, selectedHeight);
		}

		for (int i = 0; i < itemCount && itemY < region.y + region.height; i++) {
			int entryHeight = itemHeight;

			// the height only differs for the selected item
			if (i == focusIndex) {
				entryHeight = selectedHeight;
			}

			// don't draw anything above or below the current window of region
			if (itemY + entryHeight > region.y) {	
				// record first visible index for cache purposes
				if (firstIndex == -1) {
					firstIndex = i;
				}
				int yClip = 0;

				// entry is at least partly visible: check if clipped at top
				if (itemY < region.y) {
					yClip = region.y - itemY;
				}
				int clipHeight = entryHeight - yClip;

				// check if bottom of item is clipped as well
				if (itemY + entryHeight > region.y + region.height) {
					clipHeight -= itemY + entryHeight - (region.y + region.height);
				}	

				g.translate(0, itemY);

				g.clipRect(0, yClip, region.width, clipHeight);

				paintItem(g, i, i == focusIndex);

				paintCount++;

				g.translate(0, -itemY);
				ScreenCanvas.restoreClip(g, clipState);
			}

			itemY += entryHeight;
		}

		// drop cached widgets and images outside of the painted range
		Enumeration keys = widgetCache.keys();
		while(keys.hasMoreElements()) {
			Integer key = (Integer) keys.nextElement();
			if(key.intValue() < firstIndex || 
					key.intValue() >= (firstIndex + paintCount)) {
				widgetCache.remove(key);
				imageCache.remove(key);
			}
		}
	}

	/**
	 * Paint one particular item. Every item is rendered by a text widget.
	 * @param g
	 * @param index
	 * @param selected
	 */
	private void paintItem(Graphics g, int index, boolean selected) {
		int y = 0;
		int headerX = spacing;

		// if the item does not exist it will be fetched and placed on cache
		Integer key = new Integer(index);
		if (!widgetCache.containsKey(key)) {
			createWidget(index);
		}

		SmileyTextBox[] pair = (SmileyTextBox[]) widgetCache.get(key);
		SmileyTextBox item = pair[0];
		SmileyTextBox suffix = pair[1];

		Image i = (Image) imageCache.get(key);

		if (index == focusIndex) {
			item.setScrollOffset(ScreenCanvas.colorAt(22));
			if (suffix != null) {
				suffix.setScrollOffset(item.getScrollOffset());
			}

			// create tooltip object
			if (tooltip == null) {
				String tooltipText = (String) dataSource.getItem(
						1, index);
				if (tooltipText != null) {
					tooltip = new SmileyTextBox();
					tooltip.setFont2(font);
					tooltip.setDisplayStyle(2);
					tooltip.setText(tooltipText);
					tooltip.setBackground(item.getBackground());
					tooltip.setScrollOffset(item.getScrollOffset());
					tooltip.setActive(active);
					tooltip.getLayout().setMarginC(0, 0);
					tooltip.getLayout().setMarginA(0, 0);
					tooltip.getLayout().setMarginB(0, 0);

					// use specific item list L & R margin
					tooltip.setContainer(this);
					tooltip.relayout(layout.getInnerWidth() - leftPadding
							- spacing - margin, selectedHeight);

				}
			}
		} else {
			item.setScrollOffset(getScrollOffset());
			if (suffix != null) {
				suffix.setScrollOffset(item.getScrollOffset());
			}		}				

		// centre the label and the icon against each other
		int iconHeight = 0, labelHeight = 0;
		if (widgetWidth > item.getHeight2()) {
			labelHeight = (widgetWidth - item.getHeight2()) / 2;
		} else {
			iconHeight = (item.getHeight2() - widgetWidth) / 2;
		}

		final int rightPadding = margin;
		if (i != null) {
			g.drawImage(i, headerX, iconHeight, 0);
			headerX += leftPadding + rightPadding;
		}

		g.translate(headerX, labelHeight);
		item.paint(g);

		// check if suffix to be displayed
		if (suffix != null) {
			g.translate(item.getWidth2(), 0);
			suffix.paint(g);
			g.translate(-item.getWidth2(), 0);
		}
		g.translate(-headerX, -labelHeight);
		y += itemHeight;

		// paint tooltip after
		if (selected && tooltip != null) {
			g.translate(headerX, y);
			tooltip.paint(g);
			g.translate(-headerX, -y);
		}
	}

	private void createWidget(int index) {
		String text = (String) dataSource.getItem(0,
				index);

		String suffixText = (String) dataSource.getItem(
				3, index);

		Image i = (Image) dataSource.getItem(2, index);

		SmileyTextBox suffix = null;
		if (suffixText != null && suffixText.length() > 0) {
			suffix = new SmileyTextBox(suffixText);
			suffix.setBackground(-1);
			suffix.setActive(false);
			suffix.setDisplayStyle(2);
			suffix.getLayout().setMarginC(0, 0);
			suffix.getLayout().setMarginA(0, 0);
			suffix.getLayout().setMarginB(0, 0);
			suffix.getLayout().setMarginB(3, 4);
			suffix.setContainer(this);
			suffix.relayout(layout.getInnerWidth() - leftPadding - 
					spacing - margin, selectedHeight);

		}

		SmileyTextBox widget = new SmileyTextBox(text);

		widget.setBackground(-1);
		widget.setActive(active);
		widget.setDisplayStyle(1);
		widget.getLayout().setMarginC(0, 0);
		widget.getLayout().setMarginA(0, 0);
		widget.getLayout().setMarginB(0, 0);
		widget.setContainer(this);

		// calculate text field width
		int textWidth = layout.getInnerWidth() - leftPadding
				- spacing - margin;
		if (suffix != null) {
			textWidth -= suffix.getWidth2();
		}

		widget.getLayout().restrictMaxWidth(textWidth);
		// use specific item list L & R margin
		widget.relayout(textWidth, selectedHeight);
		widget.setFocused(index == focusIndex);

		SmileyTextBox[] items = { widget, suffix };
		widgetCache.put(new Integer(index), items);
		if(i != null) {
			imageCache.put(new Integer(index), i);
		}
	}

	/**
	 * @param header
	 * @param i
	 * @param width
	 * @param height
	 * @return a placeholder widget
	 */
	protected Component createItem(String header, Image i,
			int width, int height) {
		// items are rendered by the widgets from createWidget instead
		return new SmileyTextBox("dummy widget");
	}

	/**
	 * Lays out a child widget to the width available for item text.
	 *
	 * @param widget The widget to lay out.
	 */
	public void handleItem(Component widget) {
		widget.relayout(layout.getInnerWidth() - leftPadding - 
				spacing - margin, selectedHeight);
	}

	/**
	 * Passes the change notification on to the parent.
	 */
	public void refresh() {
		if (container != null) {
			container.refresh();
		}
	}	

	public void removeItem(Component i) {

	}

	public void handleItemAt(Component i, int eventType) {
	}

	/**
	 * Recalculates the item heights and the total height of the list.
	 * @param w
	 * @param h
	 */
	protected void onSizeChanged(int w, int h) {
		int entryHeight = 
				SmileyTextBox.getLineHeight(getFont2(), active) + 2;

		int entryHeightHl = 
				SmileyTextBox.getLineHeight(font, active) + 2;

		if (entryHeight > widgetWidth) {
			itemHeight = entryHeight;
		} else {
			itemHeight = widgetWidth;
		}

		selectedHeight = itemHeight + entryHeightHl;

		if (itemCount == 0) {
			totalHeight = 0;
		} else if (focusIndex == -1) {
			totalHeight = itemCount * itemHeight;
		} else {
			totalHeight = (itemCount - 1) * itemHeight + selectedHeight;
		}

		layout.applyHeight(totalHeight);
	}

	/**
	 * Steps the scroll animation and the animation of the focused item.
	 */
	public boolean onLongPress(long time) {
		boolean dirty = false;

		if (targetOffset != currentOffset) {
			dirty = stepScroll();
		}

		SmileyTextBox widget = getItemWidget(focusIndex);
		if (widget != null) {
			dirty |= widget.onLongPress(time);
		}

		return dirty;
	}	

	public void commitScroll() {
		currentOffset = targetOffset;
	}

	private boolean stepScroll() {
		// each step covers 2/3 of the distance left to the target offset
		if (targetOffset == currentOffset) {
			// no stepping is required if the current and 
			// target offset is the same
			return false;
		} else {
			if (!isScrollable(false)) {
				// not animating
				commitScroll();
			} else {
				int step = 2 * Math.abs(targetOffset - currentOffset) / 3;
				if (step <= 3) {
					// if the step is small we need to crank up the speed
					// or otherwise the animation will not make any apparent
					// movement due to rounding errors
					step = 3;
				}

				if (targetOffset > currentOffset) {
					// scrolling down
					currentOffset += step;
					if (currentOffset > targetOffset) {
						// cap when offset has exceeded target
						currentOffset = targetOffset;
					}
				} else {
					// scrolling up
					currentOffset -= step;

					if (currentOffset < targetOffset) {
						// cap when offset has crossed target
						currentOffset = targetOffset;
					}
				}
			}
		}

		return true;
	}

	/**
	 * The list takes focus as a whole.
	 */
	protected boolean isLabelShown() {
		return true;
	}
}
