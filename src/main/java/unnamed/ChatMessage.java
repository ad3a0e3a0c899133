package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Date;

public class ChatMessage implements Persistable {

    protected Date time;
    protected String text;

    public void readFrom(DataInputStream in) {
        time = (Date) ObjectSerializer.readObject(in);
        text = (String) ObjectSerializer.readObject(in);
    }

    public void writeTo(DataOutputStream out) {
        ObjectSerializer.writeObject(time, out);
        ObjectSerializer.writeObject(text, out);
    }

    public Date getTime() {
        return time;
    }

    public String getText() {
        return text;
    }
}
