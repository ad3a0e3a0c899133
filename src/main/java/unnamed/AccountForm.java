package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.midlet.MIDlet;

public final class AccountForm implements CommandListener, ItemStateListener {
   private int anchorIndex;
   // Smiley ids, indexed like smileyTexts
   public static final byte[] byteTable;
   private int slotCount;
   private int maxSlotsLen;
   public static int sharedCount;
   public Vector items;
   private String[][] entries;
   public int mode;
   public boolean editing;
   public static boolean alertShownAll;
   private boolean firstLaunch;
   private static boolean cleanupDone;
   public static boolean exitingStatic;
   public static boolean shouldReset;
   public static boolean active;
   public static boolean shutdownFlag;
   private boolean autoScroll;
   public static boolean forceRefreshAll;
   private static boolean cancelledGlobal;
   private int anchorX;
   private int anchorY;
   public static boolean loginPending;
   public static boolean exitRequestedStatic;
   private static int counter;
   private int selectedIndex;
   public Contact[] accounts;
   private int[] accountFlags;
   public int currentState;
   private BaseItem[] activeItems;
   private int entryIndex;
   public ListPanel cursor;
   public int currentItem;
   public int accountKind;
   private String bodyText;
   private String errorTitle;
   private String errorMessage;
   private String textValue;
   private boolean initialized;
   private int pollInterval;
   private byte[] slotUsed;
   private byte cursor2;
   private int[] boolChoices;
   private int contentY;
   private int stepIndex;
   private int threadIndex;
   public ConnectionTask connection;
   public byte displayMode;
   public int dirtyFlag;
   public int nextState;
   public static boolean autoSelectAll = false;
   public boolean hasSavedLogin;
   private int lastTime;
   private int endIndex;
   private int scrollPos;
   private Vector[] slotLists;
   private String[] slotNames;
   private int pendingOp;
   private ListView canvasInfo;
   private int lastSlot;
   public MsnSession accountManager;
   private MessageQueue[] slotItems;
   // Cleared after the first request of an action so that the next one carries it out
   public static boolean loopGuard = true;
   public boolean inMenu = false;
   public static ScreenStack screenStack;
   private int entryIndexY;
   private int lastSlotIndex;
   private int lastIndex;
   public Displayable currentScreen;
   private int defaultSlot;
   public byte encodingMode;
   private ChatBuffer transcript;
   private ChatBuffer activeTranscript;
   private int[] activeStepTable;
   private int[] defaultStepTable;
   private static int globalCounter;
   public static final String[] smileyTexts;
   public static String appName;
   public static String defaultAppName;
   public String displayName;
   public String entryValue;
   private int activeCount;
   private String cachedText;
   public RecordStorage recordStore;
   private int[] lastIndexes;
   private Vector[] entryDetails;
   private Vector[] entryNames;
   private Vector markers;
   public MenuCanvas canvas;
   public PlatformLinker settings;

   static {
      exitRequestedStatic = false;
      exitingStatic = false;
      shutdownFlag = false;
      alertShownAll = false;
      forceRefreshAll = true;
      shouldReset = false;
      globalCounter = 0;
      defaultAppName = null;
      cleanupDone = false;
      byteTable = new byte[]{
         0, 1, 3, 4, 6, 7, 8, 9, 10, 11, 19, 20, 2, 15, 16, 17, 18, 21, 13, 14, 22, 5, 12,
         24, 25, 40, 30, 31, 26, 27, 28, 29, 23, 34, 35, 41, 32, 33, 42, 43, 44, 45, 47, 46,
         36, 37, 38, 39, 0, 2, 9
      };
      smileyTexts = new String[]{
         ":)", ":d", ":-o", ":p", ":@", ":s", ":$", ":(", ":'(", ":|", ":-#", ":-*", ";)",
         "+o(", "<:o)", "|-)", "*-)", "^o)", "8o|", "8-|", "8-)", "(h)", "(a)", "(l)", "(u)",
         "(sn)", "(S)", "(*)", "(#)", "(r)", "({)", "(})", "(k)", "(f)", "(w)", "(o)", "(g)",
         "(^)", "(i)", "(c)", "(t)", "(mp)", "(au)", "(ap)", "(um)", "(y)", "(n)", "(b)", ":-)",
         ";-)", ":-("
      };
   }

   public AccountForm(MIDlet midlet, RecordStorage recordStore, byte displayMode) {
      this.firstLaunch = false;
      this.currentScreen = null;
      this.initialized = false;
      this.lastSlot = -1;
      this.entryIndex = 0;
      this.dirtyFlag = 0;
      this.cursor = null;
      this.defaultStepTable = new int[]{1, 4, 6, 7, 8, 9, 2};
      this.accounts = null;
      this.slotCount = 10;
      this.defaultSlot = -1;
      this.selectedIndex = -1;
      this.activeCount = -1;
      this.maxSlotsLen = 128;
      this.displayName = "";
      this.entryValue = "";
      this.mode = 0;
      this.nextState = 0;
      this.encodingMode = 1;
      this.hasSavedLogin = false;
      this.autoScroll = true;
      this.scrollPos = 0;
      this.endIndex = 0;
      this.anchorIndex = -1;
      this.lastTime = 0;
      this.pendingOp = -1;
      exitingStatic = false;
      autoSelectAll = false;
      this.displayMode = displayMode;
      this.recordStore = recordStore;
      this.accountManager = new MsnSession();
      this.connection = this.accountManager;
      this.activeStepTable = this.defaultStepTable;
      AppUtil.init(midlet);
      this.currentState = 0;
      this.entryIndexY = 0;
      this.anchorX = 0;
      this.canvas = null;

      try {
         this.slotCount = Integer.parseInt(AppUtil.getMidlet().getAppProperty("MagicCount"));
         this.maxSlotsLen = Integer.parseInt(AppUtil.getMidlet().getAppProperty("MagicLen"));
      } catch (Exception e) {
         this.slotCount = 10;
         this.maxSlotsLen = 3072;
      }

      this.accountFlags = new int[this.slotCount];
      this.lastIndexes = new int[this.slotCount];

      for(int slot = 0; slot < this.slotCount; ++slot) {
         this.accountFlags[slot] = 0;
         this.lastIndexes[slot] = -1;
      }

      if (RecordStorage.hasPrimaryData()) {
         this.displayName = RecordStorage.storedFields[0];
         this.entryValue = RecordStorage.storedFields[1];
         this.mode = Character.digit(RecordStorage.storedFields[2].charAt(0), 10);
         this.nextState = Character.digit(RecordStorage.storedFields[3].charAt(0), 10);
         this.encodingMode = Byte.parseByte(RecordStorage.storedFields[4]);
         this.hasSavedLogin = true;
      }

      if (this.mode == 0) {
         this.entryValue = "";
      }

      cancelledGlobal = false;
      cleanupDone = false;
   }

   private boolean canStartChat() {
      try {
         int selected;
         if ((selected = this.canvasInfo.getSelectedIndex()) < 0) {
            return false;
         }

         String nickName = this.accounts[selected].nickName;
         byte presence = MsnSession.presenceByte(this.accounts[selected]);
         Vector slots = this.findSlotsByName(nickName);
         if (presence == 2 || presence == 3 || MsnSession.isLocked(this.accounts[selected])) {
            return false;
         }

         if (!slots.isEmpty() || this.accountManager.presenceCode != 2 && this.accountManager.presenceCode != 3) {
            return true;
         }

         return false;
      } catch (Exception e) {
         return false;
      }
   }

   private static Integer lookupSmileyId(String text) {
      int count = smileyTexts.length;

      for(int index = 0; index < count; ++index) {
         if (smileyTexts[index].compareTo(text) == 0) {
            return new Integer(byteTable[index]);
         }
      }

      return null;
   }

   public final void requestExit() {
      if (!exitingStatic && !shutdownFlag) {
         exitRequestedStatic = true;
         this.showScreen(31, (Object)null);
      }
   }

   public final void showMainMenu() {
      this.handleEvent(AppUtil.combineChars('\f', (byte)1), 0);
   }

   public final void showSettingsMenu() {
      this.showScreen(14, (Object)null);
      this.handleEvent(AppUtil.combineChars('\u0015', (byte)1), 0);
   }

   public final void updateUnreadState() {
      if (this.currentState == 20) {
         ((BaseItem)this.slotItems[this.selectedIndex]).enabled = false;
         this.canvas.blinkArrows = this.accountManager.hasOnlineChat();
      }

   }

   private void sendAndNotify(int helpIndex, int labelIndex, int duration, byte type) {
      int item = this.dispatchCommand(helpIndex, labelIndex, type);
      screenStack.setItemDuration(item, duration);
      this.showScreen(this.currentState, (Object)null);
   }

   private int dispatchCommand(int helpIndex, int labelIndex, byte type) {
      int item = screenStack.add(type, 995, LanguageStrings.helpTexts[helpIndex], LanguageStrings.uiLabels[labelIndex], -1, -1, null);
      this.showScreen(this.currentState, (Object)null);
      return item;
   }

   private void buildInputForm(int kind) {
      if (this.currentState == 39 || this.currentState == 40 || this.currentState == 41 || this.currentState == 42) {
         return;
      }

      this.canvas.resetKeys();
      if (kind == 1) {
         this.canvas.bindKeyChar('\u000f', (byte)4);
      } else {
         this.canvas.bindKeyChar('^', (byte)4);
      }

      this.canvas.bindKeyChar('I', (byte)1);
      this.canvas.bindKeyChar('\u0010', (byte)1);
      this.canvas.bindKeyChar('\u0011', (byte)1);
      this.canvas.bindKeyChar('\u0013', (byte)1);
      int step = 0;
      if (this.stepIndex > 3) {
         step = this.activeStepTable[this.stepIndex - 3];
      }

      if (step != 3 && step != 2) {
         this.canvas.bindKeyChar('H', (byte)2);
         this.canvas.bindKeyChar('H', (byte)1);
      }

      this.canvas.bindKeyChar('^', (byte)1);
   }

   private static String formatContactList(Contact[] contacts) {
      StringBuffer buffer = new StringBuffer(128);
      if (contacts == null) {
         return "";
      } else {
         int count = contacts.length;
         buffer.append('[');

         for(int index = 0; index < count; ++index) {
            if (index != 0) {
               buffer.append(", ");
            }

            buffer.append(contacts[index].getDisplayName());
         }

         buffer.append(']');
         return buffer.toString();
      }
   }

   private static String joinContactNames(Contact[] contacts) {
      StringBuffer buffer = new StringBuffer();
      if (contacts == null) {
         return "";
      } else {
         int count = contacts.length;

         for(int index = 0; index < count; ++index) {
            if (index != 0) {
               buffer.append(", ");
            }

            buffer.append(contacts[index].nickName);
         }

         return buffer.toString();
      }
   }

   private boolean validateCredentials(String email, String userName) {
      String message;
      if (!isValidEmail(email)) {
         message = LanguageStrings.uiLabels[86] + email;
         screenStack.add((byte)10, 111, LanguageStrings.uiLabels[25], message, -1, AppUtil.combineChars('\u0404', (byte)4), null);
         this.currentScreen = this.canvas.form;
         this.showScreen(this.currentState, (Object)null);
         return false;
      } else if (!isValidUserName(userName)) {
         message = LanguageStrings.uiLabels[80];
         screenStack.add((byte)10, 111, LanguageStrings.uiLabels[25], message, -1, AppUtil.combineChars('\u0404', (byte)4), null);
         this.currentScreen = this.canvas.form;
         this.showScreen(this.currentState, (Object)null);
         return false;
      } else {
         return true;
      }
   }

   private void handleStateChange(char action, byte flag) {
      switch(action) {
      case '\u0001':
      case '\u00e9':
         int index = 0;
         boolean ask;
         if (action == '\u0001') {
            ask = this.hasUsedSlots();
         } else {
            ask = true;
         }

         if (loopGuard && ask) {
            int event = AppUtil.combineChars(action, flag);
            this.showScreen(50, new Integer(event));
            loopGuard = false;
            return;
         }

         exitingStatic = true;
         loopGuard = true;

         try {
            if (action == '\u0001') {
               if (this.accountManager != null) {
                  this.accountManager.stopOrPause(true, true);
               }
            } else if (this.accountManager != null) {
               this.accountManager.stopOrPause(true, false);
            }

            if (action == '\u00e9') {
               this.accountManager.disconnect();
            }
         } catch (Exception e) {
            e.toString();
         }

         try {
            while (this.accountManager.isConnected()) {
               Thread.sleep(1000L);
            }
         } catch (InterruptedException e) {
            e.toString();
         }

         AppManager.stop();
         break;
      case '\f':
         if (flag == 0) {
            loopGuard = false;
         }

         if (loopGuard && this.hasUsedSlots()) {
            int event = AppUtil.combineChars(action, flag);
            this.showScreen(36, new Integer(event));
            loopGuard = false;
            return;
         }

         loopGuard = true;
         byte sessionState = this.accountManager.sessionState;
         this.accountManager.stopOrPause(false, true);
         MessageQueue[] slots = this.slotItems;

         for(int slot = 0; slot < slots.length; ++slot) {
            this.slotUsed[slot] = 0;
            slots[slot] = null;
            this.boolChoices[slot] = 0;
         }

         if (sessionState == 2) {
            this.showScreen((byte)26, (Object)null);
         } else {
            screenStack.reset();
            this.recordStore.showDefaultScreen();
            this.showScreen(31, (Object)null);
            AppUtil.getDisplay().setCurrent(this.canvas);
         }

         if (this.mode == 0) {
            this.entryValue = "";
         }

         if (this.canvas != null) {
            this.canvas.blinkArrows = false;
         }

         return;
      case '\u0013':
      case '\u00cc':
         if (action == '\u00cc' && this.canvasInfo != null) {
            this.lastSlotIndex = this.canvasInfo.getSelectedIndex();
            this.lastIndex = this.canvasInfo.scrollOffset2;
         }

         if (loopGuard) {
            int selected = this.canvasInfo.getSelectedIndex();
            if (this.currentState == 26) {
               for(int slot = 0; slot < this.slotItems.length; ++slot) {
                  if (this.slotUsed[slot] == 1 && this.slotItems[slot] == this.activeItems[selected]) {
                     this.selectedIndex = slot;
                     break;
                  }
               }
            }

            loopGuard = false;
            String message;
            if (this.accountManager.hasActiveChat()) {
               message = LanguageStrings.errorMessages[56];
            } else {
               message = LanguageStrings.uiLabels[61];
            }

            screenStack.add((byte)10, 996, LanguageStrings.uiLabels[60], message, AppUtil.combineChars('\u0403', (byte)1), AppUtil.combineChars('\u0404', (byte)4), null);
            this.showScreen(this.currentState, (Object)null);
            return;
         }

         loopGuard = true;
         if (this.entryNames[this.selectedIndex] != null) {
            this.entryNames[this.selectedIndex].removeAllElements();
            this.entryNames[this.selectedIndex] = null;
         }

         if (this.entryDetails[this.selectedIndex] != null) {
            this.entryDetails[this.selectedIndex].removeAllElements();
            this.entryDetails[this.selectedIndex] = null;
         }

         if (this.slotLists[this.selectedIndex] != null) {
            this.slotLists[this.selectedIndex].removeAllElements();
         }

         this.slotNames[this.selectedIndex] = null;
         this.accountFlags[this.selectedIndex] = 0;
         this.lastIndexes[this.selectedIndex] = -1;
         this.connection.releaseSlot(this.slotItems[this.selectedIndex]);
         this.boolChoices[this.selectedIndex] = 0;
         this.slotUsed[this.selectedIndex] = 0;
         this.slotItems[this.selectedIndex] = null;
         this.showScreen(15, (Object)null);
         return;
      default:
         break;
      }

   }
}
