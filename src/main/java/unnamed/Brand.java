package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class Brand extends KeyedEntity implements Persistable {

    protected String name;
    protected String description;
    protected String imagePath;
    protected int markType;
    protected int primarySortKey;
    protected int secondarySortKey;

    public void readFrom(DataInputStream in) {
        super.readFrom(in);
        name = (String) ObjectSerializer.readObject(in);
        description = (String) ObjectSerializer.readObject(in);
        imagePath = (String) ObjectSerializer.readObject(in);
        markType = ((Integer) ObjectSerializer.readObject(in)).intValue();
        primarySortKey = ((Integer) ObjectSerializer.readObject(in)).intValue();
        secondarySortKey = ((Integer) ObjectSerializer.readObject(in)).intValue();
    }

    public void writeTo(DataOutputStream out) {
        super.writeTo(out);
        ObjectSerializer.writeObject(name, out);
        ObjectSerializer.writeObject(description, out);
        ObjectSerializer.writeObject(imagePath, out);
        ObjectSerializer.writeObject(new Integer(markType), out);
        ObjectSerializer.writeObject(new Integer(primarySortKey), out);
        ObjectSerializer.writeObject(new Integer(secondarySortKey), out);
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getImagePath() {
        return imagePath;
    }

    public int getMarkType() {
        return markType;
    }

    public int getPrimarySortKey() {
        return primarySortKey;
    }

    public int getSecondarySortKey() {
        return secondarySortKey;
    }
}
