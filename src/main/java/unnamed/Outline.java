/*
 * Holds one outline item's id, text and xmlUrl, filled from parser attributes and stored or
 * restored through ObjectSerializer. write and read handle the three strings in the same order, so
 * a change to one must be matched in the other; selected is not stored.
 */
package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public final class Outline implements Storable {

    public String id;
    public String text;
    private String xmlUrl;
    public boolean selected;

    public Outline() {}

    public final void readAttributes(Slot parser) throws IOException {
        if (null == parser) {
            throw new IOException();
        }

        String tag = null;
        String value = null;

        // Attributes are read from last to first, so when a name repeats the first one wins:
        // text="A" followed by text="B" leaves text as A. Unknown names and type are ignored.
        for (int i = parser.getAttributeCount() - 1; i >= 0; i--) {
            tag = parser.getAttributeName(i);
            value = parser.getAttributeValue(i);

            if (tag.equals("id")) {
                id = value;
            } else if (tag.equals("type")) {
                // Ignored.
            } else if (tag.equals("text")) {
                text = value;
            } else if (tag.equals("xmlUrl")) {
                xmlUrl = value;
            }
        }
    }

    public final void read(DataInput in) {
        id = (String) ObjectSerializer.readObject(in);
        text = (String) ObjectSerializer.readObject(in);
        xmlUrl = (String) ObjectSerializer.readObject(in);
    }

    public final void write(DataOutput out) {
        ObjectSerializer.writeObject(out, id);
        ObjectSerializer.writeObject(out, text);
        ObjectSerializer.writeObject(out, xmlUrl);
    }

    public final String getClassName() {
        return "com.zenvilor.micro.opml.Outline";
    }
}
