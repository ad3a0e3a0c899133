package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class AccountForm implements CommandListener, ItemStateListener {
    private int pendingAction;
    public static final byte[] byteTable;
    private int listTop;
    private int listBottom;
    public static int activeCount;
    public Vector items;
    private String[][] entries;
    public int mode;
    public boolean editing;
    public static boolean active;
    private static boolean lastEntry;
    public static boolean exitRequested;
    public static boolean connected;
    public static boolean cancelled;
    public static boolean exiting;
    private boolean profileLocked;
    public static boolean forceRefresh;
    private static boolean cancelled2;
    private int retryCount;
    public static boolean autoSelect;
    public static boolean returnToSettings;
    private static int encoding;
    private int selectedIndex;
    public Contact[] accounts;
    private int[] accountFlags;
    public int currentState;
    private BaseItem[] activeItems;
    private int profileIndex;
    public int dirtyFlag;
    public int lineLimit;
    private String buffer;
    private String bodyText;
    private String errorMessage;
    private boolean running;
    private int previousState;
    private byte[] slotUsed;
    private byte cursor2;
    private int[] boolChoices;
    private int currentItem;
    private int stepIndex;
    private int scrollPos;
    public ConnectionTask formatter;
    public byte displayMode;
    public int progressKind;
    private int confirmedAction;
    private Vector[] slotLists;
    private String[] slotNames;
    private InfoPanel canvasInfo;
    private int lastIndex;
    public MsnSession accountManager;
    private MessageQueue[] slotItems;
    public static boolean autoLoad = true;
    public boolean inMenu = false;
    public static ScreenStack alertManager;
    private int nextScreen;
    private int savedSelection;
    private int savedScroll;
    private int previousSlot;
    public byte encodingMode;
    private MessageEditor menuItem;
    private MessageEditor activeTranscript;
    private int[] activeStepTable;
    public static String appName;
    public String displayName;
    public String entryValue;
    private int defaultSlot;
    public RecordStorage settings;
    private Vector[] slotPending;
    private Vector[] slotHistory;
    public MenuCanvas canvas;
    public ListPanel cursor;

    public final void handleEvent(int eventId, int arg) {
        char kind;
        l1: {
            l2: switch (kind = AppUtil.toChar(eventId)) {
                case '\u0001':
                case '\f':
                case '\u0013':
                case '\u00cc':
                    break l1;
                case '\u0002':
                    return;
                case '\u0003':
                    showScreen(6, (Object) null);
                    return;
                case '\u0004':
                    showScreen(7, (Object) null);
                    return;
                case '\u0005':
                    if (nextScreen == 20) {
                        showScreen(20, (Object) formatTitle(joinContactNames(accountManager.contactsOf(slotItems[selectedIndex]))));
                        return;
                    }
                    if (nextScreen == 14 && this.currentState == 22 && accountManager.sessionState != 2) {
                        formatter.setOnline(false);
                        showScreen(31, (Object) null);
                        return;
                    }
                    if (this.currentState == 22 && accountManager.sessionState == 5) {
                        showScreen(nextScreen, (Object) null);
                    } else {
                        if (this.currentState == 22 && accountManager.sessionState != 2) {
                            if (0 == accountManager.pendingCount && accountManager.reconnecting) {
                                showScreen(47, (Object) null);
                                return;
                            }
                            showScreen(31, (Object) null);
                            return;
                        }
                        if (this.currentState == 7) {
                            Localization.reload(Localization.currentLanguage());
                            RecordStorage.refresh();
                            showScreen(nextScreen, (Object) null);
                            return;
                        }
                    }
                    switch (this.currentState) {
                        case 6:
                            if (pendingAction != -1) {
                                confirmedAction = pendingAction;
                                pendingAction = -1;
                                showScreen(6, (Object) null);
                                return;
                            }
                            confirmedAction = 0;
                            Localization.reset();
                            showScreen(nextScreen, (Object) null);
                            return;
                        case 8:
                            showScreen(previousState, (Object) null);
                            return;
                        case 20:
                            if (this.canvas.editorVisible) {
                                this.canvas.resetKeys();
                                if (menuItem.text != null && menuItem.text.length() != 0) {
                                    this.canvas.bindKeyChar('\u000f', (byte) 4);
                                } else {
                                    this.canvas.bindKeyChar('^', (byte) 4);
                                }
                                this.canvas.bindKeyChar('I', (byte) 1);
                                this.canvas.bindKeyChar('\u0010', (byte) 1);
                                this.canvas.bindKeyChar('\u0011', (byte) 1);
                                this.canvas.bindKeyChar('\u0013', (byte) 1);
                                if (stepIndex < 0) {
                                    stepIndex = 1;
                                }
                                int step;
                                if ((step = activeStepTable[stepIndex]) != 3 && step != 2) {
                                    this.canvas.bindKeyChar('H', (byte) 1);
                                    this.canvas.bindKeyChar('H', (byte) 2);
                                }
                                this.canvas.bindKeyChar('^', (byte) 1);
                                this.canvas.setGridMode(false);
                                this.canvas.setHeader(0, formatTitle(joinContactNames(accountManager.contactsOf(slotItems[selectedIndex]))));
                                return;
                            }
                            break l2;
                        case 21:
                            showScreen(20, (Object) joinContactNames(accountManager.contactsOf(slotItems[selectedIndex])));
                            return;
                        case 27:
                            showScreen(26, (Object) null);
                            return;
                        case 32:
                            {
                                editing = true;
                                int offset = 4 * profileIndex;
                                int screen;
                                if (lineLimit == 1) {
                                    screen = 0;
                                } else {
                                    screen = 1;
                                }
                                String address = (String) items.elementAt(offset);
                                String password = (String) items.elementAt(offset + 1);
                                RecordStorage.screens[screen].displayName = address;
                                RecordStorage.screens[screen].entryValue = password;
                                String modeFlag = (String) items.elementAt(offset + 2);
                                String colorFlag = (String) items.elementAt(offset + 3);
                                if (modeFlag.compareTo("0") == 0) {
                                    RecordStorage.screens[screen].mode = 0;
                                } else {
                                    RecordStorage.screens[screen].mode = 1;
                                }
                                if (colorFlag.compareTo("0") == 0) {
                                    RecordStorage.screens[screen].defaultColor = 0;
                                } else {
                                    RecordStorage.screens[screen].defaultColor = 1;
                                }
                                showScreen(31, (Object) null);
                                return;
                            }
                        case 34:
                            running = false;
                            showScreen(15, (Object) null);
                            return;
                        case 36:
                        case 50:
                            AppUtil.exitWithoutSignOut = 0;
                            break;
                        case 37:
                            break;
                        case 48:
                            showScreen(8, (Object) null);
                            return;
                        case 49:
                            showScreen(nextScreen, (Object) null);
                            return;
                        default:
                            showScreen(nextScreen, (Object) null);
                            return;
                    }
                    this.canvas.restoreView();
                    autoLoad = true;
                    showScreen(nextScreen, (Object) null);
                    return;
                case '\u0006':
                case '\u00c9':
                case '\u00cb':
                    {
                        if (this.currentState == 26) {
                            int selected = canvasInfo.getSelectedIndex();
                            int slot;
                            for (slot = 0; slot < slotItems.length; slot++) {
                                if (slotUsed[slot] == 1 && slotItems[slot] == activeItems[selected]) {
                                    selectedIndex = slot;
                                    break;
                                }
                            }
                            if (slot >= slotItems.length) {
                                new StringBuffer().append("UIA: ").append(slot).toString();
                                return;
                            }
                            activeItems = null;
                            ((BaseItem) slotItems[selectedIndex]).enabled = false;
                            showScreen(20, (Object) formatTitle(joinContactNames(accountManager.contactsOf(slotItems[selectedIndex]))));
                            return;
                        }
                        currentItem = canvasInfo.getSelectedIndex();
                        if (!accounts[currentItem].isAvailable()) {
                            return;
                        }
                        String name = accounts[currentItem].accountName;
                        if (accountManager.contactCount(name) == 2 && !canSend(name)) {
                            return;
                        }
                        if (accountManager.contactCount(name) != 2 || canSend(name)) {
                            int needsNewChat = 1;
                            Vector vector = findUsedSlotsByName(name);
                            int index = 0;
                            while (index < vector.size()) {
                                MessageQueue queue = (MessageQueue) vector.elementAt(index);
                                Contact[] contacts;
                                // Group chats are skipped; an existing one-to-one chat is reused.
                                if ((contacts = accountManager.contactsOf(queue)) != null && contacts.length > 1) {
                                    index++;
                                    continue;
                                }
                                needsNewChat = 0;
                                for (int slot = 0; slot < slotItems.length; slot++) {
                                    if (queue == slotItems[slot]) {
                                        selectedIndex = slot;
                                        break;
                                    }
                                }
                                ((BaseItem) queue).enabled = false;
                                showScreen(20, (Object) formatTitle(joinContactNames(accountManager.contactsOf(slotItems[selectedIndex]))));
                                break;
                            }
                            if (needsNewChat != 0) {
                                if (!accounts[currentItem].isAvailable()) {
                                    return;
                                }
                                if (Runtime.getRuntime().freeMemory() < 10240L) {
                                    errorMessage = null;
                                    bodyText = Localization.labels[26];
                                    showScreen(22, (Object) null);
                                    return;
                                }
                                selectedIndex = findFreeSlot();
                                if (selectedIndex < 0) {
                                    errorMessage = "";
                                    bodyText = Localization.labels[26];
                                    showScreen(22, (Object) null);
                                    cursor2 = (byte) getEffectiveCount();
                                    return;
                                }
                                try {
                                    slotItems[selectedIndex] = accountManager.openChat(name);
                                    if (slotItems[selectedIndex] == null) {
                                        slotUsed[selectedIndex] = 0;
                                        errorMessage = Localization.labels[27];
                                        bodyText = Localization.labels[28];
                                        showScreen(22, (Object) null);
                                        return;
                                    }
                                } catch (Exception e) {}
                                this.canvas.setHeader(0, Localization.labels[29]);
                                this.canvas.setMessage("", Localization.labels[30]);
                                this.canvas.resetKeys();
                                ((Canvas) this.canvas).repaint();
                                ((Canvas) this.canvas).serviceRepaints();
                                showScreen(20, (Object) formatTitle(joinContactNames(accountManager.contactsOf(slotItems[selectedIndex]))));
                            }
                            return;
                        }
                        return;
                    }
                case '\u0007':
                    if (accountManager.sessionState != 4) {
                        this.canvas.nameField = null;
                        showScreen(19, (Object) null);
                        return;
                    }
                    errorMessage = "";
                    bodyText = Localization.messages[10];
                    showScreen(22, (Object) null);
                    return;
                case '\b':
                    if (accountManager.sessionState != 4) {
                        buildScreen(0, "");
                        return;
                    }
                    errorMessage = "";
                    bodyText = Localization.messages[10];
                    showScreen(22, (Object) null);
                    return;
                case '\t':
                    if (accountManager.sessionState != 4) {
                        currentItem = canvasInfo.getSelectedIndex();
                        if (currentItem >= 0) {
                            showScreen(18, (Object) null);
                        }
                        return;
                    }
                    errorMessage = "";
                    bodyText = Localization.messages[10];
                    showScreen(22, (Object) null);
                    return;
                case '\n':
                case '\u00b6':
                case '\u00bb':
                case '\u00d5':
                case '\u00d6':
                    {
                        if ((kind == '\u00b6' || kind == '\u00bb') && canvasInfo != null) {
                            savedSelection = canvasInfo.getSelectedIndex();
                            savedScroll = canvasInfo.scrollOffset;
                        }
                        int selected;
                        if ((selected = canvasInfo.getSelectedIndex()) > -1) {
                            String name = accounts[selected].accountName;
                            boolean blocked = MsnSession.isBlocked(accounts[selected]);
                            canvasInfo.setMarked(selected, blocked);
                            int titleIndex;
                            int textIndex;
                            int alertId;
                            if (blocked) {
                                titleIndex = 187;
                                textIndex = 188;
                                alertId = 990;
                            } else {
                                titleIndex = 182;
                                textIndex = 183;
                                alertId = 991;
                            }
                            if (kind != '\u00d5' && kind != '\u00d6') {
                                autoLoad = false;
                            }
                            alertManager.showAlert((byte) 5, alertId, Localization.labels[titleIndex],
                                    new StringBuffer().append(Localization.labels[textIndex]).append(" ").append(name).toString(),
                                    AppUtil.combineChars('\u0403', (byte) 1), AppUtil.combineChars('\u0404', (byte) 4), name);
                            showScreen(this.currentState, (Object) null);
                            return;
                        }
                        break;
                    }
                case '\u000b':
                    previousState = this.currentState;
                    showScreen(8, (Object) null);
                    return;
                case '\u000e':
                    switch (this.currentState) {
                        case 8:
                            {
                                int[] values = canvasInfo.getValueArray();
                                int row = 0;
                                int column = 0;
                                RecordStorage.secondaryStatus = values[1];
                                RecordStorage.quinaryStatus = values[0];
                                RecordStorage.septenaryStatus = values[2];
                                RecordStorage.quaternaryStatus = values[3];
                                commandAction(this.canvas.resetCommand, this.canvas);
                                break l2;
                            }
                        case 19:
                            try {
                                int stepActive = 0;
                                int nameValid = 0;
                                stepIndex = canvasInfo.getSelectedIndex();
                                if (stepIndex >= 3) {
                                    int step = activeStepTable[stepIndex - 3];
                                    stepIndex -= 3;
                                    if (step == 2) {
                                        step = 3;
                                    }
                                    if (accountManager.hasActiveEntry((byte) step)) {
                                        stepActive = 1;
                                    }
                                }
                                if (this.canvas.nameField != null) {
                                    if (accountManager.isValidUserName(this.canvas.nameField.getString())) {
                                        AppUtil.counter--;
                                        nameValid = 1;
                                    }
                                } else if (accountManager.isValidUserName(accountManager.getAccountName())) {
                                    AppUtil.counter--;
                                    nameValid = 1;
                                }
                                if (nameValid != 0 && stepActive != 0) {
                                    inMenu = true;
                                } else {
                                    inMenu = false;
                                }
                                if (nameValid != 0 || stepActive != 0) {
                                    progressKind = 3;
                                    sendAndNotify(38, 190, 600, (byte) 2);
                                    AppUtil.counter++;
                                }
                            } catch (Exception e) {}
                            IdleTimer.restart();
                            break;
                        default:
                            break;
                    }
                    return;
                case '\u000f':
                    if (menuItem != null) {
                        menuItem.refresh();
                    }
                    if (menuItem.inputLength() == 0) {
                        if (buffer == null || buffer.length() == 0) {
                            this.canvas.bindKeyChar('^', (byte) 4);
                        }
                        return;
                    }
                    break;
                case '\u0010':
                    {
                        if (menuItem != null) {
                            menuItem.suspendInput();
                        }
                        this.canvas.resetKeys();
                        this.canvas.bindKeyChar('\u0017', (byte) 1);
                        this.canvas.bindKeyChar('\u007f', (byte) 2);
                        this.canvas.bindKeyChar('\u0005', (byte) 4);
                        this.canvas.setHeader(0, Localization.labels[16]);
                        this.canvas.setGridMode(true);
                        activeTranscript = menuItem;
                        return;
                    }
                case '\u0011':
                    showScreen(21, (Object) null);
                    return;
                case '\u0012':
                    if (accountManager.sessionState != 0 && this.currentState != 7 && this.currentState != 6) {
                        showScreen(26, (Object) null);
                        return;
                    }
                    break;
                case '\u0014':
                    if (this.currentState == 34) {
                        return;
                    }
                    if (this.currentState == 27) {
                        this.scrollPos += arg > 0 ? 1 : -1;
                    } else {
                        int selected = canvasInfo.getSelectedIndex();
                        if (this.currentState == 26) {
                            for (int slot = 0; slot < slotItems.length; slot++) {
                                if (slotUsed[slot] == 1 && slotItems[slot] == activeItems[selected]) {
                                    selectedIndex = slot;
                                    break;
                                }
                            }
                        }
                        this.scrollPos = 0;
                    }
                    showScreen(27, (Object) Localization.labels[202]);
                    return;
                case '\u0015':
                    if (isValidEmail(displayName) && entryValue.length() != 0) {
                        handleEvent(AppUtil.combineChars('J', (byte) 0), -1);
                        if (!RecordStorage.screens[0].hasSavedLogin) {
                            return;
                        }
                        if (slotItems == null) {
                            return;
                        }
                        for (int slot = 0; slot < slotItems.length; slot++) {
                            slotItems[slot] = null;
                            slotUsed[slot] = 0;
                            boolChoices[slot] = 0;
                        }
                        this.canvas.resetKeys();
                        this.canvas.bindKeyChar('\u0016', (byte) 4);
                        this.canvas.setMode(5);
                        savedSelection = 0;
                        savedScroll = 0;
                        canvasInfo = null;
                        int count = 0;
                        if (RecordStorage.screens[0].hasSavedLogin) {
                            ((ConnectionTask) formatter).listener = this;
                            formatter.sendMessage(displayName, entryValue);
                        }
                        return;
                    }
                    handleEvent(AppUtil.combineChars('\u0002', (byte) 1), 0);
                    return;
                case '\u0016':
                    switch (this.currentState) {
                        case 14:
                            if (accountManager.sessionState == 2 || this.canvas.progress >= 50) {
                                accountManager.cancelLogin();
                            }
                            forceRefresh = false;
                            break;
                        case 16:
                            this.canvas.setMode(0);
                        case 47:
                            if (accountManager.reconnecting) {
                                accountManager.reconnecting = false;
                                accountManager.restart();
                                showScreen(14, (Object) null);
                                break l2;
                            }
                            if (active) {
                                active = false;
                                handleEvent(AppUtil.combineChars('\f', (byte) 0), 0);
                                break l2;
                            }
                            if (accountManager.hasContacts()) {
                                showScreen(15, (Object) null);
                                break l2;
                            }
                            showScreen(31, (Object) null);
                        default:
                            return;
                        case 18:
                        case 33:
                            showScreen(nextScreen, (Object) null);
                            break l2;
                        case 19:
                            this.currentState = nextScreen;
                            showScreen(nextScreen, (Object) null);
                            break l2;
                        case 24:
                            break;
                    }
                    formatter.setOnline(false);
                    if (RecordStorage.profileCount() > 1) {
                        showScreen(35, (Object) null);
                        break;
                    }
                    showScreen(31, (Object) null);
                    break;
                case '\u0017':
                case '1':
                case '\u007f':
                    switch (this.currentState) {
                        case 6:
                            if (canvasInfo != null) {
                                pendingAction = canvasInfo.getSelectedIndex();
                                showScreen(6, (Object) null);
                            }
                            break;
                        case 18:
                            break l2;
                        case 19:
                            {
                                stepIndex = canvasInfo.getSelectedIndex();
                                if (stepIndex == 1) {
                                    int event = AppUtil.combineChars('\u00d2', (byte) 0);
                                    stepIndex -= 3;
                                    handleEvent(event, 0);
                                    break l2;
                                }
                                int flag = 0;
                                break l2;
                            }
                        case 20:
                            {
                                int event = AppUtil.combineChars('\u0005', (byte) 4);
                                insertMarker(this.canvas.getSelectedIndex());
                                handleEvent(event, 0);
                                activeTranscript = null;
                                break l2;
                            }
                        case 21:
                            {
                                int selected = canvasInfo.getSelectedIndex();
                                String name = accounts[selected].accountName;
                                accountManager.sendMessage(slotItems[selectedIndex], name);
                                showScreen(nextScreen, (Object) formatTitle(joinContactNames(accountManager.contactsOf(slotItems[selectedIndex]))));
                                accounts = null;
                                break l2;
                            }
                        case 28:
                            autoLoad = false;
                            handleEvent(19, 0);
                            break l2;
                        case 31:
                            {
                                int index = cursor.selectedIndex;
                                cursor.select((byte) index);
                                handleEvent(AppUtil.combineChars('J', (byte) 0), index);
                                break l2;
                            }
                        case 33:
                            {
                                int flag = 0;
                                activeCount = cursor.selectedIndex;
                                autoSelect = true;
                                if (lastIndex == this.dirtyFlag) {
                                    RecordStorage.screens[0].displayName = "";
                                    RecordStorage.screens[0].entryValue = "";
                                    RecordStorage.screens[0].mode = 0;
                                    RecordStorage.screens[0].encodingMode = 1;
                                    this.settings.saveEntry((byte) 1, -1, (byte) 0, "", "", (byte) 0, (byte) 1);
                                }
                                entries[this.dirtyFlag][0] = "";
                                entries[this.dirtyFlag][1] = "";
                                entries[this.dirtyFlag][2] = "0";
                                entries[this.dirtyFlag][3] = "0";
                                entries[this.dirtyFlag][4] = "1";
                                this.settings.saveEntry((byte) 1, this.dirtyFlag, (byte) 0, "", "", (byte) 0, (byte) 1);
                                if (RecordStorage.senaryStatus == this.dirtyFlag + 1) {
                                    RecordStorage.senaryStatus = 0;
                                    this.settings.saveStatusRecord((byte) RecordStorage.primaryStatus,
                                            (byte) RecordStorage.tertiaryStatus, (byte) RecordStorage.quinaryStatus,
                                            (byte) RecordStorage.quaternaryStatus, (byte) RecordStorage.secondaryStatus,
                                            (byte) RecordStorage.senaryStatus, (byte) RecordStorage.septenaryStatus);
                                }
                                showScreen(nextScreen, (Object) null);
                                break l2;
                            }
                        case 36:
                            handleEvent(12, 0);
                            break l2;
                        case 37:
                            handleEvent(10, 0);
                            showScreen(15, (Object) null);
                            break l2;
                        case 42:
                            this.canvas.refreshList();
                            showScreen(42, (Object) null);
                            break l2;
                        case 50:
                            if (AppUtil.exitWithoutSignOut == 1) {
                                handleEvent(233, 0);
                                break l2;
                            }
                            handleEvent(1, 0);
                            break l2;
                        default:
                            break;
                    }
                    return;
                case 'F':
                    if (this.currentState == 27) {
                        handleEvent(AppUtil.combineChars('\u0014', (byte) 0), 1);
                        return;
                    }
                    if (--cursor2 < 0) {
                        cursor2 = (byte) getEffectiveCount();
                    }
                    showScreen(15, (Object) null);
                    return;
                case 'G':
                    if (this.currentState == 27) {
                        handleEvent(AppUtil.combineChars('\u0014', (byte) 0), 1);
                        return;
                    }
                    if (++cursor2 > getEffectiveCount()) {
                        cursor2 = 0;
                    }
                    showScreen(15, (Object) null);
                    return;
                case 'H':
                case 'd':
                    if (this.currentState == 6) {
                        return;
                    }
                    if (this.currentState != 15 && this.currentState != 26) {
                        boolean local;
                        String text;
                        if (local = isStepComplete()) {
                            text = Localization.notices[28];
                        } else if (kind == 'd') {
                            text = "<ding>";
                        } else {
                            text = formatContactList(menuItem.text, menuItem.getFormat());
                        }
                        if (text != null && text.length() != 0) {
                            ItemGroup group = accountManager.chatOf(slotItems[selectedIndex]);
                            Vector members = null;
                            if (group != null) {
                                members = group.items;
                            }
                            int status = 0;
                            int canSendNow = 1;
                            if (group != null && members != null) {
                                for (int index = 0; index < members.size(); index++) {
                                    Contact contact;
                                    if ((contact = (Contact) members.elementAt(index)).kind == 2) {
                                        status = 2;
                                    }
                                    if (!accountManager.isReachable(contact)) {
                                        canSendNow = 1;
                                        status = 1;
                                    } else if (!contact.isAvailable()) {
                                        canSendNow = 0;
                                    }
                                }
                            } else if (slotItems[selectedIndex].offline) {
                                canSendNow = 0;
                            } else {
                                canSendNow = 1;
                            }
                            int sent = 0;
                            if (!local) {
                                if (canSendNow != 0) {
                                    sent = accountManager.sendText(slotItems[selectedIndex], text);
                                }
                                if (kind == 'd') {
                                    text = Localization.labels[101];
                                } else {
                                    menuItem.clear();
                                    this.canvas.bindKeyChar('^', (byte) 4);
                                }
                            }
                            // Append the delivery notice when the message could not go out normally.
                            if (status == 2 || canSendNow == 0 || sent != 0) {
                                String withBreak = new StringBuffer().append(text).append("\r\n").toString();
                                text = new StringBuffer().append(withBreak).append(Localization.labels[40]).toString();
                                menuItem.clear();
                                slotNames[selectedIndex] = "";
                                slotLists[selectedIndex].removeAllElements();
                            }
                            String[] lines;
                            if (kind != 'd' && !local) {
                                String[] parts;
                                lines = new String[(parts = AppUtil.splitLines(text)).length + 1];
                                String sender = formatter.readLine();
                                lines[0] = new StringBuffer().append('\u0001')
                                        .append(AppUtil.wrapText(sender, AppUtil.textFont, Localization.labels[24], encoding))
                                        .toString();
                                for (int index = 0; index < parts.length; index++) {
                                    lines[index + 1] = parts[index];
                                }
                            } else {
                                String[] parts;
                                lines = parts = AppUtil.splitLines(new StringBuffer().append('\u0002').append(text).toString());
                            }
                            wrapText(lines, selectedIndex, encoding, AppUtil.textFont);
                            menuItem.setHistory(slotHistory[selectedIndex], slotPending[selectedIndex], false);
                            menuItem.clear();
                            slotNames[selectedIndex] = "";
                            slotLists[selectedIndex].removeAllElements();
                            return;
                        }
                        return;
                    }
                    handleEvent(AppUtil.combineChars('f', (byte) 1), 0);
                    return;
                case 'I':
                    buildForm((Object) null);
                    return;
                case 'J':
                    if (returnToSettings) {
                        nextScreen = 31;
                        this.currentState = 31;
                        returnToSettings = false;
                    }
                    this.settings.setStatus((byte) 1, (byte) cursor.selectedIndex);
                    switch (this.currentState) {
                        case 6:
                            if (canvasInfo != null) {
                                pendingAction = canvasInfo.getSelectedIndex();
                                showScreen(6, (Object) null);
                            }
                            break;
                        case 8:
                        case 31:
                            break l2;
                        case 15:
                            {
                                int selected;
                                if ((selected = canvasInfo.getSelectedIndex()) < 0) {
                                    break l2;
                                }
                                Vector slots;
                                if ((slots = findSlotsByName(accounts[selected].accountName)).isEmpty()
                                        && accountManager.presenceCode == 2) {
                                    break;
                                }
                                if (accountManager.presenceCode == 3) {
                                    break l2;
                                }
                                handleEvent(AppUtil.combineChars('\u0006', (byte) 0), 0);
                                break l2;
                            }
                        case 19:
                        case 21:
                            handleEvent(AppUtil.combineChars('\u0017', (byte) 1), 0);
                            break l2;
                        case 26:
                            {
                                int selected;
                                if ((selected = canvasInfo.getSelectedIndex()) < 0) {
                                    break l2;
                                }
                                int position = 0;
                                for (int slot = 0; slot < slotItems.length; slot++) {
                                    if (slotItems[slot] != null) {
                                        if (position == selected) {
                                            break;
                                        }
                                        position++;
                                    }
                                }
                                Vector slots;
                                if ((slots = findSlotsByName(accounts[position].accountName)).isEmpty()
                                        && accountManager.presenceCode == 2) {
                                    break;
                                }
                                if (accountManager.presenceCode == 3) {
                                    break l2;
                                }
                                handleEvent(AppUtil.combineChars('\u0006', (byte) 0), 0);
                                break l2;
                            }
                        case 32:
                        case 35:
                            {
                                int offset = 4 * cursor.selectedIndex;
                                String address = (String) items.elementAt(offset);
                                String password = (String) items.elementAt(offset + 1);
                                if (isEmptyOrDefault(address)) {
                                    return;
                                }
                                editing = true;
                                profileIndex = cursor.selectedIndex;
                                this.dirtyFlag = arg;
                                if (isValidEmail(address) && isValidUserName(password)) {
                                    int screen;
                                    if (lineLimit == 1) {
                                        screen = 0;
                                    } else {
                                        screen = 1;
                                    }
                                    RecordStorage.screens[screen].displayName = address;
                                    RecordStorage.screens[screen].entryValue = password;
                                    String modeFlag;
                                    if ((modeFlag = (String) items.elementAt(offset + 2)).compareTo("0") == 0) {
                                        RecordStorage.screens[screen].mode = 0;
                                    } else {
                                        RecordStorage.screens[screen].mode = 1;
                                    }
                                    String colorFlag;
                                    if ((colorFlag = (String) items.elementAt(offset + 3)).compareTo("0") == 0) {
                                        RecordStorage.screens[screen].defaultColor = 0;
                                    } else {
                                        RecordStorage.screens[screen].defaultColor = 1;
                                    }
                                    RecordStorage.screens[screen].hasSavedLogin = true;
                                    if (this.currentState == 35) {
                                        this.settings.applyMode(displayMode);
                                        break;
                                    }
                                    showScreen(31, (Object) null);
                                    break l2;
                                }
                                if (isValidEmail(address)) {
                                    buildForm((Object) null);
                                }
                                break l2;
                            }
                        default:
                            break;
                    }
                    return;
                case 'N':
                    buildForm((Object) null);
                    return;
                case '^':
                    showScreen(15, (Object) null);
                    return;
                case 'f':
                case 'i':
                    lineLimit = 1;
                    showScreen(32, (Object) null);
                    return;
                case 'j':
                    editing = false;
                    this.dirtyFlag = cursor.selectedIndex;
                    buildForm((Object) null);
                    return;
                case 'k':
                    {
                        this.dirtyFlag = cursor.selectedIndex;
                        String address;
                        if (!isEmptyOrDefault(address = entries[this.dirtyFlag][0])) {
                            showScreen(33, (Object) null);
                            return;
                        }
                        break;
                    }
                case 'l':
                    this.settings.commit();
                    return;
                case 'm':
                    if (menuItem == null) {
                        return;
                    }
                    if (menuItem.text != null && menuItem.text.length() != 0) {
                        this.canvas.bindKeyChar('\u000f', (byte) 4);
                        return;
                    }
                    this.canvas.bindKeyChar('^', (byte) 4);
                    break;
                case '~':
                    this.scrollPos = 0;
                    showScreen(34, (Object) Localization.labels[202]);
                    return;
                case '\u009a':
                    {
                        int option = cursor.getSelectedOption();
                        int target = 0;
                        switch (option) {
                            case 1:
                                target = 105;
                                break;
                            default:
                                break;
                        }
                        handleEvent(AppUtil.combineChars((char) target, (byte) 1), 0);
                        return;
                    }
                case '\u00ad':
                case '\u00ee':
                    {
                        formatter.setOnline(false);
                        exiting = true;
                        this.settings.commit();
                        if (RecordStorage.screens[0].formatter.isBusy()) {
                            showScreen((byte) 26, (Object) null);
                            return;
                        }
                        Launcher.launch(appName, AppUtil.getLaunchArgs());
                        int flag = 0;
                        return;
                    }
                case '\u00b8':
                    buildForm(new Integer(5));
                    return;
                case '\u00b9':
                    {
                        sendAndNotify(36, 208, 300, (byte) 2);
                        accountManager.synchronize();
                        return;
                    }
                case '\u00c4':
                    {
                        active = false;
                        forceRefresh = true;
                        int index = cursor.selectedIndex;
                        lastEntry = true;
                        if (index < 0) {
                            index = 0;
                        }
                        int missing = 0;
                        if (entries[index][0].length() == 0) {
                            missing = 1;
                        }
                        if (AppUtil.exitWithoutSignOut == 0 && (entries[index][1] == null || entries[index][1].length() == 0)
                                && !cancelled2) {
                            missing = 1;
                        }
                        if (missing != 0) {
                            handleEvent(AppUtil.combineChars('\u00d7', (byte) 0), cursor.selectedIndex);
                            return;
                        }
                        encodingMode = Byte.parseByte(entries[index][4]);
                        if (profileLocked && RecordStorage.senaryStatus == index + 1) {
                            Form form = new Form(Localization.labels[43]);
                            Displayable displayable = form;
                            form.append(Localization.messages[57]);
                            if (!cancelled) {
                                displayable.addCommand(this.canvas.retryCommand);
                                displayable.setCommandListener(this);
                                AppUtil.getDisplay().setCurrent(displayable);
                                return;
                            }
                            cancelled = false;
                            commandAction(this.canvas.retryCommand, this.canvas);
                            return;
                        }
                        if (encodingMode == 1) {
                            showConfirmDialog();
                            return;
                        }
                        lastIndex = index;
                        RecordStorage.screens[0].displayName = entries[lastIndex][0];
                        RecordStorage.screens[0].entryValue = entries[lastIndex][1];
                        RecordStorage.screens[0].mode = Integer.parseInt(entries[lastIndex][2]);
                        RecordStorage.screens[0].defaultColor = Integer.parseInt(entries[lastIndex][3]);
                        RecordStorage.screens[0].hasSavedLogin = true;
                        this.settings.setStatus((byte) 1, (byte) lastIndex);
                        this.settings.saveEntry((byte) 1, -1, (byte) RecordStorage.screens[0].mode,
                                RecordStorage.screens[0].displayName, RecordStorage.screens[0].entryValue,
                                (byte) RecordStorage.screens[0].defaultColor, encodingMode);
                        resetSlots();
                        for (int slot = 0; slot < slotItems.length; slot++) {
                            slotItems[slot] = null;
                            slotUsed[slot] = 0;
                            boolChoices[slot] = 0;
                        }
                        showScreen(14, (Object) null);
                        this.canvas.resetKeys();
                        this.canvas.bindKeyChar('\u0016', (byte) 4);
                        ((ConnectionTask) formatter).listener = this;
                        formatter.sendMessage(RecordStorage.screens[0].displayName, RecordStorage.screens[0].entryValue);
                        // A profile that does not remember its password drops it after signing in.
                        if (Integer.parseInt(entries[lastIndex][2]) == 0) {
                            entries[index][1] = "";
                        }
                        cancelled2 = false;
                        AppUtil.getDisplay().setCurrent(this.canvas);
                        return;
                    }
                case '\u00c5':
                case '\u00d7':
                    {
                        if (kind == '\u00c5') {
                            lastEntry = false;
                        }
                        if (arg != 0) {
                            this.dirtyFlag = arg;
                        } else if (lastEntry) {
                            this.dirtyFlag = cursor.selectedIndex;
                        } else {
                            this.dirtyFlag = cursor.selectedIndex;
                        }
                        String address;
                        if (!isEmptyOrDefault(address = entries[this.dirtyFlag][0])) {
                            buildScreen(1, "");
                            return;
                        }
                        buildScreen(0, "");
                        return;
                    }
                case '\u00c6':
                    confirmRemoval();
                    return;
                case '\u00ca':
                    {
                        int event;
                        switch (this.currentState) {
                            case 15:
                                event = AppUtil.combineChars('~', (byte) 0);
                                break;
                            case 26:
                                event = AppUtil.combineChars('\u0014', (byte) 0);
                                break;
                            default:
                                return;
                        }
                        handleEvent(event, 0);
                        return;
                    }
                case '\u00cd':
                case '\u00d4':
                    alertManager.removeCurrent();
                    handleEvent(AppUtil.combineChars('\u0005', (byte) 1), 0);
                    if (alertManager.isEmpty()) {
                        AppUtil.getDisplay().setCurrent(this.canvas);
                    }
                    showScreen(nextScreen, (Object) null);
                    return;
                case '\u00d2':
                    buildForm(new Integer(6));
                    return;
                case '\u00d3':
                    if (selectedIndex > -1) {
                        showScreen(49, (Object) null);
                        return;
                    }
                    break;
                case '\u00d8':
                    if (this.currentState == 20) {
                        MessageQueue queue;
                        ((BaseItem) (queue = slotItems[selectedIndex])).enabled = false;
                        return;
                    }
                    break;
                case '\u00e4':
                    exitRequested = true;
                    AppExit.perform();
                    return;
                case '\u00e8':
                    alertManager.removeCurrent();
                    handleEvent(AppUtil.combineChars('\u0005', (byte) 1), 0);
                    if (alertManager.isEmpty()) {
                        AppUtil.getDisplay().setCurrent(this.canvas);
                    }
                    showScreen(nextScreen, (Object) null);
                    return;
                case '\u00e9':
                    AppUtil.exitWithoutSignOut = 1;
                    break l1;
                case '\u00ec':
                    {
                        MenuCanvas.launchCount--;
                        this.canvas.setLongPress(false);
                        activeTranscript = null;
                        previousSlot = selectedIndex;
                        selectedIndex = defaultSlot < 0 ? 0 : defaultSlot;
                        MessageQueue queue;
                        ((BaseItem) (queue = slotItems[selectedIndex])).enabled = false;
                        showScreen(20, (Object) formatTitle(new StringBuffer().append("[")
                                .append(accountManager.nickNamesOf(slotItems[selectedIndex].name)).append("]").toString()));
                        return;
                    }
                case '\u00ed':
                    MenuCanvas.launchCount--;
                    this.canvas.setLongPress(false);
                    showScreen(this.currentState, (Object) null);
                    this.canvas.blinkArrows = false;
                    return;
                case '\u00f0':
                    {
                        int index;
                        if ((index = cursor.selectedIndex) == -1) {
                            if (RecordStorage.screens[0] != null && RecordStorage.screens[0].formatter.isConnectedFlag) {
                                return;
                            }
                            if (cursor.getFlag((byte) 0) == 0) {
                                RecordStorage.screens[0].hasSavedLogin = false;
                            } else {
                                RecordStorage.screens[0].hasSavedLogin = true;
                            }
                            if (RecordStorage.screens.length > 1) {
                                if (cursor.getFlag((byte) 1) == 0) {
                                    RecordStorage.screens[1].hasSavedLogin = false;
                                } else {
                                    RecordStorage.screens[1].hasSavedLogin = true;
                                }
                            }
                            this.settings.advanceScreen();
                            return;
                        }
                        if (!isEmptyOrDefault(entries[index][0])) {
                            cursor.select((byte) index);
                            handleEvent(196, 0);
                            break;
                        }
                        if (index == 0) {
                            lineLimit = 1;
                        } else {
                            lineLimit = 0;
                        }
                        handleEvent(AppUtil.combineChars('\u00c5', (byte) 0), cursor.selectedIndex);
                        return;
                    }
                case '\u0400':
                    alertManager.clear();
                    AppUtil.getDisplay().setCurrent(this.canvas);
                    showScreen(this.currentState == 14 ? 31 : this.currentState, (Object) null);
                    return;
                case '\u0401':
                case '\u0402':
                    {
                        int alertId = alertManager.currentId;
                        String data = (String) alertManager.dataOf(alertId);
                        alertManager.removeCurrent();
                        if (kind == '\u0401') {
                            getEffectiveCount();
                            int flag = 0;
                            if (cursor2 == getEffectiveCount()) {
                                cursor2 = 0;
                            }
                            if (cursor2 >= formatter.statusCount()) {
                                cursor2 = 0;
                            }
                            formatter.setStatus(cursor2);
                            Object placeholder = null;
                            progressKind = 1;
                            sendAndNotify(26, 190, 600, (byte) 2);
                            formatter.setPersonalMessage(data);
                            return;
                        }
                        progressKind = 2;
                        sendAndNotify(33, 190, 600, (byte) 2);
                        accountManager.addContact(data);
                        showScreen(this.currentState, (Object) null);
                        return;
                    }
                case '\u0403':
                    acceptAlert();
                    return;
                case '\u0404':
                    dismissAlert();
                    return;
                case '\u0405':
                    {
                        if (null == Localization.dialogTexts) {
                            Localization.load(Localization.currentLanguage());
                        }
                        alertManager.removeCurrent();
                        int alertId = alertManager.showAlert((byte) 1, 896, Localization.dialogTexts[0][13],
                                Localization.dialogTexts[1][13], -1, AppUtil.combineChars('\u0404', (byte) 4), null);
                        alertManager.activate(alertId);
                        showScreen(this.currentState, (Object) null);
                        return;
                    }
                case '\u0406':
                    acceptAlert();
                    return;
                case '\u0407':
                    activeCount = cursor.selectedIndex;
                    autoSelect = true;
                    dismissAlert();
                    break;
                default:
                    break;
            }
            return;
        }
        lastEntry = false;
        AppUtil.postSubNoResult[9] = String.valueOf((System.currentTimeMillis() - MsnSession.startTime) % 1000L);
        byte[] bs = new byte[4];
        // Persist the exit flag and the session statistics before leaving.
        if (kind == '\u0001' || kind == '\u00e9' || kind == '\f') {
            try {
                Object placeholder = null;
                RecordStore store;
                try {
                    store = RecordStore.openRecordStore("sysinfo", true);
                } catch (RecordStoreNotFoundException e) {
                    (store = RecordStore.openRecordStore("sysinfo", true)).addRecord(null, 0, 0);
                }
                if (store.getNumRecords() == 0) {
                    store.addRecord(null, 0, 0);
                }
                AppUtil.writeInt(AppUtil.exitWithoutSignOut, bs, 0);
                store.setRecord(1, bs, 0, bs.length);
                store.closeRecordStore();
                new StringBuffer().append("stroed XHandset.exitWithoutSignOut=").append(AppUtil.exitWithoutSignOut).toString();
            } catch (Exception e) {
                new StringBuffer().append("save info err=").append(e.toString()).toString();
            }
            try {
                RecordStore store = RecordStore.openRecordStore("stat", true);
                System.out.println("RecordStore stat open().");
                Object placeholder = null;
                saveRecord(store, AppUtil.writeUtf(AppUtil.getSubNoResult[0]), 1);
                saveRecord(store, AppUtil.writeUtf(AppUtil.postSubNoResult[6]), 2);
                saveRecord(store, AppUtil.writeUtf(AppUtil.postSubNoResult[7]), 3);
                saveRecord(store, AppUtil.writeUtf(AppUtil.postSubNoResult[8]), 4);
                saveRecord(store, AppUtil.writeUtf(AppUtil.postSubNoResult[9]), 5);
                saveRecord(store, AppUtil.writeUtf(String.valueOf(AppUtil.inMsgSize)), 6);
                saveRecord(store, AppUtil.writeUtf(String.valueOf(AppUtil.outMsgSize)), 7);
                saveRecord(store, AppUtil.writeUtf(String.valueOf(AppUtil.inMsgNum)), 8);
                saveRecord(store, AppUtil.writeUtf(String.valueOf(AppUtil.outMsgNum)), 9);
                saveRecord(store, AppUtil.writeUtf(String.valueOf(AppUtil.counter)), 10);
                System.out.println(new StringBuffer().append("stroed XHandset.getSubNoResult[XHandset.AUTH_Txid]=")
                        .append(AppUtil.getSubNoResult[0]).toString());
                System.out.println(new StringBuffer().append("stroed XHandset.postSubNoResult[XHandset.X_LStatus]=")
                        .append(AppUtil.postSubNoResult[6]).toString());
                System.out.println(new StringBuffer().append("stroed XHandset.postSubNoResult[XHandset.X_DStatus]=")
                        .append(AppUtil.postSubNoResult[7]).toString());
                System.out.println(new StringBuffer().append("stroed XHandset.postSubNoResult[XHandset.X_Account]=")
                        .append(AppUtil.postSubNoResult[8]).toString());
                System.out.println(new StringBuffer().append("stroed XHandset.postSubNoResult[XHandset.X_TimeStamp]=")
                        .append(AppUtil.postSubNoResult[9]).toString());
                new StringBuffer().append("stroed XHandset.postSubNoResult[XHandset.X_InMsgSize]=").append(AppUtil.inMsgSize)
                        .toString();
                new StringBuffer().append("stroed XHandset.postSubNoResult[XHandset.X_OutMsgSize]=").append(AppUtil.outMsgSize)
                        .toString();
                new StringBuffer().append("stroed XHandset.postSubNoResult[XHandset.X_InMsgNum]=").append(AppUtil.inMsgNum)
                        .toString();
                new StringBuffer().append("stroed XHandset.postSubNoResult[XHandset.X_OutMsgNum]=").append(AppUtil.outMsgNum)
                        .toString();
                new StringBuffer().append("stroed XHandset.postSubNoResult[XHandset.X_Counter]=").append(AppUtil.counter)
                        .toString();
                store.closeRecordStore();
            } catch (Exception e) {
                Exception error = e;
                e.printStackTrace();
            }
        }
        dispatchEvent(kind, AppUtil.toFlags(eventId));
    }
}
