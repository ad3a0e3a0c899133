/*
 * Reads contacts from an XML-like stream of tags into PIM Contact items, and writes a single PIM
 * item out as vCard 2.1 text. Reading pulls events from a Slot reader. parseContacts finds each
 * vCard element, and parseCard maps each child tag name to a Contact field id. It then hands the
 * reader to a per-field parser, which consumes events up to that field's end tag and adds the
 * value to a Contact created from the given list. Names of tags, flags or fields the list does not
 * take are gathered in the shared static table unsupportedNames, which each parseContacts call
 * replaces. Writing walks the list's supported fields for one item, builds every line in a buffer
 * and writes the buffer to the stream with one call, encoded in the given charset.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.pim.Contact;
import javax.microedition.pim.ContactList;
import javax.microedition.pim.Event;
import javax.microedition.pim.FieldFullException;
import javax.microedition.pim.PIMException;
import javax.microedition.pim.PIMItem;
import javax.microedition.pim.PIMList;
import javax.microedition.pim.ToDo;

import org.bouncycastle.util.encoders.Base64;

/**
 * Every member is static, and the one mutable static, unsupportedNames, is shared by all parsing
 * calls, so two parses running at once would write into the same table.
 */
public final class VCardCodec {
    /**
     * Holds the names of tags, flags and fields that parsing met but did not store. Each name is
     * both key and value, so a name seen many times leaves one entry. Every field parser below
     * writes to it.
     */
    private static Hashtable unsupportedNames;

    /**
     * Reads events until the end of the document or the closing addressBook tag, and returns one
     * Contact per vCard start tag, in document order. Other start tags are not skipped as a whole,
     * so their child events pass through this same loop and a vCard nested inside them is still
     * found. Each Contact is created from contactList and filled by parseCard; commit is not
     * called here. With no vCard elements the result is an empty array.
     */
    public static Contact[] parseContacts(Slot reader, ContactList contactList) throws PIMException {
        // A fresh table per call, so names recorded by an earlier parse do not carry over into
        // this one.
        unsupportedNames = new Hashtable();
        Vector contacts = new Vector();

        boolean done = false;
        do {
            int eventType = reader.next();
            switch (eventType) {
                case 2: // start tag
                    if ("vCard".equals(reader.getName())) {
                        Contact contact = contactList.createContact();
                        // parseCard consumes events through the vCard end tag, so this loop
                        // resumes after the whole card.
                        parseCard(reader, contactList, contact);
                        contacts.addElement(contact);
                    }
                    break;
                case 1: // end of document
                    done = true;
                    break;
                case 3: // end tag
                    // Only the closing addressBook tag stops reading here; end tags of any other
                    // element are passed over.
                    if ("addressBook".equals(reader.getName())) {
                        done = true;
                    }
                    break;
            }
        } while (!done);

        // copyInto fills the typed array in the order the contacts were added.
        Contact[] result = new Contact[contacts.size()];
        contacts.copyInto(result);
        return result;
    }

    /**
     * Fills one Contact from the children of a vCard element, stopping at the vCard end tag or the
     * end of the document. Each child start tag is matched by exact, case-sensitive name to a
     * Contact field id, and the matching per-field parser then advances the reader through that
     * field's own content. A name with no field id is either CATEGORY or is recorded in
     * unsupportedNames. Any child tags of an unmatched element are then met by this loop as start
     * tags and recorded as well.
     */
    private static void parseCard(Slot reader, ContactList contactList, Contact contact) throws PIMException {
        // Passes event 2 and the name vCard to require, the same tag parseContacts has just
        // matched, before any further event is read.
        reader.require(2, null, "vCard");
        boolean done = false;
        do {
            int eventType = reader.next();
            switch (eventType) {
                case 2: // start tag
                    String fieldName = reader.getName();
                    // -1 marks a name that maps to no Contact field and sends it to the CATEGORY
                    // or unsupported branch below.
                    int fieldId = -1;
                    if ("N".equals(fieldName)) fieldId = Contact.NAME;            // 106
                    else if ("FN".equals(fieldName)) fieldId = Contact.FORMATTED_NAME; // 105
                    else if ("TEL".equals(fieldName)) fieldId = Contact.TEL;           // 115
                    else if ("ADR".equals(fieldName)) fieldId = Contact.ADDR;          // 100
                    else if ("EMAIL".equals(fieldName)) fieldId = Contact.EMAIL;       // 103
                    else if ("UID".equals(fieldName)) fieldId = Contact.UID;           // 117
                    else if ("URL".equals(fieldName)) fieldId = Contact.URL;           // 118
                    else if ("FA".equals(fieldName)) fieldId = Contact.FORMATTED_ADDR; // 104
                    else if ("NICKNAME".equals(fieldName)) fieldId = Contact.NICKNAME; // 107
                    else if ("BDAY".equals(fieldName)) fieldId = Contact.BIRTHDAY;     // 101
                    else if ("TITLE".equals(fieldName)) fieldId = Contact.TITLE;       // 116
                    else if ("PHOTO".equals(fieldName)) fieldId = Contact.PHOTO;       // 110
                    else if ("NOTE".equals(fieldName)) fieldId = Contact.NOTE;         // 108
                    else if ("ORG".equals(fieldName)) fieldId = Contact.ORG;           // 109
                    else if ("REV".equals(fieldName)) fieldId = Contact.REVISION;      // 114
                    else if ("CLASS".equals(fieldName)) fieldId = Contact.CLASS;       // 102

                    if (fieldId != -1) {
                        try {
                            // Both attributes are read now, while the reader still sits on the
                            // field's start tag, because the field parser moves the reader onward.
                            // Either is null when absent, and a null encoding makes decodeValue
                            // return the text unchanged.
                            String encoding = reader.getAttributeValue(null, "ENCODING");
                            String charset = reader.getAttributeValue(null, "CHARSET");
                            // Structured fields (N, ADR, EMAIL, TEL, BDAY, PHOTO) get parsers that
                            // walk child tags for flags and parts; single-text fields are read
                            // with one nextText call.
                            switch (fieldId) {
                                case Contact.NAME:           // 106
                                    parseNameField(reader, contactList, contact, encoding, charset);
                                    break;
                                case Contact.FORMATTED_ADDR: // 104
                                case Contact.FORMATTED_NAME: // 105
                                case Contact.NICKNAME:       // 107
                                case Contact.NOTE:           // 108
                                case Contact.ORG:            // 109
                                case Contact.PHOTO_URL:      // 111
                                case Contact.PUBLIC_KEY_STRING: // 113
                                case Contact.TITLE:          // 116
                                case Contact.UID:            // 117
                                case Contact.URL:            // 118
                                    parseStringField(reader, contactList, contact, fieldId, fieldName, encoding, charset);
                                    break;
                                case Contact.ADDR:           // 100
                                    parseAddrField(reader, contactList, contact, encoding, charset);
                                    break;
                                case Contact.BIRTHDAY:       // 101
                                    parseBirthdayField(reader, contactList, contact);
                                    break;
                                case Contact.CLASS:          // 102
                                    parseClassField(reader, contactList, contact, fieldName, encoding, charset);
                                    break;
                                case Contact.EMAIL:          // 103
                                    parseEmailField(reader, contactList, contact, encoding, charset);
                                    break;
                                case Contact.PUBLIC_KEY:     // 112
                                    parsePublicKeyField(reader, contactList, contact, fieldId, fieldName, encoding, charset);
                                    break;
                                case Contact.PHOTO:          // 110
                                    parsePhotoField(reader, contactList, contact);
                                    break;
                                case Contact.REVISION:       // 114
                                    parseRevisionField(reader, contactList, contact, fieldName, encoding, charset);
                                    break;
                                case Contact.TEL:            // 115
                                    parseTelField(reader, contactList, contact, encoding, charset);
                                    break;
                            }
                        } catch (FieldFullException fullException) {
                        }
                        // A FieldFullException from an add call drops that value without recording
                        // it as unsupported. This break also keeps every recognized field out of
                        // the CATEGORY check below.
                        break;
                    }
                    // CATEGORY has no Contact field id, so it is handled apart from the field
                    // switch and never reaches unsupportedNames.
                    if ("CATEGORY".equals(fieldName)) {
                        parseCategoryField(reader, contactList, contact);
                    } else {
                        unsupportedNames.put(fieldName, fieldName);
                    }
                    break;
                case 1: // end of document
                    done = true;
                    break;
                case 3: // end tag
                    // End tags of elements nested in unmatched tags end up here and are passed
                    // over; only vCard ends the card.
                    if ("vCard".equals(reader.getName())) {
                        done = true;
                    }
                    break;
            }
        } while (!done);
    }

    // --- ADR ---
    private static void parseAddrField(Slot reader, ContactList contactList, Contact contact,
            String encoding, String charset) {
        // Collects one ADR element. Each child tag is either an attribute flag the list supports
        // for ADR, which is ORed into attrs, or an address part whose decoded text is stored at
        // its Contact index. All parts are gathered until the ADR end tag and added as one
        // string-array value at the end, so a part given twice keeps the later text.
        boolean done = false;
        int attrs = 0;
        // Sized by the list; each part index is checked with isSupportedArrayElement before
        // anything is stored at it.
        String[] address = new String[contactList.stringArraySize(Contact.ADDR)];  // 100
        do {
            int eventType = reader.next();
            switch (eventType) {
                case 2: // start tag
                    String name = reader.getName();
                    int attrFlag = attributeFlag(name);
                    // The flag test comes first, so a name that attributeFlag knows and the list
                    // supports for ADR is taken as a flag. A known flag the list rejects falls
                    // through to the part lookup and, finding no index, is recorded as
                    // unsupported.
                    if (attrFlag == 0 || !contactList.isSupportedAttribute(Contact.ADDR, attrFlag)) {
                        int idx = -1;
                        if ("COUNTRY".equals(name)) idx = Contact.ADDR_COUNTRY;       // 6
                        else if ("EXTRA".equals(name)) idx = Contact.ADDR_EXTRA;      // 1
                        else if ("LOCALITY".equals(name)) idx = Contact.ADDR_LOCALITY; // 3
                        else if ("POBOX".equals(name)) idx = Contact.ADDR_POBOX;      // 0
                        else if ("PCODE".equals(name)) idx = Contact.ADDR_POSTALCODE; // 5
                        else if ("REGION".equals(name)) idx = Contact.ADDR_REGION;    // 4
                        else if ("STREET".equals(name)) idx = Contact.ADDR_STREET;    // 2
                        if (idx == -1 || !contactList.isSupportedArrayElement(Contact.ADDR, idx)) {
                            unsupportedNames.put(name, name);
                            // This break leaves the switch, not the loop, so the rejected tag's
                            // text and end tag arrive as later events and are ignored.
                            break;
                        }
                        // Decoded with the CHARSET and ENCODING read from the ADR tag itself, not
                        // from this child tag.
                        String val = decodeValue(reader.nextText(), charset, encoding);
                        address[idx] = val;
                    } else {
                        attrs |= attrFlag;
                    }
                    break;
                case 1: // end of document
                    done = true;
                    break;
                case 3: // end tag
                    if ("ADR".equals(reader.getName())) {
                        done = true;
                    }
                    break;
            }
        } while (!done);

        // Unset parts become empty strings before the add. For a list whose ADR array has seven
        // slots with only STREET and LOCALITY given, the other five become "", and attrs carries
        // any flags met, such as 8 for HOME. When the field is not supported, the parts are still
        // consumed and only ADR is recorded.
        if (contactList.isSupportedField(Contact.ADDR)) {
            for (int i = 0; i < address.length; i++) {
                if (address[i] == null) address[i] = "";
            }
            contact.addStringArray(Contact.ADDR, attrs, address);
        } else {
            unsupportedNames.put("ADR", "ADR");
        }
    }

    // --- BDAY ---
    private static void parseBirthdayField(Slot reader, ContactList contactList, Contact contact) {
        // Reads a BDAY element whose text is the date and whose child tags are attribute flags.
        // Each text event replaces the last, so the final text piece before the end tag is what
        // gets parsed.
        boolean done = false;
        int attrs = 0;
        String dateStr = null;
        do {
            int eventType = reader.next();
            switch (eventType) {
                case 2: // start tag
                    String name = reader.getName();
                    int attrFlag = attributeFlag(name);
                    // Unlike ADR there are no named parts, so any child tag that is not a
                    // supported flag is recorded as unsupported.
                    if (attrFlag != 0 && contactList.isSupportedAttribute(Contact.BIRTHDAY, attrFlag)) {
                        attrs |= attrFlag;
                    } else {
                        unsupportedNames.put(name, name);
                    }
                    break;
                case 4: // text
                    dateStr = reader.getText();
                    break;
                case 1: // end of document
                    done = true;
                    break;
                case 3: // end tag
                    if ("BDAY".equals(reader.getName())) {
                        done = true;
                    }
                    break;
            }
        } while (!done);

        // An absent date and an unsupported field both record BDAY. A string parseDate cannot
        // read, such as one shorter than five characters or with non-digits where numbers are
        // expected, throws. That exception is printed, BDAY is recorded, and no value is added.
        if (contactList.isSupportedField(Contact.BIRTHDAY) && dateStr != null) {
            try {
                Date d = parseDate(dateStr);
                contact.addDate(Contact.BIRTHDAY, attrs, d.getTime());
            } catch (Exception e) {
                e.printStackTrace();
                unsupportedNames.put("BDAY", "BDAY");
            }
        } else {
            unsupportedNames.put("BDAY", "BDAY");
        }
    }

    // --- CATEGORY ---
    private static void parseCategoryField(Slot reader, ContactList contactList, Contact contact)
            throws PIMException {
        // Adds the contact to one category per KEYWORD child, creating the category in the list
        // first when isCategory reports it missing, so reading contacts can change the list's
        // category set. Exceptions from addCategory or addToCategory are swallowed, so a keyword
        // the list refuses leaves the contact without it and nothing is recorded. isCategory runs
        // outside the try, so a PIMException from it leaves this method and parseContacts. Tags
        // other than KEYWORD are ignored.
        boolean done = false;
        do {
            int eventType = reader.next();
            switch (eventType) {
                case 2: // start tag
                    if ("KEYWORD".equals(reader.getName())) {
                        String keyword = reader.nextText();
                        if (contactList.isCategory(keyword)) {
                            try {
                                contact.addToCategory(keyword);
                            } catch (Exception e) {
                            }
                        } else {
                            try {
                                contactList.addCategory(keyword);
                                contact.addToCategory(keyword);
                            } catch (Exception e) {
                            }
                        }
                    }
                    break;
                case 1: // end of document
                    done = true;
                    break;
                case 3: // end tag
                    if ("CATEGORY".equals(reader.getName())) {
                        done = true;
                    }
                    break;
            }
        } while (!done);
    }

    // --- CLASS ---
    private static void parseClassField(Slot reader, ContactList contactList, Contact contact,
            String fieldName, String encoding, String charset) {
        // The whole decoded text must be a decimal integer, such as "1", for Integer.parseInt.
        // Otherwise the NumberFormatException is caught and the field name is recorded; a parsed
        // value is added with attribute 0.
        String value = decodeValue(reader.nextText(), charset, encoding);
        if (contactList.isSupportedField(Contact.CLASS)) {
            try {
                contact.addInt(Contact.CLASS, 0, Integer.parseInt(value));
            } catch (Exception e) {
                unsupportedNames.put(fieldName, fieldName);
            }
        } else {
            unsupportedNames.put(fieldName, fieldName);
        }
    }

    // --- EMAIL ---
    private static void parseEmailField(Slot reader, ContactList contactList, Contact contact,
            String encoding, String charset) {
        // Reads an EMAIL element: supported flag tags are ORed into attrs, and a USERID child
        // gives the address. userId starts as "", so an EMAIL without USERID still adds an empty
        // address when the field is supported, and a second USERID replaces the first.
        boolean done = false;
        int attrs = 0;
        String userId = "";
        do {
            int eventType = reader.next();
            switch (eventType) {
                case 2: // start tag
                    String name = reader.getName();
                    int attrFlag = attributeFlag(name);
                    // The flag test runs before the USERID test. USERID maps to no flag, so the
                    // order only matters for names attributeFlag knows.
                    if (attrFlag != 0 && contactList.isSupportedAttribute(Contact.EMAIL, attrFlag)) {
                        attrs |= attrFlag;
                    } else if ("USERID".equals(name)) {
                        userId = decodeValue(reader.nextText(), charset, encoding);
                    } else {
                        unsupportedNames.put(name, name);
                    }
                    break;
                case 1: // end of document
                    done = true;
                    break;
                case 3: // end tag
                    if ("EMAIL".equals(reader.getName())) {
                        done = true;
                    }
                    break;
            }
        } while (!done);

        if (contactList.isSupportedField(Contact.EMAIL)) {
            // The address is added once, with every flag gathered from its children; a PREF child,
            // for example, gives attrs 128.
            contact.addString(Contact.EMAIL, attrs, userId);
        } else {
            unsupportedNames.put("EMAIL", "EMAIL");
        }
    }

    // --- PUBLIC_KEY ---
    private static void parsePublicKeyField(Slot reader, ContactList contactList, Contact contact,
            int fieldId, String fieldName, String encoding, String charset) {
        // Treats the decoded text as Base64 and stores the decoded bytes with attribute 0. A
        // decode or add failure is caught, and the field name is recorded instead.
        String value = decodeValue(reader.nextText(), charset, encoding);
        if (contactList.isSupportedField(fieldId)) {
            try {
                byte[] data = Base64.decode(value);
                contact.addBinary(fieldId, 0, data, 0, data.length);
            } catch (Exception e) {
                unsupportedNames.put(fieldName, fieldName);
            }
        } else {
            unsupportedNames.put(fieldName, fieldName);
        }
    }

    // --- N (Name) ---
    private static void parseNameField(Slot reader, ContactList contactList, Contact contact,
            String encoding, String charset) {
        // Works like parseAddrField but for the N element, with FAMILY, GIVEN, OTHER, PREFIX and
        // SUFFIX as parts and N as the end tag.
        boolean done = false;
        int attrs = 0;
        String[] name = new String[contactList.stringArraySize(Contact.NAME)];  // 106
        do {
            int eventType = reader.next();
            switch (eventType) {
                case 2: // start tag
                    String tagName = reader.getName();
                    int attrFlag = attributeFlag(tagName);
                    // OTHER is both a flag name (32) and a part name. So when the list supports
                    // attribute 32 for NAME, an OTHER child becomes a flag and its text is not
                    // stored as NAME_OTHER.
                    if (attrFlag == 0 || !contactList.isSupportedAttribute(Contact.NAME, attrFlag)) {
                        int idx = -1;
                        if ("FAMILY".equals(tagName)) idx = Contact.NAME_FAMILY;    // 0
                        else if ("GIVEN".equals(tagName)) idx = Contact.NAME_GIVEN;  // 1
                        else if ("OTHER".equals(tagName)) idx = Contact.NAME_OTHER;  // 2
                        else if ("PREFIX".equals(tagName)) idx = Contact.NAME_PREFIX; // 3
                        else if ("SUFFIX".equals(tagName)) idx = Contact.NAME_SUFFIX; // 4
                        if (idx == -1 || !contactList.isSupportedArrayElement(Contact.NAME, idx)) {
                            unsupportedNames.put(tagName, tagName);
                            break;
                        }
                        String val = decodeValue(reader.nextText(), charset, encoding);
                        name[idx] = val;
                    } else {
                        attrs |= attrFlag;
                    }
                    break;
                case 1: // end of document
                    done = true;
                    break;
                case 3: // end tag
                    if ("N".equals(reader.getName())) {
                        done = true;
                    }
                    break;
            }
        } while (!done);

        // Unset parts become "" before the array is added. For a five-slot array with FAMILY "A"
        // and GIVEN "B" the result is {"A","B","","",""}, which writeVCard writes back as
        // ":A;B;;;".
        if (contactList.isSupportedField(Contact.NAME)) {
            for (int i = 0; i < name.length; i++) {
                if (name[i] == null) name[i] = "";
            }
            contact.addStringArray(Contact.NAME, attrs, name);
        } else {
            unsupportedNames.put("N", "N");
        }
    }

    // --- PHOTO ---
    private static void parsePhotoField(Slot reader, ContactList contactList, Contact contact) {
        // Reads a PHOTO element whose text is Base64 image data and whose child tags are flags;
        // the last text event wins. A decode or add failure is printed and PHOTO is recorded, so
        // no partial image is stored.
        boolean done = false;
        int attrs = 0;
        String imageData = "";
        do {
            int eventType = reader.next();
            switch (eventType) {
                case 2: // start tag
                    String name = reader.getName();
                    int attrFlag = attributeFlag(name);
                    if (attrFlag != 0 && contactList.isSupportedAttribute(Contact.PHOTO, attrFlag)) {
                        attrs |= attrFlag;
                    } else {
                        unsupportedNames.put(name, name);
                    }
                    break;
                case 4: // text
                    imageData = reader.getText();
                    break;
                case 1: // end of document
                    done = true;
                    break;
                case 3: // end tag
                    if ("PHOTO".equals(reader.getName())) {
                        done = true;
                    }
                    break;
            }
        } while (!done);

        if (contactList.isSupportedField(Contact.PHOTO)) {
            try {
                byte[] data = Base64.decode(imageData);
                contact.addBinary(Contact.PHOTO, attrs, data, 0, data.length);
            } catch (Exception e) {
                e.printStackTrace();
                unsupportedNames.put("PHOTO", "PHOTO");
            }
        } else {
            unsupportedNames.put("PHOTO", "PHOTO");
        }
    }

    // --- REV ---
    private static void parseRevisionField(Slot reader, ContactList contactList, Contact contact,
            String fieldName, String encoding, String charset) {
        // Parses the decoded text with parseDate and stores it with attribute 0. Any failure,
        // including a too-short or non-numeric string, records the field name instead.
        String value = decodeValue(reader.nextText(), charset, encoding);
        if (contactList.isSupportedField(Contact.REVISION)) {
            try {
                contact.addDate(Contact.REVISION, 0, parseDate(value).getTime());
            } catch (Exception e) {
                unsupportedNames.put(fieldName, fieldName);
            }
        } else {
            unsupportedNames.put(fieldName, fieldName);
        }
    }

    // --- Generic string field parser (FA, FN, NICKNAME, NOTE, ORG, PHOTO_URL, PUBLIC_KEY_STRING, TITLE, UID, URL) ---
    private static void parseStringField(Slot reader, ContactList contactList, Contact contact,
            int fieldId, String name, String encoding, String charset) {
        // Adds the decoded text as one string value with attribute 0. The caller's field name is
        // what gets recorded when the list lacks the field.
        String value = decodeValue(reader.nextText(), charset, encoding);
        if (contactList.isSupportedField(fieldId)) {
            contact.addString(fieldId, 0, value);
        } else {
            unsupportedNames.put(name, name);
        }
    }

    // --- TEL ---
    private static void parseTelField(Slot reader, ContactList contactList, Contact contact,
            String encoding, String charset) {
        // Same pattern as parseEmailField, with NUMBER as the value tag, so a TEL with no NUMBER
        // adds an empty number when the field is supported. For a TEL holding HOME, PREF and
        // NUMBER children, attrs becomes 8 | 128 = 136.
        boolean done = false;
        int attrs = 0;
        String number = "";
        do {
            int eventType = reader.next();
            switch (eventType) {
                case 2: // start tag
                    String name = reader.getName();
                    int attrFlag = attributeFlag(name);
                    if (attrFlag != 0 && contactList.isSupportedAttribute(Contact.TEL, attrFlag)) {
                        attrs |= attrFlag;
                    } else if ("NUMBER".equals(name)) {
                        number = decodeValue(reader.nextText(), charset, encoding);
                    } else {
                        unsupportedNames.put(name, name);
                    }
                    break;
                case 1: // end of document
                    done = true;
                    break;
                case 3: // end tag
                    if ("TEL".equals(reader.getName())) {
                        done = true;
                    }
                    break;
            }
        } while (!done);

        if (contactList.isSupportedField(Contact.TEL)) {
            contact.addString(Contact.TEL, attrs, number);
        } else {
            unsupportedNames.put("TEL", "TEL");
        }
    }

    /**
     * Only QUOTED-PRINTABLE, matched exactly and case-sensitively, is decoded. Any other ENCODING
     * value, and an empty value, come back unchanged, and the charset is used only on the
     * quoted-printable path. A value returned early also never reaches the
     * IllegalArgumentException that decodeQuotedPrintable throws for an unknown charset.
     */
    private static String decodeValue(String value, String charset, String encoding) {
        if (encoding == null || value.length() == 0) return value;
        if ("QUOTED-PRINTABLE".equals(encoding)) {
            return decodeQuotedPrintable(value, charset);
        }
        return value;
    }

    /**
     * Reads two layouts, chosen by whether the fifth character is '-'. With dashes: year at 0-3,
     * month at 5-6, day at 8-9 and, when longer than ten characters, hour at 11-12 and minute at
     * 14-15. Without: year at 0-3, month at 4-5, day at 6-7 and, when longer than eight, hour at
     * 9-10 and minute at 11-12. The character between date and time is not checked. A string with
     * no time part gets 12:00 in the default time zone.
     */
    private static Date parseDate(String str) {
        // Seconds and milliseconds are never set, so they keep the values of the current time that
        // getInstance started from.
        Calendar cal = Calendar.getInstance();
        int year, month, day, hour = 12, minute = 0;
        if (str.charAt(4) == '-') {
            year = Integer.parseInt(str.substring(0, 4));
            month = Integer.parseInt(str.substring(5, 7));
            day = Integer.parseInt(str.substring(8, 10));
            if (str.length() > 10) {
                hour = Integer.parseInt(str.substring(11, 13));
                minute = Integer.parseInt(str.substring(14, 16));
            }
        } else {
            year = Integer.parseInt(str.substring(0, 4));
            month = Integer.parseInt(str.substring(4, 6));
            day = Integer.parseInt(str.substring(6, 8));
            if (str.length() > 8) {
                hour = Integer.parseInt(str.substring(9, 11));
                minute = Integer.parseInt(str.substring(11, 13));
            }
        }
        cal.set(Calendar.YEAR, year);
        // Calendar months count from zero, so text month 1 is stored as 0, and writeVCard adds the
        // one back.
        cal.set(Calendar.MONTH, month - 1);
        cal.set(Calendar.DAY_OF_MONTH, day);
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        return cal.getTime();
    }

    /**
     * Maps a tag name to the single bit used for it in PIM attribute masks, or to 0 when the name
     * is none of the ten known. The parsers OR these bits together, and writeVCard tests the same
     * bits when it writes parameters. Names match exactly, so "home" gives 0.
     */
    private static int attributeFlag(String name) {
        if ("CELL".equals(name)) return 16;            // 0x10
        if ("HOME".equals(name)) return 8;             // 0x08
        if ("WORK".equals(name)) return 512;           // 0x200
        if ("FAX".equals(name)) return 4;              // 0x04
        if ("PREF".equals(name)) return 128;           // 0x80
        if ("OTHER".equals(name)) return 32;           // 0x20
        if ("PAGER".equals(name)) return 64;           // 0x40
        if ("ASSISTANT".equals(name)) return 1;        // 0x01
        if ("SMS".equals(name)) return 256;            // 0x100
        if ("AUTO".equals(name)) return 2;             // 0x02
        return 0;
    }

    /**
     * Decodes quoted-printable text into a string. Soft line breaks ("=\n") are joined, '_'
     * is kept as it is and each "=XY" becomes one byte. The bytes are then read in the given
     * charset, or UTF-8 when none is given. For example, "=C3=A9" with UTF-8 gives the bytes 0xC3
     * 0xA9, which is one character.
     */
    private static String decodeQuotedPrintable(String input, String charset) {
        // A null input gives an empty string rather than an exception.
        if (input == null) return "";
        try {
            StringBuffer sb = new StringBuffer(input);
            // Drop soft line breaks ("=\n")
            for (int i = 1; i < sb.length(); i++) {
                if (sb.charAt(i) == '\n' && sb.charAt(i - 1) == '=') {
                    // Deleting two characters shifts the rest left, so i steps back to test the
                    // same spot again. "a=\n=\nb" thus becomes "ab".
                    sb.delete(i - 1, i + 1);
                    i--;
                }
            }
            String withoutBreaks = sb.toString();
            // Characters outside US-ASCII turn into '?' in this byte form, so only ASCII text and
            // =XY escapes reach the output bytes as written.
            byte[] bytes = withoutBreaks.getBytes("US-ASCII");

            if (bytes == null) return "";
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            for (int i = 0; i < bytes.length; i++) {
                byte b = bytes[i];
                if (b == '=') {
                    try {
                        // Both following bytes are consumed even when one is not a hex digit, and
                        // then nothing is written. "=G1" drops all three characters, while "=3D"
                        // writes byte 0x3D.
                        int hi = Character.digit((char) bytes[++i], 16);
                        int lo = Character.digit((char) bytes[++i], 16);
                        if (hi != -1 && lo != -1) {
                            baos.write((hi << 4) + lo);
                        }
                    } catch (ArrayIndexOutOfBoundsException aioobe) {
                        // A '=' within the last two bytes runs past the end. The exception is
                        // printed and the loop ends with what was decoded so far, so "ab=4" gives
                        // "ab".
                        aioobe.printStackTrace();
                    }
                } else {
                    baos.write(b);
                }
            }
            // UTF-8 is used only when the tag gave no CHARSET.
            if (charset == null) charset = "UTF-8";
            return new String(baos.toByteArray(), charset);
        } catch (Exception e) {
            e.printStackTrace();
            // An unknown charset name surfaces as this unchecked exception. No parser catches it,
            // so it ends parseContacts.
            throw new IllegalArgumentException("Failed to convert to char");
        }
    }

    /**
     * Serializes one PIM item as vCard 2.1: BEGIN and VERSION lines, one line per stored value of
     * each field the item's list supports, then END:VCARD. Everything is built in a StringBuffer
     * and written to the stream at once in the given charset. Property names come from a table of
     * Contact field ids, so an id without a name there gets an empty name, and its line starts
     * with the parameters or ':'.
     */
    public static void writeVCard(PIMItem item, OutputStream os, String charset, String dataDefinition)
            throws PIMException {
        // Only the exact string VCARD/2.1 is accepted; anything else, including null, throws
        // before any output.
        if (!"VCARD/2.1".equals(dataDefinition)) {
            throw new IllegalArgumentException();
        }
        // CR LF is built from its two bytes; both are ASCII, so the default charset turns them
        // into "\r\n".
        String CRLF = new String(new byte[]{0x0D, 0x0A});
        PIMList pimList = item.getPIMList();
        // Fields are visited in the order the list reports them. Fields the item holds no values
        // for are skipped through countValues.
        int[] fieldIds = pimList.getSupportedFields();
        StringBuffer sb = new StringBuffer();
        sb.append("BEGIN:VCARD").append(CRLF);
        sb.append("VERSION:2.1").append(CRLF);

        for (int fi = 0; fi < fieldIds.length; fi++) {
            int fieldId = fieldIds[fi];
            // Skip the CLASS field of each item type
            if ((item instanceof Contact && fieldId == Contact.CLASS)      // 102
                    || (item instanceof Event && fieldId == Event.CLASS)    // 101
                    || (item instanceof ToDo && fieldId == ToDo.CLASS)) {   // 100
                // CLASS is never written for any of the three item types; the test is per type
                // because each type has its own CLASS id.
                continue;
            }
            int count = item.countValues(fieldId);
            if (count == 0) continue;

            // Each value of a multi-valued field gets its own line with its own attributes, so two
            // TEL values become two TEL lines.
            for (int vi = 0; vi < count; vi++) {
                String propName;
                switch (fieldId) {
                    case Contact.ADDR:           propName = "ADR"; break;           // 100
                    case Contact.BIRTHDAY:       propName = "BDAY"; break;          // 101
                    case Contact.EMAIL:          propName = "EMAIL"; break;         // 103
                    case Contact.FORMATTED_ADDR: // 104 — fall through to skip
                    case Contact.PUBLIC_KEY:     // 112 — fall through to skip
                    case Contact.PHOTO:          // 110 — fall through to skip
                        // This continue moves to the next value of the loop above, so FA,
                        // PUBLIC_KEY and PHOTO values produce no output at all.
                        continue;
                    case Contact.FORMATTED_NAME: propName = "FN"; break;           // 105
                    case Contact.NAME:           propName = "N"; break;            // 106
                    case Contact.NICKNAME:       propName = "NICKNAME"; break;     // 107
                    case Contact.NOTE:           propName = "NOTE"; break;         // 108
                    case Contact.ORG:            propName = "ORG"; break;          // 109
                    case Contact.PHOTO_URL:      propName = "PHOTO-URL"; break;    // 111
                    case Contact.PUBLIC_KEY_STRING: propName = "PUBLIC-KEY-STRING"; break; // 113
                    case Contact.REVISION:       propName = "REVISION"; break;     // 114
                    case Contact.TEL:            propName = "TEL"; break;          // 115
                    case Contact.TITLE:          propName = "TITLE"; break;        // 116
                    case Contact.UID:            propName = "UID"; break;          // 117
                    case Contact.URL:            propName = "URL"; break;          // 118
                    default:
                        propName = "";
                        break;
                }

                sb.append(propName);
                // Bits are tested from 0x02 up to 0x200 in ascending order. A mask of 136 is
                // therefore written as ";HOME;PREF" whatever order the tags were read in.
                int attrs = item.getAttributes(fieldId, vi);
                // Map attribute flags to vCard parameter names
                if ((attrs & 0x02) != 0) sb.append(";AUTO");        // AUTO
                if ((attrs & 0x04) != 0) sb.append(";FAX");         // FAX
                if ((attrs & 0x08) != 0) sb.append(";HOME");        // HOME
                if ((attrs & 0x10) != 0) sb.append(";CELL");        // CELL
                if ((attrs & 0x20) != 0) sb.append(";OTHER");       // OTHER
                if ((attrs & 0x40) != 0) sb.append(";PAGER");       // PAGER
                if ((attrs & 0x80) != 0) sb.append(";PREF");        // PREF
                if ((attrs & 0x100) != 0) sb.append(";SMS");        // SMS
                if ((attrs & 0x200) != 0) sb.append(";WORK");       // WORK

                // The data type is asked of the list, not of the item, and picks how the value
                // after the parameters is written.
                int dataType = pimList.getFieldDataType(fieldId);
                switch (dataType) {
                    case PIMItem.STRING:
                        // A TEL value "123" with HOME becomes "TEL;HOME:123" plus CRLF. A null
                        // string is written as an empty value, giving just the name, parameters
                        // and ':'.
                        String str = item.getString(fieldId, vi);
                        if (str == null) str = "";
                        appendValue(sb, str, charset);
                        sb.append(CRLF);
                        break;
                    // Elements are joined with ';' in index order, and nulls become empty slots.
                    // For example, {"A","B",null,null,null} is written as ":A;B;;;". A ';' inside
                    // an element is written as "\;".
                    case PIMItem.STRING_ARRAY:
                        String[] parts = item.getStringArray(fieldId, vi);
                        // A null array is written as an empty value after ':'.
                        if (parts == null) parts = new String[0];
                        StringBuffer joined = new StringBuffer();
                        for (int pi = 0; pi < parts.length; pi++) {
                            for (int ci = 0; parts[pi] != null && ci < parts[pi].length(); ci++) {
                                if (parts[pi].charAt(ci) == ';') joined.append('\\');
                                joined.append(parts[pi].charAt(ci));
                            }
                            // The separator goes only between elements, so n elements always give
                            // n-1 separators, even when the last ones are empty.
                            if (pi < parts.length - 1) joined.append(';');
                        }
                        appendValue(sb, joined.toString(), charset);
                        sb.append(CRLF);
                        break;
                    case PIMItem.DATE:
                        // Written as year, month, day, 'T', hour, minute and second in the default
                        // time zone. Every part after the year is padded to two digits, the year
                        // is not padded, and milliseconds are dropped.
                        long dateVal = item.getDate(fieldId, vi);
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(new Date(dateVal));
                        sb.append(':');
                        sb.append(cal.get(Calendar.YEAR));
                        // MONTH is zero-based, hence the +1: month index 0 is written as "01".
                        sb.append(padTwoDigits(cal.get(Calendar.MONTH) + 1));
                        sb.append(padTwoDigits(cal.get(Calendar.DAY_OF_MONTH)));
                        sb.append('T');
                        sb.append(padTwoDigits(cal.get(Calendar.HOUR_OF_DAY)));
                        sb.append(padTwoDigits(cal.get(Calendar.MINUTE)));
                        sb.append(padTwoDigits(cal.get(Calendar.SECOND)));
                        sb.append(CRLF);
                        break;
                    case PIMItem.BOOLEAN:
                        // boolean values are written without content
                        sb.append(':').append(CRLF);
                        break;
                    case PIMItem.INT:
                        // int values are written without content
                        sb.append(':').append(CRLF);
                        break;
                }
            }
        }

        // No CRLF is added after END:VCARD.
        sb.append("END:VCARD");
        try {
            // The whole card is encoded in one getBytes call, so characters the charset cannot
            // represent are replaced here. An unknown charset name or a failed write is rethrown
            // as a PIMException carrying the original exception's class name and message.
            os.write(sb.toString().getBytes(charset));
        } catch (Exception e) {
            throw new PIMException(e.getClass().getName() + ": " + e.getMessage());
        }
    }

    /**
     * Appends ':' and the value. A value with a line break is written quoted-printable instead,
     * so it stays on one line: every byte of it in the charset that is not printable US-ASCII, and
     * '=', becomes "=XY". For example, "a\r\nb" in UTF-8 is written as
     * ";CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:a=0D=0Ab".
     */
    private static void appendValue(StringBuffer sb, String value, String charset) throws PIMException {
        // Only CR or LF triggers quoted-printable. A single-line value is appended as it is, with
        // ';' and ':' left unescaped.
        if (value.indexOf('\r') < 0 && value.indexOf('\n') < 0) {
            sb.append(':').append(value);
            return;
        }
        // The charset named in this parameter is the same one used for the bytes below and for the
        // whole card, so a reader can decode the escapes with it.
        sb.append(";CHARSET=").append(charset).append(";ENCODING=QUOTED-PRINTABLE:");
        try {
            byte[] bytes = value.getBytes(charset);
            for (int i = 0; i < bytes.length; i++) {
                int b = bytes[i] & 0xFF;
                // Bytes are masked to 0..255 first, so values above 127 are escaped rather than
                // sign-extended. Each escape uses two uppercase hex digits, for example byte 0xE9
                // as "=E9" and '=' as "=3D".
                if (b < 32 || b > 126 || b == '=') {
                    sb.append('=').append(Integer.toHexString(b >> 4).toUpperCase())
                            .append(Integer.toHexString(b & 15).toUpperCase());
                } else {
                    sb.append((char) b);
                }
            }
        } catch (Exception e) {
            throw new PIMException(e.getClass().getName() + ": " + e.getMessage());
        }
    }

    /**
     * Adds a leading zero to single digits, so 5 gives "05" and 12 stays "12"; used for the date
     * parts written by writeVCard.
     */
    private static String padTwoDigits(int n) {
        if (n <= 9) return "0" + n;
        return String.valueOf(n);
    }
}
