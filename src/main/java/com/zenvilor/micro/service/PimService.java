package com.zenvilor.micro.service;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Vector;

import javax.microedition.pim.Contact;
import javax.microedition.pim.ContactList;
import javax.microedition.pim.PIM;
import javax.microedition.pim.PIMException;
import javax.microedition.pim.PIMItem;

import com.zenvilor.micro.util.ContactUtil;
import com.zenvilor.micro.util.Serializer;
import com.zenvilor.micro.util.Storable;
import com.zenvilor.micro.util.StringSource;

public class PimService extends RemoteService implements Storable {
    private int version = -1;

    private Date date;

    public PimService() {
        super("");
    }

    public PimService(String name) {
        super(name);

        this.date = new Date(0L);
        dirty = true;
    }

    public int fetchVersion() throws IOException {
        String response = requestVersion(account.getNumber(), account
                .getHandle());
        if (response == null) {
            throw new IOException();
        }

        a.d.a.a_2 parser =
            new a.d.a.a_2();
        parser.a(new StringSource(response));
        parser.a(0, null, null);
        parser.f();
        parser.a(2, null, "PIM");

        int version = Integer.parseInt(parser.a(null, "version"));
        long date = Long.parseLong(parser.a(null, "date"));

        Date remoteDate = new Date(date);
        if (version != this.version
                || remoteDate.getTime() != this.date.getTime()) {
            this.version = version;
            this.date = remoteDate;
            dirty = true;
        }

        return this.version;
    }

    public int getVersion() {
        return version;
    }

    public Date getDate() {
        return date;
    }

    public void uploadContacts(Vector contacts)
            throws UnsupportedEncodingException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        a.a.a.c serializer =
            new a.d.a.b_2();
        OutputStreamWriter writer = new OutputStreamWriter(baos, "UTF-8");
        serializer.a(writer);

        writeVCards(contacts, serializer, false);
        try {
            writer.flush();
        } catch (IOException e) {
            throw sneakyThrow(e);
        }

        String body = new String(baos.toByteArray(), "UTF-8");
        this.version = uploadRemote(account.getNumber(), account.getHandle(),
                account.getPhoneHash(), account.getPassword(), body, true);
        this.date = new Date(System.currentTimeMillis());
        dirty = true;
    }

    public Contact[] downloadContacts(ContactList contactList,
            boolean shortPhones, String vcardFormat) {

        String response = downloadRemote(account.getNumber(), account.getHandle(),
                -1, account.getPhoneHash(), account.getPassword(), vcardFormat);
        if (response == null) {
            throw sneakyThrow(new IOException());
        }

        Contact[] ret = null;

        a.a.a.a_2 parser =
            new a.d.a.a_2();
        parser.a(new StringSource(response));
        parser.a(0, null, null);

        boolean finished = false;
        do {
            int type = parser.d();
            switch (type) {
            case 1:
                finished = true;
                break;

            case 2:
                if ("PIM".equals(parser.c())) {
                    ret = parseContacts(parser, contactList,
                            shortPhones, vcardFormat);
                }
                break;

            case 3:
                finished = "PIM".equals(parser.c());
                break;
            }
        } while (!finished);

        return ret;
    }

    public void writeVCards(Vector contacts, a.a.a.c serializer,
            boolean shortPhones) {
        try {
            serializer.a(null, "addressBook");
            serializer.a(null, "dataformat", "VCARD/2.1");

            int n = contacts.size();
            for (int i = 0; i < n; i++) {
                Contact contact = (Contact) contacts.elementAt(i);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                if (shortPhones) {
                    PIM.getInstance().toSerialFormat(contact, baos, "UTF-8",
                            "VCARD/2.1");
                } else {
                    ContactUtil.writeVCard(contact, baos, "UTF-8",
                            "VCARD/2.1");
                }
                serializer.a(null, "vcard");
                serializer.a(new String(baos.toByteArray(), "UTF-8"));
                serializer.b(null, "vcard");
            }

            serializer.b(null, "addressBook");
        } catch (Exception e) {
            throw sneakyThrow(e);
        }
    }

    public Contact[] parseContacts(a.a.a.a_2 parser,
            ContactList contactList, boolean shortPhones, String vcardFormat) {
        if ("VCARD/2.1".equals(vcardFormat)) {
            return parseVCards(parser, contactList, shortPhones);
        } else if ("VCARDXEP/0054".equals(vcardFormat)) {
            return parseXepContacts(parser, contactList);
        } else {
            throw sneakyThrow(new PIMException("Unsupported VCard format: "
                    + vcardFormat));
        }
    }

    public Contact[] parseVCards(a.a.a.a_2 parser,
            ContactList contactList, boolean shortPhones) {
        try {
            Vector contacts = new Vector();
            boolean finished = false;

            do {
                int type = parser.d();
                switch (type) {
                case 1:
                    finished = true;
                    break;

                case 2:
                    if ("vcard".equals(parser.c())) {
                        if (parser.e() == 5) {
                            String vcard = parser.b_3();

                            if (shortPhones) {
                                StringBuffer sb = new StringBuffer();
                                for (int i = 0; i < vcard.length(); i++) {
                                    char c = vcard.charAt(i);
                                    if (c == '\n') {
                                        sb.append('\r');
                                    }
                                    sb.append(c);
                                }

                                vcard = sb.toString();
                            }

                            InputStream vcardStream =
                                new ByteArrayInputStream(vcard
                                        .getBytes("UTF-8"));
                            PIMItem[] importedContact =
                                PIM.getInstance().fromSerialFormat(
                                        vcardStream, "UTF-8");

                            contacts.addElement(importedContact[0]);
                            if (contactList != null) {
                                Contact newContact =
                                    contactList
                                            .importContact((Contact) importedContact[0]);
                                contacts.setElementAt(newContact, contacts.size() - 1);
                            }
                        }
                    }
                    break;

                case 3:
                    finished = "addressBook".equals(parser.c());
                    break;
                }
            } while (!finished);

            Contact[] ret = new Contact[contacts.size()];
            contacts.copyInto(ret);

            return ret;
        } catch (Exception e) {
            throw sneakyThrow(e);
        }
    }

    public Contact[] parseXepContacts(a.a.a.a_2 parser,
            ContactList contactList) {
        /* xep-0054 parsing */

        Contact[] ret = null;
        boolean finished = false;
        do {
            int type = parser.d();
            switch (type) {
            case 1:
                finished = true;
                break;

            case 2:
                if ("addressBook".equals(parser.c())) {
                    ret =
                        ContactUtil.parseAddressBook(parser, contactList);
                }
                break;

            case 3:
                finished = "addressBook".equals(parser.c());
                break;
            }
        } while (!finished);

        return ret;
    }

    public void readFields(DataInput in) throws IOException {
        super.readFields(in);

        version = ((Integer) Serializer.read(in)).intValue();
        date = (Date) Serializer.read(in);
    }

    public void writeFields(DataOutput out) {
        super.writeFields(out);

        Serializer.write(out, new Integer(version));
        Serializer.write(out, date);
    }

    public String getServiceName() {
        return "com.zenvilor.micro.xlive.PIMServie";
    }

    public Object invoke(String method, Object[] parameter) {
        throw new RuntimeException("Not supported yet.");
    }

    /* blocking */
    public String requestVersion(String ndc, String handle) {
        return (String) client.call("PIM.getVersion",
                new Object[] { ndc, handle });
    }

    /* blocking */
    public Integer uploadRemote(String ndc, String handle,
            String p_h, String passwd, String body, boolean shortPhones) {
        return (Integer) client.call("PIM.upload",
                new Object[] { ndc, handle, p_h, passwd, body,
                        new Boolean(shortPhones) });
    }

    /* blocking */
    public String downloadRemote(String ndc, String handle,
            int version, String p_h, String passwd, String vcardFormat) {
        return (String) client.call("PIM.download",
                new Object[] { ndc, handle, new Integer(version), p_h,
                        passwd, vcardFormat });
    }

    /* rethrows a checked exception without declaring it */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
