/*
 * Stand-in for JSR 75 (PIM), which MicroEmulator 2.0.4 lacks: an in-memory contact list with only
 * the members this program calls. Not the real API implementation.
 */
package javax.microedition.pim;

import java.util.Enumeration;

public interface PIMList {
    String getName();

    void close() throws PIMException;

    Enumeration items() throws PIMException;

    boolean isSupportedField(int field);

    int[] getSupportedFields();

    boolean isSupportedAttribute(int field, int attribute);

    boolean isSupportedArrayElement(int stringArrayField, int arrayElement);

    int stringArraySize(int stringArrayField);

    int getFieldDataType(int field);

    boolean isCategory(String category) throws PIMException;

    void addCategory(String category) throws PIMException;
}
