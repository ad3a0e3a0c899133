/*
 * Coupon variant that persists one extra boolean flag after all Coupon fields.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class FlaggedItem extends Coupon implements Persistable {

    protected boolean flag;

    public void readFrom(DataInputStream in) {
        super.readFrom(in);
        // Unboxing needs a non-null Boolean at this position; writeTo always boxes the flag, so
        // its own output satisfies this.
        flag = ((Boolean) ObjectSerializer.readObject(in)).booleanValue();
    }

    public void writeTo(DataOutputStream out) {
        super.writeTo(out);
        ObjectSerializer.writeObject(new Boolean(flag), out);
    }

    public boolean getFlag() {
        return flag;
    }
}
