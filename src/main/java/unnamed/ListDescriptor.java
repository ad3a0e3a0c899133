/*
 * Keyed entity with a display label; the label is written after the inherited key, so the stream
 * holds the key first and then the label.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class ListDescriptor extends KeyedEntity implements Persistable {

    protected String label;

    public void readFrom(DataInputStream in) {
        super.readFrom(in);
        label = (String) ObjectSerializer.readObject(in);
    }

    public void writeTo(DataOutputStream out) {
        super.writeTo(out);
        ObjectSerializer.writeObject(label, out);
    }

    /**
     * @return the label
     */
    public String getLabel() {
        return label;
    }

}
