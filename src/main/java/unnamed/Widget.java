package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Starts every style field from Theme. How it paints depends on paintable, then on the renderer,
 * then on the background image, then on the plain shape.
 */
public abstract class Widget extends Component implements Drawable{
	private static int defaultSize = 50;
	public int size = defaultSize;
	
	private Action primaryAction;
	private Action secondaryAction;
	private Action tertiaryAction;
	private Action changeAction;
	private ActionHandler primaryHandler;
	private ActionHandler secondaryHandler;
	private ActionHandler tertiaryHandler;
	private ActionHandler changeHandler;
	public Renderer renderer;
	public boolean enabled;
	public boolean visible;
	public boolean selected;
	private Hashtable marks;
	
	private boolean paintable;
	private boolean outlined;
	private int color;
	private int strokeWidth;
	private int cornerRadius;
	private boolean rounded;
	private Image cachedImage;
	public Image backgroundImage;
	public int bgOffsetX;
	public int bgOffsetY;
	private int cachedHeight;
	private int cachedWidth;
	
	public Widget()
	{
		enabled = Theme.defaultEnabled;
		selected = Theme.defaultSelected;
		color = Theme.defaultColor;
		paintable = Theme.defaultPaintable;
		outlined = Theme.defaultOutlined;
		strokeWidth = Theme.defaultStrokeStyle;
		rounded = Theme.defaultRounded;
		cornerRadius = Theme.defaultCornerRadius;
		cachedHeight = -1;
		cachedWidth = -1;
		marks = new Hashtable(5);
		visible = Theme.defaultVisible;
	}
	
	public abstract boolean handleFocus(boolean on);

	public abstract boolean handleSelect(boolean on);
	
	public abstract void setBounds(int x, int y, int w, int h);
	
	public abstract void setActive(boolean active);
	
	public abstract void setPressed(boolean press);
	
	public final void firePrimary() {
		if (primaryHandler != null) {
			primaryHandler.handle(primaryAction);
		}
	}

	public final void fireSecondary() {
		if (secondaryHandler != null) {
			secondaryHandler.handle(secondaryAction);
		}
	}

	public final void fireTertiary() {
		if (tertiaryHandler != null) {
			tertiaryHandler.handle(tertiaryAction);
		}
	}
	
	public void fireChange()
    {
		if (changeHandler != null)
        {
            changeHandler.handle(changeAction);
        }
	}
	
	public void setSelected(boolean on) {
		this.selected = on;
	}
	
	public void paintSelf(Graphics g, int x, int y, int w, int h)
	{
		// When paintable is false nothing is drawn. A renderer, if set, replaces all of the
		// drawing below.
		if (!this.paintable)
        {
           return;
        }
		
		if (this.renderer != null)
        {
           this.renderer.paint(g, x, y, this);
           return;
		}
        
		if (backgroundImage != null)
		{
			// the stretched background is rebuilt only when the size changes
			if ((cachedImage == null) || (w != cachedHeight) || (h != cachedWidth))
			{
				cachedImage = Image.createImage(w, h);
				Graphics gr = cachedImage.getGraphics();
				int imageY = bgOffsetY;
				int imageX = bgOffsetX;
				ImageUtil.drawStretched(gr, backgroundImage, 0, 0, backgroundImage.getWidth(), backgroundImage.getHeight(), imageY, imageX, 0, 0, w, h, true);
			}
			g.drawImage(cachedImage, x, y, 0);
			this.cachedHeight = w;
			this.cachedWidth = h;
			return;
		}
		
		g.setColor(this.color);
        if (outlined)
        {
            // The caller's stroke style is restored after the outline is drawn.
            int oldStroke = g.getStrokeStyle();
            g.setStrokeStyle(this.strokeWidth);
            if (this.rounded)
            {
               g.drawRoundRect(x, y, w, h, this.cornerRadius, this.cornerRadius);
            }
            else
            {
               g.drawRect(x, y, w, h);
            }
            g.setStrokeStyle(oldStroke);
         }
         else
         {
            if (this.rounded)
            {
               g.fillRoundRect(x, y, w, h, this.cornerRadius, this.cornerRadius);
            }
            else
            {
               g.fillRect(x, y, w, h);
            }
        }
	}
	
	public void markDone(int key)
	{
		// Mark values are 3 for pending, 4 for done and 5 for skipped. Setting a mark again
		// overwrites the earlier one.
		marks.put(new Integer(key), new Integer(4));
	}
	public void markSkipped(int key)
	{
		marks.put(new Integer(key), new Integer(5));
	}
	public void markPending(int key)
    {
      marks.put(new Integer(key), new Integer(3));
    }

	/**
	 * A key that was never marked gets a null here and throws NullPointerException, so check
	 * hasMark first.
	 */
	public final int getMark(int key)
	{
		return ((Integer)marks.get(new Integer(key))).intValue();
	}
	
	public final boolean hasMark(int key)
	{
		return marks.containsKey(new Integer(key));
	}
	
	/**
	 * Stores the pair that fireTertiary invokes.
	 */
	public final void setPrimaryAction(Action action, ActionHandler handler)
	{
	  this.tertiaryHandler = handler;
	  this.tertiaryAction = action;
	}
	
	/**
	 * Stores the pair that fireChange invokes.
	 */
	public final void setSecondaryAction(Action action, ActionHandler handler)
	{
	  this.changeHandler = handler;
	  this.changeAction = action;
	}
	
	public void setRenderer(Renderer renderer) {
		this.renderer = renderer;
	}

	/**
	 * The y offset comes before the x offset.
	 */
	public void setBackground(Image image, int offsetY, int offsetX)
    {
		this.backgroundImage = image;
		bgOffsetY = offsetY;
		bgOffsetX = offsetX;
    }
}
