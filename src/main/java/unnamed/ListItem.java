/*
 * Draws one row of a SelectList: an icon, or a round or dropdown button chosen by the owner's
 * choiceType, then a SmileyTextBox label, and an optional right-pointing marker at the right edge.
 * onSizeChanged works out the icon column width, row height and vertical offsets that paintContent
 * reads, so it must run before the row is painted. Font and colour come from the owner, and focus
 * switches the label colour to palette entry 22.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ListItem extends Component
{
	/**
	 * Read by SelectList.getImage and by the layout and paint code; it may be null.
	 */
	Image icon;
	private SmileyTextBox label2;
    /**
     * Set in onSizeChanged and read in paintContent.
     */
    private int rowHeight, iconSpace, labelOffsetY, iconOffsetY;
    /**
     * Reused on every paint by saveClip and restoreClip.
     */
    private int[] clipBounds;
    
    boolean marked; // draws a marker at the right edge of the item
    
    private final SelectList owner;
	
	ListItem(SelectList owner, String label, Image icon)
	{
		super(false, false);
		this.owner = owner;
		clipBounds = new int[4];

		// A null label is shown as the text "null".
		if (label == null)
			label = "null";
		
		label2 = new SmileyTextBox(label);
		label2.setBackground(-1);
		this.setFont2(owner.getFont2());
		this.setScrollOffset(owner.getScrollOffset());
		
		this.icon = icon;
		
		// The top margin comes from the owner's gap, which defaults to 4 pixels.
		layout.setMarginA(owner.gap, 0);
		setActive(owner.isActive());
	}

	public final void resetDefaults()
	{
		super.resetDefaults();
		setBackground(-1);

		if (label2 != null)
		{
			setScrollOffset(owner.getScrollOffset());
			label2.resetDefaults();
			label2.setBackground(-1);
		}
	}
	
	public final boolean setFocused(boolean isFocused)
	{
		// Worked out before any state changes, so notifyUpdated fires only when focus really
		// flips.
		boolean changed = this.focused != isFocused;
		
		if (!isFocused)
		{
			setScrollOffset(owner.getScrollOffset());
		}
		else
		{	
			// Focused rows take palette colour 22; losing focus restores the owner's colour.
			setScrollOffset(ScreenCanvas.colorAt(22));
		}

		label2.setFocused(isFocused);

		if (changed)
			notifyUpdated();
		
		return super.setFocused(isFocused);
	}
	
	public final void setFont2(Font font)
	{
		super.setFont2(font);
		label2.setFont2(font);
	}
	
	public final void setLabelText(String string)
	{
		label2.setText(string);
	}

	public final String getText()
	{
		return label2.getText2();
	}

	protected final SmileyTextBox createLabel()
	{
		return null;
	}

	public final void setScrollOffset(int colour)
	{
		label2.setScrollOffset(colour);
	}

	protected final void paintContent(Graphics g, Rect region)
	{

		if (icon != null)
		{
			g.drawImage(icon, 0, iconOffsetY, 0);

			// When the owner has an imageLoader, an extra image for this row's index is drawn
			// right-anchored at the icon's width, so it lies over the icon column.
			if (owner.imageLoader != null)
			{
				Image image = owner.loadItemImage(owner.items.indexOf(this));
				if (image != null)
					g.drawImage(image, icon.getWidth(), 0, Graphics.TOP | Graphics.RIGHT);
			}
		}
		else if (owner.choiceType == 1)
		{
			ScreenCanvas.drawRoundButton(g, 0, labelOffsetY, rowHeight, rowHeight, isPressed());
		}
		else if (owner.choiceType == 2)
		{
			ScreenCanvas.drawDropdownButton(g, 0, labelOffsetY, rowHeight, rowHeight, isPressed());
		}

		int tw = label2.layout.getMaxSize();
		int th = label2.layout.getSize();

		// The label is drawn in shifted coordinates and clipped to its own layout size; the shift
		// is undone so the marker uses row coordinates.
		g.translate(iconSpace, labelOffsetY);

		ScreenCanvas.saveClip(g, clipBounds);
		g.clipRect(0, 0, tw, th);
		label2.paintInternal(g, null); 
		ScreenCanvas.restoreClip(g, clipBounds);
		g.translate(-iconSpace, -labelOffsetY);

		if (marked)
		{
		    g.setColor(getScrollOffset());
		    // For example, a font height of 16 gives cm 8: the triangle spans x from width-8 to
		    // width and y from 4 to 12, pointing right.
		    int cm = getFont2().getHeight()/2;
		    g.translate(layout.getMaxSize() - cm, cm/2);
	    	g.fillTriangle(0, 0, 0, cm, cm, cm/2);
		    g.translate(-(layout.getMaxSize() - cm), -cm/2);
		}
	}
	
	protected final void onSizeChanged(int width, int height)
	{
		rowHeight = 0;
		labelOffsetY = 0;
		iconSpace = 0;
		
		if (icon != null)
		{
			// The icon column is the icon width plus a 4-pixel gap; buttons use a square the size
			// of the font height.
			iconSpace = icon.getWidth() + 4;
			rowHeight = icon.getHeight();
		}
		else if (owner.choiceType == 2 || owner.choiceType == 1)
		{
			iconSpace = getFont2().getHeight() + 4;
			rowHeight = getFont2().getHeight();
		}

		width -= iconSpace;

		if (marked)
		{
		    // A marked row reserves the width of 'W' plus one pixel for the triangle.
		    width -= getFont2().charWidth('W') + 1;
		}
		
		// Any fit policy other than 1 sets label display style 1.
		if (owner.getFitPolicy() != 1)
		{
			label2.setDisplayStyle(1);
		}
		
		label2.setActive(active);
		label2.relayout(width, height);

		// Centre the shorter of icon and first text row against the other
		if (rowHeight > label2.getRowHeight(0))
		{
			// For example, rowHeight 24 with a first text row of 16 gives labelOffsetY 4; the
			// other way round, the icon moves down by 4.
			labelOffsetY = (rowHeight - label2.getRowHeight(0)) / 2;
			iconOffsetY = 0;
		}
		else
		{
			labelOffsetY = 0;
			iconOffsetY = (label2.getRowHeight(0) - rowHeight) / 2;
		}

		// The row is as tall as the larger of the icon or button and the whole label.
		layout.applyHeight(Math.max(rowHeight, label2.getLayout().getSize()));		
	}
	
	protected final boolean isLabelShown()
	{
		return false;
	}

	public final boolean onLongPress(long timeDelta)
	{
		return label2.onLongPress(timeDelta);
	}
	
	/**
	 * Ignores inMotion and always asks the label with true.
	 */
	public final boolean isScrollable(boolean inMotion)
	{
		return label2.isScrollable(true);
	}
}
