/*
 * Sends a hand-built HTTP/1.0 request over a raw socket to a proxy and parses the status line and
 * headers of the reply. Callers set the method and headers first. The first request for an output
 * or input stream writes the request line and headers, and asking for the input stream also
 * flushes and closes the output side. Response parsing runs lazily and once, when the code, a
 * header or the content length is first asked for. It reuses the same Hashtable, so request
 * headers are replaced by response headers. close releases the streams and the socket.
 */
package app.ui;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

public final class HttpClient {

    private OutputStream out = null;
    private InputStream input = null;
    private boolean closed = false;
    private SocketConnection connection;
    private String method = "GET";
    private Hashtable headers;
    private boolean headersSent = false;
    private boolean responseRead = false;
    private int responseCode = -1;
    private static String crlf = "\r\n";
    private String requestLine;
    private StringBuffer lineBuffer = new StringBuffer(128);

    public HttpClient(String openString, String proxy, boolean ssl) {
        try {
            // openString becomes the request target, e.g. "/a" gives "/a HTTP/1.0", and
            // sendHeaders prefixes the method later. The socket goes to a host:port proxy taken
            // from the argument, else from the ProxyIpPort application property, else from a fixed
            // address chosen by the TOU1 property.
            requestLine = openString + " " + "HTTP/1.0";
            if (null == proxy || 0 == proxy.length()) {
                proxy = unnamed.AppUtil.getMidlet().getAppProperty("ProxyIpPort");
                if (proxy == null) {
                    // getAppProperty returns null when TOU1 is absent, so equals throws here and
                    // the failure reaches the caller through rethrow.
                    if (unnamed.AppUtil.getMidlet().getAppProperty("TOU1").equals("Chunghwa Telecom") )
                        proxy = "10.1.1.1:8080";
                    else if (unnamed.AppUtil.getMidlet().getAppProperty("TOU1").equals("Taiwan Mobile") )
                        proxy = "10.1.1.2:9201";
                    else if (unnamed.AppUtil.getMidlet().getAppProperty("TOU1").equals("FETnet Mobile") )
                        proxy = "210.241.199.199:9201";
                    else if (unnamed.AppUtil.getMidlet().getAppProperty("TOU1").equals("Vibo Mobile") )
                        proxy = "172.24.128.36:8080";
                }
            }
            openString = new StringBuffer().append("socket://").append(proxy)
                    .toString();
            openString = new StringBuffer().append("socket://").append(proxy)
                    .toString();
            connection = (SocketConnection) Connector.open(openString);
            headers = new Hashtable();
            input = null;
        }
        catch (Throwable t) {
            // Any failure, checked or not, leaves the constructor through rethrow, so callers see
            // the original exception without a throws clause.
            throw rethrow(t);
        }
    }

    private OutputStream getOutputStream() {
        try {
            // Opens the socket output on first use and writes the request head at once, so bytes
            // written by callers follow the headers.
            if (null == out) {
                out = connection.openOutputStream();
                if (!headersSent) {
                    sendHeaders();
                }
            }
            return out;
        }
        catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public final DataOutputStream getDataOutputStream() {
        try {
            if (null == out) {
                out = connection.openOutputStream();
                if (!headersSent) {
                    sendHeaders();
                }
            }
            return new DataOutputStream(out);
        }
        catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public final DataInputStream getDataInputStream() {
        try {
            if (null == input) {
                // Calls getOutputStream first so a request with no body still has its head sent,
                // then flushes and closes the output before opening the input; later calls wrap
                // the same input stream.
                getOutputStream();
                if (null != out) {
                    out.flush();
                    out.close();
                    out = null;
                }
                input = connection.openInputStream();
            }
            return new DataInputStream(input);
        }
        catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Reads bytes up to LF, dropping every CR, and maps each byte straight to a char. An empty
     * line and end of stream both return null, which is how the header loop detects the blank line
     * that ends the headers.
     */
    private String readLine() throws IOException {
        int ch;
        lineBuffer.setLength(0);
        while ((ch = input.read()) != -1) {
            if (ch == '\r') {
                continue;
            }
            if (ch == '\n') {
                break;
            }
            lineBuffer.append((char) ch);
        }
        if (lineBuffer.length() > 0) {
            final String line = lineBuffer.toString();
            lineBuffer.setLength(0);
            return line;
        }
        return null;
    }

    private void writeLine(final String line) {
        try {
            final byte[] buf = new StringBuffer().append(line).append(crlf)
                    .toString().getBytes();
            // getBytes uses the platform default encoding.
            out.write(buf, 0, buf.length);
        }
        catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private void sendHeaders() {
        if (!headersSent) {
            // The flag is set before getOutputStream is called because getOutputStream calls back
            // into sendHeaders while headersSent is false; setting it first stops that recursion.
            headersSent = true;
            getOutputStream();
            // Writes e.g. "POST /x HTTP/1.0" from method and requestLine.
            writeLine(new StringBuffer().append(method).append(" ").append(
                    requestLine).toString());
            if (0 == headers.size()) {
                writeLine("");
                return;
            }
            // Pairs the i-th key with the i-th value from two separate enumerations of the table,
            // then ends the head with an empty line.
            final Enumeration keys = headers.keys();
            final Enumeration values = headers.elements();
            for (int i = 0; i < headers.size(); i++) {
                final String key = (String) keys.nextElement();
                final String value = new StringBuffer().append(
                        (String) values.nextElement()).toString();
                final String headerString = new StringBuffer().append(key)
                        .append(": ").append(value).toString();
                writeLine(headerString);
            }
            writeLine("");
        }
    }

    public final void close() {
        try {
            // lineBuffer and headers are nulled here, so later setHeader calls or response reads
            // throw and the instance cannot be reused.
            headersSent = false;
            responseRead = false;
            responseCode = -1;
            if (null != lineBuffer) {
                lineBuffer.setLength(0);
            }
            lineBuffer = null;
            if (null != headers) {
                headers.clear();
            }
            headers = null;
            // Nested finally blocks make sure input and the connection are still closed when
            // closing an earlier stream throws.
            try {
                if (null != out) {
                    out.close();
                    out = null;
                }
            }
            finally {
                try {
                    if (null != input) {
                        input.close();
                        input = null;
                    }
                }
                finally {
                    if (null != connection) {
                        connection.close();
                        connection = null;
                    }
                }
            }
        }
        catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public final void setMethod(final String theMethod) {
        method = theMethod;
    }

    public final void setHeader(final String key, final String value) {
        headers.put(key, value);
    }

    private void readResponse() {
        try {
            if (null == input) {
                getOutputStream();
                if (null != out) {
                    out.flush();
                    out.close();
                    out = null;
                }
                input = connection.openInputStream();
            }
            if (responseRead) {
                return;
            }
            try {
                // Waits 100 ms before reading; an interrupt is ignored.
                Thread.sleep(100);
            }
            catch (Exception e) {
            }
            // Marked as read before parsing, so a parse failure is not retried; later calls return
            // whatever was parsed so far.
            responseRead = true;
            String line;
            line = readLine();
            if (null == line) {
                throw new IOException("Response Null");
            }
            // Takes the token between the first and second spaces: "HTTP/1.0 200 OK" gives "200",
            // and "HTTP/1.0 404" with no reason phrase gives "404". A non-numeric token throws
            // NumberFormatException.
            int space = line.indexOf(" ");
            if (space >= 0) {
                line = line.substring(space + 1);
                space = line.indexOf(" ");
                if (space > 0) {
                    line = line.substring(0, space);
                }
                responseCode = Integer.parseInt(line);
            }
            else {
                throw new IOException(
                        new StringBuffer().append("HTTPA ").append(line).toString());
            }
            // Request headers are dropped here and the table holds response headers from now on.
            // Lines without a colon are skipped, and the key is the raw text before the first
            // colon.
            headers.clear();
            while (null != (line = readLine()) && line.trim().length() > 0) {
                space = line.indexOf(":");
                if (space >= 0) {
                    String key = line.trim();
                    key = line.substring(0, space);
                    // The value is the trimmed text after the colon: "Content-Length: 42" gives
                    // "42". Lookups are case-sensitive.
                    final String value = line.substring(space + 1).trim();
                    headers.put(key, value);
                }
            }
        }
        catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public final int getResponseCode() {
        readResponse();
        return responseCode;
    }

    public final String getHeader(final String key) {
        readResponse();
        return (String) headers.get(key);
    }

    public final int getContentLength() {
        readResponse();
        // Returns -1 when Content-Length is absent; a non-numeric value throws
        // NumberFormatException.
        final String contentLengthStr = getHeader("Content-Length");
        if (null != contentLengthStr) {
            return Integer.parseInt(contentLengthStr);
        }
        else {
            return -1;
        }
    }

    // Passes checked exceptions on to the caller without declaring them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The RuntimeException return type lets callers write throw rethrow(t), so the compiler
        // treats the call site as ending the method; this method itself never returns normally.
        throw (T) thrown;
    }
}
