package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class MemberCard extends KeyedEntity implements Persistable {

    protected String name;

    public void readFrom(DataInputStream in) {
        super.readFrom(in);
        name = (String) ObjectSerializer.readObject(in);
    }

    public void writeTo(DataOutputStream out) {
        super.writeTo(out);
        ObjectSerializer.writeObject(name, out);
    }

    public String getName() {
        return name;
    }
}
