/*
 * Shows a vertical list of ListItem rows with a highlight that eases toward the selected row.
 * scrollStep handles navigation keys and handleSelect handles pointer taps. Both change
 * lastSelected, and updateScrollTarget turns it into scrollTarget, the summed height of the rows
 * above. onLongPress moves scrollPos3 toward scrollTarget and lets visible rows animate.
 * paintBackground draws the highlight at scrollPos3, and paintContent draws only the rows inside
 * the paint region, recording that region in viewport for onLongPress. choiceType 2 toggles
 * selection on each pick, while 3 selects whichever row the highlight lands on.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SelectList extends AbstractChoice
{		
	/** 列表项之间的距离 */
	int gap = 4;
	
	/** 布局高度 */
	private int layoutHeight, contentHeight;
	
	/** 是否初始化完成（首次执行导航选择） */
	private boolean initialized = false;
	
	/** 控件在屏幕中的可视区域 */
	private Rect viewport = new Rect();
	
	private boolean dirty = false;
	
	/** Current and target offset of the selection highlight */
	private int scrollPos3, scrollTarget;
	
	/** 是否循环上下。true:循环，false：不循环 */
	private boolean wrapAround = false;
	
	/**
	 * Reused on every paint by saveClip and restoreClip.
	 */
	private int[] clipState = new int[4];
	
	/**
	 * 根据指定的样式来创建一个列表项
	 * 
	 * @param choiceType 列表项的显示风格
	 */
	public SelectList(int choiceType)
	{
		this(choiceType, null, null);
	}
	
	public SelectList(int choiceType, String[] labels, Image[] icons)
	{		
		super(choiceType, false, false);
		
		// When given, icons is indexed in step with labels, so it must be at least as long.
		if (labels != null)
		{
			for (int i = 0; i < labels.length; i++)
			{
				append(labels[i], icons == null ? null : icons[i]);
			}
		}
		
		layout.setMarginC(2, 0);
	}
	
	public final void resetDefaults()
	{
		super.resetDefaults();
		
		setScrollOffset(ScreenCanvas.colorAt(24));
		setBackground(ScreenCanvas.colorAt(23));
	}
	
	public final void onSelect()
	{
	    // Type 2 toggles the last selected row, other types set it. Notify and the default command
	    // run even when nothing is selected.
	    if (getLastSelected() != -1)
	    	if (choiceType == 2) // multiple selection: toggle
	    		setSelectedIndex(getLastSelected(), !isSelected(getLastSelected()));
	    	else
	    		setSelectedIndex(getLastSelected(), true);
	    
	    notifyUpdated();
	    
		fireDefaultCommand();
	}
	
	/**
	 * Moves the selection for a navigation key (0: focus, 1: up, 6: down) and
	 * reports the part of the list that should be made visible.
	 */
	public final boolean scrollStep(int direction, int insetTop, int insetBottom, Rect revealedContentRect)
	{
		boolean nav = false;
		
		// With an empty list nothing moves, and the rectangle is left untouched.
		if (size() == 0)
			return false;

		// On the first call after construction or resetScroll, the starting row is picked by
		// direction and the highlight later jumps there without animation.
		if (!initialized)
		{
			nav = true;
			initialized = true;
			
			if (direction == 0)
			{
				if (getLastSelected() == -1)
				{
					// Type 3 starts from its existing selection if there is one.
					if ((choiceType == 3) && (getSelectedIndex() != -1))
						updateSelection(getSelectedIndex());
					else
						updateSelection(0);
				}
			}
			else if (direction == 1)
			// entered while moving up: start at the last item
			{
				updateSelection(size() - 1);
			}
			else if (direction == 6)
			{
				updateSelection(0);
			}
		}
		else if (direction == 0)
		{
			if (getLastSelected() == -1)
				updateSelection(0);
		}
		else if (direction == 6)
		{
			// At the last row without wrap, false is returned before the rectangle is filled.
			if (getLastSelected() >= size() - 1)
			{
				if (wrapAround)
				{
					updateSelection(0);				
				}
				else
				{
					return false;
				}
			}
			else
			{
				updateSelection(getLastSelected() + 1);
			}
		}
		else if (direction == 1)
		{
			if (getLastSelected() <= 0)
			{
				if (wrapAround)
				{
					updateSelection(size() - 1);					
				}
				else
				{
					return false;
				}
			}
			else
			{
				updateSelection(getLastSelected() - 1);
			}
		}

		// In type 3 the selection follows the highlight.
		if (choiceType == 3)
		{
			if (getLastSelected() != -1)
			{
				setSelectedIndex(getLastSelected(), true);
			}
		}
		
		// Recalculate where the highlight has to move to
		updateScrollTarget();
		if (nav) 
		{
			jumpToTarget();
		}
		
		// For example, with rows 20 high, moving down onto row 2 gives y 40 and height 40, which
		// includes row 3. Moving up onto row 2 gives y 20 and height 40, which includes row 1.
		Component lastSelectedItem = ((Component)items.elementAt(getLastSelected()));
		revealedContentRect.x = 0;
		revealedContentRect.y = scrollTarget;
		revealedContentRect.width = lastSelectedItem.getLayout().getMaxSize();
		revealedContentRect.height = lastSelectedItem.getLayout().getSize();
		
		// If there's another item in the list we also want to show it
		if (direction == 6 && getLastSelected() < size() - 1)
		{
			lastSelectedItem = getItem(getLastSelected() + 1);
			revealedContentRect.height += lastSelectedItem.getLayout().getSize();
		}
		else if (direction == 1 && getLastSelected() > 0)
		{
			lastSelectedItem = getItem(getLastSelected() - 1);
			revealedContentRect.height += lastSelectedItem.getLayout().getSize();
			lastSelectedItem = getItem(getLastSelected() - 1);
			revealedContentRect.y -= lastSelectedItem.getLayout().getSize();
		}

		// The height is capped at insetBottom.
		if (revealedContentRect.height > insetBottom)
			revealedContentRect.height = insetBottom;

		return true;
	}

	// 取出列表项中的选中项（点击）
	protected final boolean handleSelect(int[] coords)
	{
		// coords[4] is compared with row bands that start below the top margin and are stacked by
		// row height.
		int start = layout.getVerticalMargin();
		int end = 0, itemHeight;

		for (int i = 0, ic = items.size(); i < ic; i++)
		{
			Component item = getItem(i);
			itemHeight = item.getLayout().getSize();
			if (coords[4] >= start && coords[4] < start + itemHeight)
			{
				// In type 3, tapping the already selected row acts as onSelect and fires the
				// default command; any other tap selects the row.
				if (i == lastSelected && choiceType == 3)
				{
					onSelect();
				}
				else
				{
					updateSelection(i);
					if (choiceType == 2)
			    		setSelectedIndex(getLastSelected(), !isSelected(getLastSelected()));
			    	else
			    		setSelectedIndex(getLastSelected(), true);
					updateScrollTarget();
				}
				return true;
			}
			start += itemHeight;
		}

		return false;
	}

	public final void resetScroll()
	{
		// Clear the selection so that the next navigation selects an item again
		updateSelection(-1);
		// Makes the next scrollStep repeat its first-call row choice.
		initialized = false;
		scrollPos3 = 0;
		scrollTarget = 0;
	}
	
	/**
	 * Sets the scroll target to the offset of the selected item.
	 */
	private void updateScrollTarget()
	{
		// For example, with row heights 20 and 30 and row 2 selected, the target is 50; any
		// selection below 1 gives 0.
		Component item = null;

		scrollTarget = 0;
		for (int i = 0; i < getLastSelected(); i++)
		{
			item = (Component)items.elementAt(i);
			scrollTarget += item.getLayout().getSize();
		}
	}

	protected final void paintContent(Graphics g, Rect paintRegion)
	{
		viewport.copyFrom(paintRegion);
		
		int itemHeight;

		int offset = 0, ic = items.size();

		Component item;

		ScreenCanvas.saveClip(g, clipState);
		
		// Separator lines are drawn only when a background is shown, and never above the first
		// row.
		boolean bgShown = (getBackground() != -1);
		
		for (int i = 0; i < ic && offset < paintRegion.y + paintRegion.height; i++)
		{
			item = getItem(i);
			itemHeight = item.getLayout().getSize();

			// For example, with a region at y 30 and height 40, a row at offset 20 and height 20
			// gets top 10 and bottom 10; one at offset 60 gets top 0 and bottom 10.
			if (offset + itemHeight > paintRegion.y)
			{
				int top = 0;
				if (offset < paintRegion.y)
					top = paintRegion.y - offset;

				int bottom = itemHeight - top;
				if (offset + itemHeight > paintRegion.y + paintRegion.height)
					bottom = bottom - (offset + itemHeight - (paintRegion.y + paintRegion.height));

				g.translate(0, offset);
				g.clipRect(0, top, paintRegion.width, bottom);
				item.paintInternal(g, null);
				if (i != 0 && bgShown)
				{
					g.setColor(0);
					g.drawLine(0, 0, item.getLayout().getMaxSize(), 0);
				}
				g.translate(0, -offset);
				
				// The clip is restored after each row so the next row's clipRect starts from the
				// full clip.
				ScreenCanvas.restoreClip(g, clipState);
			}

			offset += itemHeight;
		}
	}

	protected final void paintBackground(Graphics g, Rect paintRegion)
	{
		if (getBackground() != -1)
		{
			// Paint background
			g.setColor(getBackground());
			g.fillRoundRect(paintRegion.x, paintRegion.y, paintRegion.width, paintRegion.height, 10, 10);

			// Paint select 
			if (initialized)
			{
				// The highlight's rounded corners follow its position: both ends for a single row,
				// the bottom for the last row, and the top for the first. While moving away from
				// an end row, that end's rounding is kept until the highlight arrives.
				if (size() == 1)
				{
					paintFrame(g, paintRegion.x, paintRegion.y + scrollPos3, paintRegion.width, 
						getItem(getLastSelected()).getLayout().getSize(), 10, 
						Graphics.TOP | Graphics.BOTTOM);
				}
				else if ((getLastSelected() == size() - 1) && scrollTarget == scrollPos3
						|| (getLastSelected() == size()-2) && scrollTarget < scrollPos3)
				{ // last item
					paintFrame(g, paintRegion.x, paintRegion.y + scrollPos3, paintRegion.width, 
						getItem(getLastSelected()).getLayout().getSize(), 10, 
						Graphics.BOTTOM);
				} 
				else if ((getLastSelected() == 0 && scrollTarget == scrollPos3) ||
						(getLastSelected() == 1 && scrollTarget > scrollPos3))
				{ // first item
					paintFrame(g, paintRegion.x, paintRegion.y + scrollPos3, paintRegion.width, 
						getItem(getLastSelected()).getLayout().getSize() + 1, 10, 
						Graphics.TOP);
				}
				else
				{
					paintBackground(g, paintRegion.x, paintRegion.y + scrollPos3, paintRegion.width, 
						getItem(getLastSelected()).getLayout().getSize() + 1);
				}
			}
			
			// Frame
			g.setColor(0x808080);
			g.drawRoundRect(paintRegion.x, paintRegion.y, paintRegion.width - 1, paintRegion.height - 1, 10, 10);
		}
		else if (initialized)
		{
			// Without a background, only the plain highlight is drawn.
			paintBackground(g, paintRegion.x, 
					paintRegion.y + scrollPos3, paintRegion.width, getItem(getLastSelected()).getLayout().getSize());			
		}
	}
	
	protected final void onSizeChanged(int width, int height)
	{
		layoutHeight = 0;
		
		// Each row is laid out again, and the list's height becomes the sum of the row heights.
		for (int i = 0, ic = items.size(); i < ic; i++)
		{
			Component item = (Component)items.elementAt(i);

			item.relayout(width, height);
			layoutHeight += item.getLayout().getSize();
		}

		contentHeight = layoutHeight;
		layout.applyHeight(contentHeight);
	}
	
	public final void handleItem(Component item)
	{
		// Replace the item's old height with its new one
		layoutHeight -= item.getLayout().getSize();
		// layoutHeight stays the sum of row heights after one row's height changes.
		item.relayout(layout.getSize(), layoutHeight);
		layoutHeight += item.getLayout().getSize();
		notifyUpdated();
	}
	
	public final void refresh() 
	{
		requestRepaint();
	}
	
	public final void handleItemAt(Component item, int position)
	{}

	public final void removeItem(Component item)
	{
    }

	/**
	 * Every row is a ListItem; colour and font are not used.
	 */
	protected final Component createItem(String text, Image icon, int colour, int font)
	{
		if (icon != null)
			return new ListItem(this, text, icon);
		else
			return new ListItem(this, text, null);	
	}

	/**
	 * Advances the highlight animation and the visible items; returns whether
	 * anything changed.
	 */
	public final boolean onLongPress(long timeDelta)
	{
		boolean needRepaint = false;

		// The step is two-thirds of the remaining distance, at least 3, and is clamped at the
		// target. A distance of 30 moves 20, while a distance of 4 moves 3. If not scrollable, the
		// highlight jumps straight there.
		if (scrollTarget != scrollPos3)
		{
			// Ease towards the target
			int easeAmount = Math.abs(scrollTarget - scrollPos3) * 2 / 3; if (easeAmount <= 3) easeAmount = 3;
			
			if (scrollTarget > scrollPos3 && isScrollable(false))
			{
				scrollPos3 += easeAmount;
				if (scrollPos3 > scrollTarget)
					scrollPos3 = scrollTarget;
			}
			else if (scrollTarget < scrollPos3 && isScrollable(false))
			{
				scrollPos3 -= easeAmount;
				if (scrollPos3 < scrollTarget)
					scrollPos3 = scrollTarget;
			}
			else
			{
				jumpToTarget();
			}

			needRepaint = true;
		}

		int offset = 0, ic = items.size();

		// Only rows overlapping the region last painted get onLongPress.
		for (int i = 0; i < ic && offset < viewport.y + viewport.height; i++)
		{
			Component item = (Component)items.elementAt(i);
			int itemHeight = item.getLayout().getSize();

			if (offset + itemHeight > viewport.y && item.isScrollable(true) && item.onLongPress(timeDelta))
				needRepaint = true;
			
			offset += itemHeight;
		}
		return needRepaint;
	}

	/**
	 * Moves the highlight to its target without animation.
	 */
	private void jumpToTarget()
	{
		scrollPos3 = scrollTarget;
	}
	
	public final void setSelectedIndex(int position, boolean forcedSelection)
	{
	    
		super.setSelectedIndex(position, forcedSelection);
	    
		// In type 3 a forced selection of another row also moves the highlight there.
		if (choiceType == 3 && position != getLastSelected() && forcedSelection)
		{
			updateSelection(position);
			notifyUpdated();
		}
	}
	
	public final void enableWrap (boolean enabled) {
		wrapAround = enabled;
	}

	/**
	 * Shows or hides the marker of the item at the given position.
	 * @param position
	 * @param set
	 */
	public final void setMarked(int position, boolean set)
	{
	    // The cast holds because createItem only ever makes ListItem rows.
	    ListItem item = (ListItem)getItem(position);
	    item.marked = set;
	    (getItem(position)).notifyUpdated();
	}
	
	protected final boolean isLabelShown()
	{
	    return true;
	}
	
	/**
	 * Returns the icon given at creation, which may be null.
	 */
	public final Image getImage(int position)
	{
		ListItem item = (ListItem)getItem(position);
		return item.icon;
	}
}
