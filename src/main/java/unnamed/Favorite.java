package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * An entry of the user's favourites list, shown by its name.
 */
public class Favorite implements Persistable {

    protected String name;

    public void readFrom(DataInputStream in) {
        name = (String) ObjectSerializer.readObject(in);
    }

    public void writeTo(DataOutputStream out) {
        ObjectSerializer.writeObject(name, out);
    }

    public String getName() {
        return name;
    }
}
