package portal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;

import unnamed.ServerException;
import unnamed.Slot;
import unnamed.StringCharReader;

/** XML-RPC replies as the portal's client reads them (Identity with XmlRpcValueParser). */
public class XmlRpcResponseTest {

    private static Object parse(String xml) throws Throwable {
        Slot parser = new Slot();
        parser.setInput(new StringCharReader(xml));
        Method m = Class.forName("unnamed.Identity").getDeclaredMethod("parseResponse", Slot.class);
        m.setAccessible(true);
        try {
            return m.invoke(null, parser);
        } catch (java.lang.reflect.InvocationTargetException e) {
            throw e.getCause();
        }
    }

    @Test
    public void structOfTypedValuesIsRead() throws Throwable {
        Hashtable r = (Hashtable) parse("<?xml version=\"1.0\"?><methodResponse><params><param><value><struct>"
                + "<member><name>n</name><value><i4>42</i4></value></member>"
                + "<member><name>ok</name><value><boolean>1</boolean></value></member>"
                + "<member><name>no</name><value><boolean>true</boolean></value></member>"
                + "<member><name>s</name><value>plain &amp; text</value></member>"
                + "<member><name>when</name><value><dateTime.iso8601>20080131T23:05:09</dateTime.iso8601></value></member>"
                + "<member><name>bin</name><value><base64>AQID</base64></value></member>"
                + "<member><name>list</name><value><array><data><value><int>1</int></value><value><string>b</string></value></data></array></value></member>"
                + "</struct></value></param></params></methodResponse>");
        assertEquals(new Integer(42), r.get("n"));
        assertEquals(Boolean.TRUE, r.get("ok"));
        assertEquals(Boolean.FALSE, r.get("no"));
        assertEquals("plain & text", r.get("s"));
        Calendar c = Calendar.getInstance();
        c.setTime((Date) r.get("when"));
        assertEquals(2008, c.get(Calendar.YEAR));
        assertEquals(Calendar.JANUARY, c.get(Calendar.MONTH));
        assertEquals(31, c.get(Calendar.DAY_OF_MONTH));
        assertEquals(23, c.get(Calendar.HOUR_OF_DAY));
        assertEquals(5, c.get(Calendar.MINUTE));
        assertEquals(9, c.get(Calendar.SECOND));
        assertArrayEquals(new byte[] { 1, 2, 3 }, (byte[]) r.get("bin"));
        Vector list = (Vector) r.get("list");
        assertEquals(2, list.size());
        assertEquals(new Integer(1), list.elementAt(0));
        assertEquals("b", list.elementAt(1));
    }

    @Test
    public void faultBecomesServerException() throws Throwable {
        try {
            parse("<methodResponse><fault><value><struct>"
                    + "<member><name>faultCode</name><value><int>4</int></value></member>"
                    + "<member><name>faultString</name><value><string>Too many parameters</string></value></member>"
                    + "</struct></value></fault></methodResponse>");
            fail("fault was returned as a value");
        } catch (ServerException e) {
            assertEquals("Too many parameters", e.getMessage());
        }
    }
}
