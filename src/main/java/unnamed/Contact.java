package unnamed;

/**
 * One contact of the roster: e-mail name, server id, change number, nickname, presence and the
 * allowed/update flags the server keeps for it.
 */
public final class Contact
{
    // flags bits
    private static final int ALLOWED = 1;
    private static final int PRESENCE_UPDATES = 2;
    private static final int PROPERTY_UPDATES = 4;
    private static final int MOBILE_ENABLED = 8;
    private static final int MOBILE_LOGIN = 16;

    private static int nickNameLimit = 30;

    public String name;
    public int id;
    public int changeNumber;
    public byte flags;
    // presence code, 2 is offline
    public byte presence;
    public String cachedName;
    public int syncState;
    private String nickName;

    public Contact()
    {
        this.id = -1;
        this.presence = 2;
        this.flags = ALLOWED;
    }

    public Contact(String name)
    {
        this();
        this.name = name;
    }

    public Contact(int id, String name)
    {
        this(name);
        this.id = id;
    }

    public Contact(int id, String name, int changeNumber)
    {
        this(id, name);
        this.changeNumber = changeNumber;
    }

    public static void setNickNameLimit(int limit)
    {
        nickNameLimit = limit;
    }

    public final void setNickName(String nick)
    {
        this.nickName = nick;
    }

    /**
     * The nickname, or the name while there is none.
     */
    public final String getDisplayName()
    {
        if (this.nickName == null || this.nickName.length() == 0)
        {
            return this.name;
        }
        return this.nickName;
    }

    /**
     * The display name cut to the JAD's NickNameLen.
     */
    public final String getNickName()
    {
        String nick = getDisplayName();
        if (nick != null && nick.length() > nickNameLimit)
        {
            return nick.substring(0, nickNameLimit);
        }
        return nick;
    }

    public final byte getFlags()
    {
        return this.flags;
    }

    private void setFlag(int bit, boolean on)
    {
        if (on)
        {
            this.flags = (byte) (this.flags | bit);
        }
        else
        {
            this.flags = (byte) (this.flags & ~bit);
        }
    }

    public final boolean isAllowed()
    {
        return (this.flags & ALLOWED) != 0;
    }

    public final void setAllowed(boolean allowed)
    {
        setFlag(ALLOWED, allowed);
    }

    public final boolean hasPresenceUpdates()
    {
        return (this.flags & PRESENCE_UPDATES) != 0;
    }

    public final void setPresenceUpdates(boolean on)
    {
        setFlag(PRESENCE_UPDATES, on);
    }

    public final boolean hasPropertyUpdates()
    {
        return (this.flags & PROPERTY_UPDATES) != 0;
    }

    public final void setPropertyUpdates(boolean on)
    {
        setFlag(PROPERTY_UPDATES, on);
    }

    public final void setMobileEnabled(boolean on)
    {
        setFlag(MOBILE_ENABLED, on);
    }

    public final void setMobileLogin(boolean on)
    {
        setFlag(MOBILE_LOGIN, on);
    }

    public final Contact copy()
    {
        Contact contact = new Contact();
        contact.copyFrom(this);
        return contact;
    }

    public final void copyFrom(Contact other)
    {
        this.name = other.name;
        this.id = other.id;
        this.changeNumber = other.changeNumber;
        this.flags = other.flags;
        this.presence = other.presence;
        this.nickName = other.nickName;
    }
}
