package unnamed;

import javax.microedition.lcdui.Graphics;
/**
 * Sizes and paints a widget in place of its own drawing. MainScreen and MenuPanel are renderers.
 */
public interface Renderer
{
	public int passThrough(int size);

	public int passThroughIndex(Object sender, int size);

	public boolean paintItem(Graphics g, int x, int y, Object item);
}
