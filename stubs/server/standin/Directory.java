/*
 * STAND-IN SERVER, not part of the program: the messenger gateway's accounts and contact lists,
 * read from <data>/accounts.txt (format: stubs/data/README.md) and then kept in memory, so changes
 * made by clients (add / delete / block / nickname) last across sign-ins for as long as the
 * stand-in runs. Lines added to accounts.txt while it runs are picked up at the next sign-in.
 *
 * Ids: every address gets one number for the whole run (accounts first, in file order, from 1), and
 * a contact's id in anyone's list is that number, so ids in notifications match every list.
 */
package standin;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Directory
{
    static final class Account
    {
        final String email;
        final int id;
        String password;
        String nickname;
        int profileRevision = 1;
        int listRevision = 1;
        final List<Group> groups = new ArrayList<Group>();
        final Map<String, Contact> contacts = new LinkedHashMap<String, Contact>();
        boolean listChanged;

        Account(String email, int id)
        {
            this.email = email;
            this.id = id;
        }

        Contact contact(String address)
        {
            return contacts.get(address.toLowerCase(Locale.ROOT));
        }

        Contact contactById(int contactId)
        {
            for (Contact c : contacts.values()) if (c.id == contactId) return c;
            return null;
        }

        Group group(String name)
        {
            for (Group g : groups) if (g.name.equalsIgnoreCase(name)) return g;
            return null;
        }

        Group groupById(int groupId)
        {
            for (Group g : groups) if (g.id == groupId) return g;
            return null;
        }

        boolean blocks(Account other)
        {
            Contact c = contact(other.email);
            return c != null && c.blocked;
        }
    }

    static final class Group
    {
        final int id;
        String name;
        int changeNumber = 1;

        Group(int id, String name)
        {
            this.id = id;
            this.name = name;
        }
    }

    static final class Contact
    {
        final String email;
        final int id;
        final List<Integer> groupIds = new ArrayList<Integer>();
        boolean blocked;
        int changeNumber = 1;

        Contact(String email, int id)
        {
            this.email = email;
            this.id = id;
        }
    }

    private final File file;
    private long loadedStamp = -1;
    private final Map<String, Integer> ids = new LinkedHashMap<String, Integer>();
    private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    private int nextGroupId = 1;

    Directory(File dataDir)
    {
        this.file = new File(dataDir, "accounts.txt");
    }

    synchronized int idOf(String address)
    {
        String key = address.toLowerCase(Locale.ROOT);
        Integer id = ids.get(key);
        if (id == null) {
            id = Integer.valueOf(ids.size() + 1);
            ids.put(key, id);
        }
        return id.intValue();
    }

    synchronized String addressOf(int id)
    {
        for (Map.Entry<String, Integer> e : ids.entrySet()) if (e.getValue().intValue() == id) return e.getKey();
        return null;
    }

    synchronized Account account(String email)
    {
        reloadIfChanged();
        return email == null ? null : accounts.get(email.toLowerCase(Locale.ROOT));
    }

    synchronized Account accountById(int id)
    {
        String address = addressOf(id);
        return address == null ? null : accounts.get(address);
    }

    synchronized List<Account> all()
    {
        return new ArrayList<Account>(accounts.values());
    }

    /** The nickname shown for an address: the account's nickname, or the address itself. */
    synchronized String displayName(String address)
    {
        Account a = accounts.get(address.toLowerCase(Locale.ROOT));
        return a != null && a.nickname != null && a.nickname.length() > 0 ? a.nickname : address;
    }

    synchronized Group newGroup(Account owner, String name)
    {
        Group g = new Group(nextGroupId++, name);
        owner.groups.add(g);
        return g;
    }

    /**
     * Reads accounts.txt when it changed: new accounts come in whole; for known accounts the
     * password and nickname are refreshed, and the contact list is taken again only while no client
     * has changed it in this run.
     */
    private void reloadIfChanged()
    {
        long stamp = file.lastModified();
        if (stamp == loadedStamp) return;
        loadedStamp = stamp;
        DataFiles data = new DataFiles(file.getParentFile());
        List<String> lines = data.lines(file.getName());
        Map<String, Account> fresh = new LinkedHashMap<String, Account>();
        // accounts first, so they get the low ids
        for (String line : lines) {
            String[] kw = keyword(line);
            if (!kw[0].equals("account")) continue;
            String[] f = DataFiles.fields(kw[1], 3);
            String email = f[0].toLowerCase(Locale.ROOT);
            if (email.length() == 0) continue;
            Account known = accounts.get(email);
            Account a = known != null ? known : new Account(email, idOf(email));
            a.password = f[1];
            a.nickname = f[2].length() > 0 ? f[2] : email;
            fresh.put(email, a);
        }
        for (Account a : fresh.values()) {
            if (!accounts.containsKey(a.email)) accounts.put(a.email, a);
        }
        Map<String, Boolean> retaken = new LinkedHashMap<String, Boolean>();
        for (String line : lines) {
            String[] kw = keyword(line);
            if (kw[0].equals("account")) continue;
            String[] f = DataFiles.fields(kw[1], 3);
            Account owner = accounts.get(f[0].toLowerCase(Locale.ROOT));
            if (owner == null) {
                StandInServer.log("accounts.txt: no account for line: " + line);
                continue;
            }
            if (owner.listChanged) continue;
            if (!retaken.containsKey(owner.email)) {
                retaken.put(owner.email, Boolean.TRUE);
                owner.groups.clear();
                owner.contacts.clear();
            }
            if (kw[0].equals("group")) {
                Group g = owner.group(f[1]);
                if (g == null) g = newGroup(owner, f[1]);
                for (String address : f[2].split(",")) {
                    address = address.trim().toLowerCase(Locale.ROOT);
                    if (address.length() == 0) continue;
                    Contact c = owner.contacts.get(address);
                    if (c == null) owner.contacts.put(address, c = new Contact(address, idOf(address)));
                    if (!c.groupIds.contains(g.id)) c.groupIds.add(g.id);
                }
            } else if (kw[0].equals("block")) {
                for (String address : f[1].split(",")) {
                    address = address.trim().toLowerCase(Locale.ROOT);
                    if (address.length() == 0) continue;
                    Contact c = owner.contacts.get(address);
                    if (c == null) owner.contacts.put(address, c = new Contact(address, idOf(address)));
                    c.blocked = true;
                }
            } else {
                StandInServer.log("accounts.txt: unknown line: " + line);
            }
        }
        // every list needs a group: the client adds new contacts to its first group
        for (Account a : accounts.values()) {
            if (a.groups.isEmpty()) newGroup(a, "Friends");
            for (Contact c : a.contacts.values()) {
                if (c.groupIds.isEmpty()) c.groupIds.add(a.groups.get(0).id);
            }
        }
        StandInServer.log("accounts.txt read: " + accounts.keySet());
    }

    private static String[] keyword(String line)
    {
        int sp = line.indexOf(' ');
        if (sp < 0) return new String[] {line.toLowerCase(Locale.ROOT), ""};
        return new String[] {line.substring(0, sp).toLowerCase(Locale.ROOT), line.substring(sp + 1).trim()};
    }
}
