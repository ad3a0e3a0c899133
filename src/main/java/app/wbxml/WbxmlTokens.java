/*
 * Supplies the string tables of five code pages and registers them, as pages 0 to 4, in a new
 * TokenTable. Within a table, an entry's array position is its token number, and the hex comments
 * mark those positions. Many entries join a name and a fixed value, so a single token stands for
 * both, while null entries leave a token number with no string. newWriter only constructs a
 * WbxmlWriter and does not give it a table.
 */
package app.wbxml;

public abstract class WbxmlTokens
{
    /**
     * Page 0 runs from token 0x00 to 0x30, with a null gap at 0x15. Inserting or removing a line
     * shifts every later token number, so new entries belong at the end.
     */
    private static String[] contactsTokens = {
        "c:id",                 // 0x00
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
        "c:status=failure",     // 0x0f
        
        "c:select",
        "c:select=/",
        "c:basechangenumber",
        "c:cpid",
        "c:hotmail=True",
        null,
        "c:status=synchronize",
        "c:genresponse=faultorfailure",
        "c:document=/content/folder[@id=", // 0x18
        "c:status=duplicateblue",
        "c:subject",
        "c:previouschangenumber",
        "c:type=3des",
        "c:objectid",
        "c:method=message",
		"c:method=invite",
		"c:method=refer",
		"c:method=notification", // 0x21
		"c:contenttype=text/xml",
		"c:status=notprovisioned",
		"c:status=notauthorized",
		"c:nid",
		"c:contenttype=text/mime",
		"c:emailaddress",
		"c:status=passwordreset",
		"c:hotmail=False",
		"c:messenger=True", // 0x2a
		"c:messenger=False",
		"c:method",
		"c:length",
		"c:keepalive=True",
		"c:status=infected",
		"c:status=incomplete"
    };

    /**
     * Page 1 runs from 0x00 to 0x1e; 0x06 to 0x08 and 0x0d to 0x0f have no string, so the status
     * group starts at 0x10.
     */
    private static String[] mobileContactsTokens = {
        "mc:id",                // 0x00
        "mc:changenumber",
        "mc:presenceupdates=True",
        "mc:presenceupdates=False",
        "mc:mobileenabled=True",
        "mc:mobileenabled=False",
        null,
        null,
        
        null,                   // 0x08
        "mc:cat=home",
        "mc:cat=work",
        "mc:cat=mobile",
        "mc:select=/mycontacts/*[@id=",
        null,
        null,
        null,
        
        "mc:status=offline",     // 0x10
        "mc:status=online",
        "mc:status=busy",
        "mc:status=be-right-back",
        "mc:status=away",
        "mc:status=on-the-phone",
        "mc:status=out-to-lunch",
        "mc:select=/myprofile/profile[@id=",

        "mc:select=/myprofile/quickmessage[@id=", // 0x18
        "mc:mobilelogin=True",
        "mc:mobilelogin=False",
        "mc:select=/myprofile/quickmessage",
        "mc:propertyupdates=True",
        "mc:propertyupdates=False",
        "mc:select=/myprofile/profile"
    };

    /**
     * Page 2 runs from 0x00 to 0x1f; everything from 0x02 to 0x0d is empty, which places the
     * status values at 0x0e and up.
     */
    private static String[] sipTokens = {
        "sip:id",                // 0x00
        "sip:changenumber",
        null,
        null,
        null,
        null,
        null,
        null,
        
        null,                   // 0x08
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
     * Page 3 runs from 0x00 to 0x1d, with gaps at 0x0e, 0x14 and 0x15; the trailing comma adds no
     * entry.
     */
    private static String[] inboxTokens = {
        "mi:first",				// 0x00
        "mi:count",
        "mi:selectednodecount",
        "mi:status=success",
        "mi:status=failure",
        "mi:id",
        "mi:changenumber",
        "mi:select",
        
        "mi:select=/myinbox/folder", // 0x08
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
        "mi:status=incomplete",
    };
    
    /**
     * Page 4 holds tokens 0x00 to 0x05.
     */
    private static String[] sessionTokens = {
        "ss:header",				// 0x00
        "ss:binary=True",
        "ss:binary=False",
        "ss:size",
        "ss:sessioninitiationonly=True",
        "ss:sessioninitiationonly=False"
    };

    /**
     * Returns a fresh writer on each call; it still needs setOutput before flushOutput can write
     * anywhere.
     */
    public static WbxmlWriter newWriter() {
        final WbxmlWriter writer = new WbxmlWriter();

        return writer;
    }

    /**
     * Creates a new token table initialized with the web service tokens.
     */
    public static TokenTable createTokenTable() 
    {
        // Each call builds a new TokenTable from the same five static arrays, numbered in the
        // order listed.
        final TokenTable tokenTable = new TokenTable();
        tokenTable.addPage(0, contactsTokens);
        tokenTable.addPage(1, mobileContactsTokens);
        tokenTable.addPage(2, sipTokens);
        tokenTable.addPage(3, inboxTokens);
        tokenTable.addPage(4, sessionTokens);
        
        return tokenTable;
    }
}
