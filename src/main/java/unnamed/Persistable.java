package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * An object the coupon screens keep in a record store. ObjectSerializer writes its class name, then
 * calls writeTo; reading builds it with the public no-arg constructor and calls readFrom.
 */
public interface Persistable {

    public void readFrom(DataInputStream in) throws IOException;

    public void writeTo(DataOutputStream out) throws IOException;
}
