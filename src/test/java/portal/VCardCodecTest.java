package portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;

import javax.microedition.pim.Contact;
import javax.microedition.pim.ContactList;
import javax.microedition.pim.PIM;

import org.junit.Test;

import unnamed.Slot;
import unnamed.StringCharReader;
import unnamed.VCardCodec;

/** Contacts to vCard 2.1 text, and the XEP-0054 address book back to contacts. */
public class VCardCodecTest {

    private static ContactList contacts() throws Exception {
        return (ContactList) PIM.getInstance().openPIMList(PIM.CONTACT_LIST, PIM.READ_WRITE);
    }

    @Test
    public void addressBookBecomesContacts() throws Exception {
        Slot reader = new Slot();
        reader.setInput(new StringCharReader("<addressBook><vCard>"
                + "<FN ENCODING=\"QUOTED-PRINTABLE\" CHARSET=\"UTF-8\">Jos=C3=A9_Li</FN>"
                + "<N><FAMILY>Li</FAMILY><GIVEN>Jose</GIVEN></N>"
                + "<TEL><CELL/><NUMBER>0912345678</NUMBER></TEL>"
                + "<EMAIL><WORK/><USERID>jl@a.example</USERID></EMAIL>"
                + "<BDAY>1980-02-29</BDAY><X-UNKNOWN>?</X-UNKNOWN>"
                + "</vCard><vCard><FN>Second</FN></vCard></addressBook>"));
        Contact[] result = VCardCodec.parseContacts(reader, contacts());
        assertEquals(2, result.length);
        Contact c = result[0];
        assertEquals("Jos\u00e9_Li", c.getString(Contact.FORMATTED_NAME, 0));
        String[] name = c.getStringArray(Contact.NAME, 0);
        assertEquals("Li", name[Contact.NAME_FAMILY]);
        assertEquals("Jose", name[Contact.NAME_GIVEN]);
        assertEquals("", name[Contact.NAME_PREFIX]);
        assertEquals("0912345678", c.getString(Contact.TEL, 0));
        assertEquals(Contact.ATTR_MOBILE, c.getAttributes(Contact.TEL, 0));
        assertEquals(Contact.ATTR_WORK, c.getAttributes(Contact.EMAIL, 0));
        Calendar bday = Calendar.getInstance();
        bday.setTimeInMillis(c.getDate(Contact.BIRTHDAY, 0));
        assertEquals(1980, bday.get(Calendar.YEAR));
        assertEquals(Calendar.FEBRUARY, bday.get(Calendar.MONTH));
        assertEquals(29, bday.get(Calendar.DAY_OF_MONTH));
        assertEquals("Second", result[1].getString(Contact.FORMATTED_NAME, 0));
    }

    @Test
    public void contactIsWrittenAsVCard21() throws Exception {
        Contact c = contacts().createContact();
        c.addString(Contact.FORMATTED_NAME, 0, "Ann Wu");
        c.addStringArray(Contact.NAME, 0, new String[] { "Wu", "Ann", null, null, null });
        c.addString(Contact.TEL, Contact.ATTR_HOME | Contact.ATTR_PREFERRED, "021234");
        c.addString(Contact.NOTE, 0, "Gate 2\r\nx=1");
        c.addStringArray(Contact.ADDR, 0, new String[] { null, null, "No. 5; Lane 3", "Taipei", null, null, null });
        c.addInt(Contact.CLASS, 0, 1);
        c.addBinary(Contact.PHOTO, 0, new byte[] { 1 }, 0, 1);
        Calendar cal = Calendar.getInstance();
        cal.set(2001, Calendar.MARCH, 4, 5, 6, 7);
        c.addDate(Contact.BIRTHDAY, 0, cal.getTime().getTime());

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        VCardCodec.writeVCard(c, out, "UTF-8", "VCARD/2.1");
        String card = new String(out.toByteArray(), "UTF-8");

        assertTrue(card, card.startsWith("BEGIN:VCARD\r\nVERSION:2.1\r\n"));
        assertTrue(card, card.endsWith("END:VCARD"));
        assertTrue(card, card.indexOf("FN:Ann Wu\r\n") > 0);
        assertTrue(card, card.indexOf("N:Wu;Ann;;;\r\n") > 0);
        assertTrue(card, card.indexOf("TEL;HOME;PREF:021234\r\n") > 0);
        assertTrue(card, card.indexOf("BDAY:20010304T050607\r\n") > 0);
        // a line break goes quoted-printable, a ';' inside an element is escaped
        assertTrue(card, card.indexOf("NOTE;CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:Gate 2=0D=0Ax=3D1\r\n") > 0);
        assertTrue(card, card.indexOf("ADR:;;No. 5\\; Lane 3;Taipei;;;\r\n") > 0);
        assertEquals(card, -1, card.indexOf("CLASS"));
        assertEquals(card, -1, card.indexOf("PHOTO"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void otherFormatIsRefused() throws Exception {
        VCardCodec.writeVCard(contacts().createContact(), new ByteArrayOutputStream(), "UTF-8", "VCARD/3.0");
    }
}
