package app.ui;

import app.ui.model.ChatSession;
import app.ui.model.Client;
import app.ui.model.Contact;
import app.ui.model.Conversation;
import app.ui.model.GroupChat;
import app.ui.model.Notifier;
import java.util.Vector;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ItemStateListener;

public final class ChatController implements CommandListener, ItemStateListener {
    private Scheduler scheduler;
    private int maxItems = 10;
    private Tab[] tabs;
    private boolean statusAndMessageChanged = false;
    private String pendingText;
    private boolean initialized = false;
    private PopupManager popUp;
    private Displayable previousDisplay = null;
    private Vector recentContacts = null;
    private boolean searchActive = false;
    public static int pendingCommand = -1;
    private boolean refreshList = true;
    private int activeAccount = -1;
    private String[][] accounts;
    private boolean returnToAccounts = false;
    private boolean updateRequested = false;
    private boolean loggingOut = false;
    private boolean reconnectPending = false;
    private boolean autoReconnect = true;
    private boolean accountChosen;
    private int chosenAccount;
    private boolean skipAutoLoginPrompt;
    byte accountSlot;
    private ChatState settings;
    private int accountRow = 0;
    public static String exitUrl = null;
    private int nameWidth;
    private ListEntry[] memberPool;
    private byte[] statusCodes;
    private AccountList accountList;
    private int editingPrimary;
    private int editedAccount;
    private boolean accountEdited;
    private int pendingAction = 0;
    public ChatSession errorSession = null;
    private byte[] menuOrder = {1, 4, 6, 7, 8, 9, 2};
    private int currentState;
    private int previousState;
    public CanvasScreen canvas;
    private int settingsReturnState;
    private int retryCount;
    private ListView categoryList;
    private ListView detailList;
    private ChatView chatView;
    private ChatView activeChatView;
    private byte statusIndex;
    private Contact[] contactList = null;
    private int menuChoice;
    private int statusChoice;
    private String alertText;
    private String alertTitle;
    private Connection chatSession;
    protected Client client;
    private int historyPage;
    private int previousRoom = -1;
    private int currentRoom = -1;
    private int nextRoom = -1;
    private Vector[] fullHistory;
    private Vector[] newLines;
    private boolean[] historyReset;
    private String[] drafts;
    private Vector[] draftSmileys;
    private Vector savedAccounts;
    private Conversation[] memberLists;
    private byte[] roomFlags;
    private int[] roomUnread;
    private Vector insertSmileys;
    private String insertText;
    protected String userName = "";
    protected String password = "";
    protected int rememberPassword = 0;
    protected int invisible = 0;
    protected byte statusSlot = 0;
    protected byte accountType = 1;
    protected boolean enabled = false;
    private boolean checkAutoLogin = true;
    private int listSelection;
    private int listScroll;
    private int scrollPosition = 0;
    private int tempRoomIndex = -1;
    private boolean allowEmptyPassword;
    private boolean loginFromList = false;
    public long lastActivity = 0L;
    private String cannedLogName = "CannedMessagesLog";
    private String timeoutLogName = "TimeOutLog";

    /**
     * Maps a command id to its action character and runs that action for the current screen.
     */
    public final void processAction(int action, int argument) {
        char command;
        login: {
            syncMode: {
                dispatch: switch (command = AppHost.toChar(action)) {
                    case '\u0001':
                    case '\f':
                        break syncMode;
                    case '\u0002':
                        return;
                    case '\u0003':
                        handleCommand(6, (Object) null);
                        return;
                    case '\u0004':
                        handleCommand(7, (Object) null);
                        return;
                    case '\u0005':
                        {
                            byte status = client.getStatus();
                            if (previousState == 20) {
                                handleCommand(20, (Object) joinNames(formatNamesInBrackets(client.getContacts(memberLists[currentRoom]))));
                                return;
                            }
                            if (previousState == 14 && currentState == 22 && status != 2) {
                                chatSession.setStreamError(false);
                                handleCommand(31, (Object) null);
                                return;
                            }
                            if (currentState == 22 && (status == 5 || status == 0)) {
                                handleCommand(previousState, (Object) null);
                            } else {
                                if (currentState == 22 && status != 2) {
                                    if (0 == client.pendingCount && client.hasPendingMarker) {
                                        handleCommand(47, (Object) null);
                                        return;
                                    }
                                    handleCommand(31, (Object) null);
                                    return;
                                }
                                if (currentState == 7) {
                                    LangResources.setLanguage(LangResources.getLanguage());
                                    ChatState.reset();
                                    handleCommand(previousState, (Object) null);
                                    return;
                                }
                            }
                            switch (currentState) {
                                case 6:
                                    if (tempRoomIndex != -1) {
                                        scrollPosition = tempRoomIndex;
                                        tempRoomIndex = -1;
                                        handleCommand(6, (Object) null);
                                        return;
                                    }
                                    scrollPosition = 0;
                                    LangResources.releaseHelp();
                                    handleCommand(previousState, (Object) null);
                                    return;
                                case 8:
                                    handleCommand(settingsReturnState, (Object) null);
                                    return;
                                case 20:
                                    if (canvas.isChatVisible()) {
                                        canvas.clearSoftKeys();
                                        canvas.setSoftKey(chatView.text() != null && chatView.text().length() != 0 ? '\u000f' : '^',
                                                (byte) 4);
                                        canvas.setSoftKey('I', (byte) 1);
                                        canvas.setSoftKey('\u0010', (byte) 1);
                                        canvas.setSoftKey('\u00fa', (byte) 1);
                                        if (client.getStatus() == 0 && Client.canInvite()) {
                                            canvas.setSoftKey('\u00f5', (byte) 1);
                                        }
                                        canvas.setSoftKey('\u0011', (byte) 1);
                                        canvas.setSoftKey('\u0013', (byte) 1);
                                        if (statusChoice < 0) {
                                            statusChoice = 1;
                                        }
                                        byte code;
                                        if ((code = this.statusCodes[statusChoice]) != 3 && code != 2) {
                                            canvas.setSoftKey('H', (byte) 1);
                                            canvas.setSoftKey('H', (byte) 2);
                                        }
                                        canvas.setSoftKey('^', (byte) 1);
                                        canvas.setInputMode(false);
                                        canvas.setTitle(0, joinNames(formatNamesInBrackets(client.getContacts(memberLists[currentRoom]))));
                                        return;
                                    }
                                    break dispatch;
                                case 21:
                                    handleCommand(20, (Object) formatNamesInBrackets(client.getContacts(memberLists[currentRoom])));
                                    return;
                                case 27:
                                    handleCommand(26, (Object) null);
                                    return;
                                case 32:
                                    {
                                        accountEdited = true;
                                        int offset = 4 * accountRow;
                                        int slot = editingPrimary == 1 ? 0 : 1;
                                        String name = (String) savedAccounts.elementAt(offset);
                                        String pass = (String) savedAccounts.elementAt(offset + 1);
                                        ChatState.controllers[slot].userName = name;
                                        ChatState.controllers[slot].password = pass;
                                        String remember = (String) savedAccounts.elementAt(offset + 2);
                                        String hidden = (String) savedAccounts.elementAt(offset + 3);
                                        ChatState.controllers[slot].rememberPassword = remember.compareTo("0") == 0 ? 0 : 1;
                                        ChatState.controllers[slot].invisible = hidden.compareTo("0") == 0 ? 0 : 1;
                                        handleCommand(31, (Object) null);
                                        return;
                                    }
                                case 34:
                                    searchActive = false;
                                    handleCommand(15, (Object) null);
                                    return;
                                case 36:
                                case 50:
                                    AppHost.connectionMode = 0;
                                    break;
                                case 37:
                                    break;
                                case 48:
                                    handleCommand(8, (Object) null);
                                    return;
                                case 49:
                                    detailList = null;
                                    handleCommand(previousState, (Object) null);
                                    return;
                                default:
                                    handleCommand(previousState, (Object) null);
                                    return;
                            }
                            canvas.reset();
                            refreshList = true;
                            handleCommand(previousState, (Object) null);
                            return;
                        }
                    case '\u0006':
                    case '\u00c9':
                    case '\u00cb':
                        if (currentState == 26) {
                            int selected = categoryList.getSelectedIndex();
                            int index;
                            for (index = 0; index < memberLists.length; index++) {
                                if (roomFlags[index] == 1 && memberLists[index] == this.memberPool[selected]) {
                                    currentRoom = index;
                                    break;
                                }
                            }
                            if (index >= memberLists.length) {
                                new StringBuffer().append("UIA: ").append(index).toString();
                                return;
                            }
                            this.memberPool = null;
                            memberLists[currentRoom].setFocus(false);
                            handleCommand(20, (Object) joinNames(formatNamesInBrackets(client.getContacts(memberLists[currentRoom]))));
                            return;
                        }
                        this.menuChoice = categoryList.getSelectedIndex();
                        if (contactList[this.menuChoice].isSelected()) {
                            String contactId = contactList[this.menuChoice].getText();
                            if (client.statusOf(contactId) == 2 && !lookupContact(contactId)) {
                                break;
                            }
                            if (client.statusOf(contactId) != 2 || lookupContact(contactId)) {
                                int needsNewRoom = 1;
                                Vector conversations = findEntriesIgnoreCase(contactId);
                                int index = 0;
                                while (index < conversations.size()) {
                                    Conversation conversation = (Conversation) conversations.elementAt(index);
                                    Contact[] participants;
                                    if ((participants = client.getContacts(conversation)) != null && participants.length > 1) {
                                        index++;
                                        continue;
                                    }
                                    needsNewRoom = 0;
                                    for (int room = 0; room < memberLists.length; room++) {
                                        if (conversation == memberLists[room]) {
                                            currentRoom = room;
                                            break;
                                        }
                                    }
                                    conversation.setFocus(false);
                                    handleCommand(20, (Object) joinNames(formatNamesInBrackets(client.getContacts(memberLists[currentRoom]))));
                                    break;
                                }
                                if (needsNewRoom != 0) {
                                    if (contactList[this.menuChoice].isSelected()) {
                                        if (Runtime.getRuntime().freeMemory() < 10240L) {
                                            alertText = null;
                                            alertTitle = LangResources.uiLabels[26];
                                            handleCommand(22, (Object) null);
                                            return;
                                        }
                                        currentRoom = nextFreeMemberIndex();
                                        if (currentRoom < 0) {
                                            alertText = "";
                                            alertTitle = LangResources.uiLabels[26];
                                            handleCommand(22, (Object) null);
                                            statusIndex = (byte) lastStatusIndex();
                                            return;
                                        }
                                        try {
                                            memberLists[currentRoom] = client.createContact(contactId);
                                            if (memberLists[currentRoom] == null) {
                                                roomFlags[currentRoom] = 0;
                                                alertText = LangResources.uiLabels[27];
                                                alertTitle = LangResources.uiLabels[28];
                                                handleCommand(22, (Object) null);
                                                return;
                                            }
                                        } catch (Exception ignored) {}
                                        canvas.setTitle(0, LangResources.uiLabels[29]);
                                        canvas.setLabels("", LangResources.uiLabels[30]);
                                        canvas.clearSoftKeys();
                                        canvas.repaint();
                                        canvas.serviceRepaints();
                                        handleCommand(20, (Object) joinNames(formatNamesInBrackets(client.getContacts(memberLists[currentRoom]))));
                                        return;
                                    }
                                    break;
                                }
                                return;
                            }
                            return;
                        }
                        break;
                    case '\u0007':
                        if (client.getStatus() != 4) {
                            canvas.statusField = null;
                            handleCommand(19, (Object) null);
                            return;
                        }
                        alertText = "";
                        alertTitle = LangResources.errorMessages[10];
                        handleCommand(22, (Object) null);
                        return;
                    case '\b':
                        if (client.getStatus() != 4) {
                            handleCommand(0, "");
                            return;
                        }
                        alertText = "";
                        alertTitle = LangResources.errorMessages[10];
                        handleCommand(22, (Object) null);
                        return;
                    case '\t':
                        if (client.getStatus() != 4) {
                            this.menuChoice = categoryList.getSelectedIndex();
                            if (this.menuChoice >= 0) {
                                handleCommand(18, (Object) null);
                                return;
                            }
                            break;
                        }
                        alertText = "";
                        alertTitle = LangResources.errorMessages[10];
                        handleCommand(22, (Object) null);
                        return;
                    case '\n':
                    case '\u00b6':
                    case '\u00bb':
                    case '\u00d5':
                    case '\u00d6':
                        {
                            if ((command == '\u00b6' || command == '\u00bb') && categoryList != null) {
                                listSelection = categoryList.getSelectedIndex();
                                listScroll = categoryList.scrollOffset();
                            }
                            int selected;
                            if ((selected = categoryList.getSelectedIndex()) > -1) {
                                String contactId = contactList[selected].getText();
                                boolean ignored = Client.toggleIgnore(contactList[selected]);
                                categoryList.setMarked(selected, ignored);
                                int titleIndex;
                                int textIndex;
                                int popupId;
                                if (ignored) {
                                    titleIndex = 187;
                                    textIndex = 188;
                                    popupId = 990;
                                } else {
                                    titleIndex = 182;
                                    textIndex = 183;
                                    popupId = 991;
                                }
                                if (command != '\u00d5' && command != '\u00d6') {
                                    refreshList = false;
                                }
                                popUp.show((byte) 5, popupId, LangResources.uiLabels[titleIndex],
                                        new StringBuffer().append(LangResources.uiLabels[textIndex]).append(" ").append(contactId).toString(),
                                        AppHost.commandFor('\u0403', (byte) 1), AppHost.commandFor('\u0404', (byte) 4), contactId);
                                handleCommand(currentState, (Object) null);
                                return;
                            }
                            break;
                        }
                    case '\u000b':
                        settingsReturnState = currentState;
                        handleCommand(8, (Object) null);
                        return;
                    case '\u000e':
                        switch (currentState) {
                            case 8:
                                {
                                    int[] values = categoryList.values();
                                    ChatState.alertSound = values[0];
                                    ChatState.alertVibrate = values[1];
                                    ChatState.promptOnStart = values[2];
                                    ChatState.alertLight = values[3];
                                    ChatState.timestamps = values[4];
                                    if ((ChatState.autoLogin = values[5]) == 1) {
                                        ChatState.promptOnStart = 0;
                                        ChatState.autoLoginAccount = chosenAccount + 1;
                                        Client.setAutoLogin(true);
                                    } else {
                                        Client.setAutoLogin(false);
                                    }
                                    LangResources.selectLanguage(values[6]);
                                    LangResources.setLanguage(LangResources.getLanguage());
                                    canvas.applySettings();
                                    commandAction(canvas.backCommand, canvas);
                                    if (ChatState.autoLogin == 1) {
                                        saveAutoLogin();
                                    }
                                    break dispatch;
                                }
                            case 19:
                                try {
                                    int statusChanged = 0;
                                    int messageChanged = 0;
                                    statusChoice = categoryList.getSelectedIndex();
                                    if (statusChoice >= 3) {
                                        byte code = this.statusCodes[statusChoice - 3];
                                        statusChoice -= 3;
                                        if (code == 2) {
                                            code = 3;
                                        }
                                        if (client.setStatus((byte) code)) {
                                            statusChanged = 1;
                                        }
                                    }
                                    if (canvas.statusField != null) {
                                        if (client.setStatusMessage(canvas.statusField.getString())) {
                                            AppHost.busyCount--;
                                            messageChanged = 1;
                                        }
                                    } else if (client.setStatusMessage(client.statusMessage())) {
                                        AppHost.busyCount--;
                                        messageChanged = 1;
                                    }
                                    this.statusAndMessageChanged = messageChanged != 0 && statusChanged != 0;
                                    if (messageChanged != 0 || statusChanged != 0) {
                                        pendingAction = 3;
                                        startProgress(38, 190, 600, (byte) 2);
                                        AppHost.busyCount++;
                                    }
                                } catch (Exception ignored) {}
                                Notifier.update();
                                break;
                            default:
                                break;
                        }
                        return;
                    case '\u000f':
                        if (chatView != null) {
                            chatView.deleteChar();
                        }
                        if (chatView.length() == 0 && (insertText == null || insertText.length() == 0)) {
                            canvas.setSoftKey('^', (byte) 4);
                            return;
                        }
                        break;
                    case '\u0010':
                        {
                            if (chatView != null) {
                                chatView.stopEditing();
                            }
                            canvas.clearSoftKeys();
                            canvas.setSoftKey('\u0017', (byte) 1);
                            canvas.setSoftKey('\u007f', (byte) 2);
                            canvas.setSoftKey('\u0005', (byte) 4);
                            canvas.setTitle(0, LangResources.uiLabels[16]);
                            canvas.setInputMode(true);
                            activeChatView = chatView;
                            return;
                        }
                    case '\u0011':
                        handleCommand(21, (Object) null);
                        return;
                    case '\u0012':
                        if (client.getStatus() != 0 && currentState != 7 && currentState != 6) {
                            handleCommand(26, (Object) null);
                            return;
                        }
                        break;
                    case '\u0013':
                    case '\u00cc':
                        break login;
                    case '\u0014':
                        if (currentState != 34) {
                            if (currentState == 27) {
                                historyPage += argument > 0 ? 1 : -1;
                            } else {
                                int selected = categoryList.getSelectedIndex();
                                if (currentState == 26) {
                                    for (int index = 0; index < memberLists.length; index++) {
                                        if (roomFlags[index] == 1 && memberLists[index] == this.memberPool[selected]) {
                                            currentRoom = index;
                                            break;
                                        }
                                    }
                                }
                                historyPage = 0;
                            }
                            handleCommand(27, (Object) LangResources.uiLabels[202]);
                            return;
                        }
                        break;
                    case '\u0015':
                        if (isValidName(userName) && password.length() != 0) {
                            processAction(AppHost.commandFor('J', (byte) 0), -1);
                            if (ChatState.controllers[0].enabled && memberLists != null) {
                                for (int index = 0; index < memberLists.length; index++) {
                                    memberLists[index] = null;
                                    roomFlags[index] = 0;
                                    roomUnread[index] = 0;
                                }
                                canvas.clearSoftKeys();
                                canvas.setSoftKey('\u0016', (byte) 4);
                                canvas.setProgress(5);
                                listSelection = 0;
                                listScroll = 0;
                                categoryList = null;
                                if (ChatState.controllers[0].enabled) {
                                    chatSession.setListener(this);
                                    chatSession.login(userName, password, this.statusCodes[statusSlot]);
                                }
                                return;
                            }
                            break;
                        }
                        processAction(AppHost.commandFor('\u0002', (byte) 1), 0);
                        return;
                    case '\u0016':
                        {
                            ChatController target;
                            int nextState;
                            switch (currentState) {
                                case 14:
                                    if (client.getStatus() == 2 || canvas.progress() >= 50) {
                                        client.disconnect();
                                    }
                                    autoReconnect = false;
                                    // falls through
                                case 24:
                                    chatSession.setStreamError(false);
                                    if (AppHost.connectionMode == 1 && AppHost.activeConnectionMode == 1) {
                                        AppHost.activeConnectionMode = 0;
                                    } else if (AppHost.connectionMode == 0) {
                                        AppHost.activeConnectionMode = 0;
                                    }
                                    if (ChatState.accountCount() > 1) {
                                        target = this;
                                        nextState = 35;
                                        break;
                                    }
                                    target = this;
                                    nextState = 31;
                                    break;
                                case 16:
                                    canvas.setProgress(0);
                                    // falls through
                                case 47:
                                    if (client.hasPendingMarker) {
                                        client.hasPendingMarker = false;
                                        client.reconnect();
                                        target = this;
                                        nextState = 14;
                                        break;
                                    }
                                    if (reconnectPending) {
                                        reconnectPending = false;
                                        processAction(AppHost.commandFor('\f', (byte) 0), 0);
                                        break dispatch;
                                    }
                                    target = this;
                                    if (client.isConnected()) {
                                        nextState = 15;
                                        break;
                                    }
                                    nextState = 31;
                                    break;
                                case 18:
                                case 33:
                                case 56:
                                    target = this;
                                    nextState = previousState;
                                    break;
                                case 19:
                                    currentState = previousState;
                                    target = this;
                                    nextState = previousState;
                                    break;
                                default:
                                    return;
                            }
                            target.handleCommand(nextState, (Object) null);
                            return;
                        }
                    case '\u0017':
                    case '1':
                    case '\u007f':
                        switch (currentState) {
                            case 6:
                                if (categoryList != null) {
                                    tempRoomIndex = categoryList.getSelectedIndex();
                                    handleCommand(6, (Object) null);
                                    break dispatch;
                                }
                                break;
                            case 18:
                                break dispatch;
                            case 19:
                                statusChoice = categoryList.getSelectedIndex();
                                if (statusChoice == 1) {
                                    int next = AppHost.commandFor('\u00d2', (byte) 0);
                                    statusChoice -= 3;
                                    processAction(next, 0);
                                }
                                break dispatch;
                            case 20:
                                {
                                    int next = AppHost.commandFor('\u0005', (byte) 4);
                                    parseDraft(canvas.inputText());
                                    processAction(next, 0);
                                    activeChatView = null;
                                    break dispatch;
                                }
                            case 21:
                                {
                                    int selected = categoryList.getSelectedIndex();
                                    String contactId = contactList[selected].getText();
                                    client.invite(memberLists[currentRoom], contactId);
                                    handleCommand(previousState, (Object) joinNames(formatNamesInBrackets(client.getContacts(memberLists[currentRoom]))));
                                    contactList = null;
                                    break dispatch;
                                }
                            case 28:
                                refreshList = false;
                                processAction(19, 0);
                                break dispatch;
                            case 31:
                                {
                                    int focused = accountList.focusedIndex();
                                    accountList.select((byte) focused);
                                    processAction(AppHost.commandFor('J', (byte) 0), focused);
                                    break dispatch;
                                }
                            case 33:
                                {
                                    chosenAccount = accountList.selectedAccount();
                                    accountChosen = true;
                                    if (activeAccount == this.editedAccount) {
                                        ChatState.controllers[0].userName = "";
                                        ChatState.controllers[0].password = "";
                                        ChatState.controllers[0].rememberPassword = 0;
                                        ChatState.controllers[0].accountType = 1;
                                        ChatState.controllers[0].statusSlot = 0;
                                        settings.saveAccount((byte) 1, -1, (byte) 0, "", "", (byte) 0, (byte) 1, (byte) 0);
                                    }
                                    accounts[this.editedAccount][0] = "";
                                    accounts[this.editedAccount][1] = "";
                                    accounts[this.editedAccount][2] = "0";
                                    accounts[this.editedAccount][3] = "0";
                                    accounts[this.editedAccount][4] = "1";
                                    accounts[this.editedAccount][5] = "0";
                                    settings.saveAccount((byte) 1, this.editedAccount, (byte) 0, "", "", (byte) 0, (byte) 1, (byte) 0);
                                    if (ChatState.autoLoginAccount == this.editedAccount + 1) {
                                        ChatState.autoLoginAccount = 0;
                                        settings.saveOptions((byte) ChatState.displayMode, (byte) ChatState.fontSize,
                                                (byte) ChatState.alertSound, (byte) ChatState.alertLight,
                                                (byte) ChatState.alertVibrate, (byte) ChatState.autoLoginAccount,
                                                (byte) ChatState.promptOnStart, (byte) ChatState.timestamps,
                                                (byte) ChatState.autoLogin,
                                                AppHost.truncateVersion() ? (int) (byte) ChatState.versionCode : ChatState.versionCode);
                                    }
                                    handleCommand(previousState, (Object) null);
                                    break dispatch;
                                }
                            case 36:
                                processAction(12, 0);
                                break dispatch;
                            case 37:
                                processAction(10, 0);
                                handleCommand(15, (Object) null);
                                break dispatch;
                            case 50:
                                processAction(1 == AppHost.connectionMode ? 233 : 1, 0);
                                break dispatch;
                            case 56:
                                {
                                    StringBuffer insert = new StringBuffer(selectedSmileyText());
                                    String text = chatView.text();
                                    Vector smileys = chatView.smileys();
                                    int cursor = chatView.cursor();
                                    // line breaks are stored as "!%"
                                    for (int pos = 0; pos < insert.length(); pos++) {
                                        if (insert.charAt(pos) == '\n') {
                                            insert.setCharAt(pos, '%');
                                            insert.insert(pos, '!');
                                            pos++;
                                        }
                                    }
                                    int smileysBefore = 0;
                                    for (int pos = 0; pos < cursor; pos++) {
                                        if (text.charAt(pos) == '\uffff') {
                                            smileysBefore++;
                                        }
                                    }
                                    StringBuffer draft;
                                    if ((draft = new StringBuffer(composeText(text, smileys))).length() + insert.length() < 256) {
                                        draft.insert(cursor + offsetOf(draft.toString(), 1, smileysBefore), insert.toString());
                                        parseDraft(draft.toString());
                                        chatView.setText(insertText, insertSmileys, insertText.length());
                                    }
                                    drafts[currentRoom] = chatView.text();
                                    draftSmileys[currentRoom] = chatView.smileys();
                                    insertText = "";
                                    handleCommand(previousState, (Object) joinNames(formatNamesInBrackets(client.getContacts(memberLists[currentRoom]))));
                                    break;
                                }
                            default:
                                break;
                        }
                        return;
                    case 'F':
                        if (currentState == 27) {
                            processAction(AppHost.commandFor('\u0014', (byte) 0), -1);
                            return;
                        }
                        if (--statusIndex < 0) {
                            statusIndex = (byte) lastStatusIndex();
                        }
                        handleCommand(15, (Object) null);
                        return;
                    case 'G':
                        if (currentState == 27) {
                            processAction(AppHost.commandFor('\u0014', (byte) 0), 1);
                            return;
                        }
                        if (++statusIndex > lastStatusIndex()) {
                            statusIndex = 0;
                        }
                        handleCommand(15, (Object) null);
                        return;
                    case 'H':
                    case 'd':
                        if (currentState == 6) {
                            return;
                        }
                        if (currentState != 15 && currentState != 26) {
                            boolean quickReply;
                            String message;
                            if (quickReply = hasQuickReply()) {
                                message = LangResources.phrases[28];
                            } else if (command == 'd') {
                                message = "<ding>";
                            } else {
                                message = composeText(chatView.text(), chatView.smileys());
                            }
                            if (message != null && message.length() != 0) {
                                GroupChat group = client.groupOf(memberLists[currentRoom]);
                                Vector members = null;
                                if (group != null) {
                                    members = group.members();
                                }
                                int deliveryState = 0;
                                int canSend = 1;
                                if (group != null && members != null) {
                                    for (int m = 0; m < members.size(); m++) {
                                        Contact member;
                                        if ((member = (Contact) members.elementAt(m)).getType() == 2) {
                                            deliveryState = 2;
                                        }
                                        if (!client.isAuthorized(member)) {
                                            canSend = 1;
                                            deliveryState = 1;
                                        } else if (!member.isSelected()) {
                                            canSend = 0;
                                        }
                                    }
                                } else {
                                    canSend = memberLists[currentRoom].isBlocked() ? 0 : 1;
                                }
                                int sendResult = 0;
                                if (!quickReply) {
                                    if (canSend != 0) {
                                        sendResult = client.send(memberLists[currentRoom], message);
                                    }
                                    if (command == 'd') {
                                        message = LangResources.uiLabels[101];
                                    } else {
                                        chatView.clearInput();
                                        canvas.setSoftKey('^', (byte) 4);
                                    }
                                }
                                if (deliveryState == 2 || canSend == 0 || sendResult != 0) {
                                    String line = new StringBuffer().append(message).append("\r\n").toString();
                                    message = new StringBuffer().append(line).append(LangResources.uiLabels[40]).toString();
                                    chatView.clearInput();
                                    drafts[currentRoom] = "";
                                    draftSmileys[currentRoom].removeAllElements();
                                }
                                String[] lines;
                                if (command != 'd' && !quickReply) {
                                    String[] body;
                                    lines = new String[(body = AppHost.splitLines(message)).length + 1];
                                    String nick = chatSession.nickname();
                                    lines[0] = new StringBuffer().append('\u0001')
                                            .append(AppHost.fitText(nick, AppHost.nameFont, LangResources.uiLabels[24], nameWidth, true)).toString();
                                    for (int n = 0; n < body.length; n++) {
                                        lines[n + 1] = body[n];
                                    }
                                } else {
                                    lines = AppHost.splitLines(new StringBuffer().append('\u0002').append(message).toString());
                                }
                                appendEntries(lines, currentRoom);
                                if (historyReset[currentRoom]) {
                                    String[] history = new String[fullHistory[currentRoom].size()];
                                    fullHistory[currentRoom].copyInto(history);
                                    chatView.setLines(history, ChatState.timestamps == 1);
                                    historyReset[currentRoom] = false;
                                } else {
                                    String[] added = new String[newLines[currentRoom].size()];
                                    newLines[currentRoom].copyInto(added);
                                    chatView.appendLines(added, ChatState.timestamps == 1);
                                }
                                chatView.clearInput();
                                drafts[currentRoom] = "";
                                draftSmileys[currentRoom].removeAllElements();
                                return;
                            }
                            return;
                        }
                        processAction(AppHost.commandFor('f', (byte) 1), 0);
                        return;
                    case 'I':
                        openForm((Object) null);
                        return;
                    case 'J':
                        if (returnToAccounts) {
                            previousState = 31;
                            currentState = 31;
                            returnToAccounts = false;
                        }
                        settings.saveSelection((byte) 1, (byte) accountList.focusedIndex());
                        switch (currentState) {
                            case 6:
                                if (categoryList != null) {
                                    tempRoomIndex = categoryList.getSelectedIndex();
                                    handleCommand(6, (Object) null);
                                }
                                break;
                            case 8:
                            case 31:
                                break dispatch;
                            case 15:
                                {
                                    int selected;
                                    if ((selected = categoryList.getSelectedIndex()) >= 0
                                            && (!groupChatsFor(contactList[selected].getText()).isEmpty() || client.protocolState() != 2)
                                            && client.protocolState() != 3) {
                                        processAction(AppHost.commandFor('\u0006', (byte) 0), 0);
                                        break dispatch;
                                    }
                                    break;
                                }
                            case 19:
                            case 21:
                                processAction(AppHost.commandFor('\u0017', (byte) 1), 0);
                                break dispatch;
                            case 26:
                                {
                                    int selected;
                                    if ((selected = categoryList.getSelectedIndex()) >= 0) {
                                        int visible = 0;
                                        int index = 0;
                                        while (true) {
                                            if (index < memberLists.length) {
                                                if (memberLists[index] == null) {
                                                    index++;
                                                    continue;
                                                }
                                                if (visible != selected) {
                                                    visible++;
                                                    index++;
                                                    continue;
                                                }
                                            }
                                            if (groupChatsFor(contactList[visible].getText()).isEmpty() && client.protocolState() == 2
                                                    || client.protocolState() == 3) {
                                                break;
                                            }
                                            processAction(AppHost.commandFor('\u0006', (byte) 0), 0);
                                            break dispatch;
                                        }
                                    }
                                    break;
                                }
                            case 32:
                            case 35:
                                {
                                    int offset = 4 * accountList.focusedIndex();
                                    String name = (String) savedAccounts.elementAt(offset);
                                    String pass = (String) savedAccounts.elementAt(offset + 1);
                                    if (isBlank(name)) {
                                        return;
                                    }
                                    accountEdited = true;
                                    accountRow = accountList.selectedAccount();
                                    this.editedAccount = argument;
                                    if (isValidName(name) && isValidPassword(pass)) {
                                        int slot = editingPrimary == 1 ? 0 : 1;
                                        ChatState.controllers[slot].userName = name;
                                        ChatState.controllers[slot].password = pass;
                                        String remember = (String) savedAccounts.elementAt(offset + 2);
                                        ChatState.controllers[slot].rememberPassword = remember.compareTo("0") == 0 ? 0 : 1;
                                        String hidden = (String) savedAccounts.elementAt(offset + 3);
                                        ChatState.controllers[slot].invisible = hidden.compareTo("0") == 0 ? 0 : 1;
                                        ChatState.controllers[slot].enabled = true;
                                        if (currentState == 35) {
                                            settings.saveAccountSlot(accountSlot);
                                            break dispatch;
                                        }
                                        handleCommand(31, (Object) null);
                                        break dispatch;
                                    }
                                    if (isValidName(name)) {
                                        openForm((Object) null);
                                        break dispatch;
                                    }
                                    break;
                                }
                            default:
                                break;
                        }
                        return;
                    case 'N':
                        openForm((Object) null);
                        return;
                    case '^':
                        handleCommand(15, (Object) null);
                        return;
                    case 'f':
                    case 'i':
                        editingPrimary = 1;
                        handleCommand(32, (Object) null);
                        return;
                    case 'j':
                        if (currentState == 56) {
                            canvas.keyPressed(42);
                            return;
                        }
                        accountEdited = false;
                        this.editedAccount = accountList.selectedAccount();
                        openForm((Object) null);
                        return;
                    case 'k':
                        {
                            this.editedAccount = accountList.selectedAccount();
                            String name;
                            if (!isBlank(name = accounts[this.editedAccount][0])) {
                                handleCommand(33, (Object) null);
                                return;
                            }
                            break;
                        }
                    case 'l':
                        settings.flush();
                        return;
                    case 'm':
                        if (chatView != null) {
                            if (chatView.text() != null && chatView.text().length() != 0) {
                                canvas.setSoftKey('\u000f', (byte) 4);
                                return;
                            }
                            canvas.setSoftKey('^', (byte) 4);
                            return;
                        }
                        break;
                    case '~':
                        historyPage = 0;
                        handleCommand(34, (Object) LangResources.uiLabels[202]);
                        return;
                    case '\u009a':
                        {
                            int selectedAction = accountList.selectedAction();
                            int next = 0;
                            switch (selectedAction) {
                                case 1:
                                    next = 105;
                                    break;
                                default:
                                    break;
                            }
                            processAction(AppHost.commandFor((char) next, (byte) 1), 0);
                            return;
                        }
                    case '\u00f8':
                        Client.setIdle(true);
                        client.notifyIdle(true);
                        // falls through
                    case '\u009f':
                    case '\u00f6':
                    case '\u0403':
                        confirmPopup();
                        return;
                    case '\u00a0':
                    case '\u00f9':
                    case '\u0404':
                        cancelPopup();
                        return;
                    case '\u00ad':
                    case '\u00ee':
                        {
                            chatSession.setStreamError(false);
                            loggingOut = true;
                            settings.flush();
                            AppHost.properties[7] = "Y";
                            closeRooms();
                            if (ChatState.controllers[0].chatSession.hasOpenSession()) {
                                queueScreen((byte) 26, (Object) null);
                                return;
                            }
                            ChatSession.open(exitUrl, AppHost.midletName());
                            return;
                        }
                    case '\u00b8':
                        openForm(new Integer(5));
                        return;
                    case '\u00b9':
                        {
                            startProgress(36, 208, 300, (byte) 2);
                            client.refresh();
                            return;
                        }
                    case '\u00c4':
                        {
                            reconnectPending = false;
                            autoReconnect = true;
                            int account = accountList.highlighted();
                            loginFromList = true;
                            if (account < 0) {
                                account = 0;
                            }
                            int incomplete = 0;
                            if (accounts[account][0].length() == 0) {
                                incomplete = 1;
                            }
                            if (AppHost.connectionMode == 0 && (accounts[account][1] == null || accounts[account][1].length() == 0) && !allowEmptyPassword) {
                                incomplete = 1;
                            }
                            if (incomplete != 0) {
                                processAction(AppHost.commandFor('\u00d7', (byte) 0), accountList.highlighted());
                                return;
                            }
                            accountType = Byte.parseByte(accounts[account][4]);
                            if (checkAutoLogin && ChatState.autoLoginAccount == account + 1) {
                                Form form;
                                (form = new Form(LangResources.uiLabels[43])).append(LangResources.errorMessages[57]);
                                if (!skipAutoLoginPrompt) {
                                    form.addCommand(canvas.okCommand);
                                    form.setCommandListener(this);
                                    AppHost.display().setCurrent(form);
                                    return;
                                }
                                skipAutoLoginPrompt = false;
                                commandAction(canvas.okCommand, canvas);
                                return;
                            }
                            if (accountType == 1) {
                                loginAlternative();
                                return;
                            }
                            try {
                                // version "x.y.z" becomes the number xyz
                                String version = AppHost.version();
                                String digits = "";
                                for (int part = 0; part < 3; part++) {
                                    int dot;
                                    if ((dot = version.indexOf(".")) != -1) {
                                        digits = new StringBuffer().append(digits).append(version.substring(0, dot)).toString();
                                        version = version.substring(dot + 1);
                                    } else {
                                        digits = new StringBuffer().append(digits).append(version).toString();
                                    }
                                }
                                int versionCode;
                                if ((versionCode = Integer.parseInt(digits)) != ChatState.versionCode) {
                                    ChatState.versionCode = versionCode;
                                    showWhatsNew();
                                    return;
                                }
                            } catch (Exception ignored) {}
                            activeAccount = account;
                            ChatState.controllers[0].userName = accounts[activeAccount][0];
                            ChatState.controllers[0].password = accounts[activeAccount][1];
                            ChatState.controllers[0].rememberPassword = Integer.parseInt(accounts[activeAccount][2]);
                            ChatState.controllers[0].invisible = Integer.parseInt(accounts[activeAccount][3]);
                            ChatState.controllers[0].enabled = true;
                            ChatState.controllers[0].statusSlot = Byte.parseByte(accounts[activeAccount][5]);
                            try {
                                settings.saveSelection((byte) 1, (byte) activeAccount);
                                settings.saveAccount((byte) 1, -1, (byte) ChatState.controllers[0].rememberPassword,
                                        ChatState.controllers[0].userName, ChatState.controllers[0].password,
                                        (byte) ChatState.controllers[0].invisible, accountType, ChatState.controllers[0].statusSlot);
                            } catch (Exception ignored) {}
                            prepareRooms();
                            for (int index = 0; index < memberLists.length; index++) {
                                memberLists[index] = null;
                                roomFlags[index] = 0;
                                roomUnread[index] = 0;
                            }
                            handleCommand(14, (Object) null);
                            canvas.clearSoftKeys();
                            canvas.setSoftKey('\u0016', (byte) 4);
                            chatSession.setListener(this);
                            chatSession.login(ChatState.controllers[0].userName, ChatState.controllers[0].password, this.statusCodes[statusSlot]);
                            if (Integer.parseInt(accounts[activeAccount][2]) == 0) {
                                accounts[account][1] = "";
                            }
                            allowEmptyPassword = false;
                            AppHost.display().setCurrent(canvas);
                            return;
                        }
                    case '\u00c5':
                    case '\u00d7':
                        if (command == '\u00c5') {
                            loginFromList = false;
                        }
                        if (argument != 0) {
                            this.editedAccount = argument;
                        } else if (loginFromList) {
                            this.editedAccount = accountList.highlighted();
                        } else {
                            this.editedAccount = accountList.selectedAccount();
                        }
                        handleCommand(!isBlank(accounts[this.editedAccount][0]) ? 1 : 0, "");
                        return;
                    case '\u00ca':
                        {
                            int next;
                            switch (currentState) {
                                case 15:
                                    next = AppHost.commandFor('~', (byte) 0);
                                    break;
                                case 26:
                                    next = AppHost.commandFor('\u0014', (byte) 0);
                                    break;
                                default:
                                    return;
                            }
                            processAction(next, 0);
                            return;
                        }
                    case '\u00cd':
                    case '\u00d4':
                        popUp.close();
                        processAction(AppHost.commandFor('\u0005', (byte) 1), 0);
                        if (popUp.isEmpty()) {
                            AppHost.display().setCurrent(canvas);
                        }
                        handleCommand(previousState, (Object) null);
                        return;
                    case '\u00d2':
                        openForm(new Integer(6));
                        return;
                    case '\u00d3':
                        currentRoom = categoryList.getSelectedIndex();
                        if (currentRoom > -1) {
                            handleCommand(49, (Object) null);
                            return;
                        }
                        break;
                    case '\u00d8':
                        if (currentState == 20) {
                            memberLists[currentRoom].setFocus(false);
                            return;
                        }
                        break;
                    case '\u00e4':
                        updateRequested = true;
                        Updater.start();
                        return;
                    case '\u00e8':
                        popUp.close();
                        processAction(AppHost.commandFor('\u0005', (byte) 1), 0);
                        if (popUp.isEmpty()) {
                            AppHost.display().setCurrent(canvas);
                        }
                        handleCommand(previousState, (Object) null);
                        return;
                    case '\u00e9':
                        AppHost.connectionMode = 1;
                        break syncMode;
                    case '\u00ec':
                        CanvasScreen.bannerCount--;
                        canvas.showBanner(false);
                        activeChatView = null;
                        previousRoom = currentRoom;
                        currentRoom = nextRoom < 0 ? 0 : nextRoom;
                        if (null != memberLists[currentRoom]) {
                            memberLists[currentRoom].setFocus(false);
                            handleCommand(20, (Object) joinNames(new StringBuffer().append("[")
                                    .append(client.displayName(memberLists[currentRoom].id)).append("]").toString()));
                            return;
                        }
                        break;
                    case '\u00ed':
                        CanvasScreen.bannerCount--;
                        canvas.showBanner(false);
                        handleCommand(currentState, (Object) null);
                        canvas.bannerVisible = false;
                        return;
                    case '\u00f0':
                        {
                            int selected;
                            if ((selected = accountList.selectedAccount()) == -1) {
                                ChatState.controllers[0].enabled = accountList.isChecked((byte) 0) != 0;
                                if (ChatState.controllers.length > 1) {
                                    ChatState.controllers[1].enabled = accountList.isChecked((byte) 1) != 0;
                                }
                                settings.saveEnabledAccounts();
                                return;
                            }
                            if (!isBlank(accounts[selected][0])) {
                                accountList.select((byte) selected);
                                processAction(196, 0);
                                return;
                            }
                            editingPrimary = 0 == selected ? 1 : 0;
                            processAction(AppHost.commandFor('\u00c5', (byte) 0), accountList.selectedAccount());
                            return;
                        }
                    case '\u00f5':
                        Client.setIdle(true);
                        client.notifyIdle(true);
                        return;
                    case '\u00fa':
                        handleCommand(56, (Object) null);
                        return;
                    case '\u0400':
                        popUp.dismiss();
                        AppHost.display().setCurrent(canvas);
                        handleCommand(currentState == 14 ? 31 : currentState, (Object) null);
                        return;
                    case '\u0401':
                    case '\u0402':
                        {
                            int selected = popUp.selectedIndex();
                            String text = (String) popUp.valueAt(selected);
                            popUp.close();
                            if (command == '\u0401') {
                                if (statusIndex == lastStatusIndex()) {
                                    statusIndex = 0;
                                }
                                if (statusIndex >= chatSession.statusCount()) {
                                    statusIndex = 0;
                                }
                                chatSession.setStatusIndex(statusIndex);
                                pendingAction = 1;
                                startProgress(26, 190, 600, (byte) 2);
                                chatSession.setStatusText(text);
                                return;
                            }
                            pendingAction = 2;
                            startProgress(33, 190, 600, (byte) 2);
                            client.sendRequest(text);
                            handleCommand(currentState, (Object) null);
                            return;
                        }
                    case '\u0405':
                        {
                            if (null == LangResources.notices) {
                                LangResources.loadNotices(LangResources.getLanguage());
                            }
                            popUp.close();
                            int popupId = popUp.show((byte) 1, 896, LangResources.notices[0][13], LangResources.notices[1][13], -1,
                                    AppHost.commandFor('\u0404', (byte) 4), null);
                            popUp.focus(popupId);
                            handleCommand(currentState, (Object) null);
                            return;
                        }
                    case '\u0406':
                        confirmPopup();
                        return;
                    case '\u0407':
                        chosenAccount = accountList.selectedAccount();
                        accountChosen = true;
                        cancelPopup();
                        return;
                    case '\u0408':
                        confirmPopup();
                        break;
                    default:
                        break;
                }
                return;
            }
            AppHost.activeConnectionMode = AppHost.connectionMode;
        }
        loginFromList = false;
        resetLogin();
        if (command == '\u0001' || command == '\u00e9' || command == '\f') {
            resetCounters();
        }
        processAction(command, AppHost.argumentOf(action));
    }
}
