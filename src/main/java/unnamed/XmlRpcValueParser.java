/*
 * Turns an XML-RPC value element into Java objects by walking the Slot parser tag by tag.
 * parseValue reads one value and recurses through parseStruct and parseArray for nested ones. In
 * the require calls, code 2 goes with an opening tag name and 3 with the matching closing one;
 * parseValue must start on an opening value tag and leaves the parser on its closing tag, which
 * the struct and array loops rely on.
 */
package unnamed;

import java.util.Calendar;
import java.util.Hashtable;
import java.util.Vector;

import org.bouncycastle.util.encoders.Base64;

public final class XmlRpcValueParser {

    Vector pending = new Vector();
    Slot parser;

    public XmlRpcValueParser(Slot parser) {
        this.parser = parser;
    }

    final Object parseValue() {
        Object result = null;
        parser.require(2, null, "value");
        // Text directly inside value, with no type tag, is returned as a string.
        if (parser.next() == 4) {
            result = parser.getText();
            parser.nextTag();
        } else {
            parser.require(2, null, null);
            String t = parser.getName();
            if (t.equals("string")) {
                result = parser.nextText();
            } else if (t.equals("i4") || t.equals("int")) {
                result = new Integer(Integer.parseInt(parser.nextText().trim()));
            } else if (t.equals("boolean")) {
                // Only the exact text "1", after trimming, gives true.
                result = new Boolean(parser.nextText().trim().equals("1"));
            } else if (t.equals("dateTime.iso8601")) {
                String v = parser.nextText();
                Calendar cal = Calendar.getInstance();

                // Reads fixed positions: year from characters 0 to 3, month from 4 to 5 (minus 1
                // for Calendar), day from 6 to 7, hour from 9 to 10, minute from 12 to 13, and
                // seconds from 15 to the end; the time is set in the default time zone.
                cal.set(Calendar.YEAR, Integer.parseInt(v.substring(0, 4)));
                cal.set(Calendar.MONTH, Integer.parseInt(v.substring(4, 6)) - 1);
                cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(v.substring(6,
                        8)));
                cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(v.substring(9, 11)));
                cal.set(Calendar.MINUTE, Integer.parseInt(v.substring(12, 14)));
                cal.set(Calendar.SECOND, Integer.parseInt(v.substring(15)));
                cal.set(Calendar.MILLISECOND, 0);

                result = cal.getTime();
            } else if (t.equals("base64")) {
                result = Base64.decode(parser.nextText());
            } else if (t.equals("struct")) {
                result = parseStruct();
            } else if (t.equals("array")) {
                result = parseArray();
            } else if (t.equals("double")) {
                // doubles are kept as text
                result = parser.nextText();
            } else {
                // other types are kept as text
                result = parser.nextText();
            }
            // Every typed branch must end on its own closing tag before moving on to the closing
            // value tag.
            parser.require(3, null, t);
            parser.nextTag();
        }
        parser.require(3, "", "value");
        return result;
    }

    private Hashtable parseStruct() {
        Hashtable result = new Hashtable();

        // Loops over member elements until the closing struct tag; each member is a name then a
        // value, and a repeated name keeps its last value.
        while (parser.nextTag() != 3) {
            parser.require(2, null, "member");
            parser.nextTag();
            parser.require(2, null, "name");
            String name = parser.nextText();
            parser.require(3, null, "name");

            parser.nextTag();
            result.put(name, parseValue());
            // parseValue stops on the closing value tag, so one step reaches the closing member
            // tag.
            parser.nextTag();
            parser.require(3, null, "member");
        }
        return result;
    }

    private Vector parseArray() {
      Vector result = new Vector();

      // An array holds one data element, whose child value elements are read until its closing
      // tag.
      parser.nextTag();
      parser.require(2, null, "data");
      while (parser.nextTag() != 3) {
          result.addElement(parseValue());
      }
      parser.require(3, null, "data");
      // Moves onto the closing array tag, which parseValue then checks.
      parser.nextTag();
      
      return result;
    
    }
}
