/*
 * Queues pending screens in twelve buckets indexed by type 0 to 11 and shows them one at a time on
 * a single MenuCanvas. add creates an item with an id from a counter and appends it to its bucket.
 * showNext always takes the head of the lowest-numbered non-empty bucket, so lower types come
 * first and items of one type come in the order they were added. Showing an item does not dequeue
 * it; showNext keeps showing it until removeCurrent or removeFirst removes it. currentId records
 * the item last shown, or -1 when there is none.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;

public final class ScreenStack {
    public int currentId = -1;

    private AccountForm owner = null; 
    private Vector buckets = new Vector(12);

    /**
     * Static, so the last Displayable set is shared by every ScreenStack instance.
     */
    private static Displayable currentDisplay = null;

    /**
     * Pre-incremented in createItem, so the first item made after construction or reset gets 1.
     */
    private int nextId = 0;

    public MenuCanvas display = null;

    public ScreenStack(AccountForm p) {
        this.owner = p;
        this.buckets = new Vector(12);
        for (int i = 0; i < 12; i++) {
            this.buckets.addElement(new Vector(1));
        }
        this.display = new MenuCanvas(false);
        this.initDisplay();
    }
    /**
     * Returns -1 for a type outside 0..11; otherwise returns the new item's w, the field findById
     * matches against, so that value is the handle for setFlagged, setItemDuration and
     * getItemData. It also records the owner's current screen, when there is one, as the current
     * display.
     */
    public final int add(final byte type, final int width, final String name, final String label,
            final int offset_x, final int offset_y, final Object payload) {
        if (type < 0 || type > 11) return -1;
        final ListItemInfo item = this.createItem(width, payload);
        Displayable current = null;
        item.setNames(name, label);
        item.setOffset(offset_x, offset_y);
        this.getBucket(type).addElement(item);
        if ((current = this.owner.currentScreen) != null) this.setCurrentDisplay(current);
        return item.w;
    }

    /**
     * Scans the buckets in type order and returns the first item whose w equals id, or null.
     */
    private final ListItemInfo findById(final int id) {
        ListItemInfo item = null;
        for (int i = 0; i < 12; i++) {
            Vector bucket = null;
            if ((bucket = this.getBucket((byte) i)).size() > 0) for (int z = 0; z < bucket.size(); z++)
                if ((item = (ListItemInfo) bucket.elementAt(z)).w == id) return item;
        }
        return null;
    }

    /**
     * Returns the h of the item matching currentId, or 0 when no item matches.
     */
    public final int getCurrentOrder() {
        final ListItemInfo item = this.findById(this.currentId);
        return (item != null) ? item.h : 0;
    }

    private final ListItemInfo firstItem() {
        ListItemInfo item = null;
        for (int i = 0; i < 12; i++) {
            Vector bucket = null;
            if ((bucket = this.getBucket((byte) i)).size() > 0) {
                item = (ListItemInfo) bucket.elementAt(0);
                break;
            }
        }
        return item;
    }

    private final void refresh() {
        byte i = 0;
        Vector bucket = null;
        for (i = 0; i < 12; i++) bucket = this.getBucket(i);
    }

    public final Object getItemData(final int id) {
        final ListItemInfo item = this.findById(id);
        return ((item != null) ? item.info : null);
    }

    public final Displayable getCurrentDisplay() {
        return currentDisplay;
    }

    /**
     * type must be 0..11; any other value makes elementAt throw.
     */
    private final Vector getBucket(final byte type) {
        return (Vector) this.buckets.elementAt(type);
    }

    public final boolean isEmpty() {
        Vector bucket = null;
        for (int i = 0; i < 12; i++) {
            if ((bucket = this.getBucket((byte) i)).size() > 0) return false;
        }
        return true;
    }

    private final ListItemInfo createItem(final int width, final Object payload) {
        final ListItemInfo item = new ListItemInfo(++this.nextId, width);
        item.info = payload;
        return item;
    }

    /**
     * Drops every queued item and restarts the id counter; the canvas and the shared current
     * display are left as they are.
     */
    public final void reset() {
        this.currentId = -1;
        this.nextId = 0;
        this.buckets = new Vector(12);
        for (int i = 0; i < 12; i++) {
            this.buckets.addElement(new Vector(1));
        }
    }

    /**
     * Removes only the item matching currentId and then clears currentId; nothing changes when no
     * item matches.
     */
    public final void removeCurrent() {
        final int id = this.currentId;
        ListItemInfo item = null;
        for (byte i = 0; i < 12; i++) {
            Vector bucket = null;
            if ((bucket = this.getBucket(i)).size() > 0) for (int z = 0; z < bucket.size(); z++)
                if ((item = (ListItemInfo) bucket.elementAt(z)).w == id) {
                    bucket.removeElementAt(z);
                    this.currentId = -1;
                    this.refresh();
                    return;
                }
        }
    }

    /**
     * Looks only at bucket 2: removes its head, and clears currentId if that head was the current
     * item.
     */
    public final void removeFirst() {
        final Vector bucket = this.getBucket((byte) 2);
        ListItemInfo item = null;
        if (bucket.size() > 0) {
            item = (ListItemInfo) bucket.elementAt(0);
            if (item.w == this.currentId) this.currentId = -1;
            bucket.removeElementAt(0);
            this.refresh();
        }
    }

    /**
     * Runs before each show so that keys, the timer, items and texts from the previous item don't
     * carry over.
     */
    private final void initDisplay() {
        MenuCanvas.resetScrollDelay();
        this.display.clearItems();
        this.display.resetKeys();
        this.display.setTimerActive(false);
        this.display.clearTexts();
    }

    /**
     * show draws flagged items with a ChatBuffer instead of a message.
     */
    public final void setFlagged(final int id) {
        final ListItemInfo item = this.findById(id);
        if (item != null) item.active = true;
    }

    /**
     * The value is passed to startTimer when the item is shown with neither x nor y bound.
     */
    public final void setItemDuration(final int id, final int duration) {
        final ListItemInfo item = this.findById(id);
        if (item != null) item.priority = duration;
    }

    public final void setCurrentDisplay(final Displayable p) {
        currentDisplay = p;
    }

    public final boolean showNext() {
        final ListItemInfo item = this.firstItem();
        if (item == null) return false;
        this.show(item);
        return true;
    }

    /**
     * Picks one of three layouts: flagged items get a ChatBuffer sized to the canvas height minus
     * the header and bottom bar; otherwise a valid percent gives a message with progress;
     * otherwise a plain message.
     */
    private final void show(final ListItemInfo item) {
        this.initDisplay();
        this.display.setHeader(0, item.name);
        if (item.x != -1) this.display.bindKey(item.x);
        if (item.y != -1) this.display.bindKey(item.y);
        if (item.active) {
            final ChatBuffer cb = new ChatBuffer(((Canvas) this.display).getWidth(),
                    ((Canvas) this.display).getHeight() - this.display.getBottomBarHeight() - this.display.headerHeight,
                    this.display.getLineHeight(), AppUtil.defaultFont, false, this.owner, true, false);
            cb.wrapEnabled = false;
            cb.setText(item.text);
            cb.build();
            this.display.addItem(cb, 0, this.display.headerHeight, 4);
        } else if (item.isValidPercent()) {
            this.display.showMessage(item.text, 1);
            this.display.setProgress(item.percent);
        } else this.display.setMessage("", item.text);
        // When neither x nor y was bound above, the timer is started with the item's priority
        // instead.
        if (item.x == -1 && item.y == -1) this.display.startTimer(item.priority);
        this.display.setFrameInterval(200);
        this.display.controller = this.owner;
        // currentId is set before the canvas becomes current, so removeCurrent and getCurrentOrder
        // find this item.
        this.currentId = item.w;
        AppUtil.getDisplay().setCurrent(this.display);
    }
}
