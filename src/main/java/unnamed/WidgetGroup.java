package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The ordered items of a LayeredCanvas layer, a ChoiceList or a ScrollPanel. Items keep their own
 * positions; the viewport is the part of them that paint shows. layout 0 stacks items top to
 * bottom, layout 1 left to right, and a layer's -1 leaves them where they are.
 */
public final class WidgetGroup
{
	public int layout;

	private Vector items = new Vector();

	private int viewX, viewY;

	private int viewWidth = Short.MAX_VALUE, viewHeight = Short.MAX_VALUE;

	/**
	 * A layer: its items keep the places they are put at.
	 */
	public WidgetGroup()
	{
		this(-1);
	}

	public WidgetGroup(int layout)
	{
		this.layout = layout;
	}

	public final void addItem(Widget2 item)
	{
		items.addElement(item);
	}

	public final void insertItem(Widget2 item, int index)
	{
		items.insertElementAt(item, index);
	}

	public final void removeItem(Widget2 item)
	{
		items.removeElement(item);
	}

	public final void removeItemAt(int index)
	{
		items.removeElementAt(index);
	}

	public final void clearItems()
	{
		items.removeAllElements();
	}

	public final int count()
	{
		return items.size();
	}

	public final Widget2 getItem(int index)
	{
		return (Widget2) items.elementAt(index);
	}

	public final Enumeration elements()
	{
		return items.elements();
	}

	public final boolean containsItem(Widget2 item)
	{
		return items.contains(item);
	}

	public final boolean hasContent()
	{
		return !items.isEmpty();
	}

	/**
	 * Whether any item has something new to paint.
	 */
	public final boolean hasVisibleItem()
	{
		for (int i = 0; i < items.size(); ++i)
		{
			if (getItem(i).needsRepaint()) return true;
		}
		return false;
	}

	public final void setViewport(int x, int y, int width, int height)
	{
		viewX = x;
		viewY = y;
		viewWidth = width;
		viewHeight = height;
	}

	/**
	 * Paints the items with the viewport's corner at (x, y), clipped to the viewport. In layout 0
	 * and 1 an item's position is its offset from the end of the item before it. As with the
	 * canvas's layers, the lower index lies on top: a dialog over the shadow added after it.
	 */
	public final void paint(Graphics g, int x, int y)
	{
		int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
		g.clipRect(x, y, viewWidth, viewHeight);
		g.translate(x - viewX, y - viewY);
		int[] along = new int[items.size()];
		for (int i = 1; i < along.length; ++i)
		{
			Widget2 item = getItem(i - 1);
			if (layout == 0) along[i] = along[i - 1] + item.getWidth2() + item.posY;
			else if (layout == 1) along[i] = along[i - 1] + item.getHeight2() + item.posX;
		}
		for (int i = along.length - 1; i >= 0; --i)
		{
			int dx = (layout == 1) ? along[i] : 0, dy = (layout == 0) ? along[i] : 0;
			g.translate(dx, dy);
			getItem(i).paint(g);
			g.translate(-dx, -dy);
		}
		g.translate(viewX - x, viewY - y);
		g.setClip(cx, cy, cw, ch);
	}

	/**
	 * Shades every second item's row (layout 0) or column (layout 1) across the viewport.
	 */
	public final void paintRowStripes(Graphics g, int x, int y)
	{
		g.setColor(UiTheme.highlightColor);
		int along = 0;
		for (int i = 0; i < items.size(); ++i)
		{
			Widget2 item = getItem(i);
			if (layout == 0)
			{
				if (i % 2 == 1) g.fillRect(x, y + along + item.posY - viewY, viewWidth, item.getWidth2());
				along += item.getWidth2() + item.posY;
			}
			else
			{
				if (i % 2 == 1) g.fillRect(x + along + item.posX - viewX, y, item.getHeight2(), viewHeight);
				along += item.getHeight2() + item.posX;
			}
		}
	}
}
