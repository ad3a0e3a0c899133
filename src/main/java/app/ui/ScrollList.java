/*
 * Vertical list widget that paints ListItem children at absolute positions. It scrolls by moving
 * every item 16 pixels and tracking the total in scrollOffset. Up and down keys first give a
 * mode-2 item the chance to move its own inner selection, then move the list selection and scroll.
 * Digit keys jump to an item and other keys go to the selected item. paint decides once per layout
 * whether a ListScrollBar is needed by comparing touchY with the view height, and computes the
 * thumb position from scrollOffset.
 */
package app.ui;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ScrollList extends Widget {

    public static int gap = 4;
    public static int padding = 5;
    /**
     * Pixels that every item moves per scrollUp or scrollDown step.
     */
    private static int scrollStep = 16;

    private int scrollOffset = 0;
    private Vector items;
    private int touchY = 0;
    private ListScrollBar scrollBar;
    private boolean needsLayout = true;
    int selectedIndex;
    private int height;
    private int width;
    private ScrollListener listener;
    private int scrollAnchor = 0;

    public ScrollList(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        setWidth(width);
        setHeight(height);
        this.items          = new Vector(3);
        this.selectedIndex  = 0;
        this.enabled        = true;
    }

    public final void addItem(Widget item) {
        this.items.addElement(item);
    }

    public final int getContentHeight() {
        // Bottom of the last item relative to the list top; throws NoSuchElementException when the
        // list is empty.
        final Widget last = (Widget) items.lastElement();
        return last.y + last.getHeight2() - y;
    }

    public final void setTouchY(int y) {
        this.touchY = y;
    }

    public final void paint(Graphics g) {
        saveState(g);
        // Items are clipped to the list area minus the scroll bar width; restoreState below lifts
        // the clip so the bar can draw outside it.
        g.setClip(x, y, width + 1
                - (null == scrollBar ? 0 : AppHost.separatorImage.getWidth()), height);

        for (int i = 0; i < items.size(); i++) {
            final ListItem item = (ListItem) items.elementAt(i);
            // The scroll bar decision runs on the first item only, so with no items needsLayout
            // and scrollBar stay unchanged.
            if (needsLayout) {
                needsLayout = false;
                if (touchY > height) {
                    scrollBar = new ListScrollBar();
                }
                else {
                    scrollBar = null;
                }
            }
            // Only the selected item is set focused here; clearing focus on the others happens in
            // handleKey.
            if (selectedIndex == i) {
                item.setFocused(true);
            }
            item.setWidth(width - (null == scrollBar ? 0 : AppHost.separatorImage.getWidth()));
            item.paint(g);
        }
        restoreState(g);
        if (null != scrollBar) {
            final int viewTop = y;
            final int viewHeight = height;
            // room left for the thumb once both end caps and the minimum thumb size are taken off
            final int trackLength = viewHeight - 24 - 14;
            final int remainingRange = touchY - height;
            int thumbOffset = 14;
            int remainder = 0;
            int thumbDivisor;
            // The thumb has two cases. When there are fewer hidden pixels than track, it moves one
            // pixel per scrolled pixel and grows by the unused track: height 138 gives trackLength
            // 100, and touchY 188 gives 50 hidden pixels, so thumbOffset is 64. Otherwise each
            // thumb pixel stands for thumbDivisor scrolled pixels, with remainder pixels left
            // over.
            if (remainingRange < trackLength) {
                thumbOffset = 14 + (trackLength - remainingRange);
                thumbDivisor = 1;
            }
            else {
                thumbDivisor = remainingRange / trackLength;
                remainder = remainingRange % trackLength;
            }
            int thumbTravel = 0;
            if (scrollOffset != 0 && thumbDivisor != 0) {
                thumbTravel = scrollOffset / thumbDivisor;
            }
            // With 250 hidden pixels and a 100-pixel track, the divisor is 2 and the remainder 50.
            // Offset 96 gives travel 48 and stores it as the anchor. Offset 112 keeps the thumb at
            // 48 while more than 50 hidden pixels remain. Offset 208 leaves 42, so travel becomes
            // 100 - 42 = 58.
            if (thumbTravel < trackLength - remainder) {
                scrollAnchor = thumbTravel;
            }
            else if (thumbTravel >= trackLength - remainder
                    && remainingRange - scrollOffset > remainder) {
                thumbTravel = scrollAnchor;
            }
            else if (thumbTravel > trackLength - remainder
                    && remainingRange - scrollOffset <= remainder) {
                thumbTravel = trackLength - (remainingRange - scrollOffset);
            }
            // thumbOffset goes to the bar as its last argument, and the position is clamped so it
            // stays above the bottom 12 pixels.
            int thumbPos = thumbTravel + viewTop + 12 + thumbOffset;
            if (thumbPos > y + height - 12) {
                thumbPos = y + height - 12;
            }
            scrollBar.drawScrollBar(g, x + width
                    + 1
                    - (null == scrollBar ? 0 : AppHost.separatorImage
                            .getWidth()), viewTop, viewHeight, thumbPos,
                    thumbOffset);
        }
    }

    protected final void handleKey(int key) {
        boolean canMoveSelection = false;

        // -2 scrolls down and -1 scrolls up below; a mode-2 item is first asked whether it can
        // take the key itself.
        if ((-2 == key || -1 == key) && items.size() > 0
                && ((ListItem) items.elementAt(selectedIndex)).getMode() == 2) {
            canMoveSelection = ((ListItem) items.elementAt(selectedIndex))
                    .canMoveSelection(key);
        }

        if (!canMoveSelection && items.size() > 0) {
            // The selection moves only when the current item's spansRange check or the previous
            // item's overlapsView or fitsBelow checks pass, but the list scrolls in either case.
            if (-2 == key) {
                if (selectedIndex + 1 < items.size()) {
                    if (((ListItem) items.elementAt(selectedIndex))
                            .spansRange(y, height)) {
                        selectedIndex++;
                    }
                }
            }
            else if (-1 == key && selectedIndex > 0) {
                final ListItem previous = (ListItem) items.elementAt(selectedIndex - 1);
                if (previous.overlapsView(x, y, width, height)
                        || previous.fitsBelow(y, padding + 2)) {
                    selectedIndex--;
                }
            }

            if (-2 == key) {
                scrollDown();
            }
            else if (-1 == key) {
                scrollUp();
            }
            for (int i = 0; i < items.size(); i++) {
                ((ListItem) items.elementAt(i)).setFocused(false);
            }
            ((ListItem) items.elementAt(selectedIndex)).setFocused(true);
        }

        if (-2 == key) {
            // When the item took the key, it moves its own selection and the list still scrolls
            // one step.
            if (canMoveSelection
                    && ((ListItem) items.elementAt(selectedIndex)).getMode() == 2) {
                ((ListItem) items.elementAt(selectedIndex)).moveSelection(key);
                scrollDown();
            }
        }
        else if (-1 == key) {
            if (canMoveSelection
                    && ((ListItem) items.elementAt(selectedIndex)).getMode() == 2) {
                ((ListItem) items.elementAt(selectedIndex)).moveSelection(key);
                scrollUp();
            }
        }
        else if (-3 == key || -4 == key) {
        }
        else if (48 <= key && 57 >= key && 56 == owner.navigator.getKeyCode()) {
            // Digit keys act only while the navigator reports key code 56: '1' to '9' select items
            // 0 to 8 and '0' selects item 9. An index past the end leaves the selection unchanged.
            final int previousIndex = selectedIndex;
            selectedIndex = key - 48 - 1;
            if (-1 == selectedIndex) {
                selectedIndex = 9;
            }
            if (selectedIndex >= items.size()) {
                selectedIndex = previousIndex;
                return;
            }
            for (int i = 0; i < items.size(); i++) {
                ((ListItem) items.elementAt(i)).setFocused(false);
            }
            ((ListItem) items.elementAt(selectedIndex)).setFocused(true);
            owner.navigator.sendKey(23, 0);
        }
        else {
            // Any other key is forwarded to the selected item.
            final Widget current = (Widget) items.elementAt(selectedIndex);
            if (null == current) {
                return;
            }
            ((Widget) items.elementAt(selectedIndex)).handleKey(key);
        }
    }

    private void scrollUp() {
        final ListItem first = (ListItem) items.firstElement();
        int topY = first.y;
        // A first item in mode 1 or 2 with a non-empty title needs padding above it, so scrolling
        // up stops padding pixels earlier.
        if (first.getMode() == 1 || first.getMode() == 2) {
            if (null != first.getTitle() && 0 != first.getTitle().length()) {
                topY -= padding;
            }
        }
        if (topY >= y) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            final ListItem item = (ListItem) items.elementAt(i);
            item.setBounds(item.x, item.y + scrollStep, item.getWidth(),
                    item.getHeight2());
        }
        scrollOffset -= scrollStep;
    }

    private void scrollDown() {
        ListItem last = null;
        last = (ListItem) items.lastElement();
        // Stops once the last item's bottom plus padding fits. With y 0 and height 100, a last
        // item at 80 with height 20 gives 105, so items move up 16 and scrollOffset grows by 16.
        if (last.y + last.getHeight2() + padding <= y + height) {
            return;
        }

        for (int i = 0; i < items.size(); i++) {
            final ListItem item = (ListItem) items.elementAt(i);
            item.setBounds(item.x, item.y - scrollStep, item.getWidth(), item
                    .getHeight2());
        }
        scrollOffset += scrollStep;
    }

    public final void notifyListener() {
        if (null != listener) {
            listener.onChanged(this);
        }
    }

    public final void setListener(ScrollListener l) {
        listener = l;
    }

    public final void reset() {
        items.removeAllElements();
        // A new Vector replaces the cleared one, and needsLayout makes the next paint decide the
        // scroll bar again.
        items           = new Vector(3);
        scrollBar       = null;
        scrollOffset    = 0;
        selectedIndex   = 0;
        needsLayout     = true;
    }

    public final int getWidth() {
        return width;
    }

    public final int getHeight2() {
        return height;
    }

    public final Widget getSelectedItem() {
        Widget widget = null;

        if ((selectedIndex >= 0) && (selectedIndex < items.size())) {
            widget = (Widget) items.elementAt(selectedIndex);
        }

        return widget;
    }

    public final Vector getItems() {
        return items;
    }

    public final void setItems(Vector v) {
        // A null or empty vector is ignored and the current items stay.
        if (null != v && 0 != v.size()) {
            items = v;
        }
    }

    public final void setHeight(int height) {
        if (this.height == height) {
            return;
        }
        this.height = height;
        // Only a changed height forces the scroll bar decision to be redone; width changes do not.
        this.needsLayout = true;
    }

    public final void setWidth(int width) {
        if (this.width == width) {
            return;
        }
        this.width = width;
    }
}
