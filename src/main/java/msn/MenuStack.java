/*
 * Keeps message entries in twelve first-in first-out vectors indexed by slot and shows the oldest
 * entry of the lowest numbered non-empty slot on one reused GameCanvas. addItem queues an entry
 * and returns its start index, the value that findItem, the remove methods, markItem and
 * setItemValue all match on. showNext rebuilds the canvas from the chosen entry and stores that
 * index in currentId, which the remove methods set back to -1. The owning ChatController supplies
 * the current display when entries are queued and handles the canvas actions.
 */
package msn;

import java.util.Vector;

import javax.microedition.lcdui.Displayable;

/**
 * Queue of message entries kept in 12 priority slots. The first entry of
 * the highest priority slot is shown on a GameCanvas.
 *
 */
public final class MenuStack {

    /**
     * Twelve Vectors, one per slot; showNext scans them from index 0 upward, so slot 0 is shown
     * before slot 11.
     */
    private Vector slots;
    protected GameCanvas menu;
    private ChatController owner;
    /**
     * Start index of the entry last shown by showNext, or -1 when nothing is shown or it has been
     * removed.
     */
    private int currentId = -1;
    private Displayable currentScreen = null;
    /**
     * Last id handed out; it is pre-incremented, so the first entry after construction or clear()
     * gets id 1.
     */
    private int nextId = 0;

    /**
     * Constructor.
     */
    public MenuStack(ChatController arg) {
        owner = arg;
        if (null != slots) {
            slots.removeAllElements();
            slots = null;
        }
        // Every index 0..11 must hold a Vector, because getSlot and all the scanning loops read
        // each of them without a null check.
        slots = new Vector(12);
        for (int x = 0; x < 12; x++) {
            slots.addElement(new Vector(1));
        }
        // A single canvas serves every entry; resetMenu empties it before each showNext.
        menu = new GameCanvas(false);
        resetMenu();
    }

    /**
     * Add a new item to the stack.
     *
     * @param slot
     *            used to order the priorities of the items.
     * @param itemId
     *            id stored with the item
     * @param title
     *            title of the element
     * @param descr
     *            text for a text element
     */
    public final int addItem(byte slot, int itemId, String title,
        String descr, int priority, int ticks, Object data)
    {
        // Out-of-range slots are rejected before getSlot can index past the twelve vectors; for
        // example, slot 12 returns -1 and nothing is queued.
        if (slot < 0 || slot > 11) {
            return -1;
        }
        MessageEntry item = new MessageEntry(++nextId, itemId);
        item.setPayload(data);
        item.setNames(title, descr);
        // showNext passes priority and ticks to menu.assignKey unless they are -1; if both are -1,
        // it starts a countdown from the entry's status instead.
        item.priority = priority;
        item.attempts = ticks;
        Vector cont = getSlot(slot);
        cont.addElement(item);
        // Remembers the display that was current when the entry was queued so getScreen can return
        // to it; a null display keeps the earlier screen.
        Displayable current = owner.getCurrentDisplay();
        if (null != current) {
            currentScreen = current;
        }
        return item.getStartIndex();
    }

    /**
     * Scans the slots in order and returns the first entry whose start index matches, or null if
     * none does.
     */
    private MessageEntry findItem(int elementId) {
        for (int x = 0; x < 12; x++) {
            Vector cont = getSlot((byte) x);
            if (cont.size() <= 0) {
                continue;
            }
            for (int y = 0; y < cont.size(); y++) {
                MessageEntry item = (MessageEntry) cont.elementAt(y);
                if (item.getStartIndex() == elementId) {
                    return item;
                }
            }
        }
        return null;
    }

    public final int getCurrentId() {
        return currentId;
    }

    /**
     * Get the ID associated with the currently displayed item. 
     */
    public final int getCurrentValue() {
        // Returns 0 when currentId matches no entry, for example after removeCurrent has set it to
        // -1.
        int out = 0;
        MessageEntry item = findItem(currentId);
        if (null != item) {
            out = item.getEndIndex();
        }
        return out;
    }

    public final Object getItemData(int elementId) {
        Object out = null;
        // Returns null for an unknown id.
        MessageEntry item = findItem(elementId);
        if (null != item) {
            out = item.getPayload();
        }
        return out;
    }

    /**
     * Get the currently displayed screen
     */
    public final Displayable getScreen() {
        return currentScreen;
    }

    private Vector getSlot(byte num) {
        return (Vector) slots.elementAt(num);
    }

    /**
     * Returns true only when all twelve slots are empty.
     */
    public final boolean isEmpty() {
        for (int x = 0; x < 12; x++) {
            Vector cont = getSlot((byte) x);
            if (cont.size() > 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Clear all slots, by re-creating the vectors
     */
    public final void clear() {
        // Resets the shared ChatController.noIndex along with the local ids, so ids start again at
        // 1.
        ChatController.noIndex = -1;
        currentId = -1;
        nextId = 0;

        if (null != slots) {
            slots.removeAllElements();
            slots = null;
        }
        slots = new Vector(12);
        for (int x = 0; x < 12; x++) {
            slots.addElement(new Vector(1));
        }
    }

    /**
     * Removes the Item with given ID and sends key -7 to the menu.
     */
    public final void removeItem(int itemId) {

        // Only the first entry with the matching id is removed; currentId is then cleared and key
        // -7 is sent to the canvas. If no entry matches, nothing happens.
        for (int x = 0; x < 12; x++) {
            Vector cont = getSlot((byte) x);
            if (cont.size() <= 0) {
                continue;
            }
            for (int y = 0; y < cont.size(); y++) {
                MessageEntry item = (MessageEntry) cont.elementAt(y);
                if (item.getStartIndex() == itemId) {
                    cont.removeElementAt(y);
                    currentId = -1;
                    menu.keyPressed(-7);
                    return;
                }
            }
        }
    }

    /**
     * Works like removeItem for currentId, but sends no key to the canvas; it does nothing when no
     * entry has that index.
     */
    public final void removeCurrent() {
        int elementId = currentId;
        for (int x = 0; x < 12; x++) {
            Vector cont = getSlot((byte) x);
            if (cont.size() <= 0) {
                continue;
            }
            for (int y = 0; y < cont.size(); y++) {
                MessageEntry item = (MessageEntry)cont.elementAt(y);
                if (item.getStartIndex() == elementId) {
                    cont.removeElementAt(y);
                    currentId = -1;
                    return;
                }
            }
        }
    }

    /**
     * Always drops the oldest entry of slot 2 if there is one, and clears currentId only when that
     * entry is the one on screen.
     */
    public final void removeFirstInSlot2() {
        Vector cont = getSlot((byte) 2);
        if (cont.size() > 0) {
            MessageEntry item = (MessageEntry)cont.elementAt(0);
            if (item.getStartIndex() == currentId) {
                currentId = -1;
            }
            cont.removeElementAt(0);
        }
    }

    /**
     * Clears text scroll, items, keys, progress and overlays so showNext lays out each entry on an
     * empty canvas.
     */
    private void resetMenu() {
        GameCanvas.resetTextScroll();
        menu.clearItems();
        menu.resetKeys();
        menu.setProgressActive(false);
        menu.clearTextOverlays();
    }

    /**
     * Marks the item so that it is shown with a progress bar
     */
    public final void markItem(final int elementId) {
        // Setting ready makes showNext draw a ProgressBar for this entry; unknown ids are ignored.
        MessageEntry item = findItem(elementId);
        if (null != item) {
            item.ready = true;
        }
    }

    public final void setItemValue(int elementId, final int value) {
        MessageEntry entry = findItem(elementId);
        if (null != entry) {
            // status is the countdown value that showNext uses for entries that have no keys.
            entry.status = value;
        }
    }
    
    public final void setScreen(Displayable screen) {
        currentScreen = screen;
    }

    /**
     * Show the top priority element
     */
    public final boolean showNext() {
        // Takes the head of the first non-empty slot, so the lowest slot wins and, within a slot,
        // the oldest entry wins.
        MessageEntry display = null;
        for (int x = 0; x < 12; x++) {
            Vector cont = getSlot((byte) x);
            if (cont.size() <= 0) {
                continue;
            }
            display = (MessageEntry)cont.elementAt(0);
            break;
        }
        // When every slot is empty, it returns false and leaves the canvas untouched.
        if (null == display) {
            return false;
        }
        resetMenu();

        menu.setSelection(0, display.getName());
        if (display.priority != -1) {
            menu.assignKey(display.priority);
        }
        if (display.attempts != -1) {
            menu.assignKey(display.attempts);
        }
        if (display.ready) {
            // The bar fills the space between the title and the bottom bar; for example, height
            // 320, bottom bar 30 and title 20 give 270.
            int height = (menu.getHeight() - menu.getBottomBarHeight() -
                    menu.titleHeight);
            ProgressBar p = new ProgressBar(menu.getWidth(),
                height, menu.getLineHeight(),
                AppUtil.defaultFont, false, owner, false);
            p.prepare();
            p.setText(display.getTitle());
            p.show();
            menu.addItem(p, 0, menu.titleHeight);
        } else if (display.isProgressValid()) {
            menu.showMessage(display.getTitle(), 1);
            menu.setTopLine(display.getProgress());
        } else {
            menu.setHeaderAndBody("", display.getTitle());
        }

        if (display.priority == -1 && display.attempts == -1) {
            menu.startCountdown(display.status);
        }
        if (menu.listOpen) {
            menu.keyPressed(-7);
        }
        menu.setSlowMode();
        menu.setActionHandler(owner);
        // currentId is set before the canvas becomes current so that getCurrentValue and
        // removeCurrent act on this entry.
        currentId = display.getStartIndex();
        AppUtil.getDisplay().setCurrent(menu);
        return true;
    }
}
