/*
 * Holds the localized string tables, each read by TextUtils.readResourceText and split on the "%#"
 * separator. A language index of 1, 2 or 3 picks a row of the path tables below, and row 0 is
 * blank. setLanguage resolves 0 from the device locale. loadUiLabels reads just the UI labels,
 * loadLanguage reloads every label table, and loadHelp reads the help pages.
 */
package app.ui;

public final class Strings
{
	/**
	 * Stays -1 until setLanguage runs; AppController.start treats it as no choice made.
	 */
	private static int langIndex = -1;
	/**
	 * Keeps the argument as given, so 0 stays 0 here while langIndex holds the resolved language.
	 */
	private static int savedLang = 0;
	public static String[][] helpText = null;
	public static String uiLabels [] = null;
	public static String xmsnLabels [] = null;
	public static String errorMessages [] = null;
	public static String languageNames [] = null;
	public static String popIdStrings [] = null;
	public static String cannedMessages [] = null;
	
	private static final String [][] helpTexts =
		{// help title [0], help message [1]
			{ "", "" },
			// English
			{ "/lang/HelpTitle_en.txt", "/lang/HelpMsg_en.txt" },
			// Traditional Chinese
			{ "/lang/HelpTitle_tw.txt", "/lang/HelpMsg_tw.txt" },
			// Spanish
			{ "/lang/HelpTitle_sp.txt", "/lang/HelpMsg_sp.txt" }
		};

	// UI label [0], XMSN label [1], error message [2], languages [3],
	// UIPOPID [4], CannedMessage [5]
	private static final String [][] labelTable =
		{
			{ "", "", "", "", "", ""},
			// English
			{ "/lang/UILabelStr_en.txt", "/lang/XMSNLabel_en.txt",
				"/lang/errMsg_en.txt", "/lang/Languages_en.txt",
				"/lang/UIPopIDStr_en.txt", "/lang/CannedMessage_en.txt" },
			// Traditional Chinese
			{ "/lang/UILabelStr_tw.txt", "/lang/XMSNLabel_tw.txt",
				"/lang/errMsg_tw.txt", "/lang/Languages_tw.txt",
				"/lang/UIPopIDStr_tw.txt", "/lang/CannedMessage_tw.txt" },
			// Spanish
			{ "/lang/UILabelStr_sp.txt", "/lang/XMSNLabel_sp.txt",
				"/lang/errMsg_sp.txt", "/lang/Languages_sp.txt",
				"/lang/UIPopIDStr_sp.txt", "/lang/CannedMessage_sp.txt" }
		};

	public static void loadLanguage(int language)
	{
		// Each table is nulled with a System.gc() call between steps, so old arrays can be
		// reclaimed before the new resources are read.
		uiLabels = null;
		System.gc();
		xmsnLabels = null;
		System.gc();
		errorMessages = null;
		System.gc();
		languageNames = null;
		System.gc();
		popIdStrings = null;
		System.gc();
		System.gc();
		loadUiLabels(language);
		xmsnLabels = TextUtils.splitByDelimiter(TextUtils.readResourceText(labelTable[language][1], language), "%#");
		System.gc();
		errorMessages = TextUtils.splitByDelimiter(TextUtils.readResourceText(labelTable[language][2], language), "%#");
		System.gc();
		languageNames = TextUtils.splitByDelimiter(TextUtils.readResourceText(labelTable[language][3], language), "%#");
		System.gc();
		popIdStrings = TextUtils.splitByDelimiter(TextUtils.readResourceText(labelTable[language][4], language), "%#");
		System.gc();
		cannedMessages = TextUtils.splitByDelimiter(TextUtils.readResourceText(labelTable[language][5], language), "%#");
		System.gc();
	}

	public static void loadUiLabels(int language)
	{
		uiLabels = TextUtils.splitByDelimiter(TextUtils.readResourceText(labelTable[language][0], language), "%#");
		System.gc();
	}

	public static void loadHelp(int language)
	{
		helpText = null;
		System.gc();
		// helpText[0] holds the split title resource and helpText[1] the split message, both for
		// the given language row.
		helpText = new String[2][];
		helpText[0] = TextUtils.splitByDelimiter(TextUtils.readResourceText(helpTexts[language][0], language), "%#");
		helpText[1] = TextUtils.splitByDelimiter(TextUtils.readResourceText(helpTexts[language][1], language), "%#");
		System.gc();
	}

	public static void releaseXmsnLabels()
	{
		xmsnLabels = null;
		System.gc();
	}

	public static void releaseHelp()
	{
		helpText = null;
		System.gc();
	}

	public static void setLanguage(int lang)
	{
		langIndex = lang;
		savedLang = lang;
		// 0 picks the language from the device locale
		if (0 == lang)
		{
			String locale = System.getProperty("microedition.locale");
			// Example: "en-US" gives 1, while "zh-TW" or a null locale gives 2; index 3 is reached
			// only by passing 3 directly.
			if (locale != null && !locale.startsWith("zh-HK") && locale.startsWith("en"))
			{
				langIndex = 1;
			} else
			{
				langIndex = 2;
			}
		}
	}

	public static int getLanguage()
	{
		return langIndex;
	}

	public static int getSavedLanguage()
	{
		return savedLang;
	}
}
