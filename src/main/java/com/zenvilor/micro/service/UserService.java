package com.zenvilor.micro.service;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import unnamed.ObjectSerializer;
import unnamed.OpmlDocument;
import unnamed.Outline;
import unnamed.RssChannel;
import unnamed.Slot;
import unnamed.Storable;
import unnamed.StringCharReader;
import unnamed.SyncItem;

public class UserService extends SyncItem implements Storable {
    private RssChannel profile;

    private int profileVersion = -1;

    private OpmlDocument directory;

    private boolean dirty;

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
        String response = checkUserRemote(settings.getText());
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
        String response = registerUserRemote(settings.getText(),
                passwd);
        if (response == null) {
            throw new IOException();
        }

        int authType = parseAuthType(response);
        if (authType == 10) {
            String mobilePhone =
                encodeValue(passwd);
            settings.setUrl(mobilePhone);
            dirty = true;
        }

        return authType;
    }

    public void requestPassword() {
        requestPasswordRemote(settings.getText(), settings.getTitle(), settings.getUrl());
    }

    private int parseAuthType(String response) {
        Slot parser =
            new Slot();
        parser.setInput(new StringCharReader(response));

        parser.require(0, null, null);
        parser.nextTag();
        parser.require(2, null, "auth");
        parser.nextTag();
        parser.require(2, null, "type");
        dirty = true;

        return java.lang.Integer.parseInt(parser.nextText());
    }

    public RssChannel getProfile() throws IOException {
        String response = getProfileRemote(settings.getText(), settings
                .getIcon(), settings.getTitle(), settings.getUrl(),
                profileVersion, false);
        if (response == null) {
            throw new IOException();
        }

        parseProfile(response);

        return profile;
    }

    public void getProfileAsync(ResultCallback callback, Object ctx) {
        invokeAsync("getProfile", null, callback, ctx);
    }

    private void parseProfile(String response) {
        Slot parser =
            new Slot();
        parser.setFeature(
                "http://xmlpull.org/v1/doc/features.html#process-namespaces",
                true);
        parser.setInput(new StringCharReader(response));
        parser.require(0, null, null);
        parser.nextTag();
        parser.require(2, null, "profile");

        int version = Integer.parseInt(parser.getAttributeValue(null, "version"));
        if (version != -1) {
            profileVersion = version;

            parser.nextTag();
            profile = new RssChannel();
            profile.parse(parser);
            dirty = true;
        }
    }

    public OpmlDocument getServiceDirectory()
            throws IOException {
        String response = getServiceDirectoryRemote(settings.getText(), settings
                .getIcon(), settings.getTitle(), settings.getUrl(),
                directoryVersion);
        if (response == null) {
            throw new IOException();
        }

        Slot parser = new Slot();
        parser.setFeature(
                "http://xmlpull.org/v1/doc/features.html#process-namespaces",
                true);
        parser.setInput(new StringCharReader(response));

        parser.require(0, null, null);
        parser.nextTag();
        parser.require(2, null, "directory");

        int version = Integer.parseInt(parser.getAttributeValue(null, "version"));
        
        directoryVersion = version;
        parser.nextTag();
        parser.require(2, null, "selection");
        String selection = parser.nextText();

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
            new OpmlDocument();
        directory.parse(parser);
        this.selection = selection;
        markSubscribed(directory, this.selection);
        dirty = true;

        return directory;
    }

    public void getServiceDirectoryAsync(ResultCallback callback, Object ctx) {
        invokeAsync("getServiceDirectory", null, callback, ctx);
    }

    private void markSubscribed(OpmlDocument directory, String selection) {
        String[] userSelection = split(selection, " ");

        for (Enumeration entries = directory.enumerateTitles(); entries
                .hasMoreElements();) {
            Outline entry =
                (Outline) entries.nextElement();
            for (int j = 0; j < userSelection.length; j++) {
                if (userSelection[j].equals(entry.id)) {
                    entry.selected = true;
                    break;
                }
            }
        }
    }

    public RssChannel setServiceSubscription() {
        String handles = collectSelection();
        if (!this.selection.equals(handles)) {
            this.selection = handles;
            markSubscribed(directory, selection);
            String profileResponse = setServiceSubscriptionRemote(settings.getText(),
                    settings.getIcon(), settings.getTitle(), settings.getUrl(),
                    selection, false);
            parseProfile(profileResponse);
            dirty = true;
        }

        return profile;
    }

    private String collectSelection() {
        StringBuffer newSelection = new StringBuffer();
        String[] categoryIds = directory.getTitles();
        for (int i = 0; i < categoryIds.length; i++) {
            Outline[] currentCategory =
                directory.getOutlines(categoryIds[i]);
            for (int j = 0; j < currentCategory.length; j++) {
                if (currentCategory[j].selected) {
                    newSelection.append(currentCategory[j].id)
                            .append(' ');
                }
            }
        }

        return newSelection.toString().trim();
    }

    public boolean hasSubscriptionChanged() {
        return !selection.equals(collectSelection());
    }

    public void setServiceSubscriptionAsync(ResultCallback callback, Object ctx) {
        invokeAsync("setServiceSubscription", null, callback, ctx);
    }

    /* registration */
    public boolean isLinked(String handle) {
        if (handle == null) {
            return false;
        }

        return registrations.containsKey(handle);
    }

    public void addKnownUser(String handle) {
        if (handle == null) {
            return;
        }

        registrations.put(handle, handle);
        dirty = true;
    }

    public void read(DataInput in) throws IOException {
        super.read(in);

        profileVersion = ((Integer) ObjectSerializer.readObject(in)).intValue();
        if (profileVersion != -1) {
            profile = (RssChannel) ObjectSerializer.readObject(in);
        }

        directoryVersion = ((Integer) ObjectSerializer.readObject(in)).intValue();
        if (directoryVersion != -1) {
            selection = (String) ObjectSerializer.readObject(in);
            directory =
                (OpmlDocument) ObjectSerializer.readObject(in);
            markSubscribed(directory, selection);
        }

        registrations = (Hashtable) ObjectSerializer.readObject(in);
    }

    public void write(DataOutput out) {
        super.write(out);

        ObjectSerializer.writeObject(out, new Integer(profileVersion));
        if (profileVersion != -1) {
            ObjectSerializer.writeObject(out, profile);
        }

        ObjectSerializer.writeObject(out, new Integer(directoryVersion));
        if (directoryVersion != -1) {
            ObjectSerializer.writeObject(out, selection);
            ObjectSerializer.writeObject(out, directory);
        }

        ObjectSerializer.writeObject(out, registrations);
    }

    public String getClassName() {
        return "com.zenvilor.micro.xlive.UserService";
    }

    public Object invokeRemote(String method, Object[] parameter) throws IOException {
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
        return (String) identity.call("XLive.checkUser", new Object[] { npa });
    }

    public String registerUserRemote(String nmc, String npa) {
        return (String) identity.call("XLive.registerUser",
                new Object[] { nmc, npa });
    }

    public void requestPasswordRemote(String nmc, String mobile, String npa) {
        identity.call("XLive.requestPassword", new Object[] { nmc, mobile, npa });
    }

    public String getProfileRemote(String nmc, String nbe,
            String p_h, String password, int directoryVersion,
            boolean impress) {
        return (String) identity.call("XLive.getProfile", new Object[] {
                nmc, nbe, p_h, password,
                new Integer(directoryVersion),
                (impress ? Boolean.TRUE : Boolean.FALSE) });
    }

    public String getServiceDirectoryRemote(String nmc, String nbe,
            String p_h, String password, int directoryVersion) {
        return (String) identity.call("XLive.getServiceDirectory", new Object[] {
                nmc, nbe, p_h, password, new Integer(directoryVersion) });
    }

    public String setServiceSubscriptionRemote(String nmc, String nbe,
            String p_h, String password, String services, boolean impress) {
        return (String) identity.call(
                "XLive.setServiceSubscription",
                new Object[] { nmc, nbe, p_h, password, services,
                        (impress ? Boolean.TRUE : Boolean.FALSE) });
    }
}
