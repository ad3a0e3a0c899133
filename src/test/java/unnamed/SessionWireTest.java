package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Before;
import org.junit.Test;

import app.wbxml.WbxmlElement;

/**
 * The packet paths MsnSession rests on: reply framing and server key (WbxmlDocument), the error
 * section, and the cipher both ways (CommandEncoder with DataCipher, an encrypted reply).
 */
public class SessionWireTest
{
    private static final byte[] KEY_A = "KEY-A".getBytes();
    private static final byte[] PRIVATE_KEY = "0123456789abcdef".getBytes();

    @Before
    public void reset()
    {
        CommandEncoder.resetState();
    }

    // root > (0,46) > {(0,63) > (0,9) requestId, (0,40) c:service=10}, (0,39) > (0,34) c:status=success
    private static byte[] body(boolean errorSection) throws Exception
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        WbxmlWriter w = new WbxmlWriter();
        w.setOutput(out);
        w.startTag(0, 5);
        w.startTag(0, 46);
        w.startTag(0, 63);
        w.startTag(0, 9);
        w.writeStringValue("7");
        w.endTag();
        w.endTag();
        w.startTag(0, 40);
        w.addTag(0, 10, null);
        w.endTag();
        w.endTag();
        w.startTag(0, 39);
        w.startTag(0, 34);
        w.addTag(0, 19, null);
        w.endTag();
        w.endTag();
        if (errorSection) {
            w.startTag(0, 26);
            w.startTag(0, 12);
            w.writeStringValue("4");
            w.endTag();
            w.endTag();
        }
        w.endTag();
        w.flush();
        return out.toByteArray();
    }

    private static byte[] packet(byte[] key, byte[] wbxml)
    {
        byte[] clear = new byte[3 + wbxml.length];
        clear[1] = 0x26;
        clear[2] = 1;
        System.arraycopy(wbxml, 0, clear, 3, wbxml.length);
        return packet(key, -1, 0, clear);
    }

    // F1 02 04 len 00 | F2 [01 klen key] [04 02 seq] 00 | F3 02 01 crypt 00 | payload
    private static byte[] packet(byte[] key, int seq, int crypt, byte[] payload)
    {
        ByteArrayOutputStream f = new ByteArrayOutputStream();
        f.write(0xF2);
        if (key != null) {
            f.write(1);
            f.write(key.length);
            f.write(key, 0, key.length);
        }
        if (seq != -1) {
            f.write(new byte[] { 4, 2, (byte) seq, (byte) (seq >> 8) }, 0, 4);
        }
        f.write(0);
        f.write(new byte[] { (byte) 0xF3, 2, 1, (byte) crypt, 0 }, 0, 5);
        f.write(payload, 0, payload.length);
        int length = f.size() + 8;
        ByteArrayOutputStream p = new ByteArrayOutputStream();
        p.write(new byte[] { (byte) 0xF1, 2, 4, (byte) length, (byte) (length >> 8), 0, 0, 0 }, 0, 8);
        byte[] frame = f.toByteArray();
        p.write(frame, 0, frame.length);
        return p.toByteArray();
    }

    @Test
    public void replyIsParsedAndResolved() throws Exception
    {
        WbxmlDocument doc = new WbxmlDocument(packet(KEY_A, body(false)));
        assertTrue(doc.parse());
        doc.resolve(new RosterStore(), new RosterStore());
        assertEquals(10, doc.serviceId);
        assertEquals(7, doc.size);
        assertEquals(34, doc.detailNode.tokenId);
        assertEquals(19, doc.detailNode.findAttributeByName("c:status").getIndex());
        assertNull(doc.sectionNode);
        assertArrayEquals(KEY_A, CommandEncoder.getSessionKey());
    }

    @Test
    public void badHeaderIsDropped() throws Exception
    {
        byte[] p = packet(KEY_A, body(false));
        p[2] = 5;
        assertFalse(new WbxmlDocument(p).parse());
    }

    @Test
    public void anotherServerKeyIsDropped() throws Exception
    {
        assertTrue(new WbxmlDocument(packet(KEY_A, body(false))).parse());
        assertFalse(new WbxmlDocument(packet("KEY-B".getBytes(), body(false))).parse());
        assertTrue(new WbxmlDocument(packet(KEY_A, body(false))).parse());
    }

    @Test
    public void errorSectionCarriesItsCode() throws Exception
    {
        WbxmlDocument doc = new WbxmlDocument(packet(KEY_A, body(true)));
        assertTrue(doc.parse());
        doc.resolve(new RosterStore(), new RosterStore());
        WbxmlElement code = WbxmlElement.findChild(doc.sectionNode, 0, 12);
        assertEquals(4, code.getIntValue());
    }

    @Test
    public void encryptedRequestOpensWithThePrivateKey() throws Exception
    {
        CommandEncoder.setSessionKey(KEY_A);
        CommandEncoder.setPrivateKey(PRIVATE_KEY);
        byte[] p = CommandEncoder.ofFlag(240, 22, true).encode();
        // F1 02 04 len 00 | F2 01 klen key | 04 02 seq | 00 | F3 02 01 01 00 | body
        int i = 8 + 1 + 2 + KEY_A.length;
        assertEquals(4, p[i]);
        int seq = (p[i + 2] & 0xff) | (p[i + 3] & 0xff) << 8;
        i += 5;
        assertEquals(1, p[i + 3]);
        byte[] enc = new byte[p.length - i - 5];
        System.arraycopy(p, i + 5, enc, 0, enc.length);
        byte[] plain = new DataCipher(PRIVATE_KEY).decryptWithIndex(seq, enc);
        assertEquals(0x26, plain[1]);
        assertEquals(1, plain[2]);
        WbxmlParser parser = ProtocolTables.buildTagTable();
        parser.setInput(new ByteArrayInputStream(plain, 3, plain.length - 3 - plain[0]));
        assertEquals(2, parser.nextToken());
        assertEquals(5, parser.getIntValue());
        assertNotEquals(0x26, new DataCipher("fedcba9876543210".getBytes()).decryptWithIndex(seq, enc)[1]);
    }

    @Test
    public void encryptedReplyOpensWithThePrivateKey() throws Exception
    {
        CommandEncoder.setPrivateKey(PRIVATE_KEY);
        byte[] wbxml = body(false);
        byte[] clear = new byte[3 + wbxml.length];
        clear[0] = (byte) ((8 - clear.length % 8) % 8);
        clear[1] = 0x26;
        clear[2] = 1;
        System.arraycopy(wbxml, 0, clear, 3, wbxml.length);
        byte[] enc = new DataCipher(PRIVATE_KEY).encryptWithIndex(9, clear);
        WbxmlDocument doc = new WbxmlDocument(packet(KEY_A, 9, 1, enc));
        assertTrue(doc.parse());
        doc.resolve(new RosterStore(), new RosterStore());
        assertEquals(10, doc.serviceId);
        assertEquals(34, doc.detailNode.tokenId);
    }
}
