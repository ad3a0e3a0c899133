/*
 * Drives one messaging session over a socket. Request methods turn user actions into
 * CommandEncoder requests, queued in outgoingQueue and sentQueue. run, the sender thread, writes
 * them one at a time; requests of mode 1, resumed ones and those sent while pendingCount is 1 take
 * a longer path that can first run an HTTP authorization exchange, which sets up proxies and may
 * carry the first server packet in its reply. Replies reach handlePacket, which finds the
 * originating request by id in sentQueue, updates contactList, pendingContacts, listStore and
 * chatRooms, and raises events on the inherited handler. Login is a chain: startSession sets state
 * 1, and accepted bind, status-flag, list-store and contact-list replies each queue the next
 * request until handleChatList sets state 2 and replays deferred packets. Keys, server options and
 * a cached contact list persist in the mspsetting record store, written by saveSettings and read
 * back by login.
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

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.SocketConnection;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

import msn.AppUtil;
import msn.LanguageResources;
import msn.Message;
import msn.MidletReference;
import msn.Session;

/**
 * Three threads touch these fields: callers of the public request methods, the reader thread that
 * calls handlePacket, and run. Coordination uses the outgoingQueue monitor for the queues, lock to
 * wake the send loop between requests, and the inherited wakeLock to start each connection round.
 */
public final class MspSession extends Session {
    /**
     * Cleared by disconnect, shutdown and goOffline. The send loop ends its round once this is
     * false and the queue length it last saw is below two; that length counts the request just
     * handled, so the last queued request is still written before the loop disconnects.
     */
    private volatile boolean running;
    /**
     * Stamped with the current time when a status-19 contact list reply arrives while the session
     * is in state 1, 4, 0 or 5.
     */
    public static long lastActivityTime;
    /**
     * Chooses how connect opens the socket. True means trying proxyHosts/proxyPorts in order and
     * then running the SOCKS5 handshake; false means a direct socket to serverHost:serverPort. The
     * authorization reply handled in run sets it.
     */
    private boolean useSecureSocket;
    /**
     * Holds OutgoingQueue conversations, not Contact2 objects. handleChatList may fill it directly
     * before the session is online, and the send loop scans it under the outgoingQueue monitor for
     * conversations that have been requested.
     */
    private Vector contacts;
    /**
     * When false, run skips fetchSubscriptionNumber and the lookup result stays 0.
     */
    private boolean authEnabled;
    /**
     * Set when the first authorization reply carries a non-empty tag 9 value; the sender thread
     * then blocks on wakeLock until something notifies it.
     */
    public boolean serviceReady;
    public short lastState;
    private SocketConnection socket;
    private FlushThread keepAlive;
    /**
     * Counts contacts whose presence was applied during one load; the count is appended to the
     * progress label. handleListUpdate resets it to 0 before asking for presence during login.
     */
    private int eventCounter;
    private DataInputStream inputStream;
    /**
     * Session state, read by almost every method. It is 4 after construction and goOffline, 1 from
     * startSession, 5 while resuming or re-sending the status flag, 2 once handleChatList
     * completes, and 0 after failures of an online session. Most request methods return early in
     * state 4.
     */
    private byte state;
    /**
     * Set by addContactNoSync to drive an add, block, delete cycle. The add reply then blocks the
     * new contact instead of reporting it, the update reply deletes it instead of reporting it,
     * and the delete reply reports event 7 instead of 6 and clears the flag.
     */
    private boolean temporaryMode;
    /**
     * Reader thread feeding handlePacket. A non-null value means a connection is live:
     * restartSession will not reconnect while it is set, and clearAccount acts only when it is the
     * current thread.
     */
    private PacketReader receiver;
    /**
     * Pairs status-53 list replies with a later status-19 reply. A 53 reply rebuilds the store or
     * list only while this is false, and then sets it. A 19 reply skips the rebuild while it is
     * true, and then clears it.
     */
    private boolean statusSynced;
    /**
     * Time of the last send or connect. The send loop queues a ping once timeoutMs passes without
     * a send.
     */
    private long lastPingTime;
    /**
     * Set when a failure packet carries result 4. refreshKeepAlive restarts keepAlive only while
     * this is false.
     */
    private boolean sessionReady = false;
    /**
     * Monitor the send loop waits on between requests, for up to timeoutMs. It is notified
     * whenever a request is queued with wake true, a conversation gains a message or a room, a
     * resume refills the queue, or the session stops.
     */
    private Object lock;
    /**
     * Taken from tag 8 of the authorization reply, on the first login only.
     */
    public String sessionId;
    /**
     * Idle wait and ping period in milliseconds. resetState sets it to 29000; the login reply
     * replaces it with the server value in seconds times 1000 minus 3000, so a value of 30 becomes
     * 27000. It is saved in record 1 and restored by login.
     */
    private int timeoutMs;
    private NodeRegistry chatRooms;
    private String serverHost;
    private int serverPort;
    private ContactList2 contactList;
    private SyncState listStore;
    /**
     * Contacts known only from conversations, chats or deleted entries, not from the server
     * contact list. Lookups try contactList first and fall back here, and unknown addresses typed
     * by the user are added here.
     */
    private ContactList2 pendingContacts;
    protected static int clientId;
    protected static int maxRetries;
    protected static int maxContacts;
    /**
     * Default 10240 set in the constructor; the server option (4, 15) read during login replaces
     * it.
     */
    protected static int bufferSize;
    /**
     * Server option given in seconds and stored in milliseconds; saved in record 1 and restored by
     * login.
     */
    private int sendIntervalMs;
    protected static String clientCode;
    /**
     * Starts at -1; the login reply sets it from seconds to milliseconds, and it is saved and
     * restored with the other settings.
     */
    private int pingIntervalMs;
    /**
     * Set to 65001 in the constructor and overwritten from record 1 when login finds stored
     * settings.
     */
    protected static int codePage;
    protected static int languageCode;
    protected static String gatewayName;
    private OutputStream outputStream;
    /**
     * Requests waiting for the send loop, head first. Its monitor also guards sentQueue, the
     * contacts scan in run, and the queue swaps in restartSession and in run's connect failure
     * path.
     */
    private Vector outgoingQueue;
    /**
     * Requests that were queued when restartSession started a new connection. flushPendingQueue
     * puts back every one whose mode is not 0 once the resumed session reloads its chat list.
     */
    private Vector retryQueue;
    /**
     * enqueueRequest also adds every queued request here. findSentRequest removes it when the
     * reply with its request id arrives, so this vector holds the requests still waiting for an
     * answer.
     */
    private Vector sentQueue;
    /**
     * Text notices and chat messages that arrived before state 2. handleChatList replays them in
     * arrival order and then sets this back to null.
     */
    private Vector deferredRequests;
    private boolean autoSync;
    /**
     * -1 for a normal login and 5 after restartSession. The value 5 makes startSession resume with
     * the stored key and makes the sender skip the HTTP exchange. The sender resets it to -1 after
     * each request on the authorization path.
     */
    private byte sessionType = -1;
    /**
     * Proxy entries from authorization tag 4, each of the form host:port. They are split into
     * proxyHosts and proxyPorts, whose arrays hold at most five entries.
     */
    private String[] proxyEntries;
    private String[] proxyHosts;
    private int[] proxyPorts;
    /**
     * Set by shutdown and goOffline; ends the outer run loop, and makes goOffline return early
     * when called again.
     */
    private volatile boolean stopped;
    /**
     * Shared by all instances. It is set when the server rejects the session (failure result 5, or
     * notice item 18 outside login) and cleared by an accepted status-flag reply.
     */
    private static volatile boolean authFailed;
    /**
     * Makes sure the status flag is re-sent only once during a re-login. login, restartSession and
     * handleChatList clear it.
     */
    private boolean loginPending;
    private RecordStore recordStore;
    /**
     * Shared by all instances. When false, handleError, connectAndLogin and the send-failure path
     * skip the probe and its retry event. restartSession and refreshKeepAlive set it back to true,
     * so nearly every user request re-enables retries.
     */
    private static boolean retryAllowed = true;
    /**
     * True from the end of handleChatList until the next resetState. Error paths drop to state 0
     * only when this is true or the state is 2.
     */
    private static volatile boolean online = false;
    /**
     * Presence in local form (1, 2, 4, 6 to 9), sent through mapStatusToWire. Accepted status-flag
     * replies update it, and it is saved in record 1.
     */
    private byte loginType;
    /**
     * True from resetState until the first packet reaches handlePacket. While it is true,
     * clearAccount wipes the stored settings and logs in again instead of reporting an error.
     */
    private boolean firstRun;

    static {
        authFailed = false;
        lastActivityTime = 0L;
    }

    /**
     * Leaves an idle session in state 4. resetState must run here because every request method
     * dereferences the queues, lists and registry it creates. keepAlive is created last and is
     * handed this session.
     */
    public MspSession() {
        serverHost = "services.mobile.msn.com";
        serverPort = 50000;
        proxyHosts = new String[5];
        proxyPorts = new int[5];
        useSecureSocket = false;
        state = 4;
        loginType = 2;
        pingIntervalMs = -1;
        lock = new Object();
        recordStore = null;
        statusSynced = false;
        temporaryMode = false;
        authEnabled = true;
        lastState = -1;
        serviceReady = false;
        sessionId = null;
        AppUtil.statusTexts[4] = "production";
        int nickLength;
        // Integer.parseInt throws on a missing (null) or non-numeric property, and the catch
        // supplies the default; with no NickNameLen property, for example, the length is 30.
        try {
            nickLength = Integer.parseInt(AppUtil.getMidlet().getAppProperty("NickNameLen"));
        } catch (Throwable _ex) {
            nickLength = 30;
        }
        try {
            clientId = Integer.parseInt(AppUtil.getMidlet().getAppProperty("CID"));
        } catch (Throwable _ex) {
            clientId = 215;
        }
        try {
            maxContacts = Integer.parseInt(AppUtil.getMidlet().getAppProperty("MaxContact"));
        } catch (Throwable _ex) {
            maxContacts = 300;
        }
        bufferSize = 10240;
        maxRetries = 10;
        codePage = 65001;
        languageCode = 1033;
        gatewayName = "GATEWAY_ID_PLACEHOLDER";
        clientCode = "CLIENT_CODE_PLACEHOLDER";
        // Set statically on Contact2, so it applies to every contact, including those restored
        // from the record store.
        Contact2.setNickLength(nickLength);
        resetState();
        keepAlive = new FlushThread(this);
    }

    /**
     * Returns null in state 4 without queueing anything. Otherwise the contact is looked up in
     * contactList, then in pendingContacts, and created as a pending contact if neither has it. An
     * open request is queued only if the conversation was not already requested. Unlike
     * startConversation, this does not add the conversation to contacts.
     */
    public final OutgoingQueue openConversation(OutgoingQueue conversation) {
        Contact2 contact = null;

        if (state == 4) {
            return null;
        }

        contact = contactList.findContactByName(conversation.address);
        if (contact == null) {
            contact = pendingContacts.findContactByName(conversation.address);
        }

        if (contact == null) {
            contact = new Contact2(conversation.address);
            pendingContacts.addContact(contact);
        }

        queueConversationSend(conversation, contact);

        // Starts a new connection only when no reader is running; on a live connection the queued
        // request is simply written by the send loop.
        restartSession();

        return conversation;
    }

    /**
     * Creates the conversation and adds it to contacts, so the send loop and hasUnreadMessages see
     * it. It then requests the conversation with the same lookup order as openConversation and
     * returns it, or null in state 4.
     */
    public final OutgoingQueue startConversation(String displayName) {
        OutgoingQueue conversation = null;
        Contact2 contact = null;

        if (state == 4) {
            return null;
        }

        contact = contactList.findContactByName(displayName);
        if (contact == null) {
            contact = pendingContacts.findContactByName(displayName);
        }

        if (contact == null) {
            contact = new Contact2(displayName);
            pendingContacts.addContact(contact);
        }

        conversation = new OutgoingQueue(this, displayName);
        contacts.addElement(conversation);

        queueConversationSend(conversation, contact);

        restartSession();

        return conversation;
    }

    /**
     * Queues a status flag carrying local status 2 (wire 21), pauses for one second, then queues a
     * logout. Both requests wake the send loop.
     */
    public final void resetSession() {
        CommandEncoder ctrlCmd = CommandEncoder.ofFlag(0, mapStatusToWire((byte) 2), false);
        enqueueRequest(ctrlCmd, true);

        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
        }

        CommandEncoder logoutCmd = CommandEncoder.ofLogout();
        enqueueRequest(logoutCmd, true);
    }

    public final boolean addContact(String address) {
        return requestAddContact(address);
    }

    /**
     * Adds the address to the default group. It returns false in state 4, or while no group has
     * been loaded, because the request needs a group id. The reply is handled in handlePacket
     * under code 11, body 16, and that handler needs the request to recover the address and
     * groups.
     */
    public final boolean requestAddContact(String address) {
        if (state == 4) {
            return false;
        }

        if (contactList.getGroups().size() <= 0) {
            return false;
        }

        int[] indexes = new int[1];
        indexes[0] = contactList.getDefaultGroup().getId();
        CommandEncoder cmd = CommandEncoder.ofAddContact(contactList.getVersion(), address, indexes);

        enqueueRequest(cmd, true);
        PacketReader.activate();

        restartSession();

        return true;
    }

    /**
     * Creates the vector with its first use; handleChatList empties it and sets it to null after
     * replaying.
     */
    private void queueDeferred(Packet packet) {
        if (deferredRequests == null) {
            deferredRequests = new Vector(5, 5);
        }
        deferredRequests.addElement(packet);
    }

    /**
     * Returns 4 after raising event 25 when offline, 2 for a null conversation or empty payload,
     * and 0 otherwise. If the conversation has no room yet, an open request is queued first and
     * the payload is held in the conversation. run calls takeReadyMessage on requested
     * conversations, and the open reply wakes it again once the room exists.
     */
    public final int sendMessage(OutgoingQueue conversation, String payload) {
        Contact2 contact = null;
        Vector args;

        if (state == 4) {
            args = new Vector();
            args.addElement(conversation);
            args.addElement("you");
            args.addElement(conversation.address);
            super.handler.handleEvent((byte) 25, args);
            return 4;
        }

        if (conversation == null || payload == null || payload.length() == 0) {
            return 2;
        }

        Node room = chatRooms.findByConversation(conversation);
        if (room == null) {
            String displayName = conversation.address;
            if (displayName == null) {
                // A conversation without an address cannot be opened; 0 is returned all the same.
                return 0;
            }

            contact = contactList.findContactByName(displayName);

            if (contact == null) {
                contact = pendingContacts.findContactByName(displayName);
            }

            if (contact == null) {
                contact = new Contact2(displayName);
                pendingContacts.addContact(contact);
            }

            queueConversationSend(conversation, contact);
            conversation.enqueue(payload);

            // The sent-byte statistic uses the platform default charset; a 5-letter ASCII message,
            // for example, adds 5.
            AppUtil.sentMessageCount++;
            AppUtil.sentBytes += (long) payload.getBytes().length;

            synchronized (lock) {
                lock.notifyAll();
            }

            restartSession();
            return 0;
        }

        conversation.enqueue(payload);
        AppUtil.sentMessageCount++;
        AppUtil.sentBytes += (long) payload.getBytes().length;

        synchronized (lock) {
            lock.notifyAll();
        }

        restartSession();
        return 0;
    }

    /**
     * Returns the HTTP status of a HEAD request, or -1 when opening or querying the connection
     * throws. Callers compare the result with -1 to pick which of two event codes to raise.
     */
    public static int probeAdServer() {
        String url = "http://auth.carrier.example:80/servlet/Authorize";
        HttpConnection conn = null;
        int result = -1;
        try {
            conn = (HttpConnection) Connector.open(url);
            conn.setRequestMethod("HEAD");
            result = conn.getResponseCode();
        } catch (Exception exception) {
        } finally {
            try {
                if (null != conn) {
                    conn.close();
                }
            } catch (IOException ioexception) {
            }
        }
        return result;
    }

    /**
     * Returns 0 when the page was read, whether or not it held a subno tag; 8006 for any status
     * other than 200; and 8003 when the connection throws. statusTexts[0] is set to "false" first
     * and replaced only when the tagged value is found, and run checks that marker when the result
     * is 0.
     */
    private static int fetchSubscriptionNumber() {
        AppUtil.statusTexts[0] = "false";
        String target = "http://member.carrier.example:80/membersvc/AuthCS?serviceId=J030";
        InputStream inputStream = null;
        HttpConnection connection = null;
        int result = 0;
        try {
            connection = (HttpConnection) Connector.open(target);
            int responseCode = connection.getResponseCode();
            if (responseCode == HttpConnection.HTTP_OK) {
                inputStream = connection.openInputStream();
                StringBuffer response = new StringBuffer("");
                // Reads one byte at a time and casts each byte to char, so only single-byte text
                // comes through unchanged.
                for (int c = inputStream.read(); c != -1; c = inputStream.read()) {
                    response.append((char) c);
                }
                String responseString = response.toString();
                int start = responseString.indexOf("<subno>");
                if (start != -1) {
                    String temp = responseString.substring(start, responseString.length());
                    int end = temp.indexOf("</subno>");
                    String sub = "<subno>";
                    if (end - 8 < 10) {
                        temp = temp.substring(sub.length(), end);
                    } else {
                        temp = temp.substring(sub.length(), end - 1);
                    }
                    AppUtil.statusTexts[0] = temp;
                }
            } else {
                result = 8006;
            }
        } catch (Exception exception) {
            result = 8003;
        } finally {
            try {
                if (null != connection) {
                    connection.close();
                }
            } catch (Exception exception) {
            }
            try {
                if (null != inputStream) {
                    inputStream.close();
                }
            } catch (IOException ioexception) {
            }
        }
        return result;
    }

    /**
     * Does nothing in state 4 or when the message has no room. Otherwise the conversation leaves
     * contacts before any server answer arrives.
     */
    public final void closeConversation(Message message) {
        Node room = null;

        if (state == 4) {
            return;
        }

        room = chatRooms.findByMessage(message);
        if (room == null) {
            return;
        }

        contacts.removeElement(message);

        // A leave request goes out for rooms with zero or several members; a room with exactly one
        // member only loses its local conversation.
        if (room.memberCount() != 1) {
            CommandEncoder cmd = CommandEncoder.ofLeaveChat(room);
            enqueueRequest(cmd, true);
        }

        restartSession();
    }

    /**
     * Stops the reader and closes the streams under this object's monitor, which connect also
     * holds, so the two do not overlap. lock is notified after that monitor is released, so a
     * waiting send loop wakes and sees running false. When no reader exists, the streams are
     * closed without notifying lock.
     */
    public final void disconnect() {
        synchronized (this) {
            if (receiver == null) {
                running = false;
                closeStreams();
                return;
            }
            receiver.stop();
            receiver = null;
            running = false;
            closeStreams();
        }
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    /**
     * Runs the SOCKS5 exchange on a freshly opened proxy socket: a greeting, then a connect
     * request that names serverHost by domain. Each reply is polled up to five times, one second
     * apart. A missing reply or a non-zero reply code throws, and connect then closes the socket
     * and returns false.
     */
    private void socks5Handshake() throws IOException, InterruptedException {
        // greeting: version 5, one method, no authentication
        ByteArrayOutputStream authRequest = new ByteArrayOutputStream();
        authRequest.write(5);
        authRequest.write(1);
        authRequest.write(0);
        byte[] authReq = authRequest.toByteArray();
        outputStream.write(authReq);
        outputStream.flush();

        // The greeting reply is only checked for presence, not for content.
        byte[] response = null;
        for (int i = 0; i < 5; i++) {
            if ((response = readAvailable(inputStream)) != null) {
                break;
            }
            Thread.sleep(1000);
        }

        if (response == null) {
            throw new IllegalArgumentException("Socks5 get response error");
        }

        int port = this.serverPort;
        String host = this.serverHost;

        // connect request with a domain name address
        ByteArrayOutputStream connRequest = new ByteArrayOutputStream();
        connRequest.write(5);
        connRequest.write(1);
        connRequest.write(0);
        connRequest.write(3);

        byte[] addrBytes = host.getBytes();
        connRequest.write((byte) addrBytes.length);
        if (host != null) {
            connRequest.write(host.getBytes());
        }

        // The port goes in network byte order: 50000 becomes 0xC3 followed by 0x50.
        connRequest.write((byte) (port >> 8));
        connRequest.write((byte) port);

        byte[] conn = connRequest.toByteArray();
        outputStream.write(conn);
        outputStream.flush();

        for (int i = 0; i < 5; i++) {
            if ((response = readAvailable(inputStream)) != null) {
                break;
            }
            Thread.sleep(1000);
        }

        if (response == null) {
            throw new IllegalArgumentException("Socks5 get response error");
        }

        // Byte 1 of the connect reply is the SOCKS5 reply field; only 0 is accepted.
        if (response[1] != 0x00) {
            throw new IllegalArgumentException("Socks5 response error: " + response[1]);
        }
    }

    /**
     * Queues a list sync carrying the stored pending count, but only when a private key exists.
     */
    protected final void sendPendingRequest() {
        if (CommandEncoder.getPrivateKey() != null) {
            CommandEncoder syncCmd = CommandEncoder.ofListSync(listStore.getPendingCount());
            enqueueRequest(syncCmd, true);
        }
    }

    /**
     * Ignored in state 4. The code chooses the event raised, and the session is then always torn
     * down: elapsed time is accumulated and the connection closed.
     */
    private void handleError(int error) {
        if (state == 4) {
            return;
        }

        // 2011 raises an event only while retries are allowed: event 18 with 2001 when the probe
        // gets no response code, otherwise event 45 with 2011.
        if (2011 == error) {
            if (retryAllowed) {
                if (-1 == probeAdServer()) {
                    super.handler.handleEvent((byte) 18, new Integer(2001));
                } else {
                    super.handler.handleEvent((byte) 45, new Integer(error));
                }
            }
        } else {
            // 2012 and 2013 also stop keepAlive before event 45 is raised.
            if (2012 == error || 2013 == error) {
                keepAlive.setRunning(false);
            }
            super.handler.handleEvent((byte) 45, new Integer(error));
        }

        // A failure of an online session drops it to state 0. If keepAlive is still running,
        // retryAllowed is cleared, so later failures skip the probe and its events until a user
        // action sets it again.
        if (2 == state || online) {
            if (keepAlive.isRunning()) {
                retryAllowed = false;
            }
            state = 0;
        }

        super.handler.accumulateElapsed();
        disconnect();
    }

    /**
     * Local status to wire value: 1→22, 2→21, 4→23, 6→24, 7→25, 8→26, 9→27. Any other value, such
     * as 3 or 5, sends 21.
     */
    private static final byte mapStatusToWire(byte status) {
        switch (status) {
        case 1:
            return 22;

        case 2:
            return 21;

        case 4:
            return 23;

        case 6:
            return 24;

        case 7:
            return 25;

        case 8:
            return 26;

        case 9:
            return 27;

        default:
            return 21;
        }
    }

    /**
     * Inverse of mapStatusToWire. Unknown wire values give local 1, whereas unknown local values
     * map to wire 21 (local 2), so the two defaults do not round-trip.
     */
    private static byte mapWireToStatus(int status) {
        switch (status) {
        case 21: // '\025'
            return 2;

        case 22: // '\026'
            return 1;

        case 23: // '\027'
            return 4;

        case 24: // '\030'
            return 6;

        case 25: // '\031'
            return 7;

        case 26: // '\032'
            return 8;

        case 27: // '\033'
            return 9;

        default:
            return 1;
        }
    }

    /**
     * Central dispatcher, called by the reader and by run for the packet carried in the
     * authorization reply. A packet with a root is a failure and is handled by its result code.
     * Any other packet is handled by packet code (8 bind, 10 login, 11 contacts, 12 list store, 13
     * presence and chats) and then by body type, where replies and server notices share one code.
     */
    public final void handlePacket(Packet packet) {
        // Any packet ends firstRun; after this, clearAccount reports error 2011 instead of wiping
        // the stored settings.
        firstRun = false;
        CommandEncoder savedCmd = null;
        // Links contacts named in the packet to the current lists before any branch reads them.
        packet.resolve(contactList, pendingContacts);

        XmlNode errorNode = packet.getRoot();
        int packetId = packet.getType();

        if (packetId != -1) {
            // findSentRequest removes the matching request, so each reply consumes its request. A
            // packet without an id, or with an unknown one, leaves savedCmd null, and branches
            // that need the request then do nothing.
            savedCmd = findSentRequest(packetId);
        }

        // A non-null root marks a failure packet. Its result code is read from child (0, 12), and
        // this branch always returns.
        if (errorNode != null) {

            // Failures of mode-18 requests leave state and elapsed time alone; any other failure
            // drops an online session to state 0.
            switch (savedCmd != null ? savedCmd.getMode() : -1) {
            case 18:
                break;

            default:
                if (online) {
                    state = 0;
                }
                super.handler.accumulateElapsed();
                break;
            }

            PacketReader.deactivate();

            System.gc();

            // Precedence: the failure is ignored only when the handler status is 31 and the failed
            // request was a mode-7 flag asking for local status 2.
            if (super.handler.getStatus() != 31 || savedCmd == null || savedCmd.getMode() != 7
                    || mapWireToStatus(savedCmd.getStatusValue()) != 2) {
                Vector args = new Vector();
                XmlNode resultNode = XmlNode.find(packet.getRoot(), 0, 12);
                if (resultNode != null) {
                    switch (resultNode.intValue()) {

                    case 1: // '\001'
                        super.handler.handleEvent((byte) 18, new Integer(2008));
                        return;

                    // Result 2 with a mode-18 request reports code 12 and the request label
                    // through event 5; any other request gives event 18 with 34. Without a
                    // request, nothing is reported.
                    case 2: // '\002'
                        if (savedCmd != null) {
                            switch (savedCmd.getMode()) {

                            case 18: // '\022'
                                args.addElement(new Integer(12));
                                args.addElement(savedCmd.getLabel());
                                super.handler.handleEvent((byte) 5, args);
                                return;

                            default:
                                super.handler.handleEvent((byte) 18, new Integer(34));
                                return;
                            }
                        }
                        break;

                    case 3: // '\003'
                        super.handler.handleEvent((byte) 18, new Integer(2009));
                        return;

                    // Result 4 saves settings without keys, so the next login starts a full
                    // session init, then tears the session down with 2012, which also stops
                    // keepAlive.
                    case 4: // '\004'
                        saveSettings(false);
                        sessionReady = true;
                        handleError(2012);
                        return;

                    // On the first such failure the session enters state 5, re-sends the status
                    // flag for the current loginType and re-queues the failed request;
                    // enqueueRequest ignores a null savedCmd. A second one before handleChatList
                    // clears loginPending falls through and does nothing.
                    case 5: // '\005'
                        authFailed = true;
                        if (!loginPending) {
                            loginPending = true;
                            state = 5;
                            CommandEncoder statusCmd = CommandEncoder.ofFlag(240, mapStatusToWire(loginType), false);
                            enqueueRequest(statusCmd, true);
                            enqueueRequest(savedCmd, true);
                            return;
                        }
                        break;

                    // Re-requests the data covered by the failed packet code. Codes other than 11
                    // to 13 give null, which enqueueRequest ignores.
                    case 6: // '\006'
                        CommandEncoder retryCmd = null;
                        switch (packet.getCode()) {

                        case 11: // '\013'
                            retryCmd = CommandEncoder.ofFullSync();
                            break;

                        case 12: // '\f'
                            retryCmd = CommandEncoder.ofFullListSync();
                            break;

                        case 13: // '\r'
                            retryCmd = CommandEncoder.ofPresenceQuery();
                            break;

                        default:
                            break;
                        }
                        enqueueRequest(retryCmd, true);
                        break;

                    default:
                        break;
                    }
                }
            }
            return;
        }

        XmlNode body = packet.getBody();
        switch (packet.getCode()) {
        // Bind reply. Only index 19 continues. Any other index raises event 1 with the mapped code
        // (20→1, 40→40, 41→41, 45→42, anything else 31), disconnects and leaves the session in
        // state 4. Without a c:status attribute nothing happens.
        case 8: { // '\b'
            if (!packet.isSuccess()) {
                return;
            }
            int result = 31;
            XmlNode bindNode = packet.getBody();
            XmlAttribute attr = bindNode.attribute("c:status");
            if (attr != null) {
                int bindStatus = attr.getIndex();
                switch (bindStatus) {

                case 20: // '\024'
                    result = 1;
                    break;

                case 40: // '('
                    result = 40;
                    break;

                case 41: // ')'
                    result = 41;
                    break;

                case 45: // '-'
                    result = 42;
                    break;

                default:
                    break;
                }
                if (bindStatus != 19) {
                    super.handler.handleEvent((byte) 1, new Integer(result));
                    disconnect();
                    state = 4;
                    return;
                }
                XmlNode node1 = XmlNode.find(bindNode, 0, 62);
                if (node1 != null) {
                    node1.intValue();
                }
                // An accepted bind reports progress 35, then sets local status 1 and sends it as
                // wire 22; the status-flag reply continues the login.
                super.handler.handleEvent((byte) 0, new Integer(35));
                loginType = 1;
                CommandEncoder cmd = CommandEncoder.ofFlag(240, mapStatusToWire(loginType), true);
                enqueueRequest(cmd, true);
            }
            return;
        }

        case 10: { // '\n'
            if (!packet.isSuccess()) {
                return;
            }

            switch (body.type) {
            // Login reply. Index 19 continues; 20 reports 1, 41 reports 27 and anything else 2004,
            // each through event 1 followed by disconnect.
            case 34: { // '"'
                int status3 = 31;
                XmlNode entry = packet.getBody();
                int loginStatus = entry.attribute("c:status").getIndex();
                switch (loginStatus) {
                case 19: // '\023'
                    break;

                case 20: // '\024'
                    status3 = 1;
                    break;

                case 41: // ')'
                    status3 = 27;
                    break;

                default:
                    status3 = 2004;
                    break;
                }
                if (loginStatus != 19) {
                    super.handler.handleEvent((byte) 1, new Integer(status3));
                    disconnect();
                    return;
                }

                super.handler.handleEvent((byte) 21, LanguageResources.uiLabels[76]);
                super.handler.handleEvent((byte) 0, new Integer(20));

                // Stores the private key handed out by the server. startSession and the sender use
                // its presence to decide between a full session init and a resume, and
                // saveSettings persists it.
                XmlNode node1 = XmlNode.find(entry, 0, 38);
                if (node1 != null) {
                    byte[] privateKey = node1.bytesValue();
                    CommandEncoder.setPrivateKey(privateKey);
                }

                XmlNode optionsNode;
                // Options sit under (4, 5): 17 ping interval, 18 timeout, 19 send interval and 15
                // buffer size, all but the last in seconds. Values 20 and 16 are read and then
                // discarded.
                node1 = XmlNode.find(entry, 4, 5);
                if (node1 != null) {
                    this.pingIntervalMs = XmlNode.find(node1, 4, 17).intValue() * 1000;

                    optionsNode = XmlNode.find(node1, 4, 18);
                    if (optionsNode != null) {
                        this.timeoutMs = optionsNode.intValue() * 1000 - 3000;
                    }

                    optionsNode = XmlNode.find(node1, 4, 19);
                    if (optionsNode != null) {
                        this.sendIntervalMs = optionsNode.intValue() * 1000;
                    }

                    optionsNode = XmlNode.find(node1, 4, 20);
                    if (optionsNode != null) {
                        optionsNode.intValue();
                    }

                    optionsNode = XmlNode.find(node1, 4, 15);
                    if (optionsNode != null) {
                        bufferSize = optionsNode.intValue();
                    }

                    optionsNode = XmlNode.find(node1, 4, 16);
                    if (optionsNode != null) {
                        optionsNode.stringValue().compareTo("True");
                    }
                }

                // The credentials request goes out last, after the key and options are in place.
                CommandEncoder cmd2 = CommandEncoder.ofCredentials(this.account, super.password, true);
                this.enqueueRequest(cmd2, true);
                return;
            }

            // Any other body type under code 10 ends the login in state 4 with event 27.
            default:
                state = 4;
                disconnect();
                super.handler.handleEvent((byte) 27, null);
                return;
            }
        }

        // Notifications (body 30) go three levels down to a single item: type 7 changes a contact,
        // 13 carries presence and 17 carries a text shown through event 43. Successful replies are
        // then handled by body type.
        case 11: { // '\013'
            int bodyType = body.type;
            if (bodyType == 30) {
                XmlNode level1;
                XmlNode level2;
                XmlNode item;
                if ((level1 = body.firstChild()) == null || (level2 = level1.firstChild()) == null
                        || (item = level2.firstChild()) == null) {
                    break;
                }
                switch (item.type) {
                // Needs the contact by id in either list, a version in header attribute 6 and a
                // number in item attribute 6; a missing piece skips the rest of the update without
                // any event.
                case 7: { // '\007'
                    XmlAttribute idAttr = item.attribute(5);
                    if (idAttr != null) {
                        int id = idAttr.asInt();
                        Contact2 contact = contactList.findContactById(id);
                        if (contact == null) {
                            contact = pendingContacts.findContactById(id);
                        }
                        if (contact != null) {
                            XmlAttribute versionAttr = packet.getHeader().attribute(6);
                            if (versionAttr != null) {
                                contactList.setVersion(versionAttr.asInt());
                                XmlAttribute numberAttr = item.attribute(6);
                                if (numberAttr != null) {
                                    contact.setNumber(numberAttr.asInt());
                                    XmlAttribute flagAttr = item.attribute("mc:propertyupdates");
                                    if (flagAttr != null) {
                                        contact.setPropertyUpdates(flagAttr.asBoolean());
                                    }
                                    flagAttr = item.attribute("mc:presenceupdates");
                                    if (flagAttr != null) {
                                        contact.setPresenceUpdates(flagAttr.asBoolean());
                                    }
                                    flagAttr = item.attribute("mc:mobileenabled");
                                    if (flagAttr != null) {
                                        contact.setMobileEnabled(flagAttr.asBoolean());
                                    }
                                    XmlNode nickNode = item.firstChild();
                                    if (nickNode != null && nickNode.type == 6) {
                                        // the contact is taken out of the sorted list while its nickname changes
                                        boolean unlinked = false;
                                        // The contact is only unlinked while online with a
                                        // loginType other than 2, and it is relinked only if the
                                        // unlink succeeded.
                                        if (state == 2 && loginType != 2) {
                                            unlinked = contactList.unlinkContact(contact);
                                            System.gc();
                                        }
                                        contact.setNickname(nickNode.stringValue());
                                        if (state == 2 && loginType != 2) {
                                            if (unlinked) {
                                                contactList.relinkContact(contact);
                                            }
                                            System.gc();
                                        }
                                    }
                                    // The change is shown (event 9) only when online; during login
                                    // the later list events cover it.
                                    if (state == 2) {
                                        super.handler.handleEvent((byte) 9, null);
                                    }
                                }
                            }
                        }
                    }
                    break;
                }

                case 13: // '\r'
                    applyPresenceUpdates(item);
                    break;

                case 17: { // '\021'
                    // Texts that arrive during login are kept for handleChatList to replay in
                    // order.
                    if (state != 2) {
                        queueDeferred(packet);
                        break;
                    }
                    XmlNode textNode;
                    String text;
                    if (item != null && (textNode = XmlNode.find(item, 1, 5)) != null
                            && ((text = textNode.stringValue()) != null && text.length() != 0)) {
                        super.handler.handleEvent((byte) 43, text);
                    }
                    break;
                }

                default:
                    break;
                }
            }
            if (packet.isSuccess()) {
                switch (bodyType) {
                // Add-contact reply. The request supplies the label (the added address) and the
                // target groups, so nothing happens without it.
                case 16: { // '\020'
                    PacketReader.deactivate();
                    Vector errResp = new Vector(3);
                    XmlNode result = packet.getBody();
                    int status = result.attribute("c:status").getIndex();
                    XmlAttribute countAttr = result.attribute("c:selectednodecount");
                    int nodeCount = -1;
                    if (countAttr != null) {
                        nodeCount = countAttr.asInt();
                    }
                    if (savedCmd != null) {
                        String label = savedCmd.getLabel();
                        int id = -1;
                        int changeNumber = 0;
                        switch (status) {

                        // On 19 the list version moves to the header change number. With at least
                        // one node, the new contact is built from the returned id and change
                        // number, removed from pendingContacts if it was there, and added to the
                        // groups named in the request. Without nodes, nothing is reported.
                        case 19: { // '\023'
                            XmlAttribute attribute1 = packet.getHeader().attribute("c:changenumber");
                            if (attribute1 != null) {
                                changeNumber = attribute1.asInt();
                                contactList.setVersion(changeNumber);
                            }
                            XmlNode resultNode = result.firstChild();
                            if (resultNode != null && nodeCount >= 1) {
                                if (resultNode.type == 27) {
                                    XmlAttribute idAttr = resultNode.attribute("c:id");
                                    if (idAttr != null) {
                                        id = idAttr.asInt();
                                    }
                                    XmlAttribute changeNumberAttr = resultNode.attribute("c:changenumber");
                                    if (changeNumberAttr != null) {
                                        changeNumber = changeNumberAttr.asInt();
                                    }
                                    Contact2 newContact = new Contact2(id, label, changeNumber);
                                    contactList.addContact(newContact);
                                    Contact2 lookupContact = pendingContacts.findContactByName(label);
                                    if (lookupContact != null) {
                                        pendingContacts.removeContact(lookupContact);
                                    }
                                    int[] grpIDs;
                                    if (savedCmd != null && (grpIDs = savedCmd.getGroupIds()) != null) {
                                        contactList.addToGroups(newContact, grpIDs, false);
                                    }
                                    // The addContactNoSync path blocks the contact at once and
                                    // raises no add event.
                                    if (temporaryMode) {
                                        setContactBlocked(label, true);
                                        return;
                                    }
                                    errResp.addElement(new Integer(0));
                                    errResp.addElement(label);
                                    super.handler.handleEvent((byte) 5, errResp);
                                    // Reports event 5 with code 0 and the address, then asks for
                                    // the changes since the new version.
                                    syncContactList();
                                    return;
                                }
                                break;
                            }
                            return;
                        }

                        // 20 reports code 27 and 30 reports code 13, both through event 5 together
                        // with the address.
                        case 20: // '\024'
                        case 30: { // '\036'
                            int errCode = 20 == status ? 27 : 13;
                            errResp.addElement(new Integer(errCode));
                            errResp.addElement(label);
                            super.handler.handleEvent((byte) 5, errResp);
                            return;
                        }

                        // 27 with a node count of 0, or with no count at all, raises event 18 with
                        // 47 and requests a full sync; the delete and update replies follow the
                        // same rule.
                        case 27: // '\033'
                            if (nodeCount != 0 && nodeCount != -1) {
                                break;
                            }
                            super.handler.handleEvent((byte) 18, new Integer(47));
                            enqueueRequest(CommandEncoder.ofFullSync(), true);
                            break;

                        default:
                            break;
                        }
                    }
                    return;
                }

                // Delete reply. It proceeds for status 19, or for status 20 with zero selected
                // items; status 20 with one item raises event 18 with 46. The contact moves out of
                // contactList and its groups into pendingContacts, unless one with its id is
                // already there, so open conversations still find it.
                case 22: { // '\026'
                    PacketReader.deactivate();
                    XmlNode result = packet.getBody();
                    int status = result.attribute("c:status").getIndex();
                    XmlAttribute countAttr = result.attribute("c:selectednodecount");
                    int itemCount = -1;
                    if (countAttr != null) {
                        itemCount = countAttr.asInt();
                    }
                    if (savedCmd != null) {
                        switch (status) {

                        case 19: // '\023'
                        case 20: { // '\024'
                            if (status != 19 && (status != 20 || itemCount != 0)) {
                                if (itemCount == 1) {
                                    super.handler.handleEvent((byte) 18, new Integer(46));
                                    return;
                                }
                                break;
                            }
                            XmlAttribute update = packet.getHeader().attribute("c:changenumber");
                            if (update != null) {
                                contactList.setVersion(update.asInt());
                            }
                            Contact2 contact = savedCmd.getContact();
                            contactList.removeFromGroups(contact);
                            contactList.removeContact(contact);
                            // Event 7 ends an addContactNoSync cycle and 6 reports a normal
                            // delete; temporaryMode is cleared here in both cases.
                            int type = temporaryMode ? 7 : 6;
                            temporaryMode = false;
                            if (pendingContacts.findContactById(contact.getId()) == null) {
                                pendingContacts.addContact(contact);
                            }
                            Vector args = new Vector();
                            args.addElement(new Integer(0));
                            args.addElement(contact.getName());
                            super.handler.handleEvent((byte) type, args);
                            return;
                        }

                        case 27: // '\033'
                            if (itemCount != 0 && itemCount != -1) {
                                break;
                            }
                            super.handler.handleEvent((byte) 18, new Integer(47));
                            enqueueRequest(CommandEncoder.ofFullSync(), true);
                            break;

                        default:
                            break;
                        }
                    }
                    return;
                }

                // Update reply. On 19, the contact with the returned id takes over the values of
                // the modified copy the request carried. In the addContactNoSync cycle it is then
                // deleted; otherwise event 39 reports an allowed contact and event 7 a blocked
                // one.
                case 24: { // '\030'
                    PacketReader.deactivate();
                    XmlNode result = packet.getBody();
                    int status = result.attribute("c:status").getIndex();
                    XmlAttribute countAttr = result.attribute("c:selectednodecount");
                    int itemCount = -1;
                    if (countAttr != null) {
                        itemCount = countAttr.asInt();
                    }
                    switch (status) {

                    case 19: // '\023'
                        if (savedCmd != null) {
                            XmlAttribute update = packet.getHeader().attribute("c:changenumber");
                            if (update != null) {
                                contactList.setVersion(update.asInt());
                            }
                            Contact2 contact = savedCmd.getContact();
                            XmlNode resultNode;
                            XmlAttribute idAttr;
                            Contact2 contact1;
                            if ((resultNode = result.firstChild()) != null && resultNode.type == 28
                                    && (idAttr = resultNode.attribute("c:id")) != null
                                    && (contact1 = contactList.findContactById(idAttr.asInt())) != null
                                    && contact != null) {
                                contact1.copyFrom(contact);
                                if (temporaryMode) {
                                    deleteContact(contact1.getName());
                                    return;
                                }
                                int type = contact1.isAllowed() ? 39 : 7;
                                Vector args = new Vector();
                                args.addElement(new Integer(0));
                                args.addElement(contact1.getName());
                                super.handler.handleEvent((byte) type, args);
                            }
                            return;
                        }
                        break;

                    // 20 with zero items raises event 18 with 32; with one item it raises event 18
                    // with 46.
                    case 20: // '\024'
                        if (itemCount == 0) {
                            super.handler.handleEvent((byte) 18, new Integer(32));
                            return;
                        }
                        if (itemCount == 1) {
                            super.handler.handleEvent((byte) 18, new Integer(46));
                            return;
                        }
                        break;

                    case 27: // '\033'
                        if (itemCount != 0 && itemCount != -1) {
                            break;
                        }
                        super.handler.handleEvent((byte) 18, new Integer(47));
                        enqueueRequest(CommandEncoder.ofFullSync(), true);
                        break;

                    default:
                        break;
                    }
                    return;
                }

                case 25: // '\031'
                    handleListUpdate(packet, savedCmd);
                    break;

                default:
                    break;
                }
                return;
            }
            break;
        }

        // List-store replies: bodies 19, 20 and 25 answer a sync, body 24 answers a status-message
        // update.
        case 12: // '\f'
            if (packet.isSuccess()) {
                switch (body.type) {

                case 19: // '\023'
                case 20: // '\024'
                case 25: { // '\031'
                    XmlNode resultNode3 = packet.getBody();
                    int resultType3 = resultNode3.type;
                    // For body 25 the result is its first child, and the child's own type decides
                    // whether the store is loaded.
                    if (resultType3 != 19 && resultType3 != 20) {
                        resultNode3 = packet.getBody().firstChild();
                        resultType3 = resultNode3.type;
                    }
                    XmlAttribute attr2 = resultNode3.attribute("c:status");
                    int status;
                    // A missing status, or index 20, leaves the store unchanged.
                    if (attr2 != null && (status = attr2.getIndex()) != 20) {
                        super.handler.handleEvent((byte) 21, LanguageResources.uiLabels[75]);
                        super.handler.handleEvent((byte) 0, new Integer(70));
                        if (resultType3 != 19 && resultType3 != 20) {
                            return;
                        }
                        XmlNode listNode = XmlNode.find(resultNode3, 1, 16);
                        if (listNode != null && status == 19) {
                            if (!statusSynced) {
                                initListStore();
                            }
                            statusSynced = false;
                        }
                        if (status == 53 && !statusSynced) {
                            initListStore();
                            statusSynced = true;
                        }
                        XmlAttribute header = packet.getHeader().attribute("c:changenumber");
                        if (header != null) {
                            listStore.setPendingCount(header.asInt());
                        }
                        listStore.getStats().load(listNode);
                        // During login, an accepted store sync leads on to the contact list: a
                        // full sync when no version is known (0), otherwise a query for changes
                        // since the stored version.
                        if (state != 2 && status == 19) {
                            CommandEncoder cmd;
                            if (0 == contactList.getVersion()) {
                                cmd = CommandEncoder.ofFullSync();
                            } else {
                                cmd = CommandEncoder.ofQuery(contactList.getVersion());
                            }
                            enqueueRequest(cmd, true);
                        }
                    }
                    return;
                }

                case 24: { // '\030'
                    XmlNode result = packet.getBody();
                    int status = result.attribute("c:status").getIndex();
                    XmlAttribute attribute1 = result.attribute("c:selectednodecount");
                    int itemCount = -1;
                    if (attribute1 != null) {
                        itemCount = attribute1.asInt();
                    }
                    switch (status) {

                    // Records the new change number and the returned id as flags, then reloads the
                    // stats from the node the request carried, so the local copy matches what was
                    // sent.
                    case 19: { // '\023'
                        attribute1 = packet.getHeader().attribute("c:changenumber");
                        if (attribute1 != null) {
                            listStore.setPendingCount(attribute1.asInt());
                        }
                        XmlNode itemNode;
                        XmlAttribute idAttr;
                        if ((itemNode = result.firstChild()) != null && itemNode.type == 28
                                && (idAttr = itemNode.attribute("c:id")) != null) {
                            listStore.getStats().setFlags(idAttr.asInt());
                        }
                        if (savedCmd != null) {
                            listStore.getStats().load(savedCmd.getNode());
                        }
                        if (state == 2) {
                            PacketReader.deactivate();
                            super.handler.handleEvent((byte) 58, new Integer(0));
                        }
                        return;
                    }

                    case 20: // '\024'
                        if (itemCount == 0) {
                            super.handler.handleEvent((byte) 18, new Integer(32));
                            return;
                        }
                        if (itemCount == 1) {
                            super.handler.handleEvent((byte) 18, new Integer(46));
                            return;
                        }
                        return;

                    // 27 with a count of 0 or no count requests the whole store again.
                    case 27: // '\033'
                        if (itemCount != 0 && itemCount != -1) {
                            return;
                        }
                        enqueueRequest(CommandEncoder.ofFullListSync(), true);
                        return;

                    default:
                        return;
                    }
                }

                default:
                    break;
                }
                return;
            }
            break;

        // Successful replies are handled by body type first; anything else is a server-initiated
        // chat event.
        case 13: { // '\r'
            int resultType2 = body.type;
            if (packet.isSuccess()) {
                switch (resultType2) {

                // Status-flag reply. A missing sip:status counts as 20, so only an explicit 19 is
                // accepted; anything else raises event 56 with 2006.
                case 8: { // '\b'
                    PacketReader.deactivate();
                    XmlAttribute statusNode = packet.getBody().attribute("sip:status");
                    int status = 20;
                    if (statusNode != null) {
                        status = statusNode.getIndex();
                    }
                    if (status != 19) {
                        super.handler.handleEvent((byte) 56, new Integer(2006));
                        return;
                    }
                    authFailed = false;
                    if (savedCmd != null) {
                        // Adopts the presence that was requested, converting the wire value in the
                        // request back to local form.
                        loginType = mapWireToStatus(savedCmd.getStatusValue());
                    }
                    // When online, event 55 shows the new presence, using label 117 for local 2
                    // and statusToString for other values.
                    if (state == 2) {
                        Vector args = new Vector();
                        args.addElement(new Integer(0));
                        String text;
                        if (loginType == 2) {
                            text = LanguageResources.uiLabels[117];
                        } else {
                            text = statusToString(loginType);
                        }
                        args.addElement(text);
                        super.handler.handleEvent((byte) 55, args);
                        return;
                    }
                    // During login (any state except 3), the list store comes next: a full sync
                    // when the stored pending count is 0, otherwise a query starting from it.
                    if (state != 3) {
                        super.handler.handleEvent((byte) 0, new Integer(50));
                        super.handler.handleEvent((byte) 21, LanguageResources.uiLabels[77]);
                        CommandEncoder cmd;
                        if (0 == listStore.getPendingCount()) {
                            cmd = CommandEncoder.ofFullListSync();
                        } else {
                            cmd = CommandEncoder.ofListQuery(listStore.getPendingCount());
                        }
                        enqueueRequest(cmd, true);
                    }
                    return;
                }

                // Open-conversation reply. Whatever the status, a room is created under the
                // packet's chat id for the requesting conversation, and the conversation's
                // requested flag is cleared.
                case 10: { // '\n'
                    if (savedCmd != null) {
                        XmlAttribute statusNode = packet.getBody().attribute("sip:status");
                        int status = 20;
                        if (statusNode != null) {
                            status = statusNode.getIndex();
                        }
                        Node room = new Node(packet.getChatId());
                        OutgoingQueue conversation = savedCmd.getConversation();
                        room.setConversation(conversation);
                        conversation.setRequested(false);
                        Vector args = new Vector();
                        if (status == 19) {
                            Contact2 contact = savedCmd.getContact();
                            // A contact created from a typed address has id -1; here it takes the
                            // sender id and local status 1.
                            if (contact.getId() == -1) {
                                contact.setId(packet.getSenderId());
                                contact.setStatus((byte) 1);
                            }
                            room.addMember(savedCmd.getContact());
                            chatRooms.add(room);
                            // Wakes the send loop so messages held in the conversation can go to
                            // the new room.
                            synchronized (lock) {
                                lock.notifyAll();
                            }
                            args.addElement(conversation);
                            super.handler.handleEvent((byte) 61, args);
                            return;
                        }
                        // A refusal resets the conversation, sends a leave for the unregistered
                        // room and names the contact through event 57.
                        conversation.reset();
                        enqueueRequest(CommandEncoder.ofLeaveChat(room), true);
                        args.addElement(conversation);
                        args.addElement(savedCmd.getContact().getNickname());
                        super.handler.handleEvent((byte) 57, args);
                    }
                    return;
                }

                // Invite reply. A missing status again counts as 20, which raises event 52. On 19,
                // the invitee joins the room and event 17 fires, unless the contact is already a
                // member.
                case 13: { // '\r'
                    XmlAttribute statusNode = packet.getBody().attribute("sip:status");
                    int status = 20;
                    if (statusNode != null) {
                        status = statusNode.getIndex();
                    }
                    if (savedCmd != null) {
                        Node room = savedCmd.getChatRoom();
                        Contact2 contact = savedCmd.getContact();
                        if (room == null || room.getConversation() == null || contact == null) {
                            return;
                        }
                        Vector args = new Vector();
                        args.addElement(room.getConversation());
                        args.addElement(contact.getNickname());
                        if (status != 19) {
                            super.handler.handleEvent((byte) 52, args);
                            return;
                        }
                        if (!room.hasMember(contact.getId())) {
                            room.addMember(contact);
                            args.addElement(contact.getName());
                            super.handler.handleEvent((byte) 17, args);
                        }
                    }
                    return;
                }

                // Only failures are reported, through event 48 with the room's conversation and an
                // empty string. The room is looked up by chat id, with the request's room as the
                // fallback.
                case 15: { // '\017'
                    XmlAttribute statusNode = packet.getBody().attribute("sip:status");
                    int status2 = 20;
                    if (statusNode != null) {
                        status2 = statusNode.getIndex();
                    }
                    if (status2 != 19) {
                        byte chatId = packet.getChatId();
                        Node ref = chatRooms.findById(chatId);
                        if ((ref == null || ref.getConversation() == null) && savedCmd != null) {
                            ref = savedCmd.getChatRoom();
                        }
                        Vector grpSync = new Vector();
                        grpSync.addElement(ref.getConversation());
                        grpSync.addElement("");
                        super.handler.handleEvent((byte) 48, grpSync);
                    }
                    break;
                }

                // Mode 0 carries the full chat list; any other mode confirms leaving the request's
                // room.
                case 25: // '\031'
                    if (body.mode == 0) {
                        handleChatList(packet);
                        return;
                    }
                    if (savedCmd != null) {
                        removeChatRoom(savedCmd.getChatRoom());
                    }
                    return;

                default:
                    break;
                }
                return;
            }
            switch (resultType2) {

            case 9: // '\t'
                handleChatOpened(packet);
                return;

            case 12: // '\f'
                handleGroupChatOpened(packet);
                return;

            case 14: { // '\016'
                if (state != 2) {
                    queueDeferred(packet);
                    return;
                }
                XmlNode conversationNode = packet.getContent();
                if (conversationNode != null) {
                    XmlNode idNode;
                    Contact2 sender;
                    Node room;
                    XmlNode messageNode;
                    XmlNode textNode;
                    // A message is delivered only when its chat id names a known room and the
                    // sender passes the check: a sender in contactList must be allowed, and any
                    // other sender must at least be in pendingContacts. The text is the first
                    // child of the first child of the message node.
                    if ((idNode = XmlNode.find(conversationNode, 0, 11)) != null
                            && (sender = packet.getContact()) != null
                            && (room = chatRooms.findById(idNode.intValue())) != null
                            && (contactList.findContactById(sender.getId()) != null ? sender.isAllowed()
                                    : pendingContacts.findContactById(sender.getId()) != null)
                            && (messageNode = packet.getMessageNode()) != null
                            && (textNode = messageNode.firstChild().firstChild()) != null) {
                        String content = textNode.stringValue();
                        AppUtil.receivedMessageCount++;
                        AppUtil.receivedBytes += (long) content.getBytes().length;
                        // A room opened by the other side may have no conversation yet; one is
                        // created for the sender and published in contacts.
                        OutgoingQueue forwardRef = room.getConversation();
                        if (forwardRef == null) {
                            forwardRef = new OutgoingQueue(this, sender.getName());
                            room.setConversation(forwardRef);
                            contacts.addElement(forwardRef);
                        }
                        Vector grpSync = new Vector();
                        grpSync.addElement(forwardRef);
                        grpSync.addElement(sender.getNickname());
                        grpSync.addElement(content);
                        super.handler.handleEvent((byte) 10, grpSync);
                    }
                }
                return;
            }

            // A sender id of -1 closes the whole room, after pointing its conversation at the
            // first remaining member. Otherwise the member who left is removed. With one member
            // left, the conversation address switches to that member; with none, the room is
            // removed. Event 19 then reports who left.
            case 16: { // '\020'
                XmlAttribute changeNumberAttr = packet.getHeader().attribute("c:changenumber");
                if (changeNumberAttr != null) {
                    changeNumberAttr.asInt();
                }
                XmlNode conversationNode = packet.getContent();
                if (conversationNode != null) {
                    XmlNode idNode = XmlNode.find(conversationNode, 0, 11);
                    if (idNode != null) {
                        Contact2 quitter = packet.getContact();
                        int senderId = packet.getSenderId();
                        Node ref = chatRooms.findById(idNode.intValue());
                        if (ref != null) {
                            if (senderId == -1) {
                                if (ref.memberCount() >= 1) {
                                    ref.getConversation().address = ((Contact2) ref.getMembers().elementAt(0)).getName();
                                }
                                removeChatRoom(ref);
                                return;
                            }
                            if (quitter != null) {
                                ref.removeMember(quitter);
                                if (ref.memberCount() == 1) {
                                    OutgoingQueue remaining = ref.getConversation();
                                    if (remaining == null) {
                                        remaining = new OutgoingQueue(this, quitter.getName());
                                        ref.setConversation(remaining);
                                        contacts.addElement(remaining);
                                    }
                                    remaining.address = ((Contact2) ref.getMembers().elementAt(0)).getName();
                                }
                                if (ref.memberCount() == 0) {
                                    removeChatRoom(ref);
                                    return;
                                }
                                OutgoingQueue conversation = ref.getConversation();
                                if (conversation == null) {
                                    conversation = new OutgoingQueue(this, quitter.getName());
                                    ref.setConversation(conversation);
                                    contacts.addElement(conversation);
                                }
                                Vector grpSync = new Vector();
                                grpSync.addElement(conversation);
                                grpSync.addElement(quitter.getNickname());
                                grpSync.addElement(quitter.getName());
                                super.handler.handleEvent((byte) 19, grpSync);
                            }
                        }
                    }
                }
                return;
            }

            // Item 19 announces a member joining. Item 18 during login or resume (state 1 or 5)
            // re-sends the status flag once; at any other time it sets authFailed and ends the
            // session with 2013.
            case 30: { // '\036'
                XmlNode level1;
                XmlNode level2;
                XmlNode item;
                if ((level1 = body.firstChild()) != null && (level2 = level1.firstChild()) != null
                        && (item = level2.firstChild()) != null) {
                    int itemType = item.type;
                    if (itemType == 19) {
                        handleMemberJoined(packet, item);
                    }
                    if (itemType == 18) {
                        if (state == 1 || state == 5) {
                            if (!loginPending) {
                                loginPending = true;
                                state = 5;
                                CommandEncoder statusCmd = CommandEncoder.ofFlag(240, mapStatusToWire(loginType), false);
                                enqueueRequest(statusCmd, true);
                            }
                            return;
                        }
                        authFailed = true;
                        handleError(2013);
                    }
                }
                return;
            }

            default:
                return;
            }
        }

        default:
            break;
        }
    }

    /**
     * Unknown members are built from the item's children (type 5 gives the address, type 6 the
     * nickname) and kept in pendingContacts. Event 17 fires only when the contact was not already
     * in the room, so a repeated notice raises no second event.
     */
    private void handleMemberJoined(Packet packet, XmlNode item) {
        Node room = chatRooms.findById(packet.getChatId());
        if (room == null) {
            return;
        }

        XmlAttribute entry = item.attribute(5);
        if (entry == null) {
            return;
        }

        int id = entry.asInt();
        Contact2 contact = null;

        contact = contactList.findContactById(id);
        if (contact == null) {
            contact = pendingContacts.findContactById(id);
        }

        if (contact == null) {
            XmlNode data = null;
            String address = null;
            String networkName = null;

            for (data = item.firstChild(); data != null; data = data.nextSibling()) {

                switch (data.type) {

                case 5: // '\005'
                    address = data.stringValue();
                    break;

                case 6: // '\006'
                    networkName = data.stringValue();
                    break;

                default:
                    break;
                }
            }

            contact = new Contact2(id, address);
            contact.setNickname(networkName);
            pendingContacts.addContact(contact);
        }

        if (!room.hasMember(contact.getId())) {
            room.addMember(contact);

            OutgoingQueue list = room.getConversation();

            if (list == null) {
                list = new OutgoingQueue(this, contact.getName());
                room.setConversation(list);
                contacts.addElement(list);
            }

            Vector args = new Vector();
            args.addElement(list);
            args.addElement(contact.getNickname());
            args.addElement(contact.getName());
            super.handler.handleEvent((byte) 17, args);
        }
    }

    /**
     * Registers a room opened by the other side under the id found in the packet content. An
     * existing conversation with the contact's address is reused if it has no room. If such a
     * conversation already has a room with at most one member, that room is only given the new id.
     */
    private void handleChatOpened(Packet packet) {
        XmlAttribute header = packet.getHeader().attribute("c:changenumber");
        if (header != null) {
            header.asInt();
        }

        XmlNode content = null;
        if ((content = packet.getContent()) == null) {
            return;
        }

        XmlNode idNode = XmlNode.find(content, 0, 11);

        if (idNode == null) {
            return;
        }

        Contact2 contact = null;
        XmlNode node = XmlNode.find(packet.getBody(), 2, 19);

        if (node != null) {
            // The body node is parsed against contactList first; a null result falls back to
            // pendingContacts.
            contact = contactList.parseContact(node, true, false);

            if (contact == null) {
                contact = pendingContacts.parseContact(node, false, false);
            }
        } else {
            contact = packet.getContact();
        }

        if (contact == null) {
            return;
        }

        OutgoingQueue queue = null;
        Node chatroom = null;
        OutgoingQueue existingQueue = null;

        for (int i = 0; i < contacts.size(); i++) {

            existingQueue = (OutgoingQueue) contacts.elementAt(i);

            if (existingQueue.address.compareTo(contact.getName()) == 0
                    && chatRooms.findByConversation(existingQueue) == null) {
                queue = existingQueue;
                break;
            }

            existingQueue = (OutgoingQueue) contacts.elementAt(i);
            chatroom = chatRooms.findByConversation(existingQueue);
            if (existingQueue.address.compareTo(contact.getName()) == 0 && chatroom.memberCount() <= 1) {
                chatroom.setId(idNode.intValue());
                return;
            }
        }

        if (queue == null) {
            queue = new OutgoingQueue(this, contact.getName());
            contacts.addElement(queue);
        }

        chatroom = new Node(idNode.intValue());
        chatroom.addMember(contact);
        chatroom.setConversation(queue);
        chatRooms.add(chatroom);
    }

    /**
     * Builds a room from the sibling contact nodes starting at (2, 19), gives it one conversation
     * covering all the members, and adds that conversation to contacts.
     */
    private void handleGroupChatOpened(Packet packet) {
        XmlAttribute header = packet.getHeader().attribute("c:changenumber");
        if (header != null) {
            header.asInt();
        }

        XmlNode content = null;
        if ((content = packet.getContent()) == null) {
            return;
        }

        XmlNode idNode = XmlNode.find(content, 0, 11);
        if (idNode == null) {
            return;
        }

        Node registry = new Node(idNode.intValue());

        for (XmlNode node = XmlNode.find(packet.getBody(), 2, 19); node != null; node = node.nextSibling()) {
            Contact2 contact = contactList.parseContact(node, true, false);

            if (contact == null) {
                contact = pendingContacts.parseContact(node, false, false);
            }

            registry.addMember(contact);
        }

        int senderId = packet.getSenderId();
        if (contactList.findContactById(senderId) == null) {
            pendingContacts.findContactById(senderId);
        }

        OutgoingQueue queue = registry.getConversation();
        if (queue == null) {
            OutgoingQueue created = new OutgoingQueue(this, registry.getMembers());
            registry.setConversation(created);
            contacts.addElement(created);
        }

        chatRooms.add(registry);
    }

    /**
     * Rebuilds chatRooms from the full chat list. When called during login or resume, it also
     * finishes the login: state 2, keepAlive running, events 2 and 62, and the deferred packets
     * replayed.
     */
    private void handleChatList(Packet packet) {
        XmlNode result = packet.getBody();
        if (result != null) {
            result = result.firstChild();
        }
        if (result == null) {
            return;
        }

        // Index 20 leaves every room and conversation unchanged.
        int status = result.attribute("c:status").getIndex();
        if (status == 20) {
            return;
        }

        super.handler.handleEvent((byte) 21, LanguageResources.xmsnLabels[27]);
        super.handler.handleEvent((byte) 0, new Integer(100));
        NodeRegistry registry = new NodeRegistry();

        XmlAttribute changeAttr = packet.getHeader().attribute("c:changenumber");
        if (changeAttr != null) {
            changeAttr.asInt();
        }

        // Before going online, new conversations go straight into contacts; once online, a scratch
        // vector collects them and contacts is left untouched.
        Vector newContacts = new Vector(5, 5);
        if (state != 2) {
            newContacts = contacts;
        }

        for (XmlNode entry = result.firstChild(); entry != null; entry = entry.nextSibling()) {
            XmlAttribute idAttr = entry.attribute("sip:id");
            if (idAttr != null) {
                int id = idAttr.asInt();
                // An existing room with the same id is reused, so its members and conversation
                // carry over.
                Node group = chatRooms.findById(id);
                if (group == null) {
                    group = new Node(id);
                    registry.add(group);
                }

                Contact2 firstContact = null;

                for (XmlNode contactNode = entry.firstChild(); contactNode != null; contactNode = contactNode.nextSibling()) {
                    Contact2 contact = contactList.parseContact(contactNode, true, false);

                    if (contact == null) {
                        contact = pendingContacts.parseContact(contactNode, false, false);
                    }

                    if (firstContact == null) {
                        firstContact = contact;
                    }
                    group.addMember(contact);
                }

                Node oldNode = null;

                // When online, the existing conversation is kept. Otherwise a conversation is
                // opened for the first member, unless one with that address is already in the
                // vector.
                if (state == 2) {
                    oldNode = chatRooms.findById(id);
                    if (oldNode != null && oldNode.getConversation() != null) {
                        group.setConversation(oldNode.getConversation());
                    }
                } else if (group.getConversation() == null) {

                    OutgoingQueue newContact = new OutgoingQueue(this, firstContact.getName());

                    if (newContacts.size() != 0) {
                        boolean duplicate = false;
                        for (int i = 0; i < newContacts.size(); i++) {
                            if (((OutgoingQueue) newContacts.elementAt(i)).address.equals(newContact.address)) {
                                duplicate = true;
                            }
                        }
                        if (!duplicate) {
                            newContacts.addElement(newContact);
                        }
                    } else {
                        newContacts.addElement(newContact);
                    }
                    group.setConversation(newContact);
                }

                oldNode = chatRooms.findById(id);

                if (oldNode != null && oldNode.getConversation() != null) {
                    group.setConversation(oldNode.getConversation());
                }

                registry.add(group);
            }
        }

        // The new registry replaces chatRooms, so rooms missing from the list are dropped.
        chatRooms = registry;

        // With no rooms left, pendingContacts starts over empty.
        if (chatRooms.getNodes().size() == 0) {
            initPendingContacts();
        }

        if (state != 2) {
            contacts = newContacts;
            super.handler.handleEvent((byte) 53, contacts);
        }

        if (state != 2) {
            // A resumed session (state 5) gets back the requests that restartSession set aside,
            // and event 46 reports the resume.
            if (state == 5) {
                flushPendingQueue();
                super.handler.handleEvent((byte) 46, new Integer(0));
            }
            state = 2;
            if (null != keepAlive) {
                keepAlive.setRunning(true);
            }
            loginPending = false;
            super.handler.handleEvent((byte) 2, new Integer(0));
            online = true;
            super.handler.handleEvent((byte) 62, null);

            // packets that arrived before the chat list was loaded
            if (deferredRequests != null) {
                // state is already 2 here, so the replayed packets are handled rather than
                // deferred again; each one is removed only after it has been handled.
                while (deferredRequests.size() > 0) {
                    handlePacket((Packet) deferredRequests.elementAt(0));
                    deferredRequests.removeElementAt(0);
                }

                deferredRequests = null;
            }

            synchronized (lock) {
                lock.notifyAll();
            }
        }
    }

    /**
     * Each child groups the contact ids (the int values of its first child) that share one
     * presence. mc:status uses the same table as mapWireToStatus but defaults to 2, including when
     * the attribute is absent; both flags default to false. Ids not in contactList are skipped.
     */
    private void applyPresenceUpdates(XmlNode item) {
        XmlNode xmlnode = item.firstChild();
        while (xmlnode != null) {
            XmlNode idsNode;
            int[] addressList;
            if ((idsNode = xmlnode.firstChild()) != null && (addressList = idsNode.intValues()) != null
                    && addressList.length != 0) {
                int status = 2;
                boolean mobileLogin = false;
                boolean presenceUpdates = false;
                XmlAttribute attr = xmlnode.attribute("mc:status");
                if (attr != null) {
                    switch (attr.getIndex()) {

                    case 21: // '\025'
                        status = 2;
                        break;

                    case 22: // '\026'
                        status = 1;
                        break;

                    case 23: // '\027'
                        status = 4;
                        break;

                    case 24: // '\030'
                        status = 6;
                        break;

                    case 25: // '\031'
                        status = 7;
                        break;

                    case 26: // '\032'
                        status = 8;
                        break;

                    case 27: // '\033'
                        status = 9;
                        break;

                    default:
                        status = 2;
                        break;
                    }
                }
                attr = xmlnode.attribute("mc:presenceupdates");
                if (attr != null && attr.asBoolean()) {
                    presenceUpdates = true;
                }
                attr = xmlnode.attribute("mc:mobilelogin");
                if (attr != null && attr.asBoolean()) {
                    mobileLogin = true;
                }
                int len = addressList.length;
                for (int i = 0; i < len; i++) {
                    Contact2 contact = contactList.findContactById(addressList[i]);
                    if (contact != null) {
                        contact.setStatus((byte) status);
                        contact.setPresenceUpdates(presenceUpdates);
                        contact.setMobileLogin(mobileLogin);
                        super.handler.handleEvent((byte) 21, LanguageResources.xmsnLabels[47] + (++eventCounter));
                    }
                }
            }
            xmlnode = xmlnode.nextSibling();
        }

        // Online, the list is refreshed with event 9; during login, progress 80 is reported
        // instead.
        if (state == 2) {
            super.handler.handleEvent((byte) 9, null);
            return;
        }
        super.handler.handleEvent((byte) 0, new Integer(80));
    }

    /**
     * Applies a contact-list reply. Body 19 is a full list; other bodies carry changes in their
     * first child. Status 20 ends the session.
     */
    private void handleListUpdate(Packet packet, CommandEncoder parent) {
        PacketReader.deactivate();
        XmlNode body = packet.getBody();
        int bodyType = body.type;
        XmlNode result = bodyType != 19 && bodyType != 20 ? body.firstChild() : body;
        int resultType = result.type;
        XmlNode header = packet.getHeader();
        XmlAttribute attr = result.attribute("c:status");
        if (attr == null) {
            return;
        }
        int status = attr.getIndex();
        if (status == 20) {
            // Raises event 1 with 2003 for a resumed session and 2005 otherwise, then disconnects.
            if (sessionType == 5) {
                super.handler.handleEvent((byte) 1, new Integer(2003));
            } else {
                super.handler.handleEvent((byte) 1, new Integer(2005));
            }
            disconnect();
            return;
        }
        if (status == 19) {
            // A full list (result type 19) starts from a new contactList; a change list keeps the
            // existing one and only resets contact states.
            if (resultType == 19) {
                if (!statusSynced) {
                    initContactList();
                }
            } else if (!statusSynced) {
                contactList.resetContactStates();
            }
            statusSynced = false;
            byte currentState = this.state;
            if (1 == currentState || 4 == currentState || 0 == currentState || 5 == currentState) {
                lastActivityTime = System.currentTimeMillis();
            }
        }
        attr = header.attribute("c:changenumber");
        if (attr != null) {
            contactList.setVersion(attr.asInt());
        }
        if (status == 53) {
            if (resultType == 19) {
                if (!statusSynced) {
                    initContactList();
                }
            } else if (!statusSynced) {
                contactList.resetContactStates();
            }
            statusSynced = true;
        }

        // In a full list, each mode-1 item is parsed as a contact (type 7) or, when
        // getGroupCount() is above 0, as a group. In a change list, mode 0 removes an entry and
        // mode 1 adds or updates one.
        for (XmlNode item = result.firstChild(); item != null; item = item.nextSibling()) {
            int extType = item.type;
            int mode = item.mode;
            if (19 == bodyType) {
                if (1 == mode) {
                    if (extType == 7) {
                        contactList.parseContact(item, false, true);
                    } else if (getGroupCount() > 0) {
                        contactList.parseGroup(item);
                    }
                }
            } else if (0 == mode) {
                boolean resolved = true;
                int targetId = item.attribute("c:id").asInt();
                switch (extType) {

                // A removal by id must match exactly one of a contact or a group. When both or
                // neither match, the change is not applied and a full sync is requested instead.
                case 29: { // '\035'
                    Contact2 contact = contactList.findContactById(targetId);
                    ContactGroup group = contactList.findGroupById(targetId);
                    if (null == contact || null == group) {
                        if (null != contact) {
                            contactList.removeFromGroups(contact);
                            contactList.removeContact(contact);
                            break;
                        }
                        if (null != group) {
                            contactList.removeGroup(group);
                            break;
                        }
                    }
                    resolved = false;
                    break;
                }

                default:
                    resolved = false;
                    break;
                }
                if (!resolved) {
                    // unknown removal: request the whole list again
                    CommandEncoder cmd = CommandEncoder.ofFullSync();
                    enqueueRequest(cmd, true);
                    return;
                }
            } else if (1 == mode) {
                if (7 == extType) {
                    contactList.parseContact(item, false, true);
                } else {
                    contactList.parseGroup(item);
                }
            }
        }
        // For requests of mode -2, processing stops after the list is applied: no presence request
        // and no event.
        if (parent != null && parent.getMode() == -2) {
            return;
        }
        if (status == 19) {
            // When online, event 54 is raised after a one-second pause.
            if (this.state == 2) {
                try {
                    Thread.sleep(1000);
                } catch (Exception exception) {
                }
                super.handler.handleEvent((byte) 54, new Integer(0));
                return;
            }
            eventCounter = 0;
            // During login, a getDummyGroupCount above 0 forces another full sync; otherwise
            // progress 80 is reported and presence is requested next.
            if (contactList.getDummyGroupCount() > 0) {
                CommandEncoder syncCmd = CommandEncoder.ofFullSync();
                enqueueRequest(syncCmd, true);
                return;
            }
            super.handler.handleEvent((byte) 0, new Integer(80));
            CommandEncoder presenceCmd = CommandEncoder.ofPresenceQuery();
            enqueueRequest(presenceCmd, true);
        }
    }

    /**
     * Ends the session for good. stopped makes run leave its outer loop once both monitors wake
     * it, keepAlive is shut down, and the queues and static configuration are released.
     */
    public final void shutdown() {
        stopped = true;
        running = false;

        synchronized (wakeLock) {
            wakeLock.notifyAll();
        }

        synchronized (lock) {
            lock.notifyAll();
        }

        if (keepAlive != null) {
            keepAlive.shutdown();
        }

        if (null != contacts) {
            contacts.removeAllElements();
            contacts = null;
        }

        if (null != outgoingQueue) {
            outgoingQueue = null;
        }

        if (null != retryQueue) {
            retryQueue.removeAllElements();
            retryQueue = null;
        }

        if (null != sentQueue) {
            sentQueue.removeAllElements();
            sentQueue = null;
        }

        if (null != deferredRequests) {
            deferredRequests.removeAllElements();
            deferredRequests = null;
        }

        gatewayName = null;
        clientCode = null;
        proxyHosts = null;
        proxyPorts = null;
        serverHost = null;
        proxyEntries = null;
    }

    /**
     * Linear search under the outgoingQueue monitor; removes and returns the first sent request
     * with the given id, or returns null. Any exception also gives null.
     */
    private CommandEncoder findSentRequest(int id) {
        int size;
        CommandEncoder sent = null;
        try {
            synchronized (outgoingQueue) {
                size = sentQueue.size();

                for (int i = 0; i < size; i++) {
                    sent = (CommandEncoder) sentQueue.elementAt(i);
                    if (sent.getRequestId() == id) {
                        sentQueue.removeElementAt(i);
                        return sent;
                    }
                }

                return null;
            }
        } catch (Exception exception) {
        }
        return null;
    }

    public final Node getChatRoom(OutgoingQueue conversation) {
        return chatRooms.findByConversation(conversation);
    }

    /**
     * Each close is attempted on its own. The finally block always nulls all three references, so
     * isSocketOpen turns false and the next connect opens a new socket.
     */
    private void closeStreams() {
        try {
            try {
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e0) {
                    }
                }

                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e1) {
                    }
                }

                if (socket != null) {
                    try {
                        socket.close();
                    } catch (IOException e2) {
                    }
                }
            } finally {
                outputStream = null;
                inputStream = null;
                socket = null;
            }
        } catch (Exception e3) {
            return;
        }
    }

    /**
     * True if any conversation reports pending messages. It synchronizes on contacts, a different
     * monitor from the one run uses.
     */
    public final boolean hasUnreadMessages() {
        synchronized (contacts) {
            for (int i = 0; i < contacts.size(); i++) {
                OutgoingQueue queue = (OutgoingQueue) contacts.elementAt(i);
                if (queue.isPending()) {
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * Returns the members of the conversation's room, or null for a null conversation. A room
     * without members, or no room at all, gives a one-element array for the conversation address.
     * Without a room, an unknown address yields a new Contact2 that is not registered in either
     * list; an empty room instead leaves the element null.
     */
    public final Contact2[] getContactsFor(OutgoingQueue conversation) {
        Node room = null;
        Contact2[] members = null;

        if (conversation == null) {
            return null;
        }

        room = chatRooms.findByConversation(conversation);
        if (room != null) {
            Vector memberList = room.getMembers();

            if (null == memberList || 0 == memberList.size()) {
                members = new Contact2[1];
                members[0] = contactList.findContactByName(conversation.address);
                if (null == members[0]) {
                    members[0] = pendingContacts.findContactByName(conversation.address);
                }
                return members;
            }

            members = new Contact2[memberList.size()];
            memberList.copyInto(members);
        } else {
            members = new Contact2[1];
            members[0] = contactList.findContactByName(conversation.address);
            if (null == members[0]) {
                members[0] = pendingContacts.findContactByName(conversation.address);
            }

            if (null == members[0]) {
                members[0] = new Contact2(conversation.address);
            }
        }

        return members;
    }

    /**
     * A null contact counts as not blocked.
     */
    public static boolean isBlocked(Contact2 contact) {
        if (null != contact && !contact.isAllowed()) {
            return true;
        }

        return false;
    }

    public final boolean isInContactList(Contact2 contact) {
        if (contact == null) {
            return false;
        }

        if (null != contactList.findContactById(contact.getId())) {
            return true;
        }

        return false;
    }

    /**
     * Index -1 selects every contact; an index past the last group gives null. Contacts with id -1
     * are skipped. statusFilter 0 drops offline (status 2) contacts, -1 keeps only offline ones,
     * and any other value keeps both, with offline ones last: filter 1 over online A, offline B
     * and online C gives A, C, B. An empty result is null.
     */
    public final Contact2[] getContactsInGroup(int groupIndex, int statusFilter) {
        Vector contacts = null;

        if (groupIndex == -1) {
            contacts = contactList.getContacts();
        } else {
            if (groupIndex >= contactList.getGroups().size()) {
                return null;
            }

            contacts = ((ContactGroup) contactList.getGroups().elementAt(groupIndex)).getContacts();
        }

        int memberCount = contacts.size();
        if (0 == memberCount) {
            return null;
        }

        Vector filtered = new Vector(memberCount, 10);
        Vector offline = new Vector(memberCount, 10);

        for (int i = 0; i < memberCount; i++) {
            Contact2 contact = (Contact2) contacts.elementAt(i);

            if (contact.getId() != -1) {
                if (contact.getStatus() == 2 && statusFilter != 0) {
                    offline.addElement(contact);
                } else if (contact.getStatus() != 2 && statusFilter != -1) {
                    filtered.addElement(contact);
                }
            }
        }

        // offline contacts are listed after the others
        for (int i = 0; i < offline.size(); i++) {
            filtered.addElement(offline.elementAt(i));
        }

        if (filtered.size() == 0) {
            return null;
        }

        Contact2[] result = new Contact2[filtered.size()];
        filtered.copyInto(result);

        return result;
    }

    /**
     * A missing contact reports local status 2.
     */
    public static byte getStatusOf(Contact2 contact) {
        if (null == contact) {
            return 2;
        }
        return contact.getStatus();
    }

    public final byte getStatusByName(String address) {
        if (address == null) {
            return 2;
        }

        return getStatusOf(contactList.findContactByName(address));
    }

    public final String getDisplayName(String address) {
        Contact2 contact = contactList.findContactByName(address);

        if (null != contact) {
            return contact.getNickname();
        }
        return "";
    }

    /**
     * Replaces each comma-separated address with its nickname when either list knows it: "a,b",
     * with a known as Ann, gives "Ann,b". Any exception ends the scan and returns the text built
     * so far.
     */
    public final String resolveDisplayNames(String betweenSpaces) {
        String display = "";
        Contact2 contact = null;

        String names[] = new String[300];

        try {
            int i = 0;
            int characterPosition = betweenSpaces.indexOf(',');

            while (true) {
                if (characterPosition != -1) {
                    names[i] = betweenSpaces.substring(0, characterPosition);

                    contact = contactList.findContactByName(names[i]);

                    if (null == contact) {
                        contact = pendingContacts.findContactByName(names[i]);
                    }

                    display = display + (null != contact ? contact.getNickname() : names[i]) + ",";
                    betweenSpaces = betweenSpaces.substring(characterPosition + 1, betweenSpaces.length());
                    characterPosition = betweenSpaces.indexOf(',');

                    i++;
                } else {
                    names[i] = betweenSpaces;

                    contact = contactList.findContactByName(names[i]);
                    if (null == contact) {
                        contact = pendingContacts.findContactByName(names[i]);
                    }

                    return display + (null != contact ? contact.getNickname() : names[i]);
                }
            }
        } catch (Exception e) {
        }

        return display;
    }

    /**
     * An index past the last group gives an empty name.
     */
    public final String getGroupName(int index) {
        Vector groups = null;

        if ((groups = contactList.getGroups()).size() <= index) {
            return "";
        }

        ContactGroup group = (ContactGroup) groups.elementAt(index);

        return group.getName();
    }

    public final int getGroupCount() {
        return contactList.getGroups().size();
    }

    public final String getStatusMessage() {
        return listStore.getStats().getLabel();
    }

    public final byte getLoginType() {
        return loginType;
    }

    public final Vector getSentQueue() {
        return sentQueue;
    }

    public final int getContactCount(OutgoingQueue conversation) {
        Contact2[] contacts = getContactsFor(conversation);

        if (null == contacts) {
            return 0;
        }
        return contacts.length;
    }

    /**
     * Returns null when nothing is buffered yet, otherwise exactly available() bytes. Callers poll
     * it with sleeps in between.
     */
    private static byte[] readAvailable(DataInputStream i) throws IOException {
        byte[] response = null;
        int length = i.available();

        if (length <= 0) {
            return null;
        }

        response = new byte[length];

        int offset = 0;
        int remaining = length;
        int readed = 0;

        while (remaining != 0) {
            if ((readed = i.read(response, offset, remaining)) == -1) {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                }

                continue;
            }

            offset += readed;
            remaining -= readed;
        }

        return response;
    }

    /**
     * Statuses 5 and 7 share label 121, and any value not listed, including 2, gets label 59.
     */
    public static String statusToString(byte status) {
        String id;
        switch (status) {

        case 1:
            id = LanguageResources.uiLabels[118];
            break;

        case 4:
            id = LanguageResources.uiLabels[119];
            break;

        case 5: // '\005'
        case 7: // '\007'
            id = LanguageResources.uiLabels[121];
            break;

        case 6:
            id = LanguageResources.uiLabels[120];
            break;

        case 8:
            id = LanguageResources.uiLabels[122];
            break;

        case 9:
            id = LanguageResources.uiLabels[123];
            break;

        default:
            id = LanguageResources.uiLabels[59];
            break;
        }

        return id;
    }

    public final byte getState() {
        return state;
    }

    /**
     * Acts only when called on the reader thread.
     */
    protected final void clearAccount() {
        if (Thread.currentThread() != receiver) {
            return;
        }

        // If no packet has arrived on this connection yet, the stored settings and both keys are
        // wiped and a fresh connect and login are tried. Once any packet has arrived, error 2011
        // is reported instead.
        if (firstRun) {
            state = 0;
            super.handler.accumulateElapsed();
            disconnect();
            try {
                RecordStore.deleteRecordStore("mspsetting");
            } catch (RecordStoreException e) {
            }
            CommandEncoder.setSessionKey((byte[]) null);
            CommandEncoder.setPrivateKey(null);

            if (!connect(useSecureSocket)) {
                disconnect();
                super.handler.handleEvent((byte) 1, new Integer(3009));
                return;
            }

            login(account, super.password);

            return;
        }

        handleError(2011);
    }

    public final boolean hasPendingChat() {
        if (contacts.size() == 0) {
            return false;
        }

        for (int i = 0; i < contacts.size(); i++) {
            if (((OutgoingQueue) contacts.elementAt(i)).hasMessages()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns true at once if a socket is already open. Secure mode tries each proxy entry in
     * order and keeps the first socket that opens; otherwise it opens a direct socket. Any
     * exception closes the socket and returns false.
     */
    private synchronized boolean connect(boolean secureSocket) {
        boolean connected = false;
        if (socket != null) {
            return true;
        }

        try {
            if (secureSocket) {
                for (int i = 0; i < proxyEntries.length; i++) {
                    // With flat rate 1, reaching a proxy entry that names the server host itself,
                    // ignoring case, makes connect fail.
                    if (1 == AppUtil.flatRate && proxyHosts[i].toUpperCase().equals(serverHost.toUpperCase())) {
                        return false;
                    }

                    try {
                        socket = (SocketConnection) Connector.open("socket://" + proxyHosts[i] + ":"
                                + String.valueOf(proxyPorts[i]), Connector.READ_WRITE, true);
                    } catch (Exception exception) {
                    }
                    if (socket != null) {
                        break;
                    }
                }
            } else {
                socket = (SocketConnection) Connector.open("socket://" + serverHost + ":"
                        + String.valueOf(this.serverPort), Connector.READ_WRITE, true);
            }

            // When no proxy could be opened, socket is still null here; the call throws, and the
            // catch turns that into false.
            socket.setSocketOption(SocketConnection.SNDBUF, 8 * 1024);
            socket.setSocketOption(SocketConnection.RCVBUF, 8 * 1024);
            socket.setSocketOption(SocketConnection.KEEPALIVE, 1);

            outputStream = socket.openOutputStream();
            inputStream = socket.openDataInputStream();

            if (secureSocket) {
                socks5Handshake();
            }

            // The reader is created only after the handshake has consumed the proxy replies; from
            // here on, receiver is non-null.
            receiver = new PacketReader(this, inputStream);
            lastPingTime = System.currentTimeMillis();
            connected = true;
        } catch (Exception exception) {
            try {
                if (null != socket) {
                    socket.close();
                    socket = null;
                }
            } catch (IOException ioexception) {
            }
        }
        return connected;
    }

    public final boolean isSocketOpen() {
        if (null != socket) {
            return true;
        }

        return false;
    }

    public final boolean isConnected() {
        if (state == 2) {
            return true;
        }

        return false;
    }

    public static boolean isAuthFailed() {
        return authFailed;
    }

    public static boolean isOnline() {
        return online;
    }

    public final boolean isSessionReady() {
        return sessionReady;
    }

    /**
     * Starts a login with local status 1 and fresh per-login state. Settings, contacts and the
     * list store cached for this account are restored from the record store before startSession
     * queues the first request.
     */
    public final void login(String account, String password) {
        loginType = 1;
        loginPending = false;
        resetState();
        this.account = account;
        super.password = password;

        String userID = account;
        // break load leaves this block with whatever was read so far; startSession follows in
        // every case.
        load: {
            if (userID != null && userID.length() != 0) {
                try {
                    recordStore = RecordStore.openRecordStore("mspsetting", false);
                } catch (RecordStoreException e) {
                }

                try {
                    if (recordStore == null) {
                        recreateRecordStore();
                        closeRecordStore();
                        break load;
                    }

                    // getRecord returns null for an empty record, so a store just recreated with
                    // empty records stops loading here.
                    byte[] userIDbyte = recordStore.getRecord(1);
                    if (userIDbyte == null) {
                        closeRecordStore();
                        break load;
                    }

                    ByteArrayInputStream bis = new ByteArrayInputStream(userIDbyte);
                    DataInputStream userSetting = new DataInputStream(bis);

                    // Record 1 layout, as written by saveSettings: format 6, account, private key
                    // length and bytes, ping, timeout, send interval, code page, session key
                    // length and bytes, session counter, request counter, login type and autoSync.
                    // A different format number or account starts over with an empty store.
                    if (userSetting.readInt() != 6) {
                        recreateRecordStore();
                        closeRecordStore();
                        break load;
                    }

                    if (userID.compareTo(userSetting.readUTF()) != 0) {
                        recreateRecordStore();
                        closeRecordStore();
                        break load;
                    }

                    int userSettingsBufferLength = userSetting.readInt();
                    if (userSettingsBufferLength != 0) {
                        // A length of 0 leaves the key unset, so startSession then performs a full
                        // session init.
                        byte privateKey[] = new byte[userSettingsBufferLength];
                        userSetting.read(privateKey, 0, userSettingsBufferLength);
                        CommandEncoder.setPrivateKey(privateKey);
                    }

                    this.pingIntervalMs = userSetting.readInt();
                    this.timeoutMs = userSetting.readInt();
                    this.sendIntervalMs = userSetting.readInt();
                    codePage = userSetting.readInt();

                    userSettingsBufferLength = userSetting.readInt();
                    if (userSettingsBufferLength != 0) {
                        byte sessionKey[] = new byte[userSettingsBufferLength];
                        userSetting.read(sessionKey, 0, userSettingsBufferLength);
                        CommandEncoder.setSessionKey(sessionKey);
                    }

                    CommandEncoder.setSessionCounter(userSetting.readInt());
                    CommandEncoder.setRequestCounter(userSetting.readInt());

                    this.loginType = userSetting.readByte();
                    this.autoSync = userSetting.readBoolean();

                    userIDbyte = recordStore.getRecord(2);
                    if (userIDbyte == null) {
                        closeRecordStore();
                        break load;
                    }

                    bis = new ByteArrayInputStream(userIDbyte);
                    userSetting = new DataInputStream(bis);

                    // Record 2 holds the contact list version, the contacts, and then the groups,
                    // which refer to contacts by id.
                    int contactVersion = userSetting.readInt();
                    contactList.setVersion(contactVersion);
                    // setBaseVersion records the loaded version, so saveSettings rewrites record 2
                    // only after the version changes.
                    contactList.setBaseVersion(contactVersion);

                    int contactCount = userSetting.readInt();
                    Contact2 contact = null;

                    for (int i = 0; i < contactCount; i++) {
                        // Restored contacts get only id, number, type, name and nickname; presence
                        // arrives later from the server.
                        contact = new Contact2();
                        contact.setId(userSetting.readInt());
                        contact.setNumber(userSetting.readInt());
                        contact.setType(userSetting.readByte());
                        contact.setName(userSetting.readUTF());
                        contact.setNickname(userSetting.readUTF());

                        contactList.addContact(contact);
                    }

                    int groupCount = userSetting.readInt();
                    ContactGroup group = null;

                    for (int i = 0; i < groupCount; i++) {
                        int groupID = userSetting.readInt();
                        group = new ContactGroup(groupID);

                        group.setSortOrder(userSetting.readInt());
                        group.setType(userSetting.readByte());
                        group.setName(userSetting.readUTF());

                        int contactIDCount = userSetting.readInt();

                        for (int j = 0; j < contactIDCount; j++) {
                            int contactID = userSetting.readInt();
                            // Group members are resolved by id against the contacts restored just
                            // above.
                            group.addContact(contactList.findContactById(contactID));
                        }

                        contactList.addGroup(group);
                    }

                    userIDbyte = recordStore.getRecord(3);
                    if (userIDbyte == null) {
                        closeRecordStore();
                        break load;
                    }

                    bis = new ByteArrayInputStream(userIDbyte);
                    userSetting = new DataInputStream(bis);

                    // Record 3 holds the list-store version, stats mode, flags, enabled flag and
                    // label.
                    int listVersion = userSetting.readInt();
                    // Sent and pending counts start equal, so saveSettings skips record 3 until a
                    // new change number arrives.
                    listStore.setSentCount(listVersion);
                    listStore.setPendingCount(listVersion);
                    listStore.getStats().setMode(userSetting.readInt());
                    listStore.getStats().setFlags(userSetting.readInt());
                    listStore.getStats().setEnabled(userSetting.readBoolean());
                    listStore.getStats().setLabel(userSetting.readUTF());

                    bis.close();

                    closeRecordStore();
                } catch (IOException e) {
                } catch (RecordStoreException t) {
                    try {
                        for (int i = 1; i <= 3; i++) {
                            recordStore.setRecord(i, null, 0, 0);
                        }
                    } catch (Exception t2) {
                    }
                }
                closeRecordStore();
            }
        }

        startSession();
    }

    /**
     * Moves to state 1, marks the session running and wakes run for a new round before queueing
     * the first request.
     */
    private void startSession() {
        CommandEncoder packet = null;

        state = 1;
        running = true;

        synchronized (wakeLock) {
            wakeLock.notifyAll();
        }

        // Precedence reads as (pendingCount != 1 and sessionType != 5) or no private key. In that
        // case the keys are cleared and a full session init is queued. Otherwise a key exists and
        // a resume is possible, and a list query from the stored pending count is queued.
        if (AppUtil.pendingCount != 1 && sessionType != 5 || CommandEncoder.getPrivateKey() == null) {
            CommandEncoder.setSessionKey((byte[]) null);
            CommandEncoder.setPrivateKey(null);
            packet = CommandEncoder.ofSessionInit();
        } else {
            packet = CommandEncoder.ofListQuery(listStore.getPendingCount());
        }

        enqueueRequest(packet, true);
    }

    /**
     * Hides the canvas and stops keepAlive. It then returns if already stopped, and otherwise
     * leaves the session in state 4.
     */
    public final void goOffline(boolean set) {
        super.handler.canvas.setVisible(false);
        super.handler.canvas.setEnabled(true);

        keepAlive.setRunning(false);
        if (stopped) {
            return;
        }

        // Online with set: the run loop is only told to stop, so requests already queued, such as
        // a logout, are still written before it disconnects.
        if (set && state == 2) {
            if (set) {
                stopped = true;
            }
            running = false;
        } else {
            // Offline with set: the connection is closed at once and run is woken so it can see
            // stopped and exit.
            if (set) {
                disconnect();
                stopped = true;

                synchronized (wakeLock) {
                    wakeLock.notifyAll();
                }
            }

            running = false;

            synchronized (lock) {
                lock.notifyAll();
            }
        }

        state = 4;
    }

    /**
     * Saves statistics, then ends the session. When online with disconnect true, an offline status
     * flag and a logout are queued. Settings are saved when that is wanted, and goOffline(resend)
     * finishes.
     */
    public final void disconnectWithSync(boolean resend, boolean disconnect) {
        keepAlive.setRunning(false);
        super.handler.saveStats();

        if (state == 2 && disconnect) {
            // Queued with wake false; the logout queued after the half-second pause wakes the loop
            // for both requests.
            enqueueRequest(CommandEncoder.ofFlag(0, mapStatusToWire((byte) 2), false), false);

            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }

            CommandEncoder endCmd = CommandEncoder.ofLogout();
            enqueueRequest(endCmd, true);
        }

        // Precedence: save when online, or when in state 0 after a packet was handled and no
        // disconnect was requested.
        if (state == 2 || state == 0 && !firstRun && !disconnect) {
            saveSettings(resend);
        }

        goOffline(resend);
    }

    /**
     * Always re-enables retries. With a live reader it returns -1 and the queued request simply
     * goes out. Otherwise the queued requests move to retryQueue, a fresh queue is started, and a
     * resumed session begins; flushPendingQueue restores the requests after the chat list arrives.
     */
    private int restartSession() {
        retryAllowed = true;

        if (receiver != null) {
            return -1;
        }

        loginPending = false;

        synchronized (outgoingQueue) {
            retryQueue = outgoingQueue;
            outgoingQueue = new Vector(5, 5);
        }

        sessionType = 5;

        startSession();
        // startSession sets state 1; the state is overwritten with 5 so that handleChatList will
        // flush retryQueue.
        state = 5;

        return 0;
    }

    private void closeRecordStore() {
        try {
            if (recordStore != null) {
                recordStore.closeRecordStore();
                recordStore = null;
            }
        } catch (RecordStoreNotOpenException e) {
        } catch (RecordStoreException recordstoreexception) {
        }
    }

    /**
     * Deletes the store and creates it again with four empty records, so record ids 1 to 4 exist
     * for setRecord. A failed delete, for example when no store exists, is ignored.
     */
    private RecordStore recreateRecordStore() throws RecordStoreException {
        closeRecordStore();

        try {
            RecordStore.deleteRecordStore("mspsetting");
        } catch (RecordStoreException recordstoreexception) {
        }

        recordStore = RecordStore.openRecordStore("mspsetting", true);

        for (int i = 0; i < 4; i++) {
            recordStore.addRecord(null, 0, 0);
        }

        return recordStore;
    }

    /**
     * Writes record 1 every time, record 2 only when the contact list version changed since login,
     * and record 3 only when the list store's pending count differs from its sent count. The field
     * order must match what login reads.
     */
    private void saveSettings(boolean withKeys) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
        DataOutputStream dos = new DataOutputStream(baos);

        try {
            try {
                recordStore = RecordStore.openRecordStore("mspsetting", false);
            } catch (RecordStoreException exception1) {
                recordStore = recreateRecordStore();
            }

            dos.writeInt(6);
            dos.writeUTF(null == account ? "" : account);

            // With keys, an empty private or session key clears record 1 and stops the save
            // entirely. Without keys, zero key lengths and zero counters are written, so login
            // restores no key and the next session begins with a full init.
            if (withKeys) {
                byte currentPrivateKey[] = CommandEncoder.getPrivateKey();
                int len = currentPrivateKey.length;
                if (len == 0) {
                    recordStore.setRecord(1, null, 0, 0);
                    closeRecordStore();
                    return;
                }

                dos.writeInt(len);
                dos.write(currentPrivateKey, 0, len);

                dos.writeInt(pingIntervalMs);
                dos.writeInt(timeoutMs);
                dos.writeInt(sendIntervalMs);
                dos.writeInt(codePage);
                byte sessionKey[] = CommandEncoder.getSessionKey();
                len = sessionKey.length;
                if (len == 0) {
                    recordStore.setRecord(1, null, 0, 0);
                    closeRecordStore();
                    return;
                }

                dos.writeInt(len);
                dos.write(sessionKey, 0, len);

                dos.writeInt(CommandEncoder.getSessionCounter());
                dos.writeInt(CommandEncoder.getRequestCounter());
            } else {
                dos.writeInt(0);
                dos.writeInt(pingIntervalMs);
                dos.writeInt(timeoutMs);
                dos.writeInt(sendIntervalMs);
                dos.writeInt(codePage);
                dos.writeInt(0);
                dos.writeInt(0);
                dos.writeInt(0);
            }

            dos.writeByte(loginType);
            dos.writeBoolean(autoSync);
            recordStore.setRecord(1, baos.toByteArray(), 0, baos.toByteArray().length);
            baos.reset();

            // Record 2 is rewritten only when the version differs from the one loaded at login.
            int currentContactListVersion = contactList.getVersion();
            if (currentContactListVersion != contactList.getBaseVersion()) {
                dos.writeInt(currentContactListVersion);
                Vector contacts = contactList.getContacts();
                Vector groups = contactList.getGroups();

                int numContacts = contacts.size();
                dos.writeInt(numContacts);

                for (int i = 0; i < numContacts; i++) {
                    Contact2 udb = (Contact2) contacts.elementAt(i);
                    dos.writeInt(udb.getId());
                    dos.writeInt(udb.getNumber());
                    dos.writeByte(udb.getType());
                    String name = udb.getName();
                    if (name == null) {
                        name = "";
                    }
                    dos.writeUTF(name);
                    String nick = udb.getNickname();
                    if (nick == null) {
                        nick = "";
                    }
                    dos.writeUTF(nick);
                }

                int numGroups = groups.size();
                dos.writeInt(numGroups);

                for (int i = 0; i < numGroups; i++) {
                    ContactGroup group = (ContactGroup) groups.elementAt(i);
                    dos.writeInt(group.getId());
                    dos.writeInt(group.getSortOrder());
                    dos.writeByte(group.getType());
                    String name = group.getName();
                    if (name == null) {
                        name = "";
                    }
                    dos.writeUTF(name);
                    dos.writeInt(group.getCount());
                    Vector contactIds = group.getContacts();
                    int numContactIds = contactIds.size();
                    for (int k = 0; k < numContactIds; k++) {
                        dos.writeInt(((Contact2) contactIds.elementAt(k)).getId());
                    }
                }

                recordStore.setRecord(2, baos.toByteArray(), 0, baos.toByteArray().length);
            }
            baos.reset();
            int updateNumber = listStore.getPendingCount();
            if (updateNumber != listStore.getSentCount()) {
                dos.writeInt(updateNumber);
                dos.writeInt(listStore.getStats().getMode());
                dos.writeInt(listStore.getStats().getFlags());
                dos.writeBoolean(listStore.getStats().isEnabled());
                String label = listStore.getStats().getLabel();
                if (label == null) {
                    label = "";
                }
                dos.writeUTF(label);
                recordStore.setRecord(3, baos.toByteArray(), 0, baos.toByteArray().length);
            }
        } catch (Exception exception) {
            try {
                recreateRecordStore();
            } catch (Exception exception2) {
            }
        } finally {
            try {
                baos.close();
            } catch (IOException e) {
            }
        }
        closeRecordStore();
    }

    /**
     * Returns false in state 4. Otherwise it queries the changes since the current version; the
     * reply arrives as code 11, body 25.
     */
    public final boolean syncContactList() {
        if (state == 4) {
            return false;
        }

        CommandEncoder packet = CommandEncoder.ofQuery(contactList.getVersion());
        enqueueRequest(packet, true);
        PacketReader.activate();

        restartSession();

        return true;
    }

    /**
     * Starts the add, block, delete cycle that temporaryMode drives in handlePacket; it returns
     * true even when requestAddContact queued nothing.
     */
    public final boolean addContactNoSync(String address) {
        temporaryMode = true;
        requestAddContact(address);
        return true;
    }

    public final void wakeSender() {
        synchronized (wakeLock) {
            wakeLock.notifyAll();
        }
    }

    /**
     * When the last room goes, pendingContacts starts over empty.
     */
    private void removeChatRoom(Node room) {
        chatRooms.remove(room);
        if (chatRooms.getNodes().size() == 0) {
            initPendingContacts();
        }
    }

    public final boolean deleteContact(String address) {
        Contact2 contact = null;
        CommandEncoder cmd = null;

        if (state == 4) {
            return false;
        }

        // Only contacts in contactList can be deleted; a pending address returns false.
        contact = contactList.findContactByName(address);
        if (contact == null) {
            return false;
        }

        cmd = CommandEncoder.ofDeleteContact(contactList.getVersion(), contact);
        enqueueRequest(cmd, true);
        PacketReader.activate();

        restartSession();

        return true;
    }

    private void initContactList() {
        contactList = new ContactList2();
    }

    private void initListStore() {
        listStore = new SyncState();
    }

    private void initPendingContacts() {
        pendingContacts = new ContactList2();
    }

    /**
     * Clears all per-login state: queues, conversations, both contact lists, the list store and
     * the room registry. timeoutMs returns to 29000, online goes false, and firstRun is set again.
     */
    private final void resetState() {
        retryAllowed = true;
        sessionReady = false;
        firstRun = true;

        retryQueue = null;
        contacts = new Vector(5, 5);

        timeoutMs = 29000;
        lastPingTime = 0L;

        CommandEncoder.resetState();

        outgoingQueue = new Vector(5, 5);
        sentQueue = new Vector(5, 5);

        autoSync = true;
        online = false;
        temporaryMode = false;

        initPendingContacts();
        initContactList();
        initListStore();

        chatRooms = new NodeRegistry();
    }

    /**
     * Restores the requests set aside by restartSession, skipping those of mode 0, and wakes the
     * send loop only if at least one was added. retryQueue is null afterwards.
     */
    private void flushPendingQueue() {
        CommandEncoder packet = null;
        boolean flag = false;

        if (retryQueue == null) {
            return;
        }

        synchronized (outgoingQueue) {
            for (int i = 0; i < retryQueue.size(); i++) {
                packet = (CommandEncoder) retryQueue.elementAt(i);

                if (packet.getMode() == 0) {
                    continue;
                }

                outgoingQueue.addElement(packet);
                flag = true;
            }
            retryQueue = null;
        }

        if (flag) {
            synchronized (lock) {
                lock.notifyAll();
            }
        }
    }

    /**
     * Shows the canvas and reconnects. On success it resumes in state 5 with a list query and
     * wakes run. On failure, while retries are allowed, it probes and raises event 18 with 2001 or
     * 9001, then leaves the session in state 0. A thrown exception also ends in state 0.
     */
    public final void connectAndLogin(boolean breakConnection, boolean autoSync) {
        super.handler.canvas.setVisible(true);
        super.handler.canvas.setEnabled(true);

        try {
            disconnect();
            if (connect(useSecureSocket)) {
                this.state = 5;
                running = true;
                CommandEncoder resumeCmd = CommandEncoder.ofListQuery(listStore.getPendingCount());
                enqueueRequest(resumeCmd, true);
                synchronized (wakeLock) {
                    wakeLock.notifyAll();
                }
                return;
            }
            if (retryAllowed) {
                probeAdServer();
                if (-1 == probeAdServer()) {
                    super.handler.handleEvent((byte) 18, new Integer(2001));
                    if (breakConnection && autoSync) {
                        retryAllowed = false;
                    }
                } else {
                    super.handler.handleEvent((byte) 18, new Integer(9001));
                }
            }
            this.state = 0;
        } catch (Exception ex) {
            ex.printStackTrace();
            this.state = 0;
        }
    }

    /**
     * Sender thread. Each outer round waits for wakeLock and then runs the inner loop: send the
     * head request, or wait on lock up to timeoutMs, and queue a ping when the connection has been
     * idle too long. The round ends once running is false.
     */
    public final void run() {
        try {
            while (!stopped) {

                // A round starts only when wakeLock is notified, by startSession, connectAndLogin,
                // wakeSender, goOffline or shutdown.
                synchronized (wakeLock) {
                    try {
                        wakeLock.wait();
                    } catch (InterruptedException e) {
                    }
                }

                if (stopped) {
                    break;
                }

                if (!running) {
                    disconnect();
                }

                this.lastPingTime = System.currentTimeMillis();

                while (true) {
                    boolean waitForCommand = true;
                    int queueLen = 0;
                    // The whole step runs under the outgoingQueue monitor, so callers queueing
                    // requests wait while a request is being sent, including any HTTP round trip.
                    synchronized (outgoingQueue) {
                        int contactsSize = contacts.size();
                        for (int i = 0; i < contactsSize; i++) {
                            OutgoingQueue conv = (OutgoingQueue) contacts.elementAt(i);

                            // Each requested conversation may hand over a ready message here,
                            // which puts it in the queue ahead of this step.
                            if (conv.isRequested()) {
                                conv.takeReadyMessage();
                            }
                        }

                        queueLen = outgoingQueue.size();

                        CommandEncoder curCmd = null;
                        if (queueLen > 0) {
                            // The head stays in the queue while it is sent and is removed only
                            // after success, so a request that fails is tried again in the next
                            // round; incrementAttempts counts each try.
                            curCmd = (CommandEncoder) outgoingQueue.elementAt(0);
                            curCmd.incrementAttempts();
                            outgoingQueue.setElementAt(curCmd, 0);
                        } else if (state == 2) {
                            // With nothing queued while online, the rooms may supply a pending
                            // request; it is queued normally and counted as one.
                            curCmd = chatRooms.pollPendingRequest();
                            if (curCmd != null) {
                                enqueueRequest(curCmd, true);
                                queueLen = 1;
                            }
                        }

                        if (curCmd != null) {
                            try {
                                send: {
                                    byte[] data;
                                    // A request that encodes to fewer than 4 bytes is removed
                                    // without being sent.
                                    if (curCmd != null && (data = curCmd.encode()) != null && data.length >= 4) {
                                        // Direct path, straight to the socket: a mode other than
                                        // 1, pendingCount not 1, and either no private key or a
                                        // session that is not resuming.
                                        if (curCmd.getMode() != 1 && AppUtil.pendingCount != 1
                                                && (CommandEncoder.getPrivateKey() == null || sessionType != 5)) {
                                            if (outputStream == null) {
                                                // With no stream, the request is removed unsent.
                                                break send;
                                            }
                                            this.outputStream.write(data);
                                            this.outputStream.flush();
                                        } else {
                                            // the request goes through the operator's authorization server first
                                            byte[] dataOut = data;
                                            byte[] responseData = null;
                                            int subscribeNo = 0;

                                            AppUtil.statusTexts[8] = account;
                                            AppUtil.statusTexts[7] = "N";

                                            try {
                                                if (AppUtil.statusTexts[6] == null) {
                                                    AppUtil.statusTexts[6] = "3";
                                                }
                                            } catch (Exception e) {
                                            }

                                            auth: {
                                                // A resumed session (sessionType 5) skips the HTTP
                                                // exchange and only reconnects and writes the
                                                // request.
                                                if (sessionType != 5) {
                                                    if (authEnabled) {
                                                        subscribeNo = fetchSubscriptionNumber();
                                                    }

                                                    // A lookup result of 0 still fails, with event 59
                                                    // and 8005, when the "false" marker shows no subno
                                                    // value was found.
                                                    if (subscribeNo == 0) {
                                                        if (AppUtil.statusTexts[0] == "false") {
                                                            super.handler.handleEvent((byte) 59, new Integer(8005));
                                                            break auth;
                                                        }
                                                    } else {
                                                        if (subscribeNo == 8003) {
                                                            super.handler.handleEvent((byte) 1, new Integer(8003));
                                                            break auth;
                                                        }
                                                        if (subscribeNo == 8006) {
                                                            super.handler.handleEvent((byte) 1, new Integer(8006));
                                                            break auth;
                                                        }
                                                    }

                                                    // Progress 10 marks the start of the authorization
                                                    // exchange.
                                                    super.handler.handleEvent((byte) 0, new Integer(10));

                                                    String start[] = {
                                                        "<Txid>", "<No>", "<LogStatus>", "<Status>", "<Proxy>", "<DueDate>", "<Code>", "<Msg>", "<MessageFromServer>", "<ZenviLor_Result>",
                                                        "<CheckUpdate_Priority>", "<BuyPage>"
                                                    };

                                                    String end[] = {
                                                        "</Txid>", "</No>", "</LogStatus>", "</Status>", "</Proxy>", "</DueDate>", "</Code>", "</Msg>", "</MessageFromServer>",
                                                        "</ZenviLor_Result>", "</CheckUpdate_Priority>", "</BuyPage>"
                                                    };

                                                    // Statistics left from an earlier run in the stat
                                                    // store are read into statusTexts 5 to 14, sent as
                                                    // headers, and the store is then deleted.
                                                    stats: {
                                                        try {
                                                            RecordStore statStore;
                                                            try {
                                                                statStore = RecordStore.openRecordStore("stat", false);
                                                            } catch (Exception recordstoreexception) {
                                                                AppUtil.statsAvailable = false;
                                                                break stats;
                                                            }
                                                            RecordEnumeration re;
                                                            if ((re = statStore.enumerateRecords(null, null, false)) != null && re.numRecords() != 0) {
                                                                AppUtil.statusTexts[5] = AppUtil.readUtfString(statStore.getRecord(1));
                                                                AppUtil.statusTexts[6] = AppUtil.readUtfString(statStore.getRecord(2));
                                                                AppUtil.statusTexts[7] = AppUtil.readUtfString(statStore.getRecord(3));
                                                                AppUtil.statusTexts[8] = AppUtil.readUtfString(statStore.getRecord(4));
                                                                AppUtil.statusTexts[9] = AppUtil.readUtfString(statStore.getRecord(5));
                                                                AppUtil.statusTexts[11] = AppUtil.readUtfString(statStore.getRecord(6));
                                                                AppUtil.statusTexts[10] = AppUtil.readUtfString(statStore.getRecord(7));
                                                                AppUtil.statusTexts[13] = AppUtil.readUtfString(statStore.getRecord(8));
                                                                AppUtil.statusTexts[12] = AppUtil.readUtfString(statStore.getRecord(9));
                                                                AppUtil.statusTexts[14] = AppUtil.readUtfString(statStore.getRecord(10));
                                                                AppUtil.statsAvailable = true;
                                                            }
                                                            AppUtil.statsAvailable = true;
                                                            re.destroy();
                                                            statStore.closeRecordStore();
                                                            RecordStore.deleteRecordStore("stat");
                                                        } catch (RecordStoreException e) {
                                                            AppUtil.statsAvailable = false;
                                                        } catch (Exception exception5) {
                                                            AppUtil.statsAvailable = false;
                                                        }
                                                    }

                                                    // Labels from index 1 up are cleared before parsing;
                                                    // index 0 keeps its earlier value.
                                                    for (int i = 1; i < AppUtil.messageLabels.length; i++) {
                                                        AppUtil.messageLabels[i] = "";
                                                    }

                                                    String url = "http://auth.carrier.example:80/servlet/Authorize";

                                                    HttpConnection c = null;
                                                    OutputStream os = null;
                                                    DataInputStream in = null;

                                                    try {
                                                        c = (HttpConnection) Connector.open(url);
                                                        c.setRequestMethod(HttpConnection.POST);
                                                        c.setRequestProperty("X-Subno", AppUtil.statusTexts[0]);
                                                        String ver = AppUtil.getAppVersion();
                                                        if (ver == null) {
                                                            ver = "Test X-Version";
                                                        }

                                                        String pid = AppUtil.getMidlet().getAppProperty("PID");
                                                        if (pid == null) {
                                                            pid = "Test X-PID";
                                                        }

                                                        c.setRequestProperty("X-Version", ver);
                                                        c.setRequestProperty("X-Pid", pid);
                                                        c.setRequestProperty("X-Language", "" + LanguageResources.getLanguage());
                                                        c.setRequestProperty("X-MSP-Server", AppUtil.statusTexts[4]);
                                                        if (null != AppUtil.logBuffer) {
                                                            c.setRequestProperty("X-TimeOutLog", AppUtil.logBuffer);
                                                        }

                                                        // Any null value from index 5 onward suppresses the
                                                        // statistics headers.
                                                        for (int i = 5; i < AppUtil.statusTexts.length; i++) {
                                                            if (AppUtil.statusTexts[i] == null) {
                                                                AppUtil.statsAvailable = false;
                                                                break;
                                                            }
                                                        }

                                                        // The header repeats the direct-path test, so the
                                                        // server learns whether this exchange starts a new
                                                        // session.
                                                        if (AppUtil.pendingCount != 1
                                                                && (CommandEncoder.getPrivateKey() == null || sessionType != 5)) {
                                                            c.setRequestProperty("X-SessionInit", "True");
                                                        } else {
                                                            c.setRequestProperty("X-SessionInit", "False");
                                                        }

                                                        if (AppUtil.statsAvailable) {
                                                            c.setRequestProperty("X-Txid", AppUtil.statusTexts[5]);
                                                            c.setRequestProperty("X-L-Status", AppUtil.statusTexts[6]);
                                                            c.setRequestProperty("X-D-Status", AppUtil.statusTexts[7]);
                                                            c.setRequestProperty("X-Account", AppUtil.statusTexts[8]);
                                                            c.setRequestProperty("X-Time-Stamp", AppUtil.statusTexts[9]);
                                                            c.setRequestProperty("X-Out-Msg-Size", AppUtil.statusTexts[10]);
                                                            c.setRequestProperty("X-Out-Msg-Num", AppUtil.statusTexts[12]);
                                                            c.setRequestProperty("X-In-Msg-Size", AppUtil.statusTexts[11]);
                                                            c.setRequestProperty("X-Out-Msg-Num", AppUtil.statusTexts[12]);
                                                            c.setRequestProperty("X-In-Msg-Num", AppUtil.statusTexts[13]);
                                                            c.setRequestProperty("X-Counter", AppUtil.statusTexts[14]);
                                                        }
                                                        if (AppUtil.timeoutLogEnabled) {
                                                            c.setRequestProperty("X-TimeOut-Log", "");
                                                        }
                                                        c.setRequestProperty("Accept", "*/*");
                                                        c.setRequestProperty("Cache-Control", "no-cache");
                                                        c.setRequestProperty("cachecontrol", "no-store");
                                                        // When pendingCount is 1, a single zero byte is
                                                        // posted instead of the request.
                                                        c.setRequestProperty("Content-Length", String.valueOf(1 == AppUtil.pendingCount ? 1 : dataOut.length));
                                                        os = c.openOutputStream();
                                                        os.write(1 == AppUtil.pendingCount ? new byte[1] : dataOut);
                                                        os.flush();
                                                        int respCode = c.getResponseCode();

                                                        // Byte.parseByte with radix 0 would throw, so a
                                                        // present X-Flatrate header ends in the IOException
                                                        // catch.
                                                        if (null != c.getHeaderField("X-Flatrate")) {
                                                            AppUtil.flatRate = Byte.parseByte(c.getHeaderField("X-Flatrate"), 0);
                                                        }

                                                        if (respCode != HttpConnection.HTTP_OK) {
                                                            super.handler.handleEvent((byte) 1, new Integer(8001));
                                                            break auth;
                                                        }

                                                        if (null != AppUtil.logBuffer) {
                                                            AppUtil.logBuffer = null;
                                                            super.handler.saveValue(null);
                                                        }

                                                        in = c.openDataInputStream();

                                                        int len = (int) c.getLength();
                                                        // The reply must at least hold the four-character
                                                        // prefix. getLength returns -1 when no length is
                                                        // known, which also fails here.
                                                        if (len < 4) {
                                                            throw new IOException("Invalid response length");
                                                        }

                                                        byte[] response = new byte[len];
                                                        in.readFully(response);

                                                        // the first four characters give the length of the binary part as hex digits
                                                        int index = ((response[0] - 48) << 12) + ((response[1] - 48) << 8) + ((response[2] - 48) << 4) + (response[3] - 48);
                                                        // A prefix of "0012" gives 18: bytes 4 to 21 are the
                                                        // binary packet and everything after is the tagged
                                                        // text. The check keeps the packet inside the reply.
                                                        if (index < 0 || index > response.length - 4) {
                                                            throw new IOException("Invalid response length");
                                                        }

                                                        byte[] xmlResponse = new byte[response.length - index - 4];
                                                        System.arraycopy(response, index + 4, xmlResponse, 0, xmlResponse.length);
                                                        String xmlResponseString = AppUtil.decodeUtf8(xmlResponse, 0, xmlResponse.length);

                                                        responseData = new byte[index];
                                                        System.arraycopy(response, 4, responseData, 0, index);
                                                        // messageLabels[i] receives the text between
                                                        // start[i] and end[i], so label indexes follow the
                                                        // order of the two tag arrays.
                                                        for (int i = 0; i < start.length; i++) {
                                                            int start1 = xmlResponseString.indexOf(start[i]);
                                                            if (start1 != -1) {
                                                                int end1 = xmlResponseString.indexOf(end[i]);
                                                                AppUtil.messageLabels[i] = xmlResponseString.substring(start1 + start[i].length(), end1);
                                                            }
                                                        }

                                                        // Only the first login (state 1, sessionType -1)
                                                        // records the session id and status text; a
                                                        // non-empty text then blocks the sender on wakeLock
                                                        // until it is notified.
                                                        if (state == 1 && sessionType == -1) {
                                                            sessionId = AppUtil.messageLabels[8];

                                                            MidletReference.statusText = AppUtil.messageLabels[9];
                                                            if (null != MidletReference.statusText
                                                                    && (MidletReference.statusText == null || !MidletReference.statusText.equals("null"))
                                                                    && !MidletReference.statusText.equals("")
                                                                    && MidletReference.statusText.length() != 0) {
                                                                serviceReady = true;
                                                                if (super.handler.isReady()) {
                                                                    AppUtil.statusTexts[8] = account;
                                                                    AppUtil.statusTexts[7] = "N";
                                                                    super.handler.handleEvent((byte) 14, null);
                                                                }
                                                                synchronized (wakeLock) {
                                                                    try {
                                                                        wakeLock.wait();
                                                                    } catch (InterruptedException exception13) {
                                                                    }
                                                                }
                                                            }
                                                        }

                                                        // Tag 4 lists proxies as host:port entries separated
                                                        // by "@"; any entry containing a colon switches on
                                                        // proxy mode and sets flat rate 1.
                                                        proxyEntries = AppUtil.splitWithSeparator(AppUtil.messageLabels[4], "@");
                                                        if (null != proxyEntries) {
                                                            for (int i = 0; i < proxyEntries.length; i++) {
                                                                int separator;
                                                                if ((separator = proxyEntries[i].indexOf(":")) != -1) {
                                                                    proxyHosts[i] = proxyEntries[i].substring(0, separator);
                                                                    proxyPorts[i] = Integer.parseInt(proxyEntries[i].substring(separator + 1, proxyEntries[i].length()));
                                                                    useSecureSocket = true;
                                                                    AppUtil.flatRate = 1;
                                                                }
                                                            }
                                                        }
                                                        AppUtil.statusTexts[8] = account;
                                                        AppUtil.statusTexts[7] = "N";
                                                    } catch (IOException exception11) {
                                                        super.handler.handleEvent((byte) 1, new Integer(8002));
                                                        break auth;
                                                    }

                                                    // Waits up to three seconds before closing the HTTP
                                                    // connection.
                                                    synchronized (this) {
                                                        try {
                                                            this.wait(3000);
                                                        } catch (InterruptedException exception14) {
                                                        }
                                                    }
                                                    try {
                                                        if (os != null) {
                                                            os.close();
                                                        }
                                                        if (in != null) {
                                                            in.close();
                                                        }
                                                        if (c != null) {
                                                            c.close();
                                                        }
                                                    } catch (IOException exception15) {
                                                    }

                                                    // The buy page comes from tag 11 when it is present,
                                                    // otherwise from clientId 229 or 215; other client
                                                    // ids leave it unchanged.
                                                    if (null != AppUtil.messageLabels[11] && 0 != AppUtil.messageLabels[11].length()) {
                                                        MidletReference.setBuyPageUrl("http://" + AppUtil.messageLabels[11]);
                                                    } else if (clientId == 229) {
                                                        MidletReference.setBuyPageUrl("http://shop.vendor.example/catch/");
                                                    } else if (clientId == 215) {
                                                        MidletReference.setBuyPageUrl("http://portal.carrier.example/index.jsp");
                                                    }

                                                    // With the handler ready, any tag 3 value other than
                                                    // "0" raises an event. "1" (3001) and "4" (3004)
                                                    // then block on wakeLock and continue. "2", "3", "5"
                                                    // and "6" raise event 59 with their codes and abort
                                                    // this send, and any other value raises event 1 with
                                                    // 3006 and aborts.
                                                    if (super.handler.isReady() && !AppUtil.messageLabels[3].equals("0")) {
                                                        if (AppUtil.messageLabels[3].equals("1")) {
                                                            super.handler.handleEvent((byte) 59, new Integer(3001));
                                                        } else {
                                                            if (AppUtil.messageLabels[3].equals("2")) {
                                                                super.handler.handleEvent((byte) 59, new Integer(3002));
                                                                break auth;
                                                            }
                                                            if (AppUtil.messageLabels[3].equals("3")) {
                                                                super.handler.handleEvent((byte) 59, new Integer(3003));
                                                                break auth;
                                                            }
                                                            if (!AppUtil.messageLabels[3].equals("4")) {
                                                                if (AppUtil.messageLabels[3].equals("5")) {
                                                                    super.handler.handleEvent((byte) 59, new Integer(7000));
                                                                    break auth;
                                                                }
                                                                if (AppUtil.messageLabels[3].equals("6")) {
                                                                    super.handler.handleEvent((byte) 59, new Integer(2015));
                                                                    break auth;
                                                                }
                                                                super.handler.handleEvent((byte) 1, new Integer(3006));
                                                                break auth;
                                                            }
                                                            super.handler.handleEvent((byte) 59, new Integer(3004));
                                                        }

                                                        synchronized (wakeLock) {
                                                            try {
                                                                wakeLock.wait();
                                                            } catch (InterruptedException exception16) {
                                                            }
                                                        }
                                                    }

                                                    // Proxy mode stays off only when tag 4 equals
                                                    // X.X.X.X, ignoring case, and no proxy was set up;
                                                    // any other value turns it on.
                                                    if (AppUtil.messageLabels[4].toUpperCase().equals("X.X.X.X") && !useSecureSocket) {
                                                        useSecureSocket = false;
                                                    } else {
                                                        useSecureSocket = true;
                                                    }
                                                }

                                                // A failed connect empties all queues in state 5 and
                                                // reports 3007; otherwise it reports 2014 for a
                                                // normal login and 3009 for a resume.
                                                if (!connect(useSecureSocket)) {
                                                    if (state == 5) {
                                                        synchronized (outgoingQueue) {
                                                            outgoingQueue = new Vector(5, 5);
                                                            retryQueue = null;
                                                            sentQueue = new Vector(5, 5);
                                                        }
                                                        super.handler.handleEvent((byte) 1, new Integer(3007));
                                                    } else if (5 != sessionType) {
                                                        super.handler.handleEvent((byte) 1, new Integer(2014));
                                                    } else {
                                                        super.handler.handleEvent((byte) 1, new Integer(3009));
                                                    }

                                                    if (2 == state || online) {
                                                        state = 0;
                                                    }
                                                    disconnect();
                                                }

                                                // On the resume path the HTTP reply is dropped and
                                                // the request goes over the socket instead.
                                                // Otherwise the binary part of the HTTP reply is
                                                // handled here as the first server packet.
                                                if (AppUtil.pendingCount == 1
                                                        || CommandEncoder.getPrivateKey() != null && sessionType == 5) {
                                                    responseData = null;
                                                    try {
                                                        if (outputStream != null) {
                                                            outputStream.write(dataOut);
                                                            outputStream.flush();
                                                        }
                                                    } catch (IOException exception10) {
                                                        exception10.printStackTrace();
                                                    }
                                                }
                                                Packet packet;
                                                if (responseData != null && (packet = new Packet(responseData)).isValid()) {
                                                    handlePacket(packet);
                                                }
                                            }
                                            // Reset after every authorization-path send, so the
                                            // next resume must set sessionType to 5 again.
                                            AppUtil.pendingCount = 0;
                                            sessionType = -1;
                                        }
                                        // Mode 3 ends the session in state 4 with event 27; any
                                        // other request is marked sent and restarts the ping
                                        // timer.
                                        if (curCmd.getMode() == 3) {
                                            state = 4;
                                            super.handler.handleEvent((byte) 27, null);
                                        } else {
                                            curCmd.markSent();
                                            lastPingTime = System.currentTimeMillis();
                                        }
                                    }
                                }
                                outgoingQueue.removeElement(curCmd);
                            } catch (Throwable ioe) {
                                disconnect();
                                if (2 != state && !online || retryAllowed) {
                                    if (2 != state && !online) {
                                        super.handler.handleEvent((byte) 1, new Integer(3));
                                    } else {
                                        state = 0;
                                        if (-1 == probeAdServer()) {
                                            super.handler.handleEvent((byte) 18, new Integer(2001));
                                        } else {
                                            super.handler.handleEvent((byte) 18, new Integer(9000));
                                        }
                                    }
                                    if ((2 == state || online) && keepAlive.isRunning()) {
                                        retryAllowed = false;
                                    }
                                } else {
                                    state = 0;
                                }
                                ioe.printStackTrace();
                            }
                            // After a request was handled, the loop continues at once instead of
                            // waiting.
                            waitForCommand = false;
                        }
                    }

                    if (!running && queueLen < 2) {
                        disconnect();
                        break;
                    }

                    // When idle, waits up to timeoutMs or until a request is queued; the queue
                    // length is then read again for the exit check.
                    if (waitForCommand && this.timeoutMs > 0) {
                        synchronized (lock) {
                            try {
                                lock.wait(this.timeoutMs);
                            } catch (InterruptedException exception19) {
                            }
                        }
                        queueLen = outgoingQueue.size();
                    }

                    if (!running && queueLen < 2) {
                        disconnect();
                        break;
                    }

                    // After timeoutMs without a send, a ping is queued, except in states 0, 3 and
                    // 1.
                    if (state != 0 && state != 3 && state != 1 && System.currentTimeMillis() - lastPingTime >= timeoutMs) {
                        CommandEncoder pingCmd = CommandEncoder.ofPing();
                        enqueueRequest(pingCmd, true);
                        lastPingTime = System.currentTimeMillis();
                    }
                }
            }

            disconnect();
        } catch (Throwable oom) {
            if (2 == state || online) {
                state = 0;
            }
        }
    }

    /**
     * The requested flag makes this run at most once per conversation until handlePacket clears it
     * on the open reply, or the conversation is reset.
     */
    private void queueConversationSend(OutgoingQueue conversation, Contact2 contact) {
        if (!conversation.isRequested()) {
            CommandEncoder packet = CommandEncoder.ofOpenConversation(contact, contactList.getVersion(), conversation);
            enqueueRequest(packet, true);
            conversation.setRequested(true);
        }
    }

    /**
     * Adds the request to both queues under outgoingQueue, so findSentRequest can match a reply
     * even before the request is written. lock is notified while outgoingQueue is still held;
     * where code holds both monitors, outgoingQueue is taken first.
     */
    private void enqueueRequest(CommandEncoder request, boolean wake) {
        if (request == null) {
            return;
        }

        synchronized (outgoingQueue) {
            outgoingQueue.addElement(request);
            sentQueue.addElement(request);

            if (wake) {
                synchronized (lock) {
                    lock.notifyAll();
                }
            }
        }
    }

    public static void setKeepAliveEnabled(boolean flag) {
        FlushThread.setEnabled(flag);
    }

    /**
     * Returns false in state 4. Otherwise it queues the status flag; loginType changes only when
     * the accepted reply comes back.
     */
    public final boolean sendStatus(byte status) {
        if (this.state == 4) {
            return false;
        }

        CommandEncoder cmd = CommandEncoder.ofFlag(240, mapStatusToWire(status), true);
        enqueueRequest(cmd, true);

        restartSession();
        return true;
    }

    /**
     * When offline, raises event 25 and returns false. An existing room gets an invite request,
     * while a conversation without a room is opened with the invitee instead.
     */
    public final boolean inviteToConversation(OutgoingQueue conv, String address) {
        CommandEncoder cmd = null;
        Contact2 contact = null;
        Node room = null;
        Vector args = null;

        if (this.state == 4) {
            args = new Vector();
            args.addElement(conv);
            args.addElement("you");
            args.addElement(conv.address);
            super.handler.handleEvent((byte) 25, args);

            return false;
        }

        if (conv == null || address == null) {
            return false;
        }

        contact = contactList.findContactByName(address);

        if (contact == null) {
            contact = pendingContacts.findContactByName(address);

            if (contact == null) {
                contact = new Contact2(address);
                pendingContacts.addContact(contact);
            }
        }

        room = chatRooms.findByConversation(conv);

        if (room != null) {
            cmd = CommandEncoder.ofInviteToChat(room, contact, contactList.getVersion());
            enqueueRequest(cmd, true);
        } else {
            queueConversationSend(conv, contact);
        }

        restartSession();
        return false;
    }

    /**
     * Returns false when offline, for an address not in contactList, or when the flag already
     * matches. The update request carries a modified copy alongside the current contact; the
     * contact itself changes only when the reply copies the values over.
     */
    public final boolean setContactBlocked(String address, boolean blocked) {
        CommandEncoder packet = null;
        Contact2 contact = null;
        Contact2 newContact = null;

        if (this.state == 4) {
            return false;
        }

        boolean allowed = !blocked;

        contact = contactList.findContactByName(address);

        if (contact == null) {
            return false;
        }

        if (allowed == contact.isAllowed()) {
            return false;
        }

        newContact = contact.copy();
        newContact.setAllowed(allowed);

        packet = CommandEncoder.ofUpdateContact(contactList.getVersion(), newContact, contact);

        enqueueRequest(packet, true);
        PacketReader.activate();

        restartSession();

        return true;
    }

    /**
     * Null or empty text returns false before the state check. The request carries the store's
     * pending count and flags, and the reply (code 12, body 24) stores the new values.
     */
    public final boolean sendStatusMessage(String text) {
        if (text != null && text.length() != 0) {
            if (this.state == 4) {
                return false;
            }

            CommandEncoder packet = CommandEncoder.ofStatusMessage(listStore.getPendingCount(),
                    listStore.getStats().getFlags(),
                    text);

            enqueueRequest(packet, true);
            PacketReader.activate();

            restartSession();

            AppUtil.statusChangeCount++;

            return true;
        }
        return false;
    }

    /**
     * A null vector is ignored, so sentQueue is never replaced by null here.
     */
    public final void setSentQueue(Vector v) {
        if (null == v) {
            return;
        }

        this.sentQueue = v;
    }

    /**
     * Re-enables retries. keepAlive restarts only before a result-4 failure and while enabled, and
     * a send request is always raised.
     */
    public final void refreshKeepAlive(boolean flag) {
        retryAllowed = true;

        if (null != keepAlive) {
            if (!sessionReady && FlushThread.isEnabled()) {
                keepAlive.setRunning(true);
            }

            this.keepAlive.requestSend(true);
        }
    }

    public static void enableRetries(boolean enabled) {
        retryAllowed = enabled;
    }
}
