package app.ui;

import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import chat.net.DataSession;
import chat.net.Message;

public final class ChatController implements CommandListener, ItemStateListener {
   private MenuBuilder session;
   private int pageSize = 10;
   private boolean busy = false;
   private String pendingText;
   private Dialog  menuDialog;
   private Displayable currentScreen = null;
   private Vector pendingList = null;
   private boolean busy2 = false;
   public static int selectedIndex = -1;
   private boolean firstRun = true;
   private boolean exiting = false;
   private boolean buddyListShown = false;
   byte defaultType;
   private RecordStore2 settings;
   private Slot[] entries;
   private int bytesRead;
   private int bytesWritten;
   private byte[] keyCodes = {
      1, 4, 6, 7, 8, 9, 2
   };
   private int currentState;
   private int previousState;
   public MainCanvas canvas;
   private Navigator activeForm;
   private ChatListView chatList;
   private ChatListView activeEditor;
   private int selection;
   private BackgroundWorker cannedStore;
   protected DataSession session2;
   private int activeContact = -1;
   private Vector[] answerVectors;
   private Vector[] historyLists;
   private boolean[] dirtyFlags;
   private String[] answerTexts;
   private Vector[] answerItems;
   private int maxLength = 128;
   private int[] charCounts;
   private int[] contactIds;
   private Vector cannedList;
   private Message[] contacts2;
   private byte[] contactFlags;
   private int[] contactOrder;
   protected String brandUrl = "";
   protected int brandIndex = 0;
   private int cursorStart;
   private int cursorEnd;
   public static String[] charityTags = {"*9mil", "*acs", "*bgca", "*care", "*help", "*hsus", "*komen", "*red+u", "*mssoc",
         "*naf", "*one", "*oxfam", "*sierra", "*unicef", "*wwf"};
   private void buildForm(Object data) {
      canvas.form = new Form("");
      canvas.form.addCommand(canvas.okCommand);
      canvas.form.addCommand(canvas.cancelCommand);
      canvas.form.setCommandListener(this);
      canvas.form.setItemStateListener(this);
      switch (currentState) {
      case 14:
         int l1 = (bytesRead == 0) ? 102 : 105;
         int l2 = (bytesRead == 0) ? 32 : 64;
         canvas.form.setTitle(Labels.uiLabels[l1]);
         canvas.inputField = new TextField(Labels.uiLabels[65], RecordStore2.records[bytesRead].valueText, l2, 1);
         canvas.secondaryInput = new TextField(Labels.uiLabels[66], (RecordStore2.records[bytesRead].hasValue == 1) ? RecordStore2.records[bytesRead].savedText : "", 255, 65536);
         canvas.form.append(canvas.inputField);
         canvas.form.append(canvas.secondaryInput);
         if (currentState != 31) {
            canvas.optionGroup = new ChoiceGroup(Labels.uiLabels[67], 2);
            canvas.optionGroup.append(Labels.xmsnLabels[9], null);
            canvas.optionGroup.setSelectedIndex(0, true);
            canvas.form.append(canvas.optionGroup);
            if (bytesRead == 1) {
               canvas.optionGroupB = new ChoiceGroup(Labels.uiLabels[103], 2);
               canvas.optionGroupB.append(Labels.uiLabels[103], null);
               canvas.optionGroupB.setSelectedIndex(0, RecordStore2.records[bytesRead].optionFlag != 0);
               canvas.form.append(canvas.optionGroupB);
            }
         }
         break;
      case 15:
      case 26:
         canvas.form.setTitle(Labels.uiLabels[8]);
         Integer i1 = (Integer)data;
         if (i1 != null) {
            switch (i1.intValue()) {
            case 0:
               canvas.optionGroup = new ChoiceGroup(Labels.xmsnLabels[0], Choice.EXCLUSIVE);
               canvas.optionGroup.append(Labels.xmsnLabels[1], null);
               canvas.optionGroup.append(Labels.xmsnLabels[2], null);
               canvas.optionGroup.append(Labels.xmsnLabels[3], null);
               canvas.optionGroup.setSelectedIndex(1, true);
               canvas.form.append(canvas.optionGroup);
               break;
            case 1:
               int l = canvas.optionGroup.getString(canvas.optionGroup.getSelectedIndex()).length();
               canvas.inputField = new TextField(Labels.xmsnLabels[6], "", 113 - l, 1);
               canvas.form.append(canvas.inputField);
               break;
            case 2:
               canvas.inputField = new TextField(Labels.xmsnLabels[7], "", 113, 1);
               canvas.form.append(canvas.inputField);
               break;
            case 3:
               canvas.inputField = new TextField(Labels.xmsnLabels[7], "", 113, 1);
               canvas.form.append(canvas.inputField);
               break;
            case 4:
               canvas.inputField = new TextField(Labels.uiLabels[191], "", 113, 1);
               canvas.form.append(canvas.inputField);
               break;
            case 5:
               previousState = 26;
               canvas.form.setTitle(Labels.uiLabels[184]);
               canvas.inputField = new TextField(Labels.uiLabels[189], "", 64, 1);
               canvas.form.append(canvas.inputField);
               canvas.secondaryInput = new TextField(Labels.uiLabels[186], "", 256, 0);
               canvas.form.append(canvas.secondaryInput);
               canvas.form.removeCommand(canvas.okCommand);
               canvas.deleteCommand = new Command(Labels.uiLabels[72], Command.SCREEN, 1);
               canvas.form.addCommand(canvas.deleteCommand);
               break;
            }
         }
         break;
      case 18:
         canvas.form.setTitle(Labels.uiLabels[47]);
         canvas.infoItem = new StringItem(Labels.uiLabels[42], "");
         canvas.hintItem = new StringItem("", (String)data);
         canvas.form.append(canvas.infoItem);
         canvas.form.append(canvas.hintItem);
         canvas.optionGroup = new ChoiceGroup(null, Choice.MULTIPLE);
         canvas.optionGroup.append(Labels.uiLabels[178], null);
         canvas.optionGroup.setSelectedIndex(0, false);
         canvas.form.append(canvas.optionGroup);
         canvas.hintItem = new StringItem("", Labels.uiLabels[179], StringItem.PLAIN);
         canvas.form.append(canvas.hintItem);
         break;
      case 19:
         switch ((Integer)data) {
         case 6:
            canvas.form.setTitle(Labels.xmsnLabels[31]);
            canvas.inputField = new TextField(Labels.xmsnLabels[30],"", 130, 0);
            canvas.inputField.setString(pendingText);
            canvas.form.append(canvas.inputField);
            break;
         default:
            break;
         }
         break;
      case 20:
         String startText = chatList.getText();
         Vector startExpanded = chatList.getEntries();
         canvas.form.setTitle(Labels.uiLabels[63]);
         canvas.inputField = new TextField(Labels.uiLabels[64], "", 256, 0);
         canvas.inputField.setString(expandMarkers(startText, startExpanded));
         canvas.form.append(canvas.inputField);
         break;
      case 32:
      case 35:
         int l5 = (bytesRead == 0) ? 102 : 105;
         int l6 = (bytesRead == 0) ? 32 : 64;
         canvas.form.setTitle(Labels.uiLabels[l5]);
         // the canned list holds four strings per entry
         int base = 4 * bytesWritten;
         String s1 = (String)cannedList.elementAt(base);
         String s2 = (String)cannedList.elementAt(base + 1);
         String s3 = (String)cannedList.elementAt(base + 2);
         String s4 = (String)cannedList.elementAt(base + 3);
         canvas.inputField = new TextField(Labels.uiLabels[65], s1, l6, 1);
         canvas.secondaryInput = new TextField(Labels.uiLabels[66], (s3.compareTo("0") != 0) ? s2 : "", 255, 65536);
         canvas.form.append(canvas.inputField);
         canvas.form.append(canvas.secondaryInput);
         canvas.optionGroup = new ChoiceGroup(Labels.uiLabels[67], 2);
         canvas.optionGroup.append(Labels.xmsnLabels[9], null);
         canvas.optionGroup.setSelectedIndex(0, s3.compareTo("0") != 0);
         canvas.form.append(canvas.optionGroup);
         if (bytesRead == 0) {
            canvas.optionGroupB = new ChoiceGroup(Labels.uiLabels[103], 2);
            canvas.optionGroupB.append(Labels.uiLabels[103], null);
            canvas.optionGroupB.setSelectedIndex(0, s4.compareTo("0") != 0);
            canvas.form.append(canvas.optionGroupB);
         }
         try {
            Thread.sleep(500);
         } catch(Exception exn) {}
         break;
      }
      currentScreen = canvas.form;
      AppHost.getDisplay().setCurrent(canvas.form);
   }
   private String expandMarkers(String msg, Vector exp) {
      if (exp.size() == 0) {
         return msg;
      }
      StringBuffer wp = new StringBuffer(msg);
      int offset =  0;
      int initialSize = wp.length();
      // markers are replaced from the last one back, so earlier positions stay valid
      for(int i = exp.size() - 1; i >= 0; i--) {
         // each entry packs the text position in bits 8-15 and the symbol code in bits 0-7
         int n = ((Integer)exp.elementAt(i)).intValue();
         int j = ((n >> 8) & 0xff) + offset;
         boolean isKey = msg.charAt(j) == '\ufefe';
         n = n & 0xff;
         if (wp.length() > j) {
            wp.deleteCharAt(j);
         }
         if (!isKey) {
            if (n == 69 && defaultType == 1) {
                if (initialSize > j) {
                    wp.insert(j, '\n');
                }
                continue;
            }
            for (int k = 0; k < emoticonCodes.length; k++) {
               if (n == emoticonCodes[k]) {
                  if (initialSize > j) {
                     wp.insert(j, emoticonTexts[k]);
                  }
                  break;
               }
            }
         }else {
            wp.insert(j, charityTags[n]);
         }
      }
      return wp.toString();
   }
   private void insertSymbol(int idx) {
      if (idx >= emoticonCodes.length) {
         return;
      }
      int pos =  chatList.getSelectionStart();
      Vector exp = chatList.getEntries();
      String body = chatList.getText();
      int insertAt =  -1;
      // shift the markers at or after the cursor one place to the right
      for (int i = 0; i < exp.size(); i++) {
         int n =  ((Integer)exp.elementAt(i)).intValue();
         int ofs =  (n >> 8) & 0xff;
         if (ofs >= pos) {
            if (insertAt < 0) {
               insertAt = i;
            }
            ofs++;
            n =  (n & ~0xff00) | ofs << 8;
            exp.setElementAt(new Integer(n), i);
         }
      }
      int placeholder =  pos << 8 | idx;
      if (insertAt < 0) {
         exp.addElement(new Integer(placeholder));
      }else {
         exp.insertElementAt(new Integer(placeholder), insertAt);
      }
      StringBuffer buf =  new StringBuffer(body);
      buf.insert(pos, '\uffff');
      chatList.setContent(buf.toString(), exp, pos + 1);
   }
   private int allocateSlot() {
      for (int i = 0; i < contactFlags.length; i++) {
         if (contactFlags[i] == 0) {
            contactFlags[i] = 1;
            return i;
         }
      }
      return -1;
   }
   private Vector findEntries(String name) {
      Vector result =  new Vector(2);
      final int size = contacts2.length;
      for (int i = 0; i < size; i++) {
         Message info =  contacts2[i];
         if (info != null && info.name.compareTo(name) == 0) {
            result.addElement(info);
         }
      }
      return result;
   }
   private boolean hasActiveEntry(String name) {
      if (contacts2 ==  null) {
         return false;
      }
      final int size =  contacts2.length;
      for (int i = 0; i < size; i++) {
         Message info =  contacts2[i];
         if (info !=  null && info.name.compareTo(name) == 0 && info.isActive()) {
            if (session2.countFor(info) > 1) {
               continue;
            }
            return true;
         }
      }
      return false;
   }
   private Vector findEntriesIgnoreCase(String name) {
      Vector result = new Vector(2);
      final int size = contactFlags.length;
      for (int i = 0; i < size; i++) {
         if (contactFlags[i] == 1 && contacts2[i] != null && contacts2[i].name.toLowerCase().equals(name.toLowerCase())) {
            result.addElement(contacts2[i]);
         }
      }
      return result;
   }
   private void handleKey(char code, byte mode) {
      switch (code) {
      case '\u0001':
      case '\u00e9':
         boolean sOnline = (code == '\u0001') ? hasSelectedSlot() : true;
         if (firstRun && sOnline) {
            int combined = AppHost.combineCode(code, mode);
            Integer iAux = new Integer(combined);
            handleCommand(50, iAux);
            firstRun = false;
         }else {
            exiting = true;
            firstRun = true;
            try {
               if (null != session2) {
                  session2.setStatus(true, code == '\u0001');
               }
               if (null != session2 && ('\u00e9' == code || '\u0001' == code)) {
                  session2.flush();
               }
            }catch (Exception ex) {
               ex.toString();
            }
            try {
               if (null != session2) {
                  while (session2.hasPending()) {
                     Thread.sleep(1000);
                  }
               }
            }catch(InterruptedException iex) {
               iex.toString();
            }
            AppController.shutdown();
         }
         return;
      case '\f':
         if (mode == 0) {
            firstRun = false;
         }
         if (firstRun && hasSelectedSlot()) {
            int combined = AppHost.combineCode(code, mode);
            Integer iAux = new Integer(combined);
            handleCommand(36, iAux);
            firstRun = false;
         }else {
            firstRun = true;
            session2.setStatus(false, true);
            Message[] con = contacts2;
            final int cSize = contacts2.length;
            for (int i = 0; i < cSize; i++) {
               contactFlags[i] = 0;
               con[i] = null;
               contactOrder[i] = 0;
            }
            byte netStatus = session2.getState();
            if (netStatus == 2) {
               handleEvent((byte)26, (Object)null);
            }else {
               menuDialog.dismiss();
               settings.clear();
               handleCommand(31, (Object)null);
               AppHost.getDisplay().setCurrent(canvas);
            }
            if (brandIndex == 0) {
               brandUrl = "";
            }
            if (canvas != null) {
               canvas.cursorVisible = false;
            }
         }
      break;
      case '\u0013':
      case '\u00cc':
         if (code == '\u00cc') {
            if (activeForm != null) {
               cursorStart = activeForm.getCursorX();
               cursorEnd = activeForm.getCursorY();
            }
         }
         if (firstRun) {
            int sel = activeForm.getCursorX();
            if (currentState == 26) {
               for (int i = 0; i < contacts2.length; i++) {
                  if (contactFlags[i] == 1 && contacts2[i] == entries[sel]) {
                     activeContact = i;
                     break;
                  }
               }
            }
            firstRun = false;
            String dst =  null;
            if (session2.isConnected()) {
               dst = Labels.errorMessages[56];
            }else {
               dst = Labels.uiLabels[61];
            }
            menuDialog.show((byte)10, 0x03E4, Labels.uiLabels[60], dst, AppHost.combineCode('\u0403', (byte)1), AppHost.combineCode('\u0404', (byte)4), null);
            handleCommand(currentState, (Object)null);
            break;
         }
         firstRun = true;
         if (null != answerVectors[activeContact]) {
            answerVectors[activeContact].removeAllElements();
            answerVectors[activeContact] =  null;
         }
         if (null != historyLists[activeContact]) {
            historyLists[activeContact].removeAllElements();
            historyLists[activeContact] =  null;
         }
         dirtyFlags[activeContact] = false;
         if (answerItems[activeContact] != null) {
            answerItems[activeContact].removeAllElements();
         }
         answerTexts[activeContact] = null;
         charCounts[activeContact] = 0;
         contactIds[activeContact] = -1;
         cannedStore.remove(contacts2[activeContact]);
         if (null != entries) {
            for (int i = 0; i < entries.length; i++) {
               if (contacts2[activeContact] ==  entries[i]) {
                  entries[i] =  null;
                  break;
               }
            }
         }
         contactOrder[activeContact] = 0;
         contactFlags[activeContact] = 0;
         contacts2[activeContact] = null;
         handleCommand(15, (Object)null);
         break;
      default:
      }
   }
}
