package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class Attachment extends KeyedEntity implements Persistable {

    protected String name;
    protected int size;

    public void readFrom(DataInputStream in) {
        super.readFrom(in);
        name = (String) ObjectSerializer.readObject(in);
        size = ((Integer) ObjectSerializer.readObject(in)).intValue();
    }

    public void writeTo(DataOutputStream out) {
        super.writeTo(out);
        ObjectSerializer.writeObject(name, out);
        ObjectSerializer.writeObject(new Integer(size), out);
    }

    public String getName() {
        return name;
    }

    public int getSize() {
        return size;
    }
}
