/*
 * Stand-in for JSR 75 (PIM), which MicroEmulator 2.0.4 lacks: an in-memory contact list with only
 * the members this program calls. Not the real API implementation.
 */
package javax.microedition.pim;

import java.util.Calendar;
import java.util.Enumeration;
import java.util.Vector;

final class MemoryContactList implements ContactList {
    private static final String[] NAMES = { "ADR", "BDAY", "CLASS", "EMAIL", "LABEL", "FN", "N",
            "NICKNAME", "NOTE", "ORG", "PHOTO", "PHOTO-URL", "KEY", "PUBLIC-KEY-STRING", "REVISION",
            "TEL", "TITLE", "UID", "URL" };
    private static final int[] TYPES = { PIMItem.STRING_ARRAY, PIMItem.DATE, PIMItem.INT,
            PIMItem.STRING, PIMItem.STRING, PIMItem.STRING, PIMItem.STRING_ARRAY, PIMItem.STRING,
            PIMItem.STRING, PIMItem.STRING, PIMItem.BINARY, PIMItem.STRING, PIMItem.BINARY,
            PIMItem.STRING, PIMItem.DATE, PIMItem.STRING, PIMItem.STRING, PIMItem.STRING,
            PIMItem.STRING };
    private static final String[] ATTRIBUTES = { "ASSISTANT", "AUTO", "FAX", "HOME", "CELL",
            "OTHER", "PAGER", "PREF", "SMS", "WORK" };

    private final String name;
    private final Vector contacts = new Vector();
    private final Vector categories = new Vector();

    MemoryContactList(String name) {
        this.name = name;
    }

    static int fieldOf(String vcardName) {
        for (int i = 0; i < NAMES.length; i++) {
            if (NAMES[i].equals(vcardName)) {
                return Contact.ADDR + i;
            }
        }
        return -1;
    }

    static int attributeOf(String vcardParam) {
        for (int i = 0; i < ATTRIBUTES.length; i++) {
            if (ATTRIBUTES[i].equals(vcardParam)) {
                return 1 << i;
            }
        }
        return 0;
    }

    /** YYYYMMDD with an optional THHMM[SS]. */
    static long parseDate(String s) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, Integer.parseInt(s.substring(0, 4)));
        cal.set(Calendar.MONTH, Integer.parseInt(s.substring(4, 6)) - 1);
        cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(s.substring(6, 8)));
        cal.set(Calendar.HOUR_OF_DAY, s.length() >= 13 ? Integer.parseInt(s.substring(9, 11)) : 12);
        cal.set(Calendar.MINUTE, s.length() >= 13 ? Integer.parseInt(s.substring(11, 13)) : 0);
        cal.set(Calendar.SECOND, s.length() >= 15 ? Integer.parseInt(s.substring(13, 15)) : 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime().getTime();
    }

    synchronized void commit(MemoryContact contact) {
        if (!contacts.contains(contact)) {
            contacts.addElement(contact);
        }
    }

    public String getName() {
        return name;
    }

    public void close() {
    }

    public synchronized Enumeration items() {
        Vector copy = new Vector();
        for (int i = 0; i < contacts.size(); i++) {
            copy.addElement(contacts.elementAt(i));
        }
        return copy.elements();
    }

    public boolean isSupportedField(int field) {
        return field >= Contact.ADDR && field <= Contact.URL;
    }

    public int[] getSupportedFields() {
        int[] fields = new int[NAMES.length];
        for (int i = 0; i < fields.length; i++) {
            fields[i] = Contact.ADDR + i;
        }
        return fields;
    }

    public boolean isSupportedAttribute(int field, int attribute) {
        return (field == Contact.TEL || field == Contact.EMAIL || field == Contact.ADDR)
                && attribute > 0 && attribute <= Contact.ATTR_WORK;
    }

    public boolean isSupportedArrayElement(int stringArrayField, int arrayElement) {
        return arrayElement >= 0 && arrayElement < stringArraySize(stringArrayField);
    }

    public int stringArraySize(int stringArrayField) {
        if (stringArrayField == Contact.ADDR) {
            return 7;
        }
        if (stringArrayField == Contact.NAME) {
            return 5;
        }
        throw new IllegalArgumentException("Not a string array field: " + stringArrayField);
    }

    public int getFieldDataType(int field) {
        if (!isSupportedField(field)) {
            throw new IllegalArgumentException("Unknown field: " + field);
        }
        return TYPES[field - Contact.ADDR];
    }

    public synchronized boolean isCategory(String category) {
        return categories.contains(category);
    }

    public synchronized void addCategory(String category) {
        if (!categories.contains(category)) {
            categories.addElement(category);
        }
    }

    public Contact createContact() {
        return new MemoryContact(this);
    }

    public Contact importContact(Contact contact) {
        MemoryContact copy = new MemoryContact(this);
        copy.copyFrom((MemoryContact) contact);
        return copy;
    }

    public synchronized void removeContact(Contact contact) throws PIMException {
        if (!contacts.removeElement(contact)) {
            throw new PIMException("Contact is not in this list");
        }
    }
}
