/*
 * Stand-in for JSR 75 (PIM), which MicroEmulator 2.0.4 lacks: an in-memory contact list with only
 * the members this program calls. Not the real API implementation.
 */
package javax.microedition.pim;

import java.util.Hashtable;
import java.util.Vector;

/** Values per field, each stored as { Integer attributes, value }. */
final class MemoryContact implements Contact {
    private final MemoryContactList list;
    private final Hashtable fields = new Hashtable();
    private final Vector categories = new Vector();

    MemoryContact(MemoryContactList list) {
        this.list = list;
    }

    void copyFrom(MemoryContact other) {
        for (java.util.Enumeration e = other.fields.keys(); e.hasMoreElements();) {
            Object key = e.nextElement();
            Vector values = (Vector) other.fields.get(key);
            Vector copy = new Vector();
            for (int i = 0; i < values.size(); i++) {
                copy.addElement(values.elementAt(i));
            }
            fields.put(key, copy);
        }
        for (int i = 0; i < other.categories.size(); i++) {
            categories.addElement(other.categories.elementAt(i));
        }
    }

    private Vector values(int field) {
        Vector v = (Vector) fields.get(new Integer(field));
        if (v == null) {
            v = new Vector();
            fields.put(new Integer(field), v);
        }
        return v;
    }

    private Object value(int field, int index, int type) {
        if (list.getFieldDataType(field) != type) {
            throw new IllegalArgumentException("Field " + field + " has another type");
        }
        return ((Object[]) values(field).elementAt(index))[1];
    }

    private void add(int field, int attributes, Object value, int type) {
        if (list.getFieldDataType(field) != type) {
            throw new IllegalArgumentException("Field " + field + " has another type");
        }
        values(field).addElement(new Object[] { new Integer(attributes), value });
    }

    public PIMList getPIMList() {
        return list;
    }

    public void commit() {
        list.commit(this);
    }

    public int countValues(int field) {
        return values(field).size();
    }

    public int getAttributes(int field, int index) {
        return ((Integer) ((Object[]) values(field).elementAt(index))[0]).intValue();
    }

    public String getString(int field, int index) {
        return (String) value(field, index, STRING);
    }

    public String[] getStringArray(int field, int index) {
        return (String[]) value(field, index, STRING_ARRAY);
    }

    public long getDate(int field, int index) {
        return ((Long) value(field, index, DATE)).longValue();
    }

    public void addString(int field, int attributes, String value) {
        add(field, attributes, value, STRING);
    }

    public void addStringArray(int field, int attributes, String[] value) {
        add(field, attributes, value, STRING_ARRAY);
    }

    public void addDate(int field, int attributes, long value) {
        add(field, attributes, new Long(value), DATE);
    }

    public void addInt(int field, int attributes, int value) {
        add(field, attributes, new Integer(value), INT);
    }

    public void addBinary(int field, int attributes, byte[] value, int offset, int length) {
        byte[] copy = new byte[length];
        System.arraycopy(value, offset, copy, 0, length);
        add(field, attributes, copy, BINARY);
    }

    public void addToCategory(String category) throws PIMException {
        if (!list.isCategory(category)) {
            throw new PIMException("Unknown category: " + category);
        }
        if (!categories.contains(category)) {
            categories.addElement(category);
        }
    }
}
