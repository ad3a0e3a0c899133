package app.ui;

import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;

import app.core.Contact;
import app.core.DataSession;

public final class ChatController implements CommandListener, ItemStateListener {
    private MessageStore store;
    private int pageSize = 10;
    private MessageItem[] items;
    private boolean paused = false;
    private String currentMessage;
    private AlertHelper currentMenu;
    private Displayable currentScreen = null;
    private boolean buddyListShown = false;
    private Vector cachedVector = null;
    private boolean editing = false;
    public static int pendingIndex = -1;
    private boolean firstRun = true;
    private String[][] accounts;
    private boolean refreshPending = false;
    private boolean busy = false;
    private boolean exiting = false;
    private boolean dirty = false;
    private boolean enabled = true;
    private boolean manualSelection = false;
    private boolean connected;
    private int historyCount;
    private boolean pending;
    byte currentStatus;
    private ChatState settings;
    private byte[] menuCodes;
    private SelectionList selector;
    private int editIndex;
    private boolean ready;
    private int errorCode = 0;
    private byte[] keyCodes = {1, 4, 6, 7, 8, 9, 2};
    private int currentState;
    private int previousState;
    public GameCanvas canvas;
    private int cursorY;
    private int listTop;
    private StatusBar statusBar;
    private int lineOffset;
    private int selectedStatus;
    protected DataSession session2;
    private int capacity = 10;
    private int currentSlot = -1;
    private Vector[] chatLines;
    private Vector[] inboxLines;
    private boolean[] unreadFlags;
    private String[] ackLines;
    private Vector[] msgLines;
    private int maxLength = 128;
    private Contact[] contacts;
    private byte[] contactFlags;
    private int[] numbers;
    private Vector pendingLines;
    private String draftText;
    protected byte choiceMode = 0;
    protected byte altMode = 1;
    private boolean firstShow = true;
    private int lastCommand = -1;

    public final void showMenu() {
        handleCommand(14, (Object) null);
        processAction(AppState.combineCode('\u0015', (byte) 1), 0);
    }

    public final void openOptions() {
        processAction(AppState.combineCode('\f', (byte) 1), 0);
    }

    public final void syncSelection() {
        if (currentState == 20) {
            if (null != contacts[currentSlot]) {
                contacts[currentSlot].setSelected(false);
            }
            canvas.updatesPending = session2.hasUpdates();
        }
    }

    public final void requestRefresh() {
        if (!busy && !exiting) {
            refreshPending = true;
            handleCommand(31, (Object) null);
        }
    }

    private void addMenuCommands(int mode) {
        canvas.clearCommands();
        canvas.addSoftKey(1 == mode ? '\u000f' : '^', (byte) 4);
        canvas.addSoftKey('I', (byte) 1);
        canvas.addSoftKey('\u0010', (byte) 1);
        canvas.addSoftKey('\u00fa', (byte) 1);
        if (session2.getState() == 0 && DataSession.isFlagSet()) {
            canvas.addSoftKey('\u00f5', (byte) 1);
        }
        canvas.addSoftKey('\u0011', (byte) 1);
        canvas.addSoftKey('\u0013', (byte) 1);
        byte code = 0;
        if (selectedStatus > 3) {
            code = menuCodes[selectedStatus - 3];
        }
        if (code != 3 && code != 2) {
            canvas.addSoftKey('H', (byte) 2);
            canvas.addSoftKey('H', (byte) 1);
        }
        canvas.addSoftKey('^', (byte) 1);
    }

    private void resetSlots() {
        currentSlot = -1;
        chatLines = new Vector[capacity];
        inboxLines = new Vector[capacity];
        unreadFlags = new boolean[capacity];
        ackLines = new String[capacity];
        msgLines = new Vector[capacity];
        for (int i = 0; i < capacity; i++) {
            ackLines[i] = new String();
            msgLines[i] = new Vector<>(1);
        }
        contacts = new Contact[capacity];
        contactFlags = new byte[capacity];
        numbers = new int[capacity];
        pendingLines = null;
        draftText = null;
        lastCommand = -1;
    }

    private void showAccountList() {
        if (AppRegistry.current == null) {
            return;
        }
        currentMessage = null;
        firstShow = true;
        canvas.updatesPending = false;
        listTop = canvas.layoutTitle(0, LangResources.uiLabels[43]);
        canvas.setListMode(true);
        if (null == this.selector) {
            this.selector = new SelectionList(canvas.getWidth(), canvas.getContentHeight(), canvas, (byte) 3, this, false, 0, true);
        }
        for (int i = 0; i < ChatState.count - 1; i++) {
            String name;
            if (isBlankOrPlaceholder(name = accounts[i][0])) {
                name = LangResources.uiLabels[130];
            }
            String status = null != accounts[i][5] && 0 != accounts[i][5].length() ? accounts[i][5] : "0";
            byte statusIndex = Byte.parseByte(status);
            this.selector.addRow((byte) i, (byte) toIconIndex(menuCodes[statusIndex]), (byte) 1, name);
        }
        if (AppState.startMode == 0 && ChatState.savedRow != 0 && !manualSelection) {
            ChatState.selectedRow = ChatState.savedRow - 1;
        }
        // Skip over empty account rows, looking at most up to the second row
        String name = accounts[ChatState.selectedRow][0];
        int row = ChatState.selectedRow;
        while (isBlankOrPlaceholder(name)) {
            row++;
            name = accounts[row][0];
            if (row > 1) {
                break;
            }
        }
        if (!isBlankOrPlaceholder(name)) {
            ChatState.selectedRow = row;
        }
        this.selector.select((byte) (!connected ? ChatState.selectedRow : historyCount));
        canvas.addComponent(this.selector, 0, listTop, 4);
        canvas.addSoftKey('\u00c4', (byte) 4);
        canvas.addSoftKey('\u00f0', (byte) 2);
        canvas.addSoftKey('\u00c4', (byte) 1);
        canvas.addSoftKey('\u00c5', (byte) 1);
        canvas.addSoftKey('k', (byte) 1);
        canvas.addSoftKey('\u000b', (byte) 1);
        canvas.addSoftKey('\u0003', (byte) 1);
        canvas.addSoftKey('\u0004', (byte) 1);
        canvas.addSoftKey('\u0001', (byte) 1);
        previousState = 31;
    }

    private void showForm(int mode, String title) {
        int labelIdx = 105;
        int fieldMaxLen = 64;
        canvas.form = new Form("");
        canvas.form.setCommandListener(this);
        canvas.form.setItemStateListener(this);
        if (session2.getState() != 4 && session2.getState() != 0 && session2.getState() != 1) {
            labelIdx = 215;
        }

        switch (mode) {
            case 0: {
                canvas.form.addCommand(canvas.submitCommand);
                canvas.form.addCommand(canvas.backCommand);
                canvas.form.setTitle(LangResources.uiLabels[labelIdx]);
                canvas.optionGroup = new ChoiceGroup(LangResources.xmsnLabels[0], ChoiceGroup.EXCLUSIVE);
                canvas.optionGroup.append(LangResources.xmsnLabels[1], null);
                canvas.optionGroup.append(LangResources.xmsnLabels[2], null);
                canvas.optionGroup.append(LangResources.xmsnLabels[3], null);
                canvas.optionGroup.setSelectedIndex(1, true);
                canvas.form.append(canvas.optionGroup);
                break;
            }

            case 1: {
                historyCount = selector.getSelectedIndex();
                connected = true;
                canvas.formTitle = title;
                canvas.form.addCommand(canvas.selectCommand);
                canvas.form.addCommand(canvas.backCommand);
                canvas.form.setTitle(LangResources.uiLabels[labelIdx]);

                String label = accounts[editIndex][0];
                int atIdx;
                if ((title.compareTo(LangResources.xmsnLabels[1]) == 0
                        || title.compareTo(LangResources.xmsnLabels[2]) == 0)
                        && (atIdx = label.indexOf('@')) > -1) {
                    label = label.substring(0, atIdx);
                }

                int fieldLabelIdx = "".equals(canvas.formTitle) ? 7 : 6;
                if (canvas.formTitle == null || canvas.formTitle.length() == 0) {
                    fieldMaxLen += 49;
                }

                canvas.inputField = new TextField(LangResources.xmsnLabels[fieldLabelIdx], label, fieldMaxLen, TextField.EMAILADDR);
                canvas.form.append(canvas.inputField);
                canvas.form.append(canvas.formTitle);

                String initPw = accounts[editIndex][1];
                String statusText = accounts[editIndex][2];
                choiceMode = Byte.parseByte(null != accounts[editIndex][5] && 0 != accounts[editIndex][5].length()
                        ? accounts[editIndex][5] : "0");

                canvas.secondaryInput = new TextField(
                    LangResources.xmsnLabels[10],
                    statusText.compareTo("0") != 0 ? initPw : "",
                    255, TextField.PASSWORD);
                canvas.form.append(canvas.secondaryInput);

                if (label.length() != 0) {
                    AppState.getDisplay().setCurrentItem(canvas.secondaryInput);
                }

                String lblTunnel = LangResources.uiLabels[67];
                String optText = LangResources.xmsnLabels[9];
                canvas.optionGroupB = new ChoiceGroup(lblTunnel, ChoiceGroup.MULTIPLE);
                canvas.optionGroupB.append(optText, null);
                canvas.optionGroupB.setSelectedIndex(0, statusText.compareTo("0") != 0);
                canvas.form.append(canvas.optionGroupB);

                lblTunnel = new StringBuffer().append(LangResources.uiLabels[195]).append(":").toString();
                optText = LangResources.uiLabels[195];
                canvas.optionGroupC = new ChoiceGroup(lblTunnel, ChoiceGroup.MULTIPLE);
                canvas.optionGroupC.append(optText, null);
                canvas.optionGroupC.setSelectedIndex(0, ChatState.savedRow == editIndex + 1);
                canvas.form.append(canvas.optionGroupC);

                lblTunnel = LangResources.uiLabels[235];
                canvas.optionGroupD = new ChoiceGroup(lblTunnel, ChoiceGroup.EXCLUSIVE);
                for (int i = 0; i < menuCodes.length; i++) {
                    int iconIndex = toIconIndex(menuCodes[i]);
                    // Icons are 17x17 cells laid out side by side in one strip
                    Image icon = Image.createImage(
                        AppState.iconImage,
                        iconIndex * 17, 0, 17, 17, 0);
                    String optLabel = LangResources.uiLabels[i + 118];
                    canvas.optionGroupD.append(optLabel, icon);
                }
                canvas.optionGroupD.setSelectedIndex(choiceMode, true);
                canvas.form.append(canvas.optionGroupD);
                break;
            }

            case 2: {
                canvas.formTitle = title;
                canvas.form.addCommand(canvas.backCommand);
                canvas.form.addCommand(canvas.saveCommand);
                canvas.form.setTitle(LangResources.uiLabels[labelIdx]);

                String name = "";
                int fieldLabelIdx = "".equals(canvas.formTitle) ? 7 : 6;
                canvas.inputField = new TextField(
                    LangResources.xmsnLabels[fieldLabelIdx], name, 64, TextField.EMAILADDR);
                canvas.form.append(canvas.inputField);
                canvas.form.append(canvas.formTitle);
                break;
            }

            default:
                break;
        }
        currentScreen = canvas.form;
        AppState.getDisplay().setCurrent(
            canvas.form);
    }

    private void showConfirmDialog() {
        String text = LangResources.xmsnLabels[43];
        String fullText = new StringBuffer()
            .append(LangResources.xmsnLabels[39])
            .append(text)
            .append(LangResources.xmsnLabels[40])
            .append(text)
            .append(LangResources.xmsnLabels[44])
            .append(LangResources.xmsnLabels[41])
            .toString();
        currentMenu.canvas = canvas;
        currentMenu.clear();
        int dialogId = currentMenu.show((byte) 1, 880,
            LangResources.xmsnLabels[16], fullText,
            AppState.combineCode('\u0406', (byte) 1),
            AppState.combineCode('\u0407', (byte) 4),
            null);
        currentMenu.dismiss(dialogId);
        handleCommand(currentState, (Object) null);
    }

    private void showPromptDialog() {
        String fullText = LangResources.xmsnLabels[48];
        currentMenu.canvas = canvas;
        currentMenu.clear();
        int dialogId = currentMenu.show((byte) 1, 881,
            LangResources.uiLabels[244], fullText,
            AppState.combineCode('\u0403', (byte) 1),
            -1,
            null);
        currentMenu.dismiss(dialogId);
        handleCommand(currentState, (Object) null);
    }

    private void showWarningDialog() {
        String fullText = LangResources.xmsnLabels[49];
        currentMenu.canvas = canvas;
        currentMenu.clear();
        int dialogId = currentMenu.show((byte) 1, 882,
            LangResources.uiLabels[167], fullText,
            AppState.combineCode('\u0403', (byte) 1),
            -1,
            null);
        currentMenu.dismiss(dialogId);
        handleCommand(currentState, (Object) null);
    }

    private void handleDialogResult() {
        String cmd;
        cmd = "";
        int type = currentMenu.getType();
        int posId = currentMenu.getResult();
        Object item = currentMenu.getData(posId);
        currentMenu.clear();

        switch (type) {
            case 880: {
                AppState.getDisplay()
                    .setCurrent(canvas);
                altMode = 0;
                int row = selector.getPosition();
                accounts[row][4] = "0";
                settings.update((byte) 1, row);
                processAction(AppState.combineCode('\u00c4', (byte) 0), 0);
                System.gc();
                break;
            }

            case 881:
                try {
                    AppState.getDisplay()
                        .setCurrent(canvas);
                    processAction(AppState.combineCode('\u00c4', (byte) 0), 0);
                    System.gc();
                } catch (Exception ex) {}
                break;

            case 883:
                resetState();
                currentMenu.reset();
                currentState = 31;
                previousState = 31;
                handleCommand(currentState, (Object) null);
                break;

            case 884:
                processAction(245, 0);
                handleCommand(currentState, (Object) null);
                break;

            case 893: {
                currentMenu.reset();
                byte state;
                if ((state = session2.getState()) != 2 && state != 0) {
                    if (state == 5 && DataSession.isFlagSet()) {
                        currentState = 15;
                        previousState = 15;
                        break;
                    }
                    currentState = 31;
                    previousState = 31;
                    break;
                }
                currentState = 15;
                previousState = 15;
                break;
            }

            case 899:
            {
                if (currentState == 20) {
                    cmd = formatNamesInBrackets(session2.getContactNames(contacts[currentSlot]));
                }
                currentMenu.reset();
                currentState = currentState == 14 ? 31 : currentState;
                break;
            }

            case 990:
            case 991: {
                String contact = (String) item;
                boolean viewNote;
                int newState = (viewNote = type == 991) ? 33 : 34;
                errorCode = viewNote ? 7 : 8;
                showErrorDialog(newState, 190, 600, (byte) 2);
                session2.addEntry(contact, viewNote);
                handleCommand(currentState, (Object) null);
                return;
            }

            case 996:
                firstRun = false;
                processAction(19, 0);
                break;

            default:
                break;
        }

        AppState.getDisplay()
            .setCurrent(canvas);
        if (type != 880 && type != 881) {
            handleCommand(currentState, (Object) cmd);
        }
    }

    private void handleCommand() {
        int type = currentMenu.getType();
        currentMenu.clear();

        switch (type) {
            case 111: {
                AppState.getDisplay().setCurrent(currentScreen);
                return;
            }

            case 880:
            case 883: {
                break;
            }

            case 885: {
                resetState();
                currentMenu.reset();
                currentState = 31;
                previousState = 31;
                break;
            }

            case 896: {
                LangResources.releaseHelp();
                handleEvent((byte) 45, new Integer(2010));
                return;
            }

            case 996: {
                firstRun = true;
                break;
            }

            default: {
                handleCommand(currentState, (Object) null);
                break;
            }
        }

        AppState.getDisplay()
            .setCurrent(canvas);
        handleCommand(currentState, (Object) null);
    }

    public final Displayable getDisplayable() {
        return currentScreen;
    }

    private void showErrorDialog(int newState, int idx, int i, byte b) {
        int dialogId = currentMenu
            .show((byte) 2, 995,
                LangResources.xmsnLabels[newState], LangResources.uiLabels[idx],
                -1, -1, null);
        handleCommand(currentState, (Object) null);
        currentMenu.setValue(dialogId, i);
        handleCommand(currentState, (Object) null);
    }

    private boolean hasSelectedSlot() {
        if (contactFlags == null) {
            return false;
        }
        for (int i = 0; i < contactFlags.length; i++) {
            if (contactFlags[i] == 1) {
                return true;
            }
        }
        return false;
    }

    private boolean isSpecialSlot() {
        boolean result = false;
        if (selectedStatus < 0) {
            selectedStatus = 1;
        }
        byte ch;
        if ((ch = menuCodes[selectedStatus >= 3 ? selectedStatus - 3 : selectedStatus]) == 3 || ch == 2) {
            result = true;
        }
        return result;
    }

    private void validateAndShow() {
        boolean allBlank = true;
        for (int i = 0; i < ChatState.count - 1; i++) {
            if (!isBlankOrPlaceholder(accounts[i][0])) {
                allBlank = false;
                break;
            }
        }

        boolean retry = ChatState.savedRow != 0 && !buddyListShown && !allBlank;

        handleCommand(31, (Object) null);
        if (!retry) {
            AppState.getDisplay().setCurrent(
                canvas);
        }
    }

    public final void itemStateChanged(Item sender) {
        if (canvas != null) {
            canvas.touch();
        }
    }

    // Maps a status code to its icon column in the icon strip
    public static int toIconIndex(int code) {
        switch (code) {
            case 2:
                return 1;
            case 3:
                return 2;
            case 4:
            case 8:
                return 3;
            case 5:
            case 6:
            case 7:
            case 9:
                return 4;
            case 10:
                return 20;
            default:
                return 0;
        }
    }
}
