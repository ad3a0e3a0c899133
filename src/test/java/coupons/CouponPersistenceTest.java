package coupons;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.util.Date;

import org.junit.Test;

import unnamed.Attachment;
import unnamed.CommandList;
import unnamed.DatedRefRecord;
import unnamed.ExtendedCouponInfo;
import unnamed.NamedDatedRecord;
import unnamed.ObjectSerializer;
import unnamed.TimedTextRecord;
import unnamed.TwoToneBar;

/** The coupon entities come back from the serializer as they were written. */
public class CouponPersistenceTest {

    @Test
    public void couponWithAttachmentsAndStatusComesBack() throws Exception {
        Attachment attachment = new Attachment();
        set(attachment, "key", "a1");
        set(attachment, "name", "map.png");
        set(attachment, "size", new Integer(512));
        CommandList attachments = new CommandList();
        attachments.add(attachment);

        ExtendedCouponInfo coupon = new ExtendedCouponInfo();
        set(coupon, "name", "Lunch");
        set(coupon, "startDate", new Date(1230768000000L));
        set(coupon, "title", "10% off");
        set(coupon, "couponNumber", "C-0042");
        set(coupon, "expiryDate", "2009/04/30");
        set(coupon, "status", new Short((short) 1));
        set(coupon, "attachments", attachments);
        set(coupon, "tag", "R-77");

        ExtendedCouponInfo back = (ExtendedCouponInfo) read(write(coupon));

        assertEquals("Lunch", back.getName());
        assertEquals(new Date(1230768000000L), back.getStartDate());
        assertEquals("10% off", back.getTitle());
        assertEquals("C-0042", back.getCouponNumber());
        assertEquals("2009/04/30", back.getExpiryDate());
        assertEquals(new Short((short) 1), back.getStatus());
        assertEquals("R-77", back.getTag());
        Attachment a = (Attachment) back.getAttachments().get(0);
        assertEquals("a1", a.getKey());
        assertEquals("map.png", a.getName());
        assertEquals(512, a.getSize());
    }

    @Test
    public void recordsReadWhatTheyWrite() throws Exception {
        NamedDatedRecord named = new NamedDatedRecord("n", new Date(5), "c", new Short((short) -2));
        DatedRefRecord dated = new DatedRefRecord();
        set(dated, "date", new Date(7));
        set(dated, "sixth", new CommandList());
        Object[] records = {named, dated, new TimedTextRecord("t", new Date(9), "x"),
                new TwoToneBar(0xff0000, 3, 1, 0x00ff00)};
        for (int i = 0; i < records.length; i++) {
            byte[] bytes = write(records[i]);
            Object back = read(bytes);
            assertTrue(back.getClass() == records[i].getClass());
            assertArrayEquals(records[i].getClass().getName(), bytes, write(back));
        }
    }

    private static byte[] write(Object o) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectSerializer.writeObject(o, new DataOutputStream(bytes));
        return bytes.toByteArray();
    }

    private static Object read(byte[] bytes) {
        return ObjectSerializer.readObject(new DataInputStream(new ByteArrayInputStream(bytes)));
    }

    private static void set(Object o, String name, Object value) throws Exception {
        for (Class c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                f.set(o, value);
                return;
            } catch (NoSuchFieldException e) {
                // declared higher up
            }
        }
        throw new NoSuchFieldException(name);
    }
}
