package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.Screen;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public final class AccountForm implements CommandListener, ItemStateListener {
	public static final byte[] byteTable;
	public static boolean exiting;
	public static boolean connected;
	private boolean autoScroll;
	private int anchorX;
	private int contentY;
	public static boolean autoSelect;
	public Contact[] accounts;
	public ListPanel cursor;
	public int dirtyFlag;
	public MsnSession accountManager;
	public int mode;
	private String[][] entries;
	private int[] accountFlags;
	private int scrollPos;
	public int currentState;
	private BaseItem[] activeItems;
	private MessageQueue[] slotItems;
	private byte[] slotUsed;
	private int maxSlots;
	public PlatformLinker recordStore;
	public static int activeCount;
	public Vector items;
	private int[] activeStepTable;
	public int accountKind;
	private ChatBuffer menuItem;
	private String buffer;
	private Vector markers;
	private int[] boolChoices;
	public byte displayMode;
	private int stepIndex;
	private ListView canvasInfo;
	private int lastTime;
	private int lastSlotTime;
	private int selectedIndex;
	private int pendingOp;
	private int nextScreen;
	public Displayable currentScreen;
	public MenuCanvas canvas;
	public static final String[] keyLabels;
	public RecordStorage settings;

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
			int level = menuItem.level;
			Vector vector = menuItem.getEntries();
			String text = menuItem.text;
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
			menuItem.rebuild(sb.toString(), vector, level + 1);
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
			settings.showNextScreen(this);
		}

	}

	public final void processAction(int action, Component component) {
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
					if (canSend()) {
						canvas.bindKeyChar('\u0006', (byte)2);
						canvas.insertKey('\u00c9', 0);
					} else {
						canvas.unbindKey(6, (byte)2);
						canvas.unbindKey(201, (byte)1);
					}

					if (MsnSession.isAvailable(accounts[action])) {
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
				boolean online = accountManager.isOnline(accounts[action]);
				boolean available = MsnSession.isAvailable(accounts[action]);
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
			canvas.nameField = new TextField(LanguageStrings.uiLabels[65], RecordStorage.screens[accountKind].displayName, maxChars, 1);
			canvas.valueField = new TextField(LanguageStrings.uiLabels[66], 1 == RecordStorage.screens[accountKind].kind ? RecordStorage.screens[accountKind].entryValue : "", 255, 65536);
			canvas.form.append(canvas.nameField);
			canvas.form.append(canvas.valueField);
			if (currentState != 31) {
				canvas.optionGroup1 = new ChoiceGroup(LanguageStrings.uiLabels[67], 2);
				canvas.optionGroup1.append(LanguageStrings.xmsnLabels[9], null);
				if (1 == RecordStorage.screens[accountKind].kind) {
					canvas.optionGroup1.setSelectedIndex(1, true);
				} else {
					canvas.optionGroup1.setSelectedIndex(0, true);
				}

				canvas.form.append(canvas.optionGroup1);
				if (1 == accountKind) {
					canvas.optionGroup2 = new ChoiceGroup(LanguageStrings.uiLabels[103], 2);
					canvas.optionGroup2.append(LanguageStrings.uiLabels[103], null);
					canvas.optionGroup2.setSelectedIndex(0, 0 != RecordStorage.screens[accountKind].defaultColor);
					canvas.form.append(canvas.optionGroup2);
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
				canvas.optionGroup1 = new ChoiceGroup(LanguageStrings.xmsnLabels[0], 1);
				canvas.optionGroup1.append(LanguageStrings.xmsnLabels[1], null);
				canvas.optionGroup1.append(LanguageStrings.xmsnLabels[2], null);
				canvas.optionGroup1.append(LanguageStrings.xmsnLabels[3], null);
				canvas.optionGroup1.setSelectedIndex(1, true);
				canvas.form.append(canvas.optionGroup1);
				break;
			case 1:
				int length = canvas.optionGroup1.getString(canvas.optionGroup1.getSelectedIndex()).length();
				canvas.nameField = new TextField(LanguageStrings.xmsnLabels[6], "", 113 - length, 1);
				canvas.form.append(canvas.nameField);
				break;
			case 2:
				canvas.nameField = new TextField(LanguageStrings.xmsnLabels[7], "", 113, 1);
				canvas.form.append(canvas.nameField);
				break;
			case 3:
				canvas.nameField = new TextField(LanguageStrings.xmsnLabels[7], "", 113, 1);
				canvas.form.append(canvas.nameField);
				break;
			case 4:
				canvas.nameField = new TextField(LanguageStrings.uiLabels[191], "", 113, 1);
				canvas.form.append(canvas.nameField);
				break;
			case 5:
				nextScreen = 26;
				((Screen)canvas.form).setTitle(LanguageStrings.uiLabels[184]);
				canvas.nameField = new TextField(LanguageStrings.uiLabels[189], "", 64, 1);
				canvas.form.append(canvas.nameField);
				canvas.valueField = new TextField(LanguageStrings.uiLabels[186], "", 256, 0);
				canvas.form.append(canvas.valueField);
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
			canvas.optionGroup1 = new ChoiceGroup(null, 2);
			canvas.optionGroup1.append(LanguageStrings.uiLabels[178], null);
			canvas.optionGroup1.setSelectedIndex(0, false);
			canvas.form.append(canvas.optionGroup1);
			canvas.noteItem = new StringItem("", LanguageStrings.uiLabels[179], Item.PLAIN);
			canvas.form.append(canvas.noteItem);
			break;
		case 19:
			switch ((Integer)param) {
			case 6:
				((Screen)canvas.form).setTitle(LanguageStrings.xmsnLabels[31]);
				canvas.nameField = new TextField(LanguageStrings.xmsnLabels[30], "", 130, TextField.ANY);
				canvas.nameField.setString(accountManager.readLine());
				canvas.form.append(canvas.nameField);
			}
			break;
		case 20:
			String text = menuItem.text;
			Vector vector = menuItem.getEntries();
			((Screen)canvas.form).setTitle(LanguageStrings.uiLabels[63]);
			canvas.nameField = new TextField(LanguageStrings.uiLabels[64], "", 256, TextField.ANY);
			canvas.nameField.setString(applyEdits(text, vector));
			canvas.form.append(canvas.nameField);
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
			// Each stored entry takes four consecutive elements: name, value, value flag, option flag.
			int base = 4 * dirtyFlag;
			String name = (String)items.elementAt(base);
			String value = (String)items.elementAt(base + 1);
			String flagA = (String)items.elementAt(base + 2);
			String flagB = (String)items.elementAt(base + 3);
			canvas.nameField = new TextField(LanguageStrings.uiLabels[65], name, maxChars, 1);
			canvas.valueField = new TextField(LanguageStrings.uiLabels[66], flagA.compareTo("0") != 0 ? value : "", 255, 65536);
			canvas.form.append(canvas.nameField);
			canvas.form.append(canvas.valueField);
			canvas.optionGroup1 = new ChoiceGroup(LanguageStrings.uiLabels[67], 2);
			canvas.optionGroup1.append(LanguageStrings.xmsnLabels[9], null);
			canvas.optionGroup1.setSelectedIndex(1, true);
			canvas.form.append(canvas.optionGroup1);
			if (0 == accountKind) {
				canvas.optionGroup2 = new ChoiceGroup(LanguageStrings.uiLabels[103], 2);
				canvas.optionGroup2.append(LanguageStrings.uiLabels[103], null);
				canvas.optionGroup2.setSelectedIndex(0, flagB.compareTo("0") != 0);
				canvas.form.append(canvas.optionGroup2);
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

		for(int i = 0; i < RecordStorage.groupCount - 1; ++i) {
			String text;
			if (isEmptyOrDefault(text = entries[i][0])) {
				text = LanguageStrings.uiLabels[130];
			}

			cursor.setItem((byte)i, (byte)0, (byte)1, text);
		}

		if (AppUtil.screenState == 0 && RecordStorage.senaryStatus != 0 && !connected) {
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

		if (!autoSelect) {
			cursor.select((byte)RecordStorage.primaryStatus);
		} else {
			cursor.select((byte)activeCount);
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
		nextScreen = 31;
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
					int len = keyLabels[idx].length();
					String candidate;
					if ((candidate = symbols.toString().substring(i, i + len > symbols.length() ? symbols.length() : i + len).toLowerCase()).compareTo("(s)") == 0 && symbols.charAt(i + 1) == 'S') {
						candidate = candidate.toUpperCase();
					}

					if (0 == keyLabels[idx].compareTo(candidate)) {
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

		buffer = symbols.toString();
		int pos = 0;
		int n = 0;

		while((pos = buffer.indexOf('\uffff', pos)) >= 0) {
			int value;
			int packed = (value = ((Integer)found.elementAt(n)).intValue()) | pos << 8;
			markers.addElement(new Integer(packed));
			++pos;
			++n;
		}

		System.gc();
	}
}
