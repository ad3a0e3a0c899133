/*
 * Persistable record holding a date and four CommandList references, written and read through
 * ObjectSerializer in declaration order. readFrom and writeTo must list the five fields in the
 * same sequence, since the stream carries no field names and values are matched purely by
 * position.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Date;

public class DatedHeadRecord implements Persistable {
    protected Date date;
    protected CommandList head;
    protected CommandList second;
    protected CommandList third;
    protected CommandList fourth;

    public void readFrom(DataInputStream in) {
        // Each cast expects that type at this position; a stream written in another order fails
        // with ClassCastException.
        date = (Date) ObjectSerializer.readObject(in);
        head = (CommandList) ObjectSerializer.readObject(in);
        second = (CommandList) ObjectSerializer.readObject(in);
        third = (CommandList) ObjectSerializer.readObject(in);
        fourth = (CommandList) ObjectSerializer.readObject(in);
    }

    public void writeTo(DataOutputStream out) {
        // Same order as readFrom: date first, then head, second, third and fourth.
        ObjectSerializer.writeObject(date, out);
        ObjectSerializer.writeObject(head, out);
        ObjectSerializer.writeObject(second, out);
        ObjectSerializer.writeObject(third, out);
        ObjectSerializer.writeObject(fourth, out);
    }

    public CommandList getHead() {
        return head;
    }

    /**
     * @return the second
     */
    public CommandList getSecond() {
        return second;
    }

    /**
     * @return the third
     */
    public CommandList getThird() {
        return third;
    }

    /**
     * @return the fourth
     */
    public CommandList getFourth() {
        return fourth;
    }
}
