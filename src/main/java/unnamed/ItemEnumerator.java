package unnamed;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Walks a list of entries once, and still gives any entry by its index (a screen row).
 */
public class ItemEnumerator implements Enumeration {

    private final Vector items;
    private int next;

    public ItemEnumerator(Vector items) {
        this.items = items;
    }

    public boolean hasMoreElements() {
        return next < items.size();
    }

    public Object nextElement() {
        return items.elementAt(next++);
    }

    public Object elementAt(int index) {
        return items.elementAt(index);
    }
}
