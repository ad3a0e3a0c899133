/*
 * Wraps a single CommandList reference and persists it as one ObjectSerializer entry, exposed
 * through getRef.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class RefHolder implements Persistable {
    protected CommandList ref;

    public void readFrom(DataInputStream in) {
        ref = (CommandList)ObjectSerializer.readObject(in);
    }

    public void writeTo(DataOutputStream out) {
        ObjectSerializer.writeObject(ref, out);
    }

    /**
     * @return the ref
     */
    public CommandList getRef() {
        return ref;
    }
}
