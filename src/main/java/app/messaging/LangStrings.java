/*
 * Holds the UI text in public static arrays, loaded from per-language resource files under /lang.
 * Row 0 of each path table lists the _en files and row 1 the _tw files, so the index passed to
 * loadStrings, loadLabels and loadHelp must be 0 or 1, such as the value from getLanguage after
 * setLanguage has run. Each file is read with Utils.readResourceText and split on "%#" into one
 * array entry per string. releaseHelp and releaseMessages drop help text and message labels again.
 */
package app.messaging;

public final class LangStrings
{
	/**
	 * Resolved row into the path tables, 0 or 1 once setLanguage has run.
	 */
	private static int langIndex;
	/**
	 * The language value as given, kept unresolved so getLanguageSetting can report a choice above
	 * 1.
	 */
	private static int langPref;
	private static final String[][] helpStrings = {
			new String[] { "/lang/HelpTitle_en.txt",
					"/lang/HelpMsg_en.txt" },
			new String[] { "/lang/HelpTitle_tw.txt",
					"/lang/HelpMsg_tw.txt" } };
	private static final String[][] labelStrings = {
			new String[] { "/lang/UILabelStr_en.txt",
					"/lang/XMSNLabel_en.txt",
					"/lang/errMsg_en.txt",
					"/lang/Languages_en.txt",
					"/lang/UIPopIDStr_en.txt",
					"/lang/CannedMessage_en.txt" },
			new String[] { "/lang/UILabelStr_tw.txt",
					"/lang/XMSNLabel_tw.txt",
					"/lang/errMsg_tw.txt",
					"/lang/Languages_tw.txt",
					"/lang/UIPopIDStr_tw.txt",
					"/lang/CannedMessage_tw.txt" } };
	public static String[][] helpText = (String[][]) null;
	public static String[] labelText = (String[]) null;
	public static String[] labelMsgs = (String[]) null;
	public static String[] errorMsgs = (String[]) null;
	public static String[] languages = (String[]) null;
	public static String[] popIds = (String[]) null;
	public static String[] cannedMessages = (String[]) null;

	public static void loadStrings(int i)
	{
		// Old arrays are dropped before the new ones are read so only one language set is held at
		// a time; cannedMessages is not cleared here but is replaced below.
		labelText = (String[]) null;
		System.gc();
		labelMsgs = (String[]) null;
		System.gc();
		errorMsgs = (String[]) null;
		System.gc();
		languages = (String[]) null;
		System.gc();
		popIds = (String[]) null;
		System.gc();
		System.gc();
		loadLabels(i);
		labelMsgs = Utils
				.splitByString(
						Utils.readResourceText(labelStrings[i][1], i),
						"%#");
		System.gc();
		errorMsgs = Utils
				.splitByString(
						Utils.readResourceText(labelStrings[i][2], i),
						"%#");
		System.gc();
		languages = Utils
				.splitByString(
						Utils.readResourceText(labelStrings[i][3], i),
						"%#");
		System.gc();
		popIds = Utils.splitByString(Utils.readResourceText(labelStrings[i][4], i),
				"%#");
		System.gc();
		cannedMessages = Utils.splitByString(Utils.readResourceText(labelStrings[i][5], i),
				"%#");
		System.gc();
	}

	public static void loadLabels(int i)
	{
		labelText = Utils.splitByString(Utils.readResourceText(labelStrings[i][0], i),
				"%#");
		System.gc();
	}

	public static void loadHelp(int i)
	{
		helpText = (String[][]) null;
		System.gc();
		// helpText[0] holds the split title file and helpText[1] the split message file.
		helpText = new String[2][];
		helpText[0] = Utils.splitByString(Utils
				.readResourceText(helpStrings[i][0], i),
				"%#");
		helpText[1] = Utils.splitByString(Utils
				.readResourceText(helpStrings[i][1], i),
				"%#");
		System.gc();
	}

	public static void releaseMessages()
	{
		labelMsgs = null;
		System.gc();
	}

	public static void releaseHelp()
	{
		helpText = (String[][]) null;
		System.gc();
	}

	public static void setLanguage(int lang)
	{
		langIndex = lang;
		langPref = lang;

		// Any value above 1 picks from the device locale: for example "en-US" gives 0, while
		// "zh-HK", any other locale or no locale gives 1.
		if (lang > 1)
		{
			String locale = System.getProperty("microedition.locale");

			if (locale != null && !locale.startsWith("zh-HK") && locale.startsWith("en"))
				langIndex = 0;
			else
				langIndex = 1;
		}
	}

	public static int getLanguage()
	{
		return langIndex;
	}

	public static int getLanguageSetting()
	{
		return langPref;
	}
}
