package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class AccountForm
        implements CommandListener, ItemStateListener {
    public static final byte[] byteTable;
    private int maxSlots;
    private int slotLimit;
    public static int activeCount;
    private String[][] entries;
    public static boolean active;
    public static boolean pending;
    private int lineLimit;
    public static boolean autoSelect;
    private int selectedIndex;
    public int dirtyFlag;
    private String buffer;
    private byte[] slotUsed;
    private byte state;
    private int[] boolChoices;
    private int scrollPos;
    private Vector[] slotLists;
    private String[] slotNames;
    private int lastSlot;
    public MsnSession accountManager;
    private MessageQueue[] slotItems;
    private int count;
    public Displayable currentScreen;
    private Vector[] entryDetails;
    private Vector[] entryNames;
    private Vector markers;
    public MenuCanvas canvas;
    public ListPanel cursor;

    private void refreshCanvas() {
        MenuCanvas.resetState();
        canvas.clearForm();
        canvas.layoutItems();
        canvas.sessionStatus = accountManager.getStatus();
        // lineLimit copies lineCount as it stands after layoutItems.
        lineLimit = canvas.lineCount;
    }

    private void resetSlots() {
        // -1 in selectedIndex and lastSlot means nothing is selected.
        selectedIndex = -1;
        entryDetails = new Vector[maxSlots];
        entryNames = new Vector[maxSlots];
        slotNames = new String[maxSlots];
        slotLists = new Vector[maxSlots];
        // Every slot starts with an empty name and an empty list, so neither is null, while the
        // other per-slot arrays hold only nulls or zeros.
        for (int idx = 0; idx < maxSlots; idx++) {
            slotNames[idx] = new String();
            slotLists[idx] = new Vector(1);
        }
        slotItems = new MessageQueue[maxSlots];
        slotUsed = new byte[maxSlots];
        boolChoices = new int[maxSlots];
        markers = null;
        buffer = null;
        lastSlot = -1;
    }

    // Overwrites the record if it already exists, otherwise appends a new one.
    private static boolean saveRecord(RecordStore store, byte[] recData, int idx) {
        if (null == store)
            return false;
        if (null == recData)
            return false;
        if (0 == recData.length)
            return false;
        boolean success = false;
        if (0 < idx) {
            boolean exists = false;

            try {
                store.getRecord(idx);
                exists = true;
            } catch (Exception ex) {
                exists = false;
                System.out.println(ex.getMessage());
            }
            try {
                if (exists) {
                    store.setRecord(idx, recData, 0, recData.length);
                } else {
                    // addRecord picks its own next ID, which need not equal idx.
                    store.addRecord(recData, 0, recData.length);
                }
                success = true;
            } catch (RecordStoreNotOpenException ex) {
                success = false;
            } catch (RecordStoreException ex) {
                success = false;
            } catch (Exception ex) {
                success = false;
            }
        }
        return success;
    }

    private void buildScreen(int id, String label) {
        int t;
        // Session states 4, 0 and 1 take title label 0x69; every other state takes 0xd7.
        if (accountManager.sessionState == 0x4 || accountManager.sessionState ==
                0x0 || accountManager.sessionState == 0x1)
            t = 0x69;
        else
            t = 0xd7;
        int n = 0x40;
        canvas.form = new Form("");
        canvas.form.setCommandListener(this);
        canvas.form.setItemStateListener(this);
        String s, f, g;
        int m;
        switch (id) {
            case 0: {
                canvas.form.addCommand(canvas.helpCommand);
                canvas.form.addCommand(canvas.cancelCommand);
                canvas.form.setTitle(LanguageStrings.uiLabels[t]);
                canvas.optionGroup1 = new ChoiceGroup(LanguageStrings.xmsnLabels[0], 1);
                canvas.optionGroup1.append(LanguageStrings.xmsnLabels[1], null);
                canvas.optionGroup1.append(LanguageStrings.xmsnLabels[2], null);
                canvas.optionGroup1.append(LanguageStrings.xmsnLabels[3], null);
                canvas.optionGroup1.setSelectedIndex(1, true);

                canvas.form.append(canvas.optionGroup1);
                break;
            }

            case 1: {
                activeCount = cursor.selectedIndex;
                autoSelect = true;
                canvas.title = label;
                canvas.form.addCommand(canvas.exitCommand);
                canvas.form.addCommand(canvas.cancelCommand);
                canvas.form.setTitle(LanguageStrings.uiLabels[t]);
                // entries[dirtyFlag] must exist and hold at least three columns.
                s = entries[dirtyFlag][0];
                boolean stripDomain = label.compareTo(LanguageStrings.xmsnLabels[1]) == 0 ||
                        label.compareTo(LanguageStrings.xmsnLabels[2]) == 0;
                if (stripDomain) {
                    int atPos = s.indexOf('@');
                    if (atPos > -1)
                        s = s.substring(0, atPos);
                }
                m = label == "" ? 0x7 : 0x6;
                n = 0x40;
                // canvas.title was just set to label, so an empty label raises the name limit from
                // 64 to 64 + 49 = 113 characters.
                if (canvas.title == null || canvas.title.length() == 0) {
                    n = 0x40;
                    n += 0x31;
                }
                canvas.nameField = new TextField(LanguageStrings.xmsnLabels[m], s, n, TextField.EMAILADDR);
                canvas.form.append(canvas.nameField);
                canvas.form.append(canvas.title);
                g = entries[dirtyFlag][1];
                f = entries[dirtyFlag][2];
                // The stored value shows only when column 2 is not "0". The checkbox below is
                // ticked under the same test, so the two stay in step.
                g = f.compareTo("0") != 0 ? g : "";

                // 65536 is the PASSWORD flag on an unconstrained field, with up to 255 characters.
                canvas.valueField = new TextField(LanguageStrings.xmsnLabels[10], g, 0xff, 65536);
                canvas.form.append(canvas.valueField);
                // With a name already filled in, focus goes to the value field.
                if (s.length() != 0) {
                    Display2.getDisplay().setCurrentItem(canvas.valueField);
                }
                canvas.optionGroup2 = new ChoiceGroup(LanguageStrings.uiLabels[0x43], 2);
                canvas.optionGroup2.append(LanguageStrings.xmsnLabels[9], null);

                canvas.optionGroup2.setSelectedIndex(0, f.compareTo("0") != 0);
                canvas.form.append(canvas.optionGroup2);

                canvas.optionGroup3 = new ChoiceGroup(LanguageStrings.uiLabels[0xc3] + ":", 2);
                canvas.optionGroup3.append(LanguageStrings.uiLabels[0xc3], null);
                // senaryStatus holds a 1-based slot, so it is compared with dirtyFlag + 1.
                canvas.optionGroup3.setSelectedIndex(0, RecordStorage.senaryStatus == dirtyFlag + 0x1);

                canvas.form.append(canvas.optionGroup3);

                break;
            }

            case 2: {
                canvas.title = label;
                canvas.form.addCommand(canvas.cancelCommand);
                canvas.form.addCommand(canvas.saveCommand);
                canvas.form.setTitle(LanguageStrings.uiLabels[t]);

                s = "";
                m = canvas.title == "" ? 0x7 : 0x6;
                canvas.nameField = new TextField(LanguageStrings.xmsnLabels[m], s, 0x40, TextField.EMAILADDR);
                canvas.form.append(canvas.nameField);
                canvas.form.append(canvas.title);
                break;
            }

            // Other ids still show an empty form with no commands.
            default:
                break;
        }
        currentScreen = canvas.form;
        Display2.getDisplay().setCurrent(canvas.form);

    }

}
