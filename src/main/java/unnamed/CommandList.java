package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

/**
 * The coupon screens' list: an ordered list of objects (commands, entities) that can be stored
 * with ObjectSerializer, sorted, and filtered by an equalitor.
 */
public class CommandList implements Persistable {

    protected Vector elements = new Vector();

    public void readFrom(DataInputStream in) {
        elements = (Vector) ObjectSerializer.readObject(in);
    }

    public void writeTo(DataOutputStream out) {
        ObjectSerializer.writeObject(elements, out);
    }

    public void add(Object o) {
        elements.addElement(o);
    }

    public void addElement(Object o) {
        elements.addElement(o);
    }

    public Object get(int index) {
        return elements.elementAt(index);
    }

    public Object elementAt(int index) {
        return elements.elementAt(index);
    }

    public int indexOf(Object o) {
        return elements.indexOf(o);
    }

    public boolean contains(Object o) {
        return elements.contains(o);
    }

    public void removeAt(int index) {
        elements.removeElementAt(index);
    }

    public void removeElementAt(int index) {
        elements.removeElementAt(index);
    }

    public void clear() {
        elements.removeAllElements();
    }

    public void removeAllElements() {
        elements.removeAllElements();
    }

    public int size() {
        return elements.size();
    }

    /**
     * Sorts the entries by the ordering; the sort is stable. An entry whose key the equalitor
     * finds on an entry placed before it is a duplicate and is dropped.
     */
    public void sort(Ordering ordering, AbstractEqualitor sameKey) {
        Vector sorted = new Vector(elements.size());
        for (int i = 0; i < elements.size(); i++) {
            Object o = elements.elementAt(i);
            int pos = sorted.size();
            while (pos > 0 && ordering.compare(sorted.elementAt(pos - 1), o) > 0) {
                pos--;
            }
            sorted.insertElementAt(o, pos);
        }
        elements.removeAllElements();
        for (int i = 0; i < sorted.size(); i++) {
            Object o = sorted.elementAt(i);
            String key = ((KeyedEntity) o).getKey();
            int j = 0;
            while (j < elements.size() && !sameKey.matches(elements.elementAt(j), key)) {
                j++;
            }
            if (j == elements.size()) {
                elements.addElement(o);
            }
        }
    }

    /**
     * The entries the equalitor matches with the given key, in list order; null when none does.
     */
    public ItemEnumerator filter(AbstractEqualitor equalitor, String key) {
        Vector found = new Vector();
        for (int i = 0; i < elements.size(); i++) {
            if (equalitor.matches(elements.elementAt(i), key)) {
                found.addElement(elements.elementAt(i));
            }
        }
        return found.size() == 0 ? null : new ItemEnumerator(found);
    }
}
