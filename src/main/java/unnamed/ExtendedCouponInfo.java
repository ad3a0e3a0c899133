/*
 * Coupon variant that appends a single tag string after all Coupon fields in the stream. Calling
 * super first in both methods keeps the tag at the same offset on write and read.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class ExtendedCouponInfo extends Coupon implements Persistable {

    protected String tag;

    public void readFrom(DataInputStream in) {
        super.readFrom(in);
        tag = (String) ObjectSerializer.readObject(in);
    }

    public void writeTo(DataOutputStream out) {
        super.writeTo(out);
        ObjectSerializer.writeObject(tag, out);
    }

    /**
     * @return the tag
     */
    public String getTag() {
        return tag;
    }
}
