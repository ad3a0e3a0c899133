/*
 * Matches a ShopVponAssociation against a vpon id string, returning true on equal ids. Any other
 * argument types, including null, throw IllegalArgumentException.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class VponIdEqualitor extends AbstractEqualitor {

    public boolean matches(Object a, Object b) {
        if (!(a instanceof ShopVponAssociation)) {
            throw new IllegalArgumentException("[MscoAssoShopVponMscoVponIdEqualitor][equals()]" +
                    "{o1 should be instanceof MscoAssoShopVpon}");
        }
        if (!(b instanceof String)) {
            throw new IllegalArgumentException("[MscoAssoShopVponMscoVponIdEqualitor][equals()]" +
                    "{o2 should be instanceof String}");
        }

        // equals is called on the association's vpon id, so a null vpon id throws
        // NullPointerException rather than returning false.
        if (((ShopVponAssociation) a).getVponId().equals(b)) {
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
