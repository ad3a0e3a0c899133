package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.ItemStateListener;

public final class AccountForm implements CommandListener, ItemStateListener {

    private int mode;
    public static final byte[] byteTable;
    private int maxSlots;
    public static int sharedCounter;
    public Vector items;
    public int itemCount;
    public boolean visible;
    public static boolean active;
    private boolean firstLaunch;
    public static boolean exiting;
    public static boolean paused;
    public static boolean closing;
    private static int encoding;
    private int selectedIndex;
    public Contact[] contacts;
    private int[] accountFlags;
    public int currentState;
    private ListEntry[] entries;
    public PlatformLinker linker;
    public int offsetX;
    public int offsetY;
    private String errorTitle;
    private String bodyText;
    private String errorMessage;
    private byte[] slotUsed;
    private byte status;
    private int[] boolChoices;
    private int lastPosition;
    public ScreenLayout layout;
    public byte screenType;
    public int nextState;
    private Vector[] slotLists;
    private String[] slotNames;
    private int lastSlot;
    private TextEditor editor;
    public AccountManager accountManager;
    private Conversation[] slotItems;
    public static boolean autoLoad = true;
    public boolean inMenu = false;
    public static AlertManager alertManager;
    private int nextScreen;
    private int caretPosition;
    private int editorOffset;
    private MessageQueue menuItem;
    private MessageQueue chatBuffer;
    public static String lastStatus;
    public static String appName;
    private int defaultSlot;
    private Vector[] entryDetails;
    private Vector[] entryNames;
    private Vector markers;
    public MenuCanvas canvas;

    // Dispatches an event code with its payload to the matching screen update.
    public final void handleEvent(byte event, Object data) {
        if (editor != null) {
            this.caretPosition = editor.getCaretPosition();
            editorOffset = editor.scrollOffset;
        }
        switch (event) {
            case 0: {
                int progress = ((Integer) data).intValue();
                canvas.setProgress(progress);
                break;
            }

            case 1: {
                if (data instanceof String) {
                    AppUtil.statusCodes[6] = "2";
                    errorMessage = LanguageStrings.uiLabels[33];
                    bodyText = new StringBuffer().append((String) data).append(" : ").append(lastStatus).toString();
                    showScreen(22, null);
                    lastStatus = "";
                } else {
                    int result = ((Integer) data).intValue();
                    if (0 != result) {
                        active = true;
                        if (36 == result) {
                            autoLoad = false;
                            alertManager.add((byte) 0, 997, LanguageStrings.uiLabels[34], LanguageStrings.errorMessages[result], -1, AppUtil.combineChars('\u0400', (byte) 4), null);
                            showScreen(currentState, null);
                        } else if (18 == result) {
                            alertManager.add((byte) 0, 997, LanguageStrings.uiLabels[34], new StringBuffer().append(LanguageStrings.errorMessages[39]).append(" v.").append(AppUtil.getAppVersion()).append(AppUtil.getMidlet().getAppProperty("PID")).append(".8802").toString(), -1, AppUtil.combineChars('\u0400', (byte) 4), null);
                            showScreen(currentState, null);
                        } else if ((30 == result) || (38 == result)) {
                            Vector args = new Vector(1);
                            args.addElement(data);
                            handleEvent((byte) 5, args);
                        } else if (29 == result) {
                            handleEvent((byte) 45, data);
                        } else if (26 == result) {
                            // code 26 is ignored here
                        } else if ((3 != result) && (2 != result)) {
                            AppUtil.statusCodes[6] = "1";
                            errorMessage = LanguageStrings.uiLabels[34];
                            bodyText = LanguageStrings.errorMessages[result];
                            showScreen(22, null);
                        } else {
                            int titleId = 2 == result ? 33 : 34;
                            int msgId = result;
                            AppUtil.statusCodes[6] = "2";
                            errorMessage = LanguageStrings.uiLabels[titleId];
                            bodyText = LanguageStrings.errorMessages[msgId];
                            alertManager.reset();
                            AppUtil.getDisplay().setCurrent(canvas);
                            showScreen(22, null);
                        }
                    } else if (0 == accountManager.usesSubNo) {
                        showScreen(47, null);
                    } else {
                        showScreen(14, null);
                    }
                }
                break;
            }

            case 2:
            case 29: {
                int result = ((Integer) data).intValue();
                if (0 == result) {
                    if (event == 2) {
                        AppUtil.statusCodes[6] = "0";
                        canvas.resetInputTimer();
                        MenuCanvas.inputLocked = false;
                    }
                    showScreen(15, null);
                    canvas.clearTexts();
                } else if (result == lastSlot) {
                    lastSlot = -1;
                } else {
                    lastSlot = result;
                    Vector args = new Vector(1);
                    if ((30 == result) || (27 == result)) {
                        args.addElement(data);
                        handleEvent((byte) 5, args);
                    } else {
                        errorMessage = LanguageStrings.uiLabels[35];
                        bodyText = LanguageStrings.errorMessages[result];
                        showScreen(22, null);
                    }
                }
                break;
            }

            case 3: {
                int result = ((Integer) data).intValue();
                if (0 == result) {
                    showScreen(15, null);
                } else {
                    AppUtil.statusCodes[6] = "2";
                    errorMessage = LanguageStrings.uiLabels[36];
                    bodyText = LanguageStrings.errorMessages[result];
                    showScreen(22, null);
                }
                break;
            }

            case 4:
                break;

            case 5: {
                nextState = 0;
                Vector args = (Vector) data;
                int resultCode = ((Integer) args.elementAt(0)).intValue();
                String text1 = resultCode == 0 ? (String) args.elementAt(1) : "";
                String message = resultCode == 0 ? LanguageStrings.uiLabels[191] : LanguageStrings.errorMessages[resultCode];
                alertManager.add((byte) 4, 998, LanguageStrings.xmsnLabels[26], new StringBuffer().append(text1).append(" ").append(message).toString(), AppUtil.combineChars('\u00cd', (byte) 1), -1, null);
                alertManager.show();
                showScreen(currentState, null);
                break;
            }

            case 6: {
                nextState = 0;
                Vector args = (Vector) data;
                int resultCode = ((Integer) args.elementAt(0)).intValue();
                String text1 = resultCode == 0 ? (String) args.elementAt(1) : "";
                String message;
                if (0 == resultCode) {
                    if (firstLaunch) {
                        message = new StringBuffer().append(" ").append(LanguageStrings.uiLabels[200]).toString();
                        firstLaunch = false;
                    } else {
                        message = new StringBuffer().append(" ").append(LanguageStrings.uiLabels[199]).toString();
                    }
                } else {
                    int msgId = 7;
                    message = LanguageStrings.errorMessages[msgId];
                }
                alertManager.add((byte) 4, 994, LanguageStrings.xmsnLabels[32], new StringBuffer().append(text1).append(" ").append(message).toString(), AppUtil.combineChars('\u00d4', (byte) 1), -1, null);
                alertManager.show();
                showScreen(currentState, null);
                break;
            }

            case 7: {
                nextState = 0;
                if (!firstLaunch) {
                    Vector args = (Vector) data;
                    int resultCode = ((Integer) args.elementAt(0)).intValue();
                    String text1 = resultCode == 0 ? (String) args.elementAt(1) : "";
                    String message = resultCode == 0 ? LanguageStrings.uiLabels[206] : LanguageStrings.errorMessages[6];
                    alertManager.add((byte) 4, 993, LanguageStrings.xmsnLabels[33], new StringBuffer().append(text1).append(" ").append(message).toString(), AppUtil.combineChars('\u0403', (byte) 1), -1, null);
                    alertManager.show();
                    showScreen(currentState, null);
                }
                break;
            }

            case 8:
                break;

            case 9:
                switch (currentState) {
                    case 15:
                    case 49:
                        showScreen(currentState, null);
                        break;
                    default:
                        break;
                }
                break;

            case 10: {
                Vector args = (Vector) data;
                String headline = (String) args.elementAt(1);
                String messageText = (String) args.elementAt(2);
                canvas.setBottomLabel(headline);
                canvas.setTopLabel(messageText);
                int slotIndex = -1;
                boolean enableSend = true;
                if (args.size() > 4) {
                    enableSend = ((Boolean) args.elementAt(4)).booleanValue();
                }
                ListEntry content = (Conversation) args.elementAt(0);
                for (int i = 0; i < slotItems.length; i++) {
                    if (slotItems[i] == content) {
                        slotIndex = i;
                        break;
                    }
                }
                if (-1 == slotIndex) {
                    for (int i = 0; i < slotItems.length; i++) {
                        if ((null != slotItems[i]) && slotItems[i].text.equals(((Conversation) content).text)) {
                            slotIndex = i;
                            break;
                        }
                    }
                }
                if (slotIndex < 0) {
                    slotIndex = findFreeSlot();
                    if (slotIndex < 0) {
                        errorMessage = LanguageStrings.uiLabels[25];
                        bodyText = LanguageStrings.uiLabels[26];
                        accountManager.reportFailure(((Conversation) args.elementAt(0)), LanguageStrings.uiLabels[96]);
                        showScreen(22, null);
                        return;
                    }
                    slotItems[slotIndex] = (Conversation) content;
                }
                defaultSlot = slotIndex;
                String[] plainBody = AppUtil.splitLines(messageText);
                String[] formattedBody = new String[plainBody.length + 1];
                formattedBody[0] = new StringBuffer().append('\u0003').append(AppUtil.truncateText(headline, AppUtil.font, LanguageStrings.uiLabels[24], encoding)).toString();
                for (int i = 0; i < plainBody.length; i++) {
                    formattedBody[i + 1] = plainBody[i];
                }
                if (!wrapText(formattedBody, slotIndex, encoding, AppUtil.font)) {
                    accountManager.reportFailure(slotItems[slotIndex], LanguageStrings.uiLabels[96]);
                    return;
                }
                if ((slotIndex == selectedIndex) && (20 == currentState)) {
                    canvas.setLongPress(false);
                    menuItem.load(entryNames[slotIndex], entryDetails[slotIndex], false);
                    if (menuItem.hasChanges()) {
                        enableSend = false;
                    }
                    if (enableSend) {
                        content.enabled = true;
                    }
                } else {
                    if (enableSend) {
                        chatBuffer = menuItem;
                        content.enabled = true;
                        MenuCanvas.launchCount = 1;
                        if ((currentState == 20) && (slotItems[selectedIndex] != null)) {
                            slotNames[selectedIndex] = menuItem.bufferText;
                            slotLists[selectedIndex] = menuItem.getLines();
                        }
                        canvas.setLongPress(true);
                        canvas.menuItem = 32768;
                        canvas.leftKey = 32768;
                        if (canvas.keyBindings != null) {
                            for (int i = 0; i < 30; i++) {
                                canvas.keyBindings[i] = 32768;
                            }
                        }
                        canvas.resetKeys();
                        canvas.bindKeyChar('\u00ec', (byte) 1);
                        canvas.bindKeyChar('\u00ed', (byte) 4);
                    }
                    if (currentState == 20) {
                        if (canvas.gridMode || (slotIndex != selectedIndex)) {
                            canvas.blinkArrows = accountManager.hasOnlineChat();
                        } else {
                            showScreen(currentState, accountManager.nickNameOf(slotItems[selectedIndex].text));
                        }
                    } else if ((28 == currentState) || canvas.hasWrappedText()) {
                        canvas.blinkArrows = accountManager.hasOnlineChat();
                    } else {
                        showScreen(currentState, null);
                    }
                }
                if (26 == currentState) {
                    showScreen(26, null);
                }
                try {
                    AppUtil.vibrate2();
                    MenuCanvas.helper.update(0);
                } catch (Exception e) {
                    return;
                }
                break;
            }

            case 11:
                break;

            case 14:
                showScreen(47, null);
                break;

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
                Vector args = (Vector) data;
                String plainNick = (String) ((Vector) data).elementAt(1);
                String nickName16 = plainNick;
                int slotIndex = -1;
                boolean matched = false;
                Conversation buddyEntry = (Conversation) args.elementAt(0);
                for (int i = 0; i < slotItems.length; i++) {
                    if ((slotUsed[i] == 1) && (slotItems[i] == buddyEntry)) {
                        matched = true;
                        slotIndex = i;
                        break;
                    }
                }
                if (!matched) {
                    for (int i = 0; i < slotItems.length; i++) {
                        if (slotUsed[i] == 0) {
                            slotUsed[i] = 1;
                            slotItems[i] = buddyEntry;
                            matched = true;
                            slotIndex = i;
                            break;
                        }
                    }
                }
                if (!matched) {
                    return;
                }
                if ((slotIndex == selectedIndex) && (20 == currentState)) {
                    slotItems[selectedIndex].text = joinContactNames(accountManager.contactsOf(slotItems[selectedIndex]));
                    canvas.headerText = replaceSymbols(formatContactList(accountManager.contactsOf(slotItems[selectedIndex])));
                }
                String formattedFail = "";
                if (event == 44) {
                    formattedFail = new StringBuffer().append(plainNick).append(LanguageStrings.uiLabels[206]).toString();
                } else if (event == 17) {
                    formattedFail = new StringBuffer().append(plainNick).append(LanguageStrings.uiLabels[38]).toString();
                } else if (event == 25) {
                    formattedFail = LanguageStrings.errorMessages[10];
                } else if (event == 19) {
                    formattedFail = new StringBuffer().append(plainNick).append(LanguageStrings.uiLabels[39]).toString();
                } else if (event == 38) {
                    formattedFail = new StringBuffer().append(plainNick).append(LanguageStrings.uiLabels[134]).toString();
                } else if (event == 50) {
                    formattedFail = new StringBuffer().append(LanguageStrings.xmsnLabels[37]).append(plainNick).toString();
                } else if (event == 48) {
                    formattedFail = LanguageStrings.uiLabels[40];
                    menuItem.clear();
                    slotNames[selectedIndex] = "";
                    slotLists[selectedIndex].removeAllElements();
                } else if (event == 52) {
                    formattedFail = new StringBuffer().append(LanguageStrings.uiLabels[229]).append(nickName16).append(LanguageStrings.uiLabels[230]).toString();
                } else if (event == 57) {
                    formattedFail = LanguageStrings.uiLabels[40];
                    menuItem.clear();
                    slotNames[selectedIndex] = "";
                    slotLists[selectedIndex].removeAllElements();
                } else if (event == 60) {
                    int size = args.size();
                    for (int i = 1; i < size; i++) {
                        formattedFail = new StringBuffer().append(formattedFail).append(LanguageStrings.errorMessages[58]).append((String) ((Vector) data).elementAt(i)).append("\r\n").toString();
                    }
                    menuItem.clear();
                    slotNames[selectedIndex] = "";
                    slotLists[selectedIndex].removeAllElements();
                }
                wrapText(AppUtil.splitLines(formattedFail), slotIndex, encoding, AppUtil.font);
                if ((slotIndex == selectedIndex) && (20 == currentState)) {
                    menuItem.load(entryNames[slotIndex], entryDetails[slotIndex], false);
                }
                if (26 == currentState) {
                    showScreen(26, null);
                }
                break;
            }

            case 18: {
                String errorMessage = null;
                if (event == 57) {
                    Contact contact = (Contact) data;
                    errorMessage = new StringBuffer().append(LanguageStrings.errorMessages[48]).append(contact.name).append(LanguageStrings.errorMessages[49]).toString();
                } else {
                    int msgId = ((Integer) data).intValue();
                    errorMessage = LanguageStrings.errorMessages[msgId];
                }
                alertManager.add((byte) 5, 893, LanguageStrings.xmsnLabels[12], errorMessage, AppUtil.combineChars('\u0403', (byte) 1), -1, null);
                alertManager.show();
                showScreen(currentState, null);
                break;
            }

            case 21:
                canvas.setWrappedText((String) data);
                break;

            case 22:
                showScreen(14, null);
                break;

            case 26:
                errorTitle = LanguageStrings.uiLabels[12];
                errorMessage = "";
                bodyText = LanguageStrings.uiLabels[135];
                showScreen(30, null);
                break;

            case 27:
                if (exiting) {
                    break;
                }
                if (closing) {
                    PlatformLinker.openUrl(appName, AppUtil.getMidlet());
                } else {
                    alertManager.reset();
                    currentState = 31;
                    nextScreen = 31;
                    showScreen(31, null);
                    AppUtil.display.setCurrent(canvas);
                }
                break;

            case 28: {
                Vector args = (Vector) data;
                args.elementAt(0);
                String text = (String) args.elementAt(0);
                int slotIndex = ((Integer) args.elementAt(1)).intValue();
                canvas.setProgress(slotIndex);
                canvas.setWrappedText(text);
                break;
            }

            case 39: {
                nextState = 0;
                Vector args = (Vector) data;
                int resultCode = ((Integer) args.elementAt(0)).intValue();
                String text1 = resultCode == 0 ? (String) args.elementAt(1) : "";
                String message;
                if (0 == resultCode) {
                    message = LanguageStrings.uiLabels[207];
                } else {
                    message = LanguageStrings.errorMessages[6];
                }
                alertManager.add((byte) 4, 992, LanguageStrings.xmsnLabels[34], new StringBuffer().append(text1).append(" ").append(message).toString(), AppUtil.combineChars('\u0403', (byte) 1), -1, null);
                alertManager.show();
                showScreen(currentState, null);
                break;
            }

            case 41:
                appName = LanguageStrings.errorMessages[34];
                showScreen(48, null);
                break;

            case 42:
                showScreen(48, null);
                break;

            case 43: {
                String url = (String) data;
                alertManager.add((byte) 5, 999, LanguageStrings.xmsnLabels[25], new StringBuffer().append(url).append(" ").append(LanguageStrings.xmsnLabels[24]).toString(), AppUtil.combineChars('\u0401', (byte) 1), AppUtil.combineChars('\u0402', (byte) 4), url);
                showScreen(currentState, null);
                break;
            }

            case 45: {
                int code;
                if (-1 != alertManager.currentId) {
                    nextState = 0;
                    alertManager.show();
                    code = 59;
                } else {
                    code = ((Integer) data).intValue();
                }
                if (39 == code) {
                    alertManager.add((byte) 1, 899, LanguageStrings.errorMessages[51], new StringBuffer().append(LanguageStrings.errorMessages[code]).append(" v.").append(AppUtil.getAppVersion()).append(AppUtil.getMidlet().getAppProperty("PID")).append(".8802").toString(), AppUtil.combineChars('\u0403', (byte) 1), AppUtil.combineChars('\u0405', (byte) 4), null);
                } else {
                    alertManager.add((byte) 1, 899, LanguageStrings.errorMessages[51], LanguageStrings.errorMessages[code], AppUtil.combineChars('\u0403', (byte) 1), AppUtil.combineChars('\u0405', (byte) 4), null);
                }
                alertManager.show();
                if (accountManager.sessionState != 2) {
                    showScreen(31, null);
                } else {
                    showScreen(nextScreen, null);
                }
                break;
            }

            case 46: {
                String content = null;
                if ((currentState == 20) && (selectedIndex >= 0)) {
                    content = formatContactList(accountManager.contactsOf(slotItems[selectedIndex]));
                }
                showScreen(currentState, content);
                break;
            }

            case 47: {
                byte state = accountManager.sessionState;
                if (0 != nextState) {
                    String text1 = null;
                    String text3 = null;
                    switch (nextState) {
                        case 1:
                            text1 = LanguageStrings.xmsnLabels[26];
                            text3 = LanguageStrings.errorMessages[8];
                            break;

                        case 2:
                            text1 = LanguageStrings.xmsnLabels[33];
                            text3 = LanguageStrings.errorMessages[6];
                            break;

                        case 3:
                            text1 = LanguageStrings.xmsnLabels[38];
                            text3 = "";
                            break;

                        case 4:
                            text1 = LanguageStrings.xmsnLabels[32];
                            text3 = LanguageStrings.errorMessages[7];
                            break;

                        case 5:
                            text1 = LanguageStrings.xmsnLabels[29];
                            text3 = LanguageStrings.errorMessages[11];
                            break;

                        case 6:
                            text1 = LanguageStrings.xmsnLabels[26];
                            text3 = LanguageStrings.errorMessages[8];
                            break;

                        case 7:
                            text1 = LanguageStrings.xmsnLabels[33];
                            text3 = LanguageStrings.errorMessages[6];
                            break;

                        case 8:
                            text1 = LanguageStrings.xmsnLabels[34];
                            text3 = LanguageStrings.errorMessages[6];
                            break;

                        default:
                            break;
                    }
                    nextState = 0;
                    alertManager.add((byte) 4, 898, text1, text3, AppUtil.combineChars('\u0403', (byte) 1), -1, null);
                    alertManager.show();
                    showScreen(currentState, null);
                } else if ((state == 0) || (state == 5)) {
                    alertManager.add((byte) 4, 898, "", LanguageStrings.errorMessages[55], AppUtil.combineChars('\u0403', (byte) 1), -1, null);
                    alertManager.show();
                    showScreen(currentState, null);
                } else {
                    alertManager.add((byte) 4, 898, LanguageStrings.xmsnLabels[36], LanguageStrings.uiLabels[209], AppUtil.combineChars('\u0403', (byte) 1), -1, null);
                    alertManager.show();
                    showScreen(currentState, null);
                }
                break;
            }

            case 53: {
                Vector args = (Vector) data;
                int size = args.size();
                if (size > maxSlots) {
                    size = maxSlots;
                }
                for (int i = 0; i < size; i++) {
                    slotItems[i] = (Conversation) args.elementAt(i);
                    slotUsed[i] = 1;
                    boolChoices[i] = 0;
                }
                break;
            }

            case 54: {
                if ((currentState == 15) || (currentState == 26)) {
                    String text1 = LanguageStrings.uiLabels[209];
                    alertManager.add((byte) 4, 998, LanguageStrings.uiLabels[185], text1, AppUtil.combineChars('\u00cd', (byte) 1), -1, null);
                    alertManager.show();
                    showScreen(currentState, null);
                }
                break;
            }

            case 55: {
                nextState = 0;
                if (!inMenu) {
                    Vector args = (Vector) data;
                    int resultCode = ((Integer) args.elementAt(0)).intValue();
                    String text1 = resultCode == 0 ? (new StringBuffer().append("\"").append((String) args.elementAt(1)).append("\"").toString()) : "";
                    String text3 = resultCode == 0 ? LanguageStrings.uiLabels[231] : LanguageStrings.errorMessages[resultCode];
                    alertManager.add((byte) 4, 894, LanguageStrings.xmsnLabels[38], text3, AppUtil.combineChars('\u00e8', (byte) 1), -1, null);
                    alertManager.show();
                    showScreen(nextScreen, null);
                }
                break;
            }

            case 56: {
                AppUtil.statusCodes[6] = "1";
                int msgId = ((Integer) data).intValue();
                errorMessage = LanguageStrings.uiLabels[33];
                bodyText = LanguageStrings.errorMessages[msgId];
                alertManager.close();
                AppUtil.getDisplay().setCurrent(canvas);
                showScreen(22, null);
                break;
            }

            case 58:
                nextState = 0;
                switch (currentState) {
                    case 8:
                        try {
                            Thread.sleep(1000L);
                        } catch (Exception e) {
                        }
                        alertManager.close();
                        AppUtil.getDisplay().setCurrent(canvas);
                        showScreen(8, null);
                        break;

                    case 19: {
                        int errorCode = ((Integer) data).intValue();
                        String text1 = 0 == errorCode ? LanguageStrings.uiLabels[231] : LanguageStrings.errorMessages[errorCode];
                        alertManager.add((byte) 4, 894, LanguageStrings.xmsnLabels[38], text1, AppUtil.combineChars('\u00e8', (byte) 1), -1, null);
                        alertManager.show();
                        showScreen(nextScreen, null);
                        break;
                    }

                    default:
                        break;
                }
                break;

            case 59: {
                int keyCode = ((Integer) data).intValue();
                if ((10 == keyCode) || (13 == keyCode)) {
                    showScreen(51, null);
                }
                if (11 == keyCode) {
                    showScreen(52, null);
                }
                if (12 == keyCode) {
                    showScreen(53, null);
                }
                if (14 == keyCode) {
                    showScreen(54, null);
                }
                if (19 == keyCode) {
                    showScreen(55, null);
                }
                if (8801 == keyCode) {
                    showScreen(8801, null);
                }
                if (8501 == keyCode) {
                    showScreen(8501, null);
                }
                if (8301 == keyCode) {
                    showScreen(8301, null);
                }
                if (8102 == keyCode) {
                    showScreen(8102, null);
                }
                canvas.clearTexts();
                break;
            }

            case 61: {
                Vector args = (Vector) data;
                Conversation checkEntry = (Conversation) args.elementAt(0);
                int i;
                for (i = 0; i < slotItems.length; i++) {
                    if ((slotUsed[i] == 1) && (slotItems[i] == checkEntry)) {
                        break;
                    }
                }
                if (i == slotItems.length) {
                    return;
                }
                if (currentState == 20) {
                    showScreen(currentState, null);
                }
                break;
            }

            case 99: {
                Vector args = (Vector) data;
                errorMessage = (String) args.elementAt(0);
                bodyText = (String) args.elementAt(1);
                showScreen(22, null);
                break;
            }

            default:
                break;
        }
    }
}
