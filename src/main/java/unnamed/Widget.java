package unnamed;

/**
 * The layer toolkit's interactive widgets (ChoiceList, ScrollPanel, SelectableContainer): a
 * Widget2 that takes key and pointer events. Its style, marks and actions are in Widget2.
 */
public abstract class Widget extends Widget2 implements BoundsListener {
	// Moves between items and lines animate while selectable is set.
	public boolean selectable = true;
	// Moving past either end wraps around only while focused.
	public boolean focused;
	// Milliseconds between two steps of an animated move.
	public int animationDelay = 30;
	// Every second row is shaded while active2 is set.
	public boolean active2;

	public void setFocused(boolean focused) {
		this.focused = focused;
		this.dirty = true;
	}
	
	public abstract boolean onKey(boolean on);

	public abstract boolean handlePointer(boolean on);
	
	public abstract void setBounds(int x, int y, int w, int h);
	
	public abstract void setHighlighted(boolean active);
	
	public abstract void setPressed(boolean press);
}
