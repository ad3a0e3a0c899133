/*
 * Persistable record of a name, date and code string, written and read through ObjectSerializer in
 * that fixed order. The no-argument constructor leaves the fields null for readFrom to fill, while
 * the three-argument constructor stores its arguments as given. Both stream methods must keep the
 * same field order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Date;

public class TimedTextRecord implements Persistable {
    protected String name;
    protected Date date;
    protected String code;

    public TimedTextRecord() {
        super();
    }

    public TimedTextRecord(String name, Date date, String code) {
        super();
        this.name = name;
        this.date = date;
        this.code = code;
    }

    public void readFrom(DataInputStream in) {
        name = (String) ObjectSerializer.readObject(in);
        date = (Date) ObjectSerializer.readObject(in);
        code = (String) ObjectSerializer.readObject(in);
    }

    public void writeTo(DataOutputStream out) {
        ObjectSerializer.writeObject(name, out);
        ObjectSerializer.writeObject(date, out);
        ObjectSerializer.writeObject(code, out);
    }


}
