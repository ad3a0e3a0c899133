package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * A style element that paints itself into a given area (a background or a bar).
 */
public abstract class Element implements Persistable {

    public abstract void paint(int x, int y, int width, int height, Graphics g);

    public void readFrom(DataInputStream in) throws IOException {
        // no content member in this abstract class
    }

    public void writeTo(DataOutputStream out) throws IOException {
        // no content member in this abstract class
    }
}
