/*
 * Loads the UI text of one language from bundled text resources into public static string arrays,
 * splitting each resource on the "%#" separator through AppUtil. The language code picks a row of
 * the path tables: 0 for the English files and 1 for the Taiwan files. initLanguage records the
 * requested language and, for values above 1, resolves it from the device locale to 0 or 1. The
 * loaders take the code as a parameter. They null the old arrays and call System.gc around each
 * read.
 */
package msn;

public final class LanguageResources
{
   /**
    * The row index is the language code. Columns 0 to 5 map in order to uiLabels, xmsnLabels,
    * errorStrings, languageNames, popIdStrings and cannedMessages.
    */
   private static final String[][] resourcePaths =
   {
      {
         "/lang/UILabelStr_en.txt",
         "/lang/XMSNLabel_en.txt",
         "/lang/errMsg_en.txt",
         "/lang/Languages_en.txt",
         "/lang/UIPopIDStr_en.txt",
         "/lang/CannedMessage_en.txt",
      },
      {
         "/lang/UILabelStr_tw.txt",
         "/lang/XMSNLabel_tw.txt",
         "/lang/errMsg_tw.txt",
         "/lang/Languages_tw.txt",
         "/lang/UIPopIDStr_tw.txt",
         "/lang/CannedMessage_tw.txt",
      },
   };
   /**
    * Each language row holds the help titles in column 0 and the help messages in column 1, read
    * into helpContents[0] and helpContents[1].
    */
   private static final String[][] helpPaths =
   {
      {
         "/lang/HelpTitle_en.txt",
         "/lang/HelpMsg_en.txt",
      },
      {
         "/lang/HelpTitle_tw.txt",
         "/lang/HelpMsg_tw.txt",
      }
   };
   
   public static String helpContents[][] = null;
   public static String uiLabels[] = null;
   public static String xmsnLabels[] = null;
   public static String errorStrings[] = null;
   public static String languageNames[] = null;
   public static String popIdStrings[] = null;
   public static String cannedMessages[] = null;
   
   private static int languageId;
   /**
    * Holds the raw value passed to initLanguage, such as 2, while languageId holds the resolved 0
    * or 1.
    */
   private static int requestedLanguage;
   
   public static int getLanguage() { return languageId; }
   public static int getRequestedLanguage() { return requestedLanguage; }
   
   public static void loadHelp(int languageCode)
   {
      // The old help arrays are released before the new ones are read. languageCode must be 0 or
      // 1, or indexing helpPaths throws.
      helpContents = null;
      System.gc();
      helpContents = new String[2][];
      helpContents[0] = AppUtil.splitWithSeparator(AppUtil.readResource(helpPaths[languageCode][0], languageCode), "%#");
      helpContents[1] = AppUtil.splitWithSeparator(AppUtil.readResource(helpPaths[languageCode][1], languageCode), "%#");
      System.gc();
   }
   
   public static void loadAllStrings(int languageCode)
   {
      // cannedMessages is not nulled in this block; only the last read below replaces it.
      uiLabels = null; System.gc();
      xmsnLabels = null; System.gc();
      errorStrings = null; System.gc();
      languageNames = null; System.gc();
      popIdStrings = null; System.gc();
      System.gc();
      
      loadUiLabels(languageCode);
      xmsnLabels = AppUtil.splitWithSeparator(AppUtil.readResource(resourcePaths[languageCode][1], languageCode), "%#"); System.gc();
      errorStrings = AppUtil.splitWithSeparator(AppUtil.readResource(resourcePaths[languageCode][2], languageCode), "%#"); System.gc();
      languageNames = AppUtil.splitWithSeparator(AppUtil.readResource(resourcePaths[languageCode][3], languageCode), "%#"); System.gc();
      popIdStrings = AppUtil.splitWithSeparator(AppUtil.readResource(resourcePaths[languageCode][4], languageCode), "%#"); System.gc();
      cannedMessages = AppUtil.splitWithSeparator(AppUtil.readResource(resourcePaths[languageCode][5], languageCode), "%#"); System.gc();
   };
   
   public static void loadUiLabels(int languageCode)
   {
      uiLabels = AppUtil.splitWithSeparator(AppUtil.readResource(resourcePaths[languageCode][0], languageCode), "%#"); System.gc();
   }
   
   public static void initLanguage(int language)
   {
      languageId = language;
      requestedLanguage = language;
      
      // values above 1 pick the language from the device locale
      if (language > 1)
      {
         // A locale of "en-US" gives 0. "zh-HK", or any locale not starting with "en", gives 1.
         String uiLocale = System.getProperty("microedition.locale");
         if (uiLocale.startsWith("zh-HK"))
         {
            languageId = 1;
         }
         else if (uiLocale.startsWith("en"))
         {
            languageId = 0;
         }
         else
         {
            languageId = 1;
         }
      }
   }
   
   public static void clearHelp()
   {
      helpContents = null;
      System.gc();
   }
   public static void clearXmsnLabels()
   {
      xmsnLabels = null;
      System.gc();
   }
}
