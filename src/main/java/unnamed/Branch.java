package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class Branch extends KeyedEntity implements Persistable {

    protected String name;
    protected String description;
    protected String phone;
    protected String address;
    protected int sortKey;

    public void readFrom(DataInputStream in) {
        super.readFrom(in);
        name = (String) ObjectSerializer.readObject(in);
        description = (String) ObjectSerializer.readObject(in);
        phone = (String) ObjectSerializer.readObject(in);
        address = (String) ObjectSerializer.readObject(in);
        sortKey = ((Integer) ObjectSerializer.readObject(in)).intValue();
    }

    public void writeTo(DataOutputStream out) {
        super.writeTo(out);
        ObjectSerializer.writeObject(name, out);
        ObjectSerializer.writeObject(description, out);
        ObjectSerializer.writeObject(phone, out);
        ObjectSerializer.writeObject(address, out);
        ObjectSerializer.writeObject(new Integer(sortKey), out);
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getPhone() {
        return phone;
    }

    public String getAddress() {
        return address;
    }

    public int getSortKey() {
        return sortKey;
    }
}
