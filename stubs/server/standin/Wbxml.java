/*
 * STAND-IN SERVER, not part of the program: the messenger gateway's WBXML dialect, both ways.
 * Tags and attributes are (code page, token) pairs of the program's token pages (TokenTables /
 * ProtocolTables: page 0 "c:", 1 "mc:", 2 "sip:", 3 "mi:", 4 "ss:"); there is no WBXML header or
 * string table. Writing follows what unnamed.WbxmlParser reads; reading follows the same grammar,
 * so the client's requests (unnamed.WbxmlWriter / CommandEncoder) come out as the same tree.
 *   00 p      switch code page (tags and attributes share one current page)
 *   01        END (of an element's content, or of an attribute list)
 *   03 s 00   inline UTF-8 string           80 n    multi-byte integer
 *   C0 n      extension integer             C3 n b  n opaque bytes
 *   C1 tLo tHi lLo lHi b   text of l bytes in code page t (65001 = UTF-8)
 *   tag byte  token | 0x80 (has attributes) | 0x40 (has content)
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

final class Wbxml
{
    /** Attribute token codes (index in the page's table + 5). */
    static final int C_ID = 5, C_CHANGENUMBER = 6, C_SERVICE_PASSPORT = 8, C_SERVICE_MOBILE = 10,
            C_SERVICE_MYCONTACTS = 11, C_SERVICE_MYPROFILE = 12, C_SERVICE_MESSAGING = 13,
            C_SELECTEDNODECOUNT = 18, C_STATUS_SUCCESS = 19, C_STATUS_FAILURE = 20;
    static final int MC_ID = 5, MC_CHANGENUMBER = 6, MC_PRESENCEUPDATES_TRUE = 7;
    static final int SIP_ID = 5, SIP_STATUS_SUCCESS = 19, SIP_STATUS_FAILURE = 20;

    /** An attribute as read or to write: page, code and an optional value (Integer or String). */
    static final class Attr
    {
        final int page, code;
        final Object value;

        Attr(int page, int code, Object value)
        {
            this.page = page;
            this.code = code;
            this.value = value;
        }
    }

    /** A C1 text value: code page type and its bytes. */
    static final class Text
    {
        final int type;
        final byte[] bytes;

        Text(int type, byte[] bytes)
        {
            this.type = type;
            this.bytes = bytes;
        }

        public String toString()
        {
            return new String(bytes, type == 950 ? Charset.forName("Big5") : StandardCharsets.UTF_8);
        }
    }

    static final class Node
    {
        final int page, tag;
        final List<Attr> attrs = new ArrayList<Attr>();
        final List<Node> children = new ArrayList<Node>();
        /** String (inline text), Integer (80/C0), byte[] (C3) or Text (C1); null = none. */
        Object value;
        Node parent;

        Node(int page, int tag)
        {
            this.page = page;
            this.tag = tag;
        }

        // ------------------------------------------------ building

        Node attr(int page, int code)
        {
            attrs.add(new Attr(page, code, null));
            return this;
        }

        Node attr(int page, int code, int value)
        {
            attrs.add(new Attr(page, code, Integer.valueOf(value)));
            return this;
        }

        Node add(Node child)
        {
            children.add(child);
            child.parent = this;
            return this;
        }

        Node value(Object v)
        {
            this.value = v;
            return this;
        }

        // ------------------------------------------------ reading

        Node child(int page, int tag)
        {
            for (Node c : children) if (c.page == page && c.tag == tag) return c;
            return null;
        }

        Node first()
        {
            return children.isEmpty() ? null : children.get(0);
        }

        Attr attribute(int code)
        {
            for (Attr a : attrs) if (a.code == code) return a;
            return null;
        }

        Attr attribute(int page, int code)
        {
            for (Attr a : attrs) if (a.page == page && a.code == code) return a;
            return null;
        }

        int intValue(int fallback)
        {
            if (value instanceof Integer) return ((Integer) value).intValue();
            if (value instanceof String) {
                try { return Integer.parseInt(((String) value).trim()); } catch (NumberFormatException e) { return fallback; }
            }
            return fallback;
        }

        String text()
        {
            if (value == null) return null;
            if (value instanceof byte[]) return new String((byte[]) value, StandardCharsets.UTF_8);
            return value.toString();
        }

        public String toString()
        {
            StringBuilder sb = new StringBuilder();
            dump(sb, 0);
            return sb.toString();
        }

        private void dump(StringBuilder sb, int depth)
        {
            for (int i = 0; i < depth; i++) sb.append("  ");
            sb.append('(').append(page).append(',').append(tag).append(')');
            for (Attr a : attrs) {
                sb.append(" @").append(a.page).append('.').append(a.code);
                if (a.value != null) sb.append('=').append(a.value);
            }
            if (value instanceof byte[]) sb.append(" bytes[").append(((byte[]) value).length).append(']');
            else if (value != null) sb.append(" \"").append(value).append('"');
            sb.append('\n');
            for (Node c : children) c.dump(sb, depth + 1);
        }
    }

    static Node node(int page, int tag)
    {
        return new Node(page, tag);
    }

    // ---------------------------------------------------------------- writing

    static byte[] encode(Node root)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int[] page = {0};
        write(out, root, page);
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, Node n, int[] page)
    {
        if (n.page != page[0]) {
            out.write(0);
            out.write(n.page);
            page[0] = n.page;
        }
        boolean content = n.value != null || !n.children.isEmpty();
        out.write(n.tag | (n.attrs.isEmpty() ? 0 : 0x80) | (content ? 0x40 : 0));
        if (!n.attrs.isEmpty()) {
            for (Attr a : n.attrs) {
                if (a.page != page[0]) {
                    out.write(0);
                    out.write(a.page);
                    page[0] = a.page;
                }
                out.write(a.code);
                // The client parses an attribute value as a number (80 n); attributes that take no
                // value are the "name=value" tokens.
                if (a.value instanceof Integer) {
                    out.write(0x80);
                    multiByte(out, ((Integer) a.value).intValue());
                }
            }
            out.write(1);
        }
        if (content) {
            if (n.value != null) writeValue(out, n.value);
            for (Node c : n.children) write(out, c, page);
            out.write(1);
        }
    }

    private static void writeValue(ByteArrayOutputStream out, Object v)
    {
        if (v instanceof Integer) {
            out.write(0x80);
            multiByte(out, ((Integer) v).intValue());
        } else if (v instanceof byte[]) {
            byte[] b = (byte[]) v;
            out.write(0xC3);
            multiByte(out, b.length);
            out.write(b, 0, b.length);
        } else if (v instanceof Text) {
            Text t = (Text) v;
            out.write(0xC1);
            out.write(t.type & 0xFF);
            out.write((t.type >> 8) & 0xFF);
            out.write(t.bytes.length & 0xFF);
            out.write((t.bytes.length >> 8) & 0xFF);
            out.write(t.bytes, 0, t.bytes.length);
        } else {
            byte[] b = v.toString().getBytes(StandardCharsets.UTF_8);
            out.write(3);
            out.write(b, 0, b.length);
            out.write(0);
        }
    }

    static void multiByte(ByteArrayOutputStream out, int value)
    {
        if (value < 0) throw new IllegalArgumentException("negative WBXML integer " + value);
        byte[] buf = new byte[5];
        int i = 0;
        do {
            buf[i++] = (byte) (value & 127);
            value >>>= 7;
        } while (value != 0);
        while (--i > 0) out.write(buf[i] | 128);
        out.write(buf[0]);
    }

    /** A list of ints as C3 bytes of multi-byte integers (contact group ids, presence id lists). */
    static byte[] intList(List<Integer> values)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Integer v : values) multiByte(out, v.intValue());
        return out.toByteArray();
    }

    static List<Integer> readIntList(byte[] data)
    {
        List<Integer> out = new ArrayList<Integer>();
        int value = 0;
        for (byte b : data) {
            value = (value << 7) | (b & 0x7F);
            if ((b & 0x80) == 0) {
                out.add(value);
                value = 0;
            }
        }
        return out;
    }

    // ---------------------------------------------------------------- reading

    /** Parses a document; attribute values are kept as written (numbers as Integer, text as String). */
    static Node parse(byte[] data) throws IOException
    {
        Reader r = new Reader(data);
        return r.document();
    }

    private static final class Reader
    {
        private final byte[] d;
        private int pos;
        private int page;

        Reader(byte[] d)
        {
            this.d = d;
        }

        private int peek()
        {
            return pos < d.length ? d[pos] & 0xFF : -1;
        }

        private int read() throws IOException
        {
            if (pos >= d.length) throw new IOException("WBXML ends early");
            return d[pos++] & 0xFF;
        }

        private int mb() throws IOException
        {
            int v = 0, b;
            do {
                b = read();
                v = (v << 7) | (b & 0x7F);
            } while ((b & 0x80) != 0);
            return v;
        }

        private String inline() throws IOException
        {
            int start = pos;
            while (read() != 0) { }
            return new String(d, start, pos - 1 - start, StandardCharsets.UTF_8);
        }

        private Text c1() throws IOException
        {
            int type = read() | (read() << 8);
            int len = read() | (read() << 8);
            if (pos + len > d.length) throw new IOException("C1 text runs past the end");
            byte[] b = new byte[len];
            System.arraycopy(d, pos, b, 0, len);
            pos += len;
            return new Text(type, b);
        }

        Node document() throws IOException
        {
            Node root = null, current = null;
            while (true) {
                int b = peek();
                if (b == -1) break;
                if (b == 0) {
                    pos++;
                    page = read();
                    continue;
                }
                pos++;
                if (b == 1) {
                    if (current == null) break;
                    current = current.parent;
                    continue;
                }
                if (b == 3) {
                    String s = inline();
                    if (current != null) current.value = current.value instanceof String ? current.value + s : s;
                    continue;
                }
                if (b == 0x80 || b == 0x81 || b == 0x82 || b == 0xC0) {
                    if (current != null) current.value = Integer.valueOf(mb());
                    else mb();
                    continue;
                }
                if (b == 0xC1) {
                    Text t = c1();
                    if (current != null) current.value = t;
                    continue;
                }
                if (b == 0xC3) {
                    int len = mb();
                    if (len < 0 || pos + len > d.length) throw new IOException("C3 runs past the end");
                    byte[] v = new byte[len];
                    System.arraycopy(d, pos, v, 0, len);
                    pos += len;
                    if (current != null) current.value = v;
                    continue;
                }
                if (b == 0xC2) continue;
                if (b == 0x40 || b == 0x41 || b == 0x42) {
                    String s = inline();
                    if (current != null) current.value = s;
                    continue;
                }
                if (b == 2) {
                    mb();
                    continue;
                }
                if (b == 0x43 || b == 0x83 || b == 4) throw new IOException("unsupported WBXML token " + b);
                Node n = new Node(page, b & 0x3F);
                if ((b & 0x80) != 0) attributes(n);
                if (root == null) {
                    root = n;
                } else if (current != null) {
                    current.add(n);
                } else {
                    throw new IOException("second root element");
                }
                if ((b & 0x40) != 0) current = n;
                else if (current == null) break;
            }
            if (root == null) throw new IOException("empty WBXML document");
            return root;
        }

        /** The client's attribute grammar (unnamed.WbxmlParser.readAttributes). */
        private void attributes(Node n) throws IOException
        {
            int b = read();
            while (b != 1) {
                while (b == 0) {
                    page = read();
                    b = read();
                }
                int code = b, attrPage = page;
                StringBuilder value = null;
                Integer number = null;
                b = read();
                while (b > 128 || b == 0 || b == 2 || b == 3 || b == 131 || (64 <= b && b <= 66) || b == 128) {
                    if (value == null) value = new StringBuilder();
                    switch (b) {
                    case 0:
                        page = read();
                        break;
                    case 2:
                    case 128:
                        int v = mb();
                        number = number == null && value.length() == 0 ? Integer.valueOf(v) : null;
                        value.append(v);
                        break;
                    case 3:
                        value.append(inline());
                        break;
                    case 193:
                        value.append(c1().toString());
                        break;
                    default:
                        if (b == 131 || (64 <= b && b <= 66) || b == 129 || b == 130 || b == 192 || b == 194 || b == 195) {
                            throw new IOException("attribute value token " + b + " not supported");
                        }
                        // a token from the (empty) attribute-value table: the client appends its number
                        value.append(page * 256 + (b & 0x7F));
                    }
                    b = read();
                }
                Object stored = value == null ? null : (number != null && value.toString().equals(number.toString()) ? number : value.toString());
                n.attrs.add(new Attr(attrPage, code, stored));
            }
        }
    }
}
