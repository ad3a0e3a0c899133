/*
 * Runs a messaging client session. Public methods turn user actions into CommandEncoder requests,
 * and one sending thread in run writes them either to a socket or, during session setup, through
 * an HTTP authorization exchange that can supply SOCKS5 proxies. Requests are queued in both
 * outQueue, to be written, and sentQueue, so that processDocument can pair each parsed
 * WbxmlDocument with the request it answers by id and hand it to a handler. Login is a chain: each
 * handler queues the next request until handleSessionState sets sessionState to 2, and incoming
 * messages and notices that arrive before then are deferred. Request-making methods call
 * beginSession, which resumes a session when no reader thread exists. Keys, timers, contacts and
 * profile survive restarts in the "mspsetting" record store through saveSettings and loadSettings.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import app.wbxml.WbxmlElement;

import javax.microedition.io.Connector;
import javax.microedition.io.ContentConnection;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;
import javax.microedition.io.SocketConnection;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Manages an MSN session over a direct socket or over a SOCKS5 proxy that is
 * chosen by an HTTP authorization step.
 */
public final class MsnSession extends ConnectionTask
{
    /**
     * Picks the code that run raises with event 59 when no subscriber number was found: 8801 when
     * set, 8501 otherwise.
     */
    public boolean altSubNo;
    /**
     * Set by startSession and cleared by disconnect and setOnline. While it is false, the sending
     * loop in run disconnects and leaves once fewer than two requests were counted at the top of a
     * pass.
     */
    private volatile boolean active;
    /**
     * Static, so it is shared by every instance. handleSessionEvent stamps it each time a
     * contact-list reply arrives with status 19.
     */
    public static long lastActivityTime;
    /**
     * Set once the authorization reply yields a host:port proxy entry, or a proxy value other than
     * "X.X.X.X". openConnection then tries the proxy list with a SOCKS5 handshake instead of
     * connecting to serverHost directly.
     */
    public boolean proxyKnown;
    /**
     * Every MessageQueue opened by the user or by the server. handleSessionState can replace the
     * whole vector, so a reference held elsewhere may go stale.
     */
    public Vector chats;
    /**
     * When true, each wake of run downloads the subscriber number before any request is sent.
     */
    public boolean checkSubNo;
    public boolean sending;
    public short usesSubNo;
    /**
     * Non-null means a connection exists. openConnection returns early while it is set, and
     * disconnect clears it.
     */
    private SocketConnection socket;
    /**
     * Woken when a document arrives and when a connection opens.
     */
    private KeepAliveWatchdog keepAlive;
    /**
     * Appended to the label that handlePresenceList raises with event 21 for each updated contact.
     * It is reset to 0 before the chat-group request of login.
     */
    public int sequence;
    private DataInputStream input;
    /**
     * Values set here: 4 at construction, in logout, after a failed service-8 reply, after a
     * mode-3 request is written and in setOnline's offline branch; 1 in startSession; 5 in
     * beginSession and when a switch is needed; 2 when handleSessionState finishes; 0 after errors
     * and in stopWithReason; 3 when closing while online. Many request-making public methods
     * return early while it is 4.
     */
    public byte sessionState;
    /**
     * Set by addContact. It is cleared when the chain that addContact starts ends in
     * handleContactStatus, when register fails, or by initState.
     */
    private boolean addingContact;
    /**
     * The thread that reads the socket. reconnect only acts on it, and beginSession treats a
     * non-null reader as an open session.
     */
    private SessionReader reader;
    /**
     * True after a part with status 53 and until the final part with status 19 of a multi-part
     * contact or profile list. While it is true, later parts add to the store instead of
     * recreating it.
     */
    private boolean inRoster;
    /**
     * Time of the last successful write. run queues a keep-alive once pollInterval ms have passed
     * since then.
     */
    public long lastSendTime;
    /**
     * Monitor on which run sleeps between writes. Notifying it makes the sender check the queues
     * at once instead of after pollInterval.
     */
    private Object lock2;
    public String pendingText;
    /**
     * Milliseconds the sender sleeps, and the idle time before a keep-alive. initState sets it to
     * 29000; later it comes from the login reply minus 3000, or from saved settings.
     */
    private int pollInterval;
    /**
     * Chat groups, found by server id or by owning MessageQueue. handleSessionState rebuilds it
     * wholesale.
     */
    private ServiceList chatList;
    private String serverHost;
    public int port;
    /**
     * The permanent roster, replaced by createContactStore. Lookups by name or id fall back to
     * tempContacts for people who are not on it.
     */
    private RosterStore contacts;
    /**
     * Holds the profile revision in value and the parsed profile data in buffer.
     */
    private ValueHolder profile;
    /**
     * Contacts met only in chats. It is recreated whenever the last chat group is removed.
     */
    private RosterStore tempContacts;
    public static int clientId;
    public static int retryLimit;
    public static int maxContacts;
    public static int maxPacketSize;
    /**
     * Taken from the login reply in seconds and kept in ms; saved and restored with the settings.
     */
    private int pingIntervalMs;
    public static String productId;
    /**
     * -1 until the login reply supplies a value in seconds; kept in ms and persisted.
     */
    private int timeoutMs;
    public static int codePage;
    public static int langId;
    public static String gatewayId;
    private OutputStream output;
    /**
     * Requests waiting to be written. Its monitor also guards sentQueue and pendingQueue.
     */
    private Vector outQueue;
    /**
     * Requests parked by beginSession while a session resumes. flushPending puts those of non-zero
     * mode back and drops the rest.
     */
    private Vector pendingQueue;
    /**
     * Each request passed to enqueueItem stays here until a reply with its id removes it.
     */
    private Vector sentQueue;
    /**
     * Documents that arrived before sessionState reached 2. handleSessionState replays them in
     * arrival order; the field is null when nothing is deferred.
     */
    private Vector deferredRequests;
    private boolean saveEnabled;
    /**
     * 5 while a resume started by beginSession is under way, which skips the HTTP authorization.
     * writeToServer resets it to -1 once the first request has gone out through sendAuthRequest.
     */
    public byte connectMode = -1;
    /**
     * host:port strings from the authorization reply, split on "@". Their host and port parts are
     * stored at the same index in proxyHostNames and proxyPorts.
     */
    public String[] proxyHosts;
    private String[] proxyHostNames;
    public int[] proxyPorts;
    /**
     * Once set, setOnline ignores further calls and run leaves its outer loop when it sees the
     * flag.
     */
    private volatile boolean closed;
    /**
     * Keeps the status-240 switch request from being queued twice. It is cleared when the session
     * goes online or a resume begins.
     */
    private boolean switchPending;
    private RecordStore recordStore;
    /**
     * The user's own internal presence code: 2 at construction, 1 at each login start, then
     * whatever a confirmed presence change or the saved settings give.
     */
    public byte presenceCode;
    /**
     * True right after initState and false once any document has been processed. reconnect retries
     * only while it is true.
     */
    private boolean initialized;

    /**
     * Sets defaults and reads three optional application properties, each with a fallback.
     * initState then allocates the queues, rosters, profile and chat list, and the keep-alive
     * watchdog is created last.
     */
    public MsnSession()
    {
        super((byte) 1, LanguageStrings.uiLabels[98]);
        this.serverHost = "services.mobile.msn.com";
        this.altSubNo = false;
        this.port = 50000;
        this.proxyHostNames = new String[5];
        this.proxyPorts = new int[5];
        this.proxyKnown = false;
        this.sessionState = 4;
        this.presenceCode = 2;
        this.timeoutMs = -1;
        this.lock2 = new Object();
        this.recordStore = null;
        this.inRoster = false;
        this.addingContact = false;
        this.checkSubNo = true;
        this.usesSubNo = -1;
        this.sending = false;
        this.pendingText = null;
        // Sent as the X-MSP-Server header by sendAuthRequest.
        AppUtil.keyNames[4] = "production";
        boolean unused = false;
        int nickNameLen;
        try
        {
            nickNameLen = Integer.parseInt(AppUtil.getMidlet().getAppProperty("NickNameLen"));
        }
        catch (Throwable ex)
        {
            nickNameLen = 30;
        }
        try
        {
            clientId = Integer.parseInt(AppUtil.getMidlet().getAppProperty("CID"));
        }
        catch (Throwable ex)
        {
            clientId = 215;
        }
        try
        {
            maxContacts = Integer.parseInt(AppUtil.getMidlet().getAppProperty("MaxContact"));
        }
        catch (Throwable ex)
        {
            maxContacts = 300;
        }
        // Fixed starting values. maxPacketSize may be replaced by the login reply, and codePage by
        // the saved settings.
        maxPacketSize = 10240;
        retryLimit = 10;
        codePage = 65001;
        langId = 1033;
        gatewayId = "YOUR_GATEWAY_ID";
        productId = "YOUR_PRODUCT_ID";
        // Static setter applied before any contact is created in this session.
        Contact.setNickNameLimit(nickNameLen);
        initState();
        this.keepAlive = new KeepAliveWatchdog(this);
    }

    /**
     * Opens a chat with the named person, or returns null while sessionState is 4. The person is
     * looked up in the roster, then in tempContacts, and added to tempContacts if unknown, so
     * later lookups by name find the same Contact. The new queue joins chats, the creation request
     * is queued once through initChatIfNeeded, and beginSession makes sure a session is running to
     * carry it.
     */
    public final MessageQueue openChat(String name)
    {
        boolean unused = false;
        if (this.sessionState == 4)
        {
            return null;
        }
        Contact contact;
        if ((contact = this.contacts.findContactByName(name)) == null)
        {
            contact = this.tempContacts.findContactByName(name);
        }
        if (contact == null)
        {
            contact = new Contact(name);
            this.tempContacts.addContact(contact);
        }
        MessageQueue chat = new MessageQueue(this, name);
        this.chats.addElement(chat);
        initChatIfNeeded(chat, contact);
        beginSession();
        return chat;
    }

    /**
     * Loads ten saved usage values from the "stat" record store into AppUtil.keyNames[5..14], then
     * deletes the store. Records 6 to 9 go to crossed slots (6 to 11, 7 to 10, 8 to 13, 9 to 12),
     * and sendAuthRequest sends those slots as headers. A missing store or any failure leaves
     * statsValid false. A store with no records still ends with statsValid true, and
     * sendAuthRequest clears the flag when it finds a null slot.
     */
    private static void clearStats()
    {
        try
        {
            RecordStore store;
            try
            {
                store = RecordStore.openRecordStore("stat", false);
            }
            catch (Exception ex)
            {
                AppUtil.statsValid = false;
                return;
            }
            RecordEnumeration enumeration;
            if ((enumeration = store.enumerateRecords(null, null, false)) != null && enumeration.numRecords() != 0)
            {
                AppUtil.keyNames[5] = AppUtil.readUtf(store.getRecord(1));
                AppUtil.keyNames[6] = AppUtil.readUtf(store.getRecord(2));
                AppUtil.keyNames[7] = AppUtil.readUtf(store.getRecord(3));
                AppUtil.keyNames[8] = AppUtil.readUtf(store.getRecord(4));
                AppUtil.keyNames[9] = AppUtil.readUtf(store.getRecord(5));
                AppUtil.keyNames[11] = AppUtil.readUtf(store.getRecord(6));
                AppUtil.keyNames[10] = AppUtil.readUtf(store.getRecord(7));
                AppUtil.keyNames[13] = AppUtil.readUtf(store.getRecord(8));
                AppUtil.keyNames[12] = AppUtil.readUtf(store.getRecord(9));
                AppUtil.keyNames[14] = AppUtil.readUtf(store.getRecord(10));
                AppUtil.statsValid = true;
            }
            new StringBuffer().append("XHandset.postSubNoResult[XHandset.X_Txid]=").append(AppUtil.keyNames[5]).toString();
            new StringBuffer().append("XHandset.postSubNoResult[XHandset.X_LStatus]=").append(AppUtil.keyNames[6]).toString();
            new StringBuffer().append("XHandset.postSubNoResult[XHandset.X_DStatus]=").append(AppUtil.keyNames[7]).toString();
            new StringBuffer().append("XHandset.postSubNoResult[XHandset.X_Account]=").append(AppUtil.keyNames[8]).toString();
            new StringBuffer().append("XHandset.postSubNoResult[XHandset.X_TimeStamp]=").append(AppUtil.keyNames[9]).toString();
            new StringBuffer().append("XHandset.postSubNoResult[XHandset.X_InMsgSize]=").append(AppUtil.keyNames[11]).toString();
            new StringBuffer().append("XHandset.postSubNoResult[XHandset.X_OutMsgSize ]=").append(AppUtil.keyNames[10]).toString();
            new StringBuffer().append("XHandset.postSubNoResult[XHandset.X_InMsgNum ]=").append(AppUtil.keyNames[13]).toString();
            new StringBuffer().append("XHandset.postSubNoResult[XHandset.X_OutMsgNum]=").append(AppUtil.keyNames[12]).toString();
            new StringBuffer().append("XHandset.postSubNoResult[XHandset.X_Counter]=").append(AppUtil.keyNames[14]).toString();
            AppUtil.statsValid = true;
            enumeration.destroy();
            store.closeRecordStore();
            RecordStore.deleteRecordStore("stat");
            return;
        }
        catch (RecordStoreException ex)
        {
            AppUtil.statsValid = false;
            return;
        }
        catch (Exception ex)
        {
            AppUtil.statsValid = false;
            return;
        }
    }

    /**
     * Queues a status request followed by the logout request.
     */
    public final void requestSession()
    {
        // The status request uses flag 0 and wire code 21, which toWireStatus gives for internal
        // code 2.
        enqueueRequest(CommandEncoder.ofFlag(0, toWireStatus((byte) 2), false));
        enqueueRequest(CommandEncoder.ofBeginEntry());
    }

    public final boolean login(String account, String password)
    {
        // The second argument is not used.
        return register(account);
    }

    /**
     * Queues a request that files account under the first contact group's id, carrying the current
     * roster revision. It fails while sessionState is 4 or when the roster has no groups. The
     * timeout armed here is disarmed by the reply handlers.
     */
    public final boolean register(String account)
    {
        int[] ids = new int[1];
        if (this.sessionState == 4)
        {
            return false;
        }
        if (this.contacts.presences.size() <= 0)
        {
            return false;
        }
        ids[0] = ((ContactGroup) this.contacts.presences.elementAt(0)).groupId;
        SessionReader.armTimeout();
        enqueueRequest(CommandEncoder.ofIndexed(this.contacts.revision, account, ids));
        beginSession();
        return true;
    }

    /**
     * Keeps a document for replay once the session is online. The vector is created lazily, and
     * handleSessionState sets it back to null after the replay.
     */
    private void enqueueRaw(WbxmlDocument document)
    {
        if (this.deferredRequests == null)
        {
            this.deferredRequests = new Vector(5, 5);
        }
        this.deferredRequests.addElement(document);
    }

    /**
     * Parks every request queued so far in pendingQueue and gives outQueue a fresh vector, so the
     * requests queued next by startSession are written ahead of the parked ones.
     */
    private void swapQueues()
    {
        synchronized (this.outQueue)
        {
            this.pendingQueue = this.outQueue;
            this.outQueue = new Vector(5, 5);
        }
    }

    /**
     * Queues text on chat and returns 0, returns 2 for a null chat or empty text, and returns 4
     * while offline after raising event 25 with the chat, "you" and its title. The outgoing
     * counters grow by one message and by the text's length in the platform default encoding, so
     * "hello" adds 5. A chat without a group first has its contact resolved and its creation
     * request queued; a chat with neither a group nor a title is accepted without queuing
     * anything.
     */
    public final int sendToChat(MessageQueue chat, String text)
    {
        if (this.sessionState == 4)
        {
            Vector vector = new Vector();
            vector.addElement(chat);
            vector.addElement("you");
            vector.addElement(chat.text);
            super.listener.handleEvent((byte) 25, vector);
            return 4;
        }
        if (chat == null || text == null || text.length() == 0)
        {
            return 2;
        }
        ItemGroup group;
        if ((group = this.chatList.findByKey(chat)) != null)
        {
            chat.add(text);
            boolean unused = false;
            AppUtil.outMsgNum++;
            AppUtil.outMsgSize += (long) text.getBytes().length;
            synchronized (this.lock2)
            {
                this.lock2.notifyAll();
            }
            beginSession();
            return 0;
        }
        // A chat without a group is identified by its title, which holds the other person's name.
        String name;
        if ((name = chat.text) == null)
        {
            return 0;
        }
        Contact contact;
        if ((contact = this.contacts.findContactByName(name)) == null)
        {
            contact = this.tempContacts.findContactByName(name);
        }
        if (contact == null)
        {
            contact = new Contact(name);
            this.tempContacts.addContact(contact);
        }
        initChatIfNeeded(chat, contact);
        chat.add(text);
        boolean unused = false;
        AppUtil.outMsgNum++;
        AppUtil.outMsgSize += (long) text.getBytes().length;
        synchronized (this.lock2)
        {
            this.lock2.notifyAll();
        }
        beginSession();
        return 0;
    }

    /**
     * Downloads the subscriber number and stores it in AppUtil.keyNames[0],
     * which stays "false" when none is found.
     */
    private static void fetchSubNo()
    {
        AppUtil.keyNames[0] = "false";
        String url = "http://online.carrier.example/membersvc/AuthCS?serviceId=5302";
        InputStream stream = null;
        HttpConnection connection = null;
        StringBuffer buffer = new StringBuffer("");
        try
        {
            int responseCode;
            // Only a 200 response is read; any other code leaves "false" in place.
            if ((responseCode = (connection = (HttpConnection) Connector.open(url)).getResponseCode()) == 200)
            {
                stream = ((InputConnection) connection).openInputStream();
                ((ContentConnection) connection).getLength();
                // Each byte becomes one char, so the body is read as single-byte text.
                for (int value = stream.read(); value != -1; value = stream.read())
                {
                    buffer.append((char) value);
                }
                String responseBody;
                int index;
                // For a body "<r><subno>42</subno></r>", tail starts at "<subno>", endIndex is 9
                // and subNo is "42". Without a closing tag, substring throws; the catch absorbs it
                // and leaves "false".
                if ((index = (responseBody = buffer.toString()).indexOf("<subno>")) != -1)
                {
                    String tail;
                    int endIndex = (tail = responseBody.substring(index, responseBody.length())).indexOf("</subno>");
                    String subNo = tail.substring("<subno>".length(), endIndex);
                    AppUtil.keyNames[0] = subNo;
                }
            }
        }
        catch (Exception ex)
        {
            new StringBuffer().append("Request SUBNO Failed").append(ex.getMessage()).toString();
        }
        finally
        {
            try
            {
                if (stream != null)
                {
                    stream.close();
                }
                if (connection != null)
                {
                    connection.close();
                }
            }
            catch (IOException ex)
            {
            }
        }
    }

    /**
     * Closes a chat: the queue leaves chats, and unless its group has exactly one member, a
     * request built from the group by ofItemRef is queued. Nothing happens offline or for a chat
     * without a group, and the group itself stays in chatList.
     */
    public final void handleMessage(BaseItem chat)
    {
        if (this.sessionState == 4)
        {
            return;
        }
        ItemGroup group;
        if ((group = this.chatList.findByKey(chat)) == null)
        {
            return;
        }
        this.chats.removeElement(chat);
        if (group.getItemCount() != 1)
        {
            enqueueRequest(CommandEncoder.ofItemRef(group));
        }
        beginSession();
    }

    /**
     * Acts only while a reader exists. It closes the reader, then output, input and socket, each
     * in its own try so that one failure does not skip the rest. Clearing active and notifying
     * lock2 let the sending loop in run stop. A second call does nothing because reader is then
     * null.
     */
    public final void disconnect()
    {
        if (this.reader != null)
        {
            this.reader.close();
            this.reader = null;
            this.active = false;
            try
            {
                if (this.output != null)
                {
                    this.output.close();
                    this.output = null;
                }
            }
            catch (IOException ex)
            {
                new StringBuffer().append("----------MSP Logout ErrA: ").append(ex.getMessage()).toString();
            }
            try
            {
                if (this.input != null)
                {
                    this.input.close();
                    this.input = null;
                }
            }
            catch (IOException ex)
            {
                new StringBuffer().append("----------MSP Logout ErrB: ").append(ex.getMessage()).toString();
            }
            try
            {
                if (this.socket != null)
                {
                    this.socket.close();
                    this.socket = null;
                }
            }
            catch (IOException ex)
            {
                new StringBuffer().append("----------MSP Logout ErrC: ").append(ex.getMessage()).toString();
            }
            synchronized (this.lock2)
            {
                this.lock2.notifyAll();
            }
            return;
        }
    }

    /**
     * Client side of a SOCKS5 setup on a freshly opened proxy socket: first the greeting, then a
     * CONNECT to serverHost:port. Each reply is polled up to five times, one second apart, so a
     * silent proxy fails after about five seconds with IllegalArgumentException, which
     * openConnection catches. For the greeting only the arrival of a reply is required; the
     * CONNECT reply must carry 0 in its second byte.
     */
    private void socksHandshake()
    throws IOException, InterruptedException
    {
        byte[] greeting = loginPacket();
        this.output.write(greeting);
        this.output.flush();
        int attempt = 0;
        byte[] response = null;
        while (attempt < 5)
        {
            if ((response = readAvailable(this.input)) != null)
            {
                break;
            }
            Thread.sleep(1000L);
            ++attempt;
        }
        if (response == null)
        {
            throw new IllegalArgumentException("Socks5 get response error");
        }
        byte[] connectRequest = buildSocksRequest(this.port, this.serverHost);
        this.output.write(connectRequest);
        this.output.flush();
        attempt = 0;
        response = null;
        while (true)
        {
            if (attempt >= 5)
            {
                break;
            }
            if ((response = readAvailable(this.input)) != null)
            {
                break;
            }
            Thread.sleep(1000L);
            ++attempt;
        }
        if (response == null)
        {
            throw new IllegalArgumentException("Socks5 get response error");
        }
        if (response[1] != 0)
        {
            throw new IllegalArgumentException(
                new StringBuffer().append("Socks5 response error: ").append(response[1]).toString());
        }
    }

    /**
     * Queues ofClose with the profile revision, but only while a private key from login or from
     * saved settings is present. No session is started here.
     */
    public final void requestContactList()
    {
        if (CommandEncoder.getPrivateKey() != null)
        {
            enqueueRequest(CommandEncoder.ofClose(this.profile.value));
        }
    }

    /**
     * Ends an active session, passing the reason to the listener with event 45. sessionState
     * becomes 0, not 4, so the request-making methods still accept work afterwards and resume
     * through beginSession.
     */
    public final void stopWithReason(int reason)
    {
        if (this.sessionState != 4)
        {
            super.listener.handleEvent((byte) 45, new Integer(reason));
            this.sessionState = 0;
            disconnect();
        }
    }

    /**
     * Maps an internal presence code to the code used in outgoing requests.
     */
    private static final byte toWireStatus(byte status)
    {
        int wire;
        // Codes 3, 5 and any unlisted code fall back to 21, the same as code 2. For example,
        // internal 6 gives wire 24, and fromWireStatus(24) gives 6 back.
        switch (status)
        {
        case 1:
            wire = 22;
            break;
        case 2:
            wire = 21;
            break;
        case 4:
            wire = 23;
            break;
        case 6:
            wire = 24;
            break;
        case 7:
            wire = 25;
            break;
        case 8:
            wire = 26;
            break;
        case 9:
            wire = 27;
            break;
        default:
            wire = 21;
        }
        return (byte) wire;
    }

    /**
     * Maps a wire presence code to its internal equivalent.
     */
    private static byte fromWireStatus(int wire)
    {
        int status;
        // Unknown wire codes give 1, whereas toWireStatus sends unknown internal codes to 21,
        // which comes back as 2.
        switch (wire)
        {
        case 21:
            status = 2;
            break;
        case 22:
            status = 1;
            break;
        case 23:
            status = 4;
            break;
        case 24:
            status = 6;
            break;
        case 25:
            status = 7;
            break;
        case 26:
            status = 8;
            break;
        case 27:
            status = 9;
            break;
        default:
            status = 1;
        }
        return (byte) status;
    }

    /**
     * Dispatches a parsed response document to the matching handler.
     */
    public final void processDocument(WbxmlDocument document)
    {
        // Each processed document clears this, so a later reconnect stops the session instead of
        // retrying.
        this.initialized = false;
        CommandEncoder request = null;
        // Every arriving document wakes the keep-alive watchdog, and contacts in it are resolved
        // against both rosters before dispatch.
        if (this.keepAlive != null)
        {
            this.keepAlive.wake();
        }
        document.resolve(this.contacts, this.tempContacts);
        WbxmlElement section = document.sectionNode;
        int requestId;
        // A size other than -1 is the id of the request being answered. Removing that request
        // means a repeated reply with the same id gets null, and most handlers then return early.
        if ((requestId = document.size) != -1)
        {
            request = takeQueuedRequest(requestId);
        }
        if (section != null)
        {
            // Any error reply, except one to a mode-18 request, drops sessionState to 0.
            switch (request == null ? 0 : request.getMode())
            {
            case 18:
                break;
            default:
                this.sessionState = 0;
                break;
            }
            SessionReader.disarmTimeout();
            System.gc();
            // While the listener's currentState is 31, an error reply to a mode-7 request whose
            // flags map back to internal 2 (wire 21) gets no handling at all.
            if (super.listener.currentState == 31 && request != null && request.getMode() == 7 && fromWireStatus(request.getFlags()) == 2)
            {
                return;
            }
            handleAuthResponse(document, request);
        }
        else
        {
            WbxmlElement detail = document.detailNode;
            switch (document.serviceId)
            {
            // Service 8 carries the reply that handleLogoutResult reads; it is handled only in
            // fallback mode.
            case 8:
                if (!document.fallbackMode)
                {
                    return;
                }
                handleLogoutResult(document);
                break;
            // Service 10: token 34 is the login reply, and any other token ends the session
            // through logout.
            case 10:
            {
                if (!document.fallbackMode)
                {
                    return;
                }
                int statusCode;
                switch (statusCode = detail.tokenId)
                {
                case 34:
                    handleLoginSuccess(document);
                    break;
                default:
                    logout();
                    break;
                }
                break;
            }
            // Service 11 pushes are nested three levels deep, and the third-level token picks the
            // handler. This walk runs whether or not fallbackMode is set; the status handlers
            // below need it set.
            case 11:
            {
                int statusCode;
                if ((statusCode = detail.tokenId) == 30)
                {
                    WbxmlElement node1;
                    if ((node1 = detail.firstChild()) == null)
                    {
                        return;
                    }
                    WbxmlElement node2;
                    if ((node2 = node1.firstChild()) == null)
                    {
                        return;
                    }
                    WbxmlElement node3;
                    if ((node3 = node2.firstChild()) == null)
                    {
                        return;
                    }
                    int nodeType;
                    if ((nodeType = node3.tokenId) == 13)
                    {
                        handlePresenceList(node3);
                    }
                    else if (nodeType == 17)
                    {
                        handleErrorNode(document, node3);
                    }
                    else if (nodeType == 7)
                    {
                        handleContactUpdate(document, node3);
                    }
                }
                if (document.fallbackMode)
                {
                    switch (statusCode)
                    {
                    case 16:
                        handleGroupStatus(document, request);
                        break;
                    case 22:
                        handleContactStatus(document, request);
                        break;
                    case 24:
                        handleSessionStateInit(document, request);
                        break;
                    case 25:
                        handleSessionEvent(document, request);
                        break;
                    default:
                        break;
                    }
                }
                break;
            }
            // Service 12: tokens 19, 20 and 25 share the profile handler, and token 24 is the
            // nickname-change reply.
            case 12:
            {
                if (!document.fallbackMode)
                {
                    return;
                }
                int statusCode;
                switch (statusCode = detail.tokenId)
                {
                case 19:
                case 20:
                case 25:
                    handleNotifyMessage(document);
                    break;
                case 24:
                    handleLogoutResultWithRequest(document, request);
                    break;
                default:
                    break;
                }
                break;
            }
            // Service 13 has two token sets: request replies when fallbackMode is set, and server
            // pushes otherwise.
            case 13:
            {
                int statusCode = detail.tokenId;
                if (document.fallbackMode)
                {
                    switch (statusCode)
                    {
                    case 8:
                        handleChatStatus(document, request);
                        break;
                    case 10:
                        handleServiceList(document, request);
                        break;
                    case 13:
                        handlePresenceUpdate(document, request);
                        break;
                    case 15:
                        handleStatusChange(document, request);
                        break;
                    // Token 25 is the chat-group list when the detail node is in code page 0, and
                    // a group-removal reply in any other page.
                    case 25:
                        if (detail.codePage == 0)
                        {
                            handleSessionState(document);
                        }
                        else
                        {
                            handleGroupRemove(request);
                        }
                        break;
                    default:
                        break;
                    }
                    break;
                }
                switch (statusCode)
                {
                case 9:
                    handleContactAdded(document);
                    break;
                case 12:
                    handleRosterSync(document);
                    break;
                case 14:
                    handleMessageReceived(document);
                    break;
                case 16:
                    handleContactNumber(document);
                    break;
                // A token-18 push during login or resume triggers the status-240 switch once. At
                // any other time it ends the session with reason 43.
                case 30:
                {
                    WbxmlElement node1;
                    if ((node1 = detail.firstChild()) == null)
                    {
                        return;
                    }
                    WbxmlElement node2;
                    if ((node2 = node1.firstChild()) == null)
                    {
                        return;
                    }
                    WbxmlElement node3;
                    if ((node3 = node2.firstChild()) == null)
                    {
                        return;
                    }
                    int nodeType;
                    if ((nodeType = node3.tokenId) == 19)
                    {
                        handleIncomingContact(document, node3);
                    }
                    if (nodeType == 18)
                    {
                        if (this.sessionState == 1 || this.sessionState == 5)
                        {
                            if (!this.switchPending)
                            {
                                this.switchPending = true;
                                this.sessionState = 5;
                                enqueueRequest(CommandEncoder.ofFlag(240, toWireStatus(this.presenceCode), false));
                            }
                            return;
                        }
                        stopWithReason(43);
                    }
                    break;
                }
                default:
                    break;
                }
                break;
            }
            default:
                break;
            }
        }
    }

    /**
     * Handles an error response to a queued request.
     */
    private void handleAuthResponse(WbxmlDocument document, CommandEncoder request)
    {
        // Reacts to the integer code in the section's child at page 0, token 12. Code 5 starts the
        // status-240 switch once and queues the failed request again, which puts it back in
        // sentQueue so the next reply can match it; a null request is ignored by enqueueItem. Code
        // 4 saves settings without keys before stopping with reason 36, so the next login starts
        // with no private key and a full ofSettings request.
        Vector vector = new Vector();
        WbxmlElement section = document.sectionNode;
        WbxmlElement node;
        if ((node = WbxmlElement.findChild(section, 0, 12)) == null)
        {
            return;
        }
        int code;
        switch (code = node.getIntValue())
        {
        case 6:
            handleAckCode(document);
            break;
        case 1:
            super.listener.handleEvent((byte) 18, new Integer(16));
            break;
        case 5:
            if (!this.switchPending)
            {
                this.switchPending = true;
                this.sessionState = 5;
                enqueueRequest(CommandEncoder.ofFlag(240, toWireStatus(this.presenceCode), false));
                enqueueRequest(request);
            }
            break;
        case 2:
            if (request != null)
            {
                // A rejected mode-18 request raises event 5 with 12 and the request's label; any
                // other request raises event 18 with 34.
                switch (request.getMode())
                {
                case 18:
                    vector.addElement(new Integer(12));
                    vector.addElement(request.getLabel());
                    super.listener.handleEvent((byte) 5, vector);
                    break;
                default:
                    super.listener.handleEvent((byte) 18, new Integer(34));
                    break;
                }
            }
            break;
        case 4:
            saveSettings(false);
            stopWithReason(36);
            break;
        case 3:
            super.listener.handleEvent((byte) 18, new Integer(16));
            break;
        default:
            break;
        }
    }

    /**
     * Adds a contact that joined a chat group and notifies the listener.
     */
    private void handleIncomingContact(WbxmlDocument document, WbxmlElement node)
    {
        // Handles a push saying that someone joined the chat group whose id is document.encoding.
        // An unknown person is built from the push's name (token 5) and nickname (token 6)
        // children and kept in tempContacts. A person already in the group causes no event;
        // otherwise they are added, the group gets an owner queue if it has none, and event 17
        // carries the queue, nickname and name.
        String nick = null;
        String name = null;
        Vector vector = new Vector();
        ItemGroup group;
        if ((group = this.chatList.findById(document.encoding)) == null)
        {
            return;
        }
        Attribute attr;
        if ((attr = node.findAttribute(5)) == null)
        {
            return;
        }
        int contactId = attr.asInt();
        Contact contact;
        if ((contact = this.contacts.findContactById(contactId)) == null)
        {
            contact = this.tempContacts.findContactById(contactId);
        }
        if (contact == null)
        {
            for (WbxmlElement child = node.firstChild(); child != null; child = child.nextSibling())
            {
                int childType;
                switch (childType = child.tokenId)
                {
                case 5:
                    name = child.getStringValue();
                    break;
                case 6:
                    nick = child.getStringValue();
                    break;
                default:
                    break;
                }
            }
            (contact = new Contact(contactId, name)).setNickName(nick);
            this.tempContacts.addContact(contact);
        }
        if (!group.hasItemOfType(contact.id))
        {
            group.addItem(contact);
            MessageQueue owner;
            if ((owner = group.owner) == null)
            {
                owner = new MessageQueue(this, contact.name);
                group.owner = owner;
                this.chats.addElement(owner);
            }
            vector.addElement(owner);
            vector.addElement(contact.getNickName());
            vector.addElement(contact.name);
            super.listener.handleEvent((byte) 17, vector);
        }
    }

    /**
     * Removes a contact from a chat group and notifies the listener.
     */
    private void handleContactNumber(WbxmlDocument document)
    {
        Vector vector = new Vector();
        Attribute attr;
        if ((attr = document.serviceNode.findAttributeByName("c:changenumber")) != null)
        {
            attr.asInt();
        }
        WbxmlElement node;
        if ((node = document.mainNode) == null)
        {
            return;
        }
        WbxmlElement key;
        if ((key = WbxmlDocument.findNode(node, 0, 11)) == null)
        {
            return;
        }
        Contact resolved = document.resolvedSpec;
        int ownerId = document.ownerId;
        ItemGroup group;
        if ((group = this.chatList.findById(key.getIntValue())) == null)
        {
            return;
        }
        // An ownerId of -1 dissolves the whole group. First the owner's title is set to the first
        // remaining member's name.
        if (ownerId == -1)
        {
            if (group.getItemCount() >= 1)
            {
                group.owner.text = ((Contact) group.items.elementAt(0)).name;
            }
            removeGroup(group);
        }
        else if (resolved != null)
        {
            group.removeItem(resolved);
            // With one member left, the chat is retitled with that member's name. For a group of A
            // and B where B leaves, the title becomes A's name and event 19 still reports B.
            if (group.getItemCount() == 1)
            {
                MessageQueue owner;
                if ((owner = group.owner) == null)
                {
                    owner = new MessageQueue(this, resolved.name);
                    group.owner = owner;
                    this.chats.addElement(owner);
                }
                owner.text = ((Contact) group.items.elementAt(0)).name;
            }
            // An empty group is removed without raising an event.
            if (group.getItemCount() == 0)
            {
                removeGroup(group);
            }
            else
            {
                MessageQueue chat;
                if ((chat = group.owner) == null)
                {
                    chat = new MessageQueue(this, resolved.name);
                    group.owner = chat;
                    this.chats.addElement(chat);
                }
                vector.addElement(chat);
                vector.addElement(resolved.getNickName());
                vector.addElement(resolved.name);
                super.listener.handleEvent((byte) 19, vector);
            }
        }
    }

    /**
     * Registers a new chat group for the contact named in the document.
     */
    private void handleContactAdded(WbxmlDocument document)
    {
        Attribute attr;
        if ((attr = document.serviceNode.findAttributeByName("c:changenumber")) != null)
        {
            attr.asInt();
        }
        WbxmlElement node2;
        if ((node2 = document.mainNode) == null)
        {
            return;
        }
        WbxmlElement key;
        if ((key = WbxmlDocument.findNode(node2, 0, 11)) == null)
        {
            return;
        }
        WbxmlElement member;
        Contact contact;
        // The new member comes from the detail node's page-2, token-19 child, parsed into the
        // roster when it belongs there and otherwise into tempContacts; without that child, the
        // document's resolved contact is used.
        if ((member = WbxmlDocument.findNode(document.detailNode, 2, 19)) != null)
        {
            if ((contact = this.contacts.parseContact(member, true)) == null)
            {
                contact = this.tempContacts.parseContact(member, false);
            }
        }
        else
        {
            contact = document.resolvedSpec;
        }
        if (contact == null)
        {
            return;
        }
        // Looks for a chat to reuse. A queue titled with the contact's name that has no group is
        // adopted for the new group; a same-titled queue whose group has at most one member just
        // takes the new group id, and nothing else is created. The first test breaks out of the
        // loop for a groupless match, so group2 is dereferenced only for a same-titled queue that
        // has a group.
        int size = this.chats.size();
        MessageQueue chat = null;
        int i = 0;
        while (i < size)
        {
            MessageQueue other;
            ItemGroup group;
            if ((other = (MessageQueue) this.chats.elementAt(i)).text.compareTo(contact.name) == 0)
            {
                if ((group = this.chatList.findByKey(other)) == null)
                {
                    chat = other;
                    break;
                }
            }
            MessageQueue other2 = (MessageQueue) this.chats.elementAt(i);
            ItemGroup group2 = this.chatList.findByKey(other2);
            if (other2.text.compareTo(contact.name) == 0)
            {
                if (group2.getItemCount() <= 1)
                {
                    group2.id = key.getIntValue();
                    return;
                }
            }
            ++i;
        }
        // With no reusable queue, a new one titled with the contact's name is added to chats.
        if (chat == null)
        {
            chat = new MessageQueue(this, contact.name);
            this.chats.addElement(chat);
        }
        ItemGroup group;
        (group = new ItemGroup(key.getIntValue())).addItem(contact);
        group.owner = chat;
        this.chatList.add(group);
    }

    /**
     * Delivers an incoming chat message to the listener.
     */
    private void handleMessageReceived(WbxmlDocument document)
    {
        Vector vector = new Vector();
        boolean unused = false;
        // Messages that arrive before the session is online are stored and replayed by
        // handleSessionState.
        if (this.sessionState != 2)
        {
            enqueueRaw(document);
            return;
        }
        WbxmlElement node;
        if ((node = document.mainNode) == null)
        {
            return;
        }
        WbxmlElement key;
        if ((key = WbxmlDocument.findNode(node, 0, 11)) == null)
        {
            return;
        }
        Contact contact;
        if ((contact = document.resolvedSpec) == null)
        {
            return;
        }
        ItemGroup group;
        if ((group = this.chatList.findById(key.getIntValue())) == null)
        {
            return;
        }
        // Roster members must be allowed; other senders must already be known in tempContacts, or
        // the message is dropped.
        if (this.contacts.findContactById(contact.id) != null)
        {
            if (!contact.isAllowed())
            {
                return;
            }
        }
        else if (this.tempContacts.findContactById(contact.id) == null)
        {
            return;
        }
        WbxmlElement body;
        if ((body = document.contentNode) == null)
        {
            return;
        }
        WbxmlElement text;
        // The text sits two levels below the content node.
        if ((text = body.firstChild().firstChild()) == null)
        {
            return;
        }
        String message;
        String message2 = message = text.getStringValue();
        // Incoming counters grow by one message and by the text's byte length in the default
        // encoding.
        AppUtil.inMsgNum++;
        AppUtil.inMsgSize += (long) message2.getBytes().length;
        MessageQueue chat;
        if ((chat = group.owner) == null)
        {
            chat = new MessageQueue(this, contact.name);
            group.owner = chat;
            this.chats.addElement(chat);
        }
        vector.addElement(chat);
        vector.addElement(contact.getNickName());
        vector.addElement(message);
        super.listener.handleEvent((byte) 10, vector);
    }

    /**
     * Builds a chat group from the member list in the document.
     */
    private void handleRosterSync(WbxmlDocument document)
    {
        Attribute attr;
        if ((attr = document.serviceNode.findAttributeByName("c:changenumber")) != null)
        {
            attr.asInt();
        }
        WbxmlElement node;
        if ((node = document.mainNode) == null)
        {
            return;
        }
        WbxmlElement key;
        if ((key = WbxmlDocument.findNode(node, 0, 11)) == null)
        {
            return;
        }
        ItemGroup chat = new ItemGroup(key.getIntValue());
        WbxmlElement member;
        Contact contact;
        // Members start at the first page-2, token-19 node and continue through its siblings. Each
        // is parsed into the roster when it belongs there, otherwise into tempContacts.
        for (member = WbxmlDocument.findNode(document.detailNode, 2, 19);
                member != null; member = member.nextSibling())
        {
            if ((contact = this.contacts.parseContact(member, true)) == null)
            {
                contact = this.tempContacts.parseContact(member, false);
            }
            chat.addItem(contact);
        }
        int contactId = document.ownerId;
        if (this.contacts.findContactById(contactId) == null)
        {
            this.tempContacts.findContactById(contactId);
        }
        MessageQueue chat2;
        // A group without an owner gets a queue built from its member list, and that queue joins
        // chats.
        if ((chat2 = chat.owner) == null)
        {
            MessageQueue created = new MessageQueue(this, chat.items);
            chat.owner = created;
            this.chats.addElement(created);
        }
        this.chatList.add(chat);
    }

    /**
     * Removes a group from the chat list and resets the temporary contacts if it was the last one.
     */
    private void removeGroup(ItemGroup chat)
    {
        this.chatList.remove(chat);
        if (this.chatList.items.size() == 0)
        {
            createTempContactStore();
        }
    }

    /**
     * Removes the chat group of the given request.
     */
    private void handleGroupRemove(CommandEncoder request)
    {
        if (request == null)
        {
            return;
        }
        removeGroup(request.getTarget());
    }

    /**
     * Handles the response to a chat invitation.
     */
    private void handleServiceList(WbxmlDocument document, CommandEncoder request)
    {
        // sip:status defaults to 20 when it is absent, so only an explicit 19 counts as success.
        int attrValue = 20;
        if (request == null)
        {
            return;
        }
        WbxmlElement detail;
        Attribute attr;
        if ((attr = (detail = document.detailNode).findAttributeByName("sip:status")) != null)
        {
            attrValue = attr.index;
        }
        ItemGroup group = new ItemGroup(document.encoding);
        MessageQueue chat = request.getCallback();
        group.owner = chat;
        // Releases the hold set by initChatIfNeeded, whatever the outcome.
        chat.holdEntries = false;
        Vector vector = new Vector();
        if (attrValue == 19)
        {
            Contact contact;
            // A locally created contact has id -1 until this reply supplies the server's ownerId;
            // it is then marked with presence 1.
            if ((contact = request.getItem()).id == -1)
            {
                contact.id = document.ownerId;
                contact.presence = 1;
            }
            group.addItem(request.getItem());
            this.chatList.add(group);
            synchronized (this.lock2)
            {
                this.lock2.notifyAll();
            }
            vector.addElement(chat);
            super.listener.handleEvent((byte) 61, vector);
        }
        else
        {
            // On failure the chat is cleared, a request built from the unregistered group is
            // queued, and event 57 carries the chat and the other person's nickname.
            chat.clear();
            enqueueRequest(CommandEncoder.ofItemRef(group));
            vector.addElement(chat);
            vector.addElement(request.getItem().getNickName());
            super.listener.handleEvent((byte) 57, vector);
        }
    }

    /**
     * Reports a failed chat request to the listener.
     */
    private void handleStatusChange(WbxmlDocument document, CommandEncoder request)
    {
        int attrValue = 20;
        WbxmlElement detail;
        Attribute attr;
        if ((attr = (detail = document.detailNode).findAttributeByName("sip:status")) != null)
        {
            attrValue = attr.index;
        }
        if (attrValue != 19)
        {
            byte encoding = document.encoding;
            ItemGroup group;
            // The group is found by the document's id. If it is missing or has no owner, the
            // request's target group is used instead.
            if ((group = this.chatList.findById(encoding)) == null || group.owner == null)
            {
                if (request != null)
                {
                    group = request.getTarget();
                }
            }
            if (group == null)
            {
                return;
            }
            Vector vector;
            (vector = new Vector()).addElement(group.owner);
            vector.addElement("");
            // Event 48 carries the owner queue and an empty string.
            super.listener.handleEvent((byte) 48, vector);
        }
    }

    /**
     * Handles the response to adding a contact to a chat.
     */
    private void handlePresenceUpdate(WbxmlDocument document, CommandEncoder request)
    {
        int attrValue = 20;
        WbxmlElement detail;
        Attribute attr;
        if ((attr = (detail = document.detailNode).findAttributeByName("sip:status")) != null)
        {
            attrValue = attr.index;
        }
        if (request == null)
        {
            return;
        }
        ItemGroup group = request.getTarget();
        Contact contact = request.getItem();
        if (group == null || group.owner == null || contact == null)
        {
            return;
        }
        Vector vector;
        (vector = new Vector()).addElement(group.owner);
        vector.addElement(contact.getNickName());
        // Failure raises event 52 with the owner and nickname. Success adds the contact unless it
        // is already present and raises event 17 with the name appended as a third element.
        if (attrValue != 19)
        {
            super.listener.handleEvent((byte) 52, vector);
        }
        else if (!group.hasItemOfType(contact.id))
        {
            group.addItem(contact);
            vector.addElement(contact.name);
            super.listener.handleEvent((byte) 17, vector);
        }
    }

    /**
     * Handles the response to a presence change.
     */
    private void handleChatStatus(WbxmlDocument document, CommandEncoder request)
    {
        SessionReader.disarmTimeout();
        int attrValue = 20;
        WbxmlElement detail;
        Attribute attr;
        if ((attr = (detail = document.detailNode).findAttributeByName("sip:status")) != null)
        {
            attrValue = attr.index;
        }
        if (attrValue != 19)
        {
            super.listener.handleEvent((byte) 56, new Integer(31));
            return;
        }
        if (request != null)
        {
            // The confirmed presence is read back from the request's flags; a request sent with
            // wire 23 sets presenceCode to 4.
            this.presenceCode = fromWireStatus(request.getFlags());
        }
        // While online, event 55 reports the new label, using label 117 for code 2. During login,
        // event 0 carries 50 and the profile is requested: ofTerminator when the profile revision
        // is 0, otherwise ofNested with that revision. In state 3 nothing is raised.
        if (this.sessionState == 2)
        {
            Vector vector;
            (vector = new Vector()).addElement(new Integer(0));
            String text;
            if (this.presenceCode == 2)
            {
                text = LanguageStrings.uiLabels[117];
            }
            else
            {
                text = presenceName(this.presenceCode);
            }
            vector.addElement(text);
            super.listener.handleEvent((byte) 55, vector);
        }
        else if (this.sessionState != 3)
        {
            super.listener.handleEvent((byte) 0, new Integer(50));
            super.listener.handleEvent((byte) 21, LanguageStrings.uiLabels[77]);
            CommandEncoder next;
            if (0 == this.profile.value)
            {
                next = CommandEncoder.ofTerminator();
            }
            else
            {
                next = CommandEncoder.ofNested(this.profile.value);
            }
            enqueueRequest(next);
        }
    }

    /**
     * Rebuilds the chat groups from the session list and brings the session online.
     */
    private void handleSessionState(WbxmlDocument document)
    {
        Vector vector;
        int size;
        int i;
        WbxmlElement child;
        ItemGroup group;
        MessageQueue created;
        MessageQueue owner;
        ItemGroup existing;
        ServiceList list = new ServiceList();
        WbxmlElement node;
        if ((node = document.detailNode) != null)
        {
            node = node.firstChild();
        }
        if (node == null)
        {
            return;
        }
        int index = 0;
        Attribute attr;
        int status;
        // Status 20 leaves the groups untouched and the session not yet online.
        if ((status = (attr = node.findAttributeByName("c:status")).index) == 20)
        {
            return;
        }
        super.listener.handleEvent((byte) 21, LanguageStrings.xmsnLabels[27]);
        super.listener.handleEvent((byte) 0, new Integer(100));
        Attribute attr2;
        if ((attr2 = document.serviceNode.findAttributeByName("c:changenumber")) != null)
        {
            attr2.asInt();
        }
        // While online, newly made queues go into a throwaway vector and owners are carried over
        // from the existing groups. Before that, new queues join this.chats, skipping any whose
        // title is already present.
        vector = new Vector(5, 5);
        if (this.sessionState != 2)
        {
            vector = this.chats;
        }
        for (child = node.firstChild(); child != null; child = child.nextSibling())
        {
            Attribute idAttr;
            if ((idAttr = child.findAttributeByName("sip:id")) != null)
            {
                int id = idAttr.asInt();
                // An existing group with this id is reused together with its owner and members,
                // and the members listed here are added to it.
                if ((group = this.chatList.findById(id)) == null)
                {
                    group = new ItemGroup(id);
                }
                Contact first = null;
                Contact found;
                ItemGroup existing2;
                for (WbxmlElement member = child.firstChild(); member != null; member = member.nextSibling())
                {
                    if ((found = this.contacts.parseContact(member, true)) == null)
                    {
                        found = this.tempContacts.parseContact(member, false);
                    }
                    if (first == null)
                    {
                        first = found;
                    }
                    group.addItem(found);
                }
                if (this.sessionState == 2)
                {
                    if ((existing = this.chatList.findById(id)) != null && existing.owner != null)
                    {
                        group.owner = existing.owner;
                    }
                }
                else if ((owner = group.owner) == null)
                {
                    created = new MessageQueue(this, first.name);
                    if (vector.size() != 0)
                    {
                        boolean found2 = false;
                        MessageQueue existingChat;
                        for (int j = 0; j < vector.size(); j++)
                        {
                            if ((existingChat = (MessageQueue) vector.elementAt(j)).text.equals(created.text))
                            {
                                found2 = true;
                            }
                        }
                        if (found2 == false)
                        {
                            vector.addElement(created);
                        }
                    }
                    else
                    {
                        vector.addElement(created);
                    }
                    group.owner = created;
                }
                // An existing group's owner always wins, so a chat that was open before the
                // refresh keeps its queue.
                if ((existing2 = this.chatList.findById(id)) != null && existing2.owner != null)
                {
                    group.owner = existing2.owner;
                }
                list.add(group);
            }
        }
        // The new list replaces chatList outright, so groups absent from the reply are dropped.
        this.chatList = list;
        if (this.chatList.items.size() == 0)
        {
            createTempContactStore();
        }
        if (this.sessionState != 2)
        {
            this.chats = vector;
            super.listener.handleEvent((byte) 53, this.chats);
        }
        if (this.sessionState != 2)
        {
            // A resumed session (state 5) gets its parked requests back through flushPending,
            // followed by event 46.
            if (this.sessionState == 5)
            {
                flushPending();
                super.listener.handleEvent((byte) 46, new Integer(0));
            }
            // The state becomes 2 before the replay, so the handlers that defer documents while
            // offline process the stored ones now instead of deferring them again.
            this.sessionState = 2;
            this.switchPending = false;
            super.listener.handleEvent((byte) 2, new Integer(0));
            if (this.deferredRequests != null)
            {
                size = this.deferredRequests.size();
                for (i = 0; i < size; i++)
                {
                    // Always takes element 0 and then removes it, so documents replay in arrival
                    // order.
                    processDocument((WbxmlDocument) this.deferredRequests.elementAt(0));
                    this.deferredRequests.removeElementAt(0);
                }
                this.deferredRequests = null;
            }
            synchronized (this.lock2)
            {
                this.lock2.notifyAll();
            }
        }
    }

    /**
     * Ends the session and notifies the listener.
     */
    private void logout()
    {
        this.sessionState = 4;
        disconnect();
        super.listener.handleEvent((byte) 27, null);
    }

    /**
     * Reads the login reply. Status 19 succeeds; 41, 20 and any other status raise event 1 with
     * reasons 27, 1 and 31 and disconnect. On success the private key (page 0, token 38) is handed
     * to CommandEncoder, the timers in the page-4, token-5 node are converted from seconds to ms,
     * and ofCredentials is queued with host and account.
     */
    private void handleLoginSuccess(WbxmlDocument document)
    {
        int reason = 31;
        int status;
        WbxmlElement detail;
        Attribute attr;
        switch (status = (attr = (detail = document.detailNode).findAttributeByName("c:status")).index)
        {
        case 19:
            break;
        case 41:
            reason = 27;
            break;
        case 20:
            reason = 1;
            break;
        default:
            reason = 31;
            break;
        }
        if (status != 19)
        {
            super.listener.handleEvent((byte) 1, new Integer(reason));
            disconnect();
        }
        else
        {
            super.listener.handleEvent((byte) 21, LanguageStrings.uiLabels[76]);
            super.listener.handleEvent((byte) 0, new Integer(20));
            WbxmlElement node1;
            if ((node1 = WbxmlDocument.findNode(detail, 0, 38)) != null)
            {
                byte[] data;
                CommandEncoder.setPrivateKey(data = node1.getBytesValue());
            }
            WbxmlElement node2;
            if ((node2 = WbxmlDocument.findNode(detail, 4, 5)) != null)
            {
                this.timeoutMs = WbxmlDocument.findNode(node2, 4, 17).getIntValue() * 1000;
                WbxmlElement node3;
                if ((node3 = WbxmlDocument.findNode(node2, 4, 18)) != null)
                {
                    // Kept 3000 ms below the server's value: 30 seconds becomes 27000 ms.
                    this.pollInterval = node3.getIntValue() * 1000 - 3000;
                }
                WbxmlElement node4;
                if ((node4 = WbxmlDocument.findNode(node2, 4, 19)) != null)
                {
                    this.pingIntervalMs = node4.getIntValue() * 1000;
                }
                WbxmlElement node5;
                if ((node5 = WbxmlDocument.findNode(node2, 4, 20)) != null)
                {
                    node5.getIntValue();
                }
                WbxmlElement node6;
                if ((node6 = WbxmlDocument.findNode(node2, 4, 15)) != null)
                {
                    // Replaces the fixed 10240 set in the constructor.
                    maxPacketSize = node6.getIntValue();
                }
                WbxmlElement node7;
                if ((node7 = WbxmlDocument.findNode(node2, 4, 16)) != null)
                {
                    node7.getStringValue();
                }
            }
            enqueueRequest(CommandEncoder.ofCredentials(this.host, super.account, true));
        }
    }

    /**
     * Handles the response to removing a contact.
     */
    private void handleContactStatus(WbxmlDocument document, CommandEncoder request)
    {
        SessionReader.disarmTimeout();
        Vector vector = new Vector();
        Attribute changeAttr;
        int changeNumber = 0;
        int selectedCount = -1;
        WbxmlElement detail;
        Attribute attr;
        int status = (attr = (detail = document.detailNode).findAttributeByName("c:status")).index;
        Attribute countAttr;
        if ((countAttr = detail.findAttributeByName("c:selectednodecount")) != null)
        {
            selectedCount = countAttr.asInt();
        }
        if (request == null)
        {
            return;
        }
        switch (status)
        {
        case 19:
        case 20:
            // Status 19 always succeeds. Status 20 counts as success only when no nodes were
            // selected; with exactly one selected node it raises event 18 with 46, and with any
            // other count it raises nothing.
            if (status == 19 || status == 20 && selectedCount == 0)
            {
                if ((changeAttr = document.serviceNode.findAttributeByName("c:changenumber")) != null)
                {
                    int value = changeAttr.asInt();
                    this.contacts.revision = value;
                }
                Contact contact = request.getItem();
                this.contacts.updatePresences(contact);
                // The removed contact moves to tempContacts, so later lookups by id still find it.
                this.contacts.removeContact(contact);
                int eventType;
                // This is the last step of addContact's chain: the flag is cleared and the event
                // is 7 instead of 6.
                if (this.addingContact)
                {
                    this.addingContact = false;
                    eventType = 7;
                }
                else
                {
                    eventType = 6;
                }
                if (this.tempContacts.findContactById(contact.id) == null)
                {
                    this.tempContacts.addContact(contact);
                }
                vector.addElement(new Integer(0));
                vector.addElement(contact.name);
                super.listener.handleEvent((byte) eventType, vector);
            }
            else if (selectedCount == 1)
            {
                super.listener.handleEvent((byte) 18, new Integer(46));
            }
            break;
        // Status 27 with a selected count of zero, or none given, raises event 18 with 47 and
        // requests the contact list again with ofEnd, the same request handleAckCode uses for
        // service 11.
        case 27:
            if (selectedCount == 0 || selectedCount == -1)
            {
                super.listener.handleEvent((byte) 18, new Integer(47));
                enqueueRequest(CommandEncoder.ofEnd());
            }
            break;
        default:
            break;
        }
    }

    /**
     * Handles the response to adding a contact.
     */
    private void handleGroupStatus(WbxmlDocument document, CommandEncoder request)
    {
        SessionReader.disarmTimeout();
        boolean unused = false;
        Vector vector = new Vector(3);
        Attribute attr;
        Attribute changeAttr;
        int changeNumber = 0;
        int contactId = -1;
        int selectedCount = -1;
        WbxmlElement detail;
        int status = (attr = (detail = document.detailNode).findAttributeByName("c:status")).index;
        Attribute countAttr;
        if ((countAttr = detail.findAttributeByName("c:selectednodecount")) != null)
        {
            selectedCount = countAttr.asInt();
        }
        if (request == null)
        {
            return;
        }
        String groupName = request.getLabel();
        switch (status)
        {
        case 19:
        {
            if ((changeAttr = document.serviceNode.findAttributeByName("c:changenumber")) != null)
            {
                changeNumber = changeAttr.asInt();
                this.contacts.revision = changeNumber;
            }
            WbxmlElement child;
            // Success needs a first child of token 27 and a selected count of at least 1. Its c:id
            // and c:changenumber build the roster contact, so c:id 57 with change number 3 gives
            // Contact(57, name, 3).
            if ((child = detail.firstChild()) != null && selectedCount >= 1)
            {
                if (child.tokenId != 27)
                {
                    return;
                }
                Attribute idAttr;
                if ((idAttr = child.findAttributeByName("c:id")) != null)
                {
                    contactId = idAttr.asInt();
                }
                Attribute changeAttr2;
                if ((changeAttr2 = child.findAttributeByName("c:changenumber")) != null)
                {
                    changeNumber = changeAttr2.asInt();
                }
                Contact created = new Contact(contactId, groupName, changeNumber);
                this.contacts.addContact(created);
                Contact old;
                // A temporary entry under the same name is dropped now that the roster has one.
                if ((old = this.tempContacts.findContactByName(groupName)) != null)
                {
                    this.tempContacts.removeContact(old);
                }
                int[] groupIds;
                // The group ids that register sent come back through getIndexes and link the
                // contact into those groups.
                if (request != null && (groupIds = request.getIndexes()) != null)
                {
                    this.contacts.linkContact(created, groupIds);
                }
                // During addContact the next step is setContactFlag(name, true), which asks for
                // the not-allowed state. If the contact is already not allowed, that call returns
                // false and addingContact stays set.
                if (this.addingContact)
                {
                    setContactFlag(groupName, true);
                    return;
                }
                vector.addElement(new Integer(0));
                vector.addElement(groupName);
                super.listener.handleEvent((byte) 5, vector);
                // A plain add then re-syncs the roster from its revision.
                refreshContacts();
            }
            break;
        }
        case 30:
        case 20:
        {
            // Statuses 20 and 30 both raise event 5, with 27 for status 20 and 13 for status 30,
            // followed by the name.
            int eventType;
            if (status == 20)
            {
                eventType = 27;
            }
            else
            {
                eventType = 13;
            }
            vector.addElement(new Integer(eventType));
            vector.addElement(groupName);
            super.listener.handleEvent((byte) 5, vector);
            break;
        }
        case 27:
            if (selectedCount == 0 || selectedCount == -1)
            {
                super.listener.handleEvent((byte) 18, new Integer(47));
                enqueueRequest(CommandEncoder.ofEnd());
            }
            break;
        default:
            break;
        }
    }

    /**
     * Forwards the text of a notice node to the listener.
     */
    private void handleErrorNode(WbxmlDocument document, WbxmlElement node)
    {
        if (this.sessionState != 2)
        {
            enqueueRaw(document);
            return;
        }
        if (node == null)
        {
            return;
        }
        WbxmlElement text;
        // The notice text is the node's child at page 1, token 5; an empty or null text raises
        // nothing.
        if ((text = WbxmlElement.findChild(node, 1, 5)) == null)
        {
            return;
        }
        String message;
        if ((message = text.getStringValue()) != null && message.length() != 0)
        {
            super.listener.handleEvent((byte) 43, message);
        }
    }

    /**
     * Applies presence updates to the listed contacts.
     */
    private void handlePresenceList(WbxmlElement node)
    {
        for (WbxmlElement child = node.firstChild(); child != null; child = child.nextSibling())
        {
            WbxmlElement idNode;
            int[] ids;
            // Each child lists contact ids, and children without ids are skipped.
            if ((idNode = child.firstChild()) == null || (ids = idNode.decodeIntList()) == null
                    || ids.length == 0)
            {
                continue;
            }
            // Same mapping as fromWireStatus, except that a missing or unknown status gives 2, not
            // 1.
            int presence = 2;
            boolean mobileLogin = false;
            boolean presenceUpdates = false;
            Attribute statusAttr;
            if ((statusAttr = child.findAttributeByName("mc:status")) != null)
            {
                int wire;
                switch (wire = statusAttr.index)
                {
                case 21:
                    presence = 2;
                    break;
                case 22:
                    presence = 1;
                    break;
                case 23:
                    presence = 4;
                    break;
                case 24:
                    presence = 6;
                    break;
                case 25:
                    presence = 7;
                    break;
                case 26:
                    presence = 8;
                    break;
                case 27:
                    presence = 9;
                    break;
                default:
                    presence = 2;
                    break;
                }
            }
            Attribute updAttr;
            if ((updAttr = child.findAttributeByName("mc:presenceupdates")) != null && updAttr.asBoolean())
            {
                presenceUpdates = true;
            }
            Attribute loginAttr;
            if ((loginAttr = child.findAttributeByName("mc:mobilelogin")) != null && loginAttr.asBoolean())
            {
                mobileLogin = true;
            }
            int length = ids.length;
            for (int i = 0; i < length; i++)
            {
                Contact contact;
                // Only roster contacts are updated; ids that are unknown or known only in
                // tempContacts are ignored.
                if ((contact = this.contacts.findContactById(ids[i])) != null)
                {
                    contact.presence = (byte) presence;
                    contact.setPresenceUpdates(presenceUpdates);
                    contact.setMobileLogin(mobileLogin);
                    super.listener.handleEvent((byte) 21,
                                               new StringBuffer().append(LanguageStrings.xmsnLabels[47]).append(++this.sequence).toString());
                }
            }
        }
        // Online this raises event 9; during login it raises event 0 with 80.
        if (this.sessionState == 2)
        {
            super.listener.handleEvent((byte) 9, null);
        }
        else
        {
            super.listener.handleEvent((byte) 0, new Integer(80));
        }
    }

    /**
     * Applies a property update to a known contact.
     */
    private void handleContactUpdate(WbxmlDocument document, WbxmlElement node)
    {
        Attribute idAttr;
        if ((idAttr = node.findAttribute(5)) == null)
        {
            return;
        }
        int contactId = idAttr.asInt();
        Contact contact;
        if ((contact = this.contacts.findContactById(contactId)) == null)
        {
            contact = this.tempContacts.findContactById(contactId);
        }
        if (contact == null)
        {
            return;
        }
        Attribute revAttr;
        WbxmlElement attrNode;
        // The roster revision comes from the service node's attribute 6, and the contact's change
        // number from its own attribute 6. The first absent one stops the update, so the revision
        // may already be stored when the second is absent.
        if ((revAttr = (attrNode = document.serviceNode).findAttribute(6)) == null)
        {
            return;
        }
        int revision = revAttr.asInt();
        this.contacts.revision = revision;
        Attribute nameAttr;
        if ((nameAttr = node.findAttribute(6)) == null)
        {
            return;
        }
        contact.changeNumber = nameAttr.asInt();
        Attribute propAttr;
        if ((propAttr = node.findAttributeByName("mc:propertyupdates")) != null)
        {
            contact.setPropertyUpdates(propAttr.asBoolean());
        }
        Attribute presAttr;
        if ((presAttr = node.findAttributeByName("mc:presenceupdates")) != null)
        {
            contact.setPresenceUpdates(presAttr.asBoolean());
        }
        Attribute mobAttr;
        if ((mobAttr = node.findAttributeByName("mc:mobileenabled")) != null)
        {
            contact.setMobileEnabled(mobAttr.asBoolean());
        }
        WbxmlElement child;
        // A first child of token 6 carries a new nickname. While online with a presence other than
        // 2, the contact is removed by name before the change and inserted again after it, but
        // only if the removal found it.
        if ((child = node.firstChild()) != null && child.tokenId == 6)
        {
            boolean removed = false;
            if (this.sessionState == 2 && this.presenceCode != 2)
            {
                removed = this.contacts.removeContactByName(contact);
                System.gc();
            }
            contact.setNickName(child.getStringValue());
            if (this.sessionState == 2 && this.presenceCode != 2)
            {
                if (removed)
                {
                    this.contacts.insertContact(contact);
                }
                System.gc();
            }
        }
        if (this.sessionState == 2)
        {
            super.listener.handleEvent((byte) 9, null);
        }
    }

    /**
     * Handles the contact list response.
     */
    private void handleSessionEvent(WbxmlDocument document, CommandEncoder request)
    {
        SessionReader.disarmTimeout();
        int reason = 0;
        int nodeType;
        WbxmlElement node;
        WbxmlElement detail;
        // The status sits on the detail node itself when its token is 19 or 20, and otherwise on
        // its first child.
        if ((nodeType = (node = document.detailNode).tokenId) != 19 && nodeType != 20)
        {
            detail = node.firstChild();
        }
        else
        {
            detail = node;
        }
        int detailType = detail.tokenId;
        WbxmlElement attrSource = document.serviceNode;
        Attribute statusAttr;
        if ((statusAttr = detail.findAttributeByName("c:status")) == null)
        {
            return;
        }
        int status;
        // Status 20 fails the session with reason 18 when resuming (connectMode 5) and 31
        // otherwise.
        if ((status = statusAttr.index) == 20)
        {
            if (this.connectMode == 5)
            {
                super.listener.handleEvent((byte) 1, new Integer(18));
            }
            else
            {
                super.listener.handleEvent((byte) 1, new Integer(31));
            }
            disconnect();
            return;
        }
        // A list may arrive in parts, with 53 marking a part that has more to follow and 19 the
        // last part. For parts 53, 53, 19: the first part recreates the roster (token 19) or marks
        // it synced and sets inRoster, the second adds to it, and the 19 part clears inRoster and
        // stamps lastActivityTime.
        if (status == 19)
        {
            if (detailType == 19)
            {
                if (!this.inRoster)
                {
                    createContactStore();
                }
            }
            else if (!this.inRoster)
            {
                this.contacts.markAllSynced();
            }
            this.inRoster = false;
            MsnSession.lastActivityTime = System.currentTimeMillis();
        }
        Attribute changeAttr;
        if ((changeAttr = attrSource.findAttributeByName("c:changenumber")) != null)
        {
            int value = changeAttr.asInt();
            this.contacts.revision = value;
        }
        if (status == 53)
        {
            if (detailType == 19)
            {
                if (!this.inRoster)
                {
                    createContactStore();
                }
            }
            else if (!this.inRoster)
            {
                this.contacts.markAllSynced();
            }
            this.inRoster = true;
        }
        // Token-7 children are contacts; every other child is applied as presence data.
        for (WbxmlElement child = detail.firstChild(); child != null; child = child.nextSibling())
        {
            int childType;
            if ((childType = child.tokenId) == 7)
            {
                this.contacts.parseContact(child, false);
            }
            else
            {
                this.contacts.applyPresence(child);
            }
        }
        // A reply to a mode -2 request stops here, after its data is stored but before any event
        // or follow-up request.
        if (request != null && request.getMode() == -2)
        {
            return;
        }
        if (status == 19)
        {
            // Online, event 54 follows after a one-second sleep on this thread. During login the
            // sequence counter restarts, event 0 carries 80, and the chat-group list is requested
            // with ofSeparator.
            if (this.sessionState == 2)
            {
                try
                {
                    Thread.sleep(1000L);
                }
                catch (Exception ex)
                {
                }
                super.listener.handleEvent((byte) 54, new Integer(0));
            }
            else
            {
                this.sequence = 0;
                super.listener.handleEvent((byte) 0, new Integer(80));
                enqueueRequest(CommandEncoder.ofSeparator());
            }
        }
    }

    /**
     * Handles the response to a contact update.
     */
    private void handleSessionStateInit(WbxmlDocument document, CommandEncoder request)
    {
        SessionReader.disarmTimeout();
        int reason = -1;
        Vector vector = new Vector();
        WbxmlElement detail;
        Attribute statusAttr;
        int status = (statusAttr = (detail = document.detailNode).findAttributeByName("c:status")).index;
        Attribute countAttr;
        if ((countAttr = detail.findAttributeByName("c:selectednodecount")) != null)
        {
            reason = countAttr.asInt();
        }
        switch (status)
        {
        case 27:
            if (reason == 0 || reason == -1)
            {
                super.listener.handleEvent((byte) 18, new Integer(47));
                enqueueRequest(CommandEncoder.ofEnd());
            }
            break;
        case 19:
        {
            if (request == null)
            {
                return;
            }
            Attribute changeAttr;
            if ((changeAttr = document.serviceNode.findAttributeByName("c:changenumber")) != null)
            {
                int value = changeAttr.asInt();
                this.contacts.revision = value;
            }
            Contact contact = request.getItem();
            WbxmlElement first;
            Attribute idAttr;
            // The reply's first child, token 28, names the updated contact by c:id, and the
            // request's contact data is copied into that roster entry.
            if ((first = detail.firstChild()) != null && first.tokenId == 28
                    && (idAttr = first.findAttributeByName("c:id")) != null)
            {
                int id = idAttr.asInt();
                Contact existing;
                if ((existing = this.contacts.findContactById(id)) != null && contact != null)
                {
                    existing.copyFrom(contact);
                    // In addContact's chain the flag change is followed by a removal request
                    // through sendCommand.
                    if (this.addingContact)
                    {
                        sendCommand(existing.name);
                        return;
                    }
                    int eventType;
                    // Event 39 when the contact is now allowed, event 7 when it is not.
                    if (existing.isAllowed())
                    {
                        eventType = 39;
                    }
                    else
                    {
                        eventType = 7;
                    }
                    vector.addElement(new Integer(0));
                    vector.addElement(existing.name);
                    super.listener.handleEvent((byte) eventType, vector);
                }
            }
            break;
        }
        case 20:
            // Status 20 raises event 18 with 32 for zero selected nodes and with 46 for one; other
            // counts raise nothing.
            if (reason == 0)
            {
                super.listener.handleEvent((byte) 18, new Integer(32));
            }
            else if (reason == 1)
            {
                super.listener.handleEvent((byte) 18, new Integer(46));
            }
            break;
        default:
            break;
        }
    }

    /**
     * Handles the profile response and then requests the contact list.
     */
    private void handleNotifyMessage(WbxmlDocument document)
    {
        Attribute statusAttr;
        int status;
        boolean unused = false;
        WbxmlElement detail;
        int detailType;
        // As in handleSessionEvent, the status is on the detail node for tokens 19 and 20 and
        // otherwise on its first child.
        if ((detailType = (detail = document.detailNode).tokenId) != 19 && detailType != 20)
        {
            detailType = (detail = document.detailNode.firstChild()).tokenId;
        }
        if ((statusAttr = detail.findAttributeByName("c:status")) == null)
        {
            return;
        }
        if ((status = statusAttr.index) == 20)
        {
            return;
        }
        super.listener.handleEvent((byte) 21, LanguageStrings.uiLabels[75]);
        super.listener.handleEvent((byte) 0, new Integer(70));
        // Progress is reported even when the node found is not token 19 or 20, but nothing further
        // is done in that case.
        if (detailType != 19 && detailType != 20)
        {
            return;
        }
        WbxmlElement propNode;
        propNode = WbxmlElement.findChild(detail, 1, 16);
        // Same multi-part rule as the contact list, applied to the profile store and sharing the
        // inRoster flag with it.
        if (propNode != null && status == 19)
        {
            if (!this.inRoster)
            {
                createProfileStore();
            }
            this.inRoster = false;
        }
        if (status == 53 && !this.inRoster)
        {
            createProfileStore();
            this.inRoster = true;
        }
        Attribute changeAttr;
        if ((changeAttr = document.serviceNode.findAttributeByName("c:changenumber")) != null)
        {
            int value = changeAttr.asInt();
            this.profile.value = value;
        }
        this.profile.buffer.parseXml(propNode);
        // During login a complete profile leads on to the contact list: ofEnd when the roster
        // revision is 0, otherwise ofClosing with the revision.
        if (this.sessionState != 2 && status == 19)
        {
            CommandEncoder next;
            if (0 == this.contacts.revision)
            {
                next = CommandEncoder.ofEnd();
            }
            else
            {
                next = CommandEncoder.ofClosing(this.contacts.revision);
            }
            enqueueRequest(next);
        }
    }

    /**
     * Handles the response to a nickname change.
     */
    private void handleLogoutResultWithRequest(WbxmlDocument document, CommandEncoder request)
    {
        int reason = -1;
        WbxmlElement detail;
        Attribute statusAttr;
        int status = (statusAttr = (detail = document.detailNode).findAttributeByName("c:status")).index;
        Attribute countAttr;
        if ((countAttr = detail.findAttributeByName("c:selectednodecount")) != null)
        {
            reason = countAttr.asInt();
        }
        switch (status)
        {
        case 19:
        {
            Attribute changeAttr;
            if ((changeAttr = document.serviceNode.findAttributeByName("c:changenumber")) != null)
            {
                int value = changeAttr.asInt();
                this.profile.value = value;
            }
            WbxmlElement node;
            Attribute attr;
            if ((node = detail.firstChild()) != null
                    && node.tokenId == 28
                    && (attr = node.findAttributeByName("c:id")) != null)
            {
                // The profile's service id comes from the first child (token 28) of the reply.
                int id = attr.asInt();
                this.profile.buffer.serviceId = id;
            }
            if (request != null)
            {
                // The new display name is taken from the request, not read from the reply.
                this.profile.buffer.displayName = request.getQuery();
            }
            // Only an online change raises event 58 and disarms the timeout.
            if (this.sessionState == 2)
            {
                SessionReader.disarmTimeout();
                super.listener.handleEvent((byte) 58, new Integer(0));
            }
            break;
        }
        case 20:
            if (reason == 0)
            {
                super.listener.handleEvent((byte) 18, new Integer(32));
            }
            else if (reason == 1)
            {
                super.listener.handleEvent((byte) 18, new Integer(46));
            }
            break;
        // Status 27 with a selected count of zero, or none given, requests the profile again with
        // ofTerminator.
        case 27:
            if (reason == 0 || reason == -1)
            {
                enqueueRequest(CommandEncoder.ofTerminator());
            }
            break;
        default:
            break;
        }
    }

    /**
     * Reads the service-8 reply. Any status other than 19 raises event 1 with a mapped reason (20
     * to 1, 40 to 40, 41 to 41, 45 to 42, others 31), disconnects and sets sessionState to 4.
     * Status 19 raises event 0 with 35 and queues the current presence with flag 240.
     */
    private void handleLogoutResult(WbxmlDocument document)
    {
        int reason = 31;
        Attribute statusAttr;
        int status;
        WbxmlElement detail;
        if ((statusAttr = (detail = document.detailNode).findAttributeByName("c:status")) == null)
        {
            return;
        }
        switch (status = statusAttr.index)
        {
        case 20:
            reason = 1;
            break;
        case 40:
            reason = 40;
            break;
        case 41:
            reason = 41;
            break;
        case 45:
            reason = 42;
            break;
        default:
            break;
        }
        if (status != 19)
        {
            super.listener.handleEvent((byte) 1, new Integer(reason));
            disconnect();
            this.sessionState = 4;
        }
        else
        {
            WbxmlElement node;
            if ((node = WbxmlDocument.findNode(detail, 0, 62)) != null)
            {
                node.getIntValue();
            }
            super.listener.handleEvent((byte) 0, new Integer(35));
            enqueueRequest(CommandEncoder.ofFlag(240, toWireStatus(this.presenceCode), true));
        }
    }

    /**
     * Sends event 18 with the given code to the listener.
     */
    public final void sendCommandCode(int type)
    {
        super.listener.handleEvent((byte) 18, new Integer(type));
    }

    /**
     * Removes and returns the sent request with the given id, or null if none matches.
     */
    private CommandEncoder takeQueuedRequest(int id)
    {
        // Uses outQueue's monitor because enqueueItem adds to sentQueue while holding that same
        // lock. The search is linear and removes only the first request with a matching id.
        synchronized (this.outQueue)
        {
            int size = this.sentQueue.size();
            for (int i = 0; i < size; i++)
            {
                CommandEncoder request;
                if ((request = (CommandEncoder) this.sentQueue.elementAt(i)).getCurrentId() == id)
                {
                    this.sentQueue.removeElementAt(i);
                    return request;
                }
            }
            return null;
        }
    }

    /**
     * Returns the chat group that owns the given message queue, or null if none.
     */
    public final ItemGroup chatOf(MessageQueue chat)
    {
        return this.chatList.findByKey(chat);
    }

    /**
     * Builds the SOCKS5 no-authentication greeting.
     */
    private static byte[] loginPacket()
    {
        // Bytes 5, 1, 0: SOCKS version 5, one method offered, method 0 (no authentication).
        ByteArrayOutputStream stream;
        (stream = new ByteArrayOutputStream()).write(5);
        stream.write(1);
        stream.write(0);
        return stream.toByteArray();
    }

    /**
     * Builds a SOCKS5 CONNECT request using a domain name destination address.
     */
    private static byte[] buildSocksRequest(int port, String host)
    throws IOException
    {
        // Version 5, command 1 (CONNECT), a reserved 0 and address type 3 (domain name), then a
        // length byte, the host bytes in the default encoding, and the port with its high byte
        // first.
        ByteArrayOutputStream stream;
        (stream = new ByteArrayOutputStream()).write(5);
        stream.write(1);
        stream.write(0);
        stream.write(3);
        byte[] bytes;
        stream.write((byte) (bytes = host.getBytes()).length);
        if (host != null)
        {
            stream.write(host.getBytes());
        }
        int unusedIndex = 0;
        // Port 50000 is 0xC350, written as 195 and then 80.
        stream.write((byte) (port >> 8 & 255));
        stream.write((byte) (port & 255));
        return stream.toByteArray();
    }

    /**
     * Returns true if any chat is flagged as enabled.
     */
    public final boolean hasOnlineChat()
    {
        synchronized (this.chats)
        {
            int size = this.chats.size();
            for (int i = 0; i < size; i++)
            {
                MessageQueue chat;
                if (((BaseItem) (chat = (MessageQueue) this.chats.elementAt(i))).enabled == true)
                {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Lists who is in a chat. For a group with members, it returns a copy of that member list. For
     * an empty group, it returns a one-element array from the roster or tempContacts, which may
     * hold null. With no group, it returns the titled person, created as a new Contact if unknown,
     * without adding it to any roster. It returns null only for a null chat.
     */
    public final Contact[] contactsOf(MessageQueue chat)
    {
        if (chat == null)
        {
            return null;
        }
        Contact[] contacts;
        ItemGroup group;
        Vector items;
        Contact[] single;
        Contact[] contacts1;
        if ((group = this.chatList.findByKey(chat)) != null)
        {
            if ((items = group.items) == null || items.size() == 0)
            {
                (single = new Contact[1])[0] = this.contacts.findContactByName(chat.text);
                if (single[0] == null)
                {
                    single[0] = this.tempContacts.findContactByName(chat.text);
                }
                contacts1 = single;
            }
            else
            {
                contacts = new Contact[items.size()];
                items.copyInto(contacts);
                contacts1 = contacts;
            }
        }
        else
        {
            (contacts = new Contact[1])[0] = this.contacts.findContactByName(chat.text);
            if (contacts[0] == null)
            {
                contacts[0] = this.tempContacts.findContactByName(chat.text);
            }
            if (contacts[0] == null)
            {
                contacts[0] = new Contact(chat.text);
            }
            contacts1 = contacts;
        }
        return contacts1;
    }

    public static boolean isOfflineContact(Contact contact)
    {
        // True exactly for a non-null contact whose allowed state is off.
        if (contact == null)
        {
            return false;
        }
        if (!contact.isAllowed())
        {
            return true;
        }
        return false;
    }

    public final boolean isContactInRoster(Contact contact)
    {
        // Checks the roster by id only, so a person known only from chats gives false.
        if (contact == null)
        {
            return false;
        }
        if (this.contacts.findContactById(contact.id) != null)
        {
            return true;
        }
        return false;
    }

    /**
     * Returns the members of one contact group, or all roster contacts for index -1, skipping any
     * with id -1. Contacts at presence 2 come after the rest. Filter 0 keeps only those not at
     * presence 2, filter -1 only those at 2, and any other value keeps both; A(1), B(2), C(4) with
     * filter 5 gives A, C, B. An empty result, or an index past the last group, gives null.
     */
    public final Contact[] getContactsByGroup(int groupIndex, int filter)
    {
        Vector members;
        if (groupIndex == -1)
        {
            members = this.contacts.contacts;
        }
        else
        {
            if (groupIndex >= this.contacts.presences.size())
            {
                return null;
            }
            ContactGroup group;
            members = (group = (ContactGroup) this.contacts.presences.elementAt(
                                   groupIndex)).items;
        }
        int size;
        if ((size = members.size()) == 0)
        {
            return null;
        }
        Vector visible = new Vector(size, 10);
        Vector hidden = new Vector(size, 10);
        int i = 0;
        while (i < size)
        {
            Contact contact;
            if ((contact = (Contact) members.elementAt(i)).id == -1)
            {
                i++;
                continue;
            }
            if (contact.presence == 2 && filter != 0)
            {
                hidden.addElement(contact);
            }
            else if (contact.presence != 2 && filter != -1)
            {
                visible.addElement(contact);
            }
            i++;
        }
        int hiddenSize = hidden.size();
        for (int j = 0; j < hiddenSize; j++)
        {
            visible.addElement(hidden.elementAt(j));
        }
        if (visible.size() == 0)
        {
            return null;
        }
        Contact[] result = new Contact[visible.size()];
        visible.copyInto(result);
        return result;
    }

    public static byte presenceByte(Contact contact)
    {
        // A null contact reports code 2.
        if (contact == null)
        {
            return 2;
        }
        return contact.presence;
    }

    /**
     * Returns the presence code for the named contact, or 2 if it is not found.
     */
    public final byte presenceOf(String name)
    {
        // Only the roster is searched, so a person known only from chats reports 2.
        if (name == null)
        {
            return 2;
        }
        Contact contact;
        return presenceByte(contact = this.contacts.findContactByName(name));
    }

    /**
     * Returns the display nickname for the named contact.
     */
    public final String nickNameOf(String name)
    {
        // Searches the roster only; an unknown name gives an empty string, not the name itself.
        Contact contact;
        if ((contact = this.contacts.findContactByName(name)) != null)
        {
            return contact.getNickName();
        }
        else
        {
            return "";
        }
    }

    /**
     * Resolves a comma-separated list of identifiers to nicknames.
     */
    public final String nickNamesOf(String names)
    {
        // Each comma-separated name is looked up in the roster, then in tempContacts, and replaced
        // by its nickname or kept as it is; "a,b" with a known as Ann and b unknown gives "Ann,b".
        // More than 300 names overflow parts, and a null input throws; in both cases the catch
        // returns what was built so far, which is "" for null.
        String result = "";
        String[] parts = new String[300];
        int index = 0;
        try
        {
            int comma = names.indexOf(44);
            while (comma != -1)
            {
                parts[index] = names.substring(0, comma);
                Contact temp;
                if ((temp = this.contacts.findContactByName(parts[index])) != null)
                {
                    result = new StringBuffer().append(result).append(temp.getNickName()).append(",").toString();
                }
                else
                {
                    Contact temp2;
                    if ((temp2 = this.tempContacts.findContactByName(parts[index])) != null)
                    {
                        result = new StringBuffer().append(result).append(temp2.getNickName()).append(",").toString();
                    }
                    else
                    {
                        result = new StringBuffer().append(result).append(parts[index]).append(",").toString();
                    }
                }
                comma = (names = names.substring(comma + 1, names.length())).indexOf(44);
                index++;
            }
            parts[index] = names;
            Contact contact;
            if ((contact = this.contacts.findContactByName(parts[index])) != null)
            {
                return new StringBuffer().append(result).append(contact.getNickName()).toString();
            }
            Contact temp;
            if ((temp = this.tempContacts.findContactByName(parts[index])) != null)
            {
                return new StringBuffer().append(result).append(temp.getNickName()).toString();
            }
            return new StringBuffer().append(result).append(parts[index]).toString();
        }
        catch (Exception ex)
        {
            new StringBuffer().append("getContact_NickName function error=").append(ex.toString()).toString();
        }
        return result;
    }

    /**
     * Returns the display name for the group at the given roster index.
     */
    public final String groupNameAt(int index)
    {
        // An index at or past the group count gives an empty string.
        boolean unused = false;
        Vector groups;
        if ((groups = this.contacts.presences).size() <= index)
        {
            return "";
        }
        ContactGroup group;
        return (group = (ContactGroup) groups.elementAt(index)).groupName;
    }

    /**
     * Names the contact group at the given roster index, as groupNameAt.
     */
    public final String describeCode(int code)
    {
        return groupNameAt(code);
    }

    /**
     * Returns the number of contact groups.
     */
    public final int getStatus()
    {
        return this.contacts.presences.size();
    }

    /**
     * Returns the profile text.
     */
    public final String readLine()
    {
        return this.profile.buffer.getName();
    }

    /**
     * Returns the number of contacts in the given chat.
     */
    public final int contactCount(MessageQueue chat)
    {
        Contact[] found;
        if ((found = contactsOf(chat)) == null)
        {
            return 0;
        }
        return found.length;
    }

    /**
     * Returns null at once when nothing is buffered; otherwise it returns exactly the number of
     * bytes that available() reported at the start. A read of -1 is followed by a 200 ms sleep and
     * another read, and the loop ends only once every counted byte has arrived.
     */
    private static byte[] readAvailable(DataInputStream stream)
    throws IOException
    {
        int available;
        if ((available = stream.available()) <= 0)
        {
            return null;
        }
        byte[] data = new byte[available];
        int read0 = 0;
        int offset = 0;
        int remaining = available;
        while (remaining != 0)
        {
            int read;
            if ((read = stream.read(data, offset, remaining)) != -1)
            {
                offset += read;
                remaining -= read;
            }
            else
            {
                try
                {
                    Thread.sleep(200L);
                }
                catch (InterruptedException ex)
                {
                }
            }
        }
        return data;
    }

    /**
     * Maps a presence code to its localised label.
     */
    public static String presenceName(byte presence)
    {
        String name;
        if (presence == 1)
        {
            name = LanguageStrings.uiLabels[118];
        }
        else if (presence == 2 || presence == 3)
        {
            name = LanguageStrings.uiLabels[59];
        }
        else if (presence == 4)
        {
            return LanguageStrings.uiLabels[119];
        }
        else if (presence == 5)
        {
            return LanguageStrings.uiLabels[121];
        }
        else if (presence == 6)
        {
            return LanguageStrings.uiLabels[120];
        }
        else if (presence == 7)
        {
            return LanguageStrings.uiLabels[121];
        }
        else if (presence == 8)
        {
            return LanguageStrings.uiLabels[122];
        }
        else if (presence == 9)
        {
            return LanguageStrings.uiLabels[123];
        }
        else
        {
            name = LanguageStrings.uiLabels[59];
        }
        return name;
    }

    /**
     * Called on the reader thread when the connection drops: tears down the
     * session, reopens the socket and logs in again.
     */
    public final void reconnect()
    {
        if (Thread.currentThread() != this.reader)
        {
            return;
        }
        // Only a session that has processed no document since initState is retried. The retry
        // drops both keys and the saved settings, reopens the socket the same way as before, and
        // restarts login through sendMessage. Otherwise the session stops with reason 39.
        if (this.initialized)
        {
            this.sessionState = 0;
            disconnect();
            deleteRecordStore();
            CommandEncoder.setSessionKey((byte[]) null);
            CommandEncoder.setPrivateKey(null);
            if (!openConnection(this.proxyKnown))
            {
                disconnect();
                super.listener.handleEvent((byte) 1, new Integer(18));
            }
            else
            {
                sendMessage(this.host, super.account);
            }
        }
        else
        {
            stopWithReason(39);
        }
    }

    /**
     * Re-requests the list that matches the document's service id.
     */
    private void handleAckCode(WbxmlDocument document)
    {
        CommandEncoder request = null;
        // Service 11 maps to ofEnd, 12 to ofTerminator and 13 to ofSeparator. Other services give
        // null, which enqueueItem ignores.
        switch (document.serviceId)
        {
        case 11:
            request = CommandEncoder.ofEnd();
            break;
        case 12:
            request = CommandEncoder.ofTerminator();
            break;
        case 13:
            request = CommandEncoder.ofSeparator();
            break;
        default:
            break;
        }
        enqueueRequest(request);
    }

    private static boolean hasChatOnlineItem(BaseItem item)
    {
        // The cast requires item to be a MessageQueue.
        return ((MessageQueue) item).hasEntries();
    }

    public final boolean hasActiveChat()
    {
        // True when any chat in chats has entries; an empty list gives false.
        int size;
        if ((size = this.chats.size()) == 0)
        {
            return false;
        }
        int i = 0;
        MessageQueue chat;
        while (i < size)
        {
            chat = (MessageQueue) this.chats.elementAt(i);
            if (hasChatOnlineItem(chat))
            {
                return true;
            }
            ++i;
        }
        return false;
    }

    /**
     * Opens the socket, through the first reachable proxy when useProxy is set,
     * and starts the reader thread.
     */
    private boolean openConnection(boolean useProxy)
    {
        boolean connected = false;
        // An existing socket counts as connected, so a second call does not reopen it.
        if (this.socket != null)
        {
            return true;
        }
        try
        {
            if (useProxy)
            {
                for (int i = 0; i < this.proxyHosts.length; i++)
                {
                    try
                    {
                        // Connector mode 3 asks for read and write access with timeouts. A proxy
                        // that fails is caught and the next one is tried, in list order.
                        this.socket = (SocketConnection) Connector.open(
                                          new StringBuffer().append("socket://").append(this.proxyHostNames[
                                                      i]).append(":").append(String.valueOf(this.proxyPorts[
                                                              i])).toString(), 3, true);
                    }
                    catch (Exception ex)
                    {
                        new StringBuffer().append("Exception in initConn=").append(ex.toString()).toString();
                    }
                    if (this.socket != null)
                    {
                        break;
                    }
                }
            }
            else
            {
                this.socket = (SocketConnection) Connector.open(
                                  new StringBuffer().append("socket://").append(this.serverHost).append(
                                          ":").append(String.valueOf(this.port)).toString(), 3, true);
            }
            // Options 4 and 3 set the send and receive buffers to 8192 bytes, and option 2 turns
            // keep-alive on. If every proxy failed, socket is still null here, and the resulting
            // exception takes the cleanup path below.
            this.socket.setSocketOption((byte) 4, 8192);
            this.socket.setSocketOption((byte) 3, 8192);
            this.socket.setSocketOption((byte) 2, 1);
            this.output = ((OutputConnection) this.socket).openOutputStream();
            this.input = ((InputConnection) this.socket).openDataInputStream();
            if (useProxy)
            {
                socksHandshake();
            }
            // The reader is created only after the handshake, so the SOCKS replies are consumed by
            // readAvailable and never reach it.
            this.reader = new SessionReader(this, this.input);
            // Starting lastSendTime now keeps run from queuing a keep-alive straight away.
            this.lastSendTime = System.currentTimeMillis();
            if (this.keepAlive != null)
            {
                this.keepAlive.wake();
            }
            connected = true;
        }
        catch (Exception ex)
        {
            new StringBuffer().append("Ex MSN A: ").append(ex.getMessage()).toString();
            // Cleanup closes whatever was opened and nulls the stream fields, so the next attempt
            // starts afresh.
            try
            {
                if (this.input != null)
                {
                    this.input.close();
                }
            }
            catch (IOException ex2)
            {
            }
            this.input = null;
            try
            {
                if (this.output != null)
                {
                    this.output.close();
                }
            }
            catch (IOException ex2)
            {
            }
            this.output = null;
            try
            {
                if (null != this.socket)
                {
                    this.socket.close();
                    this.socket = null;
                }
            }
            catch (IOException ex2)
            {
            }
        }
        return connected;
    }

    public final boolean isConnected()
    {
        if (socket == null)
        {
            return false;
        }
        return true;
    }

    public final boolean hasPending()
    {
        // True only while online, in state 2.
        if (this.sessionState == 2)
        {
            return true;
        }
        return false;
    }

    /**
     * Starts a fresh login. It resets runtime state and stores the host, which also keys the saved
     * settings, and the account. It then restores matching saved data and wakes the sender with
     * the first request. presenceCode is set to 1 before loadSettings, which may replace it with
     * the saved code.
     */
    public final void sendMessage(String host, String account)
    {
        this.presenceCode = 1;
        this.switchPending = false;
        initState();
        this.host = host;
        super.account = account;
        loadSettings(host);
        startSession();
    }

    /**
     * Activates the session, wakes the sending thread and queues the first request.
     */
    private void startSession()
    {
        this.sessionState = 1;
        this.active = true;
        // Wakes run, which sleeps on lock between sessions.
        synchronized (this.lock)
        {
            this.lock.notifyAll();
        }
        CommandEncoder request;
        // A resume is chosen only when a private key exists and either testMode is 1 or
        // connectMode is 5; it sends ofNested with the profile revision. Otherwise both keys are
        // wiped and ofSettings starts a full login.
        if ((AppUtil.testMode != 1 && this.connectMode != 5)
                || CommandEncoder.getPrivateKey() == null)
        {
            CommandEncoder.setSessionKey((byte[]) null);
            CommandEncoder.setPrivateKey(null);
            request = CommandEncoder.ofSettings();
        }
        else
        {
            request = CommandEncoder.ofNested(this.profile.value);
        }
        enqueueRequest(request);
    }

    /**
     * Takes the session offline; closing means for good. Closing while online only sets closed,
     * clears active and sets state 3, so run writes what is still queued and disconnects once a
     * pass counts fewer than two requests. In the other case the connection is dropped at once
     * when closing and lock is notified so run can leave; lock2 is always notified and the state
     * becomes 4.
     */
    public final void setOnline(boolean closing)
    {
        if (this.closed)
        {
            return;
        }
        if (closing && this.sessionState == 2)
        {
            if (closing)
            {
                this.closed = true;
            }
            this.active = false;
            this.sessionState = 3;
        }
        else
        {
            if (closing)
            {
                disconnect();
                this.closed = true;
                synchronized (this.lock)
                {
                    this.lock.notifyAll();
                }
            }
            this.active = false;
            synchronized (this.lock2)
            {
                this.lock2.notifyAll();
            }
            this.sessionState = 4;
        }
    }

    /**
     * Online with urgent set, a status-2 request with flag 0 and then ofBeginEntry are queued; the
     * first is queued without waking the sender, so both are in the queue before it runs. With
     * stop also set, run then counts 2, writes one, counts 1, writes the other and disconnects.
     * Otherwise settings are saved (with keys when stop is set) if the session is online, or if it
     * is in state 0 after a document has arrived and urgent is not set. setOnline(stop) follows in
     * every case.
     */
    public final void stopOrPause(boolean stop, boolean urgent)
    {
        if (this.sessionState == 2 && urgent)
        {
            enqueueItem(CommandEncoder.ofFlag(0, toWireStatus((byte) 2), false), false);
            enqueueRequest(CommandEncoder.ofBeginEntry());
        }
        else if (this.sessionState == 2
                 || this.sessionState == 0 && !this.initialized && !urgent)
        {
            saveSettings(stop);
        }
        setOnline(stop);
    }

    /**
     * Returns -1 and does nothing while a reader exists. Otherwise it parks the queued requests,
     * marks a resume with connectMode 5, and starts the session, whose first request goes out
     * through sendAuthRequest. The state ends at 5 rather than 1, so handleSessionState flushes
     * the parked requests once the session is online.
     */
    private int beginSession()
    {
        if (this.reader != null)
        {
            return -1;
        }
        this.switchPending = false;
        swapQueues();
        this.connectMode = 5;
        startSession();
        this.sessionState = 5;
        return 0;
    }

    /**
     * Closes the RecordStore if it is open, suppressing any exception.
     */
    private void closeRecordStore()
    {
        try
        {
            if (this.recordStore != null)
            {
                this.recordStore.closeRecordStore();
                this.recordStore = null;
            }
        }
        catch (RecordStoreNotOpenException ex)
        {
        }
        catch (RecordStoreException ex)
        {
        }
    }

    /**
     * Recreates the settings RecordStore with four empty records.
     */
    private RecordStore createSettingsStore()
    throws RecordStoreException
    {
        closeRecordStore();
        deleteRecordStore();
        // true creates the store, which the deleteRecordStore call above has just removed.
        this.recordStore = RecordStore.openRecordStore("mspsetting", true);
        for (int i = 0; i < 4; i++)
        {
            // The records get ids 1 to 4; saveSettings and loadSettings use 1 for the header, 2
            // for the roster and 3 for the profile.
            this.recordStore.addRecord(null, 0, 0);
        }
        return this.recordStore;
    }

    /**
     * Deletes the settings RecordStore.
     */
    private static void deleteRecordStore()
    {
        try
        {
            RecordStore.deleteRecordStore("mspsetting");
        }
        catch (RecordStoreException ex)
        {
        }
    }

    /**
     * Restores the settings, contact list and profile written by saveSettings
     * when they belong to the given account.
     */
    private void loadSettings(String account)
    {
        if (account == null || account.length() == 0)
        {
            return;
        }
        try
        {
            this.recordStore = RecordStore.openRecordStore("mspsetting", false);
        }
        catch (RecordStoreException ex)
        {
        }
        try
        {
            // With no store yet, an empty one is created and nothing is restored.
            if (this.recordStore == null)
            {
                createSettingsStore();
                closeRecordStore();
                return;
            }
            byte[] record;
            // getRecord returns null for an empty record, as in a store just made by
            // createSettingsStore.
            if ((record = this.recordStore.getRecord(1)) == null)
            {
                closeRecordStore();
                return;
            }
            ByteArrayInputStream stream = new ByteArrayInputStream(record);
            int version;
            DataInputStream header;
            // A record in another format (not 6) or for another account wipes the whole store.
            if ((version = (header = new DataInputStream(stream)).readInt()) != 6)
            {
                createSettingsStore();
                closeRecordStore();
                return;
            }
            if (account.compareTo(header.readUTF()) != 0)
            {
                createSettingsStore();
                closeRecordStore();
                return;
            }
            int keyLength;
            // A key length of 0, as written by saveSettings(false), leaves the private key unset,
            // so startSession begins a full login.
            if ((keyLength = header.readInt()) != 0)
            {
                byte[] key = new byte[keyLength];
                header.read(key, 0, keyLength);
                CommandEncoder.setPrivateKey(key);
            }
            this.timeoutMs = header.readInt();
            this.pollInterval = header.readInt();
            this.pingIntervalMs = header.readInt();
            codePage = header.readInt();
            int cryptLength;
            if ((cryptLength = header.readInt()) != 0)
            {
                byte[] cryptKey = new byte[cryptLength];
                header.read(cryptKey, 0, cryptLength);
                CommandEncoder.setSessionKey(cryptKey);
            }
            CommandEncoder.setRequestCounter(header.readInt());
            CommandEncoder.setSessionCounter(header.readInt());
            this.presenceCode = header.readByte();
            this.saveEnabled = header.readBoolean();
            byte[] record1;
            if ((record1 = this.recordStore.getRecord(2)) == null)
            {
                closeRecordStore();
                return;
            }
            ByteArrayInputStream stream2 = new ByteArrayInputStream(record1);
            DataInputStream contactStream;
            // Record 2 holds the revision and contact count, then for each contact its id, change
            // number, flag byte, name and nickname. After that come the group count and, for each
            // group, its id, x, flags, name, member count and member ids; members are looked up
            // among the contacts just read.
            int revision = (contactStream = new DataInputStream(stream2)).readInt();
            this.contacts.revision = revision;
            this.contacts.setRevision(revision);
            int contactCount = contactStream.readInt();
            boolean unused = false;
            for (int i = 0; i < contactCount; i++)
            {
                Contact contact;
                (contact = new Contact()).id = contactStream.readInt();
                contact.changeNumber = contactStream.readInt();
                contact.flags = contactStream.readByte();
                contact.name = contactStream.readUTF();
                contact.setNickName(contactStream.readUTF());
                this.contacts.addContact(contact);
            }
            int groupCount = contactStream.readInt();
            for (int i = 0; i < groupCount; i++)
            {
                int groupId = contactStream.readInt();
                ContactGroup group;
                (group = new ContactGroup(groupId)).x = contactStream.readInt();
                group.flags = contactStream.readByte();
                group.groupName = contactStream.readUTF();
                int memberCount = contactStream.readInt();
                for (int j = 0; j < memberCount; j++)
                {
                    int memberId = contactStream.readInt();
                    group.addItem(this.contacts.findContactById(memberId));
                }
                this.contacts.addPresence(group);
            }
            byte[] record2;
            if ((record2 = this.recordStore.getRecord(3)) == null)
            {
                closeRecordStore();
                return;
            }
            ByteArrayInputStream stream4 = new ByteArrayInputStream(record2);
            DataInputStream profileStream;
            // Record 3 holds the profile revision, priority, service id, mobile flag and display
            // name.
            int profileValue = (profileStream = new DataInputStream(stream4)).readInt();
            this.profile.setValue(profileValue);
            this.profile.value = profileValue;
            this.profile.buffer.priority = profileStream.readInt();
            this.profile.buffer.serviceId = profileStream.readInt();
            this.profile.buffer.mobileEnabled = profileStream.readBoolean();
            this.profile.buffer.displayName = profileStream.readUTF();
            stream4.close();
            closeRecordStore();
        }
        catch (IOException ex)
        {
        }
        catch (RecordStoreException ex)
        {
            // A record store error empties records 1 to 3 but keeps the store.
            try
            {
                int i = 1;
                while (i <= 3)
                {
                    this.recordStore.setRecord(i, null, 0, 0);
                    ++i;
                }
            }
            catch (Exception ex2)
            {
            }
        }
        closeRecordStore();
    }

    /**
     * Saves the session keys, timers, contact list and profile to the settings store.
     */
    private void saveSettings(boolean includeKeys)
    {
        ByteArrayOutputStream stream = new ByteArrayOutputStream(1024);
        DataOutputStream out = new DataOutputStream(stream);
        try
        {
            try
            {
                this.recordStore = RecordStore.openRecordStore("mspsetting", false);
            }
            catch (RecordStoreException ex)
            {
                this.recordStore = createSettingsStore();
            }
            // Record 1 starts with format 6 and the account, which loadSettings checks before it
            // uses anything else.
            out.writeInt(6);
            String account;
            if ((account = this.host) == null)
            {
                account = "";
            }
            out.writeUTF(account);
            // With keys, an empty private or session key empties record 1 and ends the save.
            // Without keys, zero lengths and zero counters are written in their place, keeping the
            // layout that loadSettings reads.
            if (includeKeys)
            {
                byte[] bs;
                int length;
                if ((length = (bs = CommandEncoder.getPrivateKey()).length) == 0)
                {
                    this.recordStore.setRecord(1, null, 0, 0);
                    closeRecordStore();
                    return;
                }
                out.writeInt(length);
                out.write(bs, 0, length);
                out.writeInt(this.timeoutMs);
                out.writeInt(this.pollInterval);
                out.writeInt(this.pingIntervalMs);
                out.writeInt(codePage);
                byte[] cryptBytes;
                int cryptLength;
                if ((cryptLength = (cryptBytes = CommandEncoder.getSessionKey()).length) == 0)
                {
                    this.recordStore.setRecord(1, null, 0, 0);
                    closeRecordStore();
                    return;
                }
                out.writeInt(cryptLength);
                out.write(cryptBytes, 0, cryptLength);
                out.writeInt(CommandEncoder.getRequestCounter());
                out.writeInt(CommandEncoder.getSessionCounter());
            }
            else
            {
                out.writeInt(0);
                out.writeInt(this.timeoutMs);
                out.writeInt(this.pollInterval);
                out.writeInt(this.pingIntervalMs);
                out.writeInt(codePage);
                out.writeInt(0);
                out.writeInt(0);
                out.writeInt(0);
            }
            out.writeByte(this.presenceCode);
            out.writeBoolean(this.saveEnabled);
            this.recordStore.setRecord(1, stream.toByteArray(), 0, stream.size());
            stream.reset();
            int revision;
            // Record 2 is rewritten only when the roster revision differs from its base revision,
            // and record 3 only when the profile revision differs from its pending value;
            // otherwise the stored bytes stay as they were.
            if ((revision = this.contacts.revision) != this.contacts.baseRevision)
            {
                out.writeInt(revision);
                Vector contactList = this.contacts.contacts;
                Vector groupList = this.contacts.presences;
                int size = contactList.size();
                out.writeInt(size);
                for (int i = 0; i < size; i++)
                {
                    Contact contact = (Contact) contactList.elementAt(i);
                    out.writeInt(contact.id);
                    out.writeInt(contact.changeNumber);
                    out.writeByte(contact.getFlags());
                    String contactName;
                    if ((contactName = contact.name) == null)
                    {
                        contactName = "";
                    }
                    out.writeUTF(contactName);
                    String displayName;
                    if ((displayName = contact.getNickName()) == null)
                    {
                        displayName = "";
                    }
                    out.writeUTF(displayName);
                }
                int groupSize = groupList.size();
                out.writeInt(groupSize);
                for (int i = 0; i < groupSize; i++)
                {
                    ContactGroup group = (ContactGroup) groupList.elementAt(i);
                    out.writeInt(group.groupId);
                    out.writeInt(group.x);
                    out.writeByte(group.flags);
                    String gName;
                    if ((gName = group.groupName) == null)
                    {
                        gName = "";
                    }
                    out.writeUTF(gName);
                    out.writeInt(group.getItemCount());
                    Vector members;
                    int memberSize = (members = group.items).size();
                    for (int j = 0; j < memberSize; j++)
                    {
                        out.writeInt(((Contact) members.elementAt(j)).id);
                    }
                }
                this.recordStore.setRecord(2, stream.toByteArray(), 0, stream.size());
            }
            stream.reset();
            int profileRevision;
            if ((profileRevision = this.profile.value) != this.profile.pendingValue)
            {
                out.writeInt(profileRevision);
                out.writeInt(this.profile.buffer.priority);
                out.writeInt(this.profile.buffer.serviceId);
                out.writeBoolean(this.profile.buffer.mobileEnabled);
                String profileName;
                if ((profileName = this.profile.buffer.getName()) == null)
                {
                    profileName = "";
                }
                out.writeUTF(profileName);
                this.recordStore.setRecord(3, stream.toByteArray(), 0, stream.size());
            }
            stream.close();
        }
        catch (Exception ex)
        {
            // On any failure the store is recreated empty.
            try
            {
                stream.close();
                createSettingsStore();
            }
            catch (Exception ex2)
            {
            }
        }
        closeRecordStore();
    }

    /**
     * Requests the contact list changes since the stored revision.
     */
    public final boolean refreshContacts()
    {
        if (this.sessionState == 4)
        {
            return false;
        }
        SessionReader.armTimeout();
        enqueueRequest(CommandEncoder.ofClosing(this.contacts.revision));
        beginSession();
        return true;
    }

    /**
     * Adds the contact with addingContact set, so that its flag is changed once
     * the add succeeds.
     */
    public final boolean addContact(String name)
    {
        this.addingContact = true;
        if (!register(name))
        {
            this.addingContact = false;
            return false;
        }
        return true;
    }

    /**
     * Signals the sending thread to wake up.
     */
    public final void wakeLoop()
    {
        synchronized (this.lock)
        {
            this.lock.notifyAll();
        }
    }

    /**
     * Requests removal of the named contact.
     */
    public final boolean sendCommand(String name)
    {
        // Only roster contacts can be removed; the request carries the current roster revision.
        if (this.sessionState == 4)
        {
            return false;
        }
        Contact contact;
        if ((contact = this.contacts.findContactByName(name)) == null)
        {
            return false;
        }
        SessionReader.armTimeout();
        enqueueRequest(CommandEncoder.ofItemSelect(this.contacts.revision, contact));
        beginSession();
        return true;
    }

    /**
     * Allocates a fresh ServiceList, replacing whatever was there before.
     */
    private void resetStores()
    {
        this.chatList = new ServiceList();
    }

    /**
     * Allocates a fresh permanent RosterStore.
     */
    private void createContactStore()
    {
        this.contacts = new RosterStore();
    }

    /**
     * Allocates a new ValueHolder that will track profile state.
     */
    private void createProfileStore()
    {
        this.profile = new ValueHolder();
    }

    /**
     * Allocates a fresh temporary RosterStore.
     */
    private void createTempContactStore()
    {
        this.tempContacts = new RosterStore();
    }

    /**
     * Allocates empty outQueue and sentQueue and sets pendingQueue to null.
     */
    private void clearQueues()
    {
        synchronized (this.outQueue)
        {
            this.outQueue = new Vector(5, 5);
            this.pendingQueue = null;
            this.sentQueue = new Vector(5, 5);
        }
    }

    /**
     * Resets all runtime state fields.
     */
    private final void initState()
    {
        // Neither sessionState nor the connection is touched here. Setting initialized to true is
        // what lets reconnect retry.
        this.initialized = true;
        this.pendingQueue = null;
        this.chats = new Vector(5, 5);
        this.pollInterval = 29000;
        this.lastSendTime = 0L;
        CommandEncoder.resetState();
        this.outQueue = new Vector(5, 5);
        this.sentQueue = new Vector(5, 5);
        this.connected = false;
        this.saveEnabled = true;
        this.addingContact = false;
        createTempContactStore();
        createContactStore();
        createProfileStore();
        resetStores();
    }

    /**
     * Moves all requests of a non-zero type from the pending queue back to the out queue
     * and notifies the sending thread if any were moved.
     */
    private void flushPending()
    {
        int flushed = 0;
        if (this.pendingQueue == null)
        {
            return;
        }
        synchronized (this.outQueue)
        {
            int size = this.pendingQueue.size();
            for (int i = 0; i < size; i++)
            {
                CommandEncoder request;
                // Mode-0 requests are dropped rather than moved back.
                if ((request = (CommandEncoder) this.pendingQueue.elementAt(i)).getMode() != 0)
                {
                    this.outQueue.addElement(request);
                    flushed = 1;
                }
            }
            this.pendingQueue = null;
        }
        if (flushed != 0)
        {
            synchronized (this.lock2)
            {
                this.lock2.notifyAll();
            }
        }
    }

    /**
     * The sending thread. It sleeps on lock until startSession, wakeLoop or setOnline wakes it,
     * and checks the subscriber number. It then loops: it polls chats that hold entries and writes
     * the head of outQueue, or, when online with nothing queued, one request built by chatList.
     * When nothing was written it sleeps on lock2 for up to pollInterval, and it queues ofEndEntry
     * once pollInterval has passed since the last write. The inner loop ends when active is false
     * and fewer than two requests were counted, and the thread then waits on lock again.
     */
    public final void run()
    {
        try
        {
            while (!this.closed)
            {
                synchronized (this.lock)
                {
                    try
                    {
                        this.lock.wait();
                    }
                    catch (InterruptedException ex)
                    {
                    }
                }
                if (this.closed)
                {
                    break;
                }
                if (this.checkSubNo)
                {
                    // fetchSubNo blocks this thread on an HTTP request before any message is sent.
                    fetchSubNo();
                }
                new StringBuffer().append("pSubNo=").append(AppUtil.keyNames[0]).toString();
                // Comparing by identity works because fetchSubNo stores this same literal when no
                // number is found. In that case event 59 is raised and the thread goes back to
                // waiting without sending anything.
                if (AppUtil.keyNames[0] == "false" && this.altSubNo)
                {
                    super.listener.handleEvent((byte) 59, new Integer(8801));
                }
                else if (AppUtil.keyNames[0] == "false" && !this.altSubNo)
                {
                    super.listener.handleEvent((byte) 59, new Integer(8501));
                }
                else
                {
                    // Event 0 with 10 is the first of the rising values that later login handlers
                    // raise with event 0.
                    super.listener.handleEvent((byte) 0, new Integer(10));
                    if (!this.active)
                    {
                        disconnect();
                    }
                    this.lastSendTime = System.currentTimeMillis();
                    while (true)
                    {
                        int size;
                        int noWait = 1;
                        synchronized (this.outQueue)
                        {
                            int chatCount = this.chats.size();
                            // Chats still waiting for their creation reply are polled on every
                            // pass.
                            for (int i = 0; i < chatCount; i++)
                            {
                                MessageQueue chat;
                                if ((chat = (MessageQueue) this.chats.elementAt(i)).holdEntries)
                                {
                                    chat.pollEntry();
                                }
                            }
                            size = this.outQueue.size();
                            Object next = null;
                            if (size > 0)
                            {
                                next = this.outQueue.elementAt(0);
                            }
                            else if (this.sessionState == 2)
                            {
                                CommandEncoder polled;
                                // Online and idle, chatList may supply one request, which is
                                // queued (so it also enters sentQueue) and written in this same
                                // pass.
                                next = polled = this.chatList.buildRequest();
                                if (polled != null)
                                {
                                    enqueueRequest(polled);
                                    size = 1;
                                }
                            }
                            if (next != null)
                            {
                                try
                                {
                                    // Only the head is written per pass, and it is removed only
                                    // after a successful write. A failure disconnects, drops an
                                    // online state to 0 and raises event 1 with 18.
                                    writeToServer((CommandEncoder) next);
                                    this.outQueue.removeElement(next);
                                }
                                catch (Throwable ex)
                                {
                                    disconnect();
                                    if (this.sessionState == 2)
                                    {
                                        this.sessionState = 0;
                                    }
                                    super.listener.handleEvent((byte) 1, new Integer(18));
                                    new StringBuffer().append("----------MSP Write ErrA: ").append(ex.getMessage())
                                    .toString();
                                }
                                noWait = 0;
                            }
                        }
                        // size is the count taken before the write, so the last request is still
                        // written before the loop ends.
                        if (!this.active && size < 2)
                        {
                            disconnect();
                            break;
                        }
                        if (noWait != 0)
                        {
                            // With nothing written, the sender sleeps on lock2 for up to
                            // pollInterval and then reads the queue size again.
                            if (this.pollInterval > 0)
                            {
                                synchronized (this.lock2)
                                {
                                    try
                                    {
                                        this.lock2.wait((long) this.pollInterval);
                                    }
                                    catch (InterruptedException ex)
                                    {
                                    }
                                }
                                size = this.outQueue.size();
                            }
                        }
                        if (!this.active && size < 2)
                        {
                            disconnect();
                            break;
                        }
                        // No keep-alive is queued in states 0 and 3. With pollInterval 27000 and
                        // the last write 27 seconds ago, ofEndEntry is queued and the next pass
                        // writes it.
                        if (this.sessionState != 0
                                && this.sessionState != 3)
                        {
                            long elapsed;
                            if ((elapsed = System.currentTimeMillis() - this.lastSendTime)
                                    >= this.pollInterval)
                            {
                                enqueueRequest(CommandEncoder.ofEndEntry());
                            }
                        }
                    }
                }
            }
            disconnect();
        }
        catch (Throwable ex)
        {
            new StringBuffer().append("AAA: ").append(ex.getMessage()).toString();
            ex.printStackTrace();
        }
    }

    private void initChatIfNeeded(MessageQueue chat, Contact contact)
    {
        // holdEntries makes the creation request a one-off per chat until handleServiceList
        // releases it.
        if (!chat.holdEntries)
        {
            chat.holdEntries = true;
            enqueueRequest(CommandEncoder.ofItemUpdate(contact, this.contacts.revision, chat));
        }
    }

    /**
     * Unless a session is being resumed, authorizes the subscriber over HTTP to
     * obtain the proxy list, then opens the connection and sends the payload.
     */
    private void sendAuthRequest(byte[] payload)
    {
        byte[] responseBytes = null;
        boolean unused = false;
        if (this.connectMode != 5)
        {
            HttpConnection connection = null;
            OutputStream out = null;
            DataInputStream in = null;
            int responseCode = 0;
            String body = "";
            int unusedCount = 0;
            String[] startTags =
            {
                "<Txid>", "<No>", "<LogStatus>", "<Status>", "<Proxy>", "<DueDate>", "<Code>", "<Msg>"
            };
            String[] endTags =
            {
                "</Txid>", "</No>", "</LogStatus>", "</Status>", "</Proxy>", "</DueDate>", "</Code>", "</Msg>"
            };
            // Saved usage values are loaded, and slots 1 onward are cleared so that values from an
            // earlier reply are not reused.
            clearStats();
            for (int i = 1; i < AppUtil.slots.length; i++)
            {
                AppUtil.slots[i] = "";
            }
            String url = "http://wlm.carrier.example/servlet/AuthorizeUser";
            String version;
            String pid;
            try
            {
                connection = (HttpConnection) Connector.open(
                                 url);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("X-Subno", AppUtil.keyNames[0]);
                if ((version = AppUtil.getAppVersion()) == null)
                {
                    version = "Test X-Version";
                }
                if ((pid = AppUtil.getMidlet().getAppProperty("PID")) == null)
                {
                    pid = "Test X-PID";
                }
                connection.setRequestProperty("X-Version", version);
                connection.setRequestProperty("X-Pid", pid);
                connection.setRequestProperty("X-Language",
                                              new StringBuffer().append("").append(LanguageStrings.getSelectedLanguage()).toString());
                connection.setRequestProperty("X-MSP-Server", AppUtil.keyNames[4]);
                for (int i = 5; i < AppUtil.keyNames.length; i++)
                {
                    if (AppUtil.keyNames[i] == null)
                    {
                        AppUtil.statsValid = false;
                        break;
                    }
                }
                if (AppUtil.statsValid)
                {
                    connection.setRequestProperty("X-Txid", AppUtil.keyNames[5]);
                    connection.setRequestProperty("X-L-Status", AppUtil.keyNames[6]);
                    connection.setRequestProperty("X-D-Status", AppUtil.keyNames[7]);
                    connection.setRequestProperty("X-Account", AppUtil.keyNames[8]);
                    connection.setRequestProperty("X-Time-Stamp", AppUtil.keyNames[9]);
                    connection.setRequestProperty("X-Out-Msg-Size", AppUtil.keyNames[10]);
                    connection.setRequestProperty("X-Out-Msg-Num", AppUtil.keyNames[12]);
                    connection.setRequestProperty("X-In-Msg-Size", AppUtil.keyNames[11]);
                    connection.setRequestProperty("X-Out-Msg-Num", AppUtil.keyNames[12]);
                    connection.setRequestProperty("X-In-Msg-Num", AppUtil.keyNames[13]);
                    connection.setRequestProperty("X-Counter", AppUtil.keyNames[14]);
                }
                // Inside this branch connectMode is never 5, so the header is False only in test
                // mode.
                if (AppUtil.testMode != 1 && (CommandEncoder.getPrivateKey() == null || this.connectMode != 5))
                {
                    connection.setRequestProperty("X-SessionInit", "True");
                }
                else
                {
                    connection.setRequestProperty("X-SessionInit", "False");
                }
                connection.setRequestProperty("Accept", "*/*");
                connection.setRequestProperty("Cache-Control", "no-cache");
                connection.setRequestProperty("cachecontrol", "no-store");
                // The headers go before the body stream is opened: an emulator refuses them after.
                if (AppUtil.testMode == 1)
                {
                    // In test mode a single zero byte is posted instead of the payload.
                    connection.setRequestProperty("Content-Length", String.valueOf(1));
                    out = ((OutputConnection) connection).openOutputStream();
                    out.write(new byte[1]);
                }
                else
                {
                    connection.setRequestProperty("Content-Length", String.valueOf(payload.length));
                    out = ((OutputConnection) connection).openOutputStream();
                    out.write(payload);
                }
                out.flush();
                if ((responseCode = connection.getResponseCode()) == 200)
                {
                    in = ((InputConnection) connection).openDataInputStream();
                    int contentLength = (int) ((ContentConnection) connection).getLength();
                    if (contentLength < 4)
                    {
                        throw new IOException("Invalid response length");
                    }
                    byte[] response = new byte[contentLength];
                    in.readFully(response);
                    // The first four bytes are digit characters giving the length of the binary
                    // part: each has '0' subtracted and is weighted 4096, 256, 16 and 1, so "0120"
                    // gives 256 + 32 = 288. That many bytes after them form the reply document,
                    // and the rest is the text body.
                    int headerLength = (response[0] - 48) * 4096 + (response[1] - 48) * 256 + (response[2] -
                                       48) * 16 + (response[3] - 48);
                    if (headerLength < 0 || headerLength > response.length - 4)
                    {
                        throw new IOException("Invalid header length");
                    }
                    byte[] bodyBytes = new byte[response.length - headerLength - 4];
                    System.arraycopy(response, 4 + headerLength, bodyBytes, 0, bodyBytes.length);
                    body = AppUtil.decodeUtf8(bodyBytes, 0, bodyBytes.length);
                    new StringBuffer().append("AUTH=").append(body).toString();
                    responseBytes = new byte[headerLength];
                    System.arraycopy(response, 4, responseBytes, 0, headerLength);
                    new String(responseBytes);
                    // Each tag pair fills the slot with the same index; for example, the Proxy
                    // tags fill slots[4].
                    for (int i = 0; i < startTags.length; i++)
                    {
                        int startIndex;
                        if ((startIndex = body.indexOf(startTags[i])) != -1)
                        {
                            int endIndex = body.indexOf(endTags[i]);
                            AppUtil.slots[i] = body.substring(startIndex + startTags[i].length(), endIndex);
                            new StringBuffer().append("getSubNoResult[").append(i).append("]=").append(AppUtil.slots[
                                        i]).toString();
                        }
                    }
                    // Proxy entries are joined by "@", and each host:port becomes a name and a
                    // port at the same index. "a:1080@b:8080" gives a with 1080 and b with 8080,
                    // and marks the proxy path known.
                    this.proxyHosts = AppUtil.splitByString(AppUtil.slots[4], "@");
                    for (int i = 0; i < this.proxyHosts.length; i++)
                    {
                        int colon;
                        if ((colon = this.proxyHosts[i].indexOf(":")) != -1)
                        {
                            this.proxyHostNames[i] = this.proxyHosts[i].substring(0, colon);
                            this.proxyPorts[i] = Integer.parseInt(this.proxyHosts[i].substring(colon + 1,
                                                                  this.proxyHosts[i].length()));
                            this.proxyKnown = true;
                        }
                    }
                    // keyNames[8] and keyNames[7], sent as X-Account and X-D-Status, are set for
                    // the next authorization.
                    AppUtil.keyNames[8] = this.host;
                    AppUtil.keyNames[7] = "N";
                }
                else
                {
                    new StringBuffer().append("Init Error: ").append(responseCode).toString();
                }
            }
            catch (IOException ex)
            {
                new StringBuffer().append("Init Error: ").append(ex.getMessage()).toString();
            }
            // Waits up to 3000 ms on this object, less if another thread notifies it, before
            // closing the HTTP streams.
            synchronized (this)
            {
                try
                {
                    this.wait(3000L);
                }
                catch (InterruptedException ex)
                {
                }
            }
            try
            {
                if (out != null)
                {
                    out.close();
                }
                if (in != null)
                {
                    in.close();
                }
                if (connection != null)
                {
                    connection.close();
                }
            }
            catch (IOException ex)
            {
            }
            AccountForm.appName = "http://wlm.carrier.example/portal/index.jsp";
            // Runs when slots[1] and keyNames[0] are not the same String object.
            if (AppUtil.slots[1] != AppUtil.keyNames[0])
            {
                // With forceRefreshAll set, the Status slot picks the code for event 59. Values 1
                // and 4 raise 11 and 14 and then wait on lock until woken; 2, 3 and 5 raise 12, 13
                // and 8301 and return; any other non-zero value raises 8102 and returns.
                if (AccountForm.forceRefreshAll == true && !AppUtil.slots[3].equalsIgnoreCase(
                            "0"))
                {
                    if (AppUtil.slots[3].equalsIgnoreCase("1"))
                    {
                        super.listener.handleEvent((byte) 59, new Integer(11));
                    }
                    else if (AppUtil.slots[3].equalsIgnoreCase("2"))
                    {
                        super.listener.handleEvent((byte) 59, new Integer(12));
                        return;
                    }
                    else if (AppUtil.slots[3].equalsIgnoreCase("3"))
                    {
                        super.listener.handleEvent((byte) 59, new Integer(13));
                        return;
                    }
                    else if (AppUtil.slots[3].equalsIgnoreCase("4"))
                    {
                        super.listener.handleEvent((byte) 59, new Integer(14));
                    }
                    else if (AppUtil.slots[3].equalsIgnoreCase("5"))
                    {
                        super.listener.handleEvent((byte) 59, new Integer(8301));
                        return;
                    }
                    else
                    {
                        super.listener.handleEvent((byte) 59, new Integer(8102));
                        return;
                    }
                    synchronized (this.lock)
                    {
                        try
                        {
                            this.lock.wait();
                        }
                        catch (InterruptedException ex)
                        {
                        }
                    }
                }
                // proxyKnown stays or becomes true unless the Proxy slot reads "X.X.X.X" and no
                // proxy was parsed.
                if (!AppUtil.slots[4].equalsIgnoreCase(
                            "X.X.X.X") || this.proxyKnown)
                {
                    this.proxyKnown = true;
                }
                else
                {
                    this.proxyKnown = false;
                }
            }
        }
        // A failed connect raises event 1 with 2 when sessionState is 5, after emptying the
        // queues; with 18 when connectMode is not 5; and with 3 otherwise.
        if (!openConnection(this.proxyKnown))
        {
            if (this.sessionState == 5)
            {
                clearQueues();
                super.listener.handleEvent((byte) 1, new Integer(2));
            }
            else if (this.connectMode != 5)
            {
                super.listener.handleEvent((byte) 1, new Integer(18));
            }
            else
            {
                super.listener.handleEvent((byte) 1, new Integer(3));
            }
        }
        // In test mode, or when resuming with a key, the payload goes over the socket instead and
        // any HTTP reply document is discarded. Otherwise the reply document from the HTTP step,
        // if it parses, is processed on this thread.
        if (AppUtil.testMode == 1 || CommandEncoder.getPrivateKey() != null && this.connectMode == 5)
        {
            responseBytes = null;
            try
            {
                if (this.output != null)
                {
                    this.output.write(payload);
                    this.output.flush();
                }
            }
            catch (IOException ex)
            {
                IOException ex1 = ex;
                ex.printStackTrace();
            }
        }
        WbxmlDocument document;
        if (responseBytes != null && (document = new WbxmlDocument(responseBytes)).parse())
        {
            processDocument(document);
        }
    }

    private void enqueueItem(CommandEncoder request, boolean wake)
    {
        // Each request enters both outQueue, to be written, and sentQueue, so its reply can be
        // paired by id; null is ignored. wake decides whether the sender is notified now.
        if (request == null)
        {
            return;
        }
        synchronized (this.outQueue)
        {
            this.outQueue.addElement(request);
            this.sentQueue.addElement(request);
            if (wake)
            {
                synchronized (this.lock2)
                {
                    this.lock2.notifyAll();
                }
            }
        }
    }

    private void enqueueRequest(CommandEncoder request)
    {
        enqueueItem(request, true);
    }

    public final boolean sendStatus(byte presence)
    {
        if (this.sessionState == 4)
        {
            return false;
        }
        // Sent with flag 240; handleChatStatus later reads the presence back from this request's
        // flags.
        enqueueRequest(CommandEncoder.ofFlag(240, toWireStatus(presence), true));
        beginSession();
        return true;
    }

    public final boolean sendMessage(MessageQueue chat, String text)
    {
        // text is treated as a person's name. It is resolved to a Contact, created in tempContacts
        // if unknown, and linked into the chat's group; for a chat with no group yet, it is used
        // for the creation request. Every path returns false.
        if (this.sessionState == 4)
        {
            Vector vector = new Vector();
            vector.addElement(chat);
            vector.addElement("you");
            vector.addElement(chat.text);
            super.listener.handleEvent((byte) 25, vector);
            return false;
        }
        if (chat == null || text == null)
        {
            return false;
        }
        Contact contact;
        if ((contact = this.contacts.findContactByName(text)) == null)
        {
            if ((contact = this.tempContacts.findContactByName(text)) == null)
            {
                contact = new Contact(text);
                this.tempContacts.addContact(contact);
            }
        }
        ItemGroup group;
        if ((group = this.chatList.findByKey(chat)) != null)
        {
            enqueueRequest(CommandEncoder.ofItemLink(group, contact, this.contacts.revision));
        }
        else
        {
            initChatIfNeeded(chat, contact);
        }
        beginSession();
        return false;
    }

    /**
     * Changes the allowed state of the named contact.
     */
    public final boolean setContactFlag(String name, boolean flag)
    {
        if (this.sessionState == 4)
        {
            return false;
        }
        // The wanted allowed state is the opposite of flag, so setContactFlag(name, true) asks for
        // not allowed. Nothing is sent when the roster contact already has that state; otherwise a
        // copy with the new state and the current entry go out as a diff carrying the roster
        // revision.
        boolean target = !flag;
        Contact contact;
        if ((contact = this.contacts.findContactByName(name)) == null)
        {
            return false;
        }
        if (target == contact.isAllowed())
        {
            return false;
        }
        Contact copy;
        (copy = contact.copy()).setAllowed(target);
        SessionReader.armTimeout();
        enqueueRequest(CommandEncoder.ofItemDiff(this.contacts.revision, copy, contact));
        beginSession();
        return true;
    }

    /**
     * Enqueues a nickname change request.
     */
    public final boolean setNickName(String nick)
    {
        if (this.sessionState == 4)
        {
            return false;
        }
        // The request carries the profile revision and service id, and the reply handler stores
        // the name from this request. Each accepted call counts toward nickNameChangeCount.
        if (nick == null || nick.length() == 0)
        {
            return false;
        }
        SessionReader.armTimeout();
        enqueueRequest(CommandEncoder.ofQuery(this.profile.value,
                                        this.profile.buffer.serviceId, nick));
        beginSession();
        AppUtil.nickNameChangeCount++;
        return true;
    }

    /**
     * Writes a request to the socket, or sends it through the HTTP authorization
     * step when required. A request of type 3 takes the session offline.
     */
    private void writeToServer(CommandEncoder request)
    throws Throwable
    {
        // Requests that encode to nothing or to fewer than 4 bytes are skipped silently, and so
        // are socket writes when there is no output stream.
        if (request == null)
        {
            return;
        }
        byte[] bytes;
        if ((bytes = request.encode()) == null)
        {
            return;
        }
        if (bytes.length < 4)
        {
            return;
        }
        // Mode-1 requests, test mode and a resume with a private key go through sendAuthRequest.
        // Test mode and connectMode are reset afterwards, so later requests go through the plain
        // socket branch.
        if (request.getMode() == 1 || AppUtil.testMode == 1 || (CommandEncoder.getPrivateKey() != null
                && this.connectMode == 5))
        {
            sendAuthRequest(bytes);
            AppUtil.testMode = 0;
            this.connectMode = -1;
        }
        else if (this.output == null)
        {
            return;
        }
        else
        {
            this.output.write(bytes);
            this.output.flush();
        }
        // After a mode-3 request the session is marked offline with event 27, and the counters are
        // not advanced.
        if (request.getMode() == 3)
        {
            this.sessionState = 4;
            super.listener.handleEvent((byte) 27, null);
            return;
        }
        // Otherwise the encoder counters step forward, and lastSendTime restarts the keep-alive
        // timer in run.
        request.incrementCounters();
        this.lastSendTime = System.currentTimeMillis();
    }
}
