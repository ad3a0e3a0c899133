/*
 * Arranges child Component widgets in one scrollable area, keeping headers, footers, centered
 * items and items at their own origin out of the scrolling list. onSizeChanged measures the
 * children into listHeight, topHeight, bottomHeight, viewHeight and the scroll-bar sizes.
 * scrollStep and handleSelect move the selection; each calls handleItemKey to work out the visible
 * part of the selected item before updateScroll picks a new scrollTarget. onLongPress acts as a
 * per-tick step that eases scrollPos2 toward scrollTarget and slides the scroll bar, and
 * paintContent draws the children from the same offsets. Children report size changes back through
 * the ScreenListener methods, and a command menu is fired to the listener by index.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Scrollable container of widgets. Items are laid out by their index type:
 * 4096 is centered in the view, 8192 sits at its own layout origin, 12288 is
 * stacked below the scrolling list and 16384 is stacked above it; every other
 * item belongs to the scrolling list.
 */
public class ItemContainer extends Component implements ScreenListener {
    /**
     * Shared screen canvas; used for redraw requests, soft-key command updates and the label
     * width.
     */
    protected ScreenCanvas display;
    /**
     * Child Components in insertion order; a child's position here is the index used by selection,
     * hit testing and painting.
     */
    private Vector items;
    private Command mainCommand;
    /**
     * True when at least one child reports isScrollable(true); set by addItem and recomputed from
     * scratch in onSizeChanged.
     */
    private boolean hasFocusable;
    /**
     * Position of the focused child in items, or -1 when nothing is selected.
     */
    private int selectedIndex;
    /**
     * Sum of the sizes of the scrolling-list children, meaning those whose index type is none of
     * 4096, 8192, 12288 or 16384.
     */
    private int listHeight;
    /**
     * Sum of the sizes of the 12288 children, which are painted below the list viewport.
     */
    private int topHeight;
    /**
     * Sum of the sizes of the 16384 children, which are painted from the top; list children are
     * shifted down by this amount.
     */
    private int bottomHeight;
    /**
     * Offset of the selected list child from the start of the list, set by updateScroll and read
     * back by handleItemKey.
     */
    private int firstItemOffset;
    /**
     * Pixel offset of the scroll thumb inside the track, recomputed each time scrollPos2 moves.
     */
    private int scrollThumbTop;
    private int scrollThumbHeight;
    /**
     * Length of the scroll-bar track, 10 pixels shorter than viewHeight, leaving 5 pixels at each
     * end.
     */
    private int trackLength;
    /**
     * How far the scroll bar has slid in from the right edge, from 0 to 5 pixels; stepped by
     * onLongPress.
     */
    private int animStep;
    /**
     * Height left for the scrolling list after the header and footer children are subtracted from
     * the inner height.
     */
    private int viewHeight;
    private int viewWidth;
    /**
     * Visible part of the selected child in that child's own coordinates; filled by handleItemKey
     * and read by updateScroll for children taller than the view.
     */
    private Rect selectedRect;
    /**
     * Reusable rectangles for the visible window, a child's bounds and the painted area, so that
     * painting and key handling allocate nothing.
     */
    private Rect frameRect;
    private Rect itemRect;
    private Rect paintRect;
    /**
     * Current scroll offset of the list in pixels; onLongPress moves it toward scrollTarget a step
     * at a time.
     */
    private int scrollPos2;
    /**
     * Scroll offset that scrolling is heading for, set by updateScroll and by scrollStep at the
     * end of the list.
     */
    private int scrollTarget;
    /**
     * When set, onSizeChanged shrinks the layout to fit short content, and handleItem calls
     * notifyUpdated instead of only requesting a redraw.
     */
    private boolean autoScroll;
    private boolean animating;
    /**
     * Ticks left in the scroll-bar animation; scrollStep sets it to 40 and onLongPress counts it
     * down.
     */
    private int animFrames;
    /**
     * Set by resetScroll so that the next scrollStep focuses the current child again instead of
     * moving away from it.
     */
    private boolean suppressSelect;
    private Vector commandList;
    private Hashtable commandImages;
    private Hashtable subCommands;
    private Hashtable subImages;
    /**
     * Four ints used by ScreenCanvas.saveClip and restoreClip to keep the graphics clip around
     * each child.
     */
    private int[] clipBox;
    /**
     * Label for the default command that addCommandItem creates; taken from
     * ScreenCanvas.moreLabel.
     */
    private String commandLabel;
    private boolean unusedFlag;
    /**
     * Gates updateScroll: scrollStep sets it and handleSelect clears it, so selecting by touch
     * does not move the scroll target.
     */
    private boolean layoutDirty2;

    /**
     * Throws IllegalStateException when ScreenCanvas.create returns null, so a container always
     * has a display after construction.
     */
    public ItemContainer(String text) {
        super(false, false);
        this.items = new Vector();
        this.hasFocusable = false;
        this.selectedIndex = -1;
        this.listHeight = 0;
        this.topHeight = 0;
        this.bottomHeight = 0;
        this.firstItemOffset = 0;
        this.scrollThumbTop = 0;
        this.scrollThumbHeight = 0;
        this.trackLength = 0;
        this.animStep = 0;
        this.selectedRect = new Rect();
        this.frameRect = new Rect();
        this.itemRect = new Rect();
        this.paintRect = new Rect();
        this.autoScroll = false;
        this.animating = false;
        this.animFrames = 0;
        this.suppressSelect = false;
        this.clipBox = new int[4];
        this.unusedFlag = false;
        this.layoutDirty2 = false;
        // The display is fetched before setLabelText, and the commandLabel read is placed after
        // it.
        this.display = ScreenCanvas.create((MIDlet) null);
        if (this.display == null) {
            throw new IllegalStateException("LiquidDisplay not initialized");
        } 
        this.setLabelText(text);
        this.commandLabel = ScreenCanvas.moreLabel;
    }

    /**
     * Adds the given children in array order through addItem, so each becomes attached to this
     * container; a null array throws.
     */
    public ItemContainer(String text, Component[] items) {
        this(text);
        for (int i = 0; i < items.length; ++i) {
            this.addItem(items[i]);
        }
    }

    /**
     * Besides the base reset, drops the command menu and the main command, clears the default
     * command and detaches all children.
     */
    public final void reset() {
        super.reset();
        this.commandList = null;
        this.commandImages = null;
        this.mainCommand = null;
        this.setDefaultCommand(null);
        this.clearItems();
    }

    /**
     * Reapplies default styling to the container, using palette colour 10 as background, and then
     * to every child.
     */
    public void resetDefaults() {
        super.resetDefaults();
        this.setBackground(ScreenCanvas.colorAt(10));
        if (this.items != null) {
            int count = this.items.size();
            for (int i = 0; i < count; ++i) {
                this.getItem(i).resetDefaults();
            }
        } 
    }

    /**
     * Returns null when nothing is selected.
     */
    public final Component getSelectedItem() {
        if (this.selectedIndex != -1) {
            return (Component)this.items.elementAt(this.selectedIndex);
        } 
        return null;
    }

    /**
     * The default command of the selected child, or null when nothing is selected.
     */
    public final Command getSelectedCommand() {
        if (this.selectedIndex != -1) {
            return ((Component)this.items.elementAt(this.selectedIndex)).getDefaultCommand();
        } 
        return null;
    }

    /**
     * In MIDP command types, BACK, CANCEL, STOP and EXIT (2, 3, 6, 7) are kept only as the main
     * command and then passed to removeItem(this), not to the base class. SCREEN, OK, HELP and
     * ITEM (1, 4, 5, 8) and null go to the base class; any other type is ignored.
     */
    public final void setDefaultCommand(Command command) {
        if (command != null) {
            switch (command.getCommandType()) {
                case 2: 
                case 3: 
                case 6: 
                case 7: {
                    this.mainCommand = command;
                    this.removeItem(this);
                    return;
                }
                case 1: 
                case 4: 
                case 5: 
                case 8: {
                    break;
                }
                default: {
                    return;
                }
            } 
        } 
        super.setDefaultCommand(command);
    }

    /**
     * True only when at least one child is both enabled and shown, found by a forward scan from
     * the start.
     */
    public final boolean isEnabled() {
        if (this.findNextSelectable(-1, true) != -1) {
            return true;
        } 
        return false;
    }

    /**
     * Stores both arrays under the command as key, then adds the command to the menu without an
     * image; the sub entries are later looked up through the command at a menu index.
     */
    public final int addCommandWithSubs(Command command, Image normalImage, Command[] subCommands, Image[] subImages) {
        if (this.subCommands == null) {
            this.subCommands = new Hashtable(4);
            this.subImages = new Hashtable(4);
        } 
        this.subCommands.put(command, subCommands);
        this.subImages.put(command, subImages);
        return this.addCommandItem(command, null);
    }

    /**
     * The first command added, including the first after clearCommands, creates a new default OK
     * command labelled with commandLabel. Returns the new command's menu index; a later command at
     * index 1, for example, returns 1. Without an image, no entry is placed in commandImages.
     */
    public final int addCommandItem(Command command, Image image) {
        if (this.commandList == null || this.commandList.isEmpty()) {
            this.commandList = new Vector();
            this.commandImages = new Hashtable();
            this.setDefaultCommand(new Command(this.commandLabel, 4, 0));
        } 
        this.commandList.addElement(command);
        if (image != null) {
            this.commandImages.put(command, image);
        } 
        return this.commandList.size() - 1;
    }

    /**
     * Empties the command and sub-command tables but keeps the tables and the default command; the
     * next addCommandItem sees an empty list and builds them again.
     */
    public final void clearCommands() {
        if (this.commandList != null) {
            this.commandList.removeAllElements();
            this.commandImages.clear();
        } 
        if (this.subCommands != null) {
            this.subCommands.clear();
            this.subImages.clear();
        } 
    }

    /**
     * False when no sub-commands were ever added; otherwise checks the command at that menu index.
     */
    final boolean hasSubCommands(int index) {
        if (this.subCommands == null) {
            return false;
        } 
        return this.subCommands.containsKey(this.commandList.elementAt(index));
    }

    /**
     * Throws when no sub-command table exists, so hasSubCommands should be checked first.
     */
    final Command[] getSubCommands(int index) {
        return (Command[])(Command[])this.subCommands.get(this.commandList.elementAt(index));
    }

    final Image[] getSubImages(int index) {
        return (Image[])(Image[])this.subImages.get(this.commandList.elementAt(index));
    }

    /**
     * Returns the live Vector, which is null before any command is added.
     */
    final Vector getCommands() {
        return this.commandList;
    }

    final Hashtable getCommandImages() {
        return this.commandImages;
    }

    public final Command getMainCommand() {
        return this.mainCommand;
    }

    /**
     * Does nothing without a listener or a menu; an index outside the menu throws.
     */
    public final void fireCommand(int index) {
        if (this.commandListener != null && this.commandList != null) {
            this.commandListener.onCommand((Command)this.commandList.elementAt(index), this);
        } 
    }

    /**
     * Looks up the sub-command array of the menu command at commandIndex and fires its element
     * subIndex.
     */
    public final void fireSubCommand(int commandIndex, int subIndex) {
        if (this.commandListener != null && this.subCommands != null) {
            this.commandListener.onCommand(((Command[])(Command[])this.subCommands.get(this.commandList.elementAt(commandIndex)))[subIndex], this);
        } 
    }

    /**
     * Fires the stored BACK/CANCEL/STOP/EXIT command when both it and a listener exist.
     */
    public final void fireMainCommand() {
        if (this.commandListener != null && this.mainCommand != null) {
            this.commandListener.onCommand(this.mainCommand, this);
        } 
    }

    /**
     * Appends the child, attaches it to this container and returns its index; for example, the
     * third child added gets 2.
     */
    public final synchronized int addItem(Component item) {
        if (item.isScrollable(true)) {
            this.hasFocusable = true;
        } 
        this.items.addElement(item);
        item.setContainer(this);
        return this.items.size() - 1;
    }

    public final Component getItem(int index) {
        return (Component)this.items.elementAt(index);
    }

    /**
     * Clears the selection and scroll offsets before removing, so no stale index points past the
     * shifted children.
     */
    public final synchronized void removeItem(int index) {
        this.scrollPos2 = 0;
        this.scrollTarget = 0;
        this.selectedIndex = -1;
        ItemContainer.resetItem(this.getItem(index));
        this.items.removeElementAt(index);
    }

    /**
     * Detaches and unfocuses every child before emptying the list, and leaves no selection and
     * scroll at the top.
     */
    public final synchronized void clearItems() {
        this.scrollPos2 = 0;
        this.scrollTarget = 0;
        this.selectedIndex = -1;
        int count = this.items.size();
        for (int i = 0; i < count; ++i) {
            ItemContainer.resetItem(this.getItem(i));
        }
        this.items.removeAllElements();
    }

    /**
     * Detaches a child and clears its focus, pressed state and inner scroll.
     */
    private static void resetItem(Component item) {
        item.setContainer((ScreenListener)null);
        item.setFocused(false);
        item.setPressed(false);
        item.resetScroll();
    }

    public synchronized int getItemCount() {
        return this.items.size();
    }

    /**
     * The start index itself is skipped: start -1 going forward begins at index 0, and start
     * size() going backward begins at the last child. Only children that are enabled and shown
     * qualify; -1 means none was found.
     */
    private int findNextSelectable(int start, boolean forward) {
        if (forward) {
            int count = this.items.size();
            for (int i = start + 1; i < count; ++i) {
                Component item = (Component)this.items.elementAt(i);
                if (!item.isEnabled() || !item.isShown()) continue;
                return i;
            }
        } else {
            for (int i = start - 1; i > -1; --i) {
                Component widget = (Component)this.items.elementAt(i);
                if (!widget.isEnabled() || !widget.isShown()) continue;
                return i;
            }
        } 
        return -1;
    }

    /**
     * With includeItems, also true when any child can scroll.
     */
    public final boolean isScrollable(boolean includeItems) {
        if (super.isScrollable(false)) {
            return true;
        } 
        if (includeItems) {
            return this.hasFocusable;
        } 
        return false;
    }

    public final void setScreen(Displayable d) {
        this.display.setScreen(d);
    }

    /**
     * Clears the inner scroll of the selected child, leaving it focused.
     */
    public void unfocusSelected() {
        if (this.selectedIndex != -1) {
            Component item = (Component)this.items.elementAt(this.selectedIndex);
            item.resetScroll();
        } 
    }

    /**
     * Recomputes the selected child's visible rectangle with key 0 before updating scroll and
     * redrawing.
     */
    public void onActivated() {
        if (this.selectedIndex != -1) {
            this.handleItemKey((Component)this.items.elementAt(this.selectedIndex), 0);
            this.updateScroll();
            this.display.requestRedraw();
        } 
    }

    /**
     * Refuses a disabled child and returns false with the selection unchanged. The old child loses
     * focus and its visible rectangle, and the new one gets focus and its command. handleItemKey
     * runs before updateScroll because updateScroll reads selectedRect.
     */
    public final boolean selectItem(int index) {
        if (!this.getItem(index).isEnabled()) {
            return false;
        } 
        if (this.selectedIndex != -1) {
            Component widget = this.getItem(this.selectedIndex);
            this.selectedRect.x = this.selectedRect.y = this.selectedRect.width = this.selectedRect.height = 0;
            widget.resetScroll();
            widget.setFocused(false);
        } 
        this.selectedIndex = index;
        Component item = this.getItem(this.selectedIndex);
        item.setFocused(true);
        this.display.setCommandFor(this.getSelectedCommand(), this);
        this.handleItemKey(item, 0);
        this.updateScroll();
        return true;
    }

    /**
     * Key 0 only refreshes the selected child's visible rectangle. Other keys start a 40-tick
     * scroll-bar animation and are offered first to the selected child. If it does not use the
     * key, selection moves to the next selectable child, forward for key 6 and backward for any
     * other key. Keys 2 and 5 always count as handled.
     */
    public boolean scrollStep(int key, int width, int height, Rect rect) {
        boolean handled = false;
        // Marks the following updateScroll calls as key-driven so that they move the scroll
        // target.
        this.layoutDirty2 = true;
        if (this.selectedIndex != -1 && !this.suppressSelect) {
            Component current = (Component)this.items.elementAt(this.selectedIndex);
            if (key == 0) {
                this.handleItemKey(current, key);
                return true;
            } 
            this.animating = true;
            this.animFrames = 40;
            // handleItemKey always returns true for keys 2 and 5, so those keys never move the
            // selection.
            if (this.handleItemKey(current, key)) {
                this.updateScroll();
                handled = true;
            } else {
                boolean down = key == 6;
                int next = this.findNextSelectable(this.selectedIndex, down);
                if (next != -1) {
                    current.resetScroll();
                    this.selectedRect.x = this.selectedRect.y = this.selectedRect.width = this.selectedRect.height = 0;
                    current.setFocused(false);
                    this.selectedIndex = next;
                    Component widget = (Component)this.items.elementAt(this.selectedIndex);
                    widget.setFocused(true);
                    this.display.setCommandFor(this.getSelectedCommand(), this);
                    this.handleItemKey(widget, key);
                    this.updateScroll();
                    handled = true;
                } else if (down && this.listHeight > this.viewHeight) {
                    this.scrollTarget = this.listHeight - this.viewHeight;
                } 
            } 
        } else {
            // Reached with no selection or after resetScroll. Key 1 selects the last selectable
            // child, keys 6 and 0 the first, and a kept selection is focused again without moving.
            this.suppressSelect = false;
            if (this.selectedIndex == -1) {
                if (key == 1) {
                    this.selectedIndex = this.findNextSelectable(this.items.size(), false);
                } else if (key == 6 || key == 0) {
                    this.selectedIndex = this.findNextSelectable(-1, true);
                } 
            } 
            if (this.selectedIndex > -1) {
                Component widget = (Component)this.items.elementAt(this.selectedIndex);
                widget.setFocused(true);
                this.display.setCommandFor(this.getSelectedCommand(), this);
                this.handleItemKey(widget, key);
                this.updateScroll();
                handled = true;
            } 
        } 
        if (key == 2 || key == 5) {
            handled = true;
        } 
        return handled;
    }

    /**
     * Hit test for a pointer event: event[3] is compared against horizontal bounds and event[4]
     * against vertical ones. Each child's box is rebuilt with the same placement rules as
     * paintContent. The hit child is selected and receives the event with event[4] made relative
     * to its top.
     */
    protected boolean handleSelect(int[] event) {
        this.layoutDirty2 = false;
        int listY = 0;
        int headerY = 0;
        int footerY = 0;
        int hitIndex = -1;
        int hitY = -1;
        int count = this.items.size();
        for (int i = 0; i < count; ++i) {
            Component item = (Component)this.items.elementAt(i);
            int size = item.getLayout().getSize();
            int x = 0;
            int y = 0;
            int inList = 0;
            switch (item.getIndex()) {
                case 4096: {
                    inList = 0;
                    x = (this.viewWidth - item.getLayout().getMaxSize()) / 2;
                    y = (this.viewHeight - item.getLayout().getSize()) / 2;
                    break;
                } 
                case 8192: {
                    // Items at their own origin that lie wholly above the scroll offset are
                    // skipped.
                    if (item.getLayout().getOriginY() + item.getLayout().getSize() <= this.scrollPos2) continue;
                    x = item.getLayout().getOriginX();
                    y = item.getLayout().getOriginY() - this.scrollPos2;
                    break;
                } 
                case 12288: {
                    inList = 0;
                    x = 0;
                    // Footer children stack below the list viewport in item order; footerY tracks
                    // how much of the footer is used.
                    y = this.bottomHeight + this.viewHeight + footerY;
                    footerY += size;
                    break;
                } 
                case 16384: {
                    inList = 0;
                    x = 0;
                    y = headerY;
                    headerY += size;
                    break;
                } 
                default: {
                    inList = 1;
                    switch (item.getIndex()) {
                        case 2: {
                            inList = 1;
                            break;
                        } 
                        case 3: {
                            x = (this.viewWidth - item.getLayout().getMaxSize()) / 2;
                            y = listY - this.scrollPos2;
                            break;
                        } 
                        default: {
                            x = 0;
                            y = listY - this.scrollPos2;
                            break;
                        } 
                    } 
                    // List children are shifted down past the 16384 children above them.
                    y += this.bottomHeight;
                    listY += size;
                } 
            } 
            // list items only win when nothing else was hit
            if (!(!item.isEnabled() || event[4] < y || event[4] >= y + size || event[3] < x || event[3] >= x + item.getLayout().getMaxSize() || hitIndex != -1 && inList != 0)) {
                hitIndex = i;
                hitY = y;
            } 
        } 
        if (hitIndex != -1) {
            this.selectItem(hitIndex);
            event[4] = event[4] - hitY;
            // Returns the hit child's own result; false when nothing enabled lies under the point.
            return this.getItem(hitIndex).handleSelect(event);
        } 
        return false;
    }

    /**
     * Unfocuses the selected child but keeps selectedIndex, and sets suppressSelect so the next
     * key re-focuses it.
     */
    public final void resetScroll() {
        if (this.selectedIndex != -1) {
            Component item = (Component)this.items.elementAt(this.selectedIndex);
            item.resetScroll();
            item.setFocused(false);
            this.suppressSelect = true;
        } 
    }

    /**
     * Forwards the release to the selected child, or returns false with no selection.
     */
    public final boolean handleUnselect(int[] event) {
        if (this.selectedIndex != -1) {
            Component item = (Component)this.items.elementAt(this.selectedIndex);
            return item.handleUnselect(event);
        } 
        return false;
    }

    /**
     * Children outside the list always get the call. List children get it only when their span
     * overlaps the window from scrollPos2 to scrollPos2 + viewHeight. Returns true if the base
     * class or any child reported a change.
     */
    public final boolean dispatchLongPress(long time) {
        boolean result = super.dispatchLongPress(time);
        int listY = 0;
        int count = this.items.size();
        for (int i = 0; i < count; ++i) {
            Component widget = (Component)this.items.elementAt(i);
            switch (widget.getIndex()) {
                case 4096: 
                case 8192: 
                case 12288: 
                case 16384: {
                    if (!widget.dispatchLongPress(time)) break;
                    result = true;
                    break;
                } 
                default: {
                    int size = widget.getLayout().getSize();
                    if (listY + size > this.scrollPos2 && listY < this.scrollPos2 + this.viewHeight && widget.dispatchLongPress(time)) {
                        result = true;
                    } 
                    listY += size;
                } 
            } 
        } 
        return result;
    }

    /**
     * Per-tick step: eases scrollPos2 toward scrollTarget, advances the scroll-bar slide, and
     * passes the tick to shown, scrollable children. Returns true while anything moved, so a
     * caller can keep ticking until it returns false.
     */
    public final boolean onLongPress(long time) {
        boolean animated;
        boolean result = super.onLongPress(time);
        boolean scrolled = false;
        boolean changed = false;
        if (this.scrollTarget != this.scrollPos2) {
            // A container that does not scroll itself jumps straight to the target.
            if (!this.isScrollable(false)) {
                this.scrollPos2 = this.scrollTarget;
            } else {
                // move two thirds of the remaining distance, at least 3 pixels
                int step = (Math.abs(this.scrollTarget - this.scrollPos2) * 2) / 3;
                if (step <= 3) {
                    step = 3;
                } 
                if (this.scrollPos2 < this.scrollTarget) {
                    this.scrollPos2 += step;
                    if (this.scrollPos2 > this.scrollTarget) {
                        this.scrollPos2 = this.scrollTarget;
                    } 
                } else {
                    this.scrollPos2 -= step;
                    if (this.scrollPos2 < this.scrollTarget) {
                        this.scrollPos2 = this.scrollTarget;
                    } 
                } 
            } 
            // The thumb moves in proportion: listHeight 400, viewHeight 100, trackLength 90 and
            // thumb 22 give 150 * 68 / 300 = 34 at scrollPos2 150. A zero range yields 0 instead
            // of dividing by zero.
            this.scrollThumbTop = this.listHeight - this.viewHeight == 0 ? 0 : this.scrollPos2 * (this.trackLength - this.scrollThumbHeight) / (this.listHeight - this.viewHeight);
            scrolled = true;
        } 
        changed = scrolled || result;
        // The bar slides in one pixel per tick to 5 while more than 5 frames remain, without using
        // up frames. It then holds while the frames count down and slides out over the last 5
        // frames. From 40 frames this takes 5 + 35 + 5 = 45 ticks, after which animating is
        // cleared.
        if (this.animFrames > 0) {
            if (this.animStep < 5 && this.animFrames > 5) {
                if (this.isScrollable(false)) {
                    this.animStep++;
                } else {
                    this.animStep = 5;
                } 
            } else {
                if (this.animFrames <= 5) {
                    if (this.isScrollable(false)) {
                        --this.animStep;
                    } else {
                        this.animStep = 0;
                    } 
                } 
                --this.animFrames;
                if (this.animFrames == 0) {
                    this.animating = false;
                } 
            } 
            animated = true;
        } else {
            animated = false;
        }
        result = animated || changed;
        int listY = 0;
        int count = this.items.size();
        for (int i = 0; i < count; ++i) {
            Component widget = (Component)this.items.elementAt(i);
            if (!widget.isShown()) continue;
            switch (widget.getIndex()) {
                case 4096: 
                case 8192: 
                case 12288: 
                case 16384: {
                    if (!widget.isScrollable(true) || !widget.onLongPress(time)) break;
                    result = true;
                    break;
                } 
                default: {
                    int size = widget.getLayout().getSize();
                    // List children get the tick only when visible in the scroll window, as in
                    // dispatchLongPress.
                    if (listY + size > this.scrollPos2 && listY < this.scrollPos2 + this.viewHeight && widget.isScrollable(true) && widget.onLongPress(time)) {
                        result = true;
                    } 
                    listY += size;
                } 
            } 
        } 
        return result;
    }

    /**
     * The window is the list viewport shifted into the child's coordinates using firstItemOffset,
     * scrollPos2 and the child's margins. Intersecting it with the child's inner bounds gives
     * selectedRect, which the child gets through scrollStep together with the view size. Returns
     * true if the child handled the key or the key is 2 or 5.
     */
    private boolean handleItemKey(Component item, int key) {
        this.frameRect.x = item.getLayout().getHorizontalMargin();
        this.frameRect.y = this.scrollPos2 - (this.firstItemOffset + item.getLayout().getVerticalMargin());
        this.frameRect.width = this.viewWidth;
        int height = this.viewHeight;
        switch (item.getIndex()) {
            case 4096: 
            case 8192: 
            case 12288: 
            case 16384: {
                this.frameRect.height = this.getLayout().getInnerHeight();
                height = this.getLayout().getInnerHeight();
                break;
            } 
            default: {
                this.frameRect.height = this.viewHeight - item.getLayout().getVerticalMargin();
                break;
            } 
        } 
        this.frameRect.height = this.viewHeight - item.getLayout().getVerticalMargin();
        this.itemRect.x = 0;
        this.itemRect.y = 0;
        this.itemRect.width = item.getLayout().getInnerWidth();
        this.itemRect.height = item.getLayout().getInnerHeight();
        Rect.intersect(this.frameRect, this.itemRect, this.selectedRect);
        boolean handled = item.scrollStep(key, this.viewWidth, height, this.selectedRect);
        if (handled || key == 2 || key == 5) {
            return true;
        } 
        return false;
    }

    /**
     * Does nothing unless layoutDirty2 is set. Centered and origin-placed children scroll to keep
     * them mid-view, footers scroll to the list end, and headers scroll to the top. For a list
     * child, only what is needed to bring it into view is scrolled, with a 5-pixel tolerance.
     */
    private void updateScroll() {
        int diff;
        int overflow;
        int total;
        if (!this.layoutDirty2) {
            return;
        } 
        if (this.selectedIndex >= 0) {
            Component item = (Component)this.items.elementAt(this.selectedIndex);
            switch (item.getIndex()) {
                case 4096: 
                case 8192: {
                    this.scrollTarget = item.getLayout().getOriginY();
                    // An item at origin 300 and size 40 in a 100-pixel view gives 300 - 30 = 270;
                    // the result is never below 0.
                    this.scrollTarget = Math.max(0, this.scrollTarget - (this.viewHeight - item.getLayout().getSize()) / 2);
                    break;
                } 
                case 12288: {
                    if (this.listHeight > this.viewHeight) {
                        this.scrollTarget = this.listHeight - this.viewHeight;
                        break;
                    } 
                    this.scrollTarget = 0;
                    break;
                } 
                case 16384: {
                    this.scrollTarget = 0;
                    break;
                } 
                default: {
                    Component widget = null;
                    total = 0;
                    int itemSize = 0;
                    // Sums the list sizes up to and including the selection, so total is the
                    // selected child's bottom edge and itemSize its own size.
                    for (int i = 0; i <= this.selectedIndex; ++i) {
                        widget = (Component)this.items.elementAt(i);
                        switch (widget.getIndex()) {
                            case 4096: 
                            case 8192: 
                            case 12288: 
                            case 16384: {
                                break;
                            } 
                            default: {
                                itemSize = widget.getLayout().getSize();
                                total += itemSize;
                            } 
                        } 
                    } 
                    this.firstItemOffset = total - itemSize;
                    // an item taller than the view scrolls to its selected part
                    if (itemSize > this.viewHeight) {
                        // Total becomes the bottom of the selected part of the child, capped at
                        // the child's size, and itemSize the height of that part.
                        total = total - itemSize + Math.min(itemSize, widget.getLayout().getVerticalMargin() + this.selectedRect.y + this.selectedRect.height);
                        itemSize = this.selectedRect.height;
                    } 
                    if (total <= this.viewHeight && this.selectedRect.y <= 0) {
                        this.scrollTarget = 0;
                        break;
                    } 
                    // With four 30-pixel children and a 70-pixel view, selecting the last gives
                    // total 120 and overflow 50. From target 0, diff is -50, so the target becomes
                    // 50 and the child sits at the bottom. Selecting the third from target 80
                    // gives diff 60 > 40, so the target becomes 60 and the child sits at the top.
                    overflow = total - this.viewHeight;
                    diff = this.scrollTarget - overflow;
                    if (diff >= -5) {
                        if (diff > this.viewHeight - itemSize) {
                            this.scrollTarget = total - itemSize;
                        } 
                        break;
                    } 
                    this.scrollTarget = overflow;
                    break;
                } 
            } 
        } else {
            this.scrollThumbTop = 0;
            this.scrollTarget = 0;
        } 
    }

    /**
     * Each child is drawn with the graphics origin translated to its position and the clip
     * restored afterwards. The scroll bar is drawn last, on top of the children.
     */
    protected final void paintContent(Graphics graphics, Rect rect) {
        int listY = 0;
        int footerY = 0;
        int headerY = 0;
        int count = this.items.size();
        for (int i = 0; i < count; ++i) {
            Component item = (Component)this.items.elementAt(i);
            int size = item.getLayout().getSize();
            int x = 0;
            int y = 0;
            int clipTop = 0;
            ScreenCanvas.saveClip(graphics, this.clipBox);
            switch (item.getIndex()) {
                case 4096: 
                case 8192: {
                    x = 0;
                    y = 0;
                    switch (item.getIndex()) {
                        case 4096: {
                            x = (this.viewWidth - item.getLayout().getMaxSize()) / 2;
                            y = (this.viewHeight - item.getLayout().getSize()) / 2;
                            break;
                        } 
                        case 8192: {
                            if (item.getLayout().getOriginY() + item.getLayout().getSize() <= this.scrollPos2) continue;
                            x = item.getLayout().getOriginX();
                            y = item.getLayout().getOriginY() - this.scrollPos2;
                            break;
                        } 
                    } 
                    // Origin-placed children are not shifted by bottomHeight, while list children
                    // are.
                    graphics.translate(x, y);
                    item.paintInternal(graphics, null);
                    break;
                } 
                case 12288: {
                    x = 0;
                    y = this.bottomHeight + this.viewHeight + footerY;
                    graphics.translate(0, y);
                    item.paintInternal(graphics, null);
                    footerY += size;
                    break;
                } 
                case 16384: {
                    x = 0;
                    y = headerY;
                    graphics.translate(0, y);
                    item.paintInternal(graphics, null);
                    headerY += size;
                    break;
                } 
                default: {
                    // skip list items outside the visible area
                    if (listY + size <= this.scrollPos2 || listY >= this.scrollPos2 + (rect.height - this.topHeight - this.bottomHeight)) {
                        listY += size;
                        break;
                    } 
                    switch (item.getIndex()) {
                        case 2: {
                            break;
                        } 
                        case 3: {
                            x = (this.viewWidth - item.getLayout().getMaxSize()) / 2;
                            y = listY - this.scrollPos2;
                            break;
                        } 
                        default: {
                            x = 0;
                            y = listY - this.scrollPos2;
                            break;
                        } 
                    } 
                    // Clips away what lies outside the viewport: listY 40, size 30 and scrollPos2
                    // 50 give y -10, clipTop 10 and 20 visible rows. At the bottom, listY 130 with
                    // scroll 50 and view 100 trims 160 - 150 = 10 rows.
                    if (y < 0) {
                        clipTop = -y;
                    } 
                    int visibleHeight = size - clipTop;
                    if (listY + size > this.viewHeight + this.scrollPos2) {
                        visibleHeight -= listY + size - (this.scrollPos2 + this.viewHeight);
                    } 
                    y += this.bottomHeight;
                    graphics.translate(x, y);
                    graphics.clipRect(0, clipTop, Math.min(item.getLayout().getMaxSize(), this.viewWidth), visibleHeight);
                    // frameRect is the viewport in the child's coordinates, so paintRect tells the
                    // child which part of itself is on screen.
                    this.frameRect.x = -item.getLayout().getHorizontalMargin();
                    this.frameRect.y = this.scrollPos2 - (listY + item.getLayout().getVerticalMargin());
                    this.frameRect.width = this.viewWidth;
                    this.frameRect.height = this.viewHeight;
                    this.itemRect.x = item.getLayout().getX();
                    this.itemRect.y = item.getLayout().getY();
                    this.itemRect.width = item.getLayout().getInnerWidth();
                    this.itemRect.height = item.getLayout().getInnerHeight();
                    this.itemRect.y = 0;
                    this.itemRect.x = 0;
                    Rect.intersect(this.frameRect, this.itemRect, this.paintRect);
                    item.paintInternal(graphics, this.paintRect);
                    listY += size;
                } 
            } 
            graphics.translate(-x, -y);
            ScreenCanvas.restoreClip(graphics, this.clipBox);
        } 
        // scroll bar
        if (this.listHeight > this.viewHeight + 10) {
            int barX = this.getLayout().getInnerWidth() - this.animStep;
            int barY = this.bottomHeight + 5;
            ScreenCanvas.saveClip(graphics, this.clipBox);
            graphics.clipRect(barX, barY, 5, this.trackLength);
            if (ScreenCanvas.colorAt(25) != -1) {
                graphics.setColor(ScreenCanvas.colorAt(25));
                graphics.fillRect(barX, barY, 5, this.trackLength);
            } 
            if (ScreenCanvas.colorAt(26) != -1) {
                graphics.setColor(ScreenCanvas.colorAt(26));
                graphics.drawRect(barX, barY, 4, this.trackLength - 1);
            } 
            if (ScreenCanvas.colorAt(27) != -1) {
                graphics.setColor(ScreenCanvas.colorAt(27));
                graphics.fillRect(barX, barY + this.scrollThumbTop, 5, this.scrollThumbHeight);
            } 
            if (ScreenCanvas.colorAt(28) != -1) {
                graphics.setColor(ScreenCanvas.colorAt(28));
                graphics.drawRect(barX, barY + this.scrollThumbTop, 4, this.scrollThumbHeight - 1);
            } 
            ScreenCanvas.restoreClip(graphics, this.clipBox);
        } 
    }

    /**
     * First pass: fixed children are laid out against the full height, summing header and footer
     * sizes. Second pass: list children get only the height that remains. viewHeight, the track
     * length and the thumb size follow from those totals, and the selected child's visible
     * rectangle and scroll target are then recomputed.
     */
    protected void onSizeChanged(int width, int height) {
        int listAreaHeight;
        int i;
        this.viewWidth = width;
        this.listHeight = 0;
        this.topHeight = 0;
        this.bottomHeight = 0;
        this.hasFocusable = false;
        int count = this.items.size();
        for (i = 0; i < count; ++i) {
            Component widget = (Component)this.items.elementAt(i);
            switch (widget.getIndex()) {
                case 4096: 
                case 8192: {
                    widget.relayout(this.viewWidth, height);
                    break;
                } 
                case 12288: {
                    widget.relayout(this.viewWidth, height);
                    this.topHeight += widget.getLayout().getSize();
                    break;
                } 
                case 16384: {
                    widget.relayout(this.viewWidth, height);
                    this.bottomHeight += widget.getLayout().getSize();
                    break;
                } 
            } 
            if (!widget.isScrollable(true)) continue;
            this.hasFocusable = true;
        } 
        listAreaHeight = height - (this.bottomHeight + this.topHeight);
        count = this.items.size();
        for (i = 0; i < count; ++i) {
            Component widget = (Component)this.items.elementAt(i);
            switch (widget.getIndex()) {
                case 4096: 
                case 8192: 
                case 12288: 
                case 16384: {
                    break;
                } 
                default: {
                    widget.relayout(this.viewWidth, listAreaHeight);
                    this.listHeight += widget.getLayout().getSize();
                } 
            } 
        } 
        // With autoScroll, content shorter than the given height shrinks the layout to fit, which
        // shrinks viewHeight below.
        if (this.autoScroll && this.listHeight + this.topHeight + this.bottomHeight < height) {
            this.layout.applyHeight(this.listHeight + this.topHeight + this.bottomHeight);
        } 
        this.viewHeight = this.layout.getInnerHeight() - this.bottomHeight - this.topHeight;
        this.trackLength = this.viewHeight - 10;
        if (this.listHeight > 0) {
            // A 100-pixel view over a 400-pixel list with a 90-pixel track gives a 22-pixel thumb;
            // a 2000-pixel list would give 4, raised to the 16-pixel minimum. An empty list fills
            // the whole track.
            this.scrollThumbHeight = this.viewHeight * this.trackLength / this.listHeight;
            if (this.scrollThumbHeight < 16) {
                this.scrollThumbHeight = 16;
            } 
        } else {
            this.scrollThumbHeight = this.trackLength;
        } 
        if (this.selectedIndex != -1) {
            this.handleItemKey(this.getSelectedItem(), 0);
            this.updateScroll();
        } 
    }

    /**
     * The label is not drawn through the base class's label path.
     */
    protected boolean isLabelShown() {
        return false;
    }

    /**
     * The label is fixed to the display's content width on both bounds, matches this container's
     * active state and uses the default font.
     */
    protected SmileyTextBox createLabel() {
        SmileyTextBox smileyTextBox = (SmileyTextBox)super.createLabel();
        smileyTextBox.layout.restrictMinWidth(this.display.contentWidth());
        smileyTextBox.layout.restrictMaxWidth(this.display.contentWidth());
        smileyTextBox.setActive(this.active);
        smileyTextBox.setFont2(Font.getDefaultFont());
        return smileyTextBox;
    }

    /**
     * Called by a child after it changes: its old size is removed from the matching total, it is
     * laid out again, and the new size is added. Header and footer changes also recompute
     * viewHeight. A list child's change also updates the scroll target.
     */
    public final void handleItem(Component item) {
        switch (item.getIndex()) {
            case 4096: 
            case 8192: {
                item.relayout(this.viewWidth, this.viewHeight);
                break;
            } 
            case 12288: {
                this.topHeight -= item.getLayout().getSize();
                item.relayout(this.viewWidth, this.viewHeight);
                this.topHeight += item.getLayout().getSize();
                this.viewHeight = this.layout.getInnerHeight() - this.topHeight - this.bottomHeight;
                break;
            } 
            case 16384: {
                this.bottomHeight -= item.getLayout().getSize();
                item.relayout(this.viewWidth, this.viewHeight);
                this.bottomHeight += item.getLayout().getSize();
                this.viewHeight = this.layout.getInnerHeight() - this.topHeight - this.bottomHeight;
                break;
            } 
            default: {
                this.listHeight -= item.getLayout().getSize();
                item.relayout(this.viewWidth, this.viewHeight);
                this.listHeight += item.getLayout().getSize();
                this.updateScroll();
            } 
        } 
        if (this.autoScroll) {
            this.notifyUpdated();
        } else {
            this.display.requestRedraw();
        } 
    }

    public final void refresh() {
        this.requestRepaint();
    }

    /**
     * Entry point for a child to ask that its visible rectangle and the scroll target be
     * recomputed after the given key.
     */
    public final void handleItemAt(Component item, int key) {
        this.handleItemKey(item, key);
        this.updateScroll();
    }

    /**
     * When the given child is the selected one, its default command is pushed to the display. For
     * any other child, or with no selection, the call is forwarded to the parent container, if
     * there is one.
     */
    public final void removeItem(Component item) {
        if (this.selectedIndex == -1 || !this.items.elementAt(this.selectedIndex).equals(item)) {
            if (this.container != null) {
                this.container.removeItem(item);
            } 
            return;
        } 
        this.display.setCommandFor(item.getDefaultCommand(), this);
    }

    /**
     * Takes effect at the next onSizeChanged or handleItem call.
     */
    public final void setAutoScroll(boolean enabled) {
        this.autoScroll = enabled;
    }

    /**
     * Forwards the select action to the selected child; does nothing without a selection.
     */
    public final void onSelect() {
        if (this.selectedIndex != -1) {
            Component widget = (Component)this.items.elementAt(this.selectedIndex);
            widget.onSelect();
        } 
    }
}
