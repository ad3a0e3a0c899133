/*
 * Holds the chat screen's state and acts as its command and item-state listener. The constructor
 * links a new DataSession back to this controller, reads two application properties that size the
 * per-slot history arrays and cap text length, and copies saved branding settings. initialize()
 * has to run next: it builds the alert helper, fills the canned-message table from the settings
 * store, and creates the canvas. It then consumes any exit state left in the "sysinfo" record
 * store, shows the screen, and may replay an action. dispose() and close() each release a
 * different group of resources, so both are needed for a full shutdown.
 */
package app.ui;

import java.util.Vector;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import app.ui.data.ChatSession;
import app.ui.data.Contact;
import app.ui.data.DataSession;
import app.ui.data.MessageEntry;

public final class ChatController implements CommandListener,
                                              ItemStateListener {
    private ScrollList scrollList;
    private int pageSize = 10;
    private ListItem[] items;
    private boolean busy = false;
    private String pendingText;
    private boolean ready = false;
    private AlertHelper alertHelper;
    private Displayable screenToReturn = null;
    private boolean connected = false;
    private Vector pendingList = null;
    private boolean busy2 = false;
    public static int selectedIndex = -1;
    private boolean firstRun = true;
    private int selectedIndex2 = -1;
    private String[][] cannedTable;
    private boolean paused = false;
    private boolean exiting = false;
    private boolean exiting2 = false;
    private boolean buddyListShown = false;
    private boolean enabled = true;
    private boolean autoSelect = false;
    private boolean defaultValueInit;
    private int connectionType;
    private boolean authenticated;
    byte defaultType;
    private ChatState settings;
    private int entryIndex = 0;
    private int footerHeight = 0;
    public static String defaultValue = null;
    private int charsetMode;
    private Slot[] entries;
    private byte[] menuCodes;
    private SelectionList selector;
    private int bytesRead;
    private int bytesWritten;
    private boolean editing;
    private int errorCode = 0;
    public ChatSession alert = null;
    private int lineHeight = 0;
    /**
     * The constructor points menuCodes at this array and getCurrentMode indexes it by choiceIndex,
     * so valid choices run from 0 to 6.
     */
    private byte[] keyCodes = {1, 4, 6, 7, 8, 9, 2};
    private int states;
    private int previousState;
    public GameCanvas canvas;
    private int listOffset;
    private int listLength;
    private ListForm activeForm;
    private ListForm previousForm;
    private InfoPanel mainPanel;
    private InfoPanel sidePanel;
    private int tick;
    private byte pendingType;
    private Contact[] contacts = null;
    private int contactCount;
    private int onlineCount;
    private String draftText;
    private String statusText;
    private String titleText;
    private Session session;
    protected DataSession dataSession;
    private int retryDelay;
    /**
     * Sets the length of charCounts and contactIds; the constructor may replace it with an
     * application property.
     */
    private int historyCapacity = 10;
    private int lastRoomIndex = -1;
    private int activeContact = -1;
    private int lastContactIndex = -1;
    private Vector[] answerVectors;
    private Vector[] historyLists;
    private boolean[] dirtyFlags;
    private String[] contactNames;
    private Vector[] messageQueues;
    /**
     * Only a starting value, because the constructor always overwrites it, with 3072 when the
     * properties cannot be read.
     */
    private int maxLength = 128;
    private int[] charCounts;
    private int[] contactIds;
    private Vector cannedList;
    private MessageEntry[] messageEntries;
    private byte[] unreadFlags;
    private int[] unreadCounts;
    private Vector cachedVector;
    private String lastInput;
    protected String brandName = "";
    protected String brandUrl = "";
    protected int brandFlag = 0;
    protected int brandIndex = 0;
    protected byte choiceIndex = 0;
    protected byte altMode = 1;
    protected boolean brandingEnabled = false;
    private boolean autoScroll = true;
    private int pointerX;
    private int pointerY;
    private int dragOffsetX = 0;
    private int dragOffsetY = 0;
    private int highlightIndex = -1;
    private int highlightCount = 0;
    private boolean editorTouched;
    private boolean hidden = false;
    private int viewWidth = 0;
    private String lastCommandText;
    private int lastCommand = -1;
    // Image index for each entry of emoticonTexts, in the same order
    public static final byte[] emoticonCodes = {0, 1, 3, 4, 6, 7, 8, 9, 10, 11, 19, 20, 63, 2, 15, 16, 17, 18, 21, 13, 14, 22, 5,
            12, 24, 25, 48, 49, 50, 40, 51, 30, 31, 26, 27, 28, 29, 23, 34, 35, 41, 32, 33, 52, 42, 43, 44, 45, 47, 46,
            53, 54, 55, 56, 57, 58, 59, 60, 61, 62, 36, 37, 38, 39, 0, 2, 9};
    /**
     * Paired by index with emoticonCodes; both hold 67 entries. The last three are alternate
     * spellings, so ":-)" at index 64 gets image 0, the same as ":)" at index 0.
     */
    public static final String[] emoticonTexts = {":)", ":d", ":-o", ":p", ":@", ":s", ":$", ":(", ":'(", ":|", ":-#", ":-*",
            "(d)", ";)", "+o(", "<:o)", "|-)", "*-)", "^o)", "8o|", "8-|", "8-)", "(h)", "(a)", "(l)", "(u)", "(m)",
            "(@)", "(&)", "(sn)", "(bah)", "(S)", "(*)", "(#)", "(r)", "({)", "(})", "(k)", "(f)", "(w)", "(o)", "(g)",
            "(^)", "(p)", "(i)", "(c)", "(t)", "(mp)", "(au)", "(ap)", "(co)", "(mo)", "(~)", "(8)", "(pi)", "(so)",
            "(e)", "(z)", "(x)", "(ip)", "(um)", "(y)", "(n)", "(b)", ":-)", ";-)", ":-("};
    public static String[] charityCodes = {"*9mil", "*acs", "*bgca", "*care", "*help", "*hsus", "*komen", "*red+u", "*mssoc",
            "*naf", "*one", "*oxfam", "*sierra", "*unicef", "*wwf"};
    public long timestamp = 0L;
    private String cannedLogName = "CannedMessagesLog";
    private String timeOutLogName = "TimeOutLog";

    /**
     * Slot 0 comes from label 234 and slot 2 from label 235. The loop maps slots 3 to 9 onto
     * labels 118 to 124, since it adds 115 to each index, so slot 3 reads label 118.
     */
    private static String[] loadLabels() {
        String[] labels;
        (labels = new String[10])[0] = LangResources.uiLabels[234];
        labels[2] = LangResources.uiLabels[235];
        for (int i = 3; i < 10; i++) {
            labels[i] = LangResources.uiLabels[i + 118 - 3];
        }
        return labels;
    }

    /**
     * Returns false when nothing is selected, when the contact's type is 2 or 3, when it is
     * locked, or when any step throws. The finally block empties the vector from findEntries on
     * every exit path, so the result is settled before the vector is cleared.
     */
    private boolean hasPendingItem() {
        Vector matches = null;
        try {
            int index;
            if ((index = activeForm.getSelectedIndex()) < 0) {
                return false;
            }
            String name = contacts[index].getName();
            byte type = DataSession.getType(contacts[index]);
            matches = findEntries(name);
            if (type == 2 || type == 3 || DataSession.isLocked(contacts[index])) {
                return false;
            }
            // && binds tighter than ||, so this is true when any entry matched or the session mode
            // is neither 2 nor 3. With mode 2 and no matches it gives false; with mode 1 it gives
            // true.
            if (!matches.isEmpty() || dataSession.getMode() != 2 && dataSession.getMode() != 3) {
                return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        } finally {
            if (null != matches) {
                matches.removeAllElements();
            }
        }
    }

    public ChatController(MIDlet mIDlet, ChatState chatState, byte b) {
        exiting = false;
        connected = false;
        defaultType = 1;
        settings = chatState;
        dataSession = new DataSession();
        // Back-reference so the data session can reach this controller.
        dataSession.controller = this;
        // session and dataSession are the same object, so getScrollLimit's getCount reads this
        // data session.
        session = dataSession;
        menuCodes = keyCodes;
        AppHost.setMidlet(mIDlet);
        states = 0;
        previousState = 0;
        tick = 0;
        canvas = null;
        try {
            // Both values share one try block, so if either property is missing or not numeric,
            // both fall back together, even when the first one parsed.
            historyCapacity = Integer.parseInt(AppHost.getMidlet().getAppProperty("MagicCount"));
            maxLength = Integer.parseInt(AppHost.getMidlet().getAppProperty("MagicLen"));
        } catch (Exception exception) {
            historyCapacity = 10;
            maxLength = 3072;
        }
        // contactIds uses -1 to mark a free slot, and every slot starts that way with a character
        // count of 0.
        charCounts = new int[historyCapacity];
        contactIds = new int[historyCapacity];
        for (int i = 0; i < historyCapacity; i++) {
            charCounts[i] = 0;
            contactIds[i] = -1;
        }
        if (ChatState.hasSavedSettings()) {
            brandName = ChatState.savedSettings[0];
            brandUrl = ChatState.savedSettings[1];
            // Character.digit reads only the first character in base 10 and yields -1 for a
            // non-digit.
            brandFlag = Character.digit(ChatState.savedSettings[2].charAt(0), 10);
            brandIndex = Character.digit(ChatState.savedSettings[3].charAt(0), 10);
            altMode = Byte.parseByte(ChatState.savedSettings[4]);
            // Integer division makes this true only when the saved array has at least 24 entries.
            if (ChatState.savedSettings.length / 4 > 5) {
                // Writes "0" back into the shared saved array so that Byte.parseByte gets a number
                // instead of null or an empty string.
                if (null == ChatState.savedSettings[5] || 0 == ChatState.savedSettings[5].length()) {
                    ChatState.savedSettings[5] = "0";
                }
                choiceIndex = Byte.parseByte(ChatState.savedSettings[5]);
            } else {
                choiceIndex = 0;
            }
            brandingEnabled = true;
            DataSession.setDebug(1 == ChatState.flag);
        }
        // Clears the URL whenever the flag is 0, which includes the case where no settings were
        // saved.
        if (brandFlag == 0) {
            brandUrl = "";
        }
        editorTouched = false;
        hidden = false;
    }

    /**
     * Empties each vector before dropping it and closes the settings store. The canvas and data
     * session are left for close().
     */
    public final void dispose() {
        alert = null;
        if (null != selector) {
            selector.reset();
            selector = null;
        }
        if (null != entries) {
            for (int i = 0; i < entries.length; i++) {
                entries[i] = null;
            }
            entries = null;
        }
        if (null != settings) {
            settings.close();
            settings = null;
        }
        if (null != alertHelper) {
            alertHelper.hide();
            alertHelper.release();
            alertHelper = null;
        }
        if (null != cannedList) {
            cannedList.removeAllElements();
            cannedList = null;
        }
        if (null != cachedVector) {
            cachedVector.removeAllElements();
            cachedVector = null;
        }
        if (null != answerVectors) {
            for (int i = 0; i < answerVectors.length; i++) {
                if (null != answerVectors[i]) {
                    answerVectors[i].removeAllElements();
                }
                answerVectors[i] = null;
            }
            answerVectors = null;
        }
        if (null != historyLists) {
            for (int i = 0; i < historyLists.length; i++) {
                if (null != historyLists[i]) {
                    historyLists[i].removeAllElements();
                }
                historyLists[i] = null;
            }
            historyLists = null;
        }
        dirtyFlags = null;
    }

    /**
     * choiceIndex comes from saved slot 5; for example, 2 gives keyCodes[2], which is 6.
     */
    public final byte getCurrentMode() {
        return menuCodes[choiceIndex];
    }

    public final void initialize() {
        alertHelper = new AlertHelper(this);
        selectedIndex2 = 0;
        // Each cell starts as an empty string, so unfilled cells are never null.
        cannedTable = new String[ChatState.rows][ChatState.columns];
        for (int i = 0; i < ChatState.rows; i++) {
            for (int j = 0; j < ChatState.columns; j++) {
                cannedTable[i][j] = "";
            }
        }
        cannedList = settings.loadEntries((byte) 1, -1);
        for (int i = 0; i < cannedList.size(); i++) {
            // Fills the table row by row: with 3 columns, entry 7 goes to row 2, column 1. The
            // canned list must fit within rows times columns.
            cannedTable[i / ChatState.columns][i % ChatState.columns] = (String) cannedList.elementAt(i);
        }
        canvas = new GameCanvas(true);
        lineHeight = canvas.getHeight();
        canvas.setNavigator(this);
        updateWidth();
        try {
            AppHost.logBuffer = readTimeOutLog();
            // "sysinfo" holds the state left by a previous run that exited without signing out
            RecordStore store;
            // Opening with create set to true never fails on a missing store. Record 1 is read as
            // a big-endian int from offset 0 and kept in both exit-state fields.
            if ((store = RecordStore.openRecordStore("sysinfo", true)).getNumRecords() != 0) {
                AppHost.savedExitState = AppHost.exitState = AppHost.readIntBigEndian(store.getRecord(1), 0);
            }
            store.closeRecordStore();
            // Deleting the store means a saved exit state is acted on in only one launch.
            RecordStore.deleteRecordStore("sysinfo");
            new StringBuffer().append("1.[").append(AppHost.exitState).append("]=exitWithoutSignOut").toString();
        } catch (Exception e) {
            // Any failure while reading the store resets both exit-state fields to 0, so no replay
            // happens.
            AppHost.exitState = 0;
            AppHost.savedExitState = 0;
            new StringBuffer().append("read sysinfo err =").append(e.toString()).toString();
        }
        validateAndShow();
        // Reads selector only after validateAndShow has run. It keeps the old column-2 value of
        // the selected row in AppHost.defaultValue, sets that cell to "1", and dispatches action
        // 196.
        if (AppHost.exitState == 1) {
            AppHost.defaultValue = cannedTable[selector.getPosition()][2];
            cannedTable[selector.getPosition()][2] = "1";
            processAction(196, 0);
        }
    }

    /**
     * Skips the work when there is no canvas or the width has not changed. Otherwise charsetMode
     * becomes the width minus the scroll bar, for example 240 minus barWidth.
     */
    public final void updateWidth() {
        if (null == canvas || canvas.getWidth() == viewWidth) {
            return;
        }
        viewWidth = canvas.getWidth();
        charsetMode = viewWidth - ScrollBar.barWidth;
    }

    public final void close() {
        try {
            if (dataSession != null) {
                // A session in status 2 is set enabled before clear() is called.
                if (dataSession.getStatus() == 2) {
                    dataSession.setEnabledState(true);
                }
                dataSession.clear();
                dataSession = null;
            }
            if (canvas != null) {
                canvas.release();
                canvas = null;
            }
            if (alertHelper != null && alertHelper.pending != null) {
                alertHelper.pending.release();
                alertHelper.pending = null;
            }
        } catch (Exception e) {
            // Any exception ends close() quietly, so later steps are skipped; if canvas.release
            // throws, the alert helper's pending object is not released.
            return;
        }
    }

    /**
     * Mode 0 reserves one extra row, so a count of 5 gives 6. Mode 1 gives the count itself, mode
     * 2 is fixed at 2, and any other mode gives 0.
     */
    private int getScrollLimit() {
        switch (ChatState.mode) {
            case 0: {
                return session.getCount() + 1;
            }
            case 1: {
                return session.getCount();
            }
            case 2: {
                return 2;
            }
        }
        return 0;
    }
}
