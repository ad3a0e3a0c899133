/*
 * STAND-IN SERVER, not part of the program: one HTTP/1.1 request read from a socket (proxy style,
 * the request line carries an absolute URI) and the reply written back. Minimal on purpose:
 * Content-Length or chunked request bodies, "Expect: 100-continue", one request per connection.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

final class HttpExchange
{
    String method;
    String target;
    String host = "";
    String path = "/";
    final Map<String, String> query = new LinkedHashMap<String, String>();
    final Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
    byte[] body = new byte[0];

    private final OutputStream out;
    private boolean replied;

    private HttpExchange(OutputStream out)
    {
        this.out = out;
    }

    /** Reads one request; null when the connection closed first. */
    static HttpExchange read(InputStream in, OutputStream out) throws IOException
    {
        String requestLine = line(in);
        while (requestLine != null && requestLine.length() == 0) requestLine = line(in);
        if (requestLine == null) return null;
        HttpExchange ex = new HttpExchange(out);
        String[] parts = requestLine.split(" ");
        if (parts.length < 2) throw new IOException("bad request line: " + requestLine);
        ex.method = parts[0].toUpperCase();
        ex.target = parts[1];
        String line;
        while ((line = line(in)) != null && line.length() > 0) {
            int colon = line.indexOf(':');
            if (colon > 0) ex.headers.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
        }
        String t = ex.target;
        if (t.regionMatches(true, 0, "http://", 0, 7)) {
            t = t.substring(7);
            int slash = t.indexOf('/');
            ex.host = slash < 0 ? t : t.substring(0, slash);
            t = slash < 0 ? "/" : t.substring(slash);
        } else if (ex.headers.containsKey("Host")) {
            ex.host = ex.headers.get("Host");
        }
        int q = t.indexOf('?');
        ex.path = q < 0 ? t : t.substring(0, q);
        if (q >= 0) {
            for (String pair : t.substring(q + 1).split("&")) {
                if (pair.length() == 0) continue;
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                ex.query.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            }
        }
        if ("100-continue".equalsIgnoreCase(ex.headers.get("Expect"))) {
            out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
        }
        String te = ex.headers.get("Transfer-Encoding");
        if (te != null && te.toLowerCase().contains("chunked")) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            while (true) {
                String size = line(in);
                if (size == null) break;
                int semi = size.indexOf(';');
                int n = Integer.parseInt((semi < 0 ? size : size.substring(0, semi)).trim(), 16);
                if (n == 0) {
                    while ((line = line(in)) != null && line.length() > 0) { /* trailers */ }
                    break;
                }
                body.write(readFully(in, n));
                line(in);
            }
            ex.body = body.toByteArray();
        } else if (ex.headers.containsKey("Content-Length")) {
            ex.body = readFully(in, Integer.parseInt(ex.headers.get("Content-Length").trim()));
        }
        return ex;
    }

    String header(String name)
    {
        return headers.get(name);
    }

    boolean pathEndsWith(String suffix)
    {
        return path.toLowerCase().endsWith(suffix.toLowerCase());
    }

    void reply(int status, String reason, Map<String, String> extraHeaders, byte[] content) throws IOException
    {
        if (replied) return;
        replied = true;
        StringBuilder sb = new StringBuilder();
        sb.append("HTTP/1.1 ").append(status).append(' ').append(reason).append("\r\n");
        sb.append("Server: stand-in\r\n");
        if (extraHeaders != null) {
            for (Map.Entry<String, String> h : extraHeaders.entrySet()) {
                sb.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
            }
        }
        if (extraHeaders == null || !extraHeaders.containsKey("Content-Type")) {
            sb.append("Content-Type: text/plain; charset=utf-8\r\n");
        }
        sb.append("Content-Length: ").append(content.length).append("\r\n");
        sb.append("Connection: close\r\n\r\n");
        out.write(sb.toString().getBytes(StandardCharsets.ISO_8859_1));
        if (!"HEAD".equals(method)) out.write(content);
        out.flush();
    }

    void reply(int status, String reason, String text) throws IOException
    {
        reply(status, reason, null, text.getBytes(StandardCharsets.UTF_8));
    }

    private static String line(InputStream in) throws IOException
    {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') break;
            b.write(c);
        }
        if (c == -1 && b.size() == 0) return null;
        String s = new String(b.toByteArray(), StandardCharsets.ISO_8859_1);
        return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
    }

    static byte[] readFully(InputStream in, int n) throws IOException
    {
        byte[] data = new byte[n];
        int off = 0;
        while (off < n) {
            int r = in.read(data, off, n - off);
            if (r < 0) throw new IOException("body ended after " + off + " of " + n + " bytes");
            off += r;
        }
        return data;
    }
}
