package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class Region implements Persistable {

    protected String code;
    protected String name;
    protected String parentId;

    public void readFrom(DataInputStream in) {
        code = (String) ObjectSerializer.readObject(in);
        name = (String) ObjectSerializer.readObject(in);
        parentId = (String) ObjectSerializer.readObject(in);
    }

    public void writeTo(DataOutputStream out) {
        ObjectSerializer.writeObject(code, out);
        ObjectSerializer.writeObject(name, out);
        ObjectSerializer.writeObject(parentId, out);
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getParentId() {
        return parentId;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
