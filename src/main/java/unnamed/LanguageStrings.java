package unnamed;

public final class LanguageStrings {

	private static final String[][] helpFileNames = {{"/lang/HelpTitle_en.txt","/lang/HelpMsg_en.txt"},{"/lang/HelpTitle_tw.txt","/lang/HelpMsg_tw.txt"}};

	/**
	 Array containing help titles and texts in currently selected language. (Element zero series of Strings, element 1 series of Strings)
	 */
	public static String[][] helpTexts = null;
	private static final String[][] labelFileNames = {{"/lang/UILabelStr_en.txt","/lang/XMSNLabel_en.txt","/lang/errMsg_en.txt"},
			{"/lang/UILabelStr_tw.txt","/lang/XMSNLabel_tw.txt","/lang/errMsg_tw.txt"}};

	private static int loadedLanguage;
	public static String[] uiLabels = null;
	
	private static int selectedLanguage; // 0 for English, 1 for Traditional Chinese

	public static String[] xmsnLabels = null;
	public static String[] errorMessages = null;

	// Labels for language choices.
	public static final String languageNames[][] = {
	{"English","Chinese (Traditional)","Chinese (Simplified)","Thai","Auto"},
	{"","","","",""},new String[0],new String[0],};
	// Button labels.
	public static final String buttonLabels[][] = {
	{"","Accept","Reject","","Back","Help","Accept","Decline"},
	{"","","","","","","",""},new String[0],new String[0]};

	public static int getSelectedLanguage() {
		return LanguageStrings.selectedLanguage;
	}

	public static int getLoadedLanguage() {
		return LanguageStrings.loadedLanguage;
	}

	private static void loadErrorMessages(int language) {
		String text = (new ResourceReader()).readResource(labelFileNames[language][2], language);
		errorMessages = AppUtil.splitByString(text, "%#");
		System.gc();
	}

	/**
	 Loads the Help text for the corresponding language.

	 @param language Language index corresponding to the currently used language strings, so such as 0 corresponds to english etc.
	 */
	public static void loadHelp(int language) {
		clearHelp(); // Any current help array is basically garbage collected.
		ResourceReader reader = new ResourceReader();

		helpTexts = new String[2][]; // Prepare for new array.
		helpTexts[0] = AppUtil.splitByString(reader.readResource(helpFileNames[language][0], language), "%#");
		helpTexts[1] = AppUtil.splitByString(reader.readResource(helpFileNames[language][1], language), "%#");
		System.gc();
	}

	public static void loadLanguage(int language) {
		clearAll();
		loadUiLabels(language);
		loadXmsnLabels(language);
		loadErrorMessages(language);
	}

	public static void loadUiLabels(int language) {
		String text = (new ResourceReader()).readResource(labelFileNames[language][0], language);
		uiLabels = AppUtil.splitByString(text, "%#");
		System.gc();
	}

	private static void loadXmsnLabels(int language) {
		String text = (new ResourceReader()).readResource(labelFileNames[language][1], language);
		xmsnLabels = AppUtil.splitByString(text, "%#");
		System.gc();
	}

	public static void setLanguage(int language) {
		selectedLanguage = language;
		LanguageStrings.loadedLanguage = language;
		// Values above 1 pick the language from the device locale.
		if (language > 1) {
			try
			{
				String defaultLanguage = AppUtil.getMidlet().getAppProperty("DefaultLanguage");
			}
			catch (Throwable localThrowable) {}
			String languageCode = System.getProperty("microedition.locale");
			if(languageCode != null && (!languageCode.startsWith(""))&&(languageCode.startsWith(""))) {
				selectedLanguage = 0;
			}
			else {
				selectedLanguage = 1;
			}
		}
	}

	/**
	 Manually clears / dereferences any Error messages array so the that memory will be cleared.
	 */
	public static void clearErrorMessages()
	{
		errorMessages = null;
		System.gc();
	}
	
	/**
	 Manually clears / dereferences any Help text array so the that memory will be cleared.
	 */
	public static void clearHelp()
	{
		helpTexts = null;
		System.gc();
	}

	private static void clearAll() {
		clearUiLabels();
		clearXmsnLabels();
		clearErrorMessages();
		System.gc();
	}

	private static void clearUiLabels() {
		uiLabels = null;
		System.gc();
	}

	public static void clearXmsnLabels() {
		xmsnLabels = null;
		System.gc();
	}
}
