/*
 * Element that paints a solid block of leftColor that is leftWidth pixels wide, leaves gap pixels
 * unpainted, and fills the rest of the given width with rightColor. It persists its four values as
 * raw ints after the Element fields.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public class TwoToneBar extends Element {
    /**
     * 左邊的顏色
     */
    int leftColor;
    /**
     * 左邊的寬度
     */
    int leftWidth;
    /**
     * 間隙的寬度
     */
    int gap;
    /**
     * 右邊的顏色
     */
    int rightColor;

    public TwoToneBar(int leftColor, int leftWidth, int gap, int rightColor) {
        super();
        this.leftColor = leftColor;
        this.leftWidth = leftWidth;
        this.gap = gap;
        this.rightColor = rightColor;
    }

    public void paint(int x, int y, int width, int height, Graphics g) {

        g.setColor(leftColor);
        g.fillRect(x, y, leftWidth, height);
        g.setColor(rightColor);
        // The right block starts at x + leftWidth + gap; for example, width 100, leftWidth 10 and
        // gap 2 give a right block starting at x+12 that is 88 pixels wide.
        g.fillRect(x + leftWidth + gap, y, width - leftWidth - gap, height);

    }

    /**
     * Leaves every value zero until readFrom fills them.
     */
    public TwoToneBar() {

    }

    public void readFrom(DataInputStream in) throws IOException {
        super.readFrom(in);
        // The stream holds left color, left width, right color, then gap, which differs from the
        // constructor's argument order; writeTo must keep this same sequence.
        leftColor = in.readInt();
        leftWidth = in.readInt();
        rightColor = in.readInt();
        gap = in.readInt();
    }

    public void writeTo(DataOutputStream out) throws IOException {
        super.writeTo(out);
        out.writeInt(leftColor);
        out.writeInt(leftWidth);
        out.writeInt(rightColor);
        out.writeInt(gap);
    }




}
