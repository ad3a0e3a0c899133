package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class Promotion extends KeyedEntity implements Persistable {

    protected String title;
    protected int sortKey;

    public void readFrom(DataInputStream in) {
        super.readFrom(in);
        title = (String) ObjectSerializer.readObject(in);
        sortKey = ((Integer) ObjectSerializer.readObject(in)).intValue();
    }

    public void writeTo(DataOutputStream out) {
        super.writeTo(out);
        ObjectSerializer.writeObject(title, out);
        ObjectSerializer.writeObject(new Integer(sortKey), out);
    }

    public String getTitle() {
        return title;
    }

    public int getSortKey() {
        return sortKey;
    }
}
