/*
 * Implements the Choice operations for a list whose entries are child Components held in a Vector
 * and built by the subclass through createItem. Selection lives in each entry's pressed flag, and
 * the focused entry is tracked by lastSelected plus that entry's focused flag. Each public add,
 * insert, replace or delete ends with notifyUpdated. Selection changes requested through
 * setSelectedIndex or setSelectedFlags are wrapped in notifyListener(4) before and
 * notifyListener(5) after. Static helpers paint the shared background and rounded frame from
 * ScreenCanvas colour entries.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class AbstractChoice extends Component implements ScreenListener, Choice
{
	/**
	 * Shared by every instance; type 8 is Command.ITEM.
	 */
	public static final Command selectCommand = new Command(ScreenCanvas.selectLabel, 8, 0);
	
	protected Vector items = new Vector();
	
	/**
	 * Choice type constant: 2 (Choice.MULTIPLE) lets entries be pressed independently, and any
	 * other value keeps at most one entry pressed. 3 (Choice.IMPLICIT) also presses entry 0
	 * whenever an add leaves nothing pressed.
	 */
	protected int choiceType = 3;
	
	private int fitPolicy = 0;
	
	/**
	 * Index of the focused entry, or -1; delete and deleteAll keep it in step with the Vector.
	 */
	protected int lastSelected = -1;
	
	protected AnimationListener imageLoader;
	
	/**
	 * Scratch array shared by all instances and refilled on each paintBackground call, so paint
	 * calls must not overlap.
	 */
	private static int[] colors = new int[4];

	public AbstractChoice(int type, boolean isChoiceGroup, boolean flag1)
	{
		super(false, false);
		choiceType = type;
		
		setDefaultCommand(selectCommand);
	}
	
	public int size()
	{
		return items.size();
	}
	
	public String getString(int i)
	{
		return ((Component) items.elementAt(i)).getText();
	}
	
	public abstract Image getImage(int i);
	
	protected Component getItem(final int i)
	{
		return (Component) items.elementAt(i);
	}
	
	/**
	 * token is indexed in step with chain, so it must be at least as long as chain. Listeners get
	 * one update for the whole batch instead of one per entry.
	 */
	public final void appendAll(final String[] chain, final Image[] token)
	{
		for (int i = 0; i < chain.length; ++i) {
			if (token[i] != null) {
				appendItemAndRefresh(chain[i], token[i], token[i].getWidth(), token[i].getHeight(), false);
			} else {
				appendItemAndRefresh(chain[i], null, 0, 0, false);
			}
		}
		
		notifyUpdated();
	}
	
	public int append(String label, Image img)
	{
		if (img != null) {
			return appendItem(label, img, img.getWidth(), img.getHeight());
		}
		
		return appendItem(label, null, 0, 0);
	}
	
	private int appendItem(String label, Image img, int imgWidth, int imgHeight)
	{
		return appendItemAndRefresh(label, img, imgWidth, imgHeight, true);
	}
	
	/**
	 * The entry is attached to this container before it is stored, and its index is always the
	 * last one. Auto-selection in IMPLICIT mode passes false, so it raises no listener
	 * notification.
	 */
	private int appendItemAndRefresh(String label, Image img, int imgWidth, int imgHeight, boolean refresh)
	{
		Component slot = createItem(label, img, imgWidth, imgHeight);
		slot.setContainer(this);
		items.addElement(slot);
		
		if (choiceType == 3 && getSelectedIndex() == -1) {
			setSelected(0, true, false);
		}
		
		if (refresh) {
			notifyUpdated();
		}
		
		return items.size() - 1;
	}
	
	public void insert(int pos, String label, Image img)
	{
		if (img != null) {
			insertItemAt(pos, label, img, img.getWidth(), img.getHeight());
			return;
		}
		insertItemAt(pos, label, null, 0, 0);
	}
	
	private void insertItemAt(int pos, String label, Image img, int imgWidth, int imgHeight)
	{
		Component slot = createItem(label, img, imgWidth, imgHeight);
		slot.setContainer(this);
		items.insertElementAt(slot, pos);
		
		if (choiceType == 3 && getSelectedIndex() == -1) {
			setSelected(0, true, false);
		}
		
		notifyUpdated();
	}
	
	/**
	 * lastSelected follows the surviving entries: with it at 3, deleting index 1 leaves 2, and
	 * deleting index 3 gives -1. A deleted pressed entry takes the selection with it, and no other
	 * entry is pressed in its place.
	 */
	public void delete(int index)
	{
		resetScroll();
		Component slot = getItem(index);
		slot.setContainer(null);
		items.removeElementAt(index);
		if (lastSelected == index) {
			lastSelected = -1;
		} else if (lastSelected > index) {
			--lastSelected;
		}
		notifyUpdated();
	}
	
	public void deleteAll()
	{
		for (int i = 0, size = size(); i < size; ++i)
		{
			Component slot = getItem(i);
			slot.setContainer(null);
		}
		
		resetScroll();
		items.removeAllElements();
		lastSelected = -1;
		notifyUpdated();
	}
	
	public void set(int pos, String label, Image img)
	{
		if (img != null) {
			setItem(pos, label, img, img.getWidth(), img.getHeight());
			return;
		}
		setItem(pos, label, null, 0, 0);
	}
	
	/**
	 * The new entry inherits the old one's pressed state and, if it sits at the focused index, its
	 * focus. The old entry is detached and cleared.
	 */
	private void setItem(int index, String label, Image img, int imgWidth, int imgHeight)
	{
		Component slot = getItem(index);
		boolean isSelected = slot.isPressed();
		
		if (slot != null) {
			slot.setContainer(null);
			slot.setPressed(false);
			slot.setFocused(false);
		}
		
		Component newSlot = createItem(label, img, imgWidth, imgHeight);
		newSlot.setContainer(this);
		
		AbstractChoice choice = this;
		
		if (index == lastSelected) {
			newSlot.setFocused(true);
		}
		
		newSlot.setPressed(isSelected);
		items.setElementAt(newSlot, index);
		notifyUpdated();
	}
	
	public boolean isSelected(int index)
	{
		return ((Component) items.elementAt(index)).isPressed();
	}
	
	/**
	 * MULTIPLE mode always gives -1; otherwise the result is the first pressed entry found by a
	 * linear scan.
	 */
	public int getSelectedIndex()
	{
		if (choiceType == 2 || size() == 0) {
			return -1;
		}
		
		for (int i = 0, size = size(); i < size; ++i) {
			if (isSelected(i)) {
				return i;
			}
		}
		
		return -1;
	}
	
	/**
	 * Only the first size() slots are written; any extra slots stay as they were.
	 */
	public int getSelectedFlags(boolean[] flags)
	{
		if (flags.length < size()) {
			throw new IllegalArgumentException();
		}
		
		int count = 0;
		for (int i = 0, size = size(); i < size; ++i) {
			flags[i] = isSelected(i);
			if (flags[i]) {
				++count;
			}
		}
		
		return count;
	}
	
	public void setSelectedIndex(int index, boolean value)
	{
		setSelected(index, value, true);
	}
	
	/**
	 * flag decides whether the change is announced by notifyListener(4) and (5); calls from inside
	 * this class pass false. Choosing the index that getSelectedIndex already reports returns
	 * silently. Outside MULTIPLE mode only value true acts, and it moves the selection: with entry
	 * 2 pressed, choosing 5 unpresses 2 and presses 5.
	 */
	protected void setSelected(int index, boolean value, boolean flag)
	{
		if (0 <= index && index < size())
		{
			int selectedIndex = getSelectedIndex();
			
			if (index == selectedIndex) {
				return;
			}
				
			if (flag) {
				notifyListener(4);
			}
			
			if (choiceType == 2)
			{
				Component slot = getItem(index);
				slot.setPressed(value);
			}
			else if (value)
			{
				if (selectedIndex != -1)
				{
					Component slot = getItem(selectedIndex);
					slot.setPressed(false);
				}
				
				Component slot = getItem(index);
				slot.setPressed(true);
			}
			
			if (flag) {
				notifyListener(5);
			}
		}
		else
		{
			throw new IndexOutOfBoundsException();
		}
	}
	
	/**
	 * An empty list returns before the length check. In both modes one notification pair wraps the
	 * whole update.
	 */
	public void setSelectedFlags(boolean[] flags)
	{
		if (size() == 0) {
			return;
		}
		
	    if (flags.length < size()) {
	        throw new IllegalArgumentException();
	    }
	    
	    boolean flag;
	    
	    if (choiceType == 2)
	    {
	        notifyListener(4);
	        
	        for (int i = 0; i < size(); ++i) {
	            setSelected(i, flags[i], false);
	        }
	        
	        notifyListener(5);
	    }
	    else
	    {
	        flag = false;
	        
	        notifyListener(4);
	        
	        // Each true flag moves the single selection in turn, so the last one wins: {true,
	        // false, true} leaves entry 2 pressed. With no true flag, entry 0 is pressed.
	        for (int i = 0; i < size(); ++i)
	        {
	            if (flags[i]) {
	                setSelected(i, true, false);
	                flag = true;
	            }
	        }
	        
	        if (!flag) {
	            setSelected(0, true, false);
	        }
	        
	        notifyListener(5);
	    }
	}
	
	public void setFitPolicy(int policy)
	{
		fitPolicy = policy;
	}
	
	public int getFitPolicy()
	{
		return fitPolicy;
	}
	
	public void setFont(int index, Font font)
	{
		((Component) items.elementAt(index)).setFont2(font);
	}
	
	public Font getFont(int index)
	{
		return ((Component) items.elementAt(index)).getFont2();
	}
	
	public final int getLastSelected()
	{
		return lastSelected;
	}
	
	/**
	 * Passing -1 clears focus without focusing another entry.
	 */
	protected void updateSelection(int newIndex)
	{
		if (lastSelected != -1) {
			((Component) items.elementAt(lastSelected)).setFocused(false);
		}
		
		lastSelected = newIndex;
		
		if (lastSelected != -1) {
			((Component) items.elementAt(lastSelected)).setFocused(true);
		}
	}
	
	public final void setScrollOffset(int scrollOffset)
	{
		super.setScrollOffset(scrollOffset);
		
		// items is null while the Component constructor runs, because field initializers run after
		// super().
		if (items != null) {
			for (int i = 0, size = items.size(); i < size; ++i) {
				getItem(i).setScrollOffset(scrollOffset);
			}
		}
	}
	
	/**
	 * Colour entries 17 to 20 form a gradient unless all four are equal, in which case a plain
	 * fill of that colour is used. Entry 21 outlines the box unless it is -1. The translate makes
	 * drawing local and is undone at the end.
	 */
	protected static void paintBackground(Graphics g, int x, int y, int width, int height)
	{
		g.translate(x, y);
		
		colors[0] = ScreenCanvas.colorAt(17);
		colors[1] = ScreenCanvas.colorAt(18);
		colors[2] = ScreenCanvas.colorAt(19);
		colors[3] = ScreenCanvas.colorAt(20);
		
		if (!ScreenCanvas.allEqual(colors))
		{
			ScreenCanvas.drawGradientBox(g, 0, 0, width, height, colors[0], colors[1], colors[2], colors[3]);
		}
		else
		{
			g.setColor(colors[0]);
			g.fillRect(0, 0, width, height);
		}
		
		if (ScreenCanvas.colorAt(21) != -1)
		{
			g.setColor(ScreenCanvas.colorAt(21));
			g.drawRect(0, 0, width - 1, height - 1);
		}
		
		g.translate(-x, -y);
	}
	
	/**
	 * Each rounded edge is drawn in two passes. First the background is clipped to stop 5 pixels
	 * short of that edge; then the caller's clip is restored and only the 5-pixel strip gets a
	 * rounded fill of arc 10 and the outline. With h 40 and style 16, rows 5 to 39 get the
	 * background and rows 0 to 4 get the rounded fill in colour entry 17.
	 */
	static void paintFrame(Graphics g, int x, int y, int w, int h, int direction, int style)
	{
		g.translate(x, y);
		
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		
		// Bit 16 rounds the top edge, bit 32 the bottom edge.
		if ((style & 16) != 0)
		{
			g.clipRect(0, 5, w, h - 5);
		}
		if ((style & 32) != 0)
		{
			g.clipRect(0, 0, w, h - 5);
		}
		
		paintBackground(g, 0, 0, w, h);
		
		g.setClip(clipX, clipY, clipWidth, clipHeight);
		
		if ((style & 16) != 0)
		{
			g.clipRect(0, 0, w, 5);
			
			g.setColor(ScreenCanvas.colorAt(17));
			g.fillRoundRect(0, 0, w, h / 2, 10, 10);
			
			if (ScreenCanvas.colorAt(21) != -1)
			{
				g.setColor(ScreenCanvas.colorAt(21));
				g.drawRoundRect(0, 0, w - 1, h - 1, 10, 10);
			}
			
			g.setClip(clipX, clipY, clipWidth, clipHeight);
		}
		
		if ((style & 32) != 0)
		{
			g.clipRect(0, h - 5, w, 5);
			
			g.setColor(ScreenCanvas.colorAt(20));
			g.fillRoundRect(0, 0, w, h, 10, 10);
			
			if (ScreenCanvas.colorAt(21) != -1)
			{
				g.setColor(ScreenCanvas.colorAt(21));
				g.drawRoundRect(0, 0, w - 1, h - 1, 10, 10);
			}
			
			g.setClip(clipX, clipY, clipWidth, clipHeight);
		}
		
		g.setClip(clipX, clipY, clipWidth, clipHeight);
		g.translate(-x, -y);
	}
	
	/**
	 * Builds one entry's Component; the adders pass 0 by 0 as the image size when there is no
	 * image.
	 */
	protected abstract Component createItem(String s, Image image, int j, int k);
	
	public abstract void handleItem(Component item);
	
	protected final Image loadItemImage(int index)
	{
		return imageLoader != null ? imageLoader.getImage(this, index) : null;
	}
	
	public final void setImageLoader(AnimationListener imageloader, int mode)
	{
		imageLoader = imageloader;
	}
	
	public void resetDefaults()
	{
		super.resetDefaults();
		if (items != null) {
			for (int i = 0, size = size(); i < size; ++i) {
				getItem(i).resetDefaults();
			}
		}
	}
}
