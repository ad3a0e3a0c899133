/*
 * Shows appended label/image pairs as a row of scalable AnimatedImage items, with one item
 * focused. Focus moves with scrollStep, and handleSelect rewrites pointer taps beside the focus
 * into the same step events. Each step calls updateSelection, which rescales the old and new
 * items, and then updateScroll. updateScroll keeps scrollStart (the focused item's slot in the
 * visible window) and sets nextIndex, a pixel offset that each onLongPress call eases back to
 * zero, so the row slides. onSizeChanged must run before painting, because it derives slotWidth,
 * visibleCount and rowHeight for paintContent and handleSelect. Mode 4 paints a wrapping layout
 * centred on the selection; the other modes paint a strip with an optional title line under it.
 */
package unnamed;

import com.zenvilor.micro.text.AnimatedImage;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageCarousel extends AbstractChoice
{
  /**
   * Font height while the title is shown, otherwise 0; onSizeChanged adds it to rowHeight for the
   * layout height.
   */
  private int titleHeight;
  /**
   * Width of one slot: the layout's max size divided by visibleCount, as set by onSizeChanged.
   */
  private int slotWidth;
  private int rowHeight;
  /**
   * Percent scales for the focused and the other items. While both are equal, animateItem installs
   * no animation. onSizeChanged divides by selectedScale, so it must not be 0.
   */
  private int selectedScale = 100;
  private int normalScale = 100;
  private int mode = 0;
  private boolean showTitle = true;
  /**
   * Pixel offset added to item positions. A step sets it to plus or minus one slot, or to the
   * selected item's width in mode 4, and onLongPress eases it back to 0.
   */
  private int nextIndex = 0;
  /**
   * False until navigation starts, so the first scrollStep only picks an initial focus instead of
   * moving it.
   */
  private boolean active = false;
  private int maxVisible = 5;
  /**
   * Zero-based slot that the focused item occupies within the visible window.
   */
  private int scrollStart;
  private int visibleCount;

  /**
   * Passed to ScreenCanvas.saveClip while the strip is painted.
   */
  private int[] clipBuffer = new int[4];

  public ImageCarousel()
  {
    this(null, null);
  }
  public ImageCarousel(String[] labels, Image[] images) {
    super(3, false, false);

    if (labels != null) {
      // When images is given, it needs at least labels.length entries.
      for (int i = 0; i < labels.length; i++)
        append(labels[i], images == null ? null : images[i]);
    }
    this.layout.setMarginC(2, 0);
  }

  public final void resetDefaults()
  {
    super.resetDefaults();

    setBackground(ScreenCanvas.colorAt(66));

    setSize(ScreenCanvas.colorAt(67), ScreenCanvas.colorAt(67));
  }

  public final void setMode(int mode)
  {
    this.mode = mode;
  }

  // The title is hidden whatever the argument.
  public final void hideTitle(boolean hide)
  {
    this.showTitle = false;
  }

  /**
   * Index -1 clears the focus. The old item shrinks back to normalScale before the base class
   * moves the focus, and the new one then grows to selectedScale.
   */
  public final void updateSelection(int index) {
    if (getLastSelected() != -1) {
      animateItem((AnimatedImage)this.items.elementAt(getLastSelected()), this.normalScale);
    }
    super.updateSelection(index);
    if (getLastSelected() != -1)
      animateItem((AnimatedImage)this.items.elementAt(getLastSelected()), this.selectedScale);
  }

  /**
   * The scale is first reset to 100, so getScale() is 100 from then on. For a target of 100 or
   * less, the values are 50 and (100 - target) / 2, so a target of 80 gives 10. Larger targets use
   * 200 and 1.
   */
  private void animateItem(AnimatedImage item, int targetScale)
  {
    item.setScale(100);
    item.removeBehavior();
    if (this.selectedScale != this.normalScale) {
      int i = 200;
      int j = 1;
      if (item.getScale() >= targetScale) {
        i = 50;
        j = (item.getScale() - targetScale) / 2;
      }
      item.setBehavior(new MoveAnimation(1, item
        .getScale(), 0, targetScale, 0, j, 0, i, 0));
    }
  }

  /**
   * Only a newly selected item that is not already focused moves the focus. The scroll is
   * recomputed with direction 0, so no slide offset is set, and navigation counts as started.
   */
  public final void setSelected(int index, boolean selected, boolean immediate) {
    super.setSelected(index, selected, immediate);

    if ((index != getLastSelected()) && (selected)) {
      updateSelection(index);
      updateScroll(0);
      this.active = true;
    }
  }

  /**
   * Commits the focused item as the selection, then notifies and fires the default command, in
   * that order.
   */
  public final void onSelect() {
    setSelectedIndex(getLastSelected(), true);
    notifyUpdated();
    fireDefaultCommand();
  }
  /**
   * Each item wraps its image in an AnimatedImage of the given size that carries the label; a null
   * image is rejected.
   */
  protected final Component createItem(String label, Image image, int width, int height) {
    if (image == null) {
      throw new IllegalArgumentException();
    }
    AnimatedImage btnItem = new AnimatedImage(image, width, height);
    btnItem.setLabelText(label);
    return btnItem;
  }
  public final void handleItem(Component component) {
    // Uses the sizes from the last onSizeChanged; before that, both are 0.
    component.relayout(this.slotWidth, this.rowHeight);
  }

  public final void refresh() {
    requestRepaint();
  }

  public final void handleItemAt(Component component, int index)
  {
  }

  public final void removeItem(Component component)
  {
  }

  // Direction 2 steps back and 5 steps forward; in mode 4 the ends wrap around.
  public final boolean scrollStep(int direction, int dx, int dy, Rect bounds)
  {
    // Returning false leaves the key unhandled, as it does at a non-wrapping end.
    if (size() == 0)
      return false;
    // On the first step, direction 5 focuses the last item and direction 2 the first. Other
    // directions keep an existing focus, or else take the selected index, or else the middle item
    // (size 5 gives index 2).
    if (!this.active) {
      this.active = true;
      if (direction == 5)
        updateSelection(size() - 1);
      else if (direction == 2)
        updateSelection(0);
      else if (getLastSelected() == -1) {
        if (getSelectedIndex() != -1)
          updateSelection(getSelectedIndex());
        else
          updateSelection(size() / 2);
      }
    }
    else if (direction != 0) {
      if (direction == 2) {
        if (getLastSelected() == 0)
        {
          if ((this.mode != 4))
            return false;
          updateSelection(size() - 1);
        } else {
          updateSelection(getLastSelected() - 1);
        }
      } else if (direction == 5) {
        if (getLastSelected() == size() - 1)
        {
          if ((this.mode != 4))
            return false;
          updateSelection(0);
        } else {
          updateSelection(getLastSelected() + 1);
        }
      } else {
        // Nonzero directions other than 2 and 5 are not handled.
        return false;
      }
    }

    // In choice type 3, each step also makes the focused item the selected one.
    if (this.choiceType == 3)
      if (getLastSelected() != -1) {
        setSelectedIndex(getLastSelected(), true);
      }
    updateScroll(direction);
    return true;
  }

  // Turns a pointer event (x in event[3], y in event[4]) beside the selection into a step back or forward.
  protected final boolean handleSelect(int[] event) {
    if (size() == 0)
      return false;
    if ((event[0] == 8) || (event[0] == 32))
    {
      // Rebuilds the mode-4 geometry of paintContent. With a width of 240, a selected item 40 wide
      // and 5 slots, spacing is 200 / 4 = 50 and the selected item starts at nextIndex + 100. A
      // tap left of 75 becomes a step back and a tap right of 165 a step forward. The event is
      // rewritten in place as type 1 with the direction in event[1].
      if (this.mode == 4) {
        Component selected;
        int count = this.visibleCount;
        if (this.visibleCount % 2 == 0) {
          count++;
        }
        int half = count / 2;
        selected = getItem(getSelectedIndex());
        int free = getWidth2() - selected.getWidth2();
        int spacing = count - 1 == 0 ? free : free / (count - 1);
        int center = this.nextIndex + half * spacing;

        if (event[3] < center - spacing / 2) {
          event[0] = 1;
          event[1] = 2;
          return true;
        }
        if (event[3] > center + selected.getWidth2() + spacing / 2) {
          event[0] = 1;
          event[1] = 5;

          return true;
        }
        return false;
      }
      // Only taps inside the image row count, not taps on the title. The window is rebuilt as
      // paintContent draws it, including the partly shown slot that is sliding in.
      if (event[4] < this.rowHeight)
      {
        int x = 0;
        int last = getLastSelected();
        int first = last - this.scrollStart;
        int count = Math.min(this.visibleCount, size());
        if ((this.nextIndex > 0) && (first > 0)) {
          first--;
          count++;
          x = this.nextIndex - this.slotWidth;
        } else if ((this.nextIndex < 0) && (count < size())) {
          count++;
          first = Math.max(0, first - 1);
          x = this.nextIndex;
        }
        // With last 5 and scrollStart 2, slots 0 to 4 hold items 3 to 7, so a tap in slot 1 (item
        // 4) steps back. A tap on the focused slot falls through and returns false.
        for (int k = 0; k < count; k++, x += this.slotWidth) {
          if ((event[3] < x) || (event[3] >= x + this.slotWidth)) {
            continue;
          }
          if (k + first < last) {
            event[0] = 1;
            event[1] = 2;
            return true;
          }
          if (k + first > last)
          {
            event[0] = 1;
            event[1] = 5;

            return true;
          }
        }
      }
      return false;
    }
    // Events of type 16 and all other types are not handled here.
    if (event[0] == 16)
    {
      return false;
    }
    return false;
  }

  private void updateScroll(int direction)
  {
    // In mode 4, only the slide offset changes: positive after a step forward, negative after a
    // step back.
    if (this.mode == 4) {
      if (direction == 5)
        this.nextIndex = getItem(getSelectedIndex()).getWidth2();
      else if (direction == 2)
        this.nextIndex = (-getItem(getSelectedIndex()).getWidth2());
    }
    else if (getLastSelected() < this.visibleCount / 2) {
      this.scrollStart = getLastSelected();
      this.nextIndex = 0;
    } else if (size() - 1 - getLastSelected() < this.visibleCount / 2) {
      this.scrollStart = (this.visibleCount - 1 - (size() - 1 - getLastSelected()));

      this.nextIndex = 0;
    } else if (this.scrollStart != this.visibleCount / 2) {
      this.scrollStart = (this.visibleCount / 2);
    }
    else if (direction == 2)
      this.nextIndex = (-this.slotWidth);
    else if (direction == 5)
      this.nextIndex = this.slotWidth;
  }

  /**
   * Clearing the focus shrinks the old item. Deactivating makes the next step choose its initial
   * item again.
   */
  public final void resetScroll() {
    updateSelection(-1);

    this.active = false;

    updateScroll(0);
  }
  protected final void paintContent(Graphics g, Rect bounds) { if (this.items.size() == 0) {
      return;
    }
    if (this.mode == 4)
    {
      // The slot count is made odd so the selection has a middle. Indices wrap once: with 6 items,
      // selection 0 and 5 slots, they are 4, 5, 0, 1, 2.
      int count = this.visibleCount;
      if (this.visibleCount % 2 == 0) {
        count++;
      }
      int half = count / 2;
      int selectedIndex = getSelectedIndex();
      Component currItem = getItem(selectedIndex);
      int[] indices = new int[count];
      for (int k = 0; k < indices.length; k++) {
        int temp = selectedIndex - half + k;
        int l = size();
        if (temp < 0) {
          indices[k] = (temp + l);
        } else if (temp >= l) {
          indices[k] = (temp - l);
        }
        else
          indices[k] = temp;
      }
      int free = getWidth2() - currItem.getWidth2();
      int spacing = count - 1 == 0 ? free : free / (count - 1);
      // Each other item is centred on cx and vertically centred. The selected slot advances cx by
      // its width plus spacing but is painted afterwards, on top, at the centre.
      int cx = this.nextIndex;
      for (int j = 0; j < indices.length; j++) {
        if (indices[j] == selectedIndex) {
          cx += currItem.getWidth2() + spacing;
        }
        else {
          Component comp = getItem(indices[j]);
          int x2 = cx - comp.getWidth2() / 2;
          int y = (getHeight2() - comp.getHeight2()) / 2;
          g.translate(x2, y);
          Component comp2 = comp;
          comp2.paintInternal(g, null);
          Image image;
          if ((image = loadItemImage(indices[j])) != null) {
            // Anchor 24 is TOP|RIGHT, so the extra image's right edge meets the item's right edge.
            g.drawImage(image, comp.getWidth2(), 0, 24);
          }
          g.translate(-x2, -y);
          cx += spacing;
        }
      }
      int x = (getWidth2() - currItem.getWidth2()) / 2 + this.nextIndex;

      int y = (getHeight2() - currItem.getHeight2()) / 2;
      g.translate(x, y);
      currItem.paintInternal(g, null);
      Image selectedImage;
      if ((selectedImage = loadItemImage(selectedIndex)) != null)
        g.drawImage(selectedImage, currItem.getWidth2(), 0, 24);
      g.translate(-x, -y);
    } else {
      int tY = 0;

      ScreenCanvas.saveClip(g, this.clipBuffer);

      int offset = 0;

      int dx = 0;
      int dy = 0;
      // The same window as in handleSelect. While sliding, one extra item is drawn on the incoming
      // side, starting at offset, which may be negative.
      int last = getLastSelected();
      int first = last - this.scrollStart;
      int count = Math.min(this.visibleCount, size());
      if ((this.nextIndex > 0) && (first > 0)) {
        first--;
        count++;
        offset = this.nextIndex - this.slotWidth;
      } else if ((this.nextIndex < 0) && (count < size())) {
        count++;
        first = Math.max(0, first - 1);
        offset = this.nextIndex;
      }
      g.translate(offset, 0);
      // offset keeps the total horizontal translation, so it can be undone after the loop.
      for (int k = 0; k < count; k++, g.translate(this.slotWidth, 0), offset += this.slotWidth) {
        Component comp = (Component)this.items.elementAt(k + first);

        dx = (this.slotWidth - comp.getWidth2()) / 2;
        dy = (this.rowHeight - comp.getHeight2()) / 2;

        // Mode 1 drops the other items by 3 px and mode 2 drops the focused one; onSizeChanged
        // reserves those 3 px.
        if (((this.mode == 1) && (k + first != last)) || ((this.mode == 2) &&
          (k + first == getLastSelected())))
        {
          dy += 3;
        }

        if ((this.mode == 1) && (ScreenCanvas.colorAt(67) != -1)) {
          if (k + first == getLastSelected())
          {
            // The frame is the item width plus 12, capped at the slot. A slot of 60 with an item
            // of 30 gives width 42 at x 15 - 6 = 9. A full-slot frame starts at 0.
            int frameWidth = Math.min(this.slotWidth, comp.getWidth2() + 12);
            int frameX = frameWidth < this.slotWidth ? dx - 6 : 0;

            if (ScreenCanvas.colorAt(68) != -1) {
              g.setColor(ScreenCanvas.colorAt(68));
              g.fillRect(frameX, 0, frameWidth, this.rowHeight + 1);
            }
            g.setColor(ScreenCanvas.colorAt(67));
            if ((k > 0) || (frameWidth < this.slotWidth)) {
              g.drawLine(frameX, 0, frameX, this.rowHeight + 1);
            }

            g.drawLine(0, 0, frameX, 0);
            g.drawLine(frameX, this.rowHeight + 1, frameWidth + frameX, this.rowHeight + 1);

            g.drawLine(frameWidth + frameX, 0, frameWidth + frameX + frameX, 0);

            if ((k < count - 1) || (frameWidth != this.slotWidth))
            {
              g.drawLine(frameWidth + frameX, 0, frameWidth + frameX, this.rowHeight + 1);
            }
          }
          else
          {
            // Unfocused slots only get a top line across the slot.
            g.setColor(ScreenCanvas.colorAt(67));
            g.drawLine(0, 0, this.slotWidth, 0);
          }
        }

        g.translate(dx, dy);
        comp.paintInternal(g, null);
        Image image;
        if ((image = loadItemImage(k + first)) != null) {
          g.drawImage(image, comp.getWidth2(), 0, 24);
        }
        g.translate(-dx, -dy);
      }
      g.translate(-offset, 0);
      // The focused item's text, or an empty string, is drawn below the row in the colour from
      // getScrollOffset(). Anchor 17 is TOP|HCENTER at half the layout width.
      if (this.showTitle) {
        tY += this.rowHeight;
        g.translate(0, this.rowHeight);
        Component c = (Component)this.items.elementAt(last);
        g.setColor(getScrollOffset());
        g.setFont(getFont2());
        String s = c.getText();
        if (s == null) {
          s = "";
        }
        g.drawString(s, this.layout.getMaxSize() / 2, 0, 17);
      }
      g.translate(0, -tY);
    }
  }

  protected final void onSizeChanged(int width, int height) {
    if (this.items.size() == 0) {
      return;
    }
    this.titleHeight = 0;
    if (this.showTitle) {
      this.titleHeight = Font.getDefaultFont().getHeight();
    }

    // Items are laid out in a height shrunk by selectedScale so they still fit when grown: 60 at
    // 120 percent gives 50.
    int scaledHeight = height * 100 / this.selectedScale;
    int maxHeight = 0;
    int maxWidth = 0;

    int iLength = this.items.size();
    for (int i1 = 0; i1 < iLength; i1++) {
      AnimatedImage btnItem = (AnimatedImage)this.items.elementAt(i1);
      btnItem.layout.setMarginC(0, 0);
      if (this.mode == 0) {
        btnItem.layout.setBorderWidth(2);
        btnItem.setSize(-1, ScreenCanvas.colorAt(68));
      } else if (this.mode == 1) {
        btnItem.getLayout().setMarginA(2, 16);
      }
      btnItem.setScale(this.normalScale);
      btnItem.relayout(width, scaledHeight);

      // Sizes are taken back to 100 percent so the widest and tallest items can be found whatever
      // normalScale is.
      int heightPct = 100 * btnItem.getHeight2() / btnItem.getScale();
      int widthPct = 100 * btnItem.getWidth2() / btnItem.getScale();
      if (heightPct > maxHeight) {
        maxHeight = heightPct;
      }
      if (widthPct > maxWidth) {
        maxWidth = widthPct;
      }

    }

    // Up to maxVisible slots and at least 1. If the widest item at selectedScale overflows a slot,
    // fewer, wider slots are used: with a width of 240 and 5 items, slots are 48; a widest item of
    // 70 then gives 240 / 70 = 3 slots of 80.
    this.visibleCount = Math.min(this.items.size(), this.maxVisible);

    this.visibleCount = (this.visibleCount == 0 ? 1 : this.visibleCount);

    int widest = this.selectedScale * maxWidth / 100;
    this.slotWidth = (this.layout.getMaxSize() / this.visibleCount);
    if (widest > this.slotWidth) {
      this.visibleCount = (this.layout.getMaxSize() / widest);

      this.visibleCount = (this.visibleCount == 0 ? 1 : this.visibleCount);

      this.slotWidth = (this.layout.getMaxSize() / this.visibleCount);
    }

    // Run once visibleCount is final, so scrollStart fits the new window.
    updateScroll(0);

    this.rowHeight = (this.selectedScale * maxHeight / 100);
    int totalHeight = this.rowHeight + this.titleHeight;
    if ((this.mode == 1) || (this.mode == 2)) {
      totalHeight += 3;
    }
    this.layout.applyHeight(totalHeight);
  }

  public final boolean onLongPress(long time)
  {
    boolean flag = super.dispatchLongPress(time);

    // Eases the scroll offset back towards zero.
    if (this.nextIndex != 0)
    {
      // Halves the offset, truncated, with a step of at least 1, so it reaches 0: 48, 24, 12, 6,
      // 3, 2, 1, 0. It returns true while it moves or when any item returns true.
      int step = -(50 * this.nextIndex / 100);
      if (this.nextIndex < 0) {
        if (step == 0)
          step = 1;
      }
      else if (step == 0) {
        step = -1;
      }
      this.nextIndex += step;

      flag = true;
    }

    int iLength = this.items.size();
    for (int i2 = 0; i2 < iLength; i2++) {
      Component comp = (Component)this.items.elementAt(i2);
      if (comp.onLongPress(time)) {
        flag = true;
      }
    }
    return flag;
  }

  /**
   * Forwards to the items without easing the slide offset.
   */
  public final boolean dispatchLongPress(long time)
  {
    boolean flag = super.dispatchLongPress(time);
    int iLength = this.items.size();
    for (int i2 = 0; i2 < iLength; i2++) {
      Component comp = (Component)this.items.elementAt(i2);
      if (comp.dispatchLongPress(time)) {
        flag = true;
      }
    }
    return flag;
  }

  protected final boolean isLabelShown()
  {
    return true;
  }
  public final Image getImage(int index) {
    // Every item must be an AnimatedImage, as createItem makes them.
    return ((AnimatedImage)getItem(index)).getSourceImage();
  }
}
