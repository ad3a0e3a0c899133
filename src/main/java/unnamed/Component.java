/*
 * Abstract base for drawable UI items. Each item owns a BoxMeasure holding its size, offsets and
 * packed margin bytes, plus an optional SmileyTextBox label and links to a container, a command
 * listener and a scroll listener. A container is expected to call relayout with the available
 * space before painting. relayout passes the stored styling to the label and computes labelHeight,
 * which paintInternal reads. paintInternal draws the label, the background, the subclass content
 * clipped to the inner area, and then the frame, restoring the Graphics translation and clip at
 * the end. Input arrives through handleSelect, scrollStep and dispatchLongPress, which report back
 * through fireCommand, notifyListener and deferred scroll events.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public abstract class Component {
	protected BoxMeasure layout;
	private int index = 0;
	/**
	 * prefWidth and prefHeight are handed to the label as its size in relayout, and paintFrame
	 * reads them as frame colors, with -1 meaning none.
	 */
	private int prefHeight, prefWidth, scrollOffset;
	/**
	 * -1 means paintBackground fills nothing.
	 */
	private int background = -1;
	private Font font = Font.getDefaultFont();
	protected boolean active = false;
	private boolean scrollable = ScreenCanvas.animationsEnabled;
	private boolean enabled = true;
	protected SmileyTextBox label;
	/**
	 * layoutDirty becomes 1 after invalidateLayout and is passed as the first argument of the
	 * label's setMarginB. lineSpacing and labelColor are also copied onto the label on every
	 * relayout.
	 */
	private int layoutDirty, lineSpacing, labelColor;
	private boolean rightAlignLabel = false;
	/**
	 * Stays 0 unless a label exists and isLabelShown is true at the last relayout, and
	 * paintInternal draws the label only when this is positive.
	 */
	protected int labelHeight = 0;
	private Command defaultCommand;
	private MoveAnimation behavior;
	private Object userData;
	
	protected CommandListener2 commandListener;
	protected AnimationListener scrollListener;
	protected ScreenListener container;
	protected boolean focused;
	private boolean pressed, shown = true;
	private boolean scrollStarted = false;
	/**
	 * Vertical scroll offset in pixels, kept in the range 0 to layout size minus the visible
	 * height while scrolling.
	 */
	protected int scrollPos = 0;

	/**
	 * bounds is refilled several times per paint and also lent out as the default clip rectangle,
	 * so it is shared scratch state, not a cached result.
	 */
	private Rect bounds = new Rect();
	private Rect innerBounds = new Rect();
	/** avoid frequent allocation */
	private int[][] savedClips = new int[2][4];

	public Component(boolean preferHor, boolean preferVer) {
		this.layout = new BoxMeasure(this, preferHor, preferVer);

		resetDefaults();
	}

	/** each item can be reused in other contexts, so reset its interaction state */
	public void reset() {
		this.commandListener = null;
		this.scrollListener = null;
		this.container = null;

		removeBehavior();

		this.defaultCommand = null;
		this.userData = null;
	}

	public final BoxMeasure getLayout() {
		return layout;
	}

	public final int getWidth2() {
		return layout.getMaxSize();
	}

	public final int getHeight2() {
		return layout.getSize();
	}

	public final Object getUserData() {
		return userData;
	}

	public final void setUserData(Object userData) {
		this.userData = userData;
	}

	public final boolean isShown() {
		return shown;
	}

	public final void setShown(boolean shown) {
		this.shown = shown;
		// Reports event 2 to the scroll listener when shown and 3 when hidden.
		notifyListener(shown ? 2 : 3);
	}
	
	public final void setSize(int width, int height) {
		this.prefWidth = width;
		this.prefHeight = height;
	}

	public final int getPrefWidth(boolean scrolling) {
		return prefWidth;
	}

	public final int getBackground() {
		return background;
	}

	public final void setBackground(int background) {
		this.background = background;
	}

	public final Font getFont2() {
		return font;
	}

	public void setFont2(Font font) {
		this.font = font;
	}

	public final int getScrollOffset() {
		return scrollOffset;
	}

	public void setScrollOffset(int advance) {
		this.scrollOffset = advance;
	}

	public final void paintInternal(Graphics g, Rect clipBounds) {
		if (!shown) {
			return;
		}

		int oldTrX = g.getTranslateX(),
			oldTrY = g.getTranslateY();

		// Slot 0 keeps the clip as it was on entry, so the caller's clip can be restored at the
		// very end.
		ScreenCanvas.saveClip(g, savedClips[0]);

		// The width-field bits shift the origin by the component's own size. Bit 1 moves left by
		// half the width and otherwise bit 8 by the full width. Bit 0x20 moves up by the full
		// height and bit 2 by half the height, and both vertical shifts can apply together.
		int flags = BoxMeasure.getWidthField(layout);
		if ((flags & 1) != 0) {
			g.translate(-getWidth2() / 2, 0);
		} else if ((flags & 8) != 0) {
			g.translate(-getWidth2(), 0);
		}
		if ((flags & 0x20) != 0) {
			g.translate(0, -getHeight2());
		}

		if ((flags & 2) != 0) {
			g.translate(0, -getHeight2()/2);
		}

		if (labelHeight > 0 && isLabelShown()) {
			// The label sits at the layout origin shifted by byte 1 (bits 8–15) of the packed
			// margin horizontally and by the top byte vertically; for 0x04000300 that is x+3, y+4.
			// The opposite translate right after removes exactly this offset.
			g.translate(layout.getOriginX() + ((BoxMeasure.getMarginAField(layout) & 0xff00) >>> 8),
				layout.getOriginY() + ((BoxMeasure.getMarginAField(layout) & 0xff000000) >>> 24));
			label.paintInternal(g, null);
			g.translate(-((BoxMeasure.getMarginAField(layout) & 0xff00) >>> 8) - layout.getOriginX(),
				-((BoxMeasure.getMarginAField(layout) & 0xff000000) >>> 24) - layout.getOriginY());
		}

		layout.fillBounds(bounds);

		/** first draw unclipped background */
		paintBackground(g, bounds);

		// Content gets a coordinate system whose origin is the layout's x,y and a clip of the
		// inner size, so paintContent draws from 0,0.
		int innerWidth = layout.getInnerWidth(),
			innerHeight = layout.getInnerHeight();

		g.translate(layout.getX(), layout.getY());
		ScreenCanvas.saveClip(g, savedClips[1]);
		g.clipRect(0, 0, innerWidth, innerHeight);

		// With no caller clip, the bounds object is reused as a rectangle covering the whole inner
		// area in content coordinates. This overwrites bounds, which is why it is filled again
		// before the frame is painted.
		if (clipBounds == null) {
			clipBounds = bounds;
			clipBounds.x = 0;
			clipBounds.y = 0;
			clipBounds.width = layout.getInnerWidth();
			clipBounds.height = layout.getInnerHeight();
		}
		paintContent(g, clipBounds);
		ScreenCanvas.restoreClip(g, savedClips[1]);
		// offsets must be reset anyway
		g.translate(-layout.getX(), -layout.getY());

		// bounds gets the outer box and innerBounds the box from fillBoundsWithMargins, and the
		// frame fills the ring between the two.
		layout.fillBounds(bounds);
		layout.fillBoundsWithMargins(innerBounds);
		paintFrame(g, bounds, innerBounds);

		// Resetting to zero and then applying the saved values undoes every translation above at
		// once, including any left unbalanced.
		g.translate(-g.getTranslateX(), -g.getTranslateY());
		g.translate(oldTrX, oldTrY);
		ScreenCanvas.restoreClip(g, savedClips[0]);
	}

	public final void paint(Graphics g) {
		paintInternal(g, null);
	}

	protected abstract void paintContent(Graphics g, Rect clipBounds);

	/** default: fills the frame with the focused or unfocused frame color */
	protected void paintFrame(Graphics g, Rect outer, Rect inner) {
		// -1 means no frame color
		if (!focused || prefHeight == -1) {
			if (focused || prefWidth == -1) {
				return;
			}
		}

		if (focused) {
			fillFrame(g, outer, inner, prefHeight);
		} else {
			fillFrame(g, outer, inner, prefWidth);
		}
	}

	protected void paintBackground(Graphics g, Rect bounds) {
		if (background != -1) {
			g.setColor(background);
			g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
		}
	}

	/**
	 * Four rectangles cover the strips between outer and inner boxes. Top and bottom span the full
	 * outer width, and left and right only the inner height, so corners are not painted twice.
	 */
	private static void fillFrame(Graphics g, Rect bounds, Rect innerBounds, int color) {
		g.setColor(color);
		g.fillRect(bounds.x, bounds.y, bounds.width, innerBounds.y - bounds.y); // top
		g.fillRect(bounds.x, innerBounds.y + innerBounds.height, bounds.width,
			(bounds.y + bounds.height) - (innerBounds.y + innerBounds.height));	// bottom
		g.fillRect(bounds.x, innerBounds.y, innerBounds.x - bounds.x, innerBounds.height);	// left
		// right
		g.fillRect(innerBounds.x + innerBounds.width, innerBounds.y,
			(bounds.x + bounds.width) - (innerBounds.x + innerBounds.width), innerBounds.height);
	}

	public final void setCommandListener2(CommandListener2 listener) {
		this.commandListener = listener;
	}

	public final void setScrollListener(AnimationListener listener) {
		this.scrollListener = listener;
	}

	public final void setContainer(ScreenListener parent) {
		this.container = parent;
	}

	protected final boolean fireCommand(Command c) {
		// Returns true only when a listener exists and a command was given, so a component with no
		// default command reports that nothing was handled.
		if (commandListener != null && c != null) {
			commandListener.onCommand(c, this);
			return true;
		}
		return false;
	}

	protected final boolean fireDefaultCommand() {
		return fireCommand(defaultCommand);
	}

	public final boolean notifyListener(int event) {
		// Focus changes send 0 or 1 and visibility changes send 2 or 3 through this method.
		if (scrollListener != null) {
			scrollListener.onSlotChanged(event, this);
			return true;
		}
		return false;
	}

	public final void notifyUpdated() {
		if (container != null) {
			container.handleItem(this);
		}
	}

	public final void requestRepaint() {
		if (container != null) {
			container.refresh();
		}
	}

	public final void notifyContainerEvent(int event) {
		if (container != null) {
			container.handleItemAt(this, event);
		}
	}

	public final boolean isPressed() {
		return pressed;
	}

	final void setPressed(boolean pressed) {
		this.pressed = pressed;
	}

	public final boolean isFocused() {
		return focused;
	}

	protected boolean setFocused(boolean focused) {
		this.focused = focused;
		notifyListener(focused ? 0 : 1);
		// Always reports false, whatever the new state.
		return false;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public final void disable(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isScrollable(boolean autoFocus) {
		return scrollable;
	}

	/** default: not handled */
	protected boolean onLongPress(long duration) {
		return false;
	}

	public boolean dispatchLongPress(long duration) {
		// Returns true only when a behavior is attached and its update call returns true.
		if (behavior != null) {
			boolean doAnim = true;
			// the direction is always 0 here, so the animation always runs
			switch (0) {
				case 1: doAnim = focused; break;
				case 2: doAnim = !focused; break;
			}
			if (doAnim) {
				if (behavior.update()) {
					return true;
				}
			}
		}

		return false;
	}

	public final Command getDefaultCommand() {
		return defaultCommand;
	}

	public void setDefaultCommand(Command defaultCommand) {
		this.defaultCommand = defaultCommand;

		// Any change to the default command calls the container's removeItem with this component.
		if (container != null) {
			container.removeItem(this);
		}
	}

	protected boolean handleSelect(int[] pos) {
		// Disabled items ignore selection. Otherwise the first select only focuses the item and a
		// second select on a focused item runs onSelect, and both paths return false.
		if (isEnabled()) {
			if (focused) {
				onSelect();
			} else {
				setFocused(true);
			}
		}
		return false;
	}

	/** default: do nothing */
	boolean handleUnselect(int[] pos) { return false; }

	public final void relayout(int maxWidth, int maxHeight) {
		// Clamping comes first so that the inner limits below come from the clamped size.
		layout.clampWidth(maxWidth);
		layout.clampHeight(maxHeight);

		// The packed margin bytes are taken off the outer size: bytes 1 and 0 from the width,
		// bytes 3 and 2 from the height. For a field 0x04030201 the label gets width minus 3 and
		// height minus 7.
		maxWidth = layout.getMaxSize() - ((BoxMeasure.getMarginAField(layout) & 0xff00) >>> 8) -
			(BoxMeasure.getMarginAField(layout) & 0xff);
		maxHeight = layout.getSize() - ((BoxMeasure.getMarginAField(layout) & 0xff000000) >>> 24) - 
			((BoxMeasure.getMarginAField(layout) & 0xff0000) >>> 16);

		if (label != null) {
			// Styling is pushed to the label on each relayout, so setters such as setLabelColor or
			// enableRightAlign take effect only on the next relayout.
			label.layout.setMarginB(layoutDirty, 0);
			label.setSize(prefWidth, prefHeight);
			label.setScrollOffset(lineSpacing);

			((Component) label).background = labelColor;
			label.setActive(active);

			// Display style 3 is used for right-aligned labels and 2 otherwise.
			if (rightAlignLabel) {
				label.setDisplayStyle(3);
			} else {
				label.setDisplayStyle(2);
			}
			label.relayout(maxWidth, maxHeight);
			labelHeight = label.getHeight2();
		} else {
			labelHeight = 0;
		}
		// A label that exists but is hidden by the subclass takes no height, so paintInternal
		// skips it.
		if (!isLabelShown()) {
			labelHeight = 0;
		}

		onSizeChanged(layout.getInnerWidth(), layout.getInnerHeight());
	}

	protected void onSizeChanged(int width, int height) {}

	/** Passes the new screen on to the container. */
	public void setScreen(Displayable d) {
		if (container != null) {
			container.setScreen(d);
		}
	}

	public final void dismiss() {
		if (container != null) {
			container.dismiss();
		}
	}

	public final int getIndex() {
		return index;
	}

	public final void setIndex(int index) {
		this.index = index;
		notifyUpdated();
	}

	public void setLabelText(String text) {
		// Passing null drops the label without notifying the container. Otherwise the label is
		// created on first use and the container is told to handle the change.
		if (text == null) {
			this.label = null;
			return;
		}

		if (label == null) {
			this.label = createLabel();
		}

		label.setText(text);

		notifyUpdated();
	}

	public final void invalidateLayout(int flag) {
		layoutDirty = 1;
	}

	public final void setLabelColor(int uncoloredOnly) {
		labelColor = uncoloredOnly;
	}

	public void setLineSpacing(int spacing) {
		lineSpacing = spacing;
	}

	public final void enableRightAlign(boolean right) {
		rightAlignLabel = right;
	}

	protected SmileyTextBox createLabel() {
		// Labels use a fixed font built from ScreenCanvas's face, style and size mappings, a
		// single line, and margin C set to 2, 12.
		SmileyTextBox label2 = new SmileyTextBox();
		label2.setFont2(Font.getFont(ScreenCanvas.toFontFace(0),
			ScreenCanvas.toFontStyle(2), ScreenCanvas.toFontSize(8)));
		label2.setSingleLine(1);
		label2.layout.setMarginC(2, 12);
		return label2;
	}

	public String getText() {
		return label == null ? null : label.getText2();
	}

	protected boolean scrollStep(int action, int scrollHeight, int maxHeight, Rect renderBounds) {
		// Scrolling only happens when the content is taller than maxHeight. Otherwise an UP or
		// DOWN action only posts 9 or 8 to say the top or bottom was reached.
		if (layout.getSize() > maxHeight) {
			boolean scrolled = true;
			// The first call after resetScroll jumps to the end for UP or to the start for DOWN
			// and counts as scrolled.
			if (!scrollStarted) {
				scrollStarted = true;
				if (action == Canvas.UP) {
					scrollPos = layout.getSize() - maxHeight;
				} else if (action == Canvas.DOWN) {
					scrollPos = 0;
				}
			} else if (action == Canvas.UP) {
				if (scrollPos == 0) {
					scrolled = false;
				} else {
					// Each step moves one font line plus ScreenCanvas.rowHeight. With size 300,
					// maxHeight 100 and a 20-pixel step, UP goes 200, 180, …, 20, then reaches 0,
					// where anything at or below 5 snaps to 0 and event 9 is posted.
					scrollPos -= font.getHeight() + ScreenCanvas.rowHeight;
					if (scrollPos <= 5) {
						scrollPos = 0;

						if (scrollListener != null) {
							postScrollEvent(9, scrollListener);
						}
					}
				}
			} else if (action == Canvas.DOWN) {
				if (scrollPos == layout.getSize() - maxHeight) {
					scrolled = false;
				} else {
					scrollPos += font.getHeight() + ScreenCanvas.rowHeight;
					// Within 5 pixels of the end the position snaps to size minus maxHeight and
					// event 8 is posted. With the numbers above, DOWN goes 20, 40, …, 180, then
					// 200 snaps to 200, since 200+100 ≥ 295.
					if (scrollPos + maxHeight >= layout.getSize() - 5) {
						scrollPos = layout.getSize() - maxHeight;

						if (scrollListener != null) {
							postScrollEvent(8, scrollListener);
						}
					}
				}
			}

			// The caller's render rectangle is shifted so that content is drawn from the new
			// scroll position.
			renderBounds.y = scrollPos;
			return scrolled;
		} else if (scrollListener != null) {
			// notify that top/bottom was reached and component could not scroll at all
			if (action == Canvas.UP) {
				postScrollEvent(9, scrollListener);
			} else if (action == Canvas.DOWN) {
				postScrollEvent(8, scrollListener);
			}
		}

		return false;
	}

	private void postScrollEvent(int action, AnimationListener scrollListener) {
		// The listener is called later through ScreenCanvas.invokeLater, not while scrollStep is
		// still running.
		ListenerNotifyTask task = new ListenerNotifyTask(this, scrollListener, action);
		ScreenCanvas.invokeLater(task);
	}

	protected void resetScroll() {
		// Clearing scrollStarted makes the next scrollStep jump to an end again, not step from 0.
		scrollPos = 0;
		scrollStarted = false;
	}

	public final boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	/** default: run the default command if there is any */
	public void onSelect() {
		fireDefaultCommand();
	}

	public final void setBehavior(MoveAnimation behavior) {
		// The behavior is started with this component before it is stored, so hasBehavior is still
		// false during start.
		behavior.start(this);
		this.behavior = behavior;
	}

	public final boolean removeBehavior() {
		// Returns true in every case. A stored behavior has its listener cleared before it is
		// dropped.
		if (behavior == null) {
			return true;
		}

		if (behavior != null) {
			behavior.setListener(null);
			behavior = null;
		}
		boolean reset = true;
		return reset;
	}

	public final boolean hasBehavior() {
		return behavior == null ? false : true;
	}

	/**
	 * Also run from the constructor. Label line spacing and label color come from ScreenCanvas
	 * palette entries 55 and 54.
	 */
	public void resetDefaults() {
		prefHeight = 0;
		prefWidth = 0;
		scrollOffset = 0;
		background = -1;
		lineSpacing = ScreenCanvas.colorAt(55);
		labelColor = ScreenCanvas.colorAt(54);
	}

	protected abstract boolean isLabelShown();
}
