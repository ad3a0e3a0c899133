/*
 * Persistable record of a name, date, code and Short level, written and read through
 * ObjectSerializer in that fixed order. The no-argument constructor leaves every field null for
 * readFrom to fill, while the four-argument constructor stores its arguments as given. A new field
 * must be added at the same position in both readFrom and writeTo.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Date;

public class NamedDatedRecord implements Persistable {
    protected String name;
    protected Date date;
    protected String code;
    protected Short level;
    
    public NamedDatedRecord() {
        super();
    }

    public NamedDatedRecord(String name, Date date, String code, Short level) {
        super();
        this.name = name;
        this.date = date;
        this.code = code;
        this.level = level;
    }

    public void readFrom(DataInputStream in) {
        name = (String) ObjectSerializer.readObject(in);
        date = (Date) ObjectSerializer.readObject(in);
        code = (String) ObjectSerializer.readObject(in);
        level = (Short) ObjectSerializer.readObject(in);
    }

    public void writeTo(DataOutputStream out) {
        ObjectSerializer.writeObject(name, out);
        ObjectSerializer.writeObject(date, out);
        ObjectSerializer.writeObject(code, out);
        ObjectSerializer.writeObject(level, out);
    }


}
