/*
 * Holds five private string tables, one for each prefix family (c:, mc:, sip:, mi:, ss:), and
 * registers them on a freshly made WbxmlParser under the numbers 0 to 4 in buildTable. The
 * position of each entry is fixed by its place in the array literal, so inserting or removing an
 * entry shifts every later one. buildTable hands the same static array objects to each parser it
 * builds. createParser is separate and returns a WbxmlWriter with no tables attached here.
 */
package unnamed;

/** Builds the MSN Messenger token tables */
public abstract class TokenTables
{
    /**
     * Table 0. The single null entry keeps the strings after it at their positions, so it has to
     * stay in place rather than be removed.
     */
    private static String[] contactTokens
    = { "c:id",
        "c:changenumber",
        "c:service=",
        "c:service=passport",
        "c:service=alerts",
        "c:service=mobilemyservices",
        "c:service=mycontacts",
        "c:service=myprofile",
        "c:service=messaging",
        "c:service=myinbox",
        "c:genresponse=always",
        "c:genresponse=never",
        "c:genresponse=faultonly",
        "c:selectednodecount",
        "c:status=success",
        "c:status=failure",
        "c:select",
        "c:select=/",
        "c:basechangenumber",
        "c:cpid",
        "c:hotmail=True",
        null,
        "c:status=synchronize",
        "c:genresponse=faultorfailure",
        "c:document=/content/folder[@id=",
        "c:status=duplicateblue",
        "c:subject",
        "c:previouschangenumber",
        "c:type=3des",
        "c:objectid",
        "c:method=message",
        "c:method=invite",
        "c:method=refer",
        "c:method=notification",
        "c:contenttype=text/xml",
        "c:status=notprovisioned",
        "c:status=notauthorized",
        "c:nid",
        "c:contenttype=text/mime",
        "c:emailaddress",
        "c:status=passwordreset",
        "c:hotmail=False",
        "c:messenger=True",
        "c:messenger=False",
        "c:method",
        "c:length",
        "c:keepalive=True",
        "c:status=infected",
        "c:status=incomplete"
      };
    
    /**
     * Table 1. The runs of null hold positions, so the category, status and select strings after
     * them keep their indexes.
     */
    private static String[] myContactsTokens
    = { "mc:id",
        "mc:changenumber",
        "mc:presenceupdates=True",
        "mc:presenceupdates=False",
        "mc:mobileenabled=True",
        "mc:mobileenabled=False",
        null,
        null,
        null,
        "mc:cat=home",
        "mc:cat=work",
        "mc:cat=mobile",
        "mc:select=/mycontacts/*[@id=",
        null,
        null,
        null,
        "mc:status=offline",
        "mc:status=online",
        "mc:status=busy",
        "mc:status=be-right-back",
        "mc:status=away",
        "mc:status=on-the-phone",
        "mc:status=out-to-lunch",
        "mc:select=/myprofile/profile[@id=",
        "mc:select=/myprofile/quickmessage[@id=",
        "mc:mobilelogin=True",
        "mc:mobilelogin=False",
        "mc:select=/myprofile/quickmessage",
        "mc:propertyupdates=True",
        "mc:propertyupdates=False",
        "mc:select=/myprofile/profile"
        
      };
    
    /**
     * Table 2. The twelve nulls after the first two entries fill positions 2 to 13, which puts
     * sip:status=success at 14 and sip:status=failure at 15, the same positions as
     * c:status=success and c:status=failure in table 0.
     */
    private static String[] sipTokens
    = { "sip:id",
        "sip:changenumber",
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        "sip:status=success",
        "sip:status=failure",
        "sip:status=offline",
        "sip:status=online",
        "sip:status=busy",
        "sip:status=be-right-back",
        "sip:status=away",
        "sip:status=on-the-phone",
        "sip:status=out-to-lunch",
        "sip:status=expired",
        "sip:status=trying",
        "sip:status=ringing",
        "sip:mobilelogin=True",
        "sip:mobilelogin=False",
        "sip:presenceupdates=all",
        "sip:presenceupdates=filtered",
        "sip:status=newregistration",
        "sip:select=/messaging/call[@id="
      };
    
    /**
     * Table 3. Its status strings sit at positions 3 and 4, not 14 and 15, so positions are local
     * to each table and are not shared across tables.
     */
    private static String[] myInboxTokens
    = { "mi:first",
        "mi:count",
        "mi:selectednodecount",
        "mi:status=success",
        "mi:status=failure",
        "mi:id",
        "mi:changenumber",
        "mi:select",
        "mi:select=/myinbox/folder",
        "mi:select=/myinbox/message[@id=",
        "mi:select=/myinbox/message[@grpid=",
        "mi:select=/myinbox/folder[@id=",
        "mi:markasread=True",
        "mi:markasread=False",
        null,
        "mi:totalchars",
        "mi:totalbytes",
        "mi:type=to",
        "mi:trunc=1",
        "mi:trunc=0",
        null,
        null,
        "mi:type=cc",
        "mi:type=bcc",
        "mi:max",
        "mi:appendoriginalmsg=True",
        "mi:appendoriginalmsg=False",
        "mi:startbyte",
        "mi:endbyte",
        "mi:status=incomplete"
      };
    
    /**
     * Table 4, the shortest and with no placeholders, where ss:binary=True and ss:binary=False
     * take positions 1 and 2.
     */
    private static String[] sessionTokens
    = { "ss:header",
        "ss:binary=True",
        "ss:binary=False",
        "ss:size",
        "ss:sessioninitiationonly=True",
        "ss:sessioninitiationonly=False"
      };
    
    /**
     * Each table is passed with a fixed number from 0 to 4. Keep each number paired with its
     * table. A new WbxmlParser is built on every call.
     */
    public static WbxmlParser buildTable()
    {
        // initialise MSN Messenger tags
        WbxmlParser result = new WbxmlParser();
        // Swapping the numbers in two of these calls would register each array under the other's
        // number.
        result.setTagTable(0, contactTokens);
        result.setTagTable(1, myContactsTokens);
        result.setTagTable(2, sipTokens);
        result.setTagTable(3, myInboxTokens);
        result.setTagTable(4, sessionTokens);
        return result;
    }
    
    /**
     * Makes a new WbxmlWriter on every call, and sets no token table on it here.
     */
    public static WbxmlWriter createParser()
    {
        WbxmlWriter parser = new WbxmlWriter();
        return parser;
    }
}
