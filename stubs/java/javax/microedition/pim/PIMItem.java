/*
 * Stand-in for JSR 75 (PIM), which MicroEmulator 2.0.4 lacks: an in-memory contact list with only
 * the members this program calls. Not the real API implementation.
 */
package javax.microedition.pim;

public interface PIMItem {
    int BINARY = 0;
    int BOOLEAN = 1;
    int DATE = 2;
    int INT = 3;
    int STRING = 4;
    int STRING_ARRAY = 5;
    int ATTR_NONE = 0;

    PIMList getPIMList();

    void commit() throws PIMException;

    int countValues(int field);

    int getAttributes(int field, int index);

    String getString(int field, int index);

    String[] getStringArray(int field, int index);

    long getDate(int field, int index);

    void addString(int field, int attributes, String value);

    void addStringArray(int field, int attributes, String[] value);

    void addDate(int field, int attributes, long value);

    void addInt(int field, int attributes, int value);

    void addBinary(int field, int attributes, byte[] value, int offset, int length);

    void addToCategory(String category) throws PIMException;
}
