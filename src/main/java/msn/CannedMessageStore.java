package msn;

import java.io.UnsupportedEncodingException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Saves the selected canned message text into the "CannedMessagesLog" record store.
 */
final class CannedMessageStore implements ScreenBinder {

    /**
     * attach an array of bytes to a recordStore
     * @param itemList
     */
    public final void attach(final ItemList itemList) {
        String s = ((CannedText) itemList.getSelectedItem()).getText();
        // An empty text becomes a single space so the stored record always has at least one byte.
        if (s.length() <= 0) {
            s = " ";
        }
        // RMS record IDs start at 1, so list index 0 maps to record 1.
        final int recordId = 1 + itemList.selectedIndex;
        try {
            byte[] bytearray = s.getBytes("UTF-8");
            final RecordStore recordstore = RecordStore.openRecordStore("CannedMessagesLog", true);
            if (null != bytearray && bytearray.length > 0) {
                int j = 0;
                boolean available;
                try {
                    // getRecord throws when no record has this ID. In that case placeholder records
                    // fill any gap below this ID before the new record is added.
                    recordstore.getRecord(recordId);  //throws exception when not available
                    available = true;
                } catch (Exception e) {
                    available = false;
                    System.out.println(e.getMessage());
                }
                try {
                    if (available) {
                        recordstore.setRecord(recordId, bytearray, 0, bytearray.length);
                    } else {
                        while (recordstore.getNextRecordID() < recordId) {
                            recordstore.addRecord(new byte[] { (byte) ' ' }, 0, 1);
                        }
                        recordstore.addRecord(bytearray, 0, bytearray.length);
                    }
                } catch (Exception e) {
                }
            } //------ end if valid byte
            recordstore.closeRecordStore();
        } catch (final UnsupportedEncodingException uee) {
        } catch (final RecordStoreException rse) {
            rse.printStackTrace();
        }
    } //----end method attach
} //-----end class CannedMessageStore
