package app.ui;

import java.util.Vector;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.ItemStateListener;

import app.protocol.Buddy;
import app.protocol.ChatSession;
import app.protocol.Conversation;
import app.protocol.DataSession;

// Dispatches session events to dialogs, screens and the per-conversation chat history.
public final class ChatController implements CommandListener, ItemStateListener {

    private AppContext context;
    private int listCapacity = 10;
    private MenuEntry[] menuEntries;
    private boolean busy = false;
    private String pendingText;
    private boolean ready = false;
    private DialogManager currentMenu;
    private Displayable currentScreen = null;
    private boolean connected = false;
    private Vector pendingList = null;
    private boolean busy2 = false;
    public static int selectedIndex = -1;
    private boolean firstRun = true;
    private int selectedIndex2 = -1;
    private boolean paused = false;
    private boolean exiting = false;
    private boolean exiting2 = false;
    private boolean buddyListShown = false;
    private boolean authenticated;
    private Settings settings;
    public static String lastEditedText = null;
    private int charsetMode;
    private ListItem[] entries;
    private byte[] buffer;
    private Popup popup;
    private boolean active;
    private int errorCode = 0;
    private byte[] keyCodes = {1, 4, 6, 7, 8, 9, 2};
    private int currentState;
    private int previousState;
    public ChatCanvas canvas;
    private OptionList activeForm;
    private OptionList secondaryList;
    private ChatView chatView;
    private ChatView previousChatView;
    private Buddy[] contacts = null;
    private int selection;
    private int cursor2;
    private String alertText;
    private String alertTitle;
    private String errorTitle;
    protected DataSession session2;
    private int maxConversations = 10;
    private int focusIndex = -1;
    private int activeContact = -1;
    private int lastUpdatedSlot = -1;
    private Vector[] allLines;
    private Vector[] newLines;
    private boolean[] needsFullRefresh;
    private String[] savedInputText;
    private Vector[] savedInputHistory;
    private int bufferSize = 128;
    private int[] slotOrder;
    private Conversation[] contacts2;
    private byte[] contactFlags;
    private int[] unreadCounts;
    private int cursorStart;
    private int cursorEnd;
    private int endIndex = 0;
    private int anchorIndex = 0;
    private String draftText2 = "";
    private int lastReportedError = -1;

    public final void handleEvent(byte event, Object data) {
        if (this.activeForm != null) {
            this.cursorStart = this.activeForm.getSelectedIndex();
            this.cursorEnd = this.activeForm.getTopIndex();
        }

        switch (event) {
            case 0: {
                int progress = (Integer) data;
                canvas.setProgress(progress);
                return;
            }

            case 1: {
                if (data instanceof String) {
                    TextUtils.menuItems[6] = "2";
                    this.alertText = LangResources.uiLabels[33];
                    this.alertTitle = ((String) data) + " : " + draftText2;
                    handleCommand(22, null);
                    draftText2 = "";
                    return;
                }

                int i = ((Integer) data).intValue();
                if (i != 0) {
                    this.buddyListShown = true;
                    switch (i) {
                        case 26:
                            break;

                        case 29:
                            handleEvent((byte) 45, data);
                            break;

                        case 30:
                        case 38: {
                            Vector v2 = new Vector(1);
                            v2.addElement(data);
                            handleEvent((byte) 5, v2);
                            break;
                        }

                        case 36:
                        case 2003:
                        case 2014: {
                            String msg = 36 == i ? LangResources.errorMessages[i]
                                    : LangResources.errorMessages[67] + TextUtils.buildErrorMessage(i);
                            this.firstRun = 36 == i ? false : this.firstRun;
                            this.currentMenu.showAlert((byte) 0, 997, LangResources.uiLabels[34], msg, -1,
                                    TextUtils.combineCode('\u0400', (byte) 4), null);
                            handleCommand(currentState, null);
                            break;
                        }

                        case 2001:
                        case 2002:
                        case 2004:
                        case 2005:
                        case 3000:
                        case 3006:
                        case 3007:
                        case 3009:
                        case 7000:
                        case 8001:
                        case 8002:
                        case 8003:
                        case 8006:
                            TextUtils.menuItems[6] = "1";
                            alertText = LangResources.uiLabels[34];
                            switch (i) {
                                case 2001:
                                    TextUtils.menuItems[6] = "2";
                                    alertText = LangResources.uiLabels[33];
                                    alertTitle = LangResources.errorMessages[65];
                                    break;

                                case 2002:
                                    TextUtils.menuItems[6] = "2";
                                    alertTitle = LangResources.errorMessages[66];
                                    break;

                                case 2004:
                                    alertTitle = LangResources.errorMessages[68];
                                    break;
                                case 2005:
                                    alertTitle = LangResources.errorMessages[69];
                                    break;
                                case 3000:
                                    alertTitle = LangResources.errorMessages[76];
                                    break;

                                case 3006:
                                    alertTitle = LangResources.errorMessages[81];
                                    break;

                                case 3007:
                                    TextUtils.menuItems[6] = "2";
                                    this.alertText = LangResources.uiLabels[33];
                                    this.alertTitle = LangResources.errorMessages[65];
                                    break;

                                case 3009:
                                    TextUtils.menuItems[6] = "2";
                                    alertTitle = LangResources.errorMessages[83];
                                    break;

                                case 7000:
                                    alertTitle = LangResources.errorMessages[80];
                                    break;

                                case 8001:
                                    alertTitle = LangResources.errorMessages[85];
                                    break;

                                case 8002:
                                    alertTitle = LangResources.errorMessages[86];
                                    break;

                                case 8003:
                                    alertTitle = LangResources.errorMessages[90];
                                    break;

                                case 8006:
                                    alertTitle = LangResources.errorMessages[87];
                                    break;

                                default:
                                    alertTitle = "";
                                    break;
                            }

                            alertTitle += TextUtils.buildErrorMessage(i);

                            this.currentMenu.reset();
                            TextUtils.getDisplay().setCurrent(this.canvas);
                            handleCommand(22, null);
                            break;

                        default:
                            TextUtils.menuItems[6] = "1";
                            this.alertText = LangResources.uiLabels[34];
                            this.alertTitle = LangResources.errorMessages[i];
                            handleCommand(22, null);
                            return;
                    }
                    break;
                }
                handleCommand(0 == session2.imMode ? 47 : 14, null);
                return;
            }

            case 2:
            case 29: {
                int i = ((Integer) data).intValue();
                if (i != 0) {
                    // The same error reported twice in a row is shown only once
                    if (i == lastReportedError) {
                        lastReportedError = -1;
                        return;
                    }
                    lastReportedError = i;
                    Vector v2 = new Vector(1);
                    if (i != 30 && i != 27) {
                        alertText = LangResources.uiLabels[35];
                        alertTitle = LangResources.errorMessages[i];
                        handleCommand(22, null);
                        return;
                    }
                    v2.addElement(data);
                    handleEvent((byte) 5, v2);
                    break;
                }
                lastReportedError = -1;
                if (event == 2) {
                    TextUtils.menuItems[6] = "0";
                    canvas.resetView();
                    canvas.setConnected(false);
                }
                handleCommand(currentState == 20 && activeContact >= 0 ? currentState : 15, null);
                canvas.refresh();
                return;
            }

            case 3: {
                int i = ((Integer) data).intValue();
                if (i != 0) {
                    TextUtils.menuItems[6] = "2";
                    alertText = LangResources.uiLabels[36];
                    alertTitle = LangResources.errorMessages[i];
                    handleCommand(22, null);
                    return;
                }
                handleCommand(15, null);
                return;
            }

            case 5: {
                this.errorCode = 0;
                Vector rejectData = (Vector) data;
                int rejectCode = ((Integer) rejectData.elementAt(0)).intValue();
                String name = rejectCode == 0 ? (String) rejectData.elementAt(1) : "";
                String errLabel = rejectCode == 0 ? LangResources.uiLabels[191] : LangResources.errorMessages[rejectCode];
                currentMenu.showAlert((byte) 4, 998, LangResources.xmsnLabels[26], name + " " + errLabel,
                        TextUtils.combineCode('\u00cd', (byte) 1), -1, null);
                currentMenu.show();
                handleCommand(currentState, null);
                return;
            }

            case 6: {
                this.errorCode = 0;
                Vector unblockData = (Vector) data;
                int unblockCode = ((Integer) unblockData.elementAt(0)).intValue();
                String unblockName = unblockCode == 0 ? (String) unblockData.elementAt(1) : "";
                String unblockLabel;
                if (unblockCode == 0) {
                    unblockLabel = " " + LangResources.uiLabels[ready ? 200 : 199];
                    ready = false;
                } else {
                    unblockLabel = LangResources.errorMessages[7];
                }
                currentMenu.showAlert((byte) 4, 994, LangResources.xmsnLabels[32], unblockName + " " + unblockLabel,
                        TextUtils.combineCode('\u00d4', (byte) 1), -1, null);
                currentMenu.show();
                handleCommand(currentState, null);
                return;
            }

            case 7:
                this.errorCode = 0;
                if (!this.ready) {
                    Vector blockData = (Vector) data;
                    int blockCode = ((Integer) blockData.elementAt(0)).intValue();
                    String blockName = blockCode == 0 ? (String) blockData.elementAt(1) : "";
                    String blockLabel = blockCode == 0 ? LangResources.uiLabels[206] : LangResources.errorMessages[6];
                    currentMenu.showAlert((byte) 4, 993, LangResources.xmsnLabels[33], blockName + " " + blockLabel,
                            TextUtils.combineCode('\u0403', (byte) 1), -1, null);
                    currentMenu.show();
                    handleCommand(currentState, null);
                    return;
                }
                break;

            case 9:
                switch (currentState) {
                    case 15:
                    case 49:
                        handleCommand(currentState, null);
                        break;
                    default:
                        break;
                }
                return;

            case 10: {
                Vector messageData = (Vector) data;
                String sender = (String) messageData.elementAt(1);
                String text = (String) messageData.elementAt(2);
                if (null != sender && 0 != sender.length() && null != text && 0 != text.length()) {
                    canvas.setSender(sender);
                    canvas.setMessage(text);
                    int slot = -1;
                    boolean markNew = true;
                    if (messageData.size() > 4) {
                        markNew = (Boolean) messageData.elementAt(4);
                    }
                    ListItem item = (Conversation) messageData.elementAt(0);
                    for (int k = 0; k < contacts2.length; k++) {
                        if (contacts2[k] == item) {
                            slot = k;
                            break;
                        }
                    }
                    if (slot == -1) {
                        for (int k = 0; k < contacts2.length; k++) {
                            if (null != contacts2[k] && contacts2[k].title.equals(((Conversation) item).title)) {
                                slot = k;
                                break;
                            }
                        }
                    }
                    if (slot < 0) {
                        if ((slot = allocateSlot()) < 0) {
                            // No free conversation slot: tell the sender and show an error
                            alertText = LangResources.uiLabels[25];
                            alertTitle = LangResources.uiLabels[26];
                            session2.sendMessage((Conversation) messageData.elementAt(0), LangResources.uiLabels[96]);
                            handleCommand(22, null);
                            return;
                        }
                        contacts2[slot] = (Conversation) item;
                    }
                    lastUpdatedSlot = slot;
                    String[] lines = TextUtils.splitLines(text);
                    String[] entryLines = new String[lines.length + 1];
                    entryLines[0] = "\u0003"
                            + TextUtils.formatName(sender, TextUtils.nameFont, LangResources.uiLabels[24], charsetMode, true);
                    for (int k = 0; k < lines.length; k++) {
                        entryLines[k + 1] = lines[k];
                    }
                    if (!appendEntries(entryLines, slot)) {
                        session2.sendMessage(contacts2[slot], LangResources.uiLabels[96]);
                        return;
                    }
                    if (slot == activeContact && currentState == 20) {
                        canvas.setMessageIndicator(false);
                        if (needsFullRefresh[activeContact]) {
                            String[] all = new String[allLines[activeContact].size()];
                            allLines[activeContact].copyInto(all);
                            chatView.setLines(all, Settings.displayMode == 1);
                            needsFullRefresh[activeContact] = false;
                        } else {
                            String[] added = new String[newLines[activeContact].size()];
                            newLines[activeContact].copyInto(added);
                            chatView.appendLines(added, Settings.displayMode == 1);
                        }
                        if (chatView.isScrolledBack()) {
                            markNew = false;
                        }
                        if (markNew) {
                            item.setHighlighted(true);
                        }
                    } else {
                        if (markNew) {
                            previousChatView = chatView;
                            item.setHighlighted(true);
                            ChatCanvas.spareStatic = 1;
                            if (currentState == 20 && activeContact >= 0 && contacts2[activeContact] != null && null != chatView) {
                                savedInputText[activeContact] = chatView.getInputText();
                                savedInputHistory[activeContact] = chatView.getInputHistory();
                            }
                            canvas.setMessageIndicator(true);
                            canvas.scrollX = 32768;
                            canvas.scrollY = 32768;
                            if (canvas.rowOffsets != null) {
                                for (int k = 0; k < 30; k++) {
                                    canvas.rowOffsets[k] = 32768;
                                }
                            }
                            canvas.invalidate();
                            canvas.addKey('\u00ec', (byte) 1);
                            canvas.addKey('\u00ed', (byte) 4);
                        }
                        if (currentState == 20) {
                            if (!canvas.isChatVisible() && slot == activeContact) {
                                handleCommand(currentState, session2.findHistory(contacts2[activeContact].title));
                            } else {
                                canvas.summary = session2.getSummary();
                            }
                        } else if (currentState != 28 && !canvas.isEditing()) {
                            handleCommand(currentState, null);
                        } else {
                            canvas.summary = session2.getSummary();
                        }
                    }
                    if (currentState == 26) {
                        handleCommand(26, null);
                    }
                    try {
                        TextUtils.playAlert();
                        canvas.getSoundPlayer().play(0);
                        return;
                    } catch (Exception ex) {
                        return;
                    }
                }
                break;
            }

            case 14:
                handleCommand(47, null);
                return;

            case 17:
            case 19:
            case 20:
            case 25:
            case 38:
            case 44:
            case 48:
            case 50:
            case 52:
            case 57:
            case 60: {
                Vector noticeData = (Vector) data;
                String name = (String) noticeData.elementAt(1);
                boolean found = false;
                int slot = -1;
                Conversation conv = (Conversation) noticeData.elementAt(0);
                for (int k = 0; k < contacts2.length; k++) {
                    if (contactFlags[k] == 1 && contacts2[k] == conv) {
                        slot = k;
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    for (int k = 0; k < contacts2.length; k++) {
                        if (contactFlags[k] == 0) {
                            contactFlags[k] = 1;
                            contacts2[k] = conv;
                            slot = k;
                            found = true;
                            break;
                        }
                    }
                }
                if (!found) {
                    return;
                }
                if (slot == activeContact && currentState == 20) {
                    contacts2[activeContact].title = joinNames(session2.getParticipants(contacts2[activeContact]));
                    canvas.setTitle(formatTitle(formatNamesInBrackets(session2.getParticipants(contacts2[activeContact]))));
                }
                String notice;
                if (event == 44) {
                    notice = name + LangResources.uiLabels[206];
                } else if (event == 17) {
                    notice = name + LangResources.uiLabels[38];
                } else if (event == 25) {
                    notice = LangResources.errorMessages[10];
                } else if (event == 19) {
                    notice = name + LangResources.uiLabels[39];
                } else if (event == 38) {
                    notice = name + LangResources.uiLabels[134];
                } else if (event == 50) {
                    notice = LangResources.xmsnLabels[37] + name;
                } else if (event == 52) {
                    notice = LangResources.uiLabels[229] + name + LangResources.uiLabels[230];
                } else if (event != 57 && event != 48) {
                    if (event == 60) {
                        int size = noticeData.size();
                        notice = "";
                        for (int k = 1; k < size; k++) {
                            notice = notice + LangResources.errorMessages[58] + (String) ((Vector) data).elementAt(k) + "\r\n";
                        }
                        if (slot == activeContact && null != chatView) {
                            chatView.clear();
                        }
                        savedInputText[slot] = "";
                        savedInputHistory[slot].removeAllElements();
                    } else {
                        notice = "";
                    }
                } else {
                    notice = LangResources.uiLabels[40];
                    if (slot == activeContact && null != chatView) {
                        chatView.clear();
                    }
                    savedInputText[slot] = "";
                    savedInputHistory[slot].removeAllElements();
                }
                appendEntries(TextUtils.splitLines(notice), slot);
                if (slot == activeContact && currentState == 20) {
                    if (needsFullRefresh[activeContact]) {
                        String[] all = new String[allLines[slot].size()];
                        allLines[slot].copyInto(all);
                        chatView.setLines(all, Settings.displayMode == 1);
                        needsFullRefresh[activeContact] = false;
                    } else {
                        String[] added = new String[newLines[slot].size()];
                        newLines[slot].copyInto(added);
                        chatView.appendLines(added, Settings.displayMode == 1);
                    }
                }
                if (currentState == 26) {
                    handleCommand(26, null);
                    return;
                }
                break;
            }

            case 18: {
                int code = -1;
                boolean offerRetry = false;
                String msg;
                if (event == 57) {
                    Buddy buddy = (Buddy) data;
                    msg = LangResources.errorMessages[48] + buddy.getName() + LangResources.errorMessages[49];
                } else {
                    switch (code = (Integer) data) {
                        case 2001:
                            msg = LangResources.errorMessages[65] + TextUtils.buildErrorMessage(code);
                            break;
                        case 2007:
                            msg = LangResources.errorMessages[64] + TextUtils.buildErrorMessage(code);
                            break;
                        case 2008:
                            msg = LangResources.errorMessages[71] + TextUtils.buildErrorMessage(code);
                            break;
                        case 2009:
                            msg = LangResources.errorMessages[72] + TextUtils.buildErrorMessage(code);
                            break;
                        case 9000:
                        case 9001:
                            msg = LangResources.errorMessages[66] + TextUtils.buildErrorMessage(code);
                            break;
                        default:
                            msg = LangResources.errorMessages[code];
                            break;
                    }
                    byte imStatus = session2.getImStatus();
                    if (2 != imStatus && 0 != imStatus && (5 != imStatus || !DataSession.isDesktop())) {
                        offerRetry = false;
                    } else if (9000 == code) {
                        offerRetry = true;
                    }
                }
                if (9000 == code && offerRetry) {
                    String retryText = LangResources.errorMessages[92];
                    this.currentMenu.owner = this.canvas;
                    this.currentMenu.dismiss();
                    int dismissId = this.currentMenu.showAlert((byte) 1, 884, LangResources.uiLabels[25], retryText,
                            TextUtils.combineCode('\u009f', (byte) 1), TextUtils.combineCode('\u00a0', (byte) 4), null);
                    this.currentMenu.attach(dismissId);
                    selectedIndex = dismissId;
                } else {
                    currentMenu.showAlert((byte) 5, 893, LangResources.xmsnLabels[12], msg,
                            TextUtils.combineCode('\u0403', (byte) 1), -1, null);
                }
                currentMenu.show();
                handleCommand(currentState, null);
                if (2007 == code) {
                    resetTimeOutLog2(TextUtils.errorLog);
                }
                return;
            }

            case 21:
                canvas.setStatusText((String) data);
                return;

            case 26:
                errorTitle = LangResources.uiLabels[12];
                alertText = "";
                alertTitle = LangResources.uiLabels[135];
                handleCommand(30, null);
                return;

            case 27:
                if (!this.exiting) {
                    if (this.exiting2) {
                        ChatSession.open(lastEditedText, TextUtils.getMidlet());
                        return;
                    }
                    currentMenu.reset();
                    currentState = 31;
                    previousState = 31;
                    handleCommand(31, null);
                    TextUtils.display.setCurrent(this.canvas);
                    return;
                }
                break;

            case 39: {
                this.errorCode = 0;
                Vector deleteData = (Vector) data;
                int deleteCode = ((Integer) deleteData.elementAt(0)).intValue();
                String deleteName = deleteCode == 0 ? (String) deleteData.elementAt(1) : "";
                String deleteLabel = deleteCode == 0 ? LangResources.uiLabels[207] : LangResources.errorMessages[6];
                currentMenu.showAlert((byte) 4, 992, LangResources.xmsnLabels[34], deleteName + " " + deleteLabel,
                        TextUtils.combineCode('\u0403', (byte) 1), -1, null);
                currentMenu.show();
                handleCommand(currentState, null);
                return;
            }

            case 43: {
                String requester = (String) data;
                currentMenu.showAlert((byte) 5, 999, LangResources.xmsnLabels[25],
                        requester + " " + LangResources.xmsnLabels[24],
                        TextUtils.combineCode('\u0401', (byte) 1), TextUtils.combineCode('\u0402', (byte) 4), requester);
                handleCommand(currentState, null);
                return;
            }

            case 45: {
                int code = (Integer) data;
                // While another dialog is open only codes 2012 and 2013 get their own message
                if (-1 != this.currentMenu.getActiveId() && 2012 != code && 2013 != code) {
                    this.errorCode = 0;
                    code = 59;
                }
                String timeoutMsg;
                switch (code) {
                    case 2000:
                        timeoutMsg = LangResources.errorMessages[64] + TextUtils.buildErrorMessage(code);
                        break;
                    case 2010:
                        timeoutMsg = LangResources.errorMessages[73] + TextUtils.buildErrorMessage(code);
                        break;
                    case 2011:
                        timeoutMsg = LangResources.errorMessages[73] + TextUtils.buildErrorMessage(code);
                        break;
                    case 2012:
                        timeoutMsg = LangResources.errorMessages[74] + TextUtils.buildErrorMessage(code);
                        break;
                    case 2013:
                        timeoutMsg = LangResources.errorMessages[75] + TextUtils.buildErrorMessage(code);
                        break;
                    default:
                        timeoutMsg = LangResources.errorMessages[code];
                        break;
                }

                this.currentMenu.show();

                byte imStatus = this.session2.getImStatus();
                boolean offline = 2 != imStatus && 0 != imStatus
                        && (5 != imStatus || !DataSession.isDesktop());

                if (2012 == code && !offline) {
                    this.currentMenu.owner = this.canvas;
                    this.currentMenu.dismiss();
                    int dismissId = this.currentMenu.showAlert((byte) 1, 883, LangResources.errorMessages[51], timeoutMsg,
                            TextUtils.combineCode('\u00f6', (byte) 1), TextUtils.combineCode('\u0404', (byte) 4), null);
                    this.currentMenu.attach(dismissId);
                } else {
                    if (2011 == code) {
                        String retryText = LangResources.errorMessages[92];
                        this.currentMenu.owner = this.canvas;
                        this.currentMenu.dismiss();
                        int dismissId = this.currentMenu.showAlert((byte) 1, 884, LangResources.uiLabels[25], retryText,
                                TextUtils.combineCode('\u009f', (byte) 1), TextUtils.combineCode('\u00a0', (byte) 4), null);
                        this.currentMenu.attach(dismissId);
                        selectedIndex = dismissId;
                        handleCommand(currentState, null);
                        return;
                    }
                    if (2013 == code) {
                        int dismissId = this.currentMenu.showAlert((byte) 1, 885, LangResources.errorMessages[51], timeoutMsg,
                                TextUtils.combineCode('\u00f8', (byte) 1), TextUtils.combineCode('\u00f9', (byte) 4), null);
                        this.currentMenu.attach(dismissId);
                    } else {
                        int dismissId = this.currentMenu.showAlert((byte) 1, 899, LangResources.errorMessages[51], timeoutMsg,
                                TextUtils.combineCode('\u0403', (byte) 1), TextUtils.combineCode('\u0405', (byte) 4), null);
                        this.currentMenu.attach(dismissId);
                    }
                }

                new StringBuffer().append("inside MidletMain::HandleEvent() case MSG_PRTOCOL_TIMEOUT: im_status =")
                        .append(this.session2.getImStatus()).append("preForm=").append(this.previousState).toString();
                handleCommand(offline ? 31 : this.previousState, null);
                return;
            }

            case 46: {
                String participants = null;
                if (currentState == 20 && activeContact >= 0) {
                    participants = formatNamesInBrackets(session2.getParticipants(contacts2[activeContact]));
                }
                handleCommand(currentState, participants);
                return;
            }

            case 47: {
                byte imStatus = this.session2.getImStatus();
                if (0 != this.errorCode) {
                    String title = null;
                    String message = null;
                    switch (this.errorCode) {
                        case 1:
                            title = LangResources.xmsnLabels[26];
                            message = LangResources.errorMessages[8];
                            break;
                        case 2:
                            title = LangResources.xmsnLabels[33];
                            message = LangResources.errorMessages[6];
                            break;
                        case 3:
                            title = LangResources.xmsnLabels[38];
                            message = "";
                            break;
                        case 4:
                            title = LangResources.xmsnLabels[32];
                            message = LangResources.errorMessages[7];
                            break;
                        case 5:
                            title = LangResources.xmsnLabels[29];
                            message = LangResources.errorMessages[11];
                            break;
                        case 6:
                            title = LangResources.xmsnLabels[26];
                            message = LangResources.errorMessages[8];
                            break;
                        case 7:
                            title = LangResources.xmsnLabels[33];
                            message = LangResources.errorMessages[6];
                            break;
                        case 8:
                            title = LangResources.xmsnLabels[34];
                            message = LangResources.errorMessages[6];
                            break;
                        default:
                            break;
                    }
                    this.errorCode = 0;
                    this.currentMenu.showAlert((byte) 4, 898, title, message,
                            TextUtils.combineCode('\u0403', (byte) 1), -1, null);
                    this.currentMenu.show();
                    handleCommand(currentState, null);
                    return;
                }
                String title;
                String message;
                switch (imStatus) {
                    case 0:
                    case 5:
                        title = "";
                        message = LangResources.errorMessages[55];
                        break;
                    default:
                        title = LangResources.xmsnLabels[36];
                        message = LangResources.uiLabels[209];
                        break;
                }
                this.currentMenu.showAlert((byte) 4, 898, title, message,
                        TextUtils.combineCode('\u0403', (byte) 1), -1, null);
                this.currentMenu.show();
                handleCommand(currentState, null);
                return;
            }

            case 53: {
                Vector list = (Vector) data;
                int count = list.size() > maxConversations ? maxConversations : list.size();
                for (int k = 0; k < count; k++) {
                    boolean exists = false;
                    Conversation conv = (Conversation) list.elementAt(k);
                    for (int m = 0; m < maxConversations; m++) {
                        if (null != contacts2[m] && contacts2[m].title.toLowerCase().equals(conv.title.toLowerCase())) {
                            exists = true;
                            break;
                        }
                    }
                    if (!exists) {
                        for (int m = 0; m < maxConversations; m++) {
                            if (null == contacts2[m]) {
                                contacts2[m] = conv;
                                contactFlags[m] = 1;
                                unreadCounts[m] = 0;
                                break;
                            }
                        }
                    }
                }
                return;
            }

            case 54: {
                if (this.currentState != 15 && this.currentState != 26) {
                    break;
                }
                String leaveStr = LangResources.uiLabels[209];
                currentMenu.showAlert((byte) 4, 998, LangResources.uiLabels[185], leaveStr,
                        TextUtils.combineCode('\u00cd', (byte) 1), -1, null);
                currentMenu.show();
                canvas.dismissMenu(true);
                handleCommand(currentState, null);
                return;
            }

            case 55:
                this.errorCode = 0;
                if (!this.busy) {
                    Vector grpData = (Vector) data;
                    int grpOp = ((Integer) grpData.elementAt(0)).intValue();
                    if (grpOp == 0) {
                        new StringBuffer().append("\"").append((String) grpData.elementAt(1)).append("\"").toString();
                    }
                    String grpLabel = grpOp == 0 ? LangResources.uiLabels[231] : LangResources.errorMessages[grpOp];
                    currentMenu.showAlert((byte) 4, 894, LangResources.xmsnLabels[38], grpLabel,
                            TextUtils.combineCode('\u00e8', (byte) 1), -1, null);
                    currentMenu.show();
                    handleCommand(previousState, null);
                    return;
                }
                break;

            case 56: {
                TextUtils.menuItems[6] = "1";
                int code = (Integer) data;
                alertText = LangResources.uiLabels[33];
                alertTitle = LangResources.errorMessages[70] + TextUtils.buildErrorMessage(code);
                currentMenu.dismiss();
                TextUtils.getDisplay().setCurrent(this.canvas);
                handleCommand(22, null);
                return;
            }

            case 58:
                this.errorCode = 0;
                switch (currentState) {
                    case 8:
                        try {
                            Thread.sleep(1000L);
                        } catch (Exception ex) {
                        }
                        currentMenu.dismiss();
                        TextUtils.getDisplay().setCurrent(this.canvas);
                        handleCommand(8, null);
                        return;
                    case 19: {
                        int code = ((Integer) data).intValue();
                        String msg = code == 0 ? LangResources.uiLabels[231] : LangResources.errorMessages[code];
                        currentMenu.showAlert((byte) 4, 894, LangResources.xmsnLabels[38], msg,
                                TextUtils.combineCode('\u00e8', (byte) 1), -1, null);
                        currentMenu.show();
                        handleCommand(previousState, null);
                        break;
                    }
                    default:
                        break;
                }
                return;

            case 59: {
                int code;
                switch (code = (Integer) data) {
                    case 2015:
                        handleCommand(2015, String.valueOf(code));
                        break;
                    case 3001:
                        handleCommand(52, String.valueOf(code));
                        break;
                    case 3002:
                        handleCommand(53, String.valueOf(code));
                        break;
                    case 3003:
                        handleCommand(51, String.valueOf(code));
                        break;
                    case 3004:
                        handleCommand(54, String.valueOf(code));
                        break;
                    case 3006:
                        handleCommand(3006, String.valueOf(code));
                        break;
                    case 3008:
                        handleCommand(55, String.valueOf(code));
                        break;
                    case 7000:
                    case 8007:
                        handleCommand(3005, String.valueOf(code));
                        break;
                    case 8004:
                        handleCommand(8004, String.valueOf(code));
                        break;
                    case 8005:
                        handleCommand(8005, String.valueOf(code));
                        break;
                    default:
                        break;
                }
                canvas.refresh();
                return;
            }

            case 61: {
                Conversation conv = (Conversation) ((Vector) data).elementAt(0);
                int k;
                for (k = 0; k < contacts2.length && (contactFlags[k] != 1 || contacts2[k] != conv); k++) {
                }
                if (k == contacts2.length) {
                    return;
                }
                if (currentState == 20) {
                    handleCommand(currentState, null);
                }
                break;
            }

            case 62:
                canvas.setInputEnabled(false);
                canvas.setDialogShown(true);
                currentMenu.owner = this.canvas;
                currentMenu.restore(selectedIndex);
                return;

            case 63:
                alertText = LangResources.uiLabels[34];
                alertTitle = LangResources.errorMessages[3];
                handleCommand(22, null);
                return;

            default:
                break;
        }
    }

    public final void onScreenEvent(int screen) {
        if (screen == 35) {
            settings.apply(this);
        }
    }

    public final void handleNotification(int index, Widget source) {
        switch (currentState) {
            case 15:
                if (source instanceof OptionList && (((OptionList) source).getFlags() & 4) != 0 || contacts == null) {
                    break;
                }
                try {
                    this.endIndex = this.activeForm.getSelectedIndex();
                    if (ChatCanvas.spareStatic <= 0) {
                        if (hasPendingItem()) {
                            this.canvas.addKey('\u0006', (byte) 2);
                            this.canvas.insertKey('\u00c9', 0);
                        } else {
                            this.canvas.removeKey(6, (byte) 2);
                            this.canvas.removeKey(201, (byte) 1);
                        }
                        this.canvas.removeKey(182, (byte) 1);
                        this.canvas.removeKey(187, (byte) 1);
                        this.canvas.insertKey(DataSession.isGroup(this.contacts[index]) ? '\u00bb' : '\u00b6', 2);
                    }
                    return;
                } catch (Exception ex) {
                    break;
                }

            case 26:
                if (this.canvas.menuOpen) {
                    return;
                }
                if (this.entries != null) {
                    this.anchorIndex = this.activeForm.getSelectedIndex();
                    this.activeContact = -1;
                    for (int k = 0; k < this.contacts2.length; k++) {
                        if (this.contactFlags[k] == 1 && this.contacts2[k] == this.entries[index]) {
                            this.activeContact = k;
                            break;
                        }
                    }
                }
                break;

            case 49:
                this.activeContact = -1;
                for (int k = 0; k < this.contacts2.length; k++) {
                    if (this.entries.length > index && this.contactFlags[k] == 1 && this.contacts2[k] == this.entries[index]) {
                        this.activeContact = k;
                        break;
                    }
                }
                if (contacts != null && contacts.length >= index + 1) {
                    try {
                        boolean unread = this.session2.isUnread(contacts[index]);
                        boolean group = DataSession.isGroup(this.contacts[index]);
                        this.canvas.removeKey(213, (byte) 1);
                        this.canvas.removeKey(214, (byte) 1);
                        if (unread) {
                            this.canvas.addKey(group ? '\u00d6' : '\u00d5', (byte) 1);
                        }
                        return;
                    } catch (Exception ex) {
                        return;
                    }
                }
                break;

            default:
                break;
        }
    }

    private boolean setState(int state) {
        boolean unchanged = this.currentState == state;
        if (this.canvas != null && !unchanged) {
            if (state != 7 && state != 22 && this.currentState != 22) {
                this.previousState = this.currentState;
            }
            this.currentState = state;
        }
        return unchanged;
    }
}
