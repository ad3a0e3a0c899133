package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.ItemStateListener;

public final class AccountForm implements CommandListener, ItemStateListener {
    private int handler;
    public static final byte[] byteTable;
    private int maxSlots;
    private int stateValue;
    public static int globalMode;
    public Vector settingValues;
    private String[][] entries;
    public int actionCode;
    public boolean activeFlag;
    public static boolean exiting;
    public static boolean active;
    public static boolean connected;
    public static boolean forceRefresh;
    public static boolean closing;
    public static boolean cancelled;
    private int anchorX;
    private int anchorY;
    public static boolean autoSelect;
    private int selectedIndex;
    public Contact[] accounts;
    private int[] itemFlags;
    public int currentState;
    private ChatSession[] activeItems;
    public QueuedEvent pendingEvent;
    public int entryIndex;
    public int accountKind;
    private String buffer;
    private String errorTitle;
    private String bodyText;
    private String errorMessage;
    private boolean initialized;
    private byte[] slotUsed;
    private byte pageIndex;
    private int[] slotModes;
    private int currentItem;
    private int stepIndex;
    private int detailIndex;
    public Directory directory;
    public byte statusCode;
    public static boolean alertShown = false;
    private int scrollPos;
    private int listScrollPos;
    private int endIndex;
    private Vector[] slotAttributes;
    private String[] slotNames;
    private ListView canvasInfo;
    private int anchorIndex;
    public AccountManager accountManager;
    private GroupChat[] slotItems;
    public static AlertManager alertManager;
    private int previousScreen;
    private int lastIndex;
    private int lastOffset;
    private int restoreTarget;
    private TextView menuItem;
    private TextView activeTranscript;
    private int[] statusCodes;
    public static String appName;
    public String displayName;
    private String cachedText;
    public Settings settings;
    private int[] slotMarks;
    private Vector[] entryDetails;
    private Vector[] entryNames;
    private Vector pendingItems;
    public MainCanvas canvas;
    public GridView accountList;

    /**
     * Switches the display to the screen with the given id and builds its content.
     */
    private synchronized void showScreen(int screenId, Object data) {
        if (screenId != 20 && canvas.editing) {
            canvas.setEditing(false);
        }

        // An alert is on screen: only record the screen change
        if (alertManager.isShowing()) {
            changeScreen(screenId);
            return;
        }

        if (alertManager.getDisplayable() != null) {
            Displayable custom = alertManager.getDisplayable();
            AppContext.getDisplay().setCurrent(custom);
            return;
        }

        if (canvas == null) {
            return;
        }

        boolean wasInactive = changeScreen(screenId);

        Font font = AppContext.font;
        prepareScreen();

        // Keep the text typed on the chat screen that is being left
        if (previousScreen == 20 && slotItems[selectedIndex] != null) {
            slotNames[selectedIndex] = menuItem.text;
            slotAttributes[selectedIndex] = menuItem.getAttributes();
        }

        canvas.setLocked(false);
        canvas.setRepaintDelay(200);

        done: {
            showAccounts: {
                switch (screenId) {
                    case 6: {
                        if (null == Texts.touTexts) {
                            Texts.loadTouTexts(Texts.getLanguage());
                        }
                        anchorY = canvas.setTitle(0, Texts.labels[3]);
                        canvas.addCommand('\u0005', (byte) 4);

                        if (handler == -1) {
                            canvas.addCommand('\u0017', (byte) 1);
                            int length;
                            int[] icons = new int[length = Texts.touTexts[0].length];
                            for (int n = 0; n < length; n++) {
                                icons[n] = 14;
                            }
                            canvasInfo = new ListView(((Canvas) canvas).getWidth(), canvas.getContentHeight(),
                                    canvas.getItemHeight(), canvas.getItemHeight(), font, Texts.touTexts[0], icons,
                                    false, this, true, null);
                            canvasInfo.drawBackground = false;
                            canvasInfo.iconStyle = 9;
                            canvasInfo.setSelectedIndex(endIndex);
                            canvas.addComponent(canvasInfo, anchorX, anchorY, 4);
                            anchorY += canvasInfo.totalHeight;
                            break done;
                        }

                        menuItem = new TextView(((Canvas) canvas).getWidth(),
                                ((Canvas) canvas).getHeight() - canvas.getCommandBarHeight() - anchorY,
                                canvas.getItemHeight(), font, false, this, true, true);
                        menuItem.bordered = false;

                        String touLink = Texts.getLanguage() == 0
                                ? AppContext.getMidlet().getAppProperty("TOU1")
                                : AppContext.getMidlet().getAppProperty("TOU2");

                        if (handler == 15) {
                            String text = new StringBuffer().append(Texts.touTexts[1][handler]).append(touLink)
                                    .append(Texts.touTexts[1][18]).toString();
                            menuItem.setText(text);
                        } else if (handler == 16) {
                            String text = Texts.touTexts[1][17];
                            menuItem.setText(text);
                        } else {
                            menuItem.setText(Texts.touTexts[1][handler]);
                        }

                        menuItem.layoutText();
                        canvas.addComponent(menuItem, anchorX, anchorY, 4);
                        anchorY += menuItem.height;
                        break done;
                    }

                    case 7:
                        try {
                            System.gc();
                            Texts.clearCache();
                            Texts.loadLabels();
                            Settings.resetDefaults();
                            String title = Texts.labels[4];
                            canvas.setTitle(0, title);
                            canvas.addCommand('\u0005', (byte) 4);
                            anchorY = canvas.setTitle(0, title);
                            canvas.showProgress();
                            break done;
                        } catch (Exception e) {
                            e.getMessage();
                            break done;
                        }

                    case 8: {
                        canvas.addCommand('\u0005', (byte) 4);
                        canvas.addCommand('\u000e', (byte) 1);
                        anchorY = canvas.setTitle(0, Texts.labels[11]);
                        String[] labels = new String[8];
                        labels[0] = Texts.labels[54];
                        labels[1] = Texts.labels[55];
                        labels[2] = Texts.labels[109];
                        labels[3] = Texts.labels[110];
                        labels[4] = Texts.labels[224];
                        labels[5] = Texts.labels[225];
                        labels[6] = Texts.labels[56];
                        labels[7] = Texts.labels[57];
                        canvasInfo = new ListView(((Canvas) canvas).getWidth(), canvas.getContentHeight(), 0,
                                canvas.getItemHeight(), font, labels, null, false, this, true);
                        canvasInfo.editable = true;
                        canvasInfo.drawBackground = false;
                        canvasInfo.setWrapped(true);
                        int[] optionCounts = { 2, 2, 7, 3 };
                        int[] currentValues = { Settings.notifySetting, Settings.soundSetting,
                                Settings.themeSetting, Settings.listMode };
                        canvasInfo.setValues(true, currentValues, optionCounts);
                        canvas.addComponent(canvasInfo, anchorX, anchorY, 4);
                        break done;
                    }

                    case 14: {
                        canvas.autoScroll = false;
                        canvas.setHeaderVisible(true);
                        canvas.setLocked(true);
                        pageIndex = 0;
                        accounts = null;
                        currentItem = 0;
                        stepIndex = 0;
                        selectedIndex = -1;
                        entryDetails = new Vector[maxSlots];
                        entryNames = new Vector[maxSlots];
                        slotNames = new String[maxSlots];
                        slotAttributes = new Vector[maxSlots];
                        for (int n = 0; n < maxSlots; n++) {
                            slotNames[n] = new String();
                            slotAttributes[n] = new Vector(1);
                        }
                        slotItems = new GroupChat[maxSlots];
                        slotUsed = new byte[maxSlots];
                        slotModes = new int[maxSlots];
                        pendingItems = null;
                        buffer = null;
                        canvas.addCommand('\u000b', (byte) 1);
                        canvas.addCommand('\u0003', (byte) 1);
                        canvas.addCommand('\u0004', (byte) 1);
                        canvas.addCommand('\u0001', (byte) 1);
                        anchorY = canvas.setTitle(0, Texts.labels[43]);
                        if (displayName.length() == 0) {
                            canvas.setMessage(Texts.labels[44], 2);
                        } else {
                            connected = true;
                            autoSelect = false;
                            canvas.setMessage(Texts.messages[20], 2);
                            canvas.accountName = entries[anchorIndex][0];
                        }

                        new StringBuffer().append("Pre: ").append(previousScreen).append(", Cur: ")
                                .append(currentState).toString();

                        if (currentState == 14) {
                            canvas.clearCommands();
                            canvas.addCommand('\u0016', (byte) 4);
                        }

                        if (previousScreen != 14 && previousScreen != 47) {
                            canvas.setProgress(0);
                            break done;
                        }
                        accountManager.resumeSession();
                        canvas.clearCommands();
                        canvas.addCommand('\u0016', (byte) 4);
                        break done;
                    }

                    case 15: {
                        new StringBuffer().append("Free:[").append(Runtime.getRuntime().freeMemory()).append("]")
                                .toString();
                        String[] labels = null;
                        int[] icons = null;
                        int pageCount;
                        if ((pageCount = getEffectiveCount()) == pageIndex) {
                            currentState = previousScreen;
                            showScreen(26, null);
                            return;
                        }
                        String title = "";
                        int count = 0;
                        switch (Settings.listMode) {
                            case 0:
                            case 1: {
                                if (Settings.listMode == 1) {
                                    title = directory.getTitle(pageIndex);
                                    accounts = accountManager.getContactsAt(pageIndex, 1);
                                    break;
                                }
                                // The last page holds every contact
                                if (pageIndex == pageCount - 1) {
                                    accounts = accountManager.getContactsAt(-1, -1);
                                    title = Texts.labels[59];
                                    break;
                                }
                                int filter;
                                if (Settings.listMode == 1) {
                                    filter = 1;
                                } else {
                                    filter = 0;
                                }
                                accounts = accountManager.getContactsAt(pageIndex, filter);
                                title = accountManager.getGroupName(pageIndex);
                                break;
                            }
                            case 2:
                                title = pageIndex == 0 ? Texts.labels[58] : Texts.labels[59];
                                if (pageIndex == 2) {
                                    title = Texts.labels[18];
                                }
                                if (pageIndex == 0) {
                                    accounts = accountManager.getContactsAt(-1, 0);
                                    break;
                                }
                                accounts = accountManager.getContactsAt(-1, -1);
                                break;
                            default:
                                break;
                        }

                        if (accounts != null) {
                            int length;
                            labels = new String[length = accounts.length];
                            icons = new int[length];
                            count = length;
                            for (int n = 0; n < length; n++) {
                                Contact contact = accounts[n];
                                labels[n] = contact.getDisplayName();
                                icons[n] = contactIcon(contact.status, contact.isOnline());
                                if (!contact.isOnline()) {
                                    icons[n] |= 0x20000;
                                } else if (hasActiveEntry(contact.screenName)) {
                                    icons[n] = 11;
                                    icons[n] |= 0x10000;
                                }
                            }
                        }

                        anchorY = canvas.setTitle(1, title);
                        canvasInfo = new ListView(((Canvas) canvas).getWidth(),
                                ((Canvas) canvas).getHeight() - canvas.titleHeight - MainCanvas.softkeyHeight,
                                canvas.getItemHeight(), canvas.getItemHeight(), font, labels, icons, false, this,
                                true);
                        if (AppContext.loginMode == 1) {
                            entries[accountList.selectedRow][2] = AppContext.selectedSource;
                        }
                        canvasInfo.drawBackground = false;

                        if (wasInactive && count > 0) {
                            canvasInfo.restoreScroll(lastOffset, lastIndex);
                        } else if (listScrollPos < count) {
                            canvasInfo.setSelectedIndex(listScrollPos);
                            lastIndex = listScrollPos;
                            lastOffset = canvasInfo.scrollOffset;
                        } else {
                            canvasInfo.setSelectedIndex(count);
                        }

                        if (count > 0) {
                            canvas.addCommand('~', (byte) 4);
                            if (hasActiveChats()) {
                                canvas.addCommand('\u0006', (byte) 2);
                                canvas.addCommand('\u00c9', (byte) 1);
                            } else {
                                canvas.removeCommand(6, (byte) 2);
                                canvas.removeCommand(6, (byte) 1);
                            }
                        }
                        if (count > 0) {
                            canvas.addCommand('\u00ca', (byte) 1);
                        }
                        if (accounts != null) {
                            canvas.addCommand('\u0007', (byte) 1);
                        } else {
                            canvas.addCommand('\b', (byte) 1);
                        }
                        canvas.addCommand('\u00b8', (byte) 1);
                        if (accounts != null) {
                            canvas.addCommand('\b', (byte) 1);
                        } else {
                            canvas.addCommand('\u0007', (byte) 1);
                        }
                        if (count > 0) {
                            canvas.addCommand('\t', (byte) 1);
                        }
                        if (count > 0) {
                            int selected;
                            if ((selected = canvasInfo.getSelectedIndex()) >= accounts.length) {
                                selected = 0;
                            }
                            if (accounts[selected].isOnline()) {
                                canvas.addCommand('\u00b6', (byte) 1);
                            } else {
                                canvas.addCommand('\u00bb', (byte) 1);
                            }
                        }
                        canvas.addCommand('\u00b9', (byte) 1);
                        canvas.addCommand('\u000b', (byte) 1);
                        canvas.addCommand('\u0003', (byte) 1);
                        canvas.addCommand('\f', (byte) 1);
                        canvas.addCommand('\u0004', (byte) 1);
                        canvas.addCommand('\u0001', (byte) 1);
                        canvas.addCommand('\u00e9', (byte) 1);
                        canvas.addComponent(canvasInfo, anchorX, anchorY, 4);
                        previousScreen = 15;
                        break done;
                    }

                    case 18:
                        openItem(accounts[currentItem].screenName);
                        break done;

                    case 19: {
                        canvas.addCommand('\u000e', (byte) 1);
                        canvas.addCommand('\u0016', (byte) 4);
                        anchorY = canvas.setTitle(0, Texts.labels[7]);
                        int[] icons = new int[10];
                        for (int n = 0; n < statusCodes.length; n++) {
                            icons[n + 3] = iconForStatus(statusCodes[n]);
                        }
                        String[] labels = buildLabels();
                        if (cachedText == null) {
                            labels[1] = accountManager.getStatusText();
                        } else {
                            labels[1] = cachedText;
                            cachedText = null;
                        }
                        canvasInfo = new ListView(((Canvas) canvas).getWidth(), canvas.getContentHeight(),
                                canvas.getItemHeight(), canvas.getItemHeight(), font, labels, icons, false, this,
                                true);
                        canvasInfo.setLabelText(true, accountManager.presenceCode);
                        canvasInfo.drawBackground = false;
                        canvasInfo.setSelectedIndex(1);
                        canvas.addComponent(canvasInfo, anchorX, anchorY, 4);
                        break done;
                    }

                    case 20: {
                        // Put back the text view kept while editing
                        if (null != activeTranscript && -1 == restoreTarget && canvas.editing) {
                            canvas.clearCommands();
                            canvas.addCommand('\u0017', (byte) 1);
                            canvas.addCommand('\u007f', (byte) 2);
                            canvas.addCommand('\u0005', (byte) 4);
                            anchorY = canvas.setTitle(0, Texts.labels[16]);
                            menuItem = activeTranscript;
                            activeTranscript = null;
                            menuItem.style = AppContext.defaultStyle;
                            String name = null == slotNames[selectedIndex] ? "" : slotNames[selectedIndex];
                            int length = null == name ? 0 : name.length();
                            menuItem.setText(name, slotAttributes[selectedIndex], length);
                            menuItem.bordered = false;
                            canvas.addComponent(menuItem, anchorX, anchorY, 4);
                            break done;
                        }

                        activeTranscript = null;
                        restoreTarget = -1;

                        if (canvas.editing) {
                            canvas.setEditing(false);
                        }

                        if (buffer != null && buffer.length() != 0) {
                            buildInputForm(1);
                        } else {
                            buildInputForm(0);
                        }

                        if (data == null && currentState == 20) {
                            data = replaceSymbols(
                                    formatContactList(accountManager.getMembers(slotItems[selectedIndex])));
                        }

                        anchorY = canvas.setTitle(0, (String) data);
                        menuItem = new TextView(((Canvas) canvas).getWidth(),
                                ((Canvas) canvas).getHeight() - canvas.getCommandBarHeight() - anchorY,
                                canvas.getItemHeight(), font, true, this, true, false);
                        menuItem.inputMode = slotModes[selectedIndex];

                        if (slotItems[selectedIndex].expanded) {
                            menuItem.expand();
                        } else {
                            menuItem.collapse();
                        }

                        menuItem.style = AppContext.defaultStyle;
                        if (selectedIndex > -1) {
                            menuItem.setHistory(entryNames[selectedIndex], entryDetails[selectedIndex], false);
                            parseSymbols("");
                            String text;
                            int length = (text = slotNames[selectedIndex]) == null ? 0 : text.length();
                            menuItem.setText(text, slotAttributes[selectedIndex], length);
                            if (text != null && text.length() != 0) {
                                buildInputForm(1);
                            } else {
                                buildInputForm(0);
                            }
                            slotMarks[selectedIndex] = -1;
                        }

                        menuItem.bordered = false;
                        canvas.addComponent(menuItem, anchorX, anchorY, 4);
                        break done;
                    }

                    case 21: {
                        canvas.addCommand('\u0005', (byte) 4);
                        anchorY = canvas.setTitle(0, Texts.labels[17]);
                        Vector candidates = null;
                        Contact[] members = accountManager.getMembers(slotItems[selectedIndex]);
                        accounts = accountManager.getContactsAt(-1, 0);
                        if (accounts != null) {
                            candidates = new Vector(accounts.length);
                            int length = accounts.length;
                            for (int n = 0; n < length; n++) {
                                candidates.addElement(accounts[n]);
                            }
                        }

                        // Leave out the contacts already in the chat
                        if (members != null) {
                            int length = members.length;
                            for (int n = 0; n < length; n++) {
                                if (candidates.indexOf(members[n]) != -1) {
                                    candidates.removeElement(members[n]);
                                }
                            }
                        }

                        String[] labels = null;
                        int[] icons = null;
                        if (candidates != null && candidates.size() > 0) {
                            int size = candidates.size();
                            accounts = new Contact[size];
                            candidates.copyInto(accounts);
                            labels = new String[size];
                            icons = new int[size];
                            for (int n = 0; n < size; n++) {
                                Contact contact = accounts[n];
                                labels[n] = replaceSymbols(contact.getDisplayName());
                                icons[n] = iconForStatus(contact.status);
                                if (!contact.isOnline()) {
                                    icons[n] |= 0x20000;
                                } else if (hasActiveEntry(contact.screenName)) {
                                    icons[n] = 11;
                                    icons[n] |= 0x10000;
                                }
                            }
                        }

                        canvasInfo = new ListView(((Canvas) canvas).getWidth(), canvas.getContentHeight(),
                                canvas.getItemHeight(), canvas.getItemHeight(), font, labels, icons, false, this,
                                true);
                        canvasInfo.drawBackground = false;
                        if (candidates != null && candidates.size() > 0) {
                            canvas.addCommand('\u007f', (byte) 1);
                        }
                        canvas.addComponent(canvasInfo, anchorX, anchorY, 4);
                        break done;
                    }

                    case 22:
                    case 30: {
                        if (screenId != 30) {
                            canvas.addCommand('\u0005', (byte) 4);
                            errorTitle = Texts.labels[25];
                        } else {
                            canvas.setLocked(true);
                            canvas.addCommand('\u00e4', (byte) 4);
                        }
                        canvas.setTitle(0, errorTitle);
                        canvas.showMessage(errorMessage, bodyText);
                        if (screenId == 30) {
                            canvas.setLocked(true);
                        }
                        break done;
                    }

                    case 24:
                        currentState = 8;
                        anchorY = canvas.setTitle(0, Texts.labels[43]);
                        canvas.setMessage(Texts.labels[46], 2);
                        canvas.setProgress(50);
                        pageIndex = defaultMode();
                        break done;

                    case 26: {
                        if (Settings.listMode == 1) {
                            pageIndex = (byte) directory.getStatus();
                        } else if (Settings.listMode == 0) {
                            pageIndex = (byte) (directory.getStatus() + 1);
                        } else if (Settings.listMode == 2) {
                            pageIndex = (byte) getEffectiveCount();
                        }
                        anchorY = canvas.setTitle(1, Texts.labels[18]);
                        int count = 0;
                        for (int n = 0; n < slotUsed.length; n++) {
                            if (slotUsed[n] == 1) {
                                count++;
                            }
                        }
                        String[] labels = new String[count];
                        int[] icons = new int[count];
                        activeItems = new ChatSession[count];
                        int row = 0;
                        for (int n = 0; n < slotItems.length; n++) {
                            if (slotUsed[n] == 1) {
                                activeItems[row] = slotItems[n];
                                Contact[] members;
                                int length;
                                if ((members = accountManager.getMembers(slotItems[n])) != null) {
                                    length = members.length;
                                } else {
                                    length = 0;
                                }

                                labels[row] = formatContactList(members);

                                if (length > 1) {
                                    icons[row] = 9;
                                } else {
                                    icons[row] = 10;
                                }

                                if (((ChatSession) slotItems[n]).selected) {
                                    icons[row] = 11;
                                    icons[row] |= 0x10000;
                                } else {
                                    icons[row] = 10;
                                }
                                row++;
                            }
                        }

                        if (count != 0) {
                            canvas.addCommand('\u00cb', (byte) 2);
                        }

                        sortItems(labels, icons);

                        for (int n = 0; n < labels.length; n++) {
                            labels[n] = replaceSymbols(labels[n]);
                        }

                        System.gc();
                        canvasInfo = new ListView(((Canvas) canvas).getWidth(), canvas.getContentHeight(),
                                canvas.getItemHeight(), canvas.getItemHeight(), font, labels, icons, false, this,
                                true);
                        canvasInfo.drawBackground = false;
                        canvasInfo.selectable = true;

                        if (wasInactive && count > 0) {
                            canvasInfo.restoreScroll(lastOffset, lastIndex);
                        } else if (scrollPos < count) {
                            canvasInfo.setSelectedIndex(scrollPos);
                        } else {
                            canvasInfo.setSelectedIndex(count);
                        }

                        if (count != 0) {
                            canvas.addCommand('\u00cb', (byte) 2);
                            canvas.addCommand('\u0014', (byte) 4);
                            canvas.addCommand('\u00cb', (byte) 1);
                            canvas.addCommand('\u00cc', (byte) 1);
                        }

                        canvas.addCommand('\b', (byte) 1);
                        canvas.addCommand('\u00b8', (byte) 1);
                        if (canvasInfo.getSelectedIndex() > -1) {
                            canvas.addCommand('\u00d3', (byte) 1);
                        }

                        if (count != 0) {
                            canvas.addCommand('\u00ca', (byte) 1);
                        }

                        canvas.addCommand('\u0007', (byte) 1);
                        canvas.addCommand('\u00b9', (byte) 1);
                        canvas.addCommand('\u000b', (byte) 1);
                        canvas.addCommand('\u0003', (byte) 1);
                        canvas.addCommand('\f', (byte) 1);
                        canvas.addCommand('\u0001', (byte) 1);
                        canvas.addCommand('\u00e9', (byte) 1);
                        canvas.addComponent(canvasInfo, anchorX, anchorY, 4);
                        break done;
                    }

                    case 27:
                    case 34: {
                        Contact[] members;
                        if (screenId == 34) {
                            if (!initialized) {
                                initialized = true;
                                currentItem = canvasInfo.getSelectedIndex();
                            }
                            members = new Contact[1];
                            members[0] = accounts[currentItem];
                        } else {
                            members = accountManager.getMembers(slotItems[selectedIndex]);
                        }
                        int count = 0;
                        if (members != null) {
                            count = members.length;
                        }
                        if (count > 0) {
                            // Wrap the shown member around at both ends
                            if (detailIndex >= count) {
                                detailIndex = 0;
                            } else if (detailIndex < 0) {
                                detailIndex = count - 1;
                            }
                            String title = Texts.labels[202];
                            if (count > 1) {
                                String pagedTitle = new StringBuffer().append(title).append(" (")
                                        .append(detailIndex + 1).append("/").append(count).append(")").toString();
                                anchorY = canvas.setTitle(1, pagedTitle);
                            } else {
                                anchorY = canvas.setTitle(0, title);
                            }
                            Contact contact = members[detailIndex];
                            String name = contact.getDisplayName();
                            String[] labels = new String[6];
                            int[] icons = new int[6];
                            int[] colors = new int[6];
                            for (int n = 0; n < 6; n++) {
                                icons[n] = -1;
                                colors[n] = -1;
                            }
                            labels[0] = Texts.labels[41];
                            colors[1] = 3572223;
                            labels[1] = replaceSymbols(name);
                            labels[2] = Texts.labels[226];
                            colors[3] = 3572223;
                            labels[3] = contact.screenName;
                            labels[4] = Texts.labels[223];
                            labels[5] = AccountManager.statusName(contact.status);
                            colors[5] = 3572223;
                            icons[5] = contactIcon(contact.status, contact.isOnline());
                            canvasInfo = new ListView(((Canvas) canvas).getWidth(), canvas.getContentHeight(),
                                    canvas.getItemHeight(), canvas.getItemHeight(), font, labels, icons, false, this,
                                    true, colors);
                            canvasInfo.drawBackground = false;
                            canvasInfo.setWrapped(true);
                            canvasInfo.readOnly = true;
                            canvas.addComponent(canvasInfo, anchorX, anchorY, 4);
                        } else {
                            bodyText = Texts.labels[68];
                            errorTitle = Texts.labels[202];
                            errorMessage = "";
                            currentState = 8;
                            currentState = 20;
                            showScreen(22, null);
                        }
                        canvas.addCommand('\u0005', (byte) 4);
                        break done;
                    }

                    case 31:
                        showAccountList();
                        System.gc();
                        if (Settings.pendingCount > 0 && !alertShown) {
                            boolean allEmpty = true;
                            for (int n = 0; n < Settings.recordSize - 1; n++) {
                                if (!isEmptyOrDefault(entries[n][0])) {
                                    allEmpty = false;
                                    break;
                                }
                            }
                            if (allEmpty) {
                                break done;
                            }
                            alertShown = true;
                            handleEvent(196, 0);
                        }
                        alertShown = true;
                        break done;

                    case 32:
                        break showAccounts;

                    case 33: {
                        String name;
                        if (!isEmptyOrDefault(name = entries[entryIndex][0])) {
                            canvas.setTitle(0, Texts.labels[107]);
                            canvas.showMessage(Texts.labels[48], name);
                            canvas.addCommand('1', (byte) 1);
                            canvas.addCommand('\u0016', (byte) 4);
                        }
                        break done;
                    }

                    case 35:
                        canvas.autoScroll = false;
                        accountKind = 1;
                        break showAccounts;

                    case 36:
                    case 50: {
                        canvas.setTitle(0, Texts.labels[180]);
                        String message;
                        if (AppContext.loginMode == 1) {
                            message = Texts.labels[239];
                        } else if (accountManager.isRestricted()) {
                            message = Texts.extraLabels[56];
                        } else {
                            message = Texts.labels[181];
                        }
                        canvas.showMessage("", message);
                        canvas.addCommand('\u007f', (byte) 1);
                        canvas.addCommand('\u0005', (byte) 4);
                        break done;
                    }

                    case 38:
                        openItem(new Integer(5));
                        break done;

                    case 47: {
                        anchorY = canvas.setTitle(0, Texts.labels[53]);
                        canvas.addCommand('\u0016', (byte) 4);
                        canvas.addCommand('\u00ad', (byte) 1);
                        String[] lines = new String[3];
                        lines[0] = Texts.labels[172];
                        lines[1] = new StringBuffer().append(AppContext.getMidlet().getAppProperty("MIDlet-Name"))
                                .append(" ").append(AppContext.formatVersion(appName)).toString();
                        if (accountManager.serverInfo != null && accountManager.serverInfo.length() != 0) {
                            lines[2] = accountManager.serverInfo;
                        } else {
                            lines[2] = Texts.labels[227];
                        }
                        menuItem = new TextView(((Canvas) canvas).getWidth(),
                                ((Canvas) canvas).getHeight() - canvas.getCommandBarHeight() - anchorY,
                                canvas.getItemHeight(), font, false, this, true, false);
                        menuItem.bordered = false;
                        menuItem.setText(new StringBuffer().append(lines[0]).append("\n").append(lines[1])
                                .append("\n").append(lines[2]).toString());
                        menuItem.layoutText();
                        canvas.addComponent(menuItem, anchorX, anchorY, 4);
                        anchorY += menuItem.height;
                        break done;
                    }

                    case 49:
                        anchorY = canvas.setTitle(0, Texts.labels[182]);
                        if (selectedIndex > -1) {
                            Contact[] members = accountManager.getMembers(slotItems[selectedIndex]);
                            Vector selectable = new Vector(2, 5);
                            if (members != null && members.length > 0) {
                                selectable = new Vector(members.length);
                                for (int n = 0; n < members.length; n++) {
                                    if (members[n].status != 2 && accountManager.isSelectable(members[n])) {
                                        selectable.addElement(members[n]);
                                    }
                                }
                            }

                            int size;
                            if ((size = selectable.size()) > 0) {
                                accounts = new Contact[size];
                                selectable.copyInto(accounts);
                            } else {
                                accounts = null;
                            }

                            String[] labels = new String[size];
                            int[] icons = new int[size];
                            for (int n = 0; n < size; n++) {
                                labels[n] = replaceSymbols(accounts[n].getDisplayName());
                            }

                            canvasInfo = new ListView(((Canvas) canvas).getWidth(),
                                    ((Canvas) canvas).getHeight() - anchorY - MainCanvas.softkeyHeight,
                                    canvas.getItemHeight(), canvas.getItemHeight(), font, labels, icons, false, this,
                                    true);

                            for (int n = 0; n < size; n++) {
                                canvasInfo.setIconFlag(n, !accounts[n].isOnline());
                            }

                            canvasInfo.drawBackground = false;
                            canvas.clearCommands();
                            canvas.addCommand('\u0005', (byte) 4);

                            if (size > 0) {
                                boolean canSelect = accountManager.isSelectable(accounts[0]);
                                boolean blocked = AccountManager.isBlockedContact(accounts[0]);
                                if (canSelect) {
                                    canvas.addCommand(blocked ? '\u00d6' : '\u00d5', (byte) 1);
                                }
                            }
                            canvas.addComponent(canvasInfo, anchorX, anchorY, 4);
                        }
                        break done;

                    case 51:
                        errorMessage = Texts.extraLabels[53];
                        bodyText = Texts.extraLabels[52];
                        showScreen(22, null);
                        break done;

                    case 52:
                        break;

                    case 53:
                    case 54:
                    case 55:
                        switch (screenId) {
                            case 8101:
                                errorMessage = Texts.extraLabels[53];
                                bodyText = new StringBuffer().append(Texts.extraLabels[61]).append(" v.")
                                        .append(AppContext.getVersion())
                                        .append(AppContext.getMidlet().getAppProperty("PID")).append(".8101")
                                        .toString();
                                showScreen(22, null);
                                break;
                            case 8102:
                                errorMessage = Texts.extraLabels[53];
                                bodyText = new StringBuffer().append(Texts.extraLabels[61]).append(" v.")
                                        .append(AppContext.getVersion())
                                        .append(AppContext.getMidlet().getAppProperty("PID")).append(".8102")
                                        .toString();
                                showScreen(22, null);
                                break;
                            case 8301:
                                errorMessage = Texts.extraLabels[53];
                                bodyText = new StringBuffer().append(Texts.extraLabels[60]).append(" v.")
                                        .append(AppContext.getVersion())
                                        .append(AppContext.getMidlet().getAppProperty("PID")).append(".8301")
                                        .toString();
                                showScreen(22, null);
                                break;
                            case 8501:
                                errorMessage = Texts.extraLabels[53];
                                bodyText = new StringBuffer().append(Texts.extraLabels[61]).append(" v.")
                                        .append(AppContext.getVersion())
                                        .append(AppContext.getMidlet().getAppProperty("PID")).append(".8501")
                                        .toString();
                                showScreen(22, null);
                                break;
                            case 8801:
                                errorMessage = Texts.extraLabels[53];
                                bodyText = new StringBuffer().append(Texts.extraLabels[60]).append(" v.")
                                        .append(AppContext.getVersion())
                                        .append(AppContext.getMidlet().getAppProperty("PID")).append(".8801")
                                        .toString();
                                showScreen(22, null);
                                break;
                            default:
                                break;
                        }
                        break;

                    case 8101:
                        errorMessage = Texts.extraLabels[53];
                        bodyText = new StringBuffer().append(Texts.extraLabels[61]).append(" v.")
                                .append(AppContext.getVersion())
                                .append(AppContext.getMidlet().getAppProperty("PID")).append(".8101").toString();
                        showScreen(22, null);
                        break done;

                    case 8102:
                        errorMessage = Texts.extraLabels[53];
                        bodyText = new StringBuffer().append(Texts.extraLabels[61]).append(" v.")
                                .append(AppContext.getVersion())
                                .append(AppContext.getMidlet().getAppProperty("PID")).append(".8102").toString();
                        showScreen(22, null);
                        break done;

                    case 8301:
                        errorMessage = Texts.extraLabels[53];
                        bodyText = new StringBuffer().append(Texts.extraLabels[60]).append(" v.")
                                .append(AppContext.getVersion())
                                .append(AppContext.getMidlet().getAppProperty("PID")).append(".8301").toString();
                        showScreen(22, null);
                        break done;

                    case 8501:
                        errorMessage = Texts.extraLabels[53];
                        bodyText = new StringBuffer().append(Texts.extraLabels[61]).append(" v.")
                                .append(AppContext.getVersion())
                                .append(AppContext.getMidlet().getAppProperty("PID")).append(".8501").toString();
                        showScreen(22, null);
                        break done;

                    case 8801:
                        errorMessage = Texts.extraLabels[53];
                        bodyText = new StringBuffer().append(Texts.extraLabels[60]).append(" v.")
                                .append(AppContext.getVersion())
                                .append(AppContext.getMidlet().getAppProperty("PID")).append(".8801").toString();
                        showScreen(22, null);
                        break done;

                    default:
                        break done;
                }

                // Notice screens 52 to 55
                canvas.clearCommands();
                currentState = 14;
                canvas.setTitle(0, Texts.extraLabels[53]);
                canvas.showMessage("", AppContext.notices[7]);
                if (screenId != 54 && screenId != 55) {
                    canvas.addCommand('\u00ee', (byte) 1);
                }
                if (screenId == 52) {
                    canvas.addCommand('\u0005', (byte) 4);
                    break done;
                }
                if (screenId == 54) {
                    canvas.addCommand('\u0005', (byte) 4);
                    break done;
                }
                if (screenId == 55) {
                    canvas.addCommand('\u0016', (byte) 4);
                    break done;
                }
                canvas.addCommand('\u0016', (byte) 4);
                break done;
            }

            // Account list screens 32 and 35
            canvas.autoScroll = false;
            int recordType;
            int titleIndex;
            int layout;
            if (accountKind == 0) {
                recordType = 2;
                titleIndex = 102;
                layout = 15;
            } else {
                recordType = 1;
                titleIndex = 105;
                layout = 0;
            }
            settingValues = settings.getValues((byte) recordType, -1);
            anchorY = canvas.setTitle(0, Texts.labels[titleIndex]);
            accountList = null != accountList ? accountList
                    : new GridView(((Canvas) canvas).getWidth(), canvas.getContentHeight(), canvas, (byte) 3, this,
                            false, layout, true);
            for (int row = 0; row < Settings.recordSize - 1; row++) {
                String name;
                if (isEmptyOrDefault(name = (String) settingValues.elementAt(row * Settings.recordSize))) {
                    name = Texts.labels[130];
                }
                accountList.setItem((byte) row, (byte) 0, (byte) 1, name);
            }
            canvas.addComponent(accountList, anchorX, anchorY, 4);
            canvas.addCommand('j', (byte) 1);
            canvas.addCommand('k', (byte) 1);
            canvas.addCommand('\u000b', (byte) 1);
            canvas.addCommand('\u0003', (byte) 1);
            canvas.addCommand('\u0001', (byte) 1);
            if (screenId == 32) {
                canvas.addCommand('\u0005', (byte) 4);
            }
        }

        if (canvas.isKeyLocked()) {
            canvas.rightKey = 32768;
            canvas.leftKey = 32768;
            if (canvas.keyBindings != null) {
                for (int n = 0; n < 30; n++) {
                    canvas.keyBindings[n] = 32768;
                }
            }
            canvas.clearCommands();
            canvas.addCommand('\u00ec', (byte) 1);
            canvas.addCommand('\u00ed', (byte) 4);
        }
    }
}
