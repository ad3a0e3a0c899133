/*
 * Builds a boxed panel that shows either a selectable list (ChoiceList) or a scrolling text block
 * (ScrollPanel), with an optional header label and animated sprite. Most Choice methods pass
 * straight to the list and return a fixed default (0, -1, null, false or "") when the view is
 * missing or is a text panel. Layout depends on call order: setLabel sets contentTop, which
 * setItems then uses to size and place the list. Painting clips and translates to the panel's
 * position, then draws background, header, sprite and view in that order. Throughout, getHeight2
 * is used as the horizontal extent and getWidth2 as the vertical one.
 */
package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SelectableContainer extends Widget implements Choice, VisibilityListener {

	/**
	 * Holds either a ChoiceList or a ScrollPanel. getDisplayName casts any non-list view to
	 * ScrollPanel, so other widget types cannot be stored here.
	 */
	private Widget choiceView;

	private ScrollLabel header;

	private AnimatedSprite ticker;
	/**
	 * This is the y offset where the list starts: 4 when there is no label, otherwise 4 pixels
	 * below the header's bottom edge.
	 */
	private int contentTop = 4;
	public BoundsListener[] items;
	public boolean hasFocus = false;

	public SelectableContainer(int height, int width) {
		this.setHeight(height);
		this.setWidth(width);
	}

	public final int append(String label, Image image) {
		if (this.choiceView != null && (this.choiceView instanceof ChoiceList)) {
			return ((ChoiceList)this.choiceView).append(label, image);
		}
		return 0;
	}

	/**
	 * The item is placed 4 pixels in, at contentTop. A renderer takes precedence over a background
	 * image, so a list gets at most one of the two.
	 */
	private void configureItem(Widget2 item)
	{
		item.setPosition(4, this.contentTop);
		if ((item instanceof ChoiceList)) {
			if (this.renderer != null) {
				((ChoiceList)item).setPainter(this.renderer);
			} else if (this.background != null) {
				((ChoiceList)item).setBackground(this.background, this.bgOffsetX, this.bgOffsetY);
			}
		}
	}

	public final void delete(int index) { if (this.choiceView != null && (this.choiceView instanceof ChoiceList)) {
			((ChoiceList)this.choiceView).delete(index);
		}
	}

	public final void deleteAll() { if (this.choiceView != null && (this.choiceView instanceof ChoiceList)) {
			((ChoiceList)this.choiceView).deleteAll();
		}
	}


	public final int getFitPolicy() { if (this.choiceView != null && (this.choiceView instanceof ChoiceList)) {
			return ((ChoiceList)this.choiceView).getFitPolicy();
		}
		return 0;
	}

	public final Font getFont(int index) {
		if (this.choiceView != null && (this.choiceView instanceof ChoiceList)) {
			return ((ChoiceList)this.choiceView).getFont(index);
		}
		return null;
	}

	public final Font getFont2()
	{
		if (this.header != null)
			return this.header.getFont2();
		return null;
	}

	public final int getZOrder() {
		if (this.header != null)
			return this.header.getZOrder();
		return 0;
	}

	public final Image getImage(int index) {
		if (this.choiceView != null && (this.choiceView instanceof ChoiceList)) {
			return ((ChoiceList)this.choiceView).getImage(index);
		}
		return null;
	}

	public final int getSelectedFlags(boolean[] flags) {
		if (this.choiceView != null && (this.choiceView instanceof ChoiceList)) {
			return ((ChoiceList)this.choiceView).getSelectedFlags(flags);
		}
		return -1;
	}

	public final int getSelectedIndex() {
		if (this.choiceView != null && (this.choiceView instanceof ChoiceList)) {
			return ((ChoiceList)this.choiceView).getSelectedIndex();
		}
		return -1;
	}

	/**
	 * For a list, this returns the name of the item at focusIndex, not the selected one.
	 */
	public final String getDisplayName() {
		if (this.choiceView != null) {
			if ((this.choiceView instanceof ChoiceList)) {
				return ((ChoiceList)this.choiceView).getItem(((ChoiceList)this.choiceView).focusIndex).getDisplayName();
			}
			return ((ScrollPanel) this.choiceView).getDisplayName();
		}
		return "";
	}

	public final String getString(int index) { if (this.choiceView != null && (this.choiceView instanceof ChoiceList)) {
			return ((ChoiceList)this.choiceView).getString(index);
		}
		return "";
	}

	/**
	 * This only acts when a view exists, boundKey is 1 or 2 and hasState(x) holds. Each state from
	 * 1 to 4 forwards the selectable flag to one of this panel's own handlers, which pass it on to
	 * the view. State 5 flips the selection of the list's focused item.
	 */
	public final void setBounds(int boundKey, int x, int y, int width) { if ((this.choiceView != null) && ((boundKey == 1) || (boundKey == 2)) && hasState(x))
			switch (this.getState(x))
			{
				case 1:
					setPressed(this.selectable);
					break;
				case 2:
					setHighlighted(this.selectable);
					break;
				case 3:
					onKey(this.selectable);
					break;
				case 4:
					handlePointer(this.selectable);
					break;
				case 5:
					// toggles the selection of the focused entry
					if ((this.choiceView instanceof ChoiceList)) {
						ChoiceList choiceList = (ChoiceList)this.choiceView;
						setSelectedIndex(choiceList.focusIndex, !isSelected(choiceList.focusIndex));
					}
					break;
			}
	}

	public final void insert(int index, String label, Image image)
	{
		if (this.choiceView != null && (this.choiceView instanceof ChoiceList)) {
			((ChoiceList)this.choiceView).insert(index, label, image);
		}
	}

	public final boolean isSelected(int index) {
		if (this.choiceView != null && (this.choiceView instanceof ChoiceList)) {
			return ((ChoiceList)this.choiceView).isSelected(index);
		}
		return false;
	}

	public final Widget2 getItemAt(int index) {
		if (this.choiceView != null && (this.choiceView instanceof ChoiceList)) {
			return ((ChoiceList)this.choiceView).getItem(index);
		}
		return null;
	}

	/**
	 * An inactive panel never asks for a repaint. The || operators short-circuit, so once one part
	 * reports a change, the later parts are not queried.
	 */
	public final boolean needsRepaint() {
		if (!this.active) {
			return false;
		}
		boolean hasChanges = super.needsRepaint();
		if (this.choiceView != null) {
			hasChanges = hasChanges || this.choiceView.needsRepaint();
		}
		if (this.ticker != null) {
			hasChanges = hasChanges || this.ticker.needsRepaint();
		}
		if (this.header != null) {
			hasChanges = hasChanges || this.header.needsRepaint();
		}
		return hasChanges;
	}

	public final boolean onKey(boolean hasKey) {
		if (this.choiceView != null) {
			return this.choiceView.onKey(hasKey);
		}
		return false;
	}

	public final void setHighlighted(boolean highlighted) {
		if (this.choiceView != null)
			this.choiceView.setHighlighted(highlighted);
	}

	public final void setPressed(boolean pressed)
	{
		if (this.choiceView != null)
			this.choiceView.setPressed(pressed);
	}

	/**
	 * The theme image is chosen by view type only when the matching theme flag is set. Otherwise
	 * the panel is filled and outlined twice: the first rectangle spans the full size, and the
	 * second ends one pixel further in on the right and bottom.
	 */
	private void paintBackground(Graphics graphics) {
		if (this.choiceView != null) {
			if (((this.choiceView instanceof ScrollPanel)) && (UiTheme.showShadow)) {
				UiTheme.drawIcon(9, graphics, 0, 0, this.getHeight2(), this.getWidth2());
				return;
			}
			if (((this.choiceView instanceof ChoiceList)) && (UiTheme.showTitle)) {
				UiTheme.drawIcon(10, graphics, 0, 0, this.getHeight2(), this.getWidth2());
				return;
			}
		}
		graphics.setColor(UiTheme.disabledColor);
		graphics.fillRect(0, 0, this.getHeight2(), this.getWidth2());
		graphics.setColor(UiTheme.selectedColor);
		graphics.drawRect(0, 0, this.getHeight2() - 1, this.getWidth2() - 1);
		graphics.setColor(UiTheme.focusColor);
		graphics.drawRect(0, 0, this.getHeight2() - 2, this.getWidth2() - 2);
	}

	public final boolean handlePointer(boolean goBack) { if (this.choiceView != null) {
			return this.choiceView.handlePointer(goBack);
		}
		return false;
	}

	public final void set(int index, String label, Image image) { if (this.choiceView != null && (this.choiceView instanceof ChoiceList)) {
			((ChoiceList)this.choiceView).set(index, label, image);
		}
	}

	/**
	 * A null label removes both header and sprite and restores the default contentTop of 4. Call
	 * this before setItems, because a list that already exists is not moved.
	 */
	public final void setLabel(String labelText, AnimatedSprite animated, boolean resize)
	{
		if (labelText == null) {
			this.header = null;
			this.ticker = null;
			this.contentTop = 4;
			return;
		}
		this.header = new ScrollLabel(labelText);
		this.ticker = animated;
		if ((this.ticker != null) && (resize)) {
			this.ticker.setPosition(5, 4);

			// With resize set, the sprite sits at (5,4) and the header starts 2 pixels to its
			// right. The header's y is chosen so that their bottom edges line up. For example, a
			// sprite 16 high and a header 12 high put the header at y 8.
			this.header.setPosition(this.ticker.posX + this.ticker.getHeight2() + 2, this.ticker.posY + this.ticker.getWidth2() - this.header.getWidth2());
		}
		else {
			this.header.setPosition(5, 4);
			if (this.ticker != null) {
				// Without resize, the sprite goes 2 pixels right of the header at y 6, and the
				// header is then lowered so their bottoms match.
				this.ticker.setPosition(this.header.posX + this.header.getHeight2() + 2, 6);

				this.header.setPosition(this.header.posX, this.ticker.posY + this.ticker.getWidth2() - this.header.getWidth2());
			}
		}
		// For a header at y 4 that is 12 high, contentTop becomes 20.
		this.contentTop = (this.header.posY + this.header.getWidth2() + 4);
	}

	public final void setFocused(boolean focused)
	{
		if (this.choiceView != null)
			this.choiceView.setFocused(focused);
	}

	/**
	 * The list gets a 4-pixel margin on each side horizontally. It fills the vertical space from
	 * contentTop down to 4 pixels above the bottom: with getWidth2() of 100 and contentTop of 20,
	 * that is 76.
	 */
	public final void setItems(int type, Widget2[] items) {
		this.choiceView = new ChoiceList(type, 0, getHeight2() - 8, getWidth2() - this.contentTop - 4, items);

		configureItem((Widget2)this.choiceView);
	}

	/**
	 * The text panel sits at (4,4) and ignores contentTop. Its vertical size loses the sprite's
	 * extent, so the sprite can be placed directly below it at x 4.
	 */
	public final void setTextItem(String text, AnimatedSprite animated) {
		int tickerWidth = animated != null ? animated.getWidth2() : 0;
		this.choiceView = new ScrollPanel(getHeight2() - 8, getWidth2() - 8 - tickerWidth, 4, text);

		this.choiceView.setPosition(4, 4);
		this.ticker = animated;
		if (this.ticker != null) {
			this.ticker.setPosition(4, this.choiceView.posY + this.choiceView.getWidth2());
		}
	}

	public final void setFitPolicy(int policy)
	{
		if (this.choiceView != null && (this.choiceView instanceof ChoiceList)) {
			((ChoiceList)this.choiceView).setFitPolicy(policy);
		}
	}

	public final void focusItem(int index, boolean isFocused) { if (this.choiceView != null && (this.choiceView instanceof ChoiceList)) {
			((ChoiceList)this.choiceView).focusItem(index, isFocused);
		}
	}

	public final void setFont(int index, Font font) { if (this.choiceView != null && (this.choiceView instanceof ChoiceList)) {
			((ChoiceList)this.choiceView).setFont(index, font);
		}
	}

	public final void setFont2(Font font)
	{
		if (this.header != null)
			this.header.setFont2(font);
	}

	public final void setZOrder(int color) {
		if (this.header != null)
			this.header.setZOrder(color);
	}

	/**
	 * The painter is forwarded so the list draws the same way as the panel. A text panel does not
	 * receive it.
	 */
	public final void setPainter(Renderer painter) {
		super.setPainter(painter);
		if (this.choiceView != null && (this.choiceView instanceof ChoiceList))
			((ChoiceList)this.choiceView).setPainter(painter);
	}

	public final void setBackground(Image image, int type, int offset) {
		super.setBackground(image, type, offset);
		if (this.choiceView != null && (this.choiceView instanceof ChoiceList))
			((ChoiceList)this.choiceView).setBackground(image, type, offset);
	}

	public final void setSelectedFlags(boolean[] flags) {
		if (this.choiceView != null && (this.choiceView instanceof ChoiceList))
			((ChoiceList)this.choiceView).setSelectedFlags(flags);
	}

	public final void setSelectedIndex(int index, boolean selected) {
		if (this.choiceView != null && (this.choiceView instanceof ChoiceList))
			((ChoiceList)this.choiceView).setSelectedIndex(index, selected);
	}

	public final int size() {
		if (this.choiceView != null && (this.choiceView instanceof ChoiceList)) {
			return ((ChoiceList)this.choiceView).size();
		}
		return 0;
	}

	/**
	 * Views are shown only while the panel is active, but onHide below always runs.
	 */
	public final void onShow() { if (this.active) {
			if (this.choiceView != null)
				((VisibilityListener)this.choiceView).onShow();
			if (this.header != null) {
				this.header.onShow();
			}
			if (this.ticker != null)
				this.ticker.onShow();
		}
	}

	public final void onHide()
	{
		if (this.choiceView != null)
			((VisibilityListener)this.choiceView).onHide();
		if (this.header != null)
			this.header.onHide();
		if (this.ticker != null)
			this.ticker.onHide();
	}

	/**
	 * The previous clip is saved, and the translate is undone before it is restored, so the
	 * caller's Graphics state is unchanged afterwards. Children paint in panel coordinates.
	 */
	public final void paint(Graphics graphics) { if (this.active) {
			int oldClipX = graphics.getClipX();
			int oldClipY = graphics.getClipY();
			int oldClipWidth = graphics.getClipWidth();
			int oldClipHeight = graphics.getClipHeight();
			int x = this.posX;
			int y = this.posY;
			graphics.setClip(x, y, getHeight2(), getWidth2());
			graphics.translate(x, y);
			if (hasSizer()) {
				this.renderer.paintItem(graphics, 0, 0, this);
			} else {
				paintBackground(graphics);
			}

			if (this.header != null) {
				this.header.paint(graphics);
			}

			if (this.ticker != null) {
				this.ticker.paint(graphics);
			}

			if (this.choiceView != null) {
				this.choiceView.paint(graphics);
			}
			graphics.translate(-x, -y);

			graphics.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
		}
		// This is cleared even when the panel is inactive and nothing was drawn.
		this.dirty = false;
	}
}
