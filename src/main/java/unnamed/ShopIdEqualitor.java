/*
 * Matches a ShopVponAssociation against a shop id string, returning true on equal ids. Any other
 * argument types, including null, throw IllegalArgumentException.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class ShopIdEqualitor extends AbstractEqualitor {

    public boolean matches(Object a, Object b) {
        if (!(a instanceof ShopVponAssociation)) {
            throw new IllegalArgumentException("[MscoAssoShopVponMscoShopIdEqualitor][equals()]" +
                    "{o1 should be instanceof MscoAssoShopVpon}");
        }
        if (!(b instanceof String)) {
            throw new IllegalArgumentException("[MscoAssoShopVponMscoShopIdEqualitor][equals()]" +
                    "{o2 should be instanceof String(ShopId)}");
        }

        // equals is called on the association's shop id, so an association with a null shop id
        // throws NullPointerException rather than returning false.
        if (((ShopVponAssociation) a).getShopId().equals(b)) {
            return true;
        }

        return false;
    }

    public void readFrom(DataInputStream in) {
        super.readFrom(in);
    }

    public void writeTo(DataOutputStream out) {
        super.writeTo(out);
    }
}
