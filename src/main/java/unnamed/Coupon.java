package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Date;

public class Coupon extends Favorite implements Persistable {

    protected Date startDate;
    protected String title;
    protected String subtitle;
    protected String note;
    protected CommandList owner;

    public void readFrom(DataInputStream in) {
        super.readFrom(in);
        startDate = (Date) ObjectSerializer.readObject(in);
        title = (String) ObjectSerializer.readObject(in);
        subtitle = (String) ObjectSerializer.readObject(in);
        note = (String) ObjectSerializer.readObject(in);
        owner = (CommandList) ObjectSerializer.readObject(in);
    }

    public void writeTo(DataOutputStream out) {
        super.writeTo(out);
        ObjectSerializer.writeObject(startDate, out);
        ObjectSerializer.writeObject(title, out);
        ObjectSerializer.writeObject(subtitle, out);
        ObjectSerializer.writeObject(note, out);
        ObjectSerializer.writeObject(owner, out);
    }

    public String getName() {
        return name;
    }

    /**
     * @return the startDate
     */
    public Date getStartDate() {
        return startDate;
    }

    /**
     * @return the title
     */
    public String getTitle() {
        return title;
    }

    /**
     * @return the subtitle
     */
    public String getSubtitle() {
        return subtitle;
    }

    /**
     * @return the note
     */
    public String getNote() {
        return note;
    }

    /**
     * @return the owner
     */
    public CommandList getOwner() {
        return owner;
    }
}
