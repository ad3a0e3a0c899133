/*
 * Coupon record that extends Favorite with dates, texts, two CommandList references, a status
 * code, attachments and redeem text, all persisted through ObjectSerializer after the superclass's
 * own fields. readFrom must consume values in exactly the order writeTo emits them, so any new
 * field has to go at the same position in both methods or stored coupons will be misread.
 * Subclasses such as ExtendedCouponInfo and FlaggedItem append their own values after redeemText
 * by calling these methods first.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Date;

public class Coupon extends Favorite implements Persistable {

    protected Date startDate;
    protected String title;
    protected String subtitle;
    protected String note;
    protected CommandList owner;
    protected String couponNumber;
    protected String expiryDate;
    protected Short status;
    protected CommandList attachments;
    protected String redeemText;

    public void readFrom(DataInputStream in) {
        // Favorite's fields occupy the start of the stream, so the superclass call must come
        // before any field of this class.
        super.readFrom(in);
        startDate = (Date) ObjectSerializer.readObject(in);
        title = (String) ObjectSerializer.readObject(in);
        subtitle = (String) ObjectSerializer.readObject(in);
        note = (String) ObjectSerializer.readObject(in);
        // Each cast assumes the value at this position has that type; a mismatched stream throws
        // ClassCastException here rather than later.
        owner = (CommandList) ObjectSerializer.readObject(in);
        couponNumber = (String) ObjectSerializer.readObject(in);
        expiryDate = (String) ObjectSerializer.readObject(in);
        // Status is kept as a boxed Short, cast straight from the serializer's result without
        // unboxing.
        status = (Short) ObjectSerializer.readObject(in);
        attachments = (CommandList) ObjectSerializer.readObject(in);
        redeemText = (String) ObjectSerializer.readObject(in);
    }

    public void writeTo(DataOutputStream out) {
        // Mirrors readFrom: superclass fields first, then the ten fields in the same sequence.
        super.writeTo(out);
        ObjectSerializer.writeObject(startDate, out);
        ObjectSerializer.writeObject(title, out);
        ObjectSerializer.writeObject(subtitle, out);
        ObjectSerializer.writeObject(note, out);
        ObjectSerializer.writeObject(owner, out);
        ObjectSerializer.writeObject(couponNumber, out);
        ObjectSerializer.writeObject(expiryDate, out);
        ObjectSerializer.writeObject(status, out);
        ObjectSerializer.writeObject(attachments, out);
        ObjectSerializer.writeObject(redeemText, out);
    }

    public String getName() {
        // name is not declared in this class; it comes from the superclass.
        return name;
    }

    /**
     * @return the startDate
     */
    public Date getStartDate() {
        return startDate;
    }

    /**
     * @return the title
     */
    public String getTitle() {
        return title;
    }

    /**
     * @return the subtitle
     */
    public String getSubtitle() {
        return subtitle;
    }

    /**
     * @return the note
     */
    public String getNote() {
        return note;
    }

    /**
     * @return the owner
     */
    public CommandList getOwner() {
        return owner;
    }

    public String getCouponNumber() {
        return couponNumber;
    }

    /**
     * @return the expiry date, as the text the screens show
     */
    public String getExpiryDate() {
        return expiryDate;
    }

    /**
     * @return the status code, see StatusText
     */
    public Short getStatus() {
        return status;
    }

    public CommandList getAttachments() {
        return attachments;
    }

    public String getRedeemText() {
        return redeemText;
    }
}
