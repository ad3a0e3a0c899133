package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.rms.RecordStore;

public final class AccountForm implements CommandListener, ItemStateListener {
    public MenuCanvas canvas;
    private int currentSlot;
    private int selectedIndex;
    public int currentState;
    public Vector items;
    private String[][] entries;
    private PageItem[] activeItems;
    private int scrollPos;
    private int anchorY;
    public int contentY;
    private int anchorRow;
    private int anchorX;
    private static int encoding;
    private int maxSlots;
    public ListWidget cursor;
    private int[] boolChoices;
    private int nextScreen;
    public Displayable currentScreen;
    public static ScreenStack alertManager;
    public static boolean alertShown = false;
    public static boolean cancelled;
    public Game settings;
    private Vector[] slotLists;
    private int lastSlot;
    public byte displayMode;
    public static final byte[] byteTable;
    public static final String[] keyLabels;

    private void showOptionsForm() {
        int opt = Scheduler.currentLanguage();
        canvas.form = new Form("");
        canvas.form.setCommandListener(this);
        canvas.form.setItemStateListener(this);
        canvas.form.addCommand(canvas.menuCommand);
        canvas.form.addCommand(canvas.cancelCommand);
        canvas.form.setTitle(Scheduler.labels[11]);
        canvas.optionGroup = new ChoiceGroup(Scheduler.labels[11], 1);
        canvas.optionGroup.append(Scheduler.optionTable[opt][0], null);
        canvas.optionGroup.append(Scheduler.optionTable[opt][1], null);
        // The third choice is the option table's last entry, so any middle entries are skipped.
        canvas.optionGroup.append(Scheduler.optionTable[opt][Scheduler.optionTable[opt].length - 1], null);
        canvas.optionGroup.setSelectedIndex(Scheduler.selectedOption(), true);
        canvas.form.append(canvas.optionGroup);
        currentScreen = canvas.form;
        AppUtil.getDisplay().setCurrent(canvas.form);
    }

    private void setRowValue(int row, int value) {
        // A row of -1 means no selection, and that write is ignored.
        if (boolChoices != null && row != -1) {
            boolChoices[row] = value;
        }
    }

    public final void setCurrentValue(int v) {
        setRowValue(selectedIndex, v);
    }

    private void showResults() {
        // Check whether the first column of every row but the last is empty/default.
        boolean allDefault = true;
        // The last row is left out of the blank check.
        for (int r = 0; r < Game.rowCount - 1; r++) {
            if (!isEmptyOrDefault(entries[r][0])) {
                allDefault = false;
                break;
            }
        }

        // The canvas is made current only when no alert is pending, meaning the save flag is off,
        // the alert was already shown, or every checked entry is blank.
        boolean showAlert = Game.saveFlag != 0 && !alertShown && !allDefault;
        showScreen(31, null);
        if (!showAlert) {
            AppUtil.getDisplay().setCurrent(canvas);
        }
    }

    private void showConfirmDialog() {
        String nl = Scheduler.labels[43];
        String body = Scheduler.labels[39] + nl
                + Scheduler.labels[40] + nl
                + Scheduler.labels[44] + Scheduler.labels[41];
        alertManager.display = canvas;
        alertManager.removeCurrent();
        int id = alertManager.add((byte) 1, 880,
                Scheduler.labels[16],
                body,
                AppUtil.combineChars('\u0406', (byte) 1),
                AppUtil.combineChars('\u0407', (byte) 4),
                null);
        alertManager.setFlagged(id);
        showScreen(currentState, null);
    }

    private void sortItems(String[] keys, int[] ids) {
        boolean swapped = false;
        // If the lengths differ, nothing is sorted.
        if (activeItems.length == keys.length && ids.length == activeItems.length && keys.length == ids.length) {
            do {
                swapped = false;
                for (int i = 0; i < keys.length - 1; i++) {
                    // This bubble sort compares keys case-insensitively and swaps keys, ids and
                    // activeItems together so the three arrays stay aligned. Equal keys never
                    // swap, and the loop stops after a pass with no swap.
                    if (keys[i].toUpperCase().compareTo(keys[i + 1].toUpperCase()) > 0) {
                        String stmp = keys[i];
                        int itmp = ids[i];
                        PageItem ptmp = activeItems[i];
                        keys[i] = keys[i + 1];
                        ids[i] = ids[i + 1];
                        activeItems[i] = activeItems[i + 1];
                        keys[i + 1] = stmp;
                        ids[i + 1] = itmp;
                        activeItems[i + 1] = ptmp;
                        swapped = true;
                    }
                }
            } while (swapped);
        }
    }

    public final void initialize() {
        int i;
        alertManager = new ScreenStack(this);
        anchorRow = 0;
        entries = new String[Game.rowCount][Game.columnCount];

        // pre-fill every cell as empty
        for (int r = 0; r < Game.rowCount; r++) {
            for (int c = 0; c < Game.columnCount; c++) {
                entries[r][c] = "";
            }
        }

        // load saved entries and copy them into the grid
        items = settings.loadEntries((byte) 1, -1);
        for (i = 0; i < items.size(); i++) {
            // Items fill the grid row by row. For example, with 3 columns, item 5 goes to row 1,
            // column 2. More than rowCount × columnCount items would index past the grid.
            entries[i / Game.columnCount][i % Game.columnCount] = (String) items.elementAt(i);
        }

        canvas = new MenuCanvas(true);
        canvas.backgroundImage = AppUtil.defaultImage;
        canvas.controller = this;
        encoding = ((Canvas) canvas).getWidth() - ProgressBar2.width - 2;

        try {
            RecordStore store = RecordStore.openRecordStore("sysinfo", true);
            if (store.getNumRecords() != 0) {
                AppUtil.exitFlag = AppUtil.readInt(store.getRecord(1), 0);
            }
            // The store must be closed before it can be deleted. Deleting it makes the flag apply
            // to one launch only.
            store.closeRecordStore();
            RecordStore.deleteRecordStore("sysinfo");
            new StringBuffer()
                    .append("read XHandset.exitWithoutSignOut=")
                    .append(AppUtil.exitFlag)
                    .toString();
        } catch (Exception e) {
            // Any failure while reading the flag resets it to 0.
            AppUtil.exitFlag = 0;
            new StringBuffer()
                    .append("read sysinfo err =")
                    .append(e.toString())
                    .toString();
            e.printStackTrace();
        }

        showResults();

        if (AppUtil.exitFlag == 1) {
            // last session exited without signing out: keep column 2 of the selected entry and mark it
            AppUtil.savedValue = entries[cursor.selectedIndex][2];
            entries[cursor.selectedIndex][2] = "1";
            handleEvent(196, 0);
        }
    }

    private static int mapScreenId(int screen, boolean flag) {
        switch (screen) {
            case 2:
                screen = flag ? 2 : 3;
                break;
            default:
                // Any screen other than 2 becomes 10 when flag is false, which maps to slot 20.
                // For example, (5, true) gives 4 and (5, false) gives 20.
                if (!flag) {
                    screen = 10;
                }
                break;
        }
        return toSlotIndex(screen);
    }

    /**
     * Several ids share a slot: 5, 6, 7 and 9 map to 4, and 4 and 8 map to 3. Unknown ids fall to
     * 0, the same as id 1.
     */
    public static int toSlotIndex(int id) {
        switch (id) {
            case 1:
                return 0;
            case 2:
                return 1;
            case 3:
                return 2;
            case 4:
                return 3;
            case 5:
                return 4;
            case 6:
                return 4;
            case 7:
                return 4;
            case 8:
                return 3;
            case 9:
                return 4;
            case 10:
                return 20;
            default:
                return 0;
        }
    }

    private String applyEdits(String text, Vector edits) {
        if (edits.size() == 0) return text;
        StringBuffer sb = new StringBuffer(text);
        int orig = sb.length();
        // Edits are applied from last to first, so a delete or insert at a later position never
        // shifts the positions of earlier edits still to be applied.
        for (int i = edits.size() - 1; i >= 0; i--) {
            int packed = (Integer) edits.elementAt(i);
            // Bits 8–15 hold the position and the low byte holds the code, so 0x0A45 gives
            // position 10 and code 0x45 ('E').
            int pos = (packed & 0xFF00) >> 8;
            int code = packed & 0xFF;
            // The character at the position is always removed, and a replacement is inserted only
            // while the position lies inside the original length. A code not found in byteTable
            // leaves just the deletion.
            if (sb.length() > pos) sb.deleteCharAt(pos);
            // In display mode 1, code 'E' becomes a line break instead of a table lookup.
            if (code == 'E' && displayMode == 1) {
                if (orig > pos) sb.insert(pos, '\n');
                continue;
            }
            for (int j = 0; j < byteTable.length; j++) {
                if (byteTable[j] == code) {
                    if (orig > pos) sb.insert(pos, keyLabels[j]);
                    break;
                }
            }
        }
        return sb.toString();
    }

    private boolean changeScreen(int target) {
        boolean same = currentState == target;
        if (canvas != null && !same) {
            // The return screen is kept unchanged when entering 7 or 22 or when leaving 22. It
            // returns true, with no change, when the target is already current. Nothing changes
            // while canvas is null.
            if (!(target == 7 || target == 22 || currentState == 22)) {
                nextScreen = currentState;
            }
            currentState = target;
        }
        return same;
    }
}
