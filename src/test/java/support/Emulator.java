package support;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts a MIDlet in MicroEmulator's headless device, in this JVM, with the properties of
 * mcool.jad and an in-memory record store, and presses its keys. One start a JVM: Surefire forks
 * a JVM for each test class.
 */
public final class Emulator
{
    public static MIDlet start(String midletClass) throws Exception
    {
        return start(midletClass, new String[0]);
    }

    /** The same, with further emulator options (such as "--rms", "file"). */
    public static MIDlet start(String midletClass, String[] options) throws Exception
    {
        System.setProperty("java.awt.headless", "true");
        String[] args = new String[options.length + 5];
        System.arraycopy(options, 0, args, 0, options.length);
        System.arraycopy(new String[] { "--appclassloader", "system", midletClass, "--propertiesjad", "mcool.jad" }, 0, args, options.length, 5);
        Headless.main(args);
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        if (midlet == null) throw new IllegalStateException("no MIDlet started: " + midletClass);
        return midlet;
    }

    public static Displayable current(MIDlet midlet)
    {
        return Display.getDisplay(midlet).getCurrent();
    }

    /** Waits until the current screen is of the given type, up to the given time. */
    public static Displayable waitFor(MIDlet midlet, Class type, long millis) throws InterruptedException
    {
        long end = System.currentTimeMillis() + millis;
        Displayable d;
        while (!type.isInstance(d = current(midlet)) && System.currentTimeMillis() < end) Thread.sleep(50);
        return d;
    }

    /** Presses and releases a key: a key code, or a game action's code on the current canvas. */
    public static void press(MIDlet midlet, int keyCode) throws InterruptedException
    {
        DisplayAccess da = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        da.keyPressed(keyCode);
        da.keyReleased(keyCode);
        Thread.sleep(100);
    }

    /** Taps the screen at a point: the pointer is pressed and released there. */
    public static void tap(MIDlet midlet, int x, int y) throws InterruptedException
    {
        DisplayAccess da = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        da.pointerPressed(x, y);
        da.pointerReleased(x, y);
        Thread.sleep(100);
    }

    public static int keyOf(MIDlet midlet, int gameAction)
    {
        return ((Canvas) current(midlet)).getKeyCode(gameAction);
    }

    /** The pixels the current game canvas shows, row by row. */
    public static int[] screen(MIDlet midlet)
    {
        GameCanvas canvas = (GameCanvas) current(midlet);
        int w = canvas.getWidth(), h = canvas.getHeight();
        Image image = Image.createImage(w, h);
        canvas.paint(image.getGraphics());
        int[] pixels = new int[w * h];
        image.getRGB(pixels, 0, w, 0, 0, w, h);
        return pixels;
    }

    private Emulator() { }
}
