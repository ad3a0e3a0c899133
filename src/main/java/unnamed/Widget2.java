package unnamed;

import java.util.Hashtable;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Starts every style field from UiTheme. How it paints depends on paintable, then on the renderer,
 * then on the background image, then on the plain shape.
 */
public abstract class Widget2
{
	public abstract void paint(Graphics g);
	
	
	public int alignment;

	public boolean active = true;  // A widget is active by default.

	public boolean dirty;
	
	private int width; 
	
	private int height; 

	public boolean selected = false;	// Whether this item is selected by the user.

	public boolean visible = true;		// Whether the widget is visible to the user.

	public boolean enabled = false;		// Whether the widget is "enabled" or "disabled" to the user.

	public String name;
	
	public int zOrder;

	public Renderer renderer;

	public Widget2 parent;

	public LayeredCanvas owner;

	public Object tag;

	private CallbackListener eventQueue;

	public Font font;
	
	public int posX;
	
	public int posY;
	
	private static int defaultSize = 50;
	public int size = defaultSize;
	
	private Box primaryAction;
	private Box secondaryAction;
	private Box tertiaryAction;
	private Box changeAction;
	private CallbackListener primaryHandler;
	private CallbackListener secondaryHandler;
	private CallbackListener tertiaryHandler;
	private CallbackListener changeHandler;
	private Hashtable marks;
	
	private boolean paintable;
	private boolean outlined;
	private int color;
	private int strokeWidth;
	private int cornerRadius;
	private boolean rounded;
	private Image cachedImage;
	public Image background;
	public int bgOffsetX;
	public int bgOffsetY;
	private int cachedHeight;
	private int cachedWidth;
	
	// Constructors ---------------

	public Widget2()
	{
		this.dirty = true;
		this.renderer = UiTheme.renderer;
		this.zOrder = UiTheme.textColor;
		this.alignment = -1;
		font = UiTheme.defaultFont;
		enabled = UiTheme.defaultEnabled;
		selected = UiTheme.defaultSelected;
		color = UiTheme.defaultColor;
		paintable = UiTheme.defaultPaintable;
		outlined = UiTheme.defaultOutlined;
		strokeWidth = UiTheme.defaultStrokeStyle;
		rounded = UiTheme.defaultRounded;
		cornerRadius = UiTheme.defaultCornerRadius;
		cachedHeight = -1;
		cachedWidth = -1;
		marks = new Hashtable(5);
		visible = UiTheme.defaultVisible;
	}

	// Methods -------------------------

	public Font getFont2() 
	{
		return this.font;
	}
	
	public int getZOrder() 
	{
		return this.zOrder;
	}
	
	public final int getWidth2()
	{
		if (renderer != null) return renderer.passThrough(this.width);
		return this.width;
	}
	
	public final String getName()
	{
		if (this.name == null) return this.toString();
		return this.name;
	}
	
	public String getDisplayName()
	{
		return this.getName();
	}
	
	public final int getHeight2()
	{
		if (renderer != null) return renderer.passThroughIndex(this, this.height);
		return this.height;
	}
	
	public boolean containsPoint(int x, int y)
	{
		if (x >= this.posX && x <= this.posX + this.getHeight2() && y >= this.posY && y <= this.posY + this.getWidth2()) return true;
		return false;
	}
	
	public final boolean hasSizer()
	{
		if (this.renderer != null) return true;
		return false;
	}
	
	// Moves the entire widget position by a given x and y offset
	public final void moveBy(int x, int y)
	{
		this.setPosition(this.posX + x, this.posY + y);
		this.dirty = true;
	}

	public boolean needsRepaint()
	{
		if (!this.active) return false;
		return this.dirty;
	}
	
	public final void postEvent(int height, int width, int x, int y) 
	{
		if (this.eventQueue != null)
		{
			Box message = new Box(13);
			message.y = height;
			message.x = width;
			message.setSize(x, y);
			eventQueue.onResult(message);
		}
	}
	
	public void setVisible(boolean visible)
	{
		this.visible = visible;
		this.dirty = true;
	}
	
	/**
	 Marks this widget as "selected" or "deselected" depending on the value of the
	 "selected" flag.
	 @param selected Whether this widget is selected.
	 */
	public void setSelected(boolean selected)
	{
		this.selected = selected;
		this.dirty = true;
	}
	
	/**
	 Sets whether this Widget is active.
	 @param active Whether the Widget is active.
	 */
	public void setActive(boolean active)
	{
		if (this instanceof VisibilityListener)
		{
			if (active) ((VisibilityListener)this).onShow();
			else ((VisibilityListener)this).onHide();
		}
		this.active = active;
		this.dirty = true;
	}

	/**
	 Sets the currently used font of the widget and marks as dirty.
	 @param font Font to use.
	 */
	public void setFont2(Font font)
	{
		this.font = font;
		this.dirty = true;
	}

	/**
	 Sets the z order of the widget and marks as dirty.
	 @param zOrder Z order to use.
	 */
	public void setZOrder(int zOrder)
	{
		this.zOrder = zOrder;
		this.dirty = true;
	}

	/**
	 Sets the currently used width.
	 @param width Width to set
	 */
	public void setWidth(int width)
	{
		this.width = width;
	}

	/**
	 Sets the horizontal and vertical position of this widget and marks as dirty.
	 @param x The new horizontal position.
	 @param y The new vertical position.
	 */
	public final void setPosition(int x, int y)
	{
		this.posX = x;
		this.posY = y;
		if (this.parent instanceof ChoiceList)
		{
			((ChoiceList)parent).updateLayout();
		}
		this.dirty = true;
	}

	/**
	 Aligns this Widget to the given requirements (Top, Bottom, Left, Center, etc) within the given bounds
	 @param boundWidth Width of the container/place to align to
	 @param boundHeight Height of the container/place to also align to
	 @param alignment Alignment to use
	 */
	public final void alignTo(int boundWidth, int boundHeight, int alignment)
	{
		if ((alignment == 20) || (alignment == 0))
		{

			this.setPosition(0, 0);
			return;
		}
		int x = 0;
		int y = 0;
		if ((alignment & 2) != 0) x = (boundHeight - this.getWidth2()) / 2;
		else if ((alignment & 32) != 0) x = boundHeight - this.getWidth2();
		else if ((alignment & 16) == 0) throw new IllegalArgumentException();
		if ((alignment & 1) != 0) y = (boundWidth - this.getHeight2()) / 2;
		else if ((alignment & 8) != 0) y = boundWidth - this.getHeight2();
		else if ((alignment & 4) == 0) throw new IllegalArgumentException();
		this.setPosition(y, x);
	}

	public final void alignToCanvas(LayeredCanvas canvas, int alignment)
	{
		alignTo(((Canvas)canvas).getWidth(), canvas.getHeight(), alignment);
	}

	/**
	 Sets whether this widget is "enabled" or "disabled".  Enabled widgets can be
	 interacted with.
	 @param isEnabled Whether this widget is enabled.
	 */
	public void setEnabled(boolean isEnabled)
	{
		this.enabled = isEnabled;
		this.dirty = true;
	}

	public void setHeight(int height)
	{
		this.height = height;
		this.dirty = true;
	}

	public final void firePress() {
		if (primaryHandler != null) {
			primaryHandler.onResult(primaryAction);
		}
	}

	public final void fireRelease() {
		if (secondaryHandler != null) {
			secondaryHandler.onResult(secondaryAction);
		}
	}

	public void fireFocus() {
		if (tertiaryHandler != null) {
			tertiaryHandler.onResult(tertiaryAction);
		}
	}
	
	public void fireChange()
    {
		if (changeHandler != null)
        {
            changeHandler.onResult(changeAction);
        }
	}
	
	public void paint(Graphics g, int x, int y, int w, int h)
	{
		// When paintable is false nothing is drawn. A renderer, if set, replaces all of the
		// drawing below.
		if (!this.paintable)
        {
           return;
        }
		
		if (this.renderer != null)
        {
           this.renderer.paintItem(g, x, y, this);
           return;
		}
        
		if (background != null)
		{
			// the stretched background is rebuilt only when the size changes
			if ((cachedImage == null) || (w != cachedHeight) || (h != cachedWidth))
			{
				cachedImage = Image.createImage(w, h);
				Graphics gr = cachedImage.getGraphics();
				int imageY = bgOffsetY;
				int imageX = bgOffsetX;
				GfxUtil.drawNineSlice(gr, background, 0, 0, background.getWidth(), background.getHeight(), imageX, imageY, 0, 0, w, h, true);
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
	
	public void setStateFour(int key)
	{
		// Mark values are 3 for pending, 4 for done and 5 for skipped. Setting a mark again
		// overwrites the earlier one.
		marks.put(new Integer(key), new Integer(4));
	}
	public void setStateFive(int key)
	{
		marks.put(new Integer(key), new Integer(5));
	}
	public void setStateThree(int key)
    {
      marks.put(new Integer(key), new Integer(3));
    }

	/**
	 * A key that was never marked gets a null here and throws NullPointerException, so check
	 * hasState first.
	 */
	public final int getState(int key)
	{
		return ((Integer)marks.get(new Integer(key))).intValue();
	}
	
	public final boolean hasState(int key)
	{
		return marks.containsKey(new Integer(key));
	}
	
	/**
	 * Stores the pair that fireFocus invokes.
	 */
	public final void setFocusHandler(Box action, CallbackListener handler)
	{
	  this.tertiaryHandler = handler;
	  this.tertiaryAction = action;
	}
	
	/**
	 * Stores the pair that fireChange invokes.
	 */
	public final void setChangeHandler(Box action, CallbackListener handler)
	{
	  this.changeHandler = handler;
	  this.changeAction = action;
	}
	
	public void setPainter(Renderer renderer) {
		this.renderer = renderer;
	}

	public void setBackground(Image image, int offsetX, int offsetY)
    {
		this.background = image;
		bgOffsetY = offsetY;
		bgOffsetX = offsetX;
    }
}
