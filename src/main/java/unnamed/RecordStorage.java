package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Where all settings are saved*/

public final class RecordStorage {
	
	public static int maxEntries = 4;
	
	// Entry index that makes readRecordGroup return the whole record.
	public static int fullRecordEntry = maxEntries;
	
	public static int primaryStatus = 0;
	
	public static int reservedSetting = 8;

	// Number of fields stored per entry.
	public static int fieldsPerEntry = 5;

	private byte[] cipherKey = {0x4d, 0x63, 0x1f, 0x72, 0x08, 0x5a, 0x3b, 0x61, 0x17, 0x46, 0x2e, 0x09, 0x55, 0x70, 0x13, 0x3c};
	
	private int cipherOffset = 123;
	
	public static int secondaryStatus = 0;
	
	public static int tertiaryStatus = 0;
	public static int senaryStatus;
	public static int septenaryStatus;
	public static int quaternaryStatus;
	public static int quinaryStatus;
	
	// Currently displayed AccountForm.
	public static AccountForm currentScreen;
	// Array of AccountForm, that are the Accounts
	public static AccountForm screens[];
	
	// Saved primary-secondary contacts.
	public static String userData[] = null;
	public static String friendsData[] = null;
	
	private static boolean primaryDataFlag = false;
	private static boolean secondaryDataFlag = false;

	public RecordStorage()
	{
		RecordStorage.screens = new AccountForm[1];
	}

	// Does nothing if any account has a saved login;
	// otherwise shows the first screen.
	public final void showDefaultScreen()
	{
		for (int i = 0; i < screens.length; i++)
		{
			if (RecordStorage.screens[i].hasSavedLogin) {
				return;
			}
		}
		
		displayScreen(screens[0]);
	}

	/**
	 * Refreshes all the Account screens currently open
	 */
	public final void refreshScreens()
	{
		for (int i = 0; i < screens.length; i++)
		{
			if (RecordStorage.screens[i].hasSavedLogin) {
				screens[i].showMainMenu();
				screens[i].clearSelectionData();
			}
		}
		displayScreen(RecordStorage.screens[0]);
	}

	/**
	 * Writes default records if the record count is not 3, then loads the records.
	 * 
	 * @param dbName Name of the record store
	 * @return Result of loading the records.
	 */
	private boolean finishDb(String dbName)
	{
		boolean success = true;
		try
		{
			RecordStore recordStore = RecordStore.openRecordStore(dbName, true);
			
			if(recordStore.getNumRecords() != 3)
			{
				long loadSettings = System.currentTimeMillis();
				success = testRecordStore(recordStore);
				long endTime = System.currentTimeMillis();
			}

			long time = System.currentTimeMillis();
			success = loadRecords(recordStore);
			time = System.currentTimeMillis();
			recordStore.closeRecordStore();
		}
		catch (RecordStoreException localRecordStoreException) {}
		return success;
	}
	
	/**
	 * Loads the About images
	 */
	public static void loadAboutImages()
	{
		try
		{
			AppUtil.aboutWlm = Image.createImage("/res/WLM_About.png");
			AppUtil.aboutImage = Image.createImage("/res/about.png");
		}
		catch (IOException localIOException)
		{
			localIOException.printStackTrace();
		}
		finally
		{
			System.gc();
		}
	}
	
	/**
	 * Loads all images needed for the entire program.
	 */
	public static void loadImages()
	{
		try
		{			
			// Dereferences all About images in order for gc to be able to find them.
			AppUtil.aboutWlm = null;
			AppUtil.aboutImage = null;
			
			System.gc();
			AppUtil.resSheet = Image.createImage("/res/WLM_res.png");
			
			AppUtil.statusArrow = Image.createImage(AppUtil.resSheet, 0, 16, (int)((36.5f - 1.5f)), 20, Sprite.TRANS_NONE);;
			AppUtil.titleBar = Image.createImage(AppUtil.resSheet,0,0,AppUtil.resSheet.getWidth(), 14, Sprite.TRANS_NONE); // Gets title bar.
			AppUtil.separatorTall = Image.createImage(AppUtil.resSheet, 43, 16, 1, AppUtil.statusArrow.getHeight()+4, Sprite.TRANS_NONE);
			
			AppUtil.separator = Image.createImage(AppUtil.resSheet, 50 , 16, 1, 1+12+12+11, Sprite.TRANS_NONE);
			
			AppUtil.menuButton = Image.createImage(AppUtil.resSheet, 19, 55, 35 - 7, 23, Sprite.TRANS_NONE);
			
			AppUtil.powerButton = Image.createImage(AppUtil.resSheet, 16, 80, 35 - 1, 1+10+17, Sprite.TRANS_NONE);
			AppUtil.shiftButton = Image.createImage(AppUtil.resSheet, 0 , 55, 16, 16, Sprite.TRANS_NONE);
			
			AppUtil.clearButton = Image.createImage(AppUtil.resSheet, 0 , 80, 12, 25, Sprite.TRANS_NONE);
			AppUtil.statusButton = Image.createImage(AppUtil.resSheet, 54 + 1, 120, 74, 49, Sprite.TRANS_NONE);

			AppUtil.resSheet = null; // Allow upcoming gc to take take of release this memory.
			System.gc();
			AppUtil.statusSprite = new Sprite(Image.createImage("/res/status.png"), 17, 17);
			AppUtil.statusImage = Image.createImage("/res/status.png");
			AppUtil.emoticonsImage = Image.createImage("/res/emoticons.png");
			AppUtil.backgroundImage = Image.createImage("/res/WLM_BG_generic_128_xta.png");
			AppUtil.widthPx = AppUtil.backgroundImage.getWidth();
			
		}
		catch (IOException localIOException)
		{
				localIOException.printStackTrace();
		}
		finally
		{
			AppUtil.resSheet = null;
			System.gc();
		}
	}
	
	private String decryptString(byte[] data)
	{
		String result = null;
		try
		{
			DataCipher cipher = new DataCipher(cipherKey);
			byte[] plain = cipher.decryptWithIndex(cipherOffset, data);
			result = new String(plain, 1, plain.length - plain[0]);
		}
		catch (Exception localException) {}
		return result;
	}
	
	/**
	 * Reads an entry from record group 1 and saves its fields into the given group and position.
	 */
	public final void loadEntry(byte group, int entry)
	{
		Vector entryData = readRecordGroup((byte) 1, entry + 1);
		String displayName = (String)entryData.elementAt(0);

		String entryName = (String)entryData.elementAt(1);
		byte primaryCharacter = Byte.parseByte(entryData.elementAt(2).toString());
		byte secondaryCharacter = Byte.parseByte(entryData.elementAt(3).toString());
		saveEntry(group, entry, primaryCharacter, displayName, entryName, secondaryCharacter, (byte)0);
		
	}
	
	/**
	 * Selects and paints the corresponding status symbol of the first screen's account.
	 * 
	 * @param graph
	 */
	public static void paintStatusIcon(Graphics graph)
	{
		int clipX = 1;
		int clipY = 1;
		int lastCharFrameIndex = 19;
		// Defines a rectangle that defines a clipping region
		graph.setClip(0, 0, lastCharFrameIndex, lastCharFrameIndex);
		
		// Offsets the graphics context.
		graph.translate(clipX, clipY);
		// Defines a rectangle that defines a new clipping region to be set on the given offset context.
		graph.setClip(0, 5, lastCharFrameIndex - 2, lastCharFrameIndex - 2);
		
		byte presenceStatus = screens[0].accountManager.sessionState;
		
		if (presenceStatus == 2)
		lastCharFrameIndex = AccountForm.toSlotIndex(screens[0].accountManager.presenceCode);
		// Each status frame is 17 pixels wide.
		graph.drawImage(AppUtil.statusImage, 0 - 17 * lastCharFrameIndex, clipY+4, Graphics.LEFT | Graphics.TOP);
		
		//Reverse offsets.
		graph.translate(-clipX, -clipY);
		
	}


	/**
	 * Encrypt the given data.
	 * 
	 * @param data Raw Byte array of data passed to the method.
	 * @return An encrypted byte array which was the given parameter, else returns
	 *         itself if there's an exception in the encryption process.
	 */
	private byte[] encrypt(byte[] data)
	{
		int padding = 8 - data.length % 8;
		try
		{
			ByteArrayOutputStream stream = new ByteArrayOutputStream(data.length + 1);
			stream.write(padding);
			stream.write(data);
			data = stream.toByteArray();
			stream.close();
			DataCipher cipher = new DataCipher(cipherKey);
			data = cipher.encryptWithIndex(cipherOffset, data);
		}
		catch (Exception e)
		{
			new StringBuffer().append("Encrypt Content Error").append(e.getMessage()).toString();
		}
		return data;
	}

	/**
	 * Attempts to write the default records into the given record store.
	 * 
	 * @param store Given record store to attempt
	 * @return True if successful write attempt, else false.
	 */
	private boolean testRecordStore(RecordStore store)
	{
		boolean success = true;
		try
		{
			byte[] defaults = "0\u00020\u00020\u00020\u00020\u00020\u00020\u00021\u0002".getBytes();
			store.addRecord(defaults, 0, defaults.length);
			byte[] names = encrypt(
					"\u0002\u00020\u00020\u00020\u0002\u0002\u00020\u00020\u00020\u0002\u0002\u00020\u00020\u00020\u0002\u0002\u00020\u00020\u00020\u0002".getBytes());
			store.addRecord(names, 0, names.length);

			store.addRecord(names, 0, names.length);
		}
		catch (RecordStoreException localRecordStoreException)
		{
			success = false;
		}
		return success;
	}

	// Reads the serialized status record and returns it split into a vector.
	private Vector readStatusRecord()
	{
		Vector splitStr = null;
		try
		{
			byte[] activeEntryID = accessRecord(true, 1, null);
			String recordsStr = new String(activeEntryID, "UTF-8");
			splitStr = AppUtil.splitToVector(recordsStr, (char)2);
		}
		catch (UnsupportedEncodingException localUnsupportedEncodingException) {}
		return splitStr;
	}

	/**
	 * Reads a record group and splits it into Vector members. With entry -1 the
	 * first entry's fields are dropped; with an entry below maxEntries only that
	 * entry's fields are returned; otherwise all fields are returned.
	 */
	public final Vector readRecordGroup(byte group, int entry)
	{
		Vector records = new Vector(2);
		String recordStr = null;
		byte[] activeEntryID = null;
		Vector splitStr = new Vector(2);
		
		try
		{	
			activeEntryID = accessRecord(true, group+1, null);
			handleRecord(group, activeEntryID);
			recordStr = new String(activeEntryID, "UTF-8");
			
			splitStr = AppUtil.splitToVector(recordStr, (char)2);
			if (entry == -1)
			{
				splitStr.removeElementAt(0);
				
				splitStr.removeElementAt(0);
				splitStr.removeElementAt(0);
				splitStr.removeElementAt(0);
				splitStr.removeElementAt(0);
				records = splitStr;
				return records;
			}
			if (entry >= maxEntries) {
				records = splitStr;
				return records;
			}
			int beginIndex = entry * fieldsPerEntry;
			records.addElement(splitStr.elementAt(beginIndex));
			records.addElement(splitStr.elementAt(beginIndex + 1));
			records.addElement(splitStr.elementAt(beginIndex + 2));
			records.addElement(splitStr.elementAt(beginIndex + 3));
			records.addElement(splitStr.elementAt(beginIndex + 4));
		}
		catch (Exception localException) {}
		return records;
	}

	/**
	 * Shows the screen following the given one, if it has a saved login.
	 * 
	 * @param screen Screen whose successor should be shown.
	 */
	public final void setCurrentScreen(AccountForm screen)
	{
		int screenCount = screens.length;
		{
			int index = 0;
			// Finds the given screen in the screens array.
			for (; (index < screenCount) && (!screens[index].equals(screen)); index++) {}
			// The last screen (or a screen not found) wraps around to the first one.
			if (index >= screenCount - 1) {
				index = 0;
			} else {
				index++; // Otherwise: Move to the next screen.
			}
			if (screens[index].hasSavedLogin) {
				displayScreen(screens[index]);
			}
		}
	}

	/**
	 * Counts the screens that have a saved login.
	 * 
	 * @return Number of such screens.
	 */
	public static int countActiveScreens()
	{
		int screenCount = 0;
		for (int i = 0; i < 1; i++) {
			if (RecordStorage.screens[0].hasSavedLogin) {
				screenCount++;
			}
		}
		return screenCount;
	}

	public static boolean hasPrimaryData() {
		return primaryDataFlag;
	}

	/**
	 * Checks whether the first field of every entry in the record is empty.
	 * 
	 * @param recordData Raw record data.
	 * @return True if none of those fields holds data, else false.
	 */
	private static boolean isRecordEmpty(byte[] recordData)
	{
		boolean isEmpty = true;
		try
		{
			String str = new String(recordData, "UTF-8");

			String[] testArray = AppUtil.splitByChar(str, (char) 2);
			for (int i = 0; i < maxEntries * fieldsPerEntry; 
					i += fieldsPerEntry)
			{
				if (!testArray[i].equals("")) {
					isEmpty = false;
				}
			}
			return isEmpty;
		}
		catch (UnsupportedEncodingException localUnsupportedEncodingException) {}
		return isEmpty;
	}

	/**
	 * With a single screen, saves and closes the screen given by its display mode;
	 * otherwise saves and closes the first screen.
	 */
	public final void advanceScreen()
	{
		if (screens.length == 1)
		{
			saveAndCloseScreen(screens[0].displayMode);
			return;
		}
		if (saveAndCloseScreen(1))
		{
			return;
		}
		return;
	}

	/**
	 Shows the given screen, opens its settings menu and saves its entry.
	 @param screenId One-based index of the screen.
	 @return Returns True if the screen has a saved login and was saved.
	 */
	public final boolean saveAndCloseScreen(int screenId)
	{
		int index = screenId - 1;
		if (screens[index].hasSavedLogin)
		{
			displayScreen(screens[index]);

			screens[index].showSettingsMenu();

			// Store values in RecordStore.
			
			saveEntry((byte)screenId, -1, (byte) screens[index].mode, screens[index].displayName, screens[index].entryValue, (byte)screens[index].defaultColor, screens[index].encodingMode);

			return true;
		}
		return false;
	}
	
	/**
	 * Loads all the settings from the db
	 */
	private boolean loadRecords(RecordStore store)
	{
		boolean success = true;	
		byte[] records = null;
		try
		{
			records = store.getRecord(1);
			
			primaryStatus = records[0] - 48;
			tertiaryStatus = records[2] - 48;
			quinaryStatus = records[4] - 48;
			quaternaryStatus = records[6] - 48;
			secondaryStatus = records[8] - 48;
			senaryStatus = records[10] - 48;
			septenaryStatus = records[12] - 48;
			LanguageStrings.setLanguage((byte) (records[14] - 48));
			LanguageStrings.loadLanguage(LanguageStrings.getSelectedLanguage());

			String data = decryptString(store.getRecord(2));
			String str = new String(data.getBytes(), "UTF-8");
			userData = AppUtil.splitByChar(str, (char)2);
			data = decryptString(store.getRecord(3));
			str = new String(data.getBytes(), "UTF-8");
			friendsData = AppUtil.splitByChar(str, (char)2);
			
			secondaryDataFlag = false;
			primaryDataFlag = false;
			// Sets flags according to existent primary and secondary records respectively.
			for (int i = 0; i < (3 * fieldsPerEntry+1); i += fieldsPerEntry) {
				if (!friendsData[i].equals("")) {
					secondaryDataFlag = true;
				}
				if (!userData[i].equals("")) {
					primaryDataFlag = true;
				}
			}
			if (secondaryDataFlag || primaryDataFlag) {
				success = false;
			}
		}
		catch (RecordStoreException localRecordStoreException) {}
		catch (UnsupportedEncodingException localUnsupportedEncodingException) {}
		return success;
	}
	
	public final void saveEntry(byte group, int position, byte primaryCharacter, String displayName, String entryValue, byte primaryColor, byte secondaryCharacter)
	{
		if(primaryCharacter == 0)entryValue = "";
		StringBuffer idArray = new StringBuffer(32);
		Vector entries = readRecordGroup(group, fullRecordEntry);
	
		int adjustedPosition = (position+1)* fieldsPerEntry;
		entries.setElementAt(displayName,adjustedPosition);
		entries.setElementAt(entryValue,adjustedPosition+1);
		entries.setElementAt(String.valueOf(primaryCharacter),adjustedPosition+2);
		entries.setElementAt(String.valueOf(primaryColor),adjustedPosition+3);
		entries.setElementAt(String.valueOf(secondaryCharacter),adjustedPosition+4);
		
		int size = entries.size();
		for (int i = 0; i < size; i++)
		{
			Object element = entries.elementAt(i);
			if (element != null)
			{
				idArray.append((String)element).append((char)2);
			}
		}
		byte[] recordVal;
		try
		{
			recordVal = idArray.toString().getBytes("UTF-8");
		}
		catch (UnsupportedEncodingException localUnsupportedEncodingException)
		{
			recordVal = idArray.toString().getBytes();
		}
		accessRecord(false, group+1, recordVal);
		handleRecord(group, recordVal);
	}
	
	/**
	 * Writes the given status values and the loaded language into the status record.
	 */
	public final void saveStatusRecord(byte primaryStatus, byte secondaryStatus, byte oldTertiaryStatus, byte unusedVal, byte senaryStatus, byte septenaryStatus, byte unusedVal2)
	{
		StringBuffer fourthIndex = new StringBuffer(40);
		byte newTertiaryStatus = (byte) LanguageStrings.getLoadedLanguage();
		fourthIndex.append(String.valueOf(primaryStatus)).append((char)2).append(String.valueOf(secondaryStatus)).append((char)2).append(String.valueOf(oldTertiaryStatus)).append((char)2).append(String.valueOf(unusedVal)).append((char)2).append(String.valueOf(senaryStatus)).append((char)2).append(String.valueOf(septenaryStatus)).append((char)2).append(String.valueOf(unusedVal2)).append((char)2).append(String.valueOf(newTertiaryStatus)).append((char)2);
		byte[] oldRecordValue = fourthIndex.toString().getBytes();
		accessRecord(false, 1, oldRecordValue);
	}
	
	public final void loadStatusRecord()
	{
		Vector statusRecord = readStatusRecord();
		byte savedFirst = Byte.parseByte(statusRecord.elementAt(0).toString());
		byte savedSecond = Byte.parseByte(statusRecord.elementAt(1).toString());
		byte savedThird = Byte.parseByte(statusRecord.elementAt(2).toString());
		byte savedFourth = Byte.parseByte(statusRecord.elementAt(3).toString());
		byte savedFifth = Byte.parseByte(statusRecord.elementAt(4).toString());
		byte savedSixth = Byte.parseByte(statusRecord.elementAt(5).toString());
		byte savedSeventh = Byte.parseByte(statusRecord.elementAt(6).toString());
		saveStatusRecord(savedFirst, savedSecond, savedThird, savedFourth, savedFifth, savedSixth, savedSeventh);
	}
	
	public final void setStatus(byte target, byte value)
	{
		Vector statusRecord = readStatusRecord();
		
			if (target == 1)
			{
				primaryStatus = value;
			}
			else
			{
				tertiaryStatus = value;
			}

		byte savedThird = Byte.parseByte(statusRecord.elementAt(2).toString());
		byte savedFourth = Byte.parseByte(statusRecord.elementAt(3).toString());
		byte savedFifth = Byte.parseByte(statusRecord.elementAt(4).toString());
		byte savedSixth = Byte.parseByte(statusRecord.elementAt(5).toString());
		byte savedSeventh = Byte.parseByte(statusRecord.elementAt(6).toString());
		saveStatusRecord((byte)primaryStatus, (byte)tertiaryStatus, savedThird, savedFourth, savedFifth, savedSixth, savedSeventh);
	}
	
	/**
	 Assigns currentScreen to the given AccountForm object, if it is on a different screen then the current one. Must be a member of the screens array.
	 @param screen AccountForm object to set as the current screen
	 */
	private static void displayScreen(AccountForm screen)
	{
		// If its the same screen, nothing to do!
		if (currentScreen == screen) return;
		currentScreen = screen;
		currentScreen.updateUnreadState();
		AppUtil.display.setCurrent(currentScreen.canvas);
	}

	
	/**
	 * Loads the images and settings and creates the account screens.
	 */

	public final void initScreens()
	{	
		loadImages();
		LanguageStrings.setLanguage(0);
		LanguageStrings.setLanguage(1);
		long time = System.currentTimeMillis();
	
		
		finishDb("");
		long endTime = System.currentTimeMillis();
		RecordStorage.screens[0] = new AccountForm(AppManager.midlet, this, (byte) 1);
		RecordStorage.currentScreen = RecordStorage.screens[0];
		
		for (int i = screens.length-1; i >= 0; i--)
		{
			RecordStorage.screens[i].initialize();
		}

	}
	
	private static void handleRecord(int side, byte[] recordVal)
	{
		switch (side)
		{
		case 1: 
			primaryDataFlag = !isRecordEmpty(recordVal);
			break;
		}
	}
	
	/**
	 Safely opens the default record store and either reads or writes specified data from or to it.
	 @param isReading Boolean value stating if the given action is a read operation
	 @param recordId ID number of the record to read or write.
	 @param data (Used only when writing a new value) The byte record data to write to the specified id.
	 @return The value read from the given id (null if it was a write transaction or was unsuccessful)
	 */
	private final byte[] accessRecord(boolean isReading, int recordId, byte[] data)
	{
		RecordStore recordStore = null;
		byte[] returnVal = null;
		try
		{
			recordStore = RecordStore.openRecordStore("", true);
			if (isReading)
			{
				returnVal = recordStore.getRecord(recordId);
				if (recordId != 1) {
					String recStr = decryptString(returnVal);
					returnVal = recStr.getBytes();
				}
			}
			else
			{
				// Encrypt the new data
				if (recordId != 1) {
					data = encrypt(data);
				}
				recordStore.setRecord(recordId, data, 0, data.length);
			}
			recordStore.closeRecordStore();
		}
		catch (Exception localException) {}
		return returnVal;
	}
}
