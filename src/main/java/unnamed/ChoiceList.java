/*
 * Implements the MIDP Choice contract as a scrollable list of Widget2 items laid out along one
 * axis, where each item's enabled flag stands for its selected state. Items added through
 * appendItem or insertItem trigger updateLayout, which measures the content and lets dragScroll
 * add or drop a scroll bar and shrink the view to fit it. Key events arrive through setBounds and
 * move focus through onKey, handlePointer, setHighlighted and setPressed, and each of these ends
 * in focusItem. focusItem computes target offsets from anchorIndex and either commits them at once
 * or starts this object as a thread whose run method animates scrollPos, scrollX and scrollY
 * towards them. paint then draws the bars, the items and the focus rectangle from those shared
 * fields.
 */
package unnamed;

import java.util.Enumeration;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ChoiceList
    extends Widget
    implements VisibilityListener, Choice, Runnable
{
    /**
     * Holds the items; its layout value, 0 or 1, picks which axis every measuring, focusing and
     * scrolling method works along.
     */
    private WidgetGroup items;

    /**
     * Offsets added to every drawing coordinate in paint, for the bars, the items and the focus
     * rectangle.
     */
    public int                offsetX, offsetY;

    /**
     * One of Choice.EXCLUSIVE, MULTIPLE or IMPLICIT, as checked in the constructor; it decides
     * whether selection follows focus and how a toggle behaves.
     */
    private int               choiceType;

    /**
     * focusX, focusY, focusWidth and focusHeight form the rectangle paint draws around the focused
     * item; commitScrollTarget sets them when focus settles, and run resizes them while a move is
     * animating.
     */
    private int               focusHeight;

    private int               focusWidth;

    private int               focusX;

    private int               focusY;

    /**
     * Index of the item where focus last settled; focusItem measures from here to the new index,
     * and commitScrollTarget moves it to focusIndex.
     */
    private int               anchorIndex      = 0;

    /**
     * True when the last focus move went towards higher indexes; then scrollPos marks the far edge
     * of the focused item, otherwise its near edge.
     */
    public boolean            forward;

    /**
     * Total extent of the items along the layout axis, from measureContent; updateScrollBars
     * divides by this minus the view size.
     */
    private int               contentSize;

    /**
     * Position of the focus edge inside the view, kept between 0 and the view extent along the
     * layout axis; any overflow past either end goes into scrollX or scrollY instead.
     */
    private int               scrollPos;

    private ProgressBar       verticalBar;

    private ProgressBar       horizontalBar;

    /**
     * Runs run to animate a focus move; stopScrollThread clears running and waits for this thread
     * to end before focusItem starts a new one.
     */
    private Thread            scrollThread;

    private boolean           running          = false;

    /**
     * When false, dragScroll builds no new bar, though an existing bar can still get its range
     * updated.
     */
    private boolean           scrollEnabled    = true;

    /**
     * Index of the focused item, or -1 when nothing is focused.
     */
    public int                focusIndex       = -1;
    
    /**
     * Target for scrollPos; together with targetScrollX and targetScrollY it is set by focusItem
     * and copied into the live fields by commitScrollTarget.
     */
    public int                targetScroll;

    private int               targetScrollY;

    private int               targetScrollX;

    /**
     * Visible size of the item area; setViewWidth stores one less than its argument, and
     * dragScroll reduces either size by the thickness of a scroll bar.
     */
    public int                viewWidth;

    public int                viewHeight;

    /**
     * Content offsets passed to the item group's viewport in paint; layout 0 scrolls through
     * scrollX and layout 1 through scrollY.
     */
    public int                scrollY;

    public int                scrollX;

    /**
     * When true the focus rectangle is painted over the items, otherwise under them.
     */
    public boolean            focusOnTop       = false;

    /**
     * Set after a key press at the end of the list did nothing but cut short a running animation,
     * so that the next press in that direction is handled normally.
     */
    private boolean           waitingForThread = false;

    public ChoiceList(int choiceType,
                      int layout,
                      int height,
                      int width,
                      Widget2[] items)
        throws IllegalArgumentException
    {
        // Validates and sizes the list through the other constructor, then adds every element of
        // items, which must therefore hold at least one element.
        this(choiceType, layout, height, width);
        this.setItems(items);
    }

    public ChoiceList(int choiceType, int layout, int height, int width)
        throws IllegalArgumentException
    {
        super();
        // Only EXCLUSIVE, MULTIPLE and IMPLICIT pass the range check, because MIDP numbers them 1
        // to 3; POPUP or any other value, a non-positive size, or a layout other than 0 or 1
        // throws.
        if ((width <= 0) || (height <= 0) || (choiceType < Choice.EXCLUSIVE)
            || (choiceType > Choice.IMPLICIT)
            || ((layout != 0) && (layout != 1)))
        {
            throw new IllegalArgumentException();
        }
        else
        {
            // paint uses alignment as the background fill colour, and a negative value skips the
            // fill.
            this.alignment = UiTheme.backgroundColor;
            this.choiceType = choiceType;
            this.items = new WidgetGroup(layout);
            this.scrollPos = 0;
            this.scrollX = 0;
            this.scrollY = 0;
            this.forward = false;

            // Each of these calls updateLayout, so an empty list is already measured and its bars
            // decided before any item is added.
            this.setWidth(width);
            this.setHeight(height);
        }
    }

    public final void dragScroll(int size)
    {
        // Chooses, from the content size, whether the layout axis needs a scroll bar, and resizes
        // the view around it. A bar appears only when the content exceeds the view by more than
        // 10; with viewWidth 100, a size of 110 leaves no bar and 111 creates one.
        if (this.items.layout == 0)
        {
            if (size > (this.viewWidth + 10))
            {
                // A bar built for a different view size is discarded, so the next step rebuilds it
                // to fit.
                if ((this.horizontalBar != null)
                    && (this.horizontalBar.getWidth2() != this.viewWidth))
                {
                    this.horizontalBar = null;
                }
                if ((this.horizontalBar == null) && this.scrollEnabled)
                {
                    this.horizontalBar = new ProgressBar(size, this.viewWidth,
                                                         this.viewWidth,
                                                         0);

                    // The view loses the bar's thickness, and the cross size of the focus
                    // rectangle follows it.
                    this.setViewHeight(this.getHeight2()
                                       - this.horizontalBar.getHeight2());

                    this.focusWidth = this.getHeight2()
                                      - this.horizontalBar.getHeight2();
                }
                else if (this.horizontalBar != null)
                {
                    // An existing bar that still fits only gets its range updated.
                    this.horizontalBar.setRange(size, this.viewWidth);
                }
            }
            else
            {
                // The content fits, so the bar is dropped and the view gets its full size back.
                this.horizontalBar = null;
                this.setViewHeight(this.getHeight2());
                this.focusWidth = this.getHeight2();
            }
        }
        else if (this.items.layout == 1)
        {
            // Layout 1 makes the same decision against viewHeight, but takes the bar's width out
            // of the view width.
            if (size > (this.viewHeight + 10))
            {
                if ((this.verticalBar != null)
                    && (this.verticalBar.getHeight2() != this.viewHeight))
                {
                    this.verticalBar = null;
                }
                if ((this.verticalBar == null) && this.scrollEnabled)
                {
                    this.verticalBar = new ProgressBar(size, this.viewHeight,
                                                       this.viewHeight,
                                                       1);

                    this.setViewWidth(this.getWidth2()
                                      - this.verticalBar.getWidth2());
                    this.focusHeight = this.viewWidth;
                }
                else if (this.verticalBar != null)
                {
                    this.verticalBar.setRange(size, this.viewHeight);
                }
            }
            else
            {
                this.setViewWidth(this.getWidth2());
                this.verticalBar = null;
                this.focusHeight = this.viewWidth;
            }
        }
    }

    public final int appendItem(Widget2 item, boolean dontRun)
    {
        // Scroll labels are fitted to the view height minus three padding widths, the same rule
        // setViewHeight applies again whenever the view height changes.
        if (item instanceof ScrollLabel)
        {
            ((ScrollLabel) item).setWidth2(this.viewHeight - 3
                                           * UiTheme.scrollWidth);

        }
        // Shifts the item by the padding on both axes; insertItem does the same.
        item.moveBy(UiTheme.scrollWidth, UiTheme.scrollWidth);
        this.items.addItem(item);
        item.parent = this;
        item.owner = this.owner;
        // An IMPLICIT list keeps one item selected, so its first item is selected and focused as
        // soon as it arrives.
        if ((this.choiceType == IMPLICIT) && (this.items.count() == 1))
        {
            this.setSelectedIndex(0, true);
        }
        // dontRun skips the measuring, so setItems can add many items and measure only once at the
        // end; the return value is the new item's index.
        if (!dontRun)
        {
            updateLayout();
        }
        this.dirty = true;
        return this.items.count() - 1;
    }

    public final int appendItem(Widget2 item)
    {
        return this.appendItem(item, false);
    }

    public int append(String string, Image image)
    {
        // Wraps the string and image in a ToggleItem, so items added through the Choice API take
        // the same path as any other widget.
        return this.appendItem(createItem(string, image));
    }

    public int measureContent()
    {
        // Sums each item's extent along the layout axis plus its offset, then adds one padding
        // width at the end. For example, with padding 2 and three items of width 20 at posY 2 in
        // layout 0, the result is 3 × 22 + 2 = 68.
        int contentWidth = 0;
        if (this.items.layout == 0)
        {
            int tmpWidth = 0;
            Widget2 item = null;
            int size = this.items.count();
            for (int i = 0; i < size; i++)
            {
                item = this.items.getItem(i);
                tmpWidth += item.getWidth2() + item.posY;
            }
            contentWidth = tmpWidth;
        }
        else if (this.items.layout == 1)
        {
            int contentHeight = 0;
            Widget2 item = null;
            int size = this.items.count();
            for (int i = 0; i < size; i++)
            {
                item = this.items.getItem(i);
                contentHeight += item.getHeight2() + item.posX;
            }
            contentWidth = contentHeight;
        }

        return contentWidth + UiTheme.scrollWidth;
    }

    private void stopScrollThread()
    {
        // Signals run to stop and polls every 10 ms until the thread has ended, so the animation
        // no longer touches the scroll fields once this returns.
        if (this.scrollThread != null)
        {
            this.running = false;
            while (this.scrollThread.isAlive())
            {
                try
                {
                    Thread.currentThread().sleep(10);
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
            this.scrollThread = null;

        }
    }

    public void delete(int itemNum)
    {
        // Moves focus before the item is removed. Deleting the focused item focuses the one before
        // it, and deleting index 0 while it is focused clears focus through focusItem(-1).
        if (this.focusIndex >= itemNum)
        {
            this.focusItem(itemNum == this.focusIndex ? itemNum - 1
                : this.focusIndex, false);
            // Items after the removed one shift down by one place, so both indexes are lowered to
            // keep pointing at the same item.
            if (itemNum < this.focusIndex)
            {
                this.focusIndex--;
                this.anchorIndex--;
            }
        }
        Widget2 item = this.items.getItem(itemNum);
        this.items.removeItem(item);
        // The new first item is placed with the leading padding on one axis and 0 on the other, in
        // the place of the removed first item.
        if (itemNum == 0)
        {
            if (this.items.count() > 0)
            {
                if (this.items.layout == 0)
                {
                    this.items.getItem(0).setPosition(UiTheme.scrollWidth, 0);
                }
                else if (this.items.layout == 1)
                {
                    this.items.getItem(0).setPosition(0, UiTheme.scrollWidth);
                }
            }
        }
        this.updateLayout();
        this.dirty = true;
    }

    public void deleteAll()
    {
        // Stops any animation first, so no running thread is left reading the cleared group.
        this.stopScrollThread();
        this.items.clearItems();
        // An emptied list starts over like a new one: nothing focused, nothing scrolled.
        this.focusIndex = -1;
        this.anchorIndex = this.scrollPos = this.scrollX = this.scrollY = 0;
        this.forward = false;

        this.updateLayout();
        this.dirty = true;
    }

    public int getFitPolicy()
    {
        // Fit policy, fonts and images are not kept per item; these methods return fixed defaults.
        return 0;
    }

    public Font getFont(int i)
    {
        return null;
    }

    public Image getImage(int index)
    {
        return null;
    }

    public int getSelectedFlags(boolean[] selectedArray)
        throws IllegalArgumentException
    {
        // Copies each item's enabled flag, which stands for selection, into selectedArray and
        // returns how many were set; entries past size() are left unchanged.
        int index = 0;
        int selected = 0;
        int size = this.items.count();
        if (selectedArray.length < size)
        {
            throw new IllegalArgumentException();
        }
        boolean choice = false;
        for (index = 0; index < size; index++)
        {
            choice = this.items.getItem(index).enabled;
            selectedArray[index] = choice;
            if (choice)
            {
                selected++;
            }
        }
        return selected;
    }

    public int getSelectedIndex()
    {
        // Returns the lowest index whose item is enabled, which is the first selected item, or -1
        // when none is selected.
        int size = this.items.count();
        for (int i = 0; i < size; i++)
        {
            if (this.items.getItem(i).enabled)
            {
                return i;
            }
        }
        return -1;
    }

    public final String getDisplayName()
    {
        String label = null;
        // Needs a focused item, because focusIndex is used as an index here without a check.
        label = this.items.getItem(this.focusIndex).getDisplayName();

        return label;
    }

    public String getString(int index)
    {
        String label = this.items.getItem(index).getDisplayName();
        return label;
    }

    public void setBounds(int deviceType, int command, int data, int inputType)
    {
        try
        {
            // Routes a key event to focus and selection moves. It acts only when deviceType is 1
            // or 2 and hasState knows the command, and then maps state 1 to a page back, 2 to a
            // page forward, 3 to the next item, 4 to the previous item and 5 to a selection
            // toggle. Any exception is printed rather than passed up.
            if (((deviceType == 1) || (deviceType == 2))
                && hasState(command))
            {
                switch (getState(command))
                {
                    case 1 :
                        this.setPressed(this.selectable);
                        break;
                    case 2 :
                        this.setHighlighted(this.selectable);
                        break;
                    case 3 :

                        // When a nested ChoiceList is focused, the move goes into it first; only
                        // when it can go no further is its focus cleared and hidden, and this list
                        // moves on.
                        if (this.focusIndex >= 0)
                        {
                            Widget2 item = this.getItem(this.focusIndex);
                            if (item instanceof ChoiceList)
                            {
                                ChoiceList internalList = (ChoiceList) item;
                                if (!internalList.onKey(this.selectable))
                                {
                                    // focus on next item.
                                    item = internalList
                                        .getItem(internalList.focusIndex);
                                    item.setSelected(false);
                                    if (item instanceof VisibilityListener)
                                    {
                                        ((VisibilityListener) item).onHide();
                                    }
                                    internalList.focusIndex = -1;
                                    internalList.onHide();
                                    this.onKey(this.selectable);
                                }
                            }
                            else if (this.onKey(this.selectable))
                            {
                                // Moving forward onto a nested ChoiceList enters it at its first
                                // item.
                                item = this.getItem(this.focusIndex);
                                if (item instanceof ChoiceList)
                                {
                                    ((ChoiceList) item).focusItem(0, false);
                                }
                            }
                        }
                        else
                        {
                            this.onKey(this.selectable);
                        }

                        break;
                    case 4 :
                        if (this.focusIndex >= 0)
                        {
                            Widget2 item = this.getItem(this.focusIndex);
                            if (item instanceof ChoiceList)
                            {
                                ChoiceList internalList = (ChoiceList) item;
                                if (!internalList.handlePointer(this.selectable))
                                {
                                    // focus on previous item.
                                    item = internalList
                                        .getItem(internalList.focusIndex);
                                    item.setSelected(false);
                                    if (item instanceof VisibilityListener)
                                    {
                                        ((VisibilityListener) item).onHide();
                                    }
                                    internalList.focusIndex = -1;
                                    internalList.onHide();
                                    this.handlePointer(this.selectable);
                                }
                            }
                            else if (this.handlePointer(this.selectable))
                            {
                                // Moving backward onto a nested ChoiceList enters it at its last
                                // item.
                                item = this.getItem(this.focusIndex);
                                if (item instanceof ChoiceList)
                                {
                                    ((ChoiceList) item).focusItem(((ChoiceList) item).size() - 1, false);
                                }
                            }
                        }
                        else
                        {
                            this.handlePointer(this.selectable);
                        }
                        
                        break;
                    case 5 :
                        if (this.focusIndex >= 0)
                        {
                            Widget2 item = this.getItem(this.focusIndex);
                            if (item instanceof ChoiceList)
                            {
                                // Toggles the focused item inside the nested list.
                                ChoiceList internalList = (ChoiceList) item;
                                internalList
                                    .setSelectedIndex(
                                                      internalList.focusIndex, !internalList
                                                          .getItem(internalList.focusIndex).enabled);

                            }
                            else
                            {
                                // An IMPLICIT list always selects the focused item; the other
                                // types flip its current state.
                                this
                                    .setSelectedIndex(
                                                      this.focusIndex,
                                                      this.choiceType == IMPLICIT ? true
                                                          : !this.items
                                                              .getItem(
                                                                       this.focusIndex).enabled);
                            }
                        }
                        break;
                    default :
                        break;
                }
            }
            // Whatever the state, the event is also passed to a focused item that listens for it,
            // except nested lists, which were already handled above.
            if (this.focusIndex >= 0)
            {
                Widget2 item = this.items.getItem(this.focusIndex);
                if (item instanceof BoundsListener
                    && !(item instanceof ChoiceList))
                {
                    ((BoundsListener) item).setBounds(deviceType, command,
                        data, inputType);
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public final void insertItem(Widget2 item, int itemNum)
    {
        // Places an item at itemNum with the same label width, padding shift and parent setup as
        // appendItem, and measures again before the IMPLICIT selection check.
        if (item instanceof ScrollLabel)
        {
            ((ScrollLabel) item).setWidth2(this.viewHeight - 3
                                           * UiTheme.scrollWidth);
        }
        item.moveBy(UiTheme.scrollWidth, UiTheme.scrollWidth);
        this.items.insertItem(item, itemNum);
        item.parent = this;
        item.owner = this.owner;
        this.updateLayout();
        if ((this.choiceType == IMPLICIT) && (this.items.count() == 1))
        {
            this.setSelectedIndex(0, true);
        }
        this.dirty = true;
    }

    public void insert(int itemNum, String item, Image image)
    {
        this.insertItem(createItem(item, image), itemNum);
    }

    public final boolean containsPoint(int x, int y)
    {
        // Reports no hit for any point.
        return false;
    }

    public boolean isSelected(int itemNum)
    {
        return this.items.getItem(itemNum).enabled;
    }

    public final Widget2 getItem(int index)
    {
        return this.items.getItem(index);
    }

    public boolean needsRepaint()
    {
        // Asks for a repaint while any item is visible or the base widget asks for one.
        if (!this.items.hasVisibleItem() && !super.needsRepaint())
        {
            return false;
        }
        return true;
    }

    private ToggleItem createItem(String string, Image image)
    {
        ToggleItem item = null;
        // An image gives an item with an AnimatedSprite; without one, the item is built from the
        // choice type.
        if (image != null)
        {
            item = new ToggleItem(string, new AnimatedSprite(image));
        }
        else
        {
            item = new ToggleItem(string, this.choiceType);
        }
        return item;
    }

    public final boolean onKey(boolean selectable)
    {
        // A press at the last item while an animation is running only stops the animation and
        // fires a release, then returns false; waitingForThread makes the next press skip this
        // branch.
        if ((this.scrollThread != null) && this.scrollThread.isAlive()
            && (this.focusIndex + 1 == this.items.count())
            && !this.waitingForThread)
        {
            this.stopScrollThread();
            this.waitingForThread = true;
            this.fireRelease();
            return false;
        }
        else
        {
            this.waitingForThread = false;
        }
        int size = this.items.count();
        // Moves to the first visible item after focusIndex, since focusItem returns false for
        // hidden items. Past the end, focus wraps to item 0 when this widget is focused; otherwise
        // false is returned, so an enclosing list can move on.
        for (int i = this.focusIndex + 1; i < size; i++)
        {
            if (this.focusItem(i, selectable))
            {
                return true;
            }
        }
        return this.focused ? this.focusItem(0, false) : false;
    }

    public final void setHighlighted(boolean selectable)
    {
        // Pages forward by calling onKey again and again and adding up each newly focused item's
        // extent plus offset, until a view's worth has passed or no further move is possible. With
        // viewHeight 100 and items 22 tall in layout 1, five moves are made, because the sum
        // reaches 110 only after the fifth.
        int sum = 0;
        if (this.items.layout == 0)
        {
            int visibleViewArea = this.viewWidth;
            Widget2 item = null;
            while (sum < visibleViewArea)
            {
                if (!this.onKey(selectable))
                {
                    break;
                }
                item = this.items.getItem(this.focusIndex);
                sum = sum + item.getWidth2() + item.posY;
            }
        }
        else if (this.items.layout == 1)
        {
            int visibleViewArea = this.viewHeight;
            Widget2 item = null;
            while (sum < visibleViewArea)
            {
                if (!this.onKey(selectable))
                {
                    break;
                }
                item = this.items.getItem(this.focusIndex);
                sum = sum + item.getHeight2() + item.posX;
            }
        }
    }

    public final void setPressed(boolean selectable)
    {
        // Pages backward through handlePointer the same way, stopping once the sum reaches the
        // view extent less the starting item's offset.
        int sum = 0;
        if (this.items.layout == 0)
        {
            int visibleViewArea = this.viewWidth;
            Widget2 item = this.items.getItem(this.focusIndex);
            while (sum < visibleViewArea - item.posY)
            {
                if (!this.handlePointer(selectable))
                {
                    break;
                }
                item = this.items.getItem(this.focusIndex);
                sum += item.getWidth2() + item.posY;
            }
        }
        else if (this.items.layout == 1)
        {
            int visibleViewArea = this.viewHeight;
            Widget2 item = this.items.getItem(this.focusIndex);
            while (sum < visibleViewArea - item.posX)
            {
                if (!this.handlePointer(selectable))
                {
                    break;
                }
                item = this.items.getItem(this.focusIndex);
                sum += item.getHeight2() + item.posX;
            }
        }
    }

    public final boolean handlePointer(boolean selectable)
    {
        // Mirrors onKey in the other direction: an animation running at item 0 is only stopped,
        // with a press event, and past the start focus wraps to the last item when this widget is
        // focused.
        if ((this.scrollThread != null) && this.scrollThread.isAlive()
            && (this.focusIndex == 0)
            && !this.waitingForThread)
        {
            this.stopScrollThread();
            this.waitingForThread = true;
            this.firePress();
            return false;
        }
        else
        {
            this.waitingForThread = false;
        }
        for (int i = this.focusIndex - 1; i >= 0; i--)
        {
            if (this.focusItem(i, selectable))
            {
                return true;
            }
        }
        return this.focused ? this.focusItem(this.items.count() - 1, false)
            : false;
    }

    // Animates the focus and scroll offsets step by step towards their targets
    public void run()
    {
        try
        {
            // While the offsets close in on their targets, the rectangle's size is interpolated
            // from the anchor item to the new focus item.
            Widget2 anchorItem = this.items.getItem(this.anchorIndex);
            Widget2 to = this.items.getItem(this.focusIndex);
            int width = to.getWidth2() - anchorItem.getWidth2();
            int height = to.getHeight2() - anchorItem.getHeight2();
            // distX and distY are the starting distances and serve as the 100 % mark for the size
            // interpolation; both include the scrollPos distance.
            int distX = Math.abs(this.targetScroll - this.scrollPos)
                        + Math.abs(this.targetScrollX - this.scrollX);

            int distY = Math.abs(this.targetScroll - this.scrollPos)
                        + Math.abs(this.targetScrollY - this.scrollY);
            // Runs until stopScrollThread or onHide clears running, or until the branches below
            // find nothing left to move.
            while (this.running & ((distX > 0) | (distY > 0)))
            {
                int currentX = Math.abs(this.targetScroll - this.scrollPos)
                               + Math.abs(this.targetScrollX - this.scrollX);
                int currentY = Math.abs(this.targetScroll - this.scrollPos)
                               + Math.abs(this.targetScrollY - this.scrollY);
                // Each frame covers about a quarter of the remaining distance, and at least 1. For
                // example, 40 left in scrollPos alone counts in both currentX and currentY, so the
                // steps are 20, 10, 4, 2, 2, 1 and 1.
                int step = 1 * currentX / 4 + 1 * currentY / 4;
                if (step == 0)
                {
                    step = 1;
                }
                if (this.items.layout == 0)
                {
                    this.focusX = 0;
                    this.focusY = 0;
                    this.focusWidth = this.viewHeight - 1;
                    // Shrinks or grows the rectangle from the anchor's size to the target's as
                    // currentX falls to 0; with an anchor of 20, a target of 30 and half the
                    // distance left, it is 20 + 10 - 5, plus padding.
                    this.focusHeight = anchorItem.getWidth2() + width - width
                                                                        * (100
                                                                        * currentX
                                                                        / distX)
                                                                        / 100
                                       + 2 * UiTheme.scrollWidth;
                }
                else if (this.items.layout == 1)
                {
                    this.focusX = 0;
                    this.focusY = 0;
                    this.focusWidth = anchorItem.getHeight2() + height - height
                                                                        * (100
                                                                        * currentY
                                                                        / distY)
                                                                        / 100
                                       + 2 * UiTheme.scrollWidth;
                    this.focusHeight = this.viewWidth - 1;
                }
                // A forward move first takes scrollPos to its target and only then scrolls the
                // content, so the rectangle reaches the view edge before the items move; a
                // backward move mirrors this.
                if (this.forward)
                {
                    if (this.items.layout == 0)
                    {
                        // Going forward, the rectangle ends at scrollPos, so it starts one
                        // rectangle size before that point.
                        this.focusY = this.scrollPos - this.focusHeight;
                    }
                    else if (this.items.layout == 1)
                    {
                        this.focusX = this.scrollPos - this.focusWidth;
                    }
                    if (this.targetScroll > this.scrollPos)
                    {
                        this.scrollPos = this.scrollPos + step > this.targetScroll ? this.targetScroll
                            : this.scrollPos + step;
                    }
                    else if ((this.targetScrollX > this.scrollX)
                             | (this.targetScrollY > this.scrollY))
                    {
                        if (this.targetScrollX > this.scrollX)
                        {
                            this.scrollX = this.scrollX + step > this.targetScrollX ? this.targetScrollX
                                : this.scrollX + step;
                        }
                        if (this.targetScrollY > this.scrollY)
                        {
                            this.scrollY = this.scrollY + step > this.targetScrollY ? this.targetScrollY
                                : this.scrollY + step;
                        }
                    }
                    else
                    {
                        break;
                    }
                }
                else
                {
                    if (this.items.layout == 0)
                    {
                        this.focusY = this.scrollPos;
                    }
                    else if (this.items.layout == 1)
                    {
                        this.focusX = this.scrollPos;
                    }
                    if (this.targetScroll < this.scrollPos)
                    {
                        this.scrollPos = this.scrollPos - step < this.targetScroll ? this.targetScroll
                            : this.scrollPos - step;
                    }
                    else if ((this.targetScrollX < this.scrollX)
                             | (this.targetScrollY < this.scrollY))
                    {
                        if (this.targetScrollX < this.scrollX)
                        {
                            this.scrollX = this.scrollX - step < this.targetScrollX ? this.targetScrollX
                                : this.scrollX - step;
                        }
                        if (this.targetScrollY < this.scrollY)
                        {
                            this.scrollY = this.scrollY - step < this.targetScrollY ? this.targetScrollY
                                : this.scrollY - step;
                        }
                    }
                    else
                    {
                        break;
                    }
                }
                // Bars and the dirty flag are refreshed on every frame, so paint picks up the new
                // offsets.
                this.updateScrollBars();
                this.dirty = true;
                try
                {
                    Thread.currentThread().sleep(this.animationDelay);
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
            // Snaps to the exact targets, whether the loop finished or was stopped, and makes the
            // focused item the new anchor.
            this.commitScrollTarget();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        this.dirty = true;
    }

    public final void setItem(Widget2 item, int index)
    {
        // Replaces the item at index and measures again; the new item is stored as given, without
        // the padding shift, parent or owner that appendItem applies.
        this.items.removeItemAt(index);
        this.items.insertItem(item, index);
        this.updateLayout();
        this.dirty = true;
    }

    public void set(int itemNum, String item, Image image)
    {
        this.setItem(createItem(item, image), itemNum);
    }

    public void setFitPolicy(int fitPolicy)
    {
        // Not used by this implementation
    }

    public boolean focusItem(int index, boolean selectable)
    {
        // Moves focus to index and returns true, or returns false when that item is hidden; an
        // index equal to focusIndex returns true after only stopping any animation. It turns the
        // walk from anchorIndex into a target scrollPos inside the view, moves any excess into the
        // content offset, and then either animates through run when selectable is true or commits
        // at once.
        this.stopScrollThread();
        if (index == this.focusIndex)
        {
            return true;
        }
        int step = 0;
        // Starting from the anchor is correct whenever focus has settled, because
        // commitScrollTarget then sets anchorIndex equal to focusIndex.
        Widget2 from = this.items.getItem(
                                          (this.anchorIndex < 0) ? 0
                                              : this.anchorIndex), to;

        // A negative index clears focus: the list first returns to item 0 without animation, and
        // then item 0 and the old anchor are deselected and disabled.
        if (index < 0)
        {
            this.focusItem(0, false);
            this.focusIndex = -1;
            from.setSelected(false);
            if (this.choiceType == IMPLICIT)
            {
                from.setEnabled(false);
            }
            this.items.getItem(0).setSelected(false);
            this.items.getItem(0).setEnabled(false);
            this.dirty = true;
            this.fireChange();
            this.fireFocus();
            return true;
        }
        else if (!this.items.getItem(index).visible)
        {
            this.dirty = true;
            return false;
        }
        to = this.items.getItem(index);
        // The direction is judged against the anchor, not against the old focus.
        boolean forward = index >= this.anchorIndex ? true : false;

        if (this.items.layout == 0)
        {
            step = from.getWidth2();
        }
        else if (this.items.layout == 1)
        {
            step = from.getHeight2();
        }
        // scrollPos marks the far edge of the focused item going forward and its near edge going
        // back, so a change of direction shifts it by the anchor's extent plus padding on both
        // sides.
        step = step + 2 * UiTheme.scrollWidth;
        if (forward && !this.forward)
        {
            this.scrollPos += step;
        }
        else if ((!forward && this.forward))
        {
            this.scrollPos -= step;
        }
        this.targetScroll = this.scrollPos;
        this.targetScrollX = this.scrollX;
        this.targetScrollY = this.scrollY;
        if (forward)
        {
            Widget2 target = null;
            // Adds the extent and offset of each item after the anchor, up to and including index.
            // In layout 1 with padding 2 and items 20 tall at posX 2, going from item 0 to item 1
            // with scrollPos 0 after a backward move, the turn adds 24 and the walk adds 22, so
            // the target is 46.
            int count = index - this.anchorIndex;
            for (int i = 0; i < count; i++)
            {
                target = this.items.getItem(this.anchorIndex + i + 1);
                if (this.items.layout == 0)
                {
                    this.targetScroll = this.targetScroll + target.getWidth2()
                                        + target.posY;
                }
                else if (this.items.layout == 1)
                {
                    this.targetScroll = this.targetScroll + target.getHeight2()
                                        + target.posX;
                }
            }
            // Whatever does not fit in the view scrolls the content instead; with a view of 100
            // and a target of 130, the content offset grows by 30 and the target stays at 100.
            if ((this.items.layout == 0) && (this.targetScroll > this.viewWidth))
            {
                this.targetScrollX += this.targetScroll - this.viewWidth;
                this.targetScroll = this.viewWidth;
            }
            else if ((this.items.layout == 1)
                     && (this.targetScroll > this.viewHeight))
            {
                this.targetScrollY += this.targetScroll - this.viewHeight;
                this.targetScroll = this.viewHeight;
            }
        }
        else
        {
            Widget2 target = null;
            Widget2 previous = null;
            int count = this.anchorIndex - index;
            for (int i = 0; i < count; i++)
            {
                // Going back subtracts each earlier item's extent and the later item's offset,
                // mirroring the forward walk.
                target = this.items.getItem(this.anchorIndex - i);
                previous = this.items.getItem(this.anchorIndex - i - 1);
                if (this.items.layout == 0)
                {
                    this.targetScroll = this.targetScroll - previous.getWidth2()
                                        - target.posY;
                }
                else if (this.items.layout == 1)
                {
                    this.targetScroll = this.targetScroll
                                        - previous.getHeight2() - target.posX;
                }
            }
            // An overshoot past the start scrolls the content back and pins the target at 0.
            if (this.targetScroll < 0)
            {
                if (this.items.layout == 0)
                {
                    this.targetScrollX += this.targetScroll;
                }
                else if (this.items.layout == 1)
                {
                    this.targetScrollY += this.targetScroll;
                }
                this.targetScroll = 0;
            }
        }
        int currentIndex = 0;
        this.forward = forward;
        this.focusIndex = index;
        // In an IMPLICIT list selection follows focus: the old selected item is disabled and the
        // newly focused one enabled.
        if ((this.choiceType == IMPLICIT)
            && ((currentIndex = this.getSelectedIndex()) != this.focusIndex))
        {

            if (currentIndex != -1)
            {
                this.items.getItem(currentIndex).setEnabled(false);
            }
            this.items.getItem(this.focusIndex).setEnabled(true);
            this.fireFocus();

        }
        // The anchor, which is not always the old focus, loses its selected look, and visibility
        // listeners are told about the change.
        from.setSelected(false);
        to.setSelected(true);
        if (from instanceof VisibilityListener)
        {
            ((VisibilityListener) from).onHide();
        }
        if (to instanceof VisibilityListener)
        {
            ((VisibilityListener) to).onShow();
        }
        // The thread is created only after the targets and focusIndex are set, because run reads
        // them as soon as it starts.
        if (selectable)
        {
            this.scrollThread = new Thread(this);
            this.running = true;
            this.scrollThread.start();
        }
        else
        {
            this.commitScrollTarget();
        }
        this.dirty = true;
        this.fireChange();
        return true;
    }

    public void setFont(int index, Font font)
    {

    }

    public final void setHeight(int height)
    {
        // Height feeds setViewHeight, and the content is remeasured afterwards.
        super.setHeight(height);
        this.setViewHeight(height);
        this.updateLayout();
    }

    public final void setItems(Widget2[] itemArray)
    {
        // Clears the group and appends every item, measuring only after the last one; itemArray
        // needs at least one element, because the last index is read without a check.
        this.items.clearItems();
        for (int i = 0; i < (itemArray.length - 1); i++)
        {
            this.appendItem(itemArray[i], true);
        }
        this.appendItem(itemArray[itemArray.length - 1], false);
        if (this.choiceType == IMPLICIT)
        {
            this.setSelectedIndex(0, true);
        }
    }

    public void setSelectedFlags(boolean[] selectedArray)
        throws IllegalArgumentException
    {
        // Applies each flag through setSelectedIndex, so the exclusive rules and the focus changes
        // apply item by item.
        int size = this.items.count();
        if (selectedArray.length < size)
        {
            throw new IllegalArgumentException();
        }
        for (int i = 0; i < size; i++)
        {
            this.setSelectedIndex(i, selectedArray[i]);
        }
    }

    public void setSelectedIndex(int index, boolean selected)
    {
        // In EXCLUSIVE and IMPLICIT lists, the previously selected item, unless it is the focused
        // one, gets the opposite of selected before the item at index is set; IMPLICIT forces true
        // and also moves focus there.
        if ((this.choiceType == EXCLUSIVE) || (this.choiceType == IMPLICIT))
        {
            int currentIndex = 0;
            if (((currentIndex = this.getSelectedIndex()) != -1)
                && (this.focusIndex != currentIndex))
            {
                this.items.getItem(currentIndex).setEnabled(!selected);
            }

            this.items.getItem(index).setEnabled((this.choiceType == IMPLICIT)
                                                     ? true : selected);
            if (this.choiceType == IMPLICIT)
            {
                this.focusItem(index, this.selectable);
            }
        }
        else if (this.choiceType == MULTIPLE)
        {
            // A MULTIPLE list sets the one item only and leaves the others as they are.
            Widget2 item = this.items.getItem(index);
            item.setEnabled(selected);
        }
        this.dirty = true;
        this.fireFocus();

    }

    public final void setViewWidth(int w)
    {
        // Keeps one pixel less than the width it is given.
        this.viewWidth = w - 1;
    }

    public final void setViewHeight(int h)
    {
        // Refits every ScrollLabel to the new height minus three padding widths, but only when the
        // height actually changes.
        if (this.viewHeight != h)
        {
            Widget2 item = null;
            for (Enumeration itemList = this.items.elements(); itemList
                .hasMoreElements();)
            {
                item = (Widget2) itemList.nextElement();

                if (item instanceof ScrollLabel)
                {
                    ((ScrollLabel) item)
                        .setWidth2(h - 3 * UiTheme.scrollWidth);
                }
            }
        }
        this.viewHeight = h;
    }

    public final void setWidth(int width)
    {
        // Width feeds setViewWidth, and the content is remeasured afterwards.
        super.setWidth(width);
        this.setViewWidth(width);
        this.updateLayout();
    }

    public int size()
    {
        return this.items.count();
    }

    public final void updateLayout()
    {
        // Measures the content again and lets dragScroll add, resize or drop the scroll bar; every
        // change to the items or the size goes through here.
        this.contentSize = this.measureContent();
        this.dragScroll(this.contentSize);
    }

    public final void onShow()
    {
        Widget2 item = null;
        // Passes visibility on to the focused item only.
        if ((this.items.count() > 0) && (this.focusIndex >= 0))
        {
            item = this.items.getItem(this.focusIndex);
            if (item instanceof VisibilityListener)
            {
                ((VisibilityListener) item).onShow();
            }
        }
    }

    public final void onHide()
    {
        Widget2 item = null;
        // Hides both the focused item and the anchor, which differ while an animation is under
        // way, then clears running so the animation loop ends at its next check.
        if ((this.items.count() > 0) && (this.focusIndex >= 0))
        {
            item = this.items.getItem(this.focusIndex);
            if (item instanceof VisibilityListener)
            {
                ((VisibilityListener) item).onHide();
            }
        }
        if ((this.items.count() > 0) && (this.anchorIndex >= 0))
        {
            item = this.items.getItem(this.anchorIndex);
            if (item instanceof VisibilityListener)
            {
                ((VisibilityListener) item).onHide();
            }
        }
        this.running = false;
    }

    private void commitScrollTarget()
    {
        // Makes the targets current and rebuilds the focus rectangle around the now-anchored item.
        // In layout 1, forward, with targetScroll 46, an item 20 tall and padding 2, focusWidth is
        // 24 and focusX is 22.
        this.scrollPos = this.targetScroll;
        this.scrollY = this.targetScrollY;
        this.scrollX = this.targetScrollX;
        this.anchorIndex = this.focusIndex;
        Widget2 anchorItem = this.items.getItem(this.anchorIndex);
        this.updateScrollBars();
        if (this.items.layout == 0)
        {
            this.focusX = 0;
            this.focusY = 0;
            this.focusWidth = this.viewHeight - 1;
            this.focusHeight = anchorItem.getWidth2() + 2 * UiTheme.scrollWidth;
            if (!this.forward)
            {
                this.focusY = this.targetScroll;
            }
            else
            {
                this.focusY = this.targetScroll - anchorItem.getWidth2() - 2
                                                                           * UiTheme.scrollWidth;
            }
        }
        else if (this.items.layout == 1)
        {
            this.focusX = 0;
            this.focusY = 0;
            this.focusWidth = anchorItem.getHeight2() + 2 * UiTheme.scrollWidth;
            this.focusHeight = this.viewWidth - 1;
            if (this.forward)
            {
                this.focusX = 0 + this.targetScroll - this.focusWidth;
            }
            else
            {
                this.focusX = 0 + this.targetScroll;
            }
        }
    }

    private void updateScrollBars()
    {
        if (this.horizontalBar != null)
        {
            // Bar progress is the percentage of the scrollable range covered; with contentSize
            // 300, viewWidth 100 and scrollX 50, it is 100 × 50 / 200 = 25.
            this.horizontalBar.setProgress(100 * this.scrollX
                                           / (this.contentSize - this.viewWidth));
        }
        if (this.verticalBar != null)
        {
            this.verticalBar.setProgress(100 * this.scrollY
                                         / (this.contentSize - this.viewHeight));
        }
    }

    public void paint(Graphics g)
    {
        if (this.active)
        {
            // Draws only when active, and restores the clip and translation at the end so the
            // caller's graphics state is as it was.
            int cx = g.getClipX(), cy = g.getClipY(), ch = g.getClipHeight(), cw = g
                .getClipWidth();
            int px = this.posX, py = this.posY;
            // pixel level positioning
            g.translate(px, py);

            if (this.alignment >= 0)
            {
                g.setColor(this.alignment);
                // The background covers getHeight2 by getWidth2, the same figures that dragScroll
                // splits between the view and the bar.
                g.fillRect(0, 0, this.getHeight2(), this.getWidth2());
            }
            if (this.horizontalBar != null)
            {
                this.horizontalBar.setPosition(this.offsetX + this.viewHeight,
                                               this.offsetY);
                this.horizontalBar.paint(g);
            }
            if (this.verticalBar != null)
            {
                this.verticalBar.setPosition(this.offsetX, this.offsetY
                                                           + this.viewWidth);
                this.verticalBar.paint(g);
            }
            // The viewport shifts the items by the scroll offsets before they are painted.
            this.items.setViewport(this.scrollY, this.scrollX, this.viewHeight,
                                   this.viewWidth);
            if (this.active2)
            {
                this.items.paintRowStripes(g, this.offsetX, this.offsetY);
            }
            // Depending on focusOnTop, the focus rectangle is drawn before or after the items by
            // the five-argument paint call.
            if (!this.focusOnTop && (this.focusIndex >= 0))
            {
                this.paint(g, this.focusX + this.offsetX, this.focusY
                                                          + this.offsetY,
                           this.focusWidth, this.focusHeight);
            }
            this.items.paint(g, this.offsetX, this.offsetY);
            if (this.focusOnTop && (this.focusIndex >= 0))
            {
                this.paint(g, this.focusX + this.offsetX, this.focusY
                                                          + this.offsetY,
                           this.focusWidth, this.focusHeight);
            }

            g.translate(-px, -py);
            g.setClip(cx, cy, cw, ch);
        }
        // Cleared even when inactive, so an inactive list does not keep asking for repaints
        // through dirty.
        this.dirty = false;
    }

}
