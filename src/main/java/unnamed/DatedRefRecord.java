/*
 * Persistable record holding a date and six CommandList references, stored through
 * ObjectSerializer strictly by position. Adding, removing or reordering a field means changing
 * readFrom and writeTo together, or previously written data will be read into the wrong fields or
 * fail with ClassCastException.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Date;

public class DatedRefRecord implements Persistable {
    protected Date date;
    protected CommandList first;
    protected CommandList second;
    protected CommandList third;
    protected CommandList fourth;
    protected CommandList fifth;
    protected CommandList sixth;

    /**
     * Leaves every field null until readFrom fills them.
     */
    public DatedRefRecord() {
    }

    public void readFrom(DataInputStream in) {
        // Values carry no names in the stream, so this read order must match writeTo exactly:
        // date, then first through sixth.
        date = (Date) ObjectSerializer.readObject(in);
        first = (CommandList) ObjectSerializer.readObject(in);
        second = (CommandList) ObjectSerializer.readObject(in);
        third = (CommandList) ObjectSerializer.readObject(in);
        fourth = (CommandList) ObjectSerializer.readObject(in);
        fifth = (CommandList) ObjectSerializer.readObject(in);
        sixth = (CommandList) ObjectSerializer.readObject(in);
    }

    public void writeTo(DataOutputStream out) {
        // Writes seven entries, one per field, in the same sequence that readFrom consumes.
        ObjectSerializer.writeObject(date, out);
        ObjectSerializer.writeObject(first, out);
        ObjectSerializer.writeObject(second, out);
        ObjectSerializer.writeObject(third, out);
        ObjectSerializer.writeObject(fourth, out);
        ObjectSerializer.writeObject(fifth, out);
        ObjectSerializer.writeObject(sixth, out);
    }


    /**
     * @return the date
     */
    public Date getDate() {
        return date;
    }


    /**
     * @return the first
     */
    public CommandList getFirst() {
        return first;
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
