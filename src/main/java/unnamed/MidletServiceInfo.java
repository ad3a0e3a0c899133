/*
 * Turns a MidletServiceInfo item into a byte array and back through data streams, writing id,
 * altShortcut, position, label and name, then the image bytes prefixed by their length.
 * deserialize reads the same fields in the same order into a new object, so the two methods have
 * to change together. toString lists the same fields as text.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class MidletServiceInfo extends Item2
{
    public MidletServiceInfo()
    {
        super();
    }

    /**
     * @return the object read from the given byte array
     */
    public static Object deserialize (byte[] aData) 
        throws IOException, Exception 
    {
        MidletServiceInfo midletService = null;
        
        ByteArrayInputStream byteIn = new ByteArrayInputStream(aData);
        DataInputStream in = new DataInputStream(byteIn);
  
        //construct the midletService
        midletService = new MidletServiceInfo();
        // The order must match serialize exactly, since the stream carries no field names.
        midletService.setId(in.readInt());
        midletService.setAltShortcut(in.readChar());
        midletService.setPosition(in.readInt());
        midletService.setLabel(in.readUTF());
        midletService.setName(in.readUTF());
        
        int ImageLength = 0;
        // The length prefix sizes the buffer that the image bytes are read into.
        ImageLength= in.readInt();
        byte[] ImageData = new byte[ImageLength];
        in.read(ImageData);
        midletService.setImageData(ImageData);  
        
        return midletService;
        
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
     
        byte[] imageData = this.imageData;
        // imageData must be set, because its length is written ahead of the bytes, and deserialize
        // relies on that prefix.
        out.writeInt(imageData.length);
        out.write(imageData);
        
        // flush pushes any buffered bytes into byteOut before its contents are copied out.
        out.flush();
        
        return byteOut.toByteArray();
    }
    
    public final String toString()
    {
        StringBuffer midletService = new StringBuffer();
        midletService.append("MIDletService Id = [").append(this.id).append("]\n");
        midletService.append("MIDletService Type = [").append(this.altShortcut).append("]\n");
        midletService.append("MIDletService OrderId = [").append(this.position).append("]\n");
        midletService.append("MIDletService Title = [").append(this.getLabel()).append("]\n");
        midletService.append("MIDletService Icon Length = [").append(this.imageData.length).append("]\n");
        midletService.append("MIDletService LargeImage FileName = [").append(this.getName()).append("]\n");
        return midletService.toString();
    }

}
