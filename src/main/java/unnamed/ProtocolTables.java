/*
 * Holds five static string tables of tag names and loads them into a new WbxmlParser as code pages
 * 0 to 4, one table per page. Many entries join a tag name and a fixed value in one string, such
 * as "c:status=success", so one entry covers both. The writer factory returns a writer with no
 * tables attached.
 */
package unnamed;

import java.io.IOException;

// Token tables of the protocol's tag namespaces, indexed by code page.
public abstract class ProtocolTables
{
    /**
     * Page 0 holds the names with the "c:" prefix.
     */
    public static final String[] messagingTags;
    public static final String[] contactTags;
    public static final String[] sipTags;
    public static final String[] inboxTags;
    public static final String[] sessionTags;
    
    /**
     * Each table is bound to a fixed page number. Swapping two calls would make tags of those
     * pages resolve to the other table's names.
     */
    public static WbxmlParser buildTagTable() throws IOException {
        final WbxmlParser parser = new WbxmlParser();
        parser.setTagTable(0, ProtocolTables.messagingTags);
        parser.setTagTable(1, ProtocolTables.contactTags);
        parser.setTagTable(2, ProtocolTables.sipTags);
        parser.setTagTable(3, ProtocolTables.inboxTags);
        parser.setTagTable(4, ProtocolTables.sessionTags);
        return parser;
    }
    
    /**
     * Unlike buildTagTable, this sets no tag tables on the writer.
     */
    public static WbxmlWriter newTagWriter() throws IOException {
        return new WbxmlWriter();
    }
    
    static {
        // The null entries keep later strings at their positions, so removing or reordering any
        // entry shifts every later name to a different index.
        messagingTags = new String[] { "c:id", "c:changenumber", "c:service=", "c:service=passport", "c:service=alerts", "c:service=mobilemyservices", "c:service=mycontacts", "c:service=myprofile", "c:service=messaging", "c:service=myinbox", "c:genresponse=always", "c:genresponse=never", "c:genresponse=faultonly", "c:selectednodecount", "c:status=success", "c:status=failure", "c:select", "c:select=/", "c:basechangenumber", "c:cpid", "c:hotmail=True", null, "c:status=synchronize", "c:genresponse=faultorfailure", "c:document=/content/folder[@id=", "c:status=duplicateblue", "c:subject", "c:previouschangenumber", "c:type=3des", "c:objectid", "c:method=message", "c:method=invite", "c:method=refer", "c:method=notification", "c:contenttype=text/xml", "c:status=notprovisioned", "c:status=notauthorized", "c:nid", "c:contenttype=text/mime", "c:emailaddress", "c:status=passwordreset", "c:hotmail=False", "c:messenger=True", "c:messenger=False", "c:method", "c:length", "c:keepalive=True", "c:status=infected", "c:status=incomplete" };
        // Page 1 holds the "mc:" names, with runs of null where no name is assigned.
        contactTags = new String[] { "mc:id", "mc:changenumber", "mc:presenceupdates=True", "mc:presenceupdates=False", "mc:mobileenabled=True", "mc:mobileenabled=False", null, null, null, "mc:cat=home", "mc:cat=work", "mc:cat=mobile", "mc:select=/mycontacts/*[@id=", null, null, null, "mc:status=offline", "mc:status=online", "mc:status=busy", "mc:status=be-right-back", "mc:status=away", "mc:status=on-the-phone", "mc:status=out-to-lunch", "mc:select=/myprofile/profile[@id=", "mc:select=/myprofile/quickmessage[@id=", "mc:mobilelogin=True", "mc:mobilelogin=False", "mc:select=/myprofile/quickmessage", "mc:propertyupdates=True", "mc:propertyupdates=False", "mc:select=/myprofile/profile" };
        // Page 2 holds the "sip:" names, and the long null run keeps the status names at their
        // later positions.
        sipTags = new String[] { "sip:id", "sip:changenumber", null, null, null, null, null, null, null, null, null, null, null, null, "sip:status=success", "sip:status=failure", "sip:status=offline", "sip:status=online", "sip:status=busy", "sip:status=be-right-back", "sip:status=away", "sip:status=on-the-phone", "sip:status=out-to-lunch", "sip:status=expired", "sip:status=trying", "sip:status=ringing", "sip:mobilelogin=True", "sip:mobilelogin=False", "sip:presenceupdates=all", "sip:presenceupdates=filtered", "sip:status=newregistration", "sip:select=/messaging/call[@id=" };
        // Page 3 holds the "mi:" names for folder and message selection, read flags and byte
        // ranges.
        inboxTags = new String[] { "mi:first", "mi:count", "mi:selectednodecount", "mi:status=success", "mi:status=failure", "mi:id", "mi:changenumber", "mi:select", "mi:select=/myinbox/folder", "mi:select=/myinbox/message[@id=", "mi:select=/myinbox/message[@grpid=", "mi:select=/myinbox/folder[@id=", "mi:markasread=True", "mi:markasread=False", null, "mi:totalchars", "mi:totalbytes", "mi:type=to", "mi:trunc=1", "mi:trunc=0", null, null, "mi:type=cc", "mi:type=bcc", "mi:max", "mi:appendoriginalmsg=True", "mi:appendoriginalmsg=False", "mi:startbyte", "mi:endbyte", "mi:status=incomplete" };
        // Page 4 holds the "ss:" names and is the shortest table, with no gaps.
        sessionTags = new String[] { "ss:header", "ss:binary=True", "ss:binary=False", "ss:size", "ss:sessioninitiationonly=True", "ss:sessioninitiationonly=False" };
    }
}
