/*
 * STAND-IN SERVER, not part of the program: a plain local stand-in for the carrier's messenger
 * authorize page and the messenger gateway that unnamed.MsnSession talks to.
 *
 *  - authorize (HTTP POST .../AuthorizeUser): the body is the client's session-init packet. The reply
 *    is 4 digits giving the packet length (each digit is '0' + one hex nibble), the session-init
 *    reply packet, then <Txid>..<Msg> tags with <Status>0</Status> and <Proxy> naming this server.
 *    The X-* statistics headers are read and logged (see lastAuthorizeHeaders()).
 *  - socket: a SOCKS5 greeting and CONNECT (any target), then packets both ways:
 *      F1 02 04 <length, 4 bytes little-endian, whole packet> 00
 *      F2 [01 keyLen serverKey] [04 02 seqLo seqHi] 00  F3 02 01 <crypt> 00  <pad> 26 01 <WBXML>
 *    Client packets other than ping and session init are encrypted with unnamed.DataCipher (the
 *    program's own cipher) keyed with the private key this server handed out, seeded by the
 *    sequence number; they are read with the same cipher. Replies go in clear (crypt mode 0).
 *  - every reply is computed from the accounts, contact lists, presence and chats kept in
 *    Directory / here: sign-in (wrong password: c:status=failure), profile, contact list with
 *    groups, presence of contacts pushed as it changes, nickname, add / delete / block contacts,
 *    chats (open, text relayed to the other members, invite, leave), keep-alive, logout.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import standin.Directory.Account;
import standin.Directory.Contact;
import standin.Directory.Group;
import standin.Wbxml.Node;

final class Gateway
{
    static final int OFFLINE = 21, ONLINE = 22;

    private final StandInServer server;
    private final SecureRandom random = new SecureRandom();
    private Directory directory;
    private final Map<String, Session> sessions = new LinkedHashMap<String, Session>();
    private final Map<Integer, Chat> chats = new LinkedHashMap<Integer, Chat>();
    private int nextChatId = 1;
    private volatile Map<String, String> lastAuthorizeHeaders = Collections.emptyMap();
    private final Thread reaper;
    private volatile boolean running = true;

    /** One signed-in (or signing-in) client, found by the server key its packets carry. */
    final class Session
    {
        final byte[] serverKey = new byte[16];
        final byte[] privateKey = new byte[24];
        Account account;
        int status = OFFLINE;
        boolean signedIn;
        boolean listed;
        volatile Connection connection;
        volatile long lastSeen = System.currentTimeMillis();
        volatile long disconnectedAt;
        int timeoutSeconds;

        String name()
        {
            return account == null ? "(not signed in " + hex(serverKey).substring(0, 8) + ")" : account.email;
        }
    }

    /** One socket from a client, after the SOCKS handshake. */
    final class Connection
    {
        final Socket socket;
        final OutputStream out;
        Session session;

        Connection(Socket socket) throws IOException
        {
            this.socket = socket;
            this.out = socket.getOutputStream();
        }

        synchronized void send(byte[] packet)
        {
            try {
                out.write(packet);
                out.flush();
            } catch (IOException e) {
                StandInServer.log("gateway: write to " + (session == null ? "?" : session.name()) + " failed: " + e);
            }
        }
    }

    static final class Chat
    {
        final int id;
        final List<Account> members = new ArrayList<Account>();

        Chat(int id)
        {
            this.id = id;
        }
    }

    /** A client request, decoded. */
    static final class Request
    {
        Session session;
        int seq = -1;
        int requestId = -1;
        int service = -1;
        String account;
        String value;
        int chatId = -1;
        int target = -1;
        Node root;
        Node body;
        boolean ping;

        String bodyName()
        {
            return body == null ? "-" : "(" + body.page + "," + body.tag + ")";
        }
    }

    Gateway(StandInServer server)
    {
        this.server = server;
        this.reaper = new Thread(new Runnable() {
            public void run() { reap(); }
        }, "stand-in gateway reaper");
        this.reaper.setDaemon(true);
        this.reaper.start();
    }

    private synchronized Directory directory()
    {
        if (directory == null) directory = new Directory(server.getDataDir());
        return directory;
    }

    private DataFiles data()
    {
        return new DataFiles(server.getDataDir());
    }

    private int setting(String key, int fallback)
    {
        try {
            return Integer.parseInt(data().setting(key, String.valueOf(fallback)));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** The X-* headers of the latest authorize request (the client's usage statistics). */
    Map<String, String> lastAuthorizeHeaders()
    {
        return lastAuthorizeHeaders;
    }

    void shutdown()
    {
        running = false;
        reaper.interrupt();
    }

    // ================================================================ authorize (HTTP)

    void authorize(HttpExchange ex, Socket socket) throws IOException
    {
        Map<String, String> stats = new TreeMap<String, String>();
        for (Map.Entry<String, String> h : ex.headers.entrySet()) {
            if (h.getKey().toLowerCase().startsWith("x-")) stats.put(h.getKey(), h.getValue());
        }
        lastAuthorizeHeaders = Collections.unmodifiableMap(stats);
        StandInServer.log("authorize: headers " + stats);
        if (stats.containsKey("X-Out-Msg-Num") || stats.containsKey("X-In-Msg-Num")) {
            StandInServer.log("authorize: statistics from " + stats.get("X-Account") + ": sent " + stats.get("X-Out-Msg-Num")
                    + " messages / " + stats.get("X-Out-Msg-Size") + " bytes, received " + stats.get("X-In-Msg-Num")
                    + " / " + stats.get("X-In-Msg-Size") + ", counter " + stats.get("X-Counter"));
        }

        Session session = new Session();
        random.nextBytes(session.serverKey);
        random.nextBytes(session.privateKey);
        byte[] replyPacket;
        try {
            Request req = decode(ex.body, session);
            if (req.service != Wbxml.C_SERVICE_MOBILE || req.body == null || req.body.tag != 33) {
                throw new IOException("not a session-init request: service " + req.service + " body " + req.bodyName());
            }
            replyPacket = sessionInitReply(req, session);
        } catch (IOException e) {
            StandInServer.log("authorize: bad request packet: " + e.getMessage());
            ex.reply(400, "Bad Request", "stand-in: " + e.getMessage() + "\n");
            return;
        }
        synchronized (this) {
            sessions.put(hex(session.serverKey), session);
        }

        String host = socket.getLocalAddress().getHostAddress();
        String status = data().setting("authorize.status", "0");
        String text = "<Txid>" + System.currentTimeMillis() + "</Txid><No>" + nz(ex.header("X-Subno")) + "</No>"
                + "<LogStatus>0</LogStatus><Status>" + status + "</Status><Proxy>" + host + ":" + server.getPort()
                + "</Proxy><DueDate></DueDate><Code>0</Code><Msg></Msg>";
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        int n = replyPacket.length;
        for (int shift = 12; shift >= 0; shift -= 4) body.write('0' + ((n >> shift) & 15));
        body.write(replyPacket, 0, n);
        byte[] t = text.getBytes(StandardCharsets.UTF_8);
        body.write(t, 0, t.length);
        Map<String, String> h = new LinkedHashMap<String, String>();
        h.put("Content-Type", "application/octet-stream");
        ex.reply(200, "OK", h, body.toByteArray());
    }

    private byte[] sessionInitReply(Request req, Session session)
    {
        int idle = setting("gateway.idle", 60);
        int timeout = setting("gateway.timeout", Math.max(3 * idle, 90));
        int ping = setting("gateway.ping", idle);
        session.timeoutSeconds = timeout;
        int maxPacket = 8192;
        Node opts = req.body.child(4, 5);
        if (opts != null && opts.child(4, 15) != null) maxPacket = opts.child(4, 15).intValue(maxPacket);
        Node detail = Wbxml.node(0, 34).attr(0, Wbxml.C_STATUS_SUCCESS)
                .add(Wbxml.node(0, 38).value(session.privateKey))
                .add(Wbxml.node(4, 5)
                        .add(Wbxml.node(4, 17).value(timeout))
                        .add(Wbxml.node(4, 18).value(idle))
                        .add(Wbxml.node(4, 19).value(ping))
                        .add(Wbxml.node(4, 15).value(maxPacket)));
        StandInServer.log("gateway: session init, keep-alive " + idle + " s, timeout " + timeout + " s");
        return packet(session, reply(req.requestId, -1, -1, false, Wbxml.C_SERVICE_MOBILE, -1, detail));
    }

    // ================================================================ socket

    void serveSocks(Socket socket, InputStream in) throws IOException
    {
        OutputStream out = socket.getOutputStream();
        // greeting: 05 n methods...
        int version = in.read();
        int count = in.read();
        if (version != 5 || count < 0) throw new IOException("not SOCKS5");
        HttpExchange.readFully(in, count);
        out.write(new byte[] {5, 0});
        out.flush();
        // CONNECT: 05 01 00 atyp addr port
        byte[] head = HttpExchange.readFully(in, 4);
        String target;
        if (head[3] == 3) {
            int len = in.read();
            target = new String(HttpExchange.readFully(in, len), StandardCharsets.ISO_8859_1);
        } else if (head[3] == 1) {
            byte[] a = HttpExchange.readFully(in, 4);
            target = (a[0] & 255) + "." + (a[1] & 255) + "." + (a[2] & 255) + "." + (a[3] & 255);
        } else {
            target = "ipv6";
            HttpExchange.readFully(in, 16);
        }
        byte[] port = HttpExchange.readFully(in, 2);
        int p = ((port[0] & 255) << 8) | (port[1] & 255);
        out.write(new byte[] {5, 0, 0, 1, 0, 0, 0, 0, 0, 0});
        out.flush();
        StandInServer.log("gateway: SOCKS5 CONNECT " + target + ":" + p);

        Connection conn = new Connection(socket);
        try {
            while (true) {
                byte[] header = readOrEof(in, 8);
                if (header == null) break;
                if ((header[0] & 255) != 0xF1 || header[1] != 2 || header[2] != 4 || header[7] != 0) {
                    throw new IOException("bad packet header " + hex(header));
                }
                int len = (header[3] & 255) | (header[4] & 255) << 8 | (header[5] & 255) << 16 | (header[6] & 255) << 24;
                if (len < 8 || len > 1 << 20) throw new IOException("bad packet length " + len);
                byte[] packet = new byte[len];
                System.arraycopy(header, 0, packet, 0, 8);
                System.arraycopy(HttpExchange.readFully(in, len - 8), 0, packet, 8, len - 8);
                handlePacket(conn, packet);
            }
        } finally {
            Session s = conn.session;
            if (s != null && s.connection == conn) {
                s.connection = null;
                s.disconnectedAt = System.currentTimeMillis();
                StandInServer.log("gateway: " + s.name() + " disconnected");
            }
        }
    }

    private static byte[] readOrEof(InputStream in, int n) throws IOException
    {
        byte[] data = new byte[n];
        int off = 0;
        while (off < n) {
            int r = in.read(data, off, n - off);
            if (r < 0) {
                if (off == 0) return null;
                throw new IOException("connection closed inside a packet");
            }
            off += r;
        }
        return data;
    }

    private void handlePacket(Connection conn, byte[] packet)
    {
        Request req;
        try {
            req = decode(packet, null);
        } catch (IOException e) {
            StandInServer.log("gateway: dropped packet: " + e.getMessage());
            return;
        }
        Session s = req.session;
        if (s.connection != conn) {
            Connection old = s.connection;
            s.connection = conn;
            conn.session = s;
            if (old != null && old != conn) {
                try { old.socket.close(); } catch (IOException ignored) { }
            }
        }
        s.lastSeen = System.currentTimeMillis();
        s.disconnectedAt = 0;
        if (req.ping) {
            StandInServer.log("gateway: ping from " + s.name());
            return;
        }
        StandInServer.log("gateway: " + s.name() + " request #" + req.requestId + " service " + req.service + " body "
                + req.bodyName() + (req.chatId >= 0 ? " chat " + req.chatId : ""));
        try {
            synchronized (this) {
                dispatch(req);
            }
        } catch (RuntimeException e) {
            StandInServer.log("gateway: request failed: " + e);
            e.printStackTrace();
        }
    }

    // ================================================================ packets

    /** Decodes a client packet; with session null the session is found by the packet's server key. */
    private Request decode(byte[] p, Session known) throws IOException
    {
        if (p.length < 16 || (p[0] & 255) != 0xF1 || p[1] != 2 || p[2] != 4 || p[7] != 0 || (p[8] & 255) != 0xF2) {
            throw new IOException("bad header");
        }
        Request req = new Request();
        int i = 9;
        byte[] key = null;
        while (true) {
            if (i >= p.length) throw new IOException("header runs past the end");
            int b = p[i++] & 255;
            if (b == 0) break;
            if (b == 1) {
                int klen = p[i++] & 255;
                key = new byte[klen];
                System.arraycopy(p, i, key, 0, klen);
                i += klen;
            } else if (b == 4) {
                int l = p[i++] & 255;
                req.seq = (p[i] & 255) | (p[i + 1] & 255) << 8;
                i += l;
            } else {
                throw new IOException("unknown header block " + b);
            }
        }
        if (i + 5 > p.length || (p[i] & 255) != 0xF3 || p[i + 1] != 2 || p[i + 2] != 1) throw new IOException("no F3 block");
        int crypt = p[i + 3];
        i += 5;
        byte[] body = new byte[p.length - i];
        System.arraycopy(p, i, body, 0, body.length);

        Session s = known;
        if (s == null) {
            if (key == null) throw new IOException("packet without a server key");
            synchronized (this) {
                s = sessions.get(hex(key));
            }
            if (s == null) throw new IOException("unknown server key " + hex(key));
        } else if (key != null && !hex(key).equals(hex(s.serverKey))) {
            throw new IOException("wrong server key");
        }
        req.session = s;
        if (crypt == 1) {
            if (req.seq < 0) throw new IOException("encrypted packet without a sequence number");
            if (body.length % 8 != 0) throw new IOException("encrypted body is not whole blocks");
            body = new unnamed.DataCipher(s.privateKey).decryptWithIndex(req.seq, body);
        }
        if (body.length < 3) throw new IOException("body too short");
        int pad = body[0] & 255;
        if (pad > body.length - 3) throw new IOException("bad padding count " + pad);
        byte[] doc = new byte[body.length - 3 - pad];
        System.arraycopy(body, 3, doc, 0, doc.length);
        req.root = Wbxml.parse(doc);

        Node main = req.root.child(0, 46);
        if (main != null) {
            Node info = main.child(0, 63);
            if (info != null) {
                if (info.child(0, 8) != null) req.requestId = info.child(0, 8).intValue(-1);
                if (info.child(0, 7) != null) req.account = info.child(0, 7).text();
                if (info.child(0, 6) != null) req.value = info.child(0, 6).text();
            }
            if (main.child(0, 11) != null) req.chatId = main.child(0, 11).intValue(-1);
            Node svc = main.child(0, 14);
            if (svc != null) {
                for (Wbxml.Attr a : svc.attrs) {
                    if (a.page == 0 && a.code >= 8 && a.code <= 14 && req.service < 0) req.service = a.code;
                    if (a.page == 0 && a.code == Wbxml.C_CHANGENUMBER && a.value instanceof Integer) req.target = (Integer) a.value;
                    if (a.page == 0 && a.code == 51) req.ping = true; // c:keepalive=True
                }
            }
        }
        Node content = req.root.child(0, 39);
        if (content != null) req.body = content.first();
        if (req.requestId < 0 && req.body == null && req.service == Wbxml.C_SERVICE_MOBILE) req.ping = true;
        return req;
    }

    /** A server packet: outer header, the session's server key, clear body "00 26 01 WBXML". */
    private static byte[] packet(Session s, Node doc)
    {
        byte[] wbxml = Wbxml.encode(doc);
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(0xF2);
        frame.write(1);
        frame.write(s.serverKey.length);
        frame.write(s.serverKey, 0, s.serverKey.length);
        frame.write(0);
        frame.write(0xF3);
        frame.write(2);
        frame.write(1);
        frame.write(0); // crypt mode 0: clear
        frame.write(0);
        frame.write(0); // no padding
        frame.write(0x26);
        frame.write(1);
        frame.write(wbxml, 0, wbxml.length);
        byte[] f = frame.toByteArray();
        int len = 8 + f.length;
        ByteArrayOutputStream out = new ByteArrayOutputStream(len);
        out.write(0xF1);
        out.write(2);
        out.write(4);
        out.write(len & 255);
        out.write((len >> 8) & 255);
        out.write((len >> 16) & 255);
        out.write((len >> 24) & 255);
        out.write(0);
        out.write(f, 0, f.length);
        return out.toByteArray();
    }

    /**
     * A reply or notification document:
     * (0,5) › (0,46) › { (0,63) › [(0,9) requestId] [(0,7) owner] ; [(0,11) chat] ;
     * (0,40 reply | 0,14 notification)[c:service][c:changenumber] } ; (0,39) › detail
     */
    private static Node reply(int requestId, int ownerId, int chatId, boolean notification, int service, int changeNumber,
                              Node detail)
    {
        Node info = Wbxml.node(0, 63);
        if (requestId >= 0) info.add(Wbxml.node(0, 9).value(requestId));
        if (ownerId >= 0) info.add(Wbxml.node(0, 7).value(ownerId));
        Node main = Wbxml.node(0, 46).add(info);
        if (chatId >= 0) main.add(Wbxml.node(0, 11).value(chatId));
        Node svc = Wbxml.node(0, notification ? 14 : 40).attr(0, service);
        if (changeNumber >= 0) svc.attr(0, Wbxml.C_CHANGENUMBER, changeNumber);
        main.add(svc);
        Node root = Wbxml.node(0, 5).add(main);
        root.add(Wbxml.node(0, 39).add(detail));
        return root;
    }

    /** A reply carrying an error section (0,26) › (0,12) code, for the request it answers. */
    private static Node errorReply(Request req, int code)
    {
        Node root = reply(req.requestId, -1, -1, false, req.service, -1, Wbxml.node(0, 16).attr(0, Wbxml.C_STATUS_FAILURE));
        root.add(Wbxml.node(0, 26).add(Wbxml.node(0, 12).value(code)));
        return root;
    }

    private void send(Session s, Node doc)
    {
        Connection c = s.connection;
        if (c == null) {
            StandInServer.log("gateway: " + s.name() + " has no connection, dropped a packet");
            return;
        }
        c.send(packet(s, doc));
    }

    // ================================================================ requests

    private void dispatch(Request req)
    {
        Session s = req.session;
        Node b = req.body;
        int tag = b == null ? -1 : b.tag;
        switch (req.service) {
        case Wbxml.C_SERVICE_MOBILE:
            if (tag == 33 && s.connection != null) s.connection.send(sessionInitReply(req, s));
            else if (tag == 55) logout(s);
            return;
        case Wbxml.C_SERVICE_PASSPORT:
            credentials(req);
            return;
        default:
            break;
        }
        if (!s.signedIn) {
            StandInServer.log("gateway: request before sign-in ignored");
            return;
        }
        Account me = s.account;
        if (req.service == Wbxml.C_SERVICE_MYPROFILE) {
            if (tag == 13) profile(req, b.child(0, 17) != null);
            else if (tag == 23) nickname(req);
        } else if (req.service == Wbxml.C_SERVICE_MYCONTACTS) {
            if (tag == 13) contactList(req);
            else if (tag == 15) addContact(req);
            else if (tag == 21) deleteContact(req);
            else if (tag == 23) blockContact(req);
        } else if (req.service == Wbxml.C_SERVICE_MESSAGING) {
            if (b != null && b.page == 2 && tag == 7) presence(req);
            else if (b != null && b.page == 0 && tag == 13) presenceList(req);
            else if (tag == 9) openChat(req);
            else if (tag == 12) invite(req);
            else if (tag == 14) chatText(req);
            else if (tag == 16) leave(req);
        } else {
            StandInServer.log("gateway: unknown request from " + me.email + ":\n" + req.root);
        }
    }

    private void credentials(Request req)
    {
        Session s = req.session;
        Node secret = req.body == null ? null : req.body.child(0, 37);
        String password = null;
        if (secret != null && secret.value instanceof byte[]) {
            byte[] clear = decryptPlain(s.privateKey, (byte[]) secret.value);
            int end = clear.length;
            while (end > 0 && clear[end - 1] == 0) end--;
            password = new String(clear, 0, end, StandardCharsets.ISO_8859_1);
        }
        Account a = directory().account(req.account);
        boolean ok = a != null && password != null && password.equals(a.password);
        StandInServer.log("gateway: sign-in " + req.account + (ok ? " accepted" : " refused (unknown account or wrong password)"));
        Node detail = Wbxml.node(0, 35).attr(0, ok ? Wbxml.C_STATUS_SUCCESS : Wbxml.C_STATUS_FAILURE);
        send(s, reply(req.requestId, -1, -1, false, Wbxml.C_SERVICE_PASSPORT, -1, detail));
        if (!ok) return;
        for (Session other : new ArrayList<Session>(sessions.values())) {
            if (other != s && other.account == a && other.signedIn) {
                StandInServer.log("gateway: " + a.email + " signed in again, the older session ends");
                endSession(other);
            }
        }
        s.account = a;
        s.signedIn = true;
        s.status = OFFLINE;
    }

    /** The password block of the credentials: the cipher without IV, block by block. */
    private static byte[] decryptPlain(byte[] key, byte[] data)
    {
        try {
            javax.crypto.Cipher c = javax.crypto.Cipher.getInstance("DESede/ECB/NoPadding");
            c.init(javax.crypto.Cipher.DECRYPT_MODE, new javax.crypto.spec.SecretKeySpec(key, "DESede"));
            return c.doFinal(data);
        } catch (Exception e) {
            StandInServer.log("gateway: password block unreadable: " + e);
            return new byte[0];
        }
    }

    private void presence(Request req)
    {
        Session s = req.session;
        int wire = OFFLINE;
        Node flags = req.body.child(2, 22);
        if (flags != null) {
            for (Wbxml.Attr a : flags.attrs) if (a.page == 2 && a.code >= 21 && a.code <= 27) wire = a.code;
        }
        boolean changed = wire != s.status;
        s.status = wire;
        StandInServer.log("gateway: " + s.account.email + " is now " + statusName(wire));
        send(s, reply(req.requestId, -1, -1, false, Wbxml.C_SERVICE_MESSAGING, -1,
                Wbxml.node(2, 8).attr(2, Wbxml.SIP_STATUS_SUCCESS)));
        if (changed) notifyWatchers(s.account);
    }

    private void profile(Request req, boolean full)
    {
        Account me = req.session.account;
        Node profile = Wbxml.node(1, 16).attr(1, Wbxml.MC_ID, me.id)
                .add(Wbxml.node(1, 5).value(me.email))
                .add(Wbxml.node(1, 6).value(directory().displayName(me.email)));
        Node detail = Wbxml.node(0, full ? 19 : 20).attr(0, Wbxml.C_STATUS_SUCCESS).add(profile);
        send(req.session, reply(req.requestId, -1, -1, false, Wbxml.C_SERVICE_MYPROFILE, me.profileRevision, detail));
    }

    private void nickname(Request req)
    {
        Account me = req.session.account;
        Node nickNode = req.body.child(1, 16) == null ? null : req.body.child(1, 16).child(1, 6);
        String nick = nickNode == null ? null : nickNode.text();
        if (nick == null || nick.length() == 0) {
            send(req.session, reply(req.requestId, -1, -1, false, Wbxml.C_SERVICE_MYPROFILE, me.profileRevision,
                    Wbxml.node(0, 24).attr(0, Wbxml.C_STATUS_FAILURE).attr(0, Wbxml.C_SELECTEDNODECOUNT, 0)));
            return;
        }
        me.nickname = nick;
        me.profileRevision++;
        StandInServer.log("gateway: " + me.email + " nickname is now \"" + nick + "\"");
        send(req.session, reply(req.requestId, -1, -1, false, Wbxml.C_SERVICE_MYPROFILE, me.profileRevision,
                Wbxml.node(0, 24).attr(0, Wbxml.C_STATUS_SUCCESS).add(Wbxml.node(0, 28).attr(0, Wbxml.C_ID, me.id))));
        for (Session w : watchers(me)) {
            Contact c = w.account.contact(me.email);
            c.changeNumber++;
            w.account.listRevision++;
            Node update = Wbxml.node(1, 7).attr(1, Wbxml.MC_ID, c.id).attr(1, Wbxml.MC_CHANGENUMBER, c.changeNumber)
                    .add(Wbxml.node(1, 6).value(nick));
            send(w, reply(-1, -1, -1, true, Wbxml.C_SERVICE_MYCONTACTS, w.account.listRevision, wrap30(update)));
        }
    }

    /** (0,30) › (0,13) › (0,17) › node: the path the client walks for list notifications. */
    private static Node wrap30(Node inner)
    {
        return Wbxml.node(0, 30).add(Wbxml.node(0, 13).add(Wbxml.node(0, 17).add(inner)));
    }

    private void contactList(Request req)
    {
        Session s = req.session;
        Account me = s.account;
        Directory dir = directory();
        Node list = Wbxml.node(0, 19).attr(0, Wbxml.C_STATUS_SUCCESS);
        for (Group g : me.groups) {
            list.add(Wbxml.node(1, 8).attr(1, Wbxml.MC_ID, g.id).attr(1, Wbxml.MC_CHANGENUMBER, g.changeNumber)
                    .add(Wbxml.node(1, 5).value(g.name)));
        }
        for (Contact c : me.contacts.values()) {
            Node n = Wbxml.node(1, 7).attr(1, Wbxml.MC_ID, c.id).attr(1, Wbxml.MC_CHANGENUMBER, c.changeNumber)
                    .add(Wbxml.node(1, 5).value(c.email))
                    .add(Wbxml.node(1, 6).value(dir.displayName(c.email)));
            if (!c.groupIds.isEmpty()) n.add(Wbxml.node(1, 9).value(Wbxml.intList(c.groupIds)));
            n.add(Wbxml.node(1, 10).value(c.blocked ? 2 : 1));
            list.add(n);
        }
        send(s, reply(req.requestId, -1, -1, false, Wbxml.C_SERVICE_MYCONTACTS, me.listRevision,
                Wbxml.node(0, 25).add(list)));
        // a full list replaces the client's contacts, so their presence follows it
        if (s.listed) pushPresences(s);
    }

    private void presenceList(Request req)
    {
        Session s = req.session;
        Directory dir = directory();
        Node list = Wbxml.node(0, 19).attr(0, Wbxml.C_STATUS_SUCCESS);
        for (Chat chat : chats.values()) {
            if (!chat.members.contains(s.account)) continue;
            Node c = Wbxml.node(2, 9).attr(2, Wbxml.SIP_ID, chat.id);
            for (Account m : chat.members) if (m != s.account) c.add(member(dir, m));
            list.add(c);
        }
        send(s, reply(req.requestId, -1, -1, false, Wbxml.C_SERVICE_MESSAGING, -1, Wbxml.node(0, 25).add(list)));
        StandInServer.log("gateway: " + s.account.email + " is signed in");
        s.listed = true;
        pushPresences(s);
    }

    private static Node member(Directory dir, Account m)
    {
        return Wbxml.node(2, 19).attr(2, Wbxml.SIP_ID, m.id)
                .add(Wbxml.node(1, 5).value(m.email))
                .add(Wbxml.node(1, 6).value(dir.displayName(m.email)));
    }

    // ---------------------------------------------------------------- contact list changes

    private void addContact(Request req)
    {
        Session s = req.session;
        Account me = s.account;
        Node item = req.body.child(1, 7);
        String email = item == null || item.child(1, 5) == null ? null : item.child(1, 5).text();
        Directory dir = directory();
        Account other = email == null ? null : dir.account(email.trim());
        if (other == null) {
            StandInServer.log("gateway: " + me.email + " adds unknown address " + email + ": not found");
            send(s, errorReply(req, 2));
            return;
        }
        if (me.contact(other.email) != null || other == me) {
            send(s, reply(req.requestId, -1, -1, false, Wbxml.C_SERVICE_MYCONTACTS, me.listRevision,
                    Wbxml.node(0, 16).attr(0, Wbxml.C_STATUS_FAILURE).attr(0, Wbxml.C_SELECTEDNODECOUNT, 0)));
            return;
        }
        Contact c = new Contact(other.email, other.id);
        Node groups = item.child(1, 9);
        if (groups != null && groups.value instanceof byte[]) {
            for (Integer gid : Wbxml.readIntList((byte[]) groups.value)) if (me.groupById(gid) != null) c.groupIds.add(gid);
        }
        if (c.groupIds.isEmpty()) c.groupIds.add(me.groups.get(0).id);
        me.contacts.put(other.email, c);
        me.listRevision++;
        me.listChanged = true;
        StandInServer.log("gateway: " + me.email + " added " + other.email);
        send(s, reply(req.requestId, -1, -1, false, Wbxml.C_SERVICE_MYCONTACTS, me.listRevision,
                Wbxml.node(0, 16).attr(0, Wbxml.C_STATUS_SUCCESS).attr(0, Wbxml.C_SELECTEDNODECOUNT, 1)
                        .add(Wbxml.node(0, 27).attr(0, Wbxml.C_ID, c.id).attr(0, Wbxml.C_CHANGENUMBER, c.changeNumber))));
    }

    private void deleteContact(Request req)
    {
        Session s = req.session;
        Account me = s.account;
        int id = selectedId(req.body);
        Contact c = me.contactById(id);
        if (c == null) {
            send(s, reply(req.requestId, -1, -1, false, Wbxml.C_SERVICE_MYCONTACTS, me.listRevision,
                    Wbxml.node(0, 22).attr(0, Wbxml.C_STATUS_FAILURE).attr(0, Wbxml.C_SELECTEDNODECOUNT, 0)));
            return;
        }
        me.contacts.remove(c.email);
        me.listRevision++;
        me.listChanged = true;
        StandInServer.log("gateway: " + me.email + " deleted " + c.email);
        send(s, reply(req.requestId, -1, -1, false, Wbxml.C_SERVICE_MYCONTACTS, me.listRevision,
                Wbxml.node(0, 22).attr(0, Wbxml.C_STATUS_SUCCESS)));
        if (c.blocked) refreshPresenceFor(c.email, me);
    }

    private void blockContact(Request req)
    {
        Session s = req.session;
        Account me = s.account;
        int id = selectedId(req.body);
        Contact c = me.contactById(id);
        Node item = req.body.child(1, 7);
        Node allow = item == null ? null : item.child(1, 10);
        if (c == null) {
            send(s, reply(req.requestId, -1, -1, false, Wbxml.C_SERVICE_MYCONTACTS, me.listRevision,
                    Wbxml.node(0, 24).attr(0, Wbxml.C_STATUS_FAILURE).attr(0, Wbxml.C_SELECTEDNODECOUNT, 0)));
            return;
        }
        if (allow != null) c.blocked = allow.intValue(1) == 2;
        c.changeNumber++;
        me.listRevision++;
        me.listChanged = true;
        StandInServer.log("gateway: " + me.email + (c.blocked ? " blocked " : " allowed ") + c.email);
        send(s, reply(req.requestId, -1, -1, false, Wbxml.C_SERVICE_MYCONTACTS, me.listRevision,
                Wbxml.node(0, 24).attr(0, Wbxml.C_STATUS_SUCCESS).add(Wbxml.node(0, 28).attr(0, Wbxml.C_ID, c.id))));
        refreshPresenceFor(c.email, me);
    }

    /**
     * The id in the body node's selection attribute: "mycontacts/*[@id=N]" after c:select=/, or "N]"
     * after the token mc:select=/mycontacts/*[@id= (whose text is in the token itself).
     */
    private static int selectedId(Node body)
    {
        for (Wbxml.Attr a : body.attrs) {
            if (a.value == null) continue;
            String v = a.value.toString();
            int at = v.indexOf("@id=");
            int start = at >= 0 ? at + 4 : (a.page == 1 && a.code == 17 ? 0 : -1);
            if (start < 0) continue;
            StringBuilder digits = new StringBuilder();
            for (int i = start; i < v.length() && Character.isDigit(v.charAt(i)); i++) digits.append(v.charAt(i));
            if (digits.length() > 0) return Integer.parseInt(digits.toString());
        }
        return -1;
    }

    // ---------------------------------------------------------------- presence

    /** Signed-in sessions whose list holds the account. */
    private List<Session> watchers(Account a)
    {
        List<Session> out = new ArrayList<Session>();
        for (Session s : sessions.values()) {
            if (s.signedIn && s.account != a && s.account.contact(a.email) != null) out.add(s);
        }
        return out;
    }

    private Session sessionOf(Account a)
    {
        for (Session s : sessions.values()) if (s.signedIn && s.account == a) return s;
        return null;
    }

    /** The status viewer sees for account a: offline unless a is signed in and does not block viewer. */
    private int seenStatus(Account viewer, Account a)
    {
        Session s = sessionOf(a);
        if (s == null || a.blocks(viewer)) return OFFLINE;
        return s.status;
    }

    private void notifyWatchers(Account a)
    {
        for (Session w : watchers(a)) {
            sendPresence(w, Collections.singletonMap(seenStatus(w.account, a), Collections.singletonList(a.id)));
        }
    }

    /** After a change between owner and address (block/allow/delete), what that address sees of owner. */
    private void refreshPresenceFor(String address, Account owner)
    {
        Account other = directory().account(address);
        if (other == null) return;
        Session w = sessionOf(other);
        if (w == null || other.contact(owner.email) == null) return;
        sendPresence(w, Collections.singletonMap(seenStatus(other, owner), Collections.singletonList(owner.id)));
    }

    /** The presence of every contact in the session's list. */
    private void pushPresences(Session s)
    {
        Map<Integer, List<Integer>> byStatus = new TreeMap<Integer, List<Integer>>();
        Directory dir = directory();
        for (Contact c : s.account.contacts.values()) {
            Account a = dir.account(c.email);
            int status = a == null ? OFFLINE : seenStatus(s.account, a);
            if (status == OFFLINE) continue;
            List<Integer> ids = byStatus.get(status);
            if (ids == null) byStatus.put(status, ids = new ArrayList<Integer>());
            ids.add(c.id);
        }
        if (!byStatus.isEmpty()) sendPresence(s, byStatus);
    }

    private void sendPresence(Session to, Map<Integer, List<Integer>> byStatus)
    {
        Node list = Wbxml.node(1, 13);
        for (Map.Entry<Integer, List<Integer>> e : byStatus.entrySet()) {
            list.add(Wbxml.node(1, 8).attr(1, e.getKey()).add(Wbxml.node(1, 9).value(Wbxml.intList(e.getValue()))));
            StandInServer.log("gateway: tell " + to.account.email + " " + e.getValue() + " " + statusName(e.getKey()));
        }
        send(to, reply(-1, -1, -1, true, Wbxml.C_SERVICE_MYCONTACTS, -1, wrap30(list)));
    }

    static String statusName(int wire)
    {
        switch (wire) {
        case 21: return "offline";
        case 22: return "online";
        case 23: return "busy";
        case 24: return "be right back";
        case 25: return "away";
        case 26: return "on the phone";
        case 27: return "out to lunch";
        default: return "status " + wire;
        }
    }

    // ---------------------------------------------------------------- chats

    private Account resolve(String value)
    {
        if (value == null) return null;
        Directory dir = directory();
        try {
            String address = dir.addressOf(Integer.parseInt(value.trim()));
            return address == null ? null : dir.account(address);
        } catch (NumberFormatException e) {
            return dir.account(value.trim());
        }
    }

    /** Whether a can reach b: b signed in, visible (not appearing offline) and not blocking a. */
    private boolean reachable(Account from, Account to)
    {
        Session s = sessionOf(to);
        return s != null && s.status != OFFLINE && !to.blocks(from);
    }

    private Chat newChat()
    {
        for (int tries = 0; tries < 127; tries++) {
            int id = nextChatId;
            nextChatId = nextChatId >= 127 ? 1 : nextChatId + 1;
            if (!chats.containsKey(id)) {
                Chat c = new Chat(id);
                chats.put(id, c);
                return c;
            }
        }
        // every id in use: the oldest chat gives its id up
        Integer oldest = chats.keySet().iterator().next();
        chats.remove(oldest);
        Chat c = new Chat(oldest);
        chats.put(oldest, c);
        return c;
    }

    private void openChat(Request req)
    {
        Session s = req.session;
        Account me = s.account;
        Account other = resolve(req.value);
        if (other == null || other == me || !reachable(me, other)) {
            StandInServer.log("gateway: " + me.email + " cannot open a chat with " + req.value);
            send(s, reply(req.requestId, -1, -1, false, Wbxml.C_SERVICE_MESSAGING, -1,
                    Wbxml.node(2, 10).attr(2, Wbxml.SIP_STATUS_FAILURE)));
            return;
        }
        Chat chat = newChat();
        chat.members.add(me);
        chat.members.add(other);
        StandInServer.log("gateway: chat " + chat.id + " opened by " + me.email + " with " + other.email);
        send(s, reply(req.requestId, other.id, chat.id, false, Wbxml.C_SERVICE_MESSAGING, -1,
                Wbxml.node(2, 10).attr(2, Wbxml.SIP_STATUS_SUCCESS)));
        send(sessionOf(other), reply(-1, me.id, chat.id, true, Wbxml.C_SERVICE_MESSAGING, -1,
                Wbxml.node(2, 9).add(member(directory(), me))));
    }

    private void invite(Request req)
    {
        Session s = req.session;
        Account me = s.account;
        Account other = resolve(req.value);
        Chat chat = chats.get(req.chatId);
        if (chat == null || other == null || !chat.members.contains(me) || chat.members.contains(other) || !reachable(me, other)) {
            StandInServer.log("gateway: " + me.email + " cannot invite " + req.value + " into chat " + req.chatId);
            send(s, reply(req.requestId, -1, req.chatId, false, Wbxml.C_SERVICE_MESSAGING, -1,
                    Wbxml.node(2, 13).attr(2, Wbxml.SIP_STATUS_FAILURE)));
            return;
        }
        Directory dir = directory();
        StandInServer.log("gateway: " + me.email + " invites " + other.email + " into chat " + chat.id);
        send(s, reply(req.requestId, other.id, chat.id, false, Wbxml.C_SERVICE_MESSAGING, -1,
                Wbxml.node(2, 13).attr(2, Wbxml.SIP_STATUS_SUCCESS)));
        for (Account m : chat.members) {
            if (m == me) continue;
            Session ms = sessionOf(m);
            if (ms == null) continue;
            send(ms, reply(-1, me.id, chat.id, true, Wbxml.C_SERVICE_MESSAGING, -1,
                    Wbxml.node(2, 30).add(Wbxml.node(2, 13).add(Wbxml.node(2, 17).add(member(dir, other))))));
        }
        Node roster = Wbxml.node(2, 12);
        for (Account m : chat.members) roster.add(member(dir, m));
        chat.members.add(other);
        send(sessionOf(other), reply(-1, me.id, chat.id, true, Wbxml.C_SERVICE_MESSAGING, -1, roster));
    }

    private void chatText(Request req)
    {
        Session s = req.session;
        Account me = s.account;
        Chat chat = chats.get(req.chatId);
        Node textNode = req.body.child(2, 21);
        String text = textNode == null ? null : textNode.text();
        int delivered = 0;
        if (chat != null && chat.members.contains(me) && text != null) {
            for (Account m : chat.members) {
                if (m == me || !reachableForText(me, m)) continue;
                send(sessionOf(m), reply(-1, me.id, chat.id, true, Wbxml.C_SERVICE_MESSAGING, -1,
                        Wbxml.node(2, 14).add(Wbxml.node(2, 21).value(
                                new Wbxml.Text(65001, text.getBytes(StandardCharsets.UTF_8))))));
                delivered++;
            }
        }
        StandInServer.log("gateway: " + me.email + " says \"" + text + "\" in chat " + req.chatId + " to " + delivered + " member(s)");
        send(s, reply(req.requestId, -1, req.chatId, false, Wbxml.C_SERVICE_MESSAGING, -1,
                Wbxml.node(2, 15).attr(2, delivered > 0 ? Wbxml.SIP_STATUS_SUCCESS : Wbxml.SIP_STATUS_FAILURE)));
    }

    /** Text reaches a member who is signed in (any status) and does not block the sender. */
    private boolean reachableForText(Account from, Account to)
    {
        return sessionOf(to) != null && !to.blocks(from);
    }

    private void leave(Request req)
    {
        Session s = req.session;
        Chat chat = chats.get(req.chatId);
        send(s, reply(req.requestId, -1, req.chatId, false, Wbxml.C_SERVICE_MESSAGING, -1,
                Wbxml.node(2, 25).attr(2, Wbxml.SIP_STATUS_SUCCESS)));
        if (chat != null) leaveChat(chat, s.account);
    }

    private void leaveChat(Chat chat, Account who)
    {
        if (!chat.members.remove(who)) return;
        StandInServer.log("gateway: " + who.email + " left chat " + chat.id);
        for (Account m : chat.members) {
            Session ms = sessionOf(m);
            if (ms != null) {
                send(ms, reply(-1, who.id, chat.id, true, Wbxml.C_SERVICE_MESSAGING, -1, Wbxml.node(2, 16)));
            }
        }
        if (chat.members.size() < 2) chats.remove(chat.id);
    }

    // ---------------------------------------------------------------- sign-out

    private void logout(Session s)
    {
        StandInServer.log("gateway: " + s.name() + " signs out");
        endSession(s);
    }

    /** Ends a session: its chats are left, watchers see it offline, its socket is closed. */
    private void endSession(Session s)
    {
        sessions.remove(hex(s.serverKey));
        if (s.signedIn) {
            s.signedIn = false;
            for (Chat chat : new ArrayList<Chat>(chats.values())) leaveChat(chat, s.account);
            for (Session w : watchers(s.account)) {
                sendPresence(w, Collections.singletonMap(OFFLINE, Collections.singletonList(s.account.id)));
            }
        }
        Connection c = s.connection;
        if (c != null) {
            try { c.socket.close(); } catch (IOException ignored) { }
        }
    }

    /** Ends sessions that went silent past their time-out, or lost their socket without coming back. */
    private void reap()
    {
        while (running) {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                if (!running) return;
            }
            long now = System.currentTimeMillis();
            int grace = setting("gateway.grace", 20);
            synchronized (this) {
                for (Session s : new ArrayList<Session>(sessions.values())) {
                    int timeout = s.timeoutSeconds > 0 ? s.timeoutSeconds : 180;
                    boolean silent = now - s.lastSeen > timeout * 1000L;
                    boolean gone = s.connection == null && s.disconnectedAt > 0 && now - s.disconnectedAt > grace * 1000L;
                    boolean neverCame = s.connection == null && s.disconnectedAt == 0 && now - s.lastSeen > 120000L;
                    if (silent || gone || neverCame) {
                        StandInServer.log("gateway: " + s.name() + (silent ? " timed out" : " is gone") + ", signing it out");
                        endSession(s);
                    }
                }
            }
        }
    }

    // ---------------------------------------------------------------- helpers

    static String hex(byte[] b)
    {
        return DataFiles.hex(b);
    }

    private static String nz(String s)
    {
        return s == null ? "" : s;
    }
}
