/*
 * A ChoiceList that acts as its own renderer and adds "<" and ">" labels, shown only when the
 * measured content is taller than the view, which then shrinks to make room for them. It also
 * keeps a table from item index to SelectableContainer. focusItem swaps the matching container
 * into selected3 and positions it beside the focused item, and setBounds, fireFocus, needsRepaint
 * and paint all forward to that container. Margins stored through setMargin are pushed into every
 * container in the table. When background2 is set, the focused item's default painting is replaced
 * by that image centred on it.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuPanel extends ChoiceList implements Renderer {
	/**
	 * Keyed by Integer item index; created lazily by setMargin and read by focusItem.
	 */
	private Hashtable itemsByKey;
	/**
	 * Container for the focused index, or null; it is the only one painted or forwarded to.
	 */
	private SelectableContainer selected3;
	private TextLabel prevLabel;
	private TextLabel nextLabel;
	private Image image;
	private int imageY;
	private boolean rightAligned;
	private int imageX;
	private int marginTop;
	private int marginLeft;
	private int marginRight;
	public Image background2;
	
	/**
	 * Stores the margin picked by which (3 left, 4 top, 5 right; any other value stores nothing),
	 * then applies it to each container already in the table through the matching setState method.
	 */
	private void setMargin(final int which, final int margin) {
		if (itemsByKey == null) {
			itemsByKey = new Hashtable();
		}
		
		switch (which) {
			case 4: {
				marginTop = margin;
				break;
			}
			case 5: {
				marginRight = margin;
				break;
			}
			case 3: {
				marginLeft = margin;
				break;
			}
			default: {
			}
		}
		
		for (final Enumeration iter = itemsByKey.elements(); iter.hasMoreElements(); ) {
			final SelectableContainer widget = (SelectableContainer) iter.nextElement();
			
			switch (which) {
				case 4: {
					widget.setStateFour(marginTop);
					break;
				}
				case 5: {
					widget.setStateFive(marginRight);
					break;
				}
				case 3: {
					widget.setStateThree(marginLeft);
					break;
				}
			}
		}
	}
	
	public MenuPanel(final int mode, final int colorState) {
		super(1, 1, mode, colorState);
		
		setFocused(true);
		
		renderer = this;
		
		prevLabel = new TextLabel("<");
		prevLabel.alignment = -1;
		nextLabel = new TextLabel(">");
		nextLabel.alignment = -1;
	}
	
	/**
	 * Besides the list's own handling, registers the key code on the ">" label; setStateFour does
	 * the same for the "<" label.
	 */
	public final void setStateThree(final int keyCode) {
		super.setStateThree(keyCode);
		nextLabel.addKeyCode(keyCode);
	}
	
	public final void setStateFour(final int keyCode) {
		super.setStateFour(keyCode);
		prevLabel.addKeyCode(keyCode);
	}
	
	/**
	 * Also records the value as the right margin and pushes it to every mapped container.
	 */
	public final void setStateFive(final int keyCode) {
		super.setStateFive(keyCode);
		setMargin(5, keyCode);
	}

    public final int measureContent() {
    	final int size = super.measureContent();
    	
    	// Arrow layout is skipped while either label is still null. With overflow, the view loses
    	// both label heights and two 5-pixel gaps, and items start below the "<" label: a 100-high
    	// panel with 12-high labels gets viewHeight 66 and offsetX 17.
    	if ((prevLabel != null) && (nextLabel != null)) {
    		if (size > viewHeight) {
    			prevLabel.setActive(true);
    			nextLabel.setActive(true);
    			
    			viewHeight = (getHeight2() - nextLabel.getHeight2()
    					- prevLabel.getHeight2() - 5 - 5);
    			offsetX = prevLabel.getHeight2() + 5;
    		} else {
    			prevLabel.setActive(false);
    			nextLabel.setActive(false);
    			
    			viewHeight = getHeight2();
    			offsetX = 0;
    		}
    	}
    	
    	return size;
    }

    public final void setBounds(final int x, final int y, final int width, final int height) {
    	super.setBounds(x, y, width, height);
    	
    	prevLabel.setBounds(x, y, width, height);
    	nextLabel.setBounds(x, y, width, height);
    	
    	// An inactive container whose new y equals marginTop is shown and focused on its last
    	// entry instead of being moved.
    	if ((selected3 != null)) {
    		if ((selected3.active == false) && (y == marginTop)) {
    			selected3.setActive(true);
    			selected3.focusItem(selected3.size() - 1, false);
    		} else {
    			selected3.setBounds(x, y, width, height);
    		}
    	}
    }

	public final boolean needsRepaint() {
		boolean selectedHasDirtyState = false;
		
		if (selected3 != null) {
			selectedHasDirtyState = selected3.needsRepaint();
		}

		if (super.needsRepaint() || prevLabel.needsRepaint()
				|| nextLabel.needsRepaint() || selectedHasDirtyState) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Identity mapping; passThroughIndex below likewise returns offset for every item.
	 */
	public final int passThrough(final int index) {
		return index;
	}

	public final int passThroughIndex(final Object item, final int offset) {
		if (item == this) {
			return offset;
		}

		return offset;
	}

	public final boolean paintItem(final Graphics g, final int x, final int y,
			final Object item) {
		final Widget2 z = (Widget2) item;

		g.setColor(0xFFA500);

		g.translate(x, y);

		// Three 3-pixel squares, 5 pixels apart, each over a black copy shifted one pixel right
		// and down; for an item whose getHeight2 is 40 they start at x 36, 31 and 26 in item
		// coordinates.
		final int w = 3;
		final int p = 5;
		final int s = 3;
		// a row of shadowed dots, drawn right to left from the item's corner
		int xx = z.getHeight2() - w - 1;
		final int yy = z.getWidth2() - w - 1;
		for (int i = s; i > 0; i--, xx -= p) {
			g.setColor(0x000000);
			g.fillRect(xx + 1, yy + 1, w, w);
			g.setColor(0xFFA500);
			g.fillRect(xx, yy, w, w);
		}

		g.translate(-x, -y);

		return true;
	}

    public final void paint(final Graphics g, int x, int y, final int xPadding, final int yPadding) {
    	if (background2 != null) {
    		// The image is centred on the focused item after shifting by UiTheme.scrollWidth: an
    		// item extent of 40 and an image width of 20 put it 10 pixels in.
    		Widget2 widget2 = getItem(focusIndex);
    		x += UiTheme.scrollWidth;
    		y += UiTheme.scrollWidth;
    		// Ok now paint the background in the middle of the item
    		g.drawImage(background2, x + ((widget2.getHeight2() - background2.getWidth()) / 2), y + ((widget2.getWidth2() - background2.getHeight()) / 2), 0);
    	} else {
    		super.paint(g, x, y, xPadding, yPadding);
    	}
    }

    public final void fireFocus() {
    	super.fireFocus();
    	
		// Shows the selected container again along with the panel's own focus.
		if (selected3 != null) {
			selected3.setActive(true);
		}
    }

	public final void setImage(final Image image, final int x, final int y,
			final boolean rightAligned) {
		this.image = image;
		this.rightAligned = rightAligned;

		this.imageX = x;
		this.imageY = y;

		// Both arrows swap their text for the same image; rightAligned picks which label gets
		// state four set to 2, and alignTo places each against the panel's extent.
		prevLabel.setImage(this.image, this.imageX, this.imageY);
		prevLabel.setText("");
		nextLabel.setImage(this.image, this.imageX, this.imageY);
		nextLabel.setText("");

		if (this.rightAligned) {
			this.nextLabel.setStateFour(2);
		} else {
			this.prevLabel.setStateFour(2);
		}

		prevLabel.alignTo(getHeight2(), getWidth2(), 6);
		nextLabel.alignTo(getHeight2(), getWidth2(), 10);
	}

	public final boolean focusItem(final int index, final boolean forward) {
		final boolean retValue = super.focusItem(index, forward);
		
		// The previous container is hidden and dropped before the lookup, so at most one container
		// is active at a time.
		if (selected3 != null) {
			selected3.setActive(false);
			selected3 = null;
		}
		
		if (itemsByKey != null) {
			final Integer key = new Integer(index);
			if (itemsByKey.containsKey(key) == true) {
				selected3 = (SelectableContainer) itemsByKey.get(key);
			}
		}
		
		final Widget2 widget = getItem(focusIndex);
		
		if (selected3 != null) {
			// Places the container level with the focused item, one item height earlier when
			// moving forward, then clamps it to end within viewHeight: targetScroll 50, offsetX
			// 17, forward and item height 20 give 47, which a viewHeight of 66 lowers to 46.
			int offset = targetScroll + offsetX - (forward ? widget.getHeight2() : 0);
			
			if (offset + widget.getHeight2() > viewHeight) {
				offset -= (offset + widget.getHeight2()) - viewHeight;
			}
			
			int theOffset = -(selected3.getWidth2());
			
			selected3.setPosition(offset, theOffset);
		}
		
		return retValue;
	}
	
	public final void paint(final Graphics g) {
		// Nothing is drawn while inactive, but dirty is still cleared at the end.
		if (active == true) {
			if (UiTheme.showScroll == true) {
				UiTheme.drawIcon(11, g, posX, posY, getHeight2(), getWidth2());
			}
			
			super.paint(g);
			
			final int x = posX;
			final int y = posY;
			
			// Labels and the container paint in panel-local coordinates, so the origin moves to
			// posX, posY and is restored afterwards.
			g.translate(x, y);
			
			prevLabel.paint(g);
			nextLabel.paint(g);
			
			if (selected3 != null) {
				selected3.paint(g);
			}
			
			g.translate(-x, -y);
		}
		
		dirty = false;
	}
}
