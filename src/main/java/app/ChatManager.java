/*
 * Keeps the chat screen's per-slot state and stores small pieces of app state in MIDP record
 * stores: a retry counter in "sysinfo", ten status values in "stat", a canned-message list and a
 * time-out log. The shared helper writeRecord treats record ids as 1-based. It overwrites a record
 * that already exists and otherwise appends. Online time builds up in timeOnlineInMilliseconds
 * through updateElapsedTime and is written out in seconds by saveStats, which then zeroes it.
 * loadCannedMessages reads or seeds the canned list, and buildMenu turns such an array into
 * numbered, editable items in a scrolling list on the canvas.
 */
package app;

import java.util.Vector;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

import app.model.ChatSession;
import app.model.DataSession;
import app.model.Message;

public final class ChatManager implements CommandListener, ItemStateListener {
    private ItemHistoryHelper cannedMessageList;
    private Item[] listItemReferences;
    private boolean needsRepaint = false;
    private boolean isEditing = false;
    private boolean isSetFlag = true;
    byte state;
    private SessionHandler sessionHandler;
    /**
     * Static, so every instance shares it; setLastText is the only writer shown.
     */
    public static String lastEditedChatMessage = null;
    private Contact[] chatTargets;
    private MessageView messageView;
    public ChatSession chatSession = null;
    private int virtualHeight = 0;
    private int itemCount;
    public CanvasScreen canvas;
    private int listTop;
    private int firstVisible;
    private int lastVisible;
    private int maxSlots = 10;
    /**
     * -1 means no slot is selected, and setSlotValue ignores writes in that state.
     */
    private int currentSlot = -1;
    private Vector[] slotMessages;
    private int maxMessageLength = 128;
    private int[] slotCounters;
    private Vector pendingItems;
    private Message[] messages;
    private byte[] slotFlags;
    private int[] slotValues;
    private boolean isCurrentChatBubbleSelected = false;
    /**
     * Grows through updateElapsedTime and returns to zero after each saveStats call.
     */
    public long timeOnlineInMilliseconds = 0L;
    /**
     * Name of the record store that loadCannedMessages reads and seeds.
     */
    private String cannedLogName = "CannedMessagesLog";
    /**
     * Name of the record store that holds at most the single text record used by timeOutlog and
     * resetTimeOutLog2.
     */
    private String timeOutLogName = "TimeOutLog";

    /**
     * Type 2 maps to 2 when enabled and to 3 when not. Any other type passes through when enabled
     * and becomes 10 when not; for example, type 5 disabled gives 10. The chosen mode then goes
     * through toIconIndex.
     */
    private static int pickMode(int type, boolean enabled) {
        int mode;
        switch (type) {
            case 2:
                mode = enabled ? 2 : 3;
                break;
            default:
                mode = enabled ? type : 10;
                break;
        }
        return toIconIndex(mode);
    }

    // Bubble sort by name (case-insensitive), keeping ids and contacts in step.
    private void sortByName(String[] names, int[] ids) {
        // Sorting only happens when names, ids and chatTargets all have the same length, so the
        // three arrays stay index-aligned. Otherwise the method returns without changing anything,
        // and chatTargets must already be set.
        if(this.chatTargets.length != names.length || ids.length != this.chatTargets.length || names.length != ids.length) {
            return;
        }

        boolean swapped;
        do {
            swapped = false;
            for (int i = 0; i < names.length - 1; ++i) {
                // Both names are upper-cased before comparing, and only a strictly greater result
                // swaps, so equal names keep their order. For example, "bob" and "Al" compare as
                // "BOB" against "AL", which is greater, so they swap.
                if(names[i].toUpperCase().compareTo(names[i + 1].toUpperCase()) > 0) {
                    String name = names[i];
                    names[i] = names[i + 1];
                    names[i + 1] = name;
                    int id = ids[i];
                    ids[i] = ids[i + 1];
                    ids[i + 1] = id;
                    Contact contact = this.chatTargets[i];
                    this.chatTargets[i] = this.chatTargets[i + 1];
                    this.chatTargets[i + 1] = contact;
                    swapped = true;
                }
            }
        } while(swapped);

    }

    public final void setSlotValue(int n) {
        // The write goes only into the currently selected slot, and only once slotValues has been
        // allocated.
        if(this.slotValues != null && this.currentSlot != -1) {
            this.slotValues[this.currentSlot] = n;
        }
    }

    public final int getItemCount() {
        return this.itemCount;
    }

    // Overwrites the record with the given id if it exists, otherwise appends a new one.
    private static boolean writeRecord(RecordStore recordStore, byte[] array, int n) {
        // A null store, null or empty data, or an id below 1 returns false without touching the
        // store.
        if(null != recordStore && null != array && 0 != array.length && 0 < n) {
            boolean b = true;
            try {
                // The id is overwritten when it is no greater than the record count. Otherwise
                // addRecord takes the next free id, not necessarily n: with 2 records and n = 5,
                // the data lands as record 3.
                if(recordStore.getNumRecords() >= n) {
                    recordStore.setRecord(n, array, 0, array.length);
                } else {
                    recordStore.addRecord(array, 0, array.length);
                }
            } catch(RecordStoreNotOpenException recordStoreNotOpenException) {
                // Every failure, of whatever kind, is reported only as a false result.
                b = false;
            } catch(RecordStoreException ex) {
                b = false;
            } catch(Exception ex2) {
                b = false;
            }

            return b;
        }
        return false;
    }

    public final boolean isActive() {
        return isSetFlag;
    }

    public final void setLastText(String text) {
        lastEditedChatMessage = text;
    }

    /**
     * A startedAt of 0 means no interval is running. Zeroing it after adding the elapsed time
     * stops a second call from counting the same span twice; for example, a start 10 000 ms ago
     * adds 10 000.
     */
    public final void updateElapsedTime() {
        if(DataSession.startedAt == 0L) {
            return;
        }
        timeOnlineInMilliseconds += System.currentTimeMillis() - DataSession.startedAt;
        DataSession.startedAt = 0L;
    }

    /**
     * Stores TextUtils.retryCount as a 4-byte big-endian int in record 1 of "sysinfo", opening and
     * creating the store as needed.
     */
    private static void saveSysInfo() {
        byte[] array = null;
        byte[] array2 = new byte[4];
        RecordStore recordStore = null;
        try {
            int n = 0;
            try {
                recordStore = RecordStore.openRecordStore("sysinfo", true);
            } catch(RecordStoreNotFoundException recordStoreNotFoundException) {
                recordStore = RecordStore.openRecordStore("sysinfo", true);
                recordStore.addRecord(array, n, n);
            }
            if(recordStore.getNumRecords() == 0) {
                // An empty store first gets a zero-length record, so that setRecord(1) below has a
                // record to replace.
                recordStore.addRecord(array, n, n);
            }
            TextUtils.writeIntBigEndian(TextUtils.retryCount, array2, n);
            recordStore.setRecord(1, array2, n, array2.length);
            recordStore.closeRecordStore();
            new StringBuffer().append("stroed XHandset.exitWithoutSignOut=").append(TextUtils.retryCount).toString();
        } catch(Exception ex) {
            new StringBuffer().append("save info err=").append(ex.toString()).toString();
            if(null != recordStore) {
                try {
                    recordStore.closeRecordStore();
                } catch(Exception ex2) {}
            }
        }
    }

    public final void saveStats() {
        // Milliseconds become whole seconds by integer division, so 125 400 ms is stored as "125".
        // No time, or a negative total, gives "0".
        TextUtils.statusValues[9] = this.timeOnlineInMilliseconds > 0L ? String.valueOf(this.timeOnlineInMilliseconds / 1000L) : "0";
        try {
            // Records 1 to 10 hold the device number, status values 6 to 9, then temp, oFlag,
            // clac, tech and auth. The order matters because writeRecord appends when an id
            // doesn't exist yet.
            RecordStore recordStore = RecordStore.openRecordStore("stat", true);
            System.out.println("RecordStore stat open().");

            writeRecord(recordStore, TextUtils.writeUtfBytes(TextUtils.deviceNumber[0]),1);
            try {
                // A missing status value 6 defaults to "3" before it is stored.
                if(TextUtils.statusValues[6] == null) {
                    TextUtils.statusValues[6] = "3";
                }
            } catch(Exception ex) {}

            writeRecord(recordStore, TextUtils.writeUtfBytes(TextUtils.statusValues[6]),2);
            writeRecord(recordStore, TextUtils.writeUtfBytes(TextUtils.statusValues[7]),3);
            writeRecord(recordStore, TextUtils.writeUtfBytes(TextUtils.statusValues[8]),4);
            // A zero online time leaves an existing record 5 as it was.
            if(!TextUtils.statusValues[9].equals("0") || recordStore.getNumRecords() < 5) {
                // When fewer than five records exist, even a zero is written, so that records 6 to
                // 10 are then appended under matching ids instead of shifting down by one.
                writeRecord(recordStore, TextUtils.writeUtfBytes(TextUtils.statusValues[9]),5);
            }

            writeRecord(recordStore, TextUtils.writeUtfBytes(String.valueOf(TextUtils.temp)),6);
            writeRecord(recordStore, TextUtils.writeUtfBytes(String.valueOf(TextUtils.oFlag)),7);
            writeRecord(recordStore, TextUtils.writeUtfBytes(String.valueOf(TextUtils.clac)),8);
            writeRecord(recordStore, TextUtils.writeUtfBytes(String.valueOf(TextUtils.tech)),9);
            writeRecord(recordStore, TextUtils.writeUtfBytes(String.valueOf(TextUtils.auth)),10);
            new StringBuffer().append("save getSubNoResult[AUTH_Txid]=").append(TextUtils.deviceNumber[0]).toString();
            new StringBuffer().append("save postSubNoResult[X_LStatus]=").append(TextUtils.statusValues[6]).toString();
            new StringBuffer().append("save postSubNoResult[X_DStatus]=").append(TextUtils.statusValues[7]).toString();
            new StringBuffer().append("save postSubNoResult[X_Account]=").append(TextUtils.statusValues[8]).toString();
            new StringBuffer().append("save postSubNoResult[X_TimeStamp]=").append(TextUtils.statusValues[9]).toString();
            new StringBuffer().append("save postSubNoResult[X_InMsgSize]=").append(TextUtils.temp).toString();
            new StringBuffer().append("save postSubNoResult[X_OutMsgSize]=").append(TextUtils.oFlag).toString();
            new StringBuffer().append("save postSubNoResult[.X_InMsgNum]=").append(TextUtils.clac).toString();
            new StringBuffer().append("save postSubNoResult[X_OutMsgNum]=").append(TextUtils.tech).toString();
            new StringBuffer().append("save postSubNoResult[X_Counter]=").append(TextUtils.auth).toString();
            recordStore.closeRecordStore();
        } catch(Exception ex2) {
            ex2.printStackTrace();
        }
        // The counter is cleared even when saving failed, so time from a failed save is not
        // carried into the next call.
        this.timeOnlineInMilliseconds = 0L;
    }

    /**
     * The running online interval is folded into timeOnlineInMilliseconds before the retry counter
     * is saved. The loop assumes slotFlags and slotValues are at least as long as messages.
     */
    private void resetState() {
        this.isCurrentChatBubbleSelected = false;
        this.updateElapsedTime();
        saveSysInfo();

        for(int i = 0; i < this.messages.length; ++i) {
            this.slotFlags[i] = 0;
            this.messages[i] = null;
            this.slotValues[i] = 0;
        }
    }

    /**
     * Returns record 1 to n as trimmed strings in id order. An empty store is seeded with ten "%#"
     * entries, which are then returned. If opening fails, null is returned.
     */
    private String[] loadCannedMessages() {
        String[] array = null;
        RecordStore recordStore = null;
        try {
            recordStore = RecordStore.openRecordStore(this.cannedLogName, true);
            if(recordStore.getNumRecords() != 0) {
                array = new String[recordStore.getNumRecords()];

                for(int i = 0; i < recordStore.getNumRecords(); ++i) {
                    // Record ids start at 1, hence i + 1. If a read fails partway, the array
                    // already allocated is returned with the unread entries left null.
                    String s = new String(recordStore.getRecord(i + 1), "UTF-8");
                    array[i] = s.trim();
                }
            } else {
                // First use: store ten empty placeholder slots.
                String[] array2 = new String[] {"%#", "%#", "%#", "%#", "%#", "%#", "%#", "%#", "%#", "%#"};
                this.saveCannedMessages(recordStore, array2);
                array = array2;
            }
        } catch(Exception ex) {
            new StringBuffer().append("read CannedMessages()=").append(ex.toString()).toString();
        } finally {
            if(null != recordStore) {
                try {
                    recordStore.closeRecordStore();
                } catch(RecordStoreNotOpenException recordStoreNotOpenException) {
                    new StringBuffer().append("Exception inside CannedMessages() :").append(recordStoreNotOpenException.toString()).toString();
                } catch(RecordStoreException recordStoreException) {
                    new StringBuffer().append("Exception inside CannedMessages() :").append(recordStoreException.toString()).toString();
                }
            }
        }

        return array;
    }

    /**
     * Writes entry i as record i + 1 through writeRecord. The caller opens the store and closes it
     * afterwards.
     */
    private void saveCannedMessages(RecordStore recordStore, String[] array) {
        try {
            if(null != array && array.length > 0) {
                for(int i = 0; i < array.length; ++i) {
                    // A null entry throws here, and the remaining entries are then not written.
                    ChatManager.writeRecord(recordStore, array[i].getBytes("UTF-8"), i + 1);
                }
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns the UTF-8 text of record 1. The result is null when the store is empty, and also on
     * any failure. Opening with create set to true makes an empty store if none exists.
     */
    private String timeOutlog() {
        RecordStore recordStore = null;
        byte[] array = null;
        String s = null;
        try {
            recordStore = RecordStore.openRecordStore(this.timeOutLogName, true);
            if(recordStore.getNumRecords() != 0) {
                array = recordStore.getRecord(1);
                s = new String(array, "UTF-8");
            }
            new StringBuffer().append("read readTimeOutLog()=").append(s).toString();
        } catch(Exception ex) {
            new StringBuffer().append("read readTimeOutLog()=").append(ex.toString()).toString();
        } finally {
            if(null != recordStore) {
                try {
                    recordStore.closeRecordStore();
                } catch(RecordStoreNotOpenException recordStoreNotOpenException) {
                    new StringBuffer().append("Exception inside readTimeOutLog() :").append(recordStoreNotOpenException.toString()).toString();
                } catch(RecordStoreException recordStoreException) {
                    new StringBuffer().append("Exception inside readTimeOutLog() :").append(recordStoreException.toString()).toString();
                }
            }
        }
        return s;
    }

    // Stores the given text as the single time-out record, or deletes it when null.
    public final void resetTimeOutLog2(final String s) {
        RecordStore recordStore = null;
        byte[] array = null;
        try {
            recordStore = RecordStore.openRecordStore(this.timeOutLogName, true);
            // Existing text is replaced in place. Null text on an empty store writes nothing.
            if(recordStore.getNumRecords() != 0) {
                if(null != s) {
                    array = s.getBytes("UTF-8");
                    recordStore.setRecord(1, array, 0, array.length);
                } else {
                    // The store is closed before deletion, and the reference is cleared so that
                    // the finally block does not try to close it a second time.
                    recordStore.closeRecordStore();
                    recordStore = null;
                    RecordStore.deleteRecordStore(this.timeOutLogName);
                }
            } else if(null != s) {
                array = s.getBytes("UTF-8");
                recordStore.addRecord(array, 0, array.length);
            }

            StringBuffer sb = null;
            sb = new StringBuffer();
            sb.append(" resetTimeOutLog()=").append(s).toString();
        } catch(Exception ex) {
            StringBuffer sb = null;
            sb = new StringBuffer();
            sb.append(" resetTimeOutLog()=").append(ex.toString()).toString();
        } finally {
            if(null != recordStore) {
                try {
                    recordStore.closeRecordStore();
                } catch(RecordStoreNotOpenException recordStoreNotOpenException) {
                    new StringBuffer().append("Exception inside resetTimeOutLog() :").append(recordStoreNotOpenException.toString()).toString();
                } catch(RecordStoreException recordStoreException) {
                    new StringBuffer().append("Exception inside resetTimeOutLog() :").append(recordStoreException.toString()).toString();
                }
            }
        }
    }

    private void buildMenu(final String[] array) {
        Font font = TextUtils.smallFont;
        // setHeader returns the y coordinate where the list begins, and that value is kept in
        // listTop.
        this.listTop = this.canvas.setHeader(0, LangResources.uiLabels[250]);
        this.canvas.addKey('\u0016', (byte)4);
        this.canvas.addKey('\u0017', (byte)1);
        this.canvas.addKey('j', (byte)2);
        int width = this.canvas.getWidth() - Layout.scrollBarWidth;
        // The list's bottom is based on virtualHeight when the canvas is initialized and the
        // virtual area is taller than the screen; otherwise the canvas height is used.
        int height = this.canvas.getContentBottom(false != this.canvas.initialized && this.virtualHeight > this.canvas.getHeight() ? this.virtualHeight : this.canvas.getHeight());
        this.cannedMessageList = new ItemHistoryHelper(0 + ItemHistoryHelper.gap, this.listTop, width - ItemHistoryHelper.gap, height);
        ItemHistoryHelper.padding = 0;
        this.cannedMessageList.setItemHistoryHelperListener(new CannedMessageListener(this));
        // y grows by each item's height, so the items stack one under another.
        int y = this.listTop;
        this.listItemReferences = new Item[array.length];

        for(int i = 0; i < array.length; ++i) {
            // Entries are numbered 1..9, the tenth as 0.
            StringBuffer sb = new StringBuffer();
            // Labels run from "1." to "9.", and the tenth entry is shown as "0."; for example, i =
            // 9 gives "0.". An eleventh entry would get "11.".
            sb.append(i + 1 == 10 ? "0" : String.valueOf(i + 1)).append(".");
            // The label's pixel width is passed to the item, presumably so the text can start
            // after it.
            int labelWidth = font.stringWidth(sb.toString());
            this.listItemReferences[i] = new Item(this.cannedMessageList, 0 + ItemHistoryHelper.gap, y, this.cannedMessageList.getWidth(), 24, sb.toString(), TextUtils.smallFont, (byte)2, true, (byte)1, labelWidth);
            this.listItemReferences[i].setMultiline(true);
            this.listItemReferences[i].setHint(LangResources.uiLabels[250]);
            this.listItemReferences[i].setEditable(true);
            this.listItemReferences[i].isLastBorder(false);
            this.listItemReferences[i].setBorderIgnoresFocus(true);
            this.listItemReferences[i].setPlainText(true);
            this.listItemReferences[i].addPart(array[i], -1, TextUtils.smallFont, 3572223, false, true);
            this.listItemReferences[i].setText(array[i]);
            // Each canned message can be edited up to 128 characters.
            this.listItemReferences[i].setLength(128);
            this.listItemReferences[i].setAppearance(TextUtils.itemAppearance);
            this.cannedMessageList.addItem(this.listItemReferences[i]);
            y += this.listItemReferences[i].getHeight2();
        }

        this.canvas.addItem(this.cannedMessageList, 0 + ItemHistoryHelper.gap, this.listTop, 4);
        // The content height is read only after every item has been added, so it covers the whole
        // list.
        int contentHeight = this.cannedMessageList.getContentHeight();
        this.cannedMessageList.setRealContentHeight(contentHeight);
    }

    private String getSelectedItemText() {
        // buildMenu must have run first, and the list's selectedIndex must fall within
        // listItemReferences.
        return this.listItemReferences[this.cannedMessageList.selectedIndex].getText();
    }

    public final Message[] getMessages() {
        // Returns the field itself, so callers see and change the same array that resetState
        // clears.
        return this.messages;
    }
}
