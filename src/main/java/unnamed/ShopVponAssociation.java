package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class ShopVponAssociation implements Persistable {

    protected String shopId;
    protected String vponId;

    public void readFrom(DataInputStream in) {
        shopId = (String) ObjectSerializer.readObject(in);
        vponId = (String) ObjectSerializer.readObject(in);
    }

    public void writeTo(DataOutputStream out) {
        ObjectSerializer.writeObject(shopId, out);
        ObjectSerializer.writeObject(vponId, out);
    }

    public String getShopId() {
        return shopId;
    }

    public String getVponId() {
        return vponId;
    }
}
