/*
 * STAND-IN SERVER, not part of the program: the carrier's web pages, answered from the data files.
 *  - subscriber number   (any host) .../membersvc/AuthCS        -> 200 "<subno>NNN</subno>"
 *  - service list        (any host) .../ServiceList  (POST)     -> update URL in the ZenviLor_Result
 *                        header when X-Version is older than settings' newest.version, else the
 *                        service-list text (ServiceConfig.parse format) Base64-encoded in the body
 *  - service link        (any host) .../ServiceList?serviceId=N (CoolServiceLoader.getServiceLink)
 *                        or .../Service?id=N                    -> 302 to the link in services.txt
 *  - messenger authorize (any host) .../AuthorizeUser, .../Authorize (POST) -> Gateway.authorize
 *  - anything else: HEAD -> 200, GET -> a small text page naming the URL
 */
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class CarrierPages
{
    private final StandInServer server;

    CarrierPages(StandInServer server)
    {
        this.server = server;
    }

    DataFiles data()
    {
        return new DataFiles(server.getDataDir());
    }

    void serve(Socket socket, InputStream in) throws IOException
    {
        HttpExchange ex = HttpExchange.read(in, socket.getOutputStream());
        if (ex == null) return;
        StandInServer.log("HTTP " + ex.method + " " + ex.target + " " + ex.headers);
        try {
            if (ex.pathEndsWith("/AuthCS")) {
                subscriberNumber(ex);
            } else if (ex.pathEndsWith("/ServiceList") && ex.query.containsKey("serviceId")) {
                serviceLink(ex, ex.query.get("serviceId"));
            } else if (ex.pathEndsWith("/ServiceList")) {
                serviceList(ex);
            } else if (ex.pathEndsWith("/AuthorizeUser") || ex.pathEndsWith("/Authorize")) {
                server.gateway.authorize(ex, socket);
            } else if (ex.pathEndsWith("/Service") && ex.query.containsKey("id")) {
                serviceLink(ex, ex.query.get("id"));
            } else if ("HEAD".equals(ex.method)) {
                ex.reply(200, "OK", "");
            } else if ("GET".equals(ex.method)) {
                ex.reply(200, "OK", "Stand-in page for " + ex.target + "\n");
            } else {
                ex.reply(404, "Not Found", "stand-in: nothing at " + ex.target + "\n");
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            ex.reply(500, "Internal Server Error", "stand-in: " + e + "\n");
        }
    }

    // ---------------------------------------------------------------- subscriber number

    private void subscriberNumber(HttpExchange ex) throws IOException
    {
        String subno = data().setting("subno", "");
        if (subno.length() == 0) {
            ex.reply(200, "OK", "<result><error>no subscriber</error></result>");
            return;
        }
        ex.reply(200, "OK", "<result><subno>" + subno + "</subno></result>");
    }

    // ---------------------------------------------------------------- service list

    private void serviceList(HttpExchange ex) throws IOException
    {
        DataFiles data = data();
        String clientVersion = ex.header("X-Version");
        String newest = data.setting("newest.version", "1.0.0");
        String updateUrl = data.setting("update.url", "");
        if (clientVersion != null && updateUrl.length() > 0 && compareVersions(clientVersion, newest) < 0) {
            Map<String, String> h = new LinkedHashMap<String, String>();
            h.put("ZenviLor_Result", updateUrl);
            StandInServer.log("ServiceList: client " + clientVersion + " < " + newest + ", update " + updateUrl);
            ex.reply(200, "OK", h, new byte[0]);
            return;
        }
        String content = serviceListText(data, ex.header("Subno"));
        StandInServer.log("ServiceList content:\n" + abbreviate(content));
        byte[] body = Base64.getEncoder().encode(content.getBytes(StandardCharsets.UTF_8));
        ex.reply(200, "OK", null, body);
    }

    /** dotted numeric compare, "1.0.2" < "1.0.10"; non-numeric parts compare as text. */
    static int compareVersions(String a, String b)
    {
        String[] x = a.trim().split("\\."), y = b.trim().split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            String p = i < x.length ? x[i] : "0", q = i < y.length ? y[i] : "0";
            int c;
            try {
                c = Integer.compare(Integer.parseInt(p), Integer.parseInt(q));
            } catch (NumberFormatException e) {
                c = p.compareTo(q);
            }
            if (c != 0) return c;
        }
        return 0;
    }

    /** One service line of services.txt: id | type | label | hint | link | members | crud */
    static final class Service
    {
        String id, type, label, hint, link, members, crud;

        Service(String line)
        {
            String[] f = DataFiles.fields(line, 7);
            id = f[0];
            type = f[1].toUpperCase();
            label = f[2];
            hint = f[3];
            link = f[4];
            members = f[5].replace(" ", "");
            crud = f[6].length() == 0 ? "U" : f[6].substring(0, 1).toUpperCase();
        }

        boolean deleted()
        {
            return "D".equals(crud);
        }
    }

    static List<Service> services(DataFiles data)
    {
        List<Service> list = new ArrayList<Service>();
        for (String line : data.lines("services.txt")) {
            try {
                Service s = new Service(line);
                Integer.parseInt(s.id);
                list.add(s);
            } catch (RuntimeException e) {
                StandInServer.log("services.txt: skipped bad line: " + line);
            }
        }
        return list;
    }

    /**
     * The text ServiceConfig.parse reads: sections split by "@#" ([0] unused, [1] notice, [2] service
     * version, [3] messages, [4] order ids, [5] services), entries by "%#", fields by "$#".
     */
    String serviceListText(DataFiles data, String subno)
    {
        List<Service> services = services(data);

        // [1] member / subscribe notice: "TRUE$#text" or "FALSE$#text". "auto" = required unless the
        // request's Subno is one of the members.
        String enabled = data.setting("subscribe.enabled", "auto");
        if ("auto".equalsIgnoreCase(enabled)) {
            Set<String> members = new LinkedHashSet<String>();
            for (String m : data.setting("members", "").split(",")) members.add(m.trim());
            enabled = subno != null && members.contains(subno.trim()) ? "FALSE" : "TRUE";
        }
        String notice = enabled.toUpperCase() + "$#" + data.setting("subscribe.text", "");

        // [2] service version: as set, or else the data files' last change (grows with every edit).
        String version = data.setting("service.version", "");
        if (version.length() == 0) {
            version = String.valueOf(Math.max(data.lastModified("services.txt"), data.lastModified("settings.txt")) / 1000);
        }

        // [3] push messages: iconHex$#text$#url
        StringBuilder messages = new StringBuilder();
        for (String m : data.values("message")) {
            String[] f = DataFiles.fields(m, 3);
            if (messages.length() > 0) messages.append("%#");
            messages.append(DataFiles.pngHex(16, "msg" + f[0] + f[1], f[0])).append("$#").append(f[1]).append("$#").append(f[2]);
        }

        // [4] order ids: the top-level services (not deleted, not in a group), in file order.
        Set<String> grouped = new LinkedHashSet<String>();
        for (Service s : services) {
            if ("C".equals(s.type) && !s.deleted() && s.members.length() > 0) {
                for (String id : s.members.split(",")) grouped.add(id);
            }
        }
        StringBuilder order = new StringBuilder();
        for (Service s : services) {
            if (s.deleted() || grouped.contains(s.id)) continue;
            if (order.length() > 0) order.append("$#");
            order.append(s.id);
        }

        // [5] services: group members first (a group claims members parsed before it), then the
        // rest, then the deletions. id$#label$#type$#crud$#hint$#imageHex$#name-or-memberIds$#groupName
        List<Service> sorted = new ArrayList<Service>();
        for (Service s : services) if (!s.deleted() && grouped.contains(s.id)) sorted.add(s);
        for (Service s : services) if (!s.deleted() && !grouped.contains(s.id)) sorted.add(s);
        for (Service s : services) if (s.deleted()) sorted.add(s);
        StringBuilder entries = new StringBuilder();
        for (Service s : sorted) {
            if (entries.length() > 0) entries.append("%#");
            if (s.deleted()) {
                entries.append(s.id).append("$#").append(s.label).append("$#").append(s.type.length() == 0 ? "A" : s.type)
                        .append("$#D");
                continue;
            }
            String nameField = "C".equals(s.type) ? s.members : s.link;
            entries.append(s.id).append("$#").append(s.label).append("$#").append(s.type).append("$#").append(s.crud)
                    .append("$#").append(s.hint).append("$#").append(DataFiles.pngHex(30, s.id + s.label, s.label))
                    .append("$#").append(nameField).append("$#").append(s.label);
        }

        return "mCool" + "@#" + notice + "@#" + version + "@#" + messages + "@#" + order + "@#" + entries;
    }

    // ---------------------------------------------------------------- service link

    private void serviceLink(HttpExchange ex, String id) throws IOException
    {
        for (Service s : services(data())) {
            if (s.id.equals(id) && !s.deleted() && s.link.length() > 0) {
                Map<String, String> h = new LinkedHashMap<String, String>();
                h.put("Location", s.link);
                ex.reply(302, "Found", h, new byte[0]);
                return;
            }
        }
        ex.reply(404, "Not Found", "stand-in: no service " + id + "\n");
    }

    static String abbreviate(String text)
    {
        return text.replaceAll("[0-9A-F]{40,}", "<hex>");
    }
}
