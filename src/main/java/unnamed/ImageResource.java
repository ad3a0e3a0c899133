package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * An image kept as its encoded bytes (PNG), as the server sends it.
 */
public class ImageResource implements Persistable {

    protected byte[] data;

    public void readFrom(DataInputStream in) throws IOException {
        int length = in.readInt();
        if (length < 0) {
            data = null;
        } else {
            data = new byte[length];
            in.readFully(data);
        }
    }

    public void writeTo(DataOutputStream out) throws IOException {
        if (data == null) {
            out.writeInt(-1);
        } else {
            out.writeInt(data.length);
            out.write(data);
        }
    }

    public byte[] getData() {
        return data;
    }
}
