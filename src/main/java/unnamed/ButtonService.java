package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A link service (type 'A'). Opening it asks the service host for the service's page.
 */
public final class ButtonService extends Item2
{
    public ButtonService()
    {
        super();
    }

    /**
     * The service's link: the loader's service URL for this id.
     */
    public final String getAlias(final CoolServiceLoader coolServiceLoader)
    {
        return coolServiceLoader.getServiceLink(this.id);
    }

    /**
     * @return the object read from the given byte array
     */
    public static Object deserialize (byte[] aData) 
        throws IOException, Exception 
    {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(aData));
        ButtonService buttonService = new ButtonService();
        // The same order as serialize writes: id, altShortcut, position, label, name, hint, then
        // the length-prefixed image bytes.
        buttonService.setId(in.readInt());
        buttonService.setAltShortcut(in.readChar());
        buttonService.setPosition(in.readInt());
        buttonService.setLabel(in.readUTF());
        buttonService.setName(in.readUTF());
        buttonService.setHint(in.readUTF());
        byte[] imageData = new byte[in.readInt()];
        in.read(imageData);
        buttonService.setImageData(imageData);
        return buttonService;
    }

    /**
     * @return an objects data as a byte array
     */
    public final byte[] serialize () 
        throws IOException, Exception 
    {
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(byteOut);
        out.writeInt(this.id);
        out.writeChar(this.altShortcut);
        out.writeInt(this.position);
        out.writeUTF(this.getLabel());
        out.writeUTF(this.getName());
        out.writeUTF(this.getHint());
        out.writeInt(this.imageData.length);
        out.write(this.imageData);
        out.flush();
        return byteOut.toByteArray();
    }

    public final String toString()
    {
        StringBuffer buttonService = new StringBuffer();
        buttonService.append("ButtonService Id = [").append(this.id).append("]\n");
        buttonService.append("ButtonService Type = [").append(this.altShortcut).append("]\n");
        buttonService.append("ButtonService OrderId = [").append(this.position).append("]\n");
        buttonService.append("ButtonService Title = [").append(this.getLabel()).append("]\n");
        buttonService.append("ButtonService Hint = [").append(this.getHint()).append("]\n");
        buttonService.append("ButtonService Icon Length = [").append(this.imageData.length).append("]\n");
        return buttonService.toString();
    }
}
