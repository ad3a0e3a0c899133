package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The look shared by the layer toolkit's widgets: sizes, colours, the default font and renderer,
 * and the style every Widget2 starts from. MainScreen sets some colours in init.
 */
public final class UiTheme
{
	// sizes
	public static int scrollWidth = 2;
	public static int itemSpacing = 4;
	public static int lineHeight = 8;
	public static Font defaultFont = Font.getDefaultFont();
	public static int cursorX = defaultFont.getHeight();
	public static int cursorY = 10;
	public static Renderer renderer = null;

	// flags
	public static boolean showBorder = false;
	public static boolean showTitle = false;
	public static boolean showShadow = false;
	public static boolean showScroll = false;
	public static boolean showHints = false;

	// colours
	public static int textColor = 0x000000;
	public static int backgroundColor = -1;
	public static int whiteColor = 0xFFFFFF;
	public static int blackColor = 0x000000;
	public static int selectedColor = 0x404040;
	public static int linkColor = 0x808080;
	public static int hoverColor = 0xC0C0C0;
	public static int caretColor = 0x000000;
	public static int shadowColor = 0x404040;
	public static int overlayColor = 0x80000000;
	public static int lightColor = 0xFFFFFF;
	public static int highlightColor = 0xC0C0C0;
	public static int focusColor = 0x808080;
	public static int disabledColor = 0xE0E0E0;
	public static int borderColor = 0x808080;
	public static int accentColor = 0x3060C0;
	public static int tintColor = 0xFFFFFF;
	public static int paddingLeft = 0x000000;
	public static int paddingTop = 0x000000;

	// the style a Widget2 starts with
	public static boolean defaultEnabled = false;
	public static boolean defaultSelected = false;
	public static boolean defaultVisible = true;
	public static boolean defaultPaintable = true;
	public static boolean defaultOutlined = false;
	public static boolean defaultRounded = false;
	public static int defaultColor = 0xFFFFFF;
	public static int defaultStrokeStyle = Graphics.SOLID;
	public static int defaultCornerRadius = 6;

	/**
	 * Draws theme part n (3 scroll bar, 7 track, 9 text box, 10 list box, 11 menu) as a framed box
	 * of w by h at (x, y).
	 */
	public static void drawIcon(int n, Graphics g, int x, int y, int w, int h)
	{
		g.setColor(n == 3 || n == 7 ? linkColor : disabledColor);
		g.fillRect(x, y, w, h);
		g.setColor(borderColor);
		g.drawRect(x, y, w - 1, h - 1);
	}
}
