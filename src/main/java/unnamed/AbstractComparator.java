package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public abstract class AbstractComparator implements Ordering, Persistable {

    public abstract int compare(Object a, Object b);

    public void readFrom(DataInputStream in) {
        // It's ok to do nothing, since no content member in this abstract class
    }

    public void writeTo(DataOutputStream out) {
        // It's ok to do nothing, since no content member in this abstract class
    }

}
