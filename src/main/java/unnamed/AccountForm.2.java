package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ItemStateListener;

// Account form controller: command handling, queued alert answers, slot and label helpers.
public final class AccountForm implements CommandListener, ItemStateListener {

	private int offset;
	public static final byte[] TABLE;
	private int index;
	public Vector items;
	private String[][] accountRows;
	public int selection;
	public boolean mirrorAccount;
	public static boolean started;
	private boolean showFirstFromMenu;
	private static boolean lastEntry;
	public static boolean connected;
	public static boolean cancelled;
	public static boolean exiting;
	public static boolean closing;
	private boolean pendingLogin;
	private static boolean relogin;
	private static int encoding;
	private int selectedIndex;
	public Contact[] contacts;
	public int state;
	public Session session;
	public int accountIndex;
	public int accountId;
	private String buffer;
	private String alertTitle;
	private String alertDetail;
	private String alertMessage;
	private byte[] slotUsed;
	private byte codeMode;
	private int contactIndex;
	private int total;
	public ConnectionTask formatter;
	public int pendingAction;
	private Vector[] slotLists;
	private String[] slotNames;
	public AccountManager accountManager;
	private Chat[] slotItems;
	public static boolean autoLoad=true;
	public static ScreenStack alertManager;
	private int nextScreen;
	public Displayable currentScreen;
	public byte encodingMode;
	private ChatBuffer menuItem;
	private static int phase;
	private String urlString;
	public RecordStorage store;
	private Vector[] entryDetails;
	private Vector[] entryNames;
	private Vector markers;
	public MenuCanvas canvas;
	public ListPanel cursor;

	public final void commandAction(Command cmd, Displayable displayable) {
		if(canvas!=null) canvas.resetInputTimer();
		currentScreen=null;
		if(alertManager!=null) alertManager.setCurrentDisplay(null);
		if(cmd==canvas.backCommand) {
			switch(state) {
			case 8: {
				String chat;
				if((chat=canvas.nameField.getString())!=null&&chat.length()>0) {
					accountManager.updateNickname(chat);
					showScreen(8,(Object)null);
					AppUtil.getDisplay().setCurrent(canvas);
					pendingAction=5;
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
				String nick_=canvas.nameField.getString();
				String pass=canvas.valueField.getString();
				if(!isValidEmail(nick_)) {
					alertTitle=LanguageStrings.uiLabels[25];
					alertMessage=LanguageStrings.uiLabels[86];
					alertDetail=nick_;
					showScreen(22,(Object)null);
					return;
				}
				if(!isValidUserName(pass)) {
					alertTitle=LanguageStrings.uiLabels[25];
					alertMessage=LanguageStrings.uiLabels[80];
					alertDetail="";
					showScreen(22,(Object)null);
					return;
				}
				RecordStorage.screens[accountId].loginName=nick_;
				RecordStorage.screens[accountId].password=pass;
				RecordStorage.screens[accountId].enabled=canvas.optionGroup1.isSelected(0)?1:0;
				if(accountId==1) {
					RecordStorage.screens[accountId].captchaEnabled=canvas.optionGroup2.isSelected(0)?1:0;
				} else {
					RecordStorage.screens[accountId].captchaEnabled=0;
				}
				showScreen(31,(Object)null);
				return;
			}
			case 15: {
				String validation="";
				Object data=null;
				switch(phase) {
				case 0: {
					String choice;
					if((choice=canvas.optionGroup1.getString(canvas.optionGroup1.getSelectedIndex())).startsWith("@")) {
						phase=1;
					} else {
						phase=2;
					}
					handleEvent(AppUtil.combineChars('\b',(byte)1),0);
					break;
				}
				case 1:
				case 2: {
					String chatSub;
					if(isValidEmail(chatSub=canvas.nameField.getString()+validation)) {
						String chatId=formatter.describeCode(codeMode);
						formatter.login(chatSub,chatId);
						break;
					}
					phase=3;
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
				String chatId=contacts[contactIndex].chatId;
				pendingAction=4;
				sendAndNotify(32,190,600,(byte)2);
				if(canvas.optionGroup1.isSelected(0)) {
					showFirstFromMenu=true;
					accountManager.setAccountActive(chatId,true);
				}
				formatter.sendCommand(chatId);
				return;
			}
			case 19:
				urlString=canvas.nameField.getString();
				if(accountManager.status!=4) {
					showScreen(19,(Object)null);
				} else {
					alertMessage="";
					alertDetail=LanguageStrings.errorMessages[10];
					showScreen(22,(Object)null);
				}
				AppUtil.getDisplay().setCurrent(canvas);
				return;
			case 20: {
				StringBuffer chatText1=new StringBuffer(canvas.nameField.getString());
				// line breaks are stored as the "!%" marker
				for(int i=0; i<chatText1.length(); i++) {
					if(chatText1.charAt(i)=='\n') {
						chatText1.setCharAt(i,'%');
						chatText1.insert(i,'!'); i++;
					}
				}
				parseSymbols(chatText1.toString());
				menuItem.append(buffer,markers,buffer.length());
				slotNames[selectedIndex]=menuItem.text;
				slotLists[selectedIndex]=menuItem.getLines();
				buffer="";
				if(canvas.isInputBlocked()) {
					canvas.rightKey=32768;
					canvas.leftKey=32768;
					if(canvas.keyBindings!=null) for(int i=0; i<30; i++) canvas.keyBindings[i]=32768;
					canvas.resetKeys();
					canvas.bindKeyChar('\u00ec',(byte)1);
					canvas.bindKeyChar('\u00ed',(byte)4);
				} else if(menuItem.text!=null&&menuItem.text.length()!=0) {
					canvas.bindKeyChar('\u000f',(byte)4);
				}
				AppUtil.getDisplay().setCurrent(canvas);
				return;
			}
			case 32:
			case 35: {
				String chatSub1=canvas.nameField.getString();
				String chatId1=canvas.valueField.getString();
				if(!isValidEmail(chatSub1)) {
					alertTitle=LanguageStrings.uiLabels[25];
					alertMessage=LanguageStrings.uiLabels[86];
					alertDetail=chatSub1;
					showScreen(22,(Object)null);
					return;
				}
				if(!isValidUserName(chatId1)) {
					alertTitle=LanguageStrings.uiLabels[25];
					alertMessage=LanguageStrings.uiLabels[80];
					alertDetail="";
					showScreen(22,(Object)null);
					return;
				}
				int enabled;
				if(canvas.optionGroup1.isSelected(0)) {
					enabled=1;
				} else {
					enabled=0;
				}
				int captcha;
				if(accountId==0&&canvas.optionGroup2.isSelected(0)) {
					captcha=1;
				} else {
					captcha=0;
				}
				int prefix=0;
				this.store.saveEntry((byte)1,accountIndex,(byte)enabled,chatSub1,chatId1,(byte)captcha,encodingMode);
				if(mirrorAccount) {
					int acc;
					if(accountId==0) {
						acc=1;
					} else {
						acc=0;
					}
					RecordStorage.screens[acc].loginName=chatSub1;
					RecordStorage.screens[acc].password=chatId1;
					RecordStorage.screens[acc].enabled=enabled;
					RecordStorage.screens[acc].captchaEnabled=captcha;
					RecordStorage.screens[acc].modified=true;
					showScreen(31,(Object)null);
					break;
				}
				if(state==32) {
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
			switch(state) {
			case 8:
				showScreen(state,(Object)((Displayable)canvas).getTitle());
				break;
			case 18:
				state=15;
				showScreen(state,(Object)null);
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
			String url=(sel=canvas.optionGroup1.getSelectedIndex())==2?"":canvas.optionGroup1.getString(sel);
			int help;
			if(accountManager.status!=4&&accountManager.status!=0&&accountManager.status!=1) {
				help=2;
			} else {
				help=1;
			}
			showScreen(help,(Object)url);
			return;
		}
		if(cmd==canvas.exitCommand) {
			int slot=0;
			String nickname=canvas.nameField.getString()+canvas.title;
			String password=canvas.valueField.getString();
			int nicknameExists=0;
			if(nickname!=null&&nickname.length()!=0) {
				for(int i=0; i<RecordStorage.count; i++) {
					if(nickname.equals(accountRows[i][0])) {
						slot=i+1;
						nicknameExists=1;
					}
				}
				if(nicknameExists==0) {
					slot=cursor.selectedIndex+1;
					accountRows[cursor.selectedIndex][4]="1";
				}
			}
			if(!validateCredentials(nickname,password)) return;
			if(RecordStorage.senaryStatus!=(canvas.optionGroup3.isSelected(0)?slot:0)) {
				RecordStorage.senaryStatus=canvas.optionGroup3.isSelected(0)?slot:
						(slot==RecordStorage.senaryStatus?0:RecordStorage.senaryStatus);
				this.store.saveStatusRecord((byte)RecordStorage.primaryStatus,(byte)RecordStorage.tertiaryStatus,
						(byte)RecordStorage.quinaryStatus,(byte)RecordStorage.quaternaryStatus,
						(byte)RecordStorage.secondaryStatus,(byte)RecordStorage.senaryStatus,(byte)RecordStorage.script);
			}
			boolean vib;
			if(vib=canvas.optionGroup2.isSelected(0)) {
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
			if(!isValidEmail(nickname=canvas.nameField.getString()+canvas.title)) {
				alertTitle=LanguageStrings.uiLabels[25];
				alertMessage=LanguageStrings.uiLabels[86];
				alertDetail=nickname;
				showScreen(22,(Object)null);
				AppUtil.getDisplay().setCurrent(canvas);
				return;
			}
			pendingAction=6;
			sendAndNotify(26,190,600,(byte)2);
			formatter.register(nickname);
			return;
		}
		if(cmd==canvas.playCommand) {
			String nickname=canvas.nameField.getString()+canvas.title;
			String accountPass=canvas.valueField.getString();
			accountRows[accountIndex][0]=nickname; accountRows[accountIndex][1]=accountPass;
			int tempLogin=canvas.optionGroup2.isSelected(0)?1:0;
			this.store.saveEntry((byte)1,accountIndex,(byte)tempLogin,nickname,accountPass,(byte)0,encodingMode);
			accountRows[accountIndex][2]=""+tempLogin;
			if(lastEntry) {
				AppUtil.getDisplay().setCurrent(canvas);
				canvas.nameField=null; canvas.valueField=null; canvas.optionGroup1=null;
				canvas.optionGroup2=null; canvas.infoItem=null;
				canvas.noteItem=null;
				canvas.form.deleteAll(); canvas.form=null;
				System.gc();
				AppUtil.getDisplay().setCurrent(canvas);
				relogin=true;
				exiting=true;
				handleEvent(196,0);
				lastEntry=false;
			} else {
				exiting=false;
				showScreen(31,(Object)null);
				AppUtil.getDisplay().setCurrent(canvas);
				canvas.nameField=null; canvas.valueField=null; canvas.optionGroup1=null;
				canvas.optionGroup2=null; canvas.infoItem=null;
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
			LanguageStrings.setLanguage(lang=canvas.optionGroup1.getSelectedIndex());
			LanguageStrings.loadLanguage(LanguageStrings.getSelectedLanguage());
			this.store.loadStatusRecord();
			canvas.createCommands();
			AppUtil.getDisplay().setCurrent(canvas);
			showScreen(31,(Object)null);
			return;
		}
		if(cmd==canvas.nextCommand) {
			AppUtil.getDisplay().setCurrent(canvas);
			encodingMode=0;
			int slot=cursor.selectedIndex;
			accountRows[slot][4]="0";
			this.store.loadEntry((byte)1,slot);
			handleEvent(AppUtil.combineChars('\u00c4',(byte)0),0);
			System.gc();
			return;
		} else if(cmd==canvas.closeCommand) {
			showScreen(state,(Object)((Displayable)canvas).getTitle());
			AppUtil.getDisplay().setCurrent(canvas);
			System.gc();
			return;
		} else if(cmd==canvas.startCommand) {
			String nickname;
			if(!isValidEmail(nickname=canvas.nameField.getString())) {
				alertTitle=LanguageStrings.uiLabels[25];
				alertMessage=LanguageStrings.uiLabels[86];
				alertDetail=nickname;
				showScreen(22,(Object)null);
				AppUtil.getDisplay().setCurrent(canvas);
				return;
			}
			String accountPass;
			if((accountPass=canvas.valueField.getString())!=null&&accountPass.length()!=0) {
				// stays 1 unless an open single-contact chat with this name is found
				int id=1;
				Vector saved_=findUsedSlotsByName(nickname);
				int i=0;
				while(i<saved_.size()) {
					Chat theChat=(Chat)saved_.elementAt(i);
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
					((ChatSlot)theChat).enabled=false;
					showScreen(20,(Object)replaceSymbols(
							formatContactList(accountManager.contactsOf(slotItems[selectedIndex]))));
					break;
				}
				if(id!=0) {
					if(Runtime.getRuntime().freeMemory()<10240L) {
						alertMessage=null;
						alertDetail=LanguageStrings.uiLabels[26];
						showScreen(22,(Object)null);
						return;
					}
					selectedIndex=findFreeSlot();
					if(selectedIndex<0) {
						alertMessage=LanguageStrings.uiLabels[184];
						alertDetail=LanguageStrings.uiLabels[26];
						showScreen(22,(Object)null);
						return;
					}
					try {
						slotItems[selectedIndex]=accountManager.openChat(nickname);
						if(slotItems[selectedIndex]==null) {
							slotUsed[selectedIndex]=0;
							alertMessage=LanguageStrings.uiLabels[27];
							alertDetail=LanguageStrings.uiLabels[28];
							showScreen(22,(Object)null);
							return;
						}
					} catch(Exception e) {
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
				if((text=canvas.valueField.getString())!=null&&text.length()!=0) {
					int sendMsgStatus;
					if((sendMsgStatus=accountManager.sendText(slotItems[selectedIndex],text))!=0) {
						AppUtil.getDisplay().setCurrent(canvas);
						return;
					}
					String[] lines;
					String[] chatLog;
					(chatLog=new String[(lines=AppUtil.splitLines(text)).length+1])[0]='\u0001'+
							AppUtil.truncateText(formatter.readLine(),AppUtil.labelFont,LanguageStrings.uiLabels[24],encoding);
					for(int j=0; j<lines.length; j++) chatLog[j+1]=lines[j];
					wrapText(chatLog,selectedIndex,encoding,AppUtil.labelFont);
					menuItem.restore(entryNames[selectedIndex],entryDetails[selectedIndex],false);
					AppUtil.getDisplay().setCurrent(canvas);
					return;
				}
				return;
			}
			return;
		} else if(cmd==canvas.retryCommand) {
			AppUtil.getDisplay().setCurrent(canvas);
			pendingLogin=false;
			handleEvent(AppUtil.combineChars('\u00c4',(byte)0),0);
			System.gc();
			return;
		} else if(cmd==canvas.resetCommand) {
			codeMode=defaultMode();
			showScreen(nextScreen,(Object)null);
			AppUtil.getDisplay().setCurrent(canvas);
			this.store.saveStatusRecord((byte)RecordStorage.primaryStatus,(byte)RecordStorage.tertiaryStatus,
					(byte)RecordStorage.quinaryStatus,(byte)RecordStorage.quaternaryStatus,
					(byte)RecordStorage.secondaryStatus,(byte)RecordStorage.senaryStatus,(byte)RecordStorage.script);
			System.gc();
			return;
		} else if(cmd==canvas.pauseCommand&&RecordStorage.senaryStatus!=0) {
			Form form=new Form(LanguageStrings.uiLabels[43]);
			Displayable mesg=form;
			form.append(LanguageStrings.errorMessages[57]);
			mesg.addCommand(canvas.playCommand);
			mesg.setCommandListener(this);
			AppUtil.getDisplay().setCurrent(mesg);
			exiting=true;
		}
	}

	/** Handles the answer to the current queued alert. */
	private void handleQueuedEvent() {
		int queuedEvent=alertManager.getCurrentOrder();
		alertManager.removeCurrent();
		switch(queuedEvent) {
		case 111:
			AppUtil.getDisplay().setCurrent(currentScreen);
			return;
		case 880:
			break;
		case 896:
			LanguageStrings.clearHelp();
			dispatchEvent((byte)45,new Integer(39));
			return;
		case 996:
			autoLoad=true;
			break;
		default:
			showScreen(state,(Object)null);
			break;
		}
		AppUtil.getDisplay().setCurrent(canvas);
		showScreen(state,(Object)null);
	}

	/** Handles the answer to the current queued alert together with its item data. */
	private void handleQueuedInput() {
		String value="";
		int queuedEvent=alertManager.getCurrentOrder();
		int current=alertManager.currentId;
		Object item=alertManager.getItemData(current);
		alertManager.removeCurrent();
		switch(queuedEvent) {
		case 880: {
			AppUtil.getDisplay().setCurrent(canvas);
			encodingMode=0;
			int index_=cursor.selectedIndex;
			accountRows[index_][4]="0";
			this.store.loadEntry((byte)1,index_);
			handleEvent(AppUtil.combineChars('\u00c4',(byte)0),0);
			System.gc();
			break;
		}
		case 893:
			alertManager.clear();
			state=31;
			nextScreen=31;
			break;
		case 899:
			if(state==20) {
				value=formatContactList(accountManager.contactsOf(slotItems[selectedIndex]));
			}
			alertManager.clear();
			state=state==14?31:state;
			break;
		case 990:
		case 991: {
			String chatId=(String)item;
			int block;
			int screen=(block=queuedEvent==991?1:0)!=0?33:34;
			pendingAction=block!=0?7:8;
			sendAndNotify(screen,190,600,(byte)2);
			accountManager.setAccountActive(chatId,block!=0);
			showScreen(state,(Object)null);
			return;
		}
		case 996:
			autoLoad=false;
			handleEvent(19,0);
			break;
		default:
			break;
		}
		AppUtil.getDisplay().setCurrent(canvas);
		if(queuedEvent!=880) {
			showScreen(state,(Object)value);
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
			Chat ch;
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
		int count=formatter.getCount();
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
}
