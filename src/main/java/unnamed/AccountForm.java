package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.Screen;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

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
   public int defaultColor;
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
   private int accountIndex = -1;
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

	private int lastSlotTime;
    private int lineLimit;
    private int anchorRow;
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
         this.displayName = RecordStorage.userData[0];
         this.entryValue = RecordStorage.userData[1];
         this.mode = Character.digit(RecordStorage.userData[2].charAt(0), 10);
         this.defaultColor = Character.digit(RecordStorage.userData[3].charAt(0), 10);
         this.encodingMode = Byte.parseByte(RecordStorage.userData[4]);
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

         String nickName = this.accounts[selected].getNickName();
         byte presence = MsnSession.presenceByte(this.accounts[selected]);
         Vector slots = this.findSlotsByName(nickName);
         if (presence == 2 || presence == 3 || MsnSession.isOfflineContact(this.accounts[selected])) {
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
      int item = screenStack.add(type, 995, LanguageStrings.xmsnLabels[helpIndex], LanguageStrings.uiLabels[labelIndex], -1, -1, null);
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

            buffer.append(contacts[index].getNickName());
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
            ask = this.hasUsedSlot();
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

         if (loopGuard && this.hasUsedSlot()) {
            int event = AppUtil.combineChars(action, flag);
            this.showScreen(36, new Integer(event));
            loopGuard = false;
            return;
         }

         loopGuard = true;
         byte sessionState = this.accountManager.sessionState;
         MessageQueue[] slots = this.slotItems;

         for(int slot = 0; slot < slots.length; ++slot) {
            this.slotUsed[slot] = 0;
            slots[slot] = null;
            this.boolChoices[slot] = 0;
         }

         // Shown before the sign-out is sent: once it is sent, event 27 shows the account list.
         if (sessionState == 2) {
            this.showScreen((byte)26, (Object)null);
         }
         this.accountManager.stopOrPause(false, true);
         if (sessionState != 2) {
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
         this.connection.handleMessage(this.slotItems[this.selectedIndex]);
         this.boolChoices[this.selectedIndex] = 0;
         this.slotUsed[this.selectedIndex] = 0;
         this.slotItems[this.selectedIndex] = null;
         this.showScreen(15, (Object)null);
         return;
      default:
         break;
      }

   }


	public final void commandAction(Command cmd, Displayable displayable) {
		if(canvas!=null) canvas.resetInputTimer();
		currentScreen=null;
		if(screenStack!=null) screenStack.setCurrentDisplay(null);
		if(cmd==canvas.backCommand) {
			switch(currentState) {
			case 8: {
				String chat;
				if((chat=canvas.firstTextField.getString())!=null&&chat.length()>0) {
					accountManager.setNickName(chat);
					showScreen(8,(Object)null);
					AppUtil.getDisplay().setCurrent(canvas);
					nextState=5;
					sendAndNotify(29,190,600,(byte)2);
					return;
				}
				showScreen(8,(Object)null);
				AppUtil.getDisplay().setCurrent(canvas);
				((Canvas)canvas).repaint();
				((Canvas)canvas).serviceRepaints();
				return;
			}
			case 14:
			case 31: {
				String nick_=canvas.firstTextField.getString();
				String pass=canvas.secondTextField.getString();
				if(!isValidEmail(nick_)) {
					errorTitle=LanguageStrings.uiLabels[25];
					textValue=LanguageStrings.uiLabels[86];
					errorMessage=nick_;
					showScreen(22,(Object)null);
					return;
				}
				if(!isValidUserName(pass)) {
					errorTitle=LanguageStrings.uiLabels[25];
					textValue=LanguageStrings.uiLabels[80];
					errorMessage="";
					showScreen(22,(Object)null);
					return;
				}
				RecordStorage.screens[accountKind].displayName=nick_;
				RecordStorage.screens[accountKind].entryValue=pass;
				RecordStorage.screens[accountKind].mode=canvas.firstChoice.isSelected(0)?1:0;
				if(accountKind==1) {
					RecordStorage.screens[accountKind].defaultColor=canvas.secondChoice.isSelected(0)?1:0;
				} else {
					RecordStorage.screens[accountKind].defaultColor=0;
				}
				showScreen(31,(Object)null);
				return;
			}
			case 15: {
				String validation="";
				Object data=null;
				switch(globalCounter) {
				case 0: {
					String choice;
					if((choice=canvas.firstChoice.getString(canvas.firstChoice.getSelectedIndex())).startsWith("@")) {
						globalCounter=1;
					} else {
						globalCounter=2;
					}
					handleEvent(AppUtil.combineChars('\b',(byte)1),0);
					break;
				}
				case 1:
				case 2: {
					String chatSub;
					if(isValidEmail(chatSub=canvas.firstTextField.getString()+validation)) {
						String chatId=connection.describeCode(cursor2);
						connection.login(chatSub,chatId);
						break;
					}
					globalCounter=3;
					handleEvent(AppUtil.combineChars('\b',(byte)1),0);
					break;
				}
				default:
					break;
				}
				AppUtil.getDisplay().setCurrent(canvas);
				break;
			}
			case 18: {
				String chatId=accounts[contentY].name;
				nextState=4;
				sendAndNotify(32,190,600,(byte)2);
				if(canvas.firstChoice.isSelected(0)) {
					firstLaunch=true;
					accountManager.setContactFlag(chatId,true);
				}
				connection.sendCommand(chatId);
				return;
			}
			case 19:
				cachedText=canvas.firstTextField.getString();
				if(accountManager.sessionState!=4) {
					showScreen(19,(Object)null);
				} else {
					textValue="";
					errorMessage=LanguageStrings.errorMessages[10];
					showScreen(22,(Object)null);
				}
				AppUtil.getDisplay().setCurrent(canvas);
				return;
			case 20: {
				StringBuffer chatText1=new StringBuffer(canvas.firstTextField.getString());
				// line breaks are stored as the "!%" marker
				for(int i=0; i<chatText1.length(); i++) {
					if(chatText1.charAt(i)=='\n') {
						chatText1.setCharAt(i,'%');
						chatText1.insert(i,'!'); i++;
					}
				}
				parseSymbols(chatText1.toString());
				transcript.setTextAndIcons(bodyText,markers,bodyText.length());
				slotNames[selectedIndex]=transcript.text;
				slotLists[selectedIndex]=transcript.getImageIndexes();
				bodyText="";
				if(canvas.isLongPressShown()) {
					canvas.rightKey=32768;
					canvas.leftKey=32768;
					if(canvas.keyBindings!=null) for(int i=0; i<30; i++) canvas.keyBindings[i]=32768;
					canvas.resetKeys();
					canvas.bindKeyChar('\u00ec',(byte)1);
					canvas.bindKeyChar('\u00ed',(byte)4);
				} else if(transcript.text!=null&&transcript.text.length()!=0) {
					canvas.bindKeyChar('\u000f',(byte)4);
				}
				AppUtil.getDisplay().setCurrent(canvas);
				return;
			}
			case 32:
			case 35: {
				String chatSub1=canvas.firstTextField.getString();
				String chatId1=canvas.secondTextField.getString();
				if(!isValidEmail(chatSub1)) {
					errorTitle=LanguageStrings.uiLabels[25];
					textValue=LanguageStrings.uiLabels[86];
					errorMessage=chatSub1;
					showScreen(22,(Object)null);
					return;
				}
				if(!isValidUserName(chatId1)) {
					errorTitle=LanguageStrings.uiLabels[25];
					textValue=LanguageStrings.uiLabels[80];
					errorMessage="";
					showScreen(22,(Object)null);
					return;
				}
				int enabled;
				if(canvas.firstChoice.isSelected(0)) {
					enabled=1;
				} else {
					enabled=0;
				}
				int captcha;
				if(accountKind==0&&canvas.secondChoice.isSelected(0)) {
					captcha=1;
				} else {
					captcha=0;
				}
				int prefix=0;
				this.recordStore.saveEntry((byte)1,currentItem,(byte)enabled,chatSub1,chatId1,(byte)captcha,encodingMode);
				if(editing) {
					int acc;
					if(accountKind==0) {
						acc=1;
					} else {
						acc=0;
					}
					RecordStorage.screens[acc].displayName=chatSub1;
					RecordStorage.screens[acc].entryValue=chatId1;
					RecordStorage.screens[acc].mode=enabled;
					RecordStorage.screens[acc].defaultColor=captcha;
					RecordStorage.screens[acc].hasSavedLogin=true;
					showScreen(31,(Object)null);
					break;
				}
				if(currentState==32) {
					showScreen(32,(Object)null);
					break;
				}
				showScreen(35,(Object)null);
				return;
			}
			default:
				break;
			}
			return;
		}
		if(cmd==canvas.okCommand) {
			switch(currentState) {
			case 8:
				showScreen(currentState,(Object)((Displayable)canvas).getTitle());
				break;
			case 18:
				currentState=15;
				showScreen(currentState,(Object)null);
				break;
			default:
				break;
			}
			AppUtil.getDisplay().setCurrent(canvas);
			return;
		}
		if(cmd==canvas.cancelCommand) {
			AppUtil.getDisplay().setCurrent(canvas);
			return;
		}
		if(cmd==canvas.helpCommand) {
			int sel;
			String url=(sel=canvas.firstChoice.getSelectedIndex())==2?"":canvas.firstChoice.getString(sel);
			int help;
			if(accountManager.sessionState!=4&&accountManager.sessionState!=0&&accountManager.sessionState!=1) {
				help=2;
			} else {
				help=1;
			}
			buildScreen(help,url);
			return;
		}
		if(cmd==canvas.exitCommand) {
			int slot=0;
			String nickname=canvas.firstTextField.getString()+canvas.title;
			String password=canvas.secondTextField.getString();
			int nicknameExists=0;
			if(nickname!=null&&nickname.length()!=0) {
				for(int i=0; i<RecordStorage.maxEntries; i++) {
					if(nickname.equals(entries[i][0])) {
						slot=i+1;
						nicknameExists=1;
					}
				}
				if(nicknameExists==0) {
					slot=cursor.selectedIndex+1;
					entries[cursor.selectedIndex][4]="1";
				}
			}
			if(!validateCredentials(nickname,password)) return;
			if(RecordStorage.senaryStatus!=(canvas.thirdChoice.isSelected(0)?slot:0)) {
				RecordStorage.senaryStatus=canvas.thirdChoice.isSelected(0)?slot:
						(slot==RecordStorage.senaryStatus?0:RecordStorage.senaryStatus);
				this.recordStore.saveStatusRecord((byte)RecordStorage.primaryStatus,(byte)RecordStorage.tertiaryStatus,
						(byte)RecordStorage.quinaryStatus,(byte)RecordStorage.quaternaryStatus,
						(byte)RecordStorage.secondaryStatus,(byte)RecordStorage.senaryStatus,(byte)RecordStorage.septenaryStatus);
			}
			boolean vib;
			if(vib=canvas.secondChoice.isSelected(0)) {
				Form form=new Form(LanguageStrings.uiLabels[43]);
				Displayable mesg=form;
				form.append(LanguageStrings.xmsnLabels[15]);
				if(RecordStorage.senaryStatus==cursor.selectedIndex+1) {
					mesg.addCommand(canvas.pauseCommand);
				} else {
					mesg.addCommand(canvas.playCommand);
				}
				mesg.setCommandListener(this);
				AppUtil.getDisplay().setCurrent(mesg);
			} else {
				if(RecordStorage.senaryStatus!=cursor.selectedIndex+1) {
					commandAction(canvas.playCommand,displayable);
					return;
				}
				commandAction(canvas.pauseCommand,displayable);
			}
			return;
		}
		if(cmd==canvas.saveCommand) {
			String nickname;
			if(!isValidEmail(nickname=canvas.firstTextField.getString()+canvas.title)) {
				errorTitle=LanguageStrings.uiLabels[25];
				textValue=LanguageStrings.uiLabels[86];
				errorMessage=nickname;
				showScreen(22,(Object)null);
				AppUtil.getDisplay().setCurrent(canvas);
				return;
			}
			nextState=6;
			sendAndNotify(26,190,600,(byte)2);
			connection.register(nickname);
			return;
		}
		if(cmd==canvas.playCommand) {
			String nickname=canvas.firstTextField.getString()+canvas.title;
			String accountPass=canvas.secondTextField.getString();
			entries[currentItem][0]=nickname; entries[currentItem][1]=accountPass;
			int tempLogin=canvas.secondChoice.isSelected(0)?1:0;
			this.recordStore.saveEntry((byte)1,currentItem,(byte)tempLogin,nickname,accountPass,(byte)0,encodingMode);
			entries[currentItem][2]=""+tempLogin;
			if(cleanupDone) {
				AppUtil.getDisplay().setCurrent(canvas);
				canvas.firstTextField=null; canvas.secondTextField=null; canvas.firstChoice=null;
				canvas.secondChoice=null; canvas.infoItem=null;
				canvas.noteItem=null;
				canvas.form.deleteAll(); canvas.form=null;
				System.gc();
				AppUtil.getDisplay().setCurrent(canvas);
				cancelledGlobal=true;
				active=true;
				handleEvent(196,0);
				cleanupDone=false;
			} else {
				active=false;
				showScreen(31,(Object)null);
				AppUtil.getDisplay().setCurrent(canvas);
				canvas.firstTextField=null; canvas.secondTextField=null; canvas.firstChoice=null;
				canvas.secondChoice=null; canvas.infoItem=null;
				canvas.noteItem=null;
				canvas.form.deleteAll(); canvas.form=null;
				System.gc();
				AppUtil.getDisplay().setCurrent(canvas);
			}
			System.gc();
			return;
		}
		if(cmd==canvas.menuCommand) {
			int lang;
			LanguageStrings.setLanguage(lang=canvas.firstChoice.getSelectedIndex());
			LanguageStrings.loadLanguage(LanguageStrings.getSelectedLanguage());
			this.recordStore.loadStatusRecord();
			canvas.createCommands();
			AppUtil.getDisplay().setCurrent(canvas);
			showScreen(31,(Object)null);
			return;
		}
		if(cmd==canvas.nextCommand) {
			AppUtil.getDisplay().setCurrent(canvas);
			encodingMode=0;
			int slot=cursor.selectedIndex;
			entries[slot][4]="0";
			this.recordStore.loadEntry((byte)1,slot);
			handleEvent(AppUtil.combineChars('\u00c4',(byte)0),0);
			System.gc();
			return;
		} else if(cmd==canvas.closeCommand) {
			showScreen(currentState,(Object)((Displayable)canvas).getTitle());
			AppUtil.getDisplay().setCurrent(canvas);
			System.gc();
			return;
		} else if(cmd==canvas.startCommand) {
			String nickname;
			if(!isValidEmail(nickname=canvas.firstTextField.getString())) {
				errorTitle=LanguageStrings.uiLabels[25];
				textValue=LanguageStrings.uiLabels[86];
				errorMessage=nickname;
				showScreen(22,(Object)null);
				AppUtil.getDisplay().setCurrent(canvas);
				return;
			}
			String accountPass;
			if((accountPass=canvas.secondTextField.getString())!=null&&accountPass.length()!=0) {
				// stays 1 unless an open single-contact chat with this name is found
				int id=1;
				Vector saved_=findUsedSlotsByName(nickname);
				int i=0;
				while(i<saved_.size()) {
					MessageQueue theChat=(MessageQueue)saved_.elementAt(i);
					Contact[] u;
					if((u=accountManager.contactsOf(theChat))!=null&&u.length>1) {
						i++;
						continue;
					}
					id=0;
					for(int j=0; j<slotItems.length; j++) {
						if(theChat==slotItems[j]) {
							selectedIndex=j;
							break;
						}
					}
					((MessageQueue)theChat).enabled=false;
					showScreen(20,(Object)replaceSymbols(
							formatContactList(accountManager.contactsOf(slotItems[selectedIndex]))));
					break;
				}
				if(id!=0) {
					if(Runtime.getRuntime().freeMemory()<10240L) {
						textValue=null;
						errorMessage=LanguageStrings.uiLabels[26];
						showScreen(22,(Object)null);
						return;
					}
					selectedIndex=findFreeSlot();
					if(selectedIndex<0) {
						textValue=LanguageStrings.uiLabels[184];
						errorMessage=LanguageStrings.uiLabels[26];
						showScreen(22,(Object)null);
						return;
					}
					try {
						slotItems[selectedIndex]=accountManager.openChat(nickname);
						if(slotItems[selectedIndex]==null) {
							slotUsed[selectedIndex]=0;
							textValue=LanguageStrings.uiLabels[27];
							errorMessage=LanguageStrings.uiLabels[28];
							showScreen(22,(Object)null);
							return;
						}
					} catch(Exception e) {
						slotUsed[selectedIndex]=0;
						textValue=LanguageStrings.uiLabels[27];
						errorMessage=LanguageStrings.uiLabels[28];
						showScreen(22,(Object)null);
						return;
					}
					canvas.setHeader(0,LanguageStrings.uiLabels[29]);
					canvas.setMessage("",LanguageStrings.uiLabels[30]);
					canvas.resetKeys();
					((Canvas)canvas).repaint();
					((Canvas)canvas).serviceRepaints();
					showScreen(20,(Object)formatContactList(
							accountManager.contactsOf(slotItems[selectedIndex])));
				}
				String text;
				if((text=canvas.secondTextField.getString())!=null&&text.length()!=0) {
					int sendMsgStatus;
					if((sendMsgStatus=accountManager.sendToChat(slotItems[selectedIndex],text))!=0) {
						AppUtil.getDisplay().setCurrent(canvas);
						return;
					}
					String[] lines;
					String[] chatLog;
					(chatLog=new String[(lines=AppUtil.splitLines(text)).length+1])[0]='\u0001'+
							AppUtil.truncateText(connection.readLine(),AppUtil.defaultFont,LanguageStrings.uiLabels[24],counter);
					for(int j=0; j<lines.length; j++) chatLog[j+1]=lines[j];
					wrapText(chatLog,selectedIndex,counter,AppUtil.defaultFont);
					transcript.setLines(entryNames[selectedIndex],entryDetails[selectedIndex],false);
					AppUtil.getDisplay().setCurrent(canvas);
					return;
				}
				return;
			}
			return;
		} else if(cmd==canvas.retryCommand) {
			AppUtil.getDisplay().setCurrent(canvas);
			autoScroll=false;
			handleEvent(AppUtil.combineChars('\u00c4',(byte)0),0);
			System.gc();
			return;
		} else if(cmd==canvas.resetCommand) {
			cursor2=defaultMode();
			showScreen(entryIndexY,(Object)null);
			AppUtil.getDisplay().setCurrent(canvas);
			this.recordStore.saveStatusRecord((byte)RecordStorage.primaryStatus,(byte)RecordStorage.tertiaryStatus,
					(byte)RecordStorage.quinaryStatus,(byte)RecordStorage.quaternaryStatus,
					(byte)RecordStorage.secondaryStatus,(byte)RecordStorage.senaryStatus,(byte)RecordStorage.septenaryStatus);
			System.gc();
			return;
		} else if(cmd==canvas.pauseCommand&&RecordStorage.senaryStatus!=0) {
			Form form=new Form(LanguageStrings.uiLabels[43]);
			Displayable mesg=form;
			form.append(LanguageStrings.errorMessages[57]);
			mesg.addCommand(canvas.playCommand);
			mesg.setCommandListener(this);
			AppUtil.getDisplay().setCurrent(mesg);
			active=true;
		}
	}

	/** Handles the answer to the current queued alert. */
	private void handleQueuedEvent() {
		int queuedEvent=screenStack.getCurrentOrder();
		screenStack.removeCurrent();
		switch(queuedEvent) {
		case 111:
			AppUtil.getDisplay().setCurrent(currentScreen);
			return;
		case 880:
			break;
		case 896:
			LanguageStrings.clearHelp();
			handleEvent((byte)45,new Integer(39));
			return;
		case 996:
			loopGuard=true;
			break;
		default:
			showScreen(currentState,(Object)null);
			break;
		}
		AppUtil.getDisplay().setCurrent(canvas);
		showScreen(currentState,(Object)null);
	}

	/** Handles the answer to the current queued alert together with its item data. */
	private void handleQueuedInput() {
		String value="";
		int queuedEvent=screenStack.getCurrentOrder();
		int current=screenStack.currentId;
		Object item=screenStack.getItemData(current);
		screenStack.removeCurrent();
		switch(queuedEvent) {
		case 880: {
			AppUtil.getDisplay().setCurrent(canvas);
			encodingMode=0;
			int index_=cursor.selectedIndex;
			entries[index_][4]="0";
			this.recordStore.loadEntry((byte)1,index_);
			handleEvent(AppUtil.combineChars('\u00c4',(byte)0),0);
			System.gc();
			break;
		}
		case 893:
			screenStack.reset();
			currentState=31;
			entryIndexY=31;
			break;
		case 899:
			if(currentState==20) {
				value=formatContactList(accountManager.contactsOf(slotItems[selectedIndex]));
			}
			screenStack.reset();
			currentState=currentState==14?31:currentState;
			break;
		case 990:
		case 991: {
			String chatId=(String)item;
			int block;
			int screen=(block=queuedEvent==991?1:0)!=0?33:34;
			nextState=block!=0?7:8;
			sendAndNotify(screen,190,600,(byte)2);
			accountManager.setContactFlag(chatId,block!=0);
			showScreen(currentState,(Object)null);
			return;
		}
		case 996:
			loopGuard=false;
			handleEvent(19,0);
			break;
		default:
			break;
		}
		AppUtil.getDisplay().setCurrent(canvas);
		if(queuedEvent!=880) {
			showScreen(currentState,(Object)value);
		}
	}

	private int findFreeSlot() {
		for(int i=0; i<slotUsed.length; i++) {
			if(slotUsed[i]==0) {
				slotUsed[i]=1;
				return i;
			}
		}
		return -1;
	}

	private Vector findSlotsByName(String nickname2) {
		Vector result=new Vector(2);
		int count=slotItems.length;
		for(int i=0; i<count; i++) {
			MessageQueue ch;
			if((ch=slotItems[i])!=null&&ch.text.compareTo(nickname2)==0) {
				result.addElement(ch);
			}
		}
		return result;
	}

	public static int charToCode(char c) {
		switch(c) {
		case '(':
			return 47;
		case '*':
			return 16;
		case '+':
			return 13;
		case '8':
			return 20;
		case ':':
			return 50;
		case ';':
			return 49;
		case '<':
			return 14;
		case '^':
			return 17;
		case '|':
			return 15;
		default:
			return 0;
		}
	}

	/** Count derived from the connection count and the stored status mode. */
	private int statusCount() {
		int result=0;
		int extra=0;
		int count=connection.getStatus();
		switch(RecordStorage.quaternaryStatus) {
		case 0:
			result=count+1;
			break;
		case 1:
			result=count;
			break;
		case 2:
			result=2;
			break;
		default:
			break;
		}
		return result;
	}

	private Vector findUsedSlotsByName(String nickname2) {
		Vector result=new Vector(2);
		int count=slotUsed.length;
		for(int i=0; i<count; i++) {
			if(slotUsed[i]==1&&slotItems[i]!=null&&slotItems[i].text.compareTo(nickname2)==0) {
				result.addElement(slotItems[i]);
			}
		}
		return result;
	}

	private static byte defaultMode() {
		return 0;
	}

	public static int charToSymbolCode(char c) {
		switch(c) {
		case '(':
			return 21;
		case '*':
			return 16;
		case '+':
			return 13;
		case '8':
			return 18;
		case ':':
			return 0;
		case ';':
			return 12;
		case '<':
			return 14;
		case '^':
			return 17;
		case '|':
			return 15;
		default:
			return 0;
		}
	}

	private static String[] buildLabels() {
		String[] al;
		(al=new String[10])[0]=LanguageStrings.uiLabels[234];
		al[2]=LanguageStrings.uiLabels[235];
		for(int i=3; i<10; i++) al[i]=LanguageStrings.uiLabels[118+i-3];
		return al;
	}

	private boolean hasUsedSlot() {
		if(slotUsed==null) {
			return false;
		}
		for(int i=0; i<slotUsed.length; i++) {
			if(slotUsed[i]==1) {
				return true;
			}
		}
		return false;
	}

    // Dispatches an event code with its payload to the matching screen update.
    public final void handleEvent(byte event, Object data) {
        if (canvasInfo != null) {
            this.lastSlotIndex = canvasInfo.getSelectedIndex();
            lastIndex = canvasInfo.scrollOffset2;
        }
        switch (event) {
            case 0: {
                int progress = ((Integer) data).intValue();
                canvas.setProgress(progress);
                break;
            }

            case 1: {
                if (data instanceof String) {
                    AppUtil.keyNames[6] = "2";
                    textValue = LanguageStrings.uiLabels[33];
                    errorMessage = new StringBuffer().append((String) data).append(" : ").append(defaultAppName).toString();
                    showScreen(22, null);
                    defaultAppName = "";
                } else {
                    int result = ((Integer) data).intValue();
                    if (0 != result) {
                        alertShownAll = true;
                        if (36 == result) {
                            loopGuard = false;
                            screenStack.add((byte) 0, 997, LanguageStrings.uiLabels[34], LanguageStrings.errorMessages[result], -1, AppUtil.combineChars('\u0400', (byte) 4), null);
                            showScreen(currentState, null);
                        } else if (18 == result) {
                            screenStack.add((byte) 0, 997, LanguageStrings.uiLabels[34], new StringBuffer().append(LanguageStrings.errorMessages[39]).append(" v.").append(AppUtil.getAppVersion()).append(AppUtil.getMidlet().getAppProperty("PID")).append(".8802").toString(), -1, AppUtil.combineChars('\u0400', (byte) 4), null);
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
                            AppUtil.keyNames[6] = "1";
                            textValue = LanguageStrings.uiLabels[34];
                            errorMessage = LanguageStrings.errorMessages[result];
                            showScreen(22, null);
                        } else {
                            int titleId = 2 == result ? 33 : 34;
                            int msgId = result;
                            AppUtil.keyNames[6] = "2";
                            textValue = LanguageStrings.uiLabels[titleId];
                            errorMessage = LanguageStrings.errorMessages[msgId];
                            screenStack.reset();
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
                        AppUtil.keyNames[6] = "0";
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
                        textValue = LanguageStrings.uiLabels[35];
                        errorMessage = LanguageStrings.errorMessages[result];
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
                    AppUtil.keyNames[6] = "2";
                    textValue = LanguageStrings.uiLabels[36];
                    errorMessage = LanguageStrings.errorMessages[result];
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
                screenStack.add((byte) 4, 998, LanguageStrings.xmsnLabels[26], new StringBuffer().append(text1).append(" ").append(message).toString(), AppUtil.combineChars('\u00cd', (byte) 1), -1, null);
                screenStack.removeFirst();
                screenStack.showNext();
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
                screenStack.add((byte) 4, 994, LanguageStrings.xmsnLabels[32], new StringBuffer().append(text1).append(" ").append(message).toString(), AppUtil.combineChars('\u00d4', (byte) 1), -1, null);
                screenStack.removeFirst();
                screenStack.showNext();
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
                    screenStack.add((byte) 4, 993, LanguageStrings.xmsnLabels[33], new StringBuffer().append(text1).append(" ").append(message).toString(), AppUtil.combineChars('\u0403', (byte) 1), -1, null);
                    screenStack.removeFirst();
                    screenStack.showNext();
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
                BaseItem content = (MessageQueue) args.elementAt(0);
                for (int i = 0; i < slotItems.length; i++) {
                    if (slotItems[i] == content) {
                        slotIndex = i;
                        break;
                    }
                }
                if (-1 == slotIndex) {
                    for (int i = 0; i < slotItems.length; i++) {
                        if ((null != slotItems[i]) && slotItems[i].text.equals(((MessageQueue) content).text)) {
                            slotIndex = i;
                            break;
                        }
                    }
                }
                if (slotIndex < 0) {
                    slotIndex = findFreeSlot();
                    if (slotIndex < 0) {
                        textValue = LanguageStrings.uiLabels[25];
                        errorMessage = LanguageStrings.uiLabels[26];
                        accountManager.sendToChat(((MessageQueue) args.elementAt(0)), LanguageStrings.uiLabels[96]);
                        showScreen(22, null);
                        return;
                    }
                    slotItems[slotIndex] = (MessageQueue) content;
                }
                defaultSlot = slotIndex;
                String[] plainBody = AppUtil.splitLines(messageText);
                String[] formattedBody = new String[plainBody.length + 1];
                formattedBody[0] = new StringBuffer().append('\u0003').append(AppUtil.truncateText(headline, AppUtil.defaultFont, LanguageStrings.uiLabels[24], counter)).toString();
                for (int i = 0; i < plainBody.length; i++) {
                    formattedBody[i + 1] = plainBody[i];
                }
                if (!wrapText(formattedBody, slotIndex, counter, AppUtil.defaultFont)) {
                    accountManager.sendToChat(slotItems[slotIndex], LanguageStrings.uiLabels[96]);
                    return;
                }
                if ((slotIndex == selectedIndex) && (20 == currentState)) {
                    canvas.setLongPress(false);
                    transcript.setLines(entryNames[slotIndex], entryDetails[slotIndex], false);
                    if (transcript.isAtEnd()) {
                        enableSend = false;
                    }
                    if (enableSend) {
                        content.enabled = true;
                    }
                } else {
                    if (enableSend) {
                        activeTranscript = transcript;
                        content.enabled = true;
                        MenuCanvas.launchCount = 1;
                        if ((currentState == 20) && (slotItems[selectedIndex] != null)) {
                            slotNames[selectedIndex] = transcript.text;
                            slotLists[selectedIndex] = transcript.getImageIndexes();
                        }
                        canvas.setLongPress(true);
                        canvas.rightKey = 32768;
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
                    MenuCanvas.helper.playTrack(0);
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
                MessageQueue buddyEntry = (MessageQueue) args.elementAt(0);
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
                    if ((slotIndex == selectedIndex) && (20 == currentState)) {
                        transcript.clear();
                    }
                    slotNames[slotIndex] = "";
                    slotLists[slotIndex].removeAllElements();
                } else if (event == 52) {
                    formattedFail = new StringBuffer().append(LanguageStrings.uiLabels[229]).append(nickName16).append(LanguageStrings.uiLabels[230]).toString();
                } else if (event == 57) {
                    formattedFail = LanguageStrings.uiLabels[40];
                    if ((slotIndex == selectedIndex) && (20 == currentState)) {
                        transcript.clear();
                    }
                    slotNames[slotIndex] = "";
                    slotLists[slotIndex].removeAllElements();
                } else if (event == 60) {
                    int size = args.size();
                    for (int i = 1; i < size; i++) {
                        formattedFail = new StringBuffer().append(formattedFail).append(LanguageStrings.errorMessages[58]).append((String) ((Vector) data).elementAt(i)).append("\r\n").toString();
                    }
                    if ((slotIndex == selectedIndex) && (20 == currentState)) {
                        transcript.clear();
                    }
                    slotNames[slotIndex] = "";
                    slotLists[slotIndex].removeAllElements();
                }
                wrapText(AppUtil.splitLines(formattedFail), slotIndex, counter, AppUtil.defaultFont);
                if ((slotIndex == selectedIndex) && (20 == currentState)) {
                    transcript.setLines(entryNames[slotIndex], entryDetails[slotIndex], false);
                }
                if (26 == currentState) {
                    showScreen(26, null);
                }
                break;
            }

            case 18: {
                String textValue = null;
                if (event == 57) {
                    Contact contact = (Contact) data;
                    textValue = new StringBuffer().append(LanguageStrings.errorMessages[48]).append(contact.name).append(LanguageStrings.errorMessages[49]).toString();
                } else {
                    int msgId = ((Integer) data).intValue();
                    textValue = LanguageStrings.errorMessages[msgId];
                }
                screenStack.add((byte) 5, 893, LanguageStrings.xmsnLabels[12], textValue, AppUtil.combineChars('\u0403', (byte) 1), -1, null);
                screenStack.showNext();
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
                textValue = "";
                errorMessage = LanguageStrings.uiLabels[135];
                showScreen(30, null);
                break;

            case 27:
                if (exitingStatic) {
                    break;
                }
                if (shutdownFlag) {
                    PlatformLinker.openUrl(appName, AppUtil.getMidlet());
                } else {
                    screenStack.reset();
                    currentState = 31;
                    entryIndexY = 31;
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
                screenStack.add((byte) 4, 992, LanguageStrings.xmsnLabels[34], new StringBuffer().append(text1).append(" ").append(message).toString(), AppUtil.combineChars('\u0403', (byte) 1), -1, null);
                screenStack.removeFirst();
                screenStack.showNext();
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
                screenStack.add((byte) 5, 999, LanguageStrings.xmsnLabels[25], new StringBuffer().append(url).append(" ").append(LanguageStrings.xmsnLabels[24]).toString(), AppUtil.combineChars('\u0401', (byte) 1), AppUtil.combineChars('\u0402', (byte) 4), url);
                showScreen(currentState, null);
                break;
            }

            case 45: {
                int code;
                if (-1 != screenStack.currentId) {
                    nextState = 0;
                    screenStack.showNext();
                    code = 59;
                } else {
                    code = ((Integer) data).intValue();
                }
                if (39 == code) {
                    screenStack.add((byte) 1, 899, LanguageStrings.errorMessages[51], new StringBuffer().append(LanguageStrings.errorMessages[code]).append(" v.").append(AppUtil.getAppVersion()).append(AppUtil.getMidlet().getAppProperty("PID")).append(".8802").toString(), AppUtil.combineChars('\u0403', (byte) 1), AppUtil.combineChars('\u0405', (byte) 4), null);
                } else {
                    screenStack.add((byte) 1, 899, LanguageStrings.errorMessages[51], LanguageStrings.errorMessages[code], AppUtil.combineChars('\u0403', (byte) 1), AppUtil.combineChars('\u0405', (byte) 4), null);
                }
                screenStack.showNext();
                if (accountManager.sessionState != 2) {
                    showScreen(31, null);
                } else {
                    showScreen(entryIndexY, null);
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
                    screenStack.add((byte) 4, 898, text1, text3, AppUtil.combineChars('\u0403', (byte) 1), -1, null);
                    screenStack.removeFirst();
                    screenStack.showNext();
                    showScreen(currentState, null);
                } else if ((state == 0) || (state == 5)) {
                    screenStack.add((byte) 4, 898, "", LanguageStrings.errorMessages[55], AppUtil.combineChars('\u0403', (byte) 1), -1, null);
                    screenStack.removeFirst();
                    screenStack.showNext();
                    showScreen(currentState, null);
                } else {
                    screenStack.add((byte) 4, 898, LanguageStrings.xmsnLabels[36], LanguageStrings.uiLabels[209], AppUtil.combineChars('\u0403', (byte) 1), -1, null);
                    screenStack.removeFirst();
                    screenStack.showNext();
                    showScreen(currentState, null);
                }
                break;
            }

            case 53: {
                Vector args = (Vector) data;
                int size = args.size();
                if (size > slotCount) {
                    size = slotCount;
                }
                for (int i = 0; i < size; i++) {
                    slotItems[i] = (MessageQueue) args.elementAt(i);
                    slotUsed[i] = 1;
                    boolChoices[i] = 0;
                }
                break;
            }

            case 54: {
                if ((currentState == 15) || (currentState == 26)) {
                    String text1 = LanguageStrings.uiLabels[209];
                    screenStack.add((byte) 4, 998, LanguageStrings.uiLabels[185], text1, AppUtil.combineChars('\u00cd', (byte) 1), -1, null);
                    screenStack.removeFirst();
                    screenStack.showNext();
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
                    screenStack.add((byte) 4, 894, LanguageStrings.xmsnLabels[38], text3, AppUtil.combineChars('\u00e8', (byte) 1), -1, null);
                    screenStack.removeFirst();
                    screenStack.showNext();
                    showScreen(entryIndexY, null);
                }
                break;
            }

            case 56: {
                AppUtil.keyNames[6] = "1";
                int msgId = ((Integer) data).intValue();
                textValue = LanguageStrings.uiLabels[33];
                errorMessage = LanguageStrings.errorMessages[msgId];
                screenStack.removeCurrent();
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
                        screenStack.removeCurrent();
                        AppUtil.getDisplay().setCurrent(canvas);
                        showScreen(8, null);
                        break;

                    case 19: {
                        int errorCode = ((Integer) data).intValue();
                        String text1 = 0 == errorCode ? LanguageStrings.uiLabels[231] : LanguageStrings.errorMessages[errorCode];
                        screenStack.add((byte) 4, 894, LanguageStrings.xmsnLabels[38], text1, AppUtil.combineChars('\u00e8', (byte) 1), -1, null);
                        screenStack.removeFirst();
                        screenStack.showNext();
                        showScreen(entryIndexY, null);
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
                MessageQueue checkEntry = (MessageQueue) args.elementAt(0);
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
                textValue = (String) args.elementAt(0);
                errorMessage = (String) args.elementAt(1);
                showScreen(22, null);
                break;
            }

            default:
                break;
        }
    }

	private boolean hasActiveEntry(String name) {
		if (null == slotItems) {
			return false;
		} else {
			int count = slotItems.length;

			for(int i = 0; i < count; ++i) {
				MessageQueue entry;
				if (null != (entry = slotItems[i]) && 0 == entry.text.compareTo(name) && ((BaseItem)entry).enabled && accountManager.contactCount(entry) <= 1) {
					return true;
				}
			}
		}

		return false;
	}

	private void insertMarker(int markerValue) {
		if (markerValue >= byteTable.length) {
			return;
		} else {
			int level = transcript.getCursorPos();
			Vector vector = transcript.getImageIndexes();
			String text = transcript.text;
			int insertAt = -1;

			// Each entry packs its text position in bits 8-15 and its marker id in the low byte;
			// entries at or after the insertion point move one position on.
			for(int i = 0; i < vector.size(); ++i) {
				int entryValue;
				int count;
				if ((count = ((entryValue = ((Integer)vector.elementAt(i)).intValue()) & 65280) >> 8) >= level) {
					if (insertAt < 0) {
						insertAt = i;
					}

					++count;
					vector.setElementAt(new Integer(entryValue & -65281 | count << 8), i);
				}
			}

			int packed = level << 8 | markerValue;
			if (insertAt < 0) {
				vector.addElement(new Integer(packed));
			} else {
				vector.insertElementAt(new Integer(packed), insertAt);
			}

			StringBuffer sb;
			(sb = new StringBuffer(text)).insert(level, '\uffff');
			transcript.setTextAndIcons(sb.toString(), vector, level + 1);
		}
	}

	private boolean isStepComplete() {
		boolean result = false;
		int index = 0;

		if (stepIndex < 0) {
			stepIndex = 1;
		}

		int state;
		if (stepIndex >= 3) {
			state = activeStepTable[stepIndex - 3];
		} else {
			state = activeStepTable[stepIndex];
		}

		if (3 == state || 2 == state) {
			result = true;
		}

		return result;
	}

	// Accepts '-', '.', digits, lower-case letters, '_' and '@'.
	private static boolean isEmailChar(char c) {
		if ((c <= ',' || c >= 58 || '/' == c) && (c <= '^' || c >= 123 || '`' == c) && '@' != c) {
			return false;
		} else {
			return true;
		}
	}

	private static boolean isEmptyOrDefault(String s) {
		if (null == s || s.length() == 0 || 0 == s.compareTo(LanguageStrings.uiLabels[130])) {
			return true;
		}

		return false;
	}

	private static boolean isValidEmail(String email) {
		if (null != email && email.length() >= 5 && email.indexOf(64) >= 1) {
			int atIndex = email.indexOf(64);
			int dotIndex = email.indexOf(46, atIndex);
			int localLen = email.substring(0, atIndex).length();
			int domainLen = email.substring(atIndex + 1).length();

			if (localLen <= 64 && domainLen <= 48 && dotIndex >= 0 && dotIndex != email.length() - 1) {
				String lower;
				String localPart = (lower = email.toLowerCase()).substring(0, atIndex);
				String domainPart = lower.substring(atIndex + 1);

				for(int part = 0; part < 2; ++part) {
					String current = 0 == part ? localPart : domainPart;

					for(int pos = 0; pos < current.length(); ++pos) {
						char ch;
						if (!isEmailChar(ch = current.charAt(pos))) {
							return false;
						}

						if ('@' == ch) {
							return false;
						}

						if ('.' == ch && (0 == pos || pos == current.length() - 1 || ch == current.charAt(pos - 1))) {
							return false;
						}
					}
				}

				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	private static boolean isValidUserName(String name) {
		if (null != name && name.length() >= 3 && name.length() <= 16) {
			for(int i = 0; i < name.length(); ++i) {
				char ch;
				if ((ch = name.charAt(i)) <= ' ' || ch >= 127) {
					return false;
				}
			}

			return true;
		} else {
			return false;
		}
	}

	public final void itemStateChanged(Item item) {
		if (null != canvas) {
			canvas.resetInputTimer();
		}

	}

	public final void onKeyPressed(int key) {
		if (key == 35) {
			recordStore.setCurrentScreen(this);
		}

	}

	public final void processAction(int action, CanvasComponent component) {
		switch (currentState) {
		case 15:
			if (component instanceof ListView && (((ListView)component).styleFlags & 4) != 0) {
				return;
			}

			if (null == accounts) {
				return;
			}

			try {
				lastTime = canvasInfo.getSelectedIndex();
				if (MenuCanvas.launchCount <= 0) {
					if (canStartChat()) {
						canvas.bindKeyChar('\u0006', (byte)2);
						canvas.insertKey('\u00c9', 0);
					} else {
						canvas.unbindKey(6, (byte)2);
						canvas.unbindKey(201, (byte)1);
					}

					if (MsnSession.isOfflineContact(accounts[action])) {
						canvas.unbindKey(182, (byte)1);
						canvas.unbindKey(187, (byte)1);
						canvas.insertKey('\u00bb', 2);
					} else {
						canvas.unbindKey(182, (byte)1);
						canvas.unbindKey(187, (byte)1);
						canvas.insertKey('\u00b6', 2);
					}
				}
			} catch (Exception e) {
			}
			break;
		case 26:
			if (canvas.optionsMenuOpen) {
				return;
			}

			if (null == activeItems) {
				return;
			}

			lastSlotTime = canvasInfo.getSelectedIndex();
			selectedIndex = -1;

			for(int i = 0; i < slotItems.length; ++i) {
				if (slotUsed[i] == 1 && slotItems[i] == activeItems[action]) {
					selectedIndex = i;
					break;
				}
			}
			break;
		case 49:
			if (null == accounts) {
				return;
			}

			try {
				boolean online = accountManager.isContactInRoster(accounts[action]);
				boolean available = MsnSession.isOfflineContact(accounts[action]);
				canvas.unbindKey(213, (byte)1);
				canvas.unbindKey(214, (byte)1);
				if (online) {
					canvas.bindKeyChar(available ? '\u00d6' : '\u00d5', (byte)1);
				}
			} catch (Exception e) {
				return;
			}
		}

	}

	private void buildForm(Object param) {
		canvas.form = new Form("");
		((Displayable)canvas.form).addCommand(canvas.backCommand);
		((Displayable)canvas.form).addCommand(canvas.okCommand);
		((Displayable)canvas.form).setCommandListener(this);
		canvas.form.setItemStateListener(this);
		switch (currentState) {
		case 14: {
			int index = 0;
			int titleKey;
			int maxChars;
			if (0 == accountKind) {
				titleKey = 105;
				maxChars = 32;
			} else {
				titleKey = 102;
				maxChars = 64;
			}

			((Screen)canvas.form).setTitle(LanguageStrings.uiLabels[titleKey]);
			canvas.firstTextField = new TextField(LanguageStrings.uiLabels[65], RecordStorage.screens[accountKind].displayName, maxChars, 1);
			canvas.secondTextField = new TextField(LanguageStrings.uiLabels[66], 1 == RecordStorage.screens[accountKind].mode ? RecordStorage.screens[accountKind].entryValue : "", 255, 65536);
			canvas.form.append(canvas.firstTextField);
			canvas.form.append(canvas.secondTextField);
			if (currentState != 31) {
				canvas.firstChoice = new ChoiceGroup(LanguageStrings.uiLabels[67], 2);
				canvas.firstChoice.append(LanguageStrings.xmsnLabels[9], null);
				canvas.firstChoice.setSelectedIndex(0, true);

				canvas.form.append(canvas.firstChoice);
				if (1 == accountKind) {
					canvas.secondChoice = new ChoiceGroup(LanguageStrings.uiLabels[103], 2);
					canvas.secondChoice.append(LanguageStrings.uiLabels[103], null);
					canvas.secondChoice.setSelectedIndex(0, 0 != RecordStorage.screens[accountKind].defaultColor);
					canvas.form.append(canvas.secondChoice);
				}
			}
			break;
		}
		case 15:
		case 26:
			((Screen)canvas.form).setTitle(LanguageStrings.uiLabels[8]);
			Integer choice;
			if ((choice = (Integer)param) == null) {
				break;
			}

			switch (choice) {
			case 0:
				canvas.firstChoice = new ChoiceGroup(LanguageStrings.xmsnLabels[0], 1);
				canvas.firstChoice.append(LanguageStrings.xmsnLabels[1], null);
				canvas.firstChoice.append(LanguageStrings.xmsnLabels[2], null);
				canvas.firstChoice.append(LanguageStrings.xmsnLabels[3], null);
				canvas.firstChoice.setSelectedIndex(1, true);
				canvas.form.append(canvas.firstChoice);
				break;
			case 1:
				int length = canvas.firstChoice.getString(canvas.firstChoice.getSelectedIndex()).length();
				canvas.firstTextField = new TextField(LanguageStrings.xmsnLabels[6], "", 113 - length, 1);
				canvas.form.append(canvas.firstTextField);
				break;
			case 2:
				canvas.firstTextField = new TextField(LanguageStrings.xmsnLabels[7], "", 113, 1);
				canvas.form.append(canvas.firstTextField);
				break;
			case 3:
				canvas.firstTextField = new TextField(LanguageStrings.xmsnLabels[7], "", 113, 1);
				canvas.form.append(canvas.firstTextField);
				break;
			case 4:
				canvas.firstTextField = new TextField(LanguageStrings.uiLabels[191], "", 113, 1);
				canvas.form.append(canvas.firstTextField);
				break;
			case 5:
				entryIndexY = 26;
				((Screen)canvas.form).setTitle(LanguageStrings.uiLabels[184]);
				canvas.firstTextField = new TextField(LanguageStrings.uiLabels[189], "", 64, 1);
				canvas.form.append(canvas.firstTextField);
				canvas.secondTextField = new TextField(LanguageStrings.uiLabels[186], "", 256, 0);
				canvas.form.append(canvas.secondTextField);
				((Displayable)canvas.form).removeCommand(canvas.backCommand);
				canvas.startCommand = new Command(LanguageStrings.uiLabels[72], 1, 1);
				((Displayable)canvas.form).addCommand(canvas.startCommand);
			}
			break;
		case 18:
			((Screen)canvas.form).setTitle(LanguageStrings.uiLabels[47]);
			canvas.infoItem = new StringItem(LanguageStrings.uiLabels[42], "");
			canvas.noteItem = new StringItem("", (String)param);
			canvas.form.append(canvas.infoItem);
			canvas.form.append(canvas.noteItem);
			canvas.firstChoice = new ChoiceGroup(null, 2);
			canvas.firstChoice.append(LanguageStrings.uiLabels[178], null);
			canvas.firstChoice.setSelectedIndex(0, false);
			canvas.form.append(canvas.firstChoice);
			canvas.noteItem = new StringItem("", LanguageStrings.uiLabels[179], Item.PLAIN);
			canvas.form.append(canvas.noteItem);
			break;
		case 19:
			switch ((Integer)param) {
			case 6:
				((Screen)canvas.form).setTitle(LanguageStrings.xmsnLabels[31]);
				canvas.firstTextField = new TextField(LanguageStrings.xmsnLabels[30], "", 130, TextField.ANY);
				canvas.firstTextField.setString(accountManager.readLine());
				canvas.form.append(canvas.firstTextField);
			}
			break;
		case 20:
			String text = transcript.text;
			Vector vector = transcript.getImageIndexes();
			((Screen)canvas.form).setTitle(LanguageStrings.uiLabels[63]);
			canvas.firstTextField = new TextField(LanguageStrings.uiLabels[64], "", 256, TextField.ANY);
			canvas.firstTextField.setString(applyEdits(text, vector));
			canvas.form.append(canvas.firstTextField);
			break;
		case 32:
		case 35: {
			int index = 0;
			int titleKey;
			int maxChars;
			if (0 == accountKind) {
				titleKey = 102;
				maxChars = 32;
			} else {
				titleKey = 105;
				maxChars = 64;
			}

			((Screen)canvas.form).setTitle(LanguageStrings.uiLabels[titleKey]);
			// Each stored entry starts with four consecutive elements: name, value, value flag, option flag.
			int base = RecordStorage.fieldsPerEntry * currentItem;
			String name = (String)items.elementAt(base);
			String value = (String)items.elementAt(base + 1);
			String flagA = (String)items.elementAt(base + 2);
			String flagB = (String)items.elementAt(base + 3);
			canvas.firstTextField = new TextField(LanguageStrings.uiLabels[65], name, maxChars, 1);
			canvas.secondTextField = new TextField(LanguageStrings.uiLabels[66], flagA.compareTo("0") != 0 ? value : "", 255, 65536);
			canvas.form.append(canvas.firstTextField);
			canvas.form.append(canvas.secondTextField);
			canvas.firstChoice = new ChoiceGroup(LanguageStrings.uiLabels[67], 2);
			canvas.firstChoice.append(LanguageStrings.xmsnLabels[9], null);
			canvas.firstChoice.setSelectedIndex(0, flagA.compareTo("0") != 0);
			canvas.form.append(canvas.firstChoice);
			if (0 == accountKind) {
				canvas.secondChoice = new ChoiceGroup(LanguageStrings.uiLabels[103], 2);
				canvas.secondChoice.append(LanguageStrings.uiLabels[103], null);
				canvas.secondChoice.setSelectedIndex(0, flagB.compareTo("0") != 0);
				canvas.form.append(canvas.secondChoice);
			}

			try {
				Thread.sleep(500L);
			} catch (Exception e) {
			}
		}
		}

		currentScreen = canvas.form;
		AppUtil.getDisplay().setCurrent(canvas.form);
	}

	private void showAccountList() {
		if (null == AppManager.midlet) {
			return;
		}

		autoScroll = true;
		canvas.blinkArrows = false;
		contentY = canvas.setHeader(0, LanguageStrings.uiLabels[43]);
		canvas.setHeaderBounds(true);
		cursor = null == cursor ? new ListPanel(((Canvas)canvas).getWidth(), canvas.getAreaHeight(), canvas, (byte)3, this, false, 0, true) : cursor;

		for(int i = 0; i < RecordStorage.maxEntries - 1; ++i) {
			String text;
			if (isEmptyOrDefault(text = entries[i][0])) {
				text = LanguageStrings.uiLabels[130];
			}

			cursor.setItem((byte)i, (byte)0, (byte)1, text);
		}

		if (AppUtil.exitWithoutSignOut == 0 && RecordStorage.senaryStatus != 0 && !shouldReset) {
			RecordStorage.primaryStatus = RecordStorage.senaryStatus - 1;
		}

		String text = entries[RecordStorage.primaryStatus][0];
		int index = RecordStorage.primaryStatus;

		while(isEmptyOrDefault(text)) {
			++index;
			text = entries[index][0];
			if (index > 1) {
				break;
			}
		}

		if (!isEmptyOrDefault(text)) {
			RecordStorage.primaryStatus = index;
		}

		if (!loginPending) {
			cursor.select((byte)RecordStorage.primaryStatus);
		} else {
			cursor.select((byte)sharedCount);
		}

		canvas.addItem(cursor, anchorX, contentY, 4);
		canvas.bindKeyChar('Ä', (byte)4);
		canvas.bindKeyChar('ð', (byte)2);
		canvas.bindKeyChar('Ä', (byte)1);
		canvas.bindKeyChar('Å', (byte)1);
		canvas.bindKeyChar('k', (byte)1);
		canvas.bindKeyChar('\u000b', (byte)1);
		canvas.bindKeyChar('Æ', (byte)1);
		canvas.bindKeyChar('\u0003', (byte)1);
		canvas.bindKeyChar('\u0004', (byte)1);
		canvas.bindKeyChar('\u0001', (byte)1);
		entryIndexY = 31;
	}

	// Replaces each recognised symbol sequence with '\uffff' and records its id together with its position.
	private void parseSymbols(String text) {
		if (null == text) {
			return;
		}

		markers = new Vector();
		Vector found = new Vector();
		StringBuffer symbols = new StringBuffer(text);

		for(int i = 0; i < symbols.length() - 1; ++i) {
			char ch;
			switch (ch = symbols.charAt(i)) {
			case '!':
			case '(':
			case '*':
			case '+':
			case '8':
			case ':':
			case ';':
			case '<':
			case '^':
			case '|':
				for(int idx = charToSymbolCode(ch); idx <= charToCode(ch); ++idx) {
					int len = smileyTexts[idx].length();
					String candidate;
					if ((candidate = symbols.toString().substring(i, i + len > symbols.length() ? symbols.length() : i + len).toLowerCase()).compareTo("(s)") == 0 && symbols.charAt(i + 1) == 'S') {
						candidate = candidate.toUpperCase();
					}

					if (0 == smileyTexts[idx].compareTo(candidate)) {
						found.addElement(lookupSmileyId(candidate));

						for(int k = 0; k < len - 1; ++k) {
							symbols = symbols.deleteCharAt(i);
						}

						symbols.setCharAt(i, '\uffff');
						break;
					}
				}
				break;
			default:
				continue;
			}
		}

		bodyText = symbols.toString();
		int pos = 0;
		int n = 0;

		while((pos = bodyText.indexOf('\uffff', pos)) >= 0) {
			int value;
			int packed = (value = ((Integer)found.elementAt(n)).intValue()) | pos << 8;
			markers.addElement(new Integer(packed));
			++pos;
			++n;
		}

		System.gc();
	}

    /**
     * Returns false only when making room would drop lines at or after the slot's first unread
     * line. Null input, a null element or index >= maxSlots return true with no change. Elements
     * of text are rewritten in place.
     */
    private boolean wrapText(String[] text, int index, int width, Font font) {
        if (text == null) {
            return true;
        }
        if (index >= slotCount) {
            return true;
        }
        for (int i = 0; i < text.length; i++) {
            if (text[i] == null) {
                return true;
            }
        }

        if (entryDetails[index] == null) {
            entryDetails[index] = new Vector();
        }
        if (entryNames[index] == null) {
            entryNames[index] = new Vector();
        }
        Vector vector = new Vector();
        Vector vector2 = new Vector();
        Vector vector3 = new Vector();

        for (int i = 0; i < text.length; i++) {
            if (text[i] != null) {
                StringBuffer stringbuffer = new StringBuffer(text[i]);

                // The scan stops one char short of the end, so a symbol needs two chars to start.
                // The charAt(i2 + 1) check below relies on this.
                for (int i2 = 0; i2 < stringbuffer.length() - 1; i2++) {
                    char c2;
                    switch (c2 = stringbuffer.charAt(i2)) {
                        case '(': // '('
                        case '8': // '8'
                        case '*': // '*'
                        case '+': // '+'
                        case ':': // ':'
                        case ';': // ';'
                        case '<': // '<'
                        case '^': // '^'
                        case '|': // '|'
                            int l4 = charToSymbolCode(c2);

                            // Candidates for a start char are the keyLabels entries from
                            // charToSymbolCode to charToCode inclusive, and the first match wins.
                            while (l4 <= charToCode(c2)) {
                                String s1 = smileyTexts[l4];
                                int l2 = s1.length();
                                int i5 = i2 + l2 > stringbuffer.length() ? stringbuffer
                                        .length() : i2 + l2;
                                s1 = stringbuffer.toString().substring(i2, i5);
                                // Labels match regardless of case, except "(S)", which only
                                // matches with an upper-case S.
                                if ((s1 = s1.toLowerCase()).compareTo("(s)") == 0 && stringbuffer.charAt(i2 + 1) == 'S') {
                                    s1 = s1.toUpperCase();
                                }
                                if (smileyTexts[l4].compareTo(s1) == 0) {
                                    // Ids are collected in text order and paired one-to-one, in
                                    // the same order, with marker chars after wrapping.
                                    vector2.addElement(lookupSmileyId(s1));
                                    for (int _i2 = 0; _i2 < l2 - 1; _i2++) {
                                        stringbuffer = stringbuffer.deleteCharAt(i2);
                                    }
                                    // the whole symbol collapses into a single marker char
                                    stringbuffer.setCharAt(i2, (char) 65535);
                                    break;
                                }
                                l4++;
                            }
                            break;
                    }
                }

                text[i] = stringbuffer.toString();
            }
        }
        int l = 0;
        int j3 = entryNames[index].size();
        for (int k3 = 0; k3 < text.length; k3++) {
            String[] as1;

            if ((as1 = AppUtil.wrapTextWithSymbols(text[k3], font,
                    width - AppUtil.shiftButton.getWidth())) == null) {
                continue;
            }
            for (int i3 = 0; i3 < as1.length; i3++) {
                vector.addElement(as1[i3]);
                int j4 = 0;
                while ((j4 = as1[i3].indexOf(65535, j4)) >= 0) {
                    int l3 = ((Integer) vector2.elementAt(l)).intValue();
                    // A line starting with char 1 carries a prefix that is not counted as a
                    // column.
                    int k4 = as1[i3].charAt(0) == 1 ? j4 - 1 : j4;
                    // packed as: symbol id | column << 8 | line << 16
                    vector3.addElement(new Integer(l3 | (k4 << 8)
                            | (j3 << 16)));
                    j4++;
                    l++;
                }
                j3++;
            }
        }

        int k1 = 0;
        for (int j1 = 0; j1 < vector.size(); j1++) {
            // Each char counts as two. accountFlags holds the slot's running total.
            k1 += ((String) vector.elementAt(j1)).length() << 1;
        }
        int i1 = -1;
        int i4;
        if (k1 + accountFlags[index] >= maxSlotsLen) {
            boolean flag1 = false;
            // This is the overflow past the limit. Lines are freed until it drops below zero.
            int l1 = k1 + accountFlags[index] - maxSlotsLen;
            int j5 = 0;
            for (int k5 = 0; k5 < entryNames[index].size(); k5++) {
                String s6;
                // Char 1 marks the start of an entry, so lines are only dropped as whole entries.
                if ((i4 = (s6 = (String) entryNames[index].elementAt(k5)).charAt(0)) == 1 && (l1 < 0 || (lastIndexes[index] > -1
                        && k5 >= lastIndexes[index]))) {
                    if (l1 < 0) {
                        flag1 = true;
                        i1 = k5 - 1;
                        if (lastIndexes[index] > -1) {
                            lastIndexes[index] -= k5;
                        }
                        for (int l5 = entryDetails[index].size() - 1; l5 >= 0; l5--) {
                            // Positions on dropped lines are removed and the rest move up. With i1
                            // = 2, a position on line 5 moves to line 2.
                            int i6 = (Integer) entryDetails[index]
                                    .elementAt(l5);
                            int j6 = i6 >> 16;
                            if (j6 > i1) {
                                entryDetails[index]
                                        .setElementAt(
                                                new Integer(
                                                        ((i6 << 16) >> 16)
                                                                | ((j6 - (i1 + 1)) << 16)),
                                                l5);
                            } else {
                                entryDetails[index].removeElementAt(l5);
                            }
                        }
                        for (int l5 = i1; l5 >= 0; l5--) {
                            entryNames[index]
                                    .removeElementAt(l5);
                        }
                        accountFlags[index] -= j5;
                        break;
                    } else {
                        // Freeing enough would reach unread lines, so nothing is appended.
                        System.gc();
                        return false;
                    }
                }
                l1 -= s6.length() << 1;
                j5 += s6.length() << 1;
            }

            // No entry boundary freed enough, so the slot is emptied. i1 = old size - 1 rebases
            // the new positions to start at line 0.
            if (!flag1) {
                i1 = entryNames[index].size() - 1;
                entryDetails[index].removeAllElements();
                entryNames[index].removeAllElements();
                accountFlags[index] = 0;
                lastIndexes[index] = -1;
            }
        }

        accountFlags[index] += k1;
        // The slot being viewed has no unread marker. Otherwise the first appended line becomes
        // the marker unless one is already set.
        if (currentState == 20 && selectedIndex == index) {
            lastIndexes[index] = -1;
        } else if (lastIndexes[index] < 0) {
            lastIndexes[index] = entryNames[index].size();
        }

        for (int l2 = 0; l2 < vector3.size(); l2++) {
            if (i1 > -1) {
                int k2 = ((Integer) vector3.elementAt(l2))
                        .intValue();
                // Positions were numbered from the old line count, so they shift by the number of
                // lines dropped.
                int shifted = (k2 >> 16) - (i1 + 1);
                vector3.setElementAt(new Integer(
                        ((k2 << 16) >> 16) | (shifted << 16)), l2);
            }
            entryDetails[index].addElement(vector3
                    .elementAt(l2));
        }

        for (int k4 = 0; k4 < vector.size(); k4++) {
            entryNames[index].addElement(vector.elementAt(k4));
        }

        System.gc();
        return true;
    }

    /**
     * Returns s with each symbol replaced by the marker char followed by its code char from
     * byteTable.
     */
    public static String replaceSymbols(String s) {
        String s1 = null;
        if (s == null) {
            return null;
        }
        StringBuffer stringbuffer = new StringBuffer(s);
        for (int i = 0; i < stringbuffer.length() - 1; i++) {
            char ch;
            switch (ch = stringbuffer.charAt(i)) {
                default:
                    break;

                case '(':
                case '*':
                case '+':
                case ':':
                case ';':
                case '<':
                case '^':
                case '|':
                case '8':
                case '!':
                    int k = charToSymbolCode(ch);
                    while (k <= charToCode(ch)) {
                        String s2 = smileyTexts[k];
                        char c = '\uFFFF';
                        int l = s2.length();
                        int i2 = i + l > stringbuffer.length() ? stringbuffer
                                .length() : i + l;
                        s2 = stringbuffer.toString().substring(i, i2);
                        if ((s2 = s2.toLowerCase()).compareTo("(s)") == 0 && stringbuffer
                                .charAt(i + 1) == 'S') {
                            s2 = s2.toUpperCase();
                        }
                        if (smileyTexts[k].compareTo(s2) != 0) {
                            k++;
                        } else {
                            // The first keyLabels entry equal to the match supplies the code.
                            // Bytes sign-extend, so negative values become chars from 0xFF80
                            // upward.
                            int j2 = smileyTexts.length;
                            for (int j = 0; j < j2; j++) {
                                if (smileyTexts[j].compareTo(s2) == 0) {
                                    c = (char) byteTable[j];
                                    break;
                                }
                            }

                            for (int _i2 = 0; _i2 < l - 1; _i2++) {
                                stringbuffer = stringbuffer.deleteCharAt(i);
                            }
                            // marker char followed by the symbol's code
                            stringbuffer.setCharAt(i, '\uFFFF');
                            if (c != -1) {
                                stringbuffer.insert(i + 1, c);
                            }
                            break;
                        }
                    }
                    break;

            }
        }

        if ((s1 = stringbuffer.toString()) == null) {
            return null;
        }
        return s1;
    }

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
                    if (entryIndexY == 20) {
                        showScreen(20, (Object) replaceSymbols(joinContactNames(accountManager.contactsOf(slotItems[selectedIndex]))));
                        return;
                    }
                    if (entryIndexY == 14 && this.currentState == 22 && accountManager.sessionState != 2) {
                        connection.setOnline(false);
                        showScreen(31, (Object) null);
                        return;
                    }
                    if (this.currentState == 22 && accountManager.sessionState == 5) {
                        showScreen(entryIndexY, (Object) null);
                    } else {
                        if (this.currentState == 22 && accountManager.sessionState != 2) {
                            if (0 == accountManager.usesSubNo && accountManager.sending) {
                                showScreen(47, (Object) null);
                                return;
                            }
                            showScreen(31, (Object) null);
                            return;
                        }
                        if (this.currentState == 7) {
                            LanguageStrings.loadLanguage(LanguageStrings.getSelectedLanguage());
                            RecordStorage.loadImages();
                            showScreen(entryIndexY, (Object) null);
                            return;
                        }
                    }
                    switch (this.currentState) {
                        case 6:
                            if (anchorIndex != -1) {
                                lastTime = anchorIndex;
                                anchorIndex = -1;
                                showScreen(6, (Object) null);
                                return;
                            }
                            lastTime = 0;
                            LanguageStrings.clearHelp();
                            showScreen(entryIndexY, (Object) null);
                            return;
                        case 8:
                            showScreen(pollInterval, (Object) null);
                            return;
                        case 20:
                            if (this.canvas.gridMode) {
                                this.canvas.resetKeys();
                                if (transcript.text != null && transcript.text.length() != 0) {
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
                                this.canvas.setHeader(0, replaceSymbols(joinContactNames(accountManager.contactsOf(slotItems[selectedIndex]))));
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
                                int offset = RecordStorage.fieldsPerEntry * entryIndex;
                                int screen;
                                if (accountKind == 1) {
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
                            initialized = false;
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
                            showScreen(entryIndexY, (Object) null);
                            return;
                        default:
                            showScreen(entryIndexY, (Object) null);
                            return;
                    }
                    this.canvas.clearMessage();
                    loopGuard = true;
                    showScreen(entryIndexY, (Object) null);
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
                            showScreen(20, (Object) replaceSymbols(joinContactNames(accountManager.contactsOf(slotItems[selectedIndex]))));
                            return;
                        }
                        contentY = canvasInfo.getSelectedIndex();
                        if (!accounts[contentY].isAllowed()) {
                            return;
                        }
                        String name = accounts[contentY].name;
                        if (accountManager.presenceOf(name) == 2 && !hasActiveEntry(name)) {
                            return;
                        }
                        if (accountManager.presenceOf(name) != 2 || hasActiveEntry(name)) {
                            int needsNewChat = 1;
                            Vector vector = findUsedSlotsByName(name);
                            int index = 0;
                            while (index < vector.size()) {
                                MessageQueue queue = (MessageQueue) vector.elementAt(index);
                                Contact[] accounts;
                                // Group chats are skipped; an existing one-to-one chat is reused.
                                if ((accounts = accountManager.contactsOf(queue)) != null && accounts.length > 1) {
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
                                showScreen(20, (Object) replaceSymbols(joinContactNames(accountManager.contactsOf(slotItems[selectedIndex]))));
                                break;
                            }
                            if (needsNewChat != 0) {
                                if (!accounts[contentY].isAllowed()) {
                                    return;
                                }
                                if (Runtime.getRuntime().freeMemory() < 10240L) {
                                    textValue = null;
                                    errorMessage = LanguageStrings.uiLabels[26];
                                    showScreen(22, (Object) null);
                                    return;
                                }
                                selectedIndex = findFreeSlot();
                                if (selectedIndex < 0) {
                                    textValue = "";
                                    errorMessage = LanguageStrings.uiLabels[26];
                                    showScreen(22, (Object) null);
                                    cursor2 = (byte) statusCount();
                                    return;
                                }
                                try {
                                    slotItems[selectedIndex] = accountManager.openChat(name);
                                    if (slotItems[selectedIndex] == null) {
                                        slotUsed[selectedIndex] = 0;
                                        textValue = LanguageStrings.uiLabels[27];
                                        errorMessage = LanguageStrings.uiLabels[28];
                                        showScreen(22, (Object) null);
                                        return;
                                    }
                                } catch (Exception e) {}
                                this.canvas.setHeader(0, LanguageStrings.uiLabels[29]);
                                this.canvas.setMessage("", LanguageStrings.uiLabels[30]);
                                this.canvas.resetKeys();
                                ((Canvas) this.canvas).repaint();
                                ((Canvas) this.canvas).serviceRepaints();
                                showScreen(20, (Object) replaceSymbols(joinContactNames(accountManager.contactsOf(slotItems[selectedIndex]))));
                                // The answer may have come before the screen was shown (event 61 then found another screen)
                                if (accountManager.chatOf(slotItems[selectedIndex]) != null) {
                                    showScreen(20, (Object) null);
                                }
                            }
                            return;
                        }
                        return;
                    }
                case '\u0007':
                    if (accountManager.sessionState != 4) {
                        this.canvas.firstTextField = null;
                        showScreen(19, (Object) null);
                        return;
                    }
                    textValue = "";
                    errorMessage = LanguageStrings.errorMessages[10];
                    showScreen(22, (Object) null);
                    return;
                case '\b':
                    if (accountManager.sessionState != 4) {
                        buildScreen(0, "");
                        return;
                    }
                    textValue = "";
                    errorMessage = LanguageStrings.errorMessages[10];
                    showScreen(22, (Object) null);
                    return;
                case '\t':
                    if (accountManager.sessionState != 4) {
                        contentY = canvasInfo.getSelectedIndex();
                        if (contentY >= 0) {
                            showScreen(18, (Object) null);
                        }
                        return;
                    }
                    textValue = "";
                    errorMessage = LanguageStrings.errorMessages[10];
                    showScreen(22, (Object) null);
                    return;
                case '\n':
                case '\u00b6':
                case '\u00bb':
                case '\u00d5':
                case '\u00d6':
                    {
                        if ((kind == '\u00b6' || kind == '\u00bb') && canvasInfo != null) {
                            lastSlotIndex = canvasInfo.getSelectedIndex();
                            lastIndex = canvasInfo.scrollOffset2;
                        }
                        int selected;
                        if ((selected = canvasInfo.getSelectedIndex()) > -1) {
                            String name = accounts[selected].name;
                            boolean blocked = MsnSession.isOfflineContact(accounts[selected]);
                            canvasInfo.setIconFlag(selected, blocked);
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
                                loopGuard = false;
                            }
                            screenStack.add((byte) 5, alertId, LanguageStrings.uiLabels[titleIndex],
                                    new StringBuffer().append(LanguageStrings.uiLabels[textIndex]).append(" ").append(name).toString(),
                                    AppUtil.combineChars('\u0403', (byte) 1), AppUtil.combineChars('\u0404', (byte) 4), name);
                            showScreen(this.currentState, (Object) null);
                            return;
                        }
                        break;
                    }
                case '\u000b':
                    pollInterval = this.currentState;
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
                                    if (accountManager.sendStatus((byte) step)) {
                                        stepActive = 1;
                                    }
                                }
                                if (this.canvas.firstTextField != null) {
                                    if (accountManager.setNickName(this.canvas.firstTextField.getString())) {
                                        AppUtil.counter--;
                                        nameValid = 1;
                                    }
                                } else if (accountManager.setNickName(accountManager.readLine())) {
                                    AppUtil.counter--;
                                    nameValid = 1;
                                }
                                if (nameValid != 0 && stepActive != 0) {
                                    inMenu = true;
                                } else {
                                    inMenu = false;
                                }
                                if (nameValid != 0 || stepActive != 0) {
                                    nextState = 3;
                                    sendAndNotify(38, 190, 600, (byte) 2);
                                    AppUtil.counter++;
                                }
                            } catch (Exception e) {}
                            canvas.resetInputTimer();
                            break;
                        default:
                            break;
                    }
                    return;
                case '\u000f':
                    if (transcript != null) {
                        transcript.backspace();
                    }
                    if (transcript.getTextLength() == 0) {
                        if (bodyText == null || bodyText.length() == 0) {
                            this.canvas.bindKeyChar('^', (byte) 4);
                        }
                        return;
                    }
                    break;
                case '\u0010':
                    {
                        if (transcript != null) {
                            transcript.commitPending();
                        }
                        this.canvas.resetKeys();
                        this.canvas.bindKeyChar('\u0017', (byte) 1);
                        this.canvas.bindKeyChar('\u007f', (byte) 2);
                        this.canvas.bindKeyChar('\u0005', (byte) 4);
                        this.canvas.setHeader(0, LanguageStrings.uiLabels[16]);
                        this.canvas.setGridMode(true);
                        activeTranscript = transcript;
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
                        this.threadIndex += arg > 0 ? 1 : -1;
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
                        this.threadIndex = 0;
                    }
                    showScreen(27, (Object) LanguageStrings.uiLabels[202]);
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
                        this.canvas.setProgress(5);
                        lastSlotIndex = 0;
                        lastIndex = 0;
                        canvasInfo = null;
                        int count = 0;
                        if (RecordStorage.screens[0].hasSavedLogin) {
                            ((ConnectionTask) connection).listener = this;
                            connection.sendMessage(displayName, entryValue);
                        }
                        return;
                    }
                    handleEvent(AppUtil.combineChars('\u0002', (byte) 1), 0);
                    return;
                case '\u0016':
                    switch (this.currentState) {
                        case 14:
                            if (accountManager.sessionState == 2 || this.canvas.progressPercent >= 50) {
                                accountManager.setOnline(true);
                            }
                            forceRefreshAll = false;
                            break;
                        case 16:
                            this.canvas.setProgress(0);
                        case 47:
                            if (accountManager.sending) {
                                accountManager.sending = false;
                                accountManager.reconnect();
                                showScreen(14, (Object) null);
                                break l2;
                            }
                            if (alertShownAll) {
                                alertShownAll = false;
                                handleEvent(AppUtil.combineChars('\f', (byte) 0), 0);
                                break l2;
                            }
                            if (accountManager.isConnected()) {
                                showScreen(15, (Object) null);
                                break l2;
                            }
                            showScreen(31, (Object) null);
                        default:
                            return;
                        case 18:
                        case 33:
                            showScreen(entryIndexY, (Object) null);
                            break l2;
                        case 19:
                            this.currentState = entryIndexY;
                            showScreen(entryIndexY, (Object) null);
                            break l2;
                        case 24:
                            break;
                    }
                    connection.setOnline(false);
                    if (RecordStorage.countActiveScreens() > 1) {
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
                                anchorIndex = canvasInfo.getSelectedIndex();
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
                                insertMarker(this.canvas.getCursorIndex());
                                handleEvent(event, 0);
                                activeTranscript = null;
                                break l2;
                            }
                        case 21:
                            {
                                int selected = canvasInfo.getSelectedIndex();
                                String name = accounts[selected].name;
                                accountManager.sendMessage(slotItems[selectedIndex], name);
                                showScreen(entryIndexY, (Object) replaceSymbols(joinContactNames(accountManager.contactsOf(slotItems[selectedIndex]))));
                                accounts = null;
                                break l2;
                            }
                        case 28:
                            loopGuard = false;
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
                                sharedCount = cursor.selectedIndex;
                                loginPending = true;
                                if (accountIndex == this.currentItem) {
                                    RecordStorage.screens[0].displayName = "";
                                    RecordStorage.screens[0].entryValue = "";
                                    RecordStorage.screens[0].mode = 0;
                                    RecordStorage.screens[0].encodingMode = 1;
                                    this.recordStore.saveEntry((byte) 1, -1, (byte) 0, "", "", (byte) 0, (byte) 1);
                                }
                                entries[this.currentItem][0] = "";
                                entries[this.currentItem][1] = "";
                                entries[this.currentItem][2] = "0";
                                entries[this.currentItem][3] = "0";
                                entries[this.currentItem][4] = "1";
                                this.recordStore.saveEntry((byte) 1, this.currentItem, (byte) 0, "", "", (byte) 0, (byte) 1);
                                if (RecordStorage.senaryStatus == this.currentItem + 1) {
                                    RecordStorage.senaryStatus = 0;
                                    this.recordStore.saveStatusRecord((byte) RecordStorage.primaryStatus,
                                            (byte) RecordStorage.tertiaryStatus, (byte) RecordStorage.quinaryStatus,
                                            (byte) RecordStorage.quaternaryStatus, (byte) RecordStorage.secondaryStatus,
                                            (byte) RecordStorage.senaryStatus, (byte) RecordStorage.septenaryStatus);
                                }
                                showScreen(entryIndexY, (Object) null);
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
                            this.canvas.clearItems();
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
                        handleEvent(AppUtil.combineChars('\u0014', (byte) 0), -1);
                        return;
                    }
                    if (--cursor2 < 0) {
                        cursor2 = (byte) statusCount();
                    }
                    showScreen(15, (Object) null);
                    return;
                case 'G':
                    if (this.currentState == 27) {
                        handleEvent(AppUtil.combineChars('\u0014', (byte) 0), 1);
                        return;
                    }
                    if (++cursor2 > statusCount()) {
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
                            text = LanguageStrings.xmsnLabels[28];
                        } else if (kind == 'd') {
                            text = "<ding>";
                        } else {
                            text = applyEdits(transcript.text, transcript.getImageIndexes());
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
                                    if ((contact = (Contact) members.elementAt(index)).presence == 2) {
                                        status = 2;
                                    }
                                    if (!accountManager.isContactInRoster(contact)) {
                                        canSendNow = 1;
                                        status = 1;
                                    } else if (!contact.isAllowed()) {
                                        canSendNow = 0;
                                    }
                                }
                            } else if (slotItems[selectedIndex].holdEntries) {
                                canSendNow = 0;
                            } else {
                                canSendNow = 1;
                            }
                            int sent = 0;
                            if (!local) {
                                if (canSendNow != 0) {
                                    sent = accountManager.sendToChat(slotItems[selectedIndex], text);
                                }
                                if (kind == 'd') {
                                    text = LanguageStrings.uiLabels[101];
                                } else {
                                    transcript.clear();
                                    this.canvas.bindKeyChar('^', (byte) 4);
                                }
                            }
                            // Append the delivery notice when the message could not go out normally.
                            if (status == 2 || canSendNow == 0 || sent != 0) {
                                String withBreak = new StringBuffer().append(text).append("\r\n").toString();
                                text = new StringBuffer().append(withBreak).append(LanguageStrings.uiLabels[40]).toString();
                                transcript.clear();
                                slotNames[selectedIndex] = "";
                                slotLists[selectedIndex].removeAllElements();
                            }
                            String[] lines;
                            if (kind != 'd' && !local) {
                                String[] parts;
                                lines = new String[(parts = AppUtil.splitLines(text)).length + 1];
                                String sender = connection.readLine();
                                lines[0] = new StringBuffer().append('\u0001')
                                        .append(AppUtil.truncateText(sender, AppUtil.defaultFont, LanguageStrings.uiLabels[24], counter))
                                        .toString();
                                for (int index = 0; index < parts.length; index++) {
                                    lines[index + 1] = parts[index];
                                }
                            } else {
                                String[] parts;
                                lines = parts = AppUtil.splitLines(new StringBuffer().append('\u0002').append(text).toString());
                            }
                            wrapText(lines, selectedIndex, counter, AppUtil.defaultFont);
                            transcript.setLines(entryNames[selectedIndex], entryDetails[selectedIndex], false);
                            transcript.clear();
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
                    if (exitRequestedStatic) {
                        entryIndexY = 31;
                        this.currentState = 31;
                        exitRequestedStatic = false;
                    }
                    this.recordStore.setStatus((byte) 1, (byte) cursor.selectedIndex);
                    switch (this.currentState) {
                        case 6:
                            if (canvasInfo != null) {
                                anchorIndex = canvasInfo.getSelectedIndex();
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
                                if ((slots = findSlotsByName(accounts[selected].name)).isEmpty()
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
                                if ((slots = findSlotsByName(accounts[position].name)).isEmpty()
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
                                int offset = RecordStorage.fieldsPerEntry * cursor.selectedIndex;
                                String address = (String) items.elementAt(offset);
                                String password = (String) items.elementAt(offset + 1);
                                if (isEmptyOrDefault(address)) {
                                    return;
                                }
                                editing = true;
                                entryIndex = cursor.selectedIndex;
                                this.currentItem = arg;
                                if (isValidEmail(address) && isValidUserName(password)) {
                                    int screen;
                                    if (accountKind == 1) {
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
                                        this.recordStore.saveAndCloseScreen(displayMode);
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
                    accountKind = 1;
                    showScreen(32, (Object) null);
                    return;
                case 'j':
                    editing = false;
                    this.currentItem = cursor.selectedIndex;
                    buildForm((Object) null);
                    return;
                case 'k':
                    {
                        this.currentItem = cursor.selectedIndex;
                        String address;
                        if (!isEmptyOrDefault(address = entries[this.currentItem][0])) {
                            showScreen(33, (Object) null);
                            return;
                        }
                        break;
                    }
                case 'l':
                    this.recordStore.refreshScreens();
                    return;
                case 'm':
                    if (transcript == null) {
                        return;
                    }
                    if (transcript.text != null && transcript.text.length() != 0) {
                        this.canvas.bindKeyChar('\u000f', (byte) 4);
                        return;
                    }
                    this.canvas.bindKeyChar('^', (byte) 4);
                    break;
                case '~':
                    this.threadIndex = 0;
                    showScreen(34, (Object) LanguageStrings.uiLabels[202]);
                    return;
                case '\u009a':
                    {
                        int option = cursor.getSelectionState();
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
                        connection.setOnline(false);
                        shutdownFlag = true;
                        this.recordStore.refreshScreens();
                        if (RecordStorage.screens[0].connection.hasPending()) {
                            showScreen((byte) 26, (Object) null);
                            return;
                        }
                        PlatformLinker.openUrl(appName, AppUtil.getMidlet());
                        int flag = 0;
                        return;
                    }
                case '\u00b8':
                    buildForm(new Integer(5));
                    return;
                case '\u00b9':
                    {
                        sendAndNotify(36, 208, 300, (byte) 2);
                        accountManager.refreshContacts();
                        return;
                    }
                case '\u00c4':
                    {
                        alertShownAll = false;
                        forceRefreshAll = true;
                        int index = cursor.selectedIndex;
                        cleanupDone = true;
                        if (index < 0) {
                            index = 0;
                        }
                        int missing = 0;
                        if (entries[index][0].length() == 0) {
                            missing = 1;
                        }
                        if (AppUtil.exitWithoutSignOut == 0 && (entries[index][1] == null || entries[index][1].length() == 0)
                                && !cancelledGlobal) {
                            missing = 1;
                        }
                        if (missing != 0) {
                            handleEvent(AppUtil.combineChars('\u00d7', (byte) 0), cursor.selectedIndex);
                            return;
                        }
                        encodingMode = Byte.parseByte(entries[index][4]);
                        if (autoScroll && RecordStorage.senaryStatus == index + 1) {
                            Form form = new Form(LanguageStrings.uiLabels[43]);
                            Displayable displayable = form;
                            form.append(LanguageStrings.errorMessages[57]);
                            if (!active) {
                                displayable.addCommand(this.canvas.retryCommand);
                                displayable.setCommandListener(this);
                                AppUtil.getDisplay().setCurrent(displayable);
                                return;
                            }
                            active = false;
                            commandAction(this.canvas.retryCommand, this.canvas);
                            return;
                        }
                        if (encodingMode == 1) {
                            showConfirmDialog();
                            return;
                        }
                        accountIndex = index;
                        RecordStorage.screens[0].displayName = entries[accountIndex][0];
                        RecordStorage.screens[0].entryValue = entries[accountIndex][1];
                        RecordStorage.screens[0].mode = Integer.parseInt(entries[accountIndex][2]);
                        RecordStorage.screens[0].defaultColor = Integer.parseInt(entries[accountIndex][3]);
                        RecordStorage.screens[0].hasSavedLogin = true;
                        this.recordStore.setStatus((byte) 1, (byte) accountIndex);
                        this.recordStore.saveEntry((byte) 1, -1, (byte) RecordStorage.screens[0].mode,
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
                        ((ConnectionTask) connection).listener = this;
                        connection.sendMessage(RecordStorage.screens[0].displayName, RecordStorage.screens[0].entryValue);
                        // A profile that does not remember its password drops it after signing in.
                        if (Integer.parseInt(entries[accountIndex][2]) == 0) {
                            entries[index][1] = "";
                        }
                        cancelledGlobal = false;
                        AppUtil.getDisplay().setCurrent(this.canvas);
                        return;
                    }
                case '\u00c5':
                case '\u00d7':
                    {
                        if (kind == '\u00c5') {
                            cleanupDone = false;
                        }
                        if (arg != 0) {
                            this.currentItem = arg;
                        } else if (cleanupDone) {
                            this.currentItem = cursor.selectedIndex;
                        } else {
                            this.currentItem = cursor.selectedIndex;
                        }
                        String address;
                        if (!isEmptyOrDefault(address = entries[this.currentItem][0])) {
                            buildScreen(1, "");
                            return;
                        }
                        buildScreen(0, "");
                        return;
                    }
                case '\u00c6':
                    showOptionsForm();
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
                    screenStack.removeCurrent();
                    handleEvent(AppUtil.combineChars('\u0005', (byte) 1), 0);
                    if (screenStack.isEmpty()) {
                        AppUtil.getDisplay().setCurrent(this.canvas);
                    }
                    showScreen(entryIndexY, (Object) null);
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
                    exitingStatic = true;
                    AppManager.stop();
                    return;
                case '\u00e8':
                    screenStack.removeCurrent();
                    handleEvent(AppUtil.combineChars('\u0005', (byte) 1), 0);
                    if (screenStack.isEmpty()) {
                        AppUtil.getDisplay().setCurrent(this.canvas);
                    }
                    showScreen(entryIndexY, (Object) null);
                    return;
                case '\u00e9':
                    AppUtil.exitWithoutSignOut = 1;
                    break l1;
                case '\u00ec':
                    {
                        MenuCanvas.launchCount--;
                        this.canvas.setLongPress(false);
                        activeTranscript = null;
                        activeCount = selectedIndex;
                        selectedIndex = defaultSlot < 0 ? 0 : defaultSlot;
                        MessageQueue queue;
                        ((BaseItem) (queue = slotItems[selectedIndex])).enabled = false;
                        showScreen(20, (Object) replaceSymbols(new StringBuffer().append("[")
                                .append(accountManager.nickNamesOf(slotItems[selectedIndex].text)).append("]").toString()));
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
                            if (RecordStorage.screens[0] != null && RecordStorage.screens[0].connection.connected) {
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
                            this.recordStore.advanceScreen();
                            return;
                        }
                        if (!isEmptyOrDefault(entries[index][0])) {
                            cursor.select((byte) index);
                            handleEvent(196, 0);
                            break;
                        }
                        if (index == 0) {
                            accountKind = 1;
                        } else {
                            accountKind = 0;
                        }
                        handleEvent(AppUtil.combineChars('\u00c5', (byte) 0), cursor.selectedIndex);
                        return;
                    }
                case '\u0400':
                    screenStack.reset();
                    AppUtil.getDisplay().setCurrent(this.canvas);
                    showScreen(this.currentState == 14 ? 31 : this.currentState, (Object) null);
                    return;
                case '\u0401':
                case '\u0402':
                    {
                        int alertId = screenStack.currentId;
                        String data = (String) screenStack.getItemData(alertId);
                        screenStack.removeCurrent();
                        if (kind == '\u0401') {
                            statusCount();
                            int flag = 0;
                            if (cursor2 == statusCount()) {
                                cursor2 = 0;
                            }
                            if (cursor2 >= connection.getStatus()) {
                                cursor2 = 0;
                            }
                            accountManager.sendStatus(cursor2);
                            Object placeholder = null;
                            nextState = 1;
                            sendAndNotify(26, 190, 600, (byte) 2);
                            accountManager.setNickName(data);
                            return;
                        }
                        nextState = 2;
                        sendAndNotify(33, 190, 600, (byte) 2);
                        accountManager.addContact(data);
                        showScreen(this.currentState, (Object) null);
                        return;
                    }
                case '\u0403':
                    handleQueuedInput();
                    return;
                case '\u0404':
                    handleQueuedEvent();
                    return;
                case '\u0405':
                    {
                        if (null == LanguageStrings.helpTexts) {
                            LanguageStrings.loadLanguage(LanguageStrings.getSelectedLanguage());
                        }
                        screenStack.removeCurrent();
                        int alertId = screenStack.add((byte) 1, 896, LanguageStrings.helpTexts[0][13],
                                LanguageStrings.helpTexts[1][13], -1, AppUtil.combineChars('\u0404', (byte) 4), null);
                        screenStack.setFlagged(alertId);
                        showScreen(this.currentState, (Object) null);
                        return;
                    }
                case '\u0406':
                    handleQueuedInput();
                    return;
                case '\u0407':
                    sharedCount = cursor.selectedIndex;
                    loginPending = true;
                    handleQueuedEvent();
                    break;
                default:
                    break;
            }
            return;
        }
        cleanupDone = false;
        AppUtil.keyNames[9] = String.valueOf((System.currentTimeMillis() - MsnSession.lastActivityTime) % 1000L);
        byte[] bs = new byte[4];
        // Persist the exit flag and the session statistics before leaving.
        if (kind == '\u0001' || kind == '\u00e9' || kind == '\f') {
            RecordStore store = null;
            try {
                Object placeholder = null;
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
                if (store != null) {
                    try {
                        store.closeRecordStore();
                    } catch (Exception e2) {
                    }
                }
            }
            try {
                store = RecordStore.openRecordStore("stat", true);
                System.out.println("RecordStore stat open().");
                Object placeholder = null;
                saveRecord(store, AppUtil.writeUtf(AppUtil.slots[0]), 1);
                saveRecord(store, AppUtil.writeUtf(AppUtil.keyNames[6]), 2);
                saveRecord(store, AppUtil.writeUtf(AppUtil.keyNames[7]), 3);
                saveRecord(store, AppUtil.writeUtf(AppUtil.keyNames[8]), 4);
                saveRecord(store, AppUtil.writeUtf(AppUtil.keyNames[9]), 5);
                saveRecord(store, AppUtil.writeUtf(String.valueOf(AppUtil.inMsgSize)), 6);
                saveRecord(store, AppUtil.writeUtf(String.valueOf(AppUtil.outMsgSize)), 7);
                saveRecord(store, AppUtil.writeUtf(String.valueOf(AppUtil.inMsgNum)), 8);
                saveRecord(store, AppUtil.writeUtf(String.valueOf(AppUtil.outMsgNum)), 9);
                saveRecord(store, AppUtil.writeUtf(String.valueOf(AppUtil.counter)), 10);
                System.out.println(new StringBuffer().append("stroed XHandset.getSubNoResult[XHandset.AUTH_Txid]=")
                        .append(AppUtil.slots[0]).toString());
                System.out.println(new StringBuffer().append("stroed XHandset.postSubNoResult[XHandset.X_LStatus]=")
                        .append(AppUtil.keyNames[6]).toString());
                System.out.println(new StringBuffer().append("stroed XHandset.postSubNoResult[XHandset.X_DStatus]=")
                        .append(AppUtil.keyNames[7]).toString());
                System.out.println(new StringBuffer().append("stroed XHandset.postSubNoResult[XHandset.X_Account]=")
                        .append(AppUtil.keyNames[8]).toString());
                System.out.println(new StringBuffer().append("stroed XHandset.postSubNoResult[XHandset.X_TimeStamp]=")
                        .append(AppUtil.keyNames[9]).toString());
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
        handleStateChange(kind, AppUtil.extractByte(eventId));
    }

    private void refreshCanvas() {
        MenuCanvas.resetScrollDelay();
        canvas.clearItems();
        canvas.resetKeys();
        canvas.sessionStatus = accountManager.getStatus();
        // anchorY copies headerHeight as it stands after resetKeys.
        anchorY = canvas.headerHeight;
    }

    private void resetSlots() {
        // -1 in selectedIndex and lastSlot means nothing is selected.
        selectedIndex = -1;
        entryDetails = new Vector[slotCount];
        entryNames = new Vector[slotCount];
        slotNames = new String[slotCount];
        slotLists = new Vector[slotCount];
        // Every slot starts with an empty name and an empty list, so neither is null, while the
        // other per-slot arrays hold only nulls or zeros.
        for (int idx = 0; idx < slotCount; idx++) {
            slotNames[idx] = new String();
            slotLists[idx] = new Vector(1);
        }
        slotItems = new MessageQueue[slotCount];
        slotUsed = new byte[slotCount];
        boolChoices = new int[slotCount];
        markers = null;
        bodyText = null;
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
                canvas.firstChoice = new ChoiceGroup(LanguageStrings.xmsnLabels[0], 1);
                canvas.firstChoice.append(LanguageStrings.xmsnLabels[1], null);
                canvas.firstChoice.append(LanguageStrings.xmsnLabels[2], null);
                canvas.firstChoice.append(LanguageStrings.xmsnLabels[3], null);
                canvas.firstChoice.setSelectedIndex(1, true);

                canvas.form.append(canvas.firstChoice);
                break;
            }

            case 1: {
                sharedCount = cursor.selectedIndex;
                loginPending = true;
                canvas.title = label;
                canvas.form.addCommand(canvas.exitCommand);
                canvas.form.addCommand(canvas.cancelCommand);
                canvas.form.setTitle(LanguageStrings.uiLabels[t]);
                // entries[dirtyFlag] must exist and hold at least three columns.
                s = entries[currentItem][0];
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
                canvas.firstTextField = new TextField(LanguageStrings.xmsnLabels[m], s, n, TextField.EMAILADDR);
                canvas.form.append(canvas.firstTextField);
                canvas.form.append(canvas.title);
                g = entries[currentItem][1];
                f = entries[currentItem][2];
                // The stored value shows only when column 2 is not "0". The checkbox below is
                // ticked under the same test, so the two stay in step.
                g = f.compareTo("0") != 0 ? g : "";

                // 65536 is the PASSWORD flag on an unconstrained field, with up to 255 characters.
                canvas.secondTextField = new TextField(LanguageStrings.xmsnLabels[10], g, 0xff, 65536);
                canvas.form.append(canvas.secondTextField);
                // With a name already filled in, focus goes to the value field.
                if (s.length() != 0) {
                    AppUtil.getDisplay().setCurrentItem(canvas.secondTextField);
                }
                canvas.secondChoice = new ChoiceGroup(LanguageStrings.uiLabels[0x43], 2);
                canvas.secondChoice.append(LanguageStrings.xmsnLabels[9], null);

                canvas.secondChoice.setSelectedIndex(0, f.compareTo("0") != 0);
                canvas.form.append(canvas.secondChoice);

                canvas.thirdChoice = new ChoiceGroup(LanguageStrings.uiLabels[0xc3] + ":", 2);
                canvas.thirdChoice.append(LanguageStrings.uiLabels[0xc3], null);
                // senaryStatus holds a 1-based slot, so it is compared with dirtyFlag + 1.
                canvas.thirdChoice.setSelectedIndex(0, RecordStorage.senaryStatus == currentItem + 0x1);

                canvas.form.append(canvas.thirdChoice);

                break;
            }

            case 2: {
                canvas.title = label;
                canvas.form.addCommand(canvas.cancelCommand);
                canvas.form.addCommand(canvas.saveCommand);
                canvas.form.setTitle(LanguageStrings.uiLabels[t]);

                s = "";
                m = canvas.title == "" ? 0x7 : 0x6;
                canvas.firstTextField = new TextField(LanguageStrings.xmsnLabels[m], s, 0x40, TextField.EMAILADDR);
                canvas.form.append(canvas.firstTextField);
                canvas.form.append(canvas.title);
                break;
            }

            // Other ids still show an empty form with no commands.
            default:
                break;
        }
        currentScreen = canvas.form;
        AppUtil.getDisplay().setCurrent(canvas.form);

    }

    /**
     * Switches the display to the screen with the given id and builds its content.
     */
    private synchronized void showScreen(int screenId, Object data) {
        if (screenId != 20 && canvas.gridMode) {
            canvas.setGridMode(false);
        }

        // An alert is on screen: only record the screen change
        if (screenStack.showNext()) {
            changeScreen(screenId);
            return;
        }

        if (screenStack.getCurrentDisplay() != null) {
            Displayable custom = screenStack.getCurrentDisplay();
            AppUtil.getDisplay().setCurrent(custom);
            return;
        }

        if (canvas == null) {
            return;
        }

        boolean wasInactive = changeScreen(screenId);

        Font font = AppUtil.defaultFont;
        refreshCanvas();

        // Keep the text typed on the chat screen that is being left
        if (entryIndexY == 20 && slotItems[selectedIndex] != null) {
            slotNames[selectedIndex] = transcript.text;
            slotLists[selectedIndex] = transcript.getImageIndexes();
        }

        canvas.setTimerActive(false);
        canvas.setFrameInterval(200);

        done: {
            showAccounts: {
                switch (screenId) {
                    case 6: {
                        if (null == LanguageStrings.helpTexts) {
                            LanguageStrings.loadHelp(LanguageStrings.getSelectedLanguage());
                        }
                        anchorY = canvas.setHeader(0, LanguageStrings.uiLabels[3]);
                        canvas.bindKeyChar('\u0005', (byte) 4);

                        if (anchorIndex == -1) {
                            canvas.bindKeyChar('\u0017', (byte) 1);
                            int length;
                            int[] icons = new int[length = LanguageStrings.helpTexts[0].length];
                            for (int n = 0; n < length; n++) {
                                icons[n] = 14;
                            }
                            canvasInfo = new ListView(((Canvas) canvas).getWidth(), canvas.getAreaHeight(),
                                    canvas.getLineHeight(), canvas.getLineHeight(), font, LanguageStrings.helpTexts[0], icons,
                                    false, this, true, null);
                            canvasInfo.drawBackground = false;
                            canvasInfo.focusColor = 9;
                            canvasInfo.setSelectedIndex(scrollPos);
                            canvas.addItem(canvasInfo, anchorX, anchorY, 4);
                            anchorY += canvasInfo.getContentHeight();
                            break done;
                        }

                        transcript = new ChatBuffer(((Canvas) canvas).getWidth(),
                                ((Canvas) canvas).getHeight() - canvas.getBottomBarHeight() - anchorY,
                                canvas.getLineHeight(), font, false, this, true, true);
                        transcript.wrapEnabled = false;

                        String touLink = LanguageStrings.getSelectedLanguage() == 0
                                ? AppUtil.getMidlet().getAppProperty("TOU1")
                                : AppUtil.getMidlet().getAppProperty("TOU2");

                        if (anchorIndex == 15) {
                            String text = new StringBuffer().append(LanguageStrings.helpTexts[1][anchorIndex]).append(touLink)
                                    .append(LanguageStrings.helpTexts[1][18]).toString();
                            transcript.setText(text);
                        } else if (anchorIndex == 16) {
                            String text = LanguageStrings.helpTexts[1][17];
                            transcript.setText(text);
                        } else {
                            transcript.setText(LanguageStrings.helpTexts[1][anchorIndex]);
                        }

                        transcript.build();
                        canvas.addItem(transcript, anchorX, anchorY, 4);
                        anchorY += transcript.getContentHeight();
                        break done;
                    }

                    case 7:
                        try {
                            System.gc();
                            LanguageStrings.clearErrorMessages();
                            LanguageStrings.clearXmsnLabels();
                            RecordStorage.loadAboutImages();
                            String title = LanguageStrings.uiLabels[4];
                            canvas.setHeader(0, title);
                            canvas.bindKeyChar('\u0005', (byte) 4);
                            anchorY = canvas.setHeader(0, title);
                            canvas.showSplash();
                            break done;
                        } catch (Exception e) {
                            e.getMessage();
                            break done;
                        }

                    case 8: {
                        canvas.bindKeyChar('\u0005', (byte) 4);
                        canvas.bindKeyChar('\u000e', (byte) 1);
                        anchorY = canvas.setHeader(0, LanguageStrings.uiLabels[11]);
                        String[] labels = new String[8];
                        labels[0] = LanguageStrings.uiLabels[54];
                        labels[1] = LanguageStrings.uiLabels[55];
                        labels[2] = LanguageStrings.uiLabels[109];
                        labels[3] = LanguageStrings.uiLabels[110];
                        labels[4] = LanguageStrings.uiLabels[224];
                        labels[5] = LanguageStrings.uiLabels[225];
                        labels[6] = LanguageStrings.uiLabels[56];
                        labels[7] = LanguageStrings.uiLabels[57];
                        canvasInfo = new ListView(((Canvas) canvas).getWidth(), canvas.getAreaHeight(), 0,
                                canvas.getLineHeight(), font, labels, null, false, this, true);
                        canvasInfo.keyNavEnabled = true;
                        canvasInfo.drawBackground = false;
                        canvasInfo.setWrapped(true);
                        int[] optionCounts = { 2, 2, 7, 3 };
                        int[] currentValues = { RecordStorage.quinaryStatus, RecordStorage.secondaryStatus,
                                RecordStorage.septenaryStatus, RecordStorage.quaternaryStatus };
                        canvasInfo.setValues(true, currentValues, optionCounts);
                        canvas.addItem(canvasInfo, anchorX, anchorY, 4);
                        break done;
                    }

                    case 14: {
                        canvas.blinkArrows = false;
                        canvas.setHeaderBounds(true);
                        canvas.setTimerActive(true);
                        cursor2 = 0;
                        accounts = null;
                        contentY = 0;
                        stepIndex = 0;
                        selectedIndex = -1;
                        entryDetails = new Vector[slotCount];
                        entryNames = new Vector[slotCount];
                        slotNames = new String[slotCount];
                        slotLists = new Vector[slotCount];
                        for (int n = 0; n < slotCount; n++) {
                            slotNames[n] = new String();
                            slotLists[n] = new Vector(1);
                        }
                        slotItems = new MessageQueue[slotCount];
                        slotUsed = new byte[slotCount];
                        boolChoices = new int[slotCount];
                        markers = null;
                        bodyText = null;
                        canvas.bindKeyChar('\u000b', (byte) 1);
                        canvas.bindKeyChar('\u0003', (byte) 1);
                        canvas.bindKeyChar('\u0004', (byte) 1);
                        canvas.bindKeyChar('\u0001', (byte) 1);
                        anchorY = canvas.setHeader(0, LanguageStrings.uiLabels[43]);
                        if (displayName.length() == 0) {
                            canvas.showMessage(LanguageStrings.uiLabels[44], 2);
                        } else {
                            shouldReset = true;
                            loginPending = false;
                            canvas.showMessage(LanguageStrings.errorMessages[20], 2);
                            canvas.footerText = accountIndex < 0 ? displayName : entries[accountIndex][0];
                        }

                        new StringBuffer().append("Pre: ").append(entryIndexY).append(", Cur: ")
                                .append(currentState).toString();

                        if (currentState == 14) {
                            canvas.resetKeys();
                            canvas.bindKeyChar('\u0016', (byte) 4);
                        }

                        if (entryIndexY != 14 && entryIndexY != 47) {
                            canvas.setProgress(0);
                            break done;
                        }
                        accountManager.wakeLoop();
                        canvas.resetKeys();
                        canvas.bindKeyChar('\u0016', (byte) 4);
                        break done;
                    }

                    case 15: {
                        new StringBuffer().append("Free:[").append(Runtime.getRuntime().freeMemory()).append("]")
                                .toString();
                        String[] labels = null;
                        int[] icons = null;
                        int pageCount;
                        if ((pageCount = statusCount()) == cursor2) {
                            currentState = entryIndexY;
                            showScreen(26, null);
                            return;
                        }
                        String title = "";
                        int count = 0;
                        switch (RecordStorage.quaternaryStatus) {
                            case 0:
                            case 1: {
                                if (RecordStorage.quaternaryStatus == 1) {
                                    title = connection.describeCode(cursor2);
                                    accounts = accountManager.getContactsByGroup(cursor2, 1);
                                    break;
                                }
                                // The last page holds the offline contacts
                                if (cursor2 == pageCount - 1) {
                                    accounts = accountManager.getContactsByGroup(-1, -1);
                                    title = LanguageStrings.uiLabels[59];
                                    break;
                                }
                                int filter;
                                if (RecordStorage.quaternaryStatus == 1) {
                                    filter = 1;
                                } else {
                                    filter = 0;
                                }
                                accounts = accountManager.getContactsByGroup(cursor2, filter);
                                title = accountManager.groupNameAt(cursor2);
                                break;
                            }
                            case 2:
                                title = cursor2 == 0 ? LanguageStrings.uiLabels[58] : LanguageStrings.uiLabels[59];
                                if (cursor2 == 2) {
                                    title = LanguageStrings.uiLabels[18];
                                }
                                if (cursor2 == 0) {
                                    accounts = accountManager.getContactsByGroup(-1, 0);
                                    break;
                                }
                                accounts = accountManager.getContactsByGroup(-1, -1);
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
                                icons[n] = mapScreenId(contact.presence, contact.isAllowed());
                                if (!contact.isAllowed()) {
                                    icons[n] |= 0x20000;
                                } else if (hasActiveEntry(contact.name)) {
                                    icons[n] = 11;
                                    icons[n] |= 0x10000;
                                }
                            }
                        }

                        anchorY = canvas.setHeader(1, title);
                        canvasInfo = new ListView(((Canvas) canvas).getWidth(),
                                ((Canvas) canvas).getHeight() - canvas.headerHeight - canvas.getBottomBarHeight(),
                                canvas.getLineHeight(), canvas.getLineHeight(), font, labels, icons, false, this,
                                true);
                        if (AppUtil.exitWithoutSignOut == 1) {
                            entries[cursor.selectedIndex][2] = AppUtil.defaultText;
                        }
                        canvasInfo.drawBackground = false;

                        if (wasInactive && count > 0) {
                            canvasInfo.setSelectionRange(lastIndex, lastSlotIndex);
                        } else if (endIndex < count) {
                            canvasInfo.setSelectedIndex(endIndex);
                            lastSlotIndex = endIndex;
                            lastIndex = canvasInfo.scrollOffset2;
                        } else {
                            canvasInfo.setSelectedIndex(count);
                        }

                        if (count > 0) {
                            canvas.bindKeyChar('~', (byte) 4);
                            if (hasUsedSlot()) {
                                canvas.bindKeyChar('\u0006', (byte) 2);
                                canvas.bindKeyChar('\u00c9', (byte) 1);
                            } else {
                                canvas.unbindKey(6, (byte) 2);
                                canvas.unbindKey(6, (byte) 1);
                            }
                        }
                        if (count > 0) {
                            canvas.bindKeyChar('\u00ca', (byte) 1);
                        }
                        if (accounts != null) {
                            canvas.bindKeyChar('\u0007', (byte) 1);
                        } else {
                            canvas.bindKeyChar('\b', (byte) 1);
                        }
                        canvas.bindKeyChar('\u00b8', (byte) 1);
                        if (accounts != null) {
                            canvas.bindKeyChar('\b', (byte) 1);
                        } else {
                            canvas.bindKeyChar('\u0007', (byte) 1);
                        }
                        if (count > 0) {
                            canvas.bindKeyChar('\t', (byte) 1);
                        }
                        if (count > 0) {
                            int selected;
                            if ((selected = canvasInfo.getSelectedIndex()) >= accounts.length) {
                                selected = 0;
                            }
                            if (accounts[selected].isAllowed()) {
                                canvas.bindKeyChar('\u00b6', (byte) 1);
                            } else {
                                canvas.bindKeyChar('\u00bb', (byte) 1);
                            }
                        }
                        canvas.bindKeyChar('\u00b9', (byte) 1);
                        canvas.bindKeyChar('\u000b', (byte) 1);
                        canvas.bindKeyChar('\u0003', (byte) 1);
                        canvas.bindKeyChar('\f', (byte) 1);
                        canvas.bindKeyChar('\u0004', (byte) 1);
                        canvas.bindKeyChar('\u0001', (byte) 1);
                        canvas.bindKeyChar('\u00e9', (byte) 1);
                        canvas.addItem(canvasInfo, anchorX, anchorY, 4);
                        entryIndexY = 15;
                        break done;
                    }

                    case 18:
                        buildForm(accounts[contentY].name);
                        break done;

                    case 19: {
                        canvas.bindKeyChar('\u000e', (byte) 1);
                        canvas.bindKeyChar('\u0016', (byte) 4);
                        anchorY = canvas.setHeader(0, LanguageStrings.uiLabels[7]);
                        int[] icons = new int[10];
                        for (int n = 0; n < activeStepTable.length; n++) {
                            icons[n + 3] = toSlotIndex(activeStepTable[n]);
                        }
                        String[] labels = buildLabels();
                        if (cachedText == null) {
                            labels[1] = accountManager.readLine();
                        } else {
                            labels[1] = cachedText;
                            cachedText = null;
                        }
                        canvasInfo = new ListView(((Canvas) canvas).getWidth(), canvas.getAreaHeight(),
                                canvas.getLineHeight(), canvas.getLineHeight(), font, labels, icons, false, this,
                                true);
                        canvasInfo.setCompact(true, accountManager.presenceCode);
                        canvasInfo.drawBackground = false;
                        canvasInfo.setSelectedIndex(1);
                        canvas.addItem(canvasInfo, anchorX, anchorY, 4);
                        break done;
                    }

                    case 20: {
                        // Put back the text view kept while editing
                        if (null != activeTranscript && -1 == defaultSlot && canvas.gridMode) {
                            canvas.resetKeys();
                            canvas.bindKeyChar('\u0017', (byte) 1);
                            canvas.bindKeyChar('\u007f', (byte) 2);
                            canvas.bindKeyChar('\u0005', (byte) 4);
                            anchorY = canvas.setHeader(0, LanguageStrings.uiLabels[16]);
                            transcript = activeTranscript;
                            activeTranscript = null;
                            transcript.setIcons(AppUtil.emoticonsImage);
                            String name = null == slotNames[selectedIndex] ? "" : slotNames[selectedIndex];
                            int length = null == name ? 0 : name.length();
                            transcript.setTextAndIcons(name, slotLists[selectedIndex], length);
                            transcript.wrapEnabled = false;
                            canvas.addItem(transcript, anchorX, anchorY, 4);
                            break done;
                        }

                        activeTranscript = null;
                        defaultSlot = -1;

                        if (canvas.gridMode) {
                            canvas.setGridMode(false);
                        }

                        if (bodyText != null && bodyText.length() != 0) {
                            buildInputForm(1);
                        } else {
                            buildInputForm(0);
                        }

                        if (data == null && currentState == 20) {
                            data = replaceSymbols(
                                    formatContactList(accountManager.contactsOf(slotItems[selectedIndex])));
                        }

                        anchorY = canvas.setHeader(0, (String) data);
                        transcript = new ChatBuffer(((Canvas) canvas).getWidth(),
                                ((Canvas) canvas).getHeight() - canvas.getBottomBarHeight() - anchorY,
                                canvas.getLineHeight(), font, true, this, true, false);
                        transcript.inputMode = boolChoices[selectedIndex];

                        if (accountManager.sessionState == 2) {
                            transcript.setCursorVisible(true);
                        } else {
                            transcript.setCursorVisible(false);
                        }

                        transcript.setIcons(AppUtil.emoticonsImage);
                        if (selectedIndex > -1) {
                            transcript.setLines(entryNames[selectedIndex], entryDetails[selectedIndex], false);
                            parseSymbols("");
                            String text;
                            int length = (text = slotNames[selectedIndex]) == null ? 0 : text.length();
                            transcript.setTextAndIcons(text, slotLists[selectedIndex], length);
                            if (text != null && text.length() != 0) {
                                buildInputForm(1);
                            } else {
                                buildInputForm(0);
                            }
                            lastIndexes[selectedIndex] = -1;
                        }

                        transcript.wrapEnabled = false;
                        canvas.addItem(transcript, anchorX, anchorY, 4);
                        break done;
                    }

                    case 21: {
                        canvas.bindKeyChar('\u0005', (byte) 4);
                        anchorY = canvas.setHeader(0, LanguageStrings.uiLabels[17]);
                        Vector candidates = null;
                        Contact[] members = accountManager.contactsOf(slotItems[selectedIndex]);
                        accounts = accountManager.getContactsByGroup(-1, 0);
                        if (accounts != null) {
                            candidates = new Vector(accounts.length);
                            int length = accounts.length;
                            for (int n = 0; n < length; n++) {
                                candidates.addElement(accounts[n]);
                            }
                        }

                        // Leave out the contacts already in the chat
                        if (members != null && candidates != null) {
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
                                icons[n] = toSlotIndex(contact.presence);
                                if (!contact.isAllowed()) {
                                    icons[n] |= 0x20000;
                                } else if (hasActiveEntry(contact.name)) {
                                    icons[n] = 11;
                                    icons[n] |= 0x10000;
                                }
                            }
                        }

                        canvasInfo = new ListView(((Canvas) canvas).getWidth(), canvas.getAreaHeight(),
                                canvas.getLineHeight(), canvas.getLineHeight(), font, labels, icons, false, this,
                                true);
                        canvasInfo.drawBackground = false;
                        if (candidates != null && candidates.size() > 0) {
                            canvas.bindKeyChar('\u007f', (byte) 1);
                        }
                        canvas.addItem(canvasInfo, anchorX, anchorY, 4);
                        break done;
                    }

                    case 22:
                    case 30: {
                        if (screenId != 30) {
                            canvas.bindKeyChar('\u0005', (byte) 4);
                            errorTitle = LanguageStrings.uiLabels[25];
                        } else {
                            canvas.setTimerActive(true);
                            canvas.bindKeyChar('\u00e4', (byte) 4);
                        }
                        canvas.setHeader(0, errorTitle);
                        canvas.setMessage(textValue, errorMessage);
                        if (screenId == 30) {
                            canvas.setTimerActive(true);
                        }
                        break done;
                    }

                    case 24:
                        currentState = 8;
                        anchorY = canvas.setHeader(0, LanguageStrings.uiLabels[43]);
                        canvas.showMessage(LanguageStrings.uiLabels[46], 2);
                        canvas.setProgress(50);
                        cursor2 = defaultMode();
                        break done;

                    case 26: {
                        if (RecordStorage.quaternaryStatus == 1) {
                            cursor2 = (byte) connection.getStatus();
                        } else if (RecordStorage.quaternaryStatus == 0) {
                            cursor2 = (byte) (connection.getStatus() + 1);
                        } else if (RecordStorage.quaternaryStatus == 2) {
                            cursor2 = (byte) statusCount();
                        }
                        anchorY = canvas.setHeader(1, LanguageStrings.uiLabels[18]);
                        int count = 0;
                        for (int n = 0; n < slotUsed.length; n++) {
                            if (slotUsed[n] == 1) {
                                count++;
                            }
                        }
                        String[] labels = new String[count];
                        int[] icons = new int[count];
                        activeItems = new BaseItem[count];
                        int row = 0;
                        for (int n = 0; n < slotItems.length; n++) {
                            if (slotUsed[n] == 1) {
                                activeItems[row] = slotItems[n];
                                Contact[] members;
                                int length;
                                if ((members = accountManager.contactsOf(slotItems[n])) != null) {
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

                                if (((BaseItem) slotItems[n]).enabled) {
                                    icons[row] = 11;
                                    icons[row] |= 0x10000;
                                } else {
                                    icons[row] = 10;
                                }
                                row++;
                            }
                        }

                        if (count != 0) {
                            canvas.bindKeyChar('\u00cb', (byte) 2);
                        }

                        sortItems(labels, icons);

                        for (int n = 0; n < labels.length; n++) {
                            labels[n] = replaceSymbols(labels[n]);
                        }

                        System.gc();
                        canvasInfo = new ListView(((Canvas) canvas).getWidth(), canvas.getAreaHeight(),
                                canvas.getLineHeight(), canvas.getLineHeight(), font, labels, icons, false, this,
                                true);
                        canvasInfo.drawBackground = false;
                        canvasInfo.showAlt = true;

                        if (wasInactive && count > 0) {
                            canvasInfo.setSelectionRange(lastIndex, lastSlotIndex);
                        } else if (lastTime < count) {
                            canvasInfo.setSelectedIndex(lastTime);
                        } else {
                            canvasInfo.setSelectedIndex(count);
                        }

                        if (count != 0) {
                            canvas.bindKeyChar('\u00cb', (byte) 2);
                            canvas.bindKeyChar('\u0014', (byte) 4);
                            canvas.bindKeyChar('\u00cb', (byte) 1);
                            canvas.bindKeyChar('\u00cc', (byte) 1);
                        }

                        canvas.bindKeyChar('\b', (byte) 1);
                        canvas.bindKeyChar('\u00b8', (byte) 1);
                        if (canvasInfo.getSelectedIndex() > -1) {
                            canvas.bindKeyChar('\u00d3', (byte) 1);
                        }

                        if (count != 0) {
                            canvas.bindKeyChar('\u00ca', (byte) 1);
                        }

                        canvas.bindKeyChar('\u0007', (byte) 1);
                        canvas.bindKeyChar('\u00b9', (byte) 1);
                        canvas.bindKeyChar('\u000b', (byte) 1);
                        canvas.bindKeyChar('\u0003', (byte) 1);
                        canvas.bindKeyChar('\f', (byte) 1);
                        canvas.bindKeyChar('\u0001', (byte) 1);
                        canvas.bindKeyChar('\u00e9', (byte) 1);
                        canvas.addItem(canvasInfo, anchorX, anchorY, 4);
                        break done;
                    }

                    case 27:
                    case 34: {
                        Contact[] members;
                        if (screenId == 34) {
                            if (!initialized) {
                                initialized = true;
                                contentY = canvasInfo.getSelectedIndex();
                            }
                            members = new Contact[1];
                            members[0] = accounts[contentY];
                        } else {
                            members = accountManager.contactsOf(slotItems[selectedIndex]);
                        }
                        int count = 0;
                        if (members != null) {
                            count = members.length;
                        }
                        if (count > 0) {
                            // Wrap the shown member around at both ends
                            if (threadIndex >= count) {
                                threadIndex = 0;
                            } else if (threadIndex < 0) {
                                threadIndex = count - 1;
                            }
                            String title = LanguageStrings.uiLabels[202];
                            if (count > 1) {
                                String pagedTitle = new StringBuffer().append(title).append(" (")
                                        .append(threadIndex + 1).append("/").append(count).append(")").toString();
                                anchorY = canvas.setHeader(1, pagedTitle);
                            } else {
                                anchorY = canvas.setHeader(0, title);
                            }
                            Contact contact = members[threadIndex];
                            String name = contact.getDisplayName();
                            String[] labels = new String[6];
                            int[] icons = new int[6];
                            int[] colors = new int[6];
                            for (int n = 0; n < 6; n++) {
                                icons[n] = -1;
                                colors[n] = -1;
                            }
                            labels[0] = LanguageStrings.uiLabels[41];
                            colors[1] = 3572223;
                            labels[1] = replaceSymbols(name);
                            labels[2] = LanguageStrings.uiLabels[226];
                            colors[3] = 3572223;
                            labels[3] = contact.name;
                            labels[4] = LanguageStrings.uiLabels[223];
                            labels[5] = MsnSession.presenceName(contact.presence);
                            colors[5] = 3572223;
                            icons[5] = mapScreenId(contact.presence, contact.isAllowed());
                            canvasInfo = new ListView(((Canvas) canvas).getWidth(), canvas.getAreaHeight(),
                                    canvas.getLineHeight(), canvas.getLineHeight(), font, labels, icons, false, this,
                                    true, colors);
                            canvasInfo.drawBackground = false;
                            canvasInfo.setWrapped(true);
                            canvasInfo.noHighlight = true;
                            canvas.addItem(canvasInfo, anchorX, anchorY, 4);
                        } else {
                            errorMessage = LanguageStrings.uiLabels[68];
                            errorTitle = LanguageStrings.uiLabels[202];
                            textValue = "";
                            currentState = 8;
                            currentState = 20;
                            showScreen(22, null);
                        }
                        canvas.bindKeyChar('\u0005', (byte) 4);
                        break done;
                    }

                    case 31:
                        showAccountList();
                        System.gc();
                        if (RecordStorage.senaryStatus > 0 && !autoSelectAll) {
                            boolean allEmpty = true;
                            for (int n = 0; n < RecordStorage.maxEntries - 1; n++) {
                                if (!isEmptyOrDefault(entries[n][0])) {
                                    allEmpty = false;
                                    break;
                                }
                            }
                            if (allEmpty) {
                                break done;
                            }
                            autoSelectAll = true;
                            handleEvent(196, 0);
                        }
                        autoSelectAll = true;
                        break done;

                    case 32:
                        break showAccounts;

                    case 33: {
                        String name;
                        if (!isEmptyOrDefault(name = entries[currentItem][0])) {
                            canvas.setHeader(0, LanguageStrings.uiLabels[107]);
                            canvas.setMessage(LanguageStrings.uiLabels[48], name);
                            canvas.bindKeyChar('1', (byte) 1);
                            canvas.bindKeyChar('\u0016', (byte) 4);
                        }
                        break done;
                    }

                    case 35:
                        canvas.blinkArrows = false;
                        accountKind = 1;
                        break showAccounts;

                    case 36:
                    case 50: {
                        canvas.setHeader(0, LanguageStrings.uiLabels[180]);
                        String message;
                        if (AppUtil.exitWithoutSignOut == 1) {
                            message = LanguageStrings.uiLabels[239];
                        } else if (accountManager.hasActiveChat()) {
                            message = LanguageStrings.xmsnLabels[56];
                        } else {
                            message = LanguageStrings.uiLabels[181];
                        }
                        canvas.setMessage("", message);
                        canvas.bindKeyChar('\u007f', (byte) 1);
                        canvas.bindKeyChar('\u0005', (byte) 4);
                        break done;
                    }

                    case 38:
                        buildForm(new Integer(5));
                        break done;

                    case 47: {
                        anchorY = canvas.setHeader(0, LanguageStrings.uiLabels[53]);
                        canvas.bindKeyChar('\u0016', (byte) 4);
                        canvas.bindKeyChar('\u00ad', (byte) 1);
                        String[] lines = new String[3];
                        lines[0] = LanguageStrings.uiLabels[172];
                        lines[1] = new StringBuffer().append(AppUtil.getMidlet().getAppProperty("MIDlet-Name"))
                                .append(" ").append(AppUtil.getVersionFromJad(appName)).toString();
                        if (accountManager.pendingText != null && accountManager.pendingText.length() != 0) {
                            lines[2] = accountManager.pendingText;
                        } else {
                            lines[2] = LanguageStrings.uiLabels[227];
                        }
                        transcript = new ChatBuffer(((Canvas) canvas).getWidth(),
                                ((Canvas) canvas).getHeight() - canvas.getBottomBarHeight() - anchorY,
                                canvas.getLineHeight(), font, false, this, true, false);
                        transcript.wrapEnabled = false;
                        transcript.setText(new StringBuffer().append(lines[0]).append("\n").append(lines[1])
                                .append("\n").append(lines[2]).toString());
                        transcript.build();
                        canvas.addItem(transcript, anchorX, anchorY, 4);
                        anchorY += transcript.getContentHeight();
                        break done;
                    }

                    case 49:
                        anchorY = canvas.setHeader(0, LanguageStrings.uiLabels[182]);
                        if (selectedIndex > -1) {
                            Contact[] members = accountManager.contactsOf(slotItems[selectedIndex]);
                            Vector selectable = new Vector(2, 5);
                            if (members != null && members.length > 0) {
                                selectable = new Vector(members.length);
                                for (int n = 0; n < members.length; n++) {
                                    if (members[n].presence != 2 && accountManager.isContactInRoster(members[n])) {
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
                                    ((Canvas) canvas).getHeight() - anchorY - canvas.getBottomBarHeight(),
                                    canvas.getLineHeight(), canvas.getLineHeight(), font, labels, icons, false, this,
                                    true);

                            for (int n = 0; n < size; n++) {
                                canvasInfo.setIconFlag(n, !accounts[n].isAllowed());
                            }

                            canvasInfo.drawBackground = false;
                            canvas.resetKeys();
                            canvas.bindKeyChar('\u0005', (byte) 4);

                            if (size > 0) {
                                boolean canSelect = accountManager.isContactInRoster(accounts[0]);
                                boolean blocked = MsnSession.isOfflineContact(accounts[0]);
                                if (canSelect) {
                                    canvas.bindKeyChar(blocked ? '\u00d6' : '\u00d5', (byte) 1);
                                }
                            }
                            canvas.addItem(canvasInfo, anchorX, anchorY, 4);
                        }
                        break done;

                    case 51:
                        textValue = LanguageStrings.xmsnLabels[53];
                        errorMessage = LanguageStrings.xmsnLabels[52];
                        showScreen(22, null);
                        break done;

                    case 52:
                        break;

                    case 53:
                    case 54:
                    case 55:
                        switch (screenId) {
                            case 8101:
                                textValue = LanguageStrings.xmsnLabels[53];
                                errorMessage = new StringBuffer().append(LanguageStrings.xmsnLabels[61]).append(" v.")
                                        .append(AppUtil.getAppVersion())
                                        .append(AppUtil.getMidlet().getAppProperty("PID")).append(".8101")
                                        .toString();
                                showScreen(22, null);
                                break;
                            case 8102:
                                textValue = LanguageStrings.xmsnLabels[53];
                                errorMessage = new StringBuffer().append(LanguageStrings.xmsnLabels[61]).append(" v.")
                                        .append(AppUtil.getAppVersion())
                                        .append(AppUtil.getMidlet().getAppProperty("PID")).append(".8102")
                                        .toString();
                                showScreen(22, null);
                                break;
                            case 8301:
                                textValue = LanguageStrings.xmsnLabels[53];
                                errorMessage = new StringBuffer().append(LanguageStrings.xmsnLabels[60]).append(" v.")
                                        .append(AppUtil.getAppVersion())
                                        .append(AppUtil.getMidlet().getAppProperty("PID")).append(".8301")
                                        .toString();
                                showScreen(22, null);
                                break;
                            case 8501:
                                textValue = LanguageStrings.xmsnLabels[53];
                                errorMessage = new StringBuffer().append(LanguageStrings.xmsnLabels[61]).append(" v.")
                                        .append(AppUtil.getAppVersion())
                                        .append(AppUtil.getMidlet().getAppProperty("PID")).append(".8501")
                                        .toString();
                                showScreen(22, null);
                                break;
                            case 8801:
                                textValue = LanguageStrings.xmsnLabels[53];
                                errorMessage = new StringBuffer().append(LanguageStrings.xmsnLabels[60]).append(" v.")
                                        .append(AppUtil.getAppVersion())
                                        .append(AppUtil.getMidlet().getAppProperty("PID")).append(".8801")
                                        .toString();
                                showScreen(22, null);
                                break;
                            default:
                                break;
                        }
                        break;

                    case 8101:
                        textValue = LanguageStrings.xmsnLabels[53];
                        errorMessage = new StringBuffer().append(LanguageStrings.xmsnLabels[61]).append(" v.")
                                .append(AppUtil.getAppVersion())
                                .append(AppUtil.getMidlet().getAppProperty("PID")).append(".8101").toString();
                        showScreen(22, null);
                        break done;

                    case 8102:
                        textValue = LanguageStrings.xmsnLabels[53];
                        errorMessage = new StringBuffer().append(LanguageStrings.xmsnLabels[61]).append(" v.")
                                .append(AppUtil.getAppVersion())
                                .append(AppUtil.getMidlet().getAppProperty("PID")).append(".8102").toString();
                        showScreen(22, null);
                        break done;

                    case 8301:
                        textValue = LanguageStrings.xmsnLabels[53];
                        errorMessage = new StringBuffer().append(LanguageStrings.xmsnLabels[60]).append(" v.")
                                .append(AppUtil.getAppVersion())
                                .append(AppUtil.getMidlet().getAppProperty("PID")).append(".8301").toString();
                        showScreen(22, null);
                        break done;

                    case 8501:
                        textValue = LanguageStrings.xmsnLabels[53];
                        errorMessage = new StringBuffer().append(LanguageStrings.xmsnLabels[61]).append(" v.")
                                .append(AppUtil.getAppVersion())
                                .append(AppUtil.getMidlet().getAppProperty("PID")).append(".8501").toString();
                        showScreen(22, null);
                        break done;

                    case 8801:
                        textValue = LanguageStrings.xmsnLabels[53];
                        errorMessage = new StringBuffer().append(LanguageStrings.xmsnLabels[60]).append(" v.")
                                .append(AppUtil.getAppVersion())
                                .append(AppUtil.getMidlet().getAppProperty("PID")).append(".8801").toString();
                        showScreen(22, null);
                        break done;

                    default:
                        break done;
                }

                // Notice screens 52 to 55
                canvas.resetKeys();
                currentState = 14;
                canvas.setHeader(0, LanguageStrings.xmsnLabels[53]);
                canvas.setMessage("", AppUtil.slots[7]);
                if (screenId != 54 && screenId != 55) {
                    canvas.bindKeyChar('\u00ee', (byte) 1);
                }
                if (screenId == 52) {
                    canvas.bindKeyChar('\u0005', (byte) 4);
                    break done;
                }
                if (screenId == 54) {
                    canvas.bindKeyChar('\u0005', (byte) 4);
                    break done;
                }
                if (screenId == 55) {
                    canvas.bindKeyChar('\u0016', (byte) 4);
                    break done;
                }
                canvas.bindKeyChar('\u0016', (byte) 4);
                break done;
            }

            // Account list screens 32 and 35
            canvas.blinkArrows = false;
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
            items = recordStore.readRecordGroup((byte) recordType, -1);
            anchorY = canvas.setHeader(0, LanguageStrings.uiLabels[titleIndex]);
            cursor = null != cursor ? cursor
                    : new ListPanel(((Canvas) canvas).getWidth(), canvas.getAreaHeight(), canvas, (byte) 3, this,
                            false, layout, true);
            for (int row = 0; row < RecordStorage.maxEntries - 1; row++) {
                String name;
                if (isEmptyOrDefault(name = (String) items.elementAt(row * RecordStorage.fieldsPerEntry))) {
                    name = LanguageStrings.uiLabels[130];
                }
                cursor.setItem((byte) row, (byte) 0, (byte) 1, name);
            }
            canvas.addItem(cursor, anchorX, anchorY, 4);
            canvas.bindKeyChar('j', (byte) 1);
            canvas.bindKeyChar('k', (byte) 1);
            canvas.bindKeyChar('\u000b', (byte) 1);
            canvas.bindKeyChar('\u0003', (byte) 1);
            canvas.bindKeyChar('\u0001', (byte) 1);
            if (screenId == 32) {
                canvas.bindKeyChar('\u0005', (byte) 4);
            }
        }

        if (canvas.isLongPressShown()) {
            canvas.rightKey = 32768;
            canvas.leftKey = 32768;
            if (canvas.keyBindings != null) {
                for (int n = 0; n < 30; n++) {
                    canvas.keyBindings[n] = 32768;
                }
            }
            canvas.resetKeys();
            canvas.bindKeyChar('\u00ec', (byte) 1);
            canvas.bindKeyChar('\u00ed', (byte) 4);
        }
    }

    private void showOptionsForm() {
        int opt = LanguageStrings.getSelectedLanguage();
        canvas.form = new Form("");
        canvas.form.setCommandListener(this);
        canvas.form.setItemStateListener(this);
        canvas.form.addCommand(canvas.menuCommand);
        canvas.form.addCommand(canvas.cancelCommand);
        canvas.form.setTitle(LanguageStrings.uiLabels[11]);
        canvas.firstChoice = new ChoiceGroup(LanguageStrings.uiLabels[11], 1);
        canvas.firstChoice.append(LanguageStrings.languageNames[opt][0], null);
        canvas.firstChoice.append(LanguageStrings.languageNames[opt][1], null);
        // The third choice is the option table's last entry, so any middle entries are skipped.
        canvas.firstChoice.append(LanguageStrings.languageNames[opt][LanguageStrings.languageNames[opt].length - 1], null);
        canvas.firstChoice.setSelectedIndex(LanguageStrings.getLoadedLanguage(), true);
        canvas.form.append(canvas.firstChoice);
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
        for (int r = 0; r < RecordStorage.maxEntries - 1; r++) {
            if (!isEmptyOrDefault(entries[r][0])) {
                allDefault = false;
                break;
            }
        }

        // The canvas is made current only when no alert is pending, meaning the save flag is off,
        // the alert was already shown, or every checked entry is blank.
        boolean showAlert = RecordStorage.senaryStatus != 0 && !autoSelectAll && !allDefault;
        showScreen(31, null);
        if (!showAlert) {
            AppUtil.getDisplay().setCurrent(canvas);
        }
    }

    private void showConfirmDialog() {
        String nl = LanguageStrings.uiLabels[43];
        String body = LanguageStrings.uiLabels[39] + nl
                + LanguageStrings.uiLabels[40] + nl
                + LanguageStrings.uiLabels[44] + LanguageStrings.uiLabels[41];
        screenStack.display = canvas;
        screenStack.removeCurrent();
        int id = screenStack.add((byte) 1, 880,
                LanguageStrings.uiLabels[16],
                body,
                AppUtil.combineChars('\u0406', (byte) 1),
                AppUtil.combineChars('\u0407', (byte) 4),
                null);
        screenStack.setFlagged(id);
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
                        BaseItem ptmp = activeItems[i];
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
        screenStack = new ScreenStack(this);
        anchorRow = 0;
        entries = new String[RecordStorage.maxEntries][RecordStorage.fieldsPerEntry];

        // pre-fill every cell as empty
        for (int r = 0; r < RecordStorage.maxEntries; r++) {
            for (int c = 0; c < RecordStorage.fieldsPerEntry; c++) {
                entries[r][c] = "";
            }
        }

        // load saved entries and copy them into the grid
        items = recordStore.readRecordGroup((byte) 1, -1);
        for (i = 0; i < items.size(); i++) {
            // Items fill the grid row by row. For example, with 3 columns, item 5 goes to row 1,
            // column 2. More than rowCount × columnCount items would index past the grid.
            entries[i / RecordStorage.fieldsPerEntry][i % RecordStorage.fieldsPerEntry] = (String) items.elementAt(i);
        }

        canvas = new MenuCanvas(true);
        canvas.backgroundImage = AppUtil.emoticonsImage;
        canvas.controller = this;
        counter = ((Canvas) canvas).getWidth() - ProgressBar2.width - 2;

        try {
            RecordStore store = RecordStore.openRecordStore("sysinfo", true);
            if (store.getNumRecords() != 0) {
                AppUtil.exitWithoutSignOut = AppUtil.readInt(store.getRecord(1), 0);
            }
            // The store must be closed before it can be deleted. Deleting it makes the flag apply
            // to one launch only.
            store.closeRecordStore();
            RecordStore.deleteRecordStore("sysinfo");
            new StringBuffer()
                    .append("read XHandset.exitWithoutSignOut=")
                    .append(AppUtil.exitWithoutSignOut)
                    .toString();
        } catch (Exception e) {
            // Any failure while reading the flag resets it to 0.
            AppUtil.exitWithoutSignOut = 0;
            new StringBuffer()
                    .append("read sysinfo err =")
                    .append(e.toString())
                    .toString();
            e.printStackTrace();
        }

        showResults();

        if (AppUtil.exitWithoutSignOut == 1) {
            // last session exited without signing out: keep column 2 of the selected entry and mark it
            AppUtil.defaultText = entries[cursor.selectedIndex][2];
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
                    if (orig > pos) sb.insert(pos, smileyTexts[j]);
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
                entryIndexY = currentState;
            }
            currentState = target;
        }
        return same;
    }

    /**
     * Drops the chat selection (RecordStorage.refreshScreens); -1 means nothing is selected.
     */
    public final void clearSelectionData() {
        selectedIndex = -1;
        lastSlot = -1;
    }
}
