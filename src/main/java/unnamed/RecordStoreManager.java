/*
 * Stores settings, a version string and service objects in one MIDP RecordStore. Record 1 holds
 * the settings as two UTF strings and record 2 the version bytes. Every other record holds one
 * object as an int service id, a type char, an int length and the serialized bytes.
 * serviceRecordIds maps a service id to its record id: saveObjects fills it through deleteObjects
 * and indexServiceRecords, and saveObject uses it to choose between overwriting a record and
 * adding one. openStore has to succeed before the store is read or written.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class RecordStoreManager {

    /**
     * Both keys and values are decimal strings: service id to record id.
     */
    private Hashtable serviceRecordIds = null;
    private RecordStore recordStore = null;

    public RecordStoreManager() {
        this.serviceRecordIds = new Hashtable();
    }

    /**
     * Returns true only when an open store was closed without an exception; the field is cleared
     * only in that case.
     */
    public final boolean closeStore() {
        boolean result = false;
        try {
            if (null != this.recordStore) {
                this.recordStore.closeRecordStore();
                this.recordStore = null;
                result = true;
            }
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * Each element of vec is converted to a string and parsed, so Integer and numeric String
     * elements both match; a non-numeric element throws and ends the scan through the catch.
     */
    public final void deleteRecords(Vector vec) {

        if (null == vec || 0 == vec.size()) {
            return;
        }

        RecordEnumeration recordEnum = null;
        int numRecs = 0;
        int recId = -1;
        byte[] data = null;
        ByteArrayInputStream bios = null;
        DataInputStream dios = null;
        int serviceId = 0;

        try {
            recordEnum = this.recordStore.enumerateRecords(null, null, true);
            numRecs = recordEnum.numRecords();
            IoUtils.logInt("RecordStoreUtil", "6. numRecs", numRecs);

            for (int i = 0; i < numRecs; i++) {
                recId = recordEnum.nextRecordId();
                IoUtils.logInt("RecordStoreUtil", "7. recId", recId);

                // records 1 and 2 hold the settings and the version
                if (1 == recId || 2 == recId) {
                    continue;
                }

                data = this.recordStore.getRecord(recId);
                bios = new ByteArrayInputStream(data);
                dios = new DataInputStream(bios);

                serviceId = dios.readInt();

                // A matching record is deleted, its map entry removed and the id taken out of vec.
                // The caller's vec is therefore changed, and each element removes at most one
                // record.
                for (int k = 0; k < vec.size(); k++) {
                    if (serviceId == Integer.parseInt(String.valueOf(vec.elementAt(k)))) {
                        this.recordStore.deleteRecord(recId);
                        this.serviceRecordIds.remove(String.valueOf(serviceId));
                        vec.removeElementAt(k);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            // Any exception ends the scan without being reported; records already deleted stay
            // deleted.
            e.getMessage();
        } finally {
            // The enumeration is destroyed on every path, including after an exception.
            if (null != recordEnum) {
                recordEnum.destroy();
            }
        }
        System.gc();
    }

// ------- EXTERNAL API ------- //
    public final void release() {
        // The id map is set to null here, so the manager cannot index or save objects after
        // release.
        if (null != this.serviceRecordIds) {
            this.serviceRecordIds.clear();
            this.serviceRecordIds = null;
        }

        if (null != this.recordStore) {
            this.closeStore();
        }

        System.gc();
    }
// ------- END -- EXTERNAL API ----- //

    private void deleteObjects(Vector vec) throws RecordStoreException, IOException, Exception {

        int digit = 0;

        ButtonService button = null;
        GroupService group = null;
        MidletServiceInfo midlet = null;

        // Deletes nothing. For each ButtonService, GroupService or MidletServiceInfo in vec, it
        // looks up which record already holds that id. Null and other elements keep digit at -1
        // and are skipped.
        for (int i = 0; i < vec.size(); i++) {
            digit = -1;

            Object obj = vec.elementAt(i);

            if (null != obj) {
                if (obj instanceof ButtonService) {
                    button = (ButtonService) obj;
                    digit = button.id;
                }else if (obj instanceof GroupService) {
                    group = (GroupService) obj;
                    digit = group.id;
                }else if (obj instanceof MidletServiceInfo) {
                    midlet = (MidletServiceInfo) obj;
                    digit = midlet.id;
                }
            }

            // Each call rescans the whole store, so the cost grows with the number of elements
            // times the number of records.
            if (-1 != digit) {
                this.indexServiceRecords(digit);
            }
        }

        System.gc();
    }

// ------- EXTERNAL API ------- //
    public final boolean openStore(String rmsName) {

        boolean result = false;

        try {
            // Creates the store if it is missing. Returns false when a store is already open or
            // opening fails, so false does not mean that no store is open.
            if (null == this.recordStore) {
                this.recordStore = RecordStore.openRecordStore(rmsName, true);
                result = true;
            }
        } catch (Exception e) {
        }

        return result;
    }
// ------- END -- EXTERNAL API ----- //

    private void indexServiceRecords(int digit) throws RecordStoreException, IOException, Exception {

        RecordEnumeration recordEnum = null;
        int numRecs = 0;
        int recId = -1;
        byte[] data = null;
        ByteArrayInputStream bios = null;
        DataInputStream dios = null;
        int serviceId = 0;

        // Scans every record except 1 and 2 and maps each one whose leading int equals digit; if
        // several match, the last one enumerated wins.
        recordEnum = this.recordStore.enumerateRecords(null, null, true);

        numRecs = recordEnum.numRecords();
        IoUtils.logInt("RecordStoreUtil", "3. numRecs", numRecs);

        for (int i = 0; i < numRecs; i++) {
            recId = recordEnum.nextRecordId();
            IoUtils.logInt("RecordStoreUtil", "4. recId", recId);

            if (1 == recId || 2 == recId) {
                continue;
            }

            data = this.recordStore.getRecord(recId);
            bios = new ByteArrayInputStream(data);
            dios = new DataInputStream(bios);

            serviceId = dios.readInt();

            if (serviceId == digit) {
                (new StringBuffer()).append("ServiceId = [").append(serviceId).append("], RecId = [").append(recId).append("]").toString();
                this.serviceRecordIds.put(String.valueOf(serviceId), String.valueOf(recId));
            }
        }
        recordEnum.destroy();

        System.gc();
    }

    /**
     * With clear set, returns an empty Option without touching the store. Otherwise reads the two
     * strings of record 1; a stored "false" marks an empty label and becomes "", while the text is
     * returned as stored. If reading fails, for example because record 1 does not exist yet, the
     * text is set to "".
     */
    public final Option loadSettings(boolean clear) {
        if (clear) return new Option();

        ByteArrayInputStream bios = null;
        DataInputStream dios = null;
        Option settings = null;
        try {
            (new StringBuffer()).append(clear).toString();

            settings = new Option();
            byte[] data = this.recordStore.getRecord(1);
            bios = new ByteArrayInputStream(data);
            dios = new DataInputStream(bios);
            settings.setText(dios.readUTF());

            String str = dios.readUTF();
            settings.setLabel(str.equals("false") ? "" : str);
        } catch (Exception e) {
            settings.setText("");
        } finally {
            try {
                if (null != dios) {
                    dios.close();
                }
                if (null != bios) {
                    bios.close();
                }
            } catch (IOException e) {
            }
        }
        return settings;
    }

    /**
     * Rebuilds the saved objects in their stored order. Each object goes to index position - 1 of
     * an array sized for every record except 1 and 2: with 5 records the array has 3 slots, and an
     * object with position 2 lands at index 1. Positions must lie between 1 and numRecs - 2.
     * Unfilled slots stay null in the returned Vector, and fewer than two records make the size
     * negative and throw.
     */
    public final Vector loadAllOrders() throws RecordStoreException, IOException, Exception {

        RecordEnumeration recordEnum = null;
        int numRecs = 0;
        int recId = -1;
        byte[] data = null;
        ByteArrayInputStream bios = null;
        DataInputStream dios = null;
        int serviceId = 0;
        int orderId = 0;
        char serviceType = ' ';
        int len = 0;

        Vector vec = null;
        Object obj = null;
        Object[] objArray = null;

        recordEnum = this.recordStore.enumerateRecords(null, null, true);
        numRecs = recordEnum.numRecords();
        IoUtils.logInt("RecordStoreUtil", "16. numRecs", numRecs);

        objArray = new Object[numRecs - 2];

        for (int i = 0; i < numRecs; i++) {
            recId = recordEnum.nextRecordId();

            if (1 == recId || 2 == recId) {
                IoUtils.logInt("RecordStoreUtil", "17. continue -->> recId", recId);
                continue;
            }

            IoUtils.logInt("RecordStoreUtil", "18. recId", recId);

            data = this.recordStore.getRecord(recId);
            
            bios = new ByteArrayInputStream(data);
            dios = new DataInputStream(bios);

            serviceId = dios.readInt();
            // The type char selects the class: 'A' ButtonService, 'B' MidletServiceInfo, 'C'
            // GroupService. Any other char skips the record through continue.
            serviceType = dios.readChar();
            len = dios.readInt();
            (new StringBuffer()).append("serviceId = [").append(serviceId).append("], serviceType = [").append(serviceType).append("], len = [").append(len).append("]").toString();

            data = new byte[len];
            // After the 10-byte header (int 4, char 2, int 4), only len payload bytes are read.
            dios.read(data, 0, len);

            switch (serviceType) {

                case 'A':
                    obj = new ButtonService();
                    obj = (ButtonService) ButtonService.deserialize(data);
                    orderId = ((ButtonService) obj).position;
                    break;

                case 'B':
                    obj = new MidletServiceInfo();
                    obj = (MidletServiceInfo) MidletServiceInfo.deserialize(data);
                    orderId = ((MidletServiceInfo) obj).position;
                    break;

                case 'C':
                    obj = new GroupService();
                    obj = (GroupService) GroupService.deserialize(data);
                    orderId = ((GroupService) obj).position;
                    break;

                default:
                    continue;
            }

            (new StringBuffer()).append("orderId = [").append(orderId).append("], obj = [").append(null == obj ? "null" : "not null").append("]").toString();
            objArray[orderId - 1] = obj;
            
        }

        recordEnum.destroy();

        if (null != objArray) {
            IoUtils.logInt("RecordStoreUtil", "21. objArray.length", objArray.length);
            vec = new Vector();
            for (int i = 0; i < objArray.length; i++) {
                vec.addElement(objArray[i]);
            }
        } else {
            vec = new Vector(0);
        }

        System.gc();
        return vec;
    }

    
    /**
     * Returns the settings text, which is "" when record 1 is missing or unreadable; saveSettings
     * relies on this to decide whether record 1 exists.
     */
    private String loadAppName() {
        Option settings = this.loadSettings(false);

        return settings.getText();
    }
    
    
    /**
     * Decodes record 2 with the platform default charset; any failure, including a missing record,
     * yields "".
     */
    public final String loadVersion() {
        byte[] data = null;
        String version = null;
        try {
            data = this.recordStore.getRecord(2);
            version = new String(data);
        } catch (Exception e) {
            version = "";
        }
        return version;
    }

    public final void saveSettings(Option settings) {    
        ByteArrayOutputStream bios = null;
        DataOutputStream dios = null;
        byte[] data = null;
        String str = null;
        String str2 = null;
        String str3 = null;
        try {
            bios = new ByteArrayOutputStream();
            dios = new DataOutputStream(bios);

            str = settings.getText();
            // An empty text or label is stored as "false"; loadSettings turns it back into "" only
            // for the label.
            dios.writeUTF(0 == str.length() ? "false" : str);

            str2 = settings.getLabel();
            dios.writeUTF(0 == str2.length() ? "false" : str2);

            dios.flush();
            data = bios.toByteArray();

            str3 = this.loadAppName();

            // On a fresh store the settings are added rather than overwritten. MIDP gives the
            // first added record id 1, so saveSettings must run before saveVersion on a new store
            // for the fixed ids 1 and 2 to hold.
            if (null == str3 || 0 == str3.length()) {
                IoUtils.toHex(data);
                this.recordStore.addRecord(data, 0, data.length);
            } else {
                IoUtils.toHex(data);
                this.recordStore.setRecord(1, data, 0, data.length);
            }

        } catch (Exception e) {
        } finally {
            try {
                if (null != dios) {
                    dios.close();
                }
                if (null != bios) {
                    bios.close();
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * Writes one object as a record: its id, its altShortcut char (read back as the type char by
     * loadAllOrders), the payload length and the payload. Null objects and objects whose shortcut
     * is ' ' are not written.
     */
    private void saveObject(Object obj) throws RecordStoreException, IOException, Exception {

        ByteArrayOutputStream bios = null;
        DataOutputStream dios = null;
        byte[] data = null;
        int serviceId = -1;
        int recId = -1;
        String str = null;

        if (null == obj) {
            return;
        }

        bios = new ByteArrayOutputStream();
        dios = new DataOutputStream(bios);

        if (obj instanceof ButtonService) {
            ButtonService button = (ButtonService) obj;
            (new StringBuffer()).append("ServiceId = [").append(button.id).append("], OrderId = [").append(button.position).append("], CRUD = [").append(button.shortcut).append("]").toString();

            if (' ' == button.shortcut) {
                System.gc();
                return;
            }
            serviceId = button.id;
            dios.writeInt(serviceId);
            dios.writeChar(button.altShortcut);
            dios.writeInt(button.serialize().length);
            dios.write(button.serialize());
        } else if (obj instanceof GroupService) {
            GroupService group = (GroupService) obj;

            (new StringBuffer()).append("ServiceId = [").append(group.id).append("], OrderId = [").append(group.position).append("], CRUD = [").append(group.shortcut).append("]").toString();
            if (' ' == group.shortcut) {
                System.gc();
                return;
            }
            serviceId = group.id;
            dios.writeInt(serviceId);
            dios.writeChar(group.altShortcut);
            dios.writeInt(group.serialize().length);
            dios.write(group.serialize());
        }else if (obj instanceof MidletServiceInfo) {
            MidletServiceInfo midlet = (MidletServiceInfo) obj;

            (new StringBuffer()).append("ServiceId = [").append(midlet.id).append("], OrderId = [").append(midlet.position).append("], CRUD = [").append(midlet.shortcut).append("]").toString();
            if (' ' == midlet.shortcut) {
                System.gc();
                return;
            }
            serviceId = midlet.id;
            dios.writeInt(serviceId);
            dios.writeChar(midlet.altShortcut);
            dios.writeInt(midlet.serialize().length);
            dios.write(midlet.serialize());
        }

        dios.flush();
        data = bios.toByteArray();

        str = (String) this.serviceRecordIds.get(String.valueOf(serviceId));
        recId = Integer.parseInt(null == str ? "-1" : str);

        (new StringBuffer()).append("serviceId = [").append(serviceId).append("], recId = [").append(recId).append("], data.length = [").append(data.length).append("]").toString();
        // Record ids start at 1, so the -1 used for an unindexed id adds a new record; an indexed
        // id is overwritten in place.
        if (1 > recId) {
            this.recordStore.addRecord(data, 0, data.length);
        } else {
            this.recordStore.setRecord(recId, data, 0, data.length);
        }
        System.gc();
    }

    /**
     * Indexes the existing records first so that saveObject can overwrite them, then saves each
     * element in order. Returns true for any non-empty vector, even when a save threw and the loop
     * stopped early; null or empty input returns false.
     */
    public final boolean saveObjects(Vector vec) {
        boolean result = false;

        if (null != vec && 0 != vec.size()) {
            try {
                this.deleteObjects(vec);
                IoUtils.logInt("RecordStoreUtil", "9. vec.size", vec.size());
                for (int i = 0; i < vec.size(); i++) {
                    this.saveObject(vec.elementAt(i));
                }
            } catch (Exception e) {
            }
            System.gc();
            result = true;
        }

        return result;
    }

    public final void saveVersion(String version) {

        // A null or empty version is stored as "no_version", so a later loadVersion returns a
        // non-empty string and the next save overwrites record 2.
        String buffer = null == version || 0 == version.length() ? "no_version" : version;

        String oldVersion = this.loadVersion();

        try {
            // With no readable version the bytes are added as a new record. That record becomes
            // record 2 only when it is the second record ever added to the store.
            if (null == oldVersion || 0 == oldVersion.length()) {
                this.recordStore.addRecord(buffer.getBytes(), 0, buffer.getBytes().length);
            } else {
                this.recordStore.setRecord(2, buffer.getBytes(), 0, buffer.getBytes().length);
            }
        } catch (InvalidRecordIDException e) {
        } catch (RecordStoreNotOpenException e) {
        } catch (RecordStoreException e) {
        } catch (Exception e) {
        }
        System.gc();
    }
}
