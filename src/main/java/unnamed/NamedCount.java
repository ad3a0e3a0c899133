/*
 * Persistable pair of a name and an int count, stored through ObjectSerializer with the count
 * boxed as an Integer.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class NamedCount implements Persistable {
    protected String name;
    protected int count;

    public void readFrom(DataInputStream in) {
        name = (String) ObjectSerializer.readObject(in);
        // Unboxing needs a non-null Integer at this position; writeTo always boxes count, so its
        // own output satisfies this.
        count = ((Integer) ObjectSerializer.readObject(in)).intValue();
    }

    public void writeTo(DataOutputStream out) {
        ObjectSerializer.writeObject(name, out);
        ObjectSerializer.writeObject(new Integer(count), out);
    }

    /**
     * Only name decides equality, so two records with different counts are equal, and a null name
     * throws NullPointerException when compared with another NamedCount.
     */
    public boolean equals(Object anObject) {

        if (this == anObject) {
            return true;
        } else if (!(anObject instanceof NamedCount)) {
            return false;
        } else if (name.equals(((NamedCount) anObject).name)) {
            return true;
        }

        return false;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
