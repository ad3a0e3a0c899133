/*
 * Stand-in for JSR 75 (PIM), which MicroEmulator 2.0.4 lacks: an in-memory contact list with only
 * the members this program calls. Not the real API implementation.
 */
package javax.microedition.pim;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public abstract class PIM {
    public static final int CONTACT_LIST = 1;
    public static final int EVENT_LIST = 2;
    public static final int TODO_LIST = 3;
    public static final int READ_ONLY = 1;
    public static final int WRITE_ONLY = 2;
    public static final int READ_WRITE = 3;

    private static PIM instance;

    protected PIM() {
    }

    public static synchronized PIM getInstance() {
        if (instance == null) {
            instance = new MemoryPIM();
        }
        return instance;
    }

    public abstract PIMList openPIMList(int pimListType, int mode) throws PIMException;

    public abstract PIMItem[] fromSerialFormat(InputStream is, String enc) throws PIMException,
            java.io.UnsupportedEncodingException;
}

/** One shared contact list kept in memory for the life of the VM. */
final class MemoryPIM extends PIM {
    private final MemoryContactList contacts = new MemoryContactList("Contacts");

    public PIMList openPIMList(int pimListType, int mode) throws PIMException {
        if (pimListType != CONTACT_LIST) {
            throw new PIMException("Only the contact list is available");
        }
        return contacts;
    }

    /** Reads vCard 2.1 text: NAME[;PARAM...]:value lines between BEGIN:VCARD and END:VCARD. */
    public PIMItem[] fromSerialFormat(InputStream is, String enc) throws PIMException,
            java.io.UnsupportedEncodingException {
        String text;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[512];
            for (int n; (n = is.read(buf)) != -1;) {
                out.write(buf, 0, n);
            }
            text = new String(out.toByteArray(), enc == null ? "UTF-8" : enc);
        } catch (java.io.UnsupportedEncodingException e) {
            throw e;
        } catch (IOException e) {
            throw new PIMException(e.toString());
        }
        MemoryContactList detached = new MemoryContactList("vCard");
        Vector items = new Vector();
        MemoryContact current = null;
        int start = 0;
        while (start < text.length()) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            String line = text.substring(start, end).trim();
            start = end + 1;
            int colon = line.indexOf(':');
            if (colon < 0) {
                continue;
            }
            String[] head = split(line.substring(0, colon), ';');
            String value = line.substring(colon + 1);
            String name = head[0].toUpperCase();
            if (name.equals("BEGIN")) {
                current = (MemoryContact) detached.createContact();
            } else if (name.equals("END")) {
                if (current == null) {
                    throw new PIMException("END without BEGIN");
                }
                items.addElement(current);
                current = null;
            } else if (current != null) {
                int field = MemoryContactList.fieldOf(name);
                if (field < 0) {
                    continue;
                }
                int attrs = 0;
                for (int i = 1; i < head.length; i++) {
                    attrs |= MemoryContactList.attributeOf(head[i].toUpperCase());
                }
                switch (detached.getFieldDataType(field)) {
                case PIMItem.STRING_ARRAY:
                    String[] parts = split(value, ';');
                    String[] arr = new String[detached.stringArraySize(field)];
                    for (int i = 0; i < arr.length && i < parts.length; i++) {
                        arr[i] = parts[i];
                    }
                    current.addStringArray(field, attrs, arr);
                    break;
                case PIMItem.DATE:
                    current.addDate(field, attrs, MemoryContactList.parseDate(value));
                    break;
                case PIMItem.STRING:
                    current.addString(field, attrs, value);
                    break;
                default:
                    break;
                }
            }
        }
        if (current != null) {
            throw new PIMException("vCard without END");
        }
        PIMItem[] result = new PIMItem[items.size()];
        items.copyInto(result);
        return result;
    }

    static String[] split(String s, char sep) {
        Vector parts = new Vector();
        int from = 0;
        for (int i = 0; i <= s.length(); i++) {
            if (i == s.length() || s.charAt(i) == sep) {
                parts.addElement(s.substring(from, i));
                from = i + 1;
            }
        }
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }
}
