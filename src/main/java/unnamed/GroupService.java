package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class GroupService extends Item2 {
    public Vector items = null;

    public GroupService() {
        super();
        items = new Vector();
    }

    public final void addItem(final Object obj) {
        if (null == obj) return;
        if (items == null) items = new Vector();
        items.addElement(obj);
    }

    public static Object deserialize(final byte[] b) throws IOException, Exception {
        final ByteArrayInputStream bais = new ByteArrayInputStream(b);
        final DataInputStream dis = new DataInputStream(bais);
        final GroupService no = new GroupService();
        no.setId(dis.readInt());
        no.setAltShortcut(dis.readChar());
        no.setPosition(dis.readInt());
        no.setLabel(dis.readUTF());
        no.setName(dis.readUTF());
        byte[] imgData = new byte[dis.readInt()];
        dis.read(imgData, 0, imgData.length);
        no.setImageData(imgData);
        final Vector serviceList = new Vector();
        Object item = null;
        imgData = null;
        final int itemCount = dis.readInt();
        for (int i = 0, size = 0; i < itemCount; i++) {
            final char type = dis.readChar();
            imgData = new byte[dis.readInt()];
            dis.read(imgData, 0, imgData.length);
            switch (type) {
            case 'A':
                item = new ButtonService();
                serviceList.addElement((ButtonService) ButtonService.deserialize(imgData));
                break;
            case 'B':
                item = new MidletServiceInfo();
                serviceList.addElement((MidletServiceInfo) MidletServiceInfo.deserialize(imgData));
                break;
            }
        }
        no.setItems(serviceList);
        return no;
    }

    @Override
    public final byte[] serialize() throws IOException, Exception {
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        final DataOutputStream dos = new DataOutputStream(baos);
        dos.writeInt(this.id);
        dos.writeChar(this.altShortcut);
        dos.writeInt(this.position);
        dos.writeUTF(this.getLabel());
        dos.writeUTF(this.getName());
        final byte[] imgData = this.imageData;
        dos.writeInt(imgData.length);
        dos.write(imgData);
        Object item = null;
        byte[] buf = null;
        char type = '\u0000';
        int size = 0;
        final int length = this.getItems().size();
        dos.writeInt(length);
        for (int i = 0; i < length; i++) {
            item = this.getItems().elementAt(i);
            if (item instanceof ButtonService) {
                buf = ((ButtonService) item).serialize();
                type = ((ButtonService) item).altShortcut;
            } else if (item instanceof MidletServiceInfo) {
                buf = ((MidletServiceInfo) item).serialize();
                type = ((MidletServiceInfo) item).altShortcut;
            } else continue;
            dos.writeChar(type);
            dos.writeInt(buf.length);
            dos.write(buf);
        }
        dos.flush();
        return baos.toByteArray();
    }

    public final Vector getItems() {
        if (null == items) return new Vector(0); else return items;
    }

    public final void clearItems() {
        getItems().removeAllElements();
    }

    public final void removeItem(final int index) {
        if (-1 == index) return;
        items.removeElementAt(index);
    }

    private final void setItems(final Vector vec) {
        if (null == vec || 0 == vec.size()) return;
        this.items = vec;
    }

    @Override
    public final String toString() {
        Object item = null;
        final StringBuffer retVal = new StringBuffer();
        retVal.append("GroupService Id = [").append(this.id).append("]\n");
        retVal.append("GroupService Type = [").append(this.altShortcut).append("]\n");
        retVal.append("GroupService OrderId = [").append(this.position).append("]\n");
        retVal.append("GroupService Title = [").append(this.getLabel()).append("]\n");
        retVal.append("GroupService Icon Length = [").append(this.imageData.length).append("]\n");
        retVal.append("GroupService Lager FileName = [").append(getName()).append("]\n");
        final int size = this.getItems().size();
        for (int i = 0; i < size; i++) {
            retVal.append("GroupService Item-[").append(i).append("] = <<");
            item = this.getItems().elementAt(i);
            if (item instanceof ButtonService) retVal.append(((ButtonService) item).toString().trim());
            retVal.append(">>\n");
        }
        return retVal.toString();
    }
}
