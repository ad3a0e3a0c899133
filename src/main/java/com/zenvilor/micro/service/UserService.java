package com.zenvilor.micro.service;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import com.zenvilor.micro.util.Serializer;
import com.zenvilor.micro.util.Storable;
import com.zenvilor.micro.util.StringSource;

public class UserService extends RemoteService implements Storable {
    private com.zenvilor.micro.profile.Profile profile;

    private int profileVersion = -1;

    private com.zenvilor.micro.directory.WordData directory;

    private int directoryVersion = -1;

    private String selection = "";

    private Hashtable registrations;

    public UserService() {
        super("");
        reset();
    }

    public UserService(String name) {
        super(name);
        reset();
    }

    public void reset() {
        profile = null;
        profileVersion = -1;

        directory = null;
        directoryVersion = -1;

        selection = "";
        registrations = new Hashtable();
        dirty = true;
    }

    public int checkCurrentUser() throws IOException {
        String response = checkUserRemote(account.getNumber());
        if (response != null) {
            return parseAuthType(response);
        } else {
            throw new IOException();
        }
    }

    public int checkUser(String npa) throws IOException {
        String response = checkUserRemote(npa);
        if (response != null) {
            return parseAuthType(response);
        } else {
            throw new IOException();
        }
    }

    public int registerUser(String passwd) throws IOException {
        String response = registerUserRemote(account.getNumber(),
                passwd);
        if (response == null) {
            throw new IOException();
        }

        int authType = parseAuthType(response);
        if (authType == 10) {
            int mobilePhone =
                toMobilePhone(passwd);
            account.setMobilePhone(mobilePhone);
            dirty = true;
        }

        return authType;
    }

    public void requestPassword() {
        requestPasswordRemote(account.getNumber(), account
                .getPhoneHash(), account.getPassword());
    }

    private int parseAuthType(String response) {
        a.d.a.a_2 parser =
            new a.d.a.a_2();
        parser.a(new StringSource(response));

        parser.a(0, null, null);
        parser.f();
        parser.a(2, null, "auth");
        parser.f();
        parser.a(2, null, "type");
        dirty = true;

        return java.lang.Integer.parseInt(parser.d_3());
    }

    public com.zenvilor.micro.profile.Profile getProfile() throws IOException {
        String response = getProfileRemote(account.getNumber(), account
                .getHandle(), account.getPhoneHash(), account.getPassword(),
                profileVersion, false);
        if (response == null) {
            throw new IOException();
        }

        parseProfile(response);

        return profile;
    }

    public void getProfileAsync(ResultCallback callback, Object ctx) {
        callAsync("getProfile", null, callback, ctx);
    }

    private void parseProfile(String response) {
        a.a.a.a_2 parser =
            new a.d.a.a_2();
        parser.a(
                "http://xmlpull.org/v1/doc/features.html#process-namespaces",
                true);
        parser.a(new StringSource(response));
        parser.a(0, null, null);
        parser.f();
        parser.a(2, null, "profile");

        int version = Integer.parseInt(parser.a(null, "version"));
        if (version != -1) {
            profileVersion = version;

            parser.f();
            profile = new com.zenvilor.micro.profile.Profile();
            profile.parse(parser);
            dirty = true;
        }
    }

    public com.zenvilor.micro.directory.WordData getServiceDirectory()
            throws IOException {
        String response = getServiceDirectoryRemote(account.getNumber(), account
                .getHandle(), account.getPhoneHash(), account.getPassword(),
                directoryVersion);
        if (response == null) {
            throw new IOException();
        }

        a.a.a.a_2 parser = new a.d.a.a_2();
        parser.a(
                "http://xmlpull.org/v1/doc/features.html#process-namespaces",
                true);
        parser.a(new StringSource(response));

        parser.a(0, null, null);
        parser.f();
        parser.a(2, null, "directory");

        int version = Integer.parseInt(parser.a(null, "version"));
        
        directoryVersion = version;
        parser.f();
        parser.a(2, null, "selection");
        String selection = parser.d_3();

        if (!this.selection.equals(selection)) {
            this.selection = selection;
            dirty = true;
            if (version == -1) {
                markSubscribed(directory, selection);
            }
        }

        if (version == -1) {
            /* fetch directory from cache on version -1 */
            return directory;
        }

        directory =
            new com.zenvilor.micro.directory.WordData();
        directory.parse(parser);
        this.selection = selection;
        markSubscribed(directory, this.selection);
        dirty = true;

        return directory;
    }

    public void getServiceDirectoryAsync(ResultCallback callback, Object ctx) {
        callAsync("getServiceDirectory", null, callback, ctx);
    }

    private void markSubscribed(com.zenvilor.micro.directory.WordData directory, String selection) {
        String[] userSelection = split(selection, " ");

        for (Enumeration entries = directory.entries(); entries
                .hasMoreElements();) {
            com.zenvilor.micro.directory.WordEntry entry =
                (com.zenvilor.micro.directory.WordEntry) entries.nextElement();
            for (int j = 0; j < userSelection.length; j++) {
                if (userSelection[j].equals(entry.id)) {
                    entry.subscribed = true;
                    break;
                }
            }
        }
    }

    public com.zenvilor.micro.profile.Profile setServiceSubscription() {
        String handles = collectSelection();
        if (!this.selection.equals(handles)) {
            this.selection = handles;
            markSubscribed(directory, selection);
            String profileResponse = setServiceSubscriptionRemote(account.getNumber(),
                    account.getHandle(), account.getPhoneHash(), account.getPassword(),
                    selection, false);
            parseProfile(profileResponse);
            dirty = true;
        }

        return profile;
    }

    private String collectSelection() {
        StringBuffer newSelection = new StringBuffer();
        String[] categoryIds = directory.getCategoryIds();
        for (int i = 0; i < categoryIds.length; i++) {
            com.zenvilor.micro.directory.WordEntry[] currentCategory =
                directory.getEntries(categoryIds[i]);
            for (int j = 0; j < currentCategory.length; j++) {
                if (currentCategory[j].subscribed) {
                    newSelection.append(currentCategory[j].id)
                            .append(' ');
                }
            }
        }

        return newSelection.toString().trim();
    }

    public boolean isSubscriptionChanged() {
        return !selection.equals(collectSelection());
    }

    public void setServiceSubscriptionAsync(ResultCallback callback, Object ctx) {
        callAsync("setServiceSubscription", null, callback, ctx);
    }

    /* registration */
    public boolean isRegistered(String handle) {
        if (handle == null) {
            return false;
        }

        return registrations.containsKey(handle);
    }

    public void register(String handle) {
        if (handle == null) {
            return;
        }

        registrations.put(handle, handle);
        dirty = true;
    }

    public void readFields(DataInput in) throws IOException {
        super.readFields(in);

        profileVersion = ((Integer) Serializer.read(in)).intValue();
        if (profileVersion != -1) {
            profile = (com.zenvilor.micro.profile.Profile) Serializer.read(in);
        }

        directoryVersion = ((Integer) Serializer.read(in)).intValue();
        if (directoryVersion != -1) {
            selection = (String) Serializer.read(in);
            directory =
                (com.zenvilor.micro.directory.WordData) Serializer.read(in);
            markSubscribed(directory, selection);
        }

        registrations = (Hashtable) Serializer.read(in);
    }

    public void writeFields(DataOutput out) {
        super.writeFields(out);

        Serializer.write(out, new Integer(profileVersion));
        if (profileVersion != -1) {
            Serializer.write(out, profile);
        }

        Serializer.write(out, new Integer(directoryVersion));
        if (directoryVersion != -1) {
            Serializer.write(out, selection);
            Serializer.write(out, directory);
        }

        Serializer.write(out, registrations);
    }

    public String getServiceName() {
        return "com.zenvilor.micro.xlive.UserService";
    }

    public Object invoke(String method, Object[] parameter) throws IOException {
        if ("getProfile".equals(method)) {
            return getProfile();
        } else if ("checkUser".equals(method)) {
            return new Integer(checkCurrentUser());
        } else if ("registerUser".equals(method)) {
            return new Integer(registerUser((String) parameter[0]));
        } else if ("requestPassword".equals(method)) {
            requestPassword();

            return null;
        } else if ("getServiceDirectory".equals(method)) {
            return getServiceDirectory();
        } else if ("setServiceSubscription".equals(method)) {
            return setServiceSubscription();
        } else {
            throw new IllegalArgumentException(method + " is unknown");
        }
    }

    /*
     * splits str at every occurrence of sep, skipping empty parts; a string
     * without sep yields itself
     */
    public static String[] split(String str, String sep) {
        String line = str;
        Vector buffer = new Vector();
        while (true) {
            if (line.indexOf(sep) == -1) {
                if (buffer.isEmpty()) {
                    buffer.addElement(line);
                } else if (line.length() > 0) {
                    buffer.addElement(line);
                }
                break;
            }

            if (line.indexOf(sep) != 0
                    && line.substring(0, line.indexOf(sep)) != null) {
                buffer.addElement(line.substring(0, line.indexOf(sep)));
            }

            if (line.indexOf(sep) + sep.length() < line.length()) {
                line =
                    line.substring(line.indexOf(sep)
                            + sep.length());
            } else {
                break;
            }
        }
        String[] ret = new String[buffer.size()];
        buffer.copyInto(ret);
        return ret;

    }

    public String checkUserRemote(String npa) {
        return (String) client.call("XLive.checkUser", new Object[] { npa });
    }

    public String registerUserRemote(String nmc, String npa) {
        return (String) client.call("XLive.registerUser",
                new Object[] { nmc, npa });
    }

    public void requestPasswordRemote(String nmc, String mobile, String npa) {
        client.call("XLive.requestPassword", new Object[] { nmc, mobile, npa });
    }

    public String getProfileRemote(String nmc, String nbe,
            String p_h, String password, int directoryVersion,
            boolean impress) {
        return (String) client.call("XLive.getProfile", new Object[] {
                nmc, nbe, p_h, password,
                new Integer(directoryVersion),
                (impress ? Boolean.TRUE : Boolean.FALSE) });
    }

    public String getServiceDirectoryRemote(String nmc, String nbe,
            String p_h, String password, int directoryVersion) {
        return (String) client.call("XLive.getServiceDirectory", new Object[] {
                nmc, nbe, p_h, password, new Integer(directoryVersion) });
    }

    public String setServiceSubscriptionRemote(String nmc, String nbe,
            String p_h, String password, String services, boolean impress) {
        return (String) client.call(
                "XLive.setServiceSubscription",
                new Object[] { nmc, nbe, p_h, password, services,
                        (impress ? Boolean.TRUE : Boolean.FALSE) });
    }
}
