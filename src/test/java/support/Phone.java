package support;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

import com.zenvilor.micro.mcool.LauncherMIDlet;

/**
 * Test support (not a test): the program as a user drives it. It starts LauncherMIDlet, goes
 * online through the first-run dialogs, opens the messenger entry, presses keys on the displayed
 * canvas, runs the displayed Form's or List's commands as its soft keys do, types into the
 * displayed Form's fields, and reads back the text the displayed screen paints.
 *
 * As a program of its own (main), it is a second phone: a copy of the program in its own JVM with
 * its record store in files under its user.home, driven by lines on stdin (key CODE | menu LABEL |
 * focus LABEL | command LABEL | type ITEM TEXT | choose ITEM ROW | wait TEXT | screen |
 * contacts | quit), each answered by a line
 * "PHONE ..." on stdout.
 */
public final class Phone
{
    public static LauncherMIDlet midlet;

    /** Starts the program, accepts the disclaimer and signs in to the stand-in's service list. */
    public static LauncherMIDlet start(int port, String[] args) throws Exception
    {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        midlet = (LauncherMIDlet) Emulator.start("com.zenvilor.micro.mcool.LauncherMIDlet", args);
        softKey("Sign in", 30000); // on the first run, the disclaimer's OK comes first (a loaded machine starts slowly)
        softKey("Sign in", 5000);
        key(-6);
        softKey("Options", 15000);
        return midlet;
    }

    /** Waits until the launcher's left soft key (MainScreen draws it on its game canvas) shows this label. */
    private static void softKey(String label, long millis) throws Exception
    {
        long end = System.currentTimeMillis() + millis;
        while (!label.equals(launcherText("okButton"))) {
            if ("OK".equals(launcherText("okButton"))) key(-6);
            if (System.currentTimeMillis() > end) throw new IllegalStateException("no " + label + " on the launcher");
            Thread.sleep(100);
        }
        Thread.sleep(500);
    }

    /** A label the launcher shows (MainScreen's soft key or status bar). */
    public static String launcherText(String name) throws Exception
    {
        Object engine = midlet.mainEngine;
        if (engine == null) return null;
        java.lang.reflect.Field f = engine.getClass().getDeclaredField(name);
        f.setAccessible(true);
        Object label = f.get(engine);
        return label == null ? null : String.valueOf(call(label.getClass(), label, "getDisplayName"));
    }

    /** From the launcher's home: focuses the messenger entry and opens it; after its splash, the
     * account list (or, where an account signs in by itself, what follows). */
    public static void openMessenger() throws Exception
    {
        for (int i = 0; i < 10 && !"Messenger".equals(launcherText("statusBar")); i++) key(-4);
        key(-5);
        for (int i = 0; i < 100 && !(Emulator.current(midlet) instanceof unnamed.MenuCanvas) && !(Emulator.current(midlet) instanceof Form); i++) Thread.sleep(100);
        waitFor("Accounts", 5000);
    }

    /** Presses and releases a key on the displayed screen. */
    public static void key(int code) throws Exception
    {
        Emulator.press(midlet, code);
        Thread.sleep(200);
    }

    /** Opens the messenger's Menu (the left soft key), moves down to the row with this label, selects it. */
    public static void menu(String label) throws Exception
    {
        key(-6);
        if (!waitFor("\n> Select\n", 2000)) key(-6); // a list just shown may miss the first press
        for (int i = 0; i < 30 && screen().indexOf("\n> " + label + "\n") < 0; i++) key(-2);
        if (screen().indexOf("\n> " + label + "\n") < 0) throw new IllegalStateException("no " + label + " in the menu: " + screen());
        key(-5);
    }

    /** The contact list's rows as "e-mail=presence " (each row's status icon shows the presence). */
    public static String contacts()
    {
        StringBuffer b = new StringBuffer();
        unnamed.Contact[] shown = unnamed.RecordStorage.screens[0].accounts;
        for (int i = 0; shown != null && i < shown.length; i++) b.append(shown[i].name).append('=').append(shown[i].presence).append(' ');
        return b.toString();
    }

    /** Moves down the displayed list until the row with this label is focused. */
    public static void focus(String label) throws Exception
    {
        for (int i = 0; i < 30 && screen().indexOf("> " + label + "\n") < 0; i++) key(-2);
    }

    /** Runs the displayed Form's, List's or Alert's command with this label, as its soft key does. */
    public static void command(String label) throws Exception
    {
        final Displayable d = Emulator.current(midlet);
        Vector commands = (Vector) call(Displayable.class, d, "getCommands");
        for (int i = 0; commands != null && i < commands.size(); i++) {
            final Command c = (Command) commands.elementAt(i);
            if (label.equals(c.getLabel())) {
                serially(new Runnable() {
                    public void run() { access().commandAction(c, d); }
                });
                return;
            }
        }
        throw new IllegalStateException("no command " + label + " on " + screen());
    }

    /** Types text into the displayed Form's text field (its item index). */
    public static void type(int item, String text) throws Exception
    {
        Form form = (Form) Emulator.current(midlet);
        ((TextField) form.get(item)).setString(text);
        notifyChanged(form, form.get(item));
    }

    /** Selects a row of the displayed Form's choice group (its item index), or of the displayed List. */
    public static void choose(int item, int row) throws Exception
    {
        Displayable d = Emulator.current(midlet);
        if (d instanceof List) {
            ((List) d).setSelectedIndex(row, true);
            return;
        }
        ChoiceGroup group = (ChoiceGroup) ((Form) d).get(item);
        group.setSelectedIndex(row, !group.isSelected(row));
        notifyChanged((Form) d, group);
    }

    private static void notifyChanged(Form form, Item item) throws Exception
    {
        Method fire = Form.class.getDeclaredMethod("fireItemStateListener", new Class[] { Item.class });
        fire.setAccessible(true);
        fire.invoke(form, new Object[] { item });
        Thread.sleep(200);
    }

    /** The text the displayed screen shows: a canvas's painted strings, a Form's or List's text. */
    public static String screen() throws Exception
    {
        final StringBuffer b = new StringBuffer();
        final Displayable d = Emulator.current(midlet);
        if (d == null) return "";
        if (d.getTitle() != null) b.append(d.getTitle()).append('\n');
        if (d instanceof Form) {
            Form form = (Form) d;
            for (int i = 0; i < form.size(); i++) {
                Item item = form.get(i);
                if (item.getLabel() != null) b.append(item.getLabel()).append(": ");
                if (item instanceof StringItem) b.append(((StringItem) item).getText());
                if (item instanceof TextField) b.append(((TextField) item).getString());
                if (item instanceof ChoiceGroup) rows(b, (ChoiceGroup) item);
                b.append('\n');
            }
        } else if (d instanceof List) {
            rows(b, (List) d);
        } else if (d instanceof Alert) {
            b.append(((Alert) d).getString()).append('\n');
        } else {
            // A paint that meets the canvas mid-change may draw nothing; the next one shows it.
            for (int i = 0; i < 10 && b.length() == 0; i++) {
                serially(new Runnable() {
                    public void run() { access().paint(new TextGraphics(b, d.getWidth(), d.getHeight())); }
                });
            }
        }
        Vector commands = (Vector) call(Displayable.class, d, "getCommands");
        for (int i = 0; commands != null && i < commands.size(); i++) {
            b.append('[').append(((Command) commands.elementAt(i)).getLabel()).append("] ");
        }
        return b.toString();
    }

    private static void rows(StringBuffer b, javax.microedition.lcdui.Choice choice)
    {
        for (int i = 0; i < choice.size(); i++) {
            b.append(choice.isSelected(i) ? "(x) " : "( ) ").append(choice.getString(i)).append('\n');
        }
    }

    /** Waits until the displayed screen shows this text. */
    public static boolean waitFor(String text, long millis) throws Exception
    {
        long end = System.currentTimeMillis() + millis;
        while (screen().indexOf(text) < 0) {
            if (System.currentTimeMillis() > end) return false;
            Thread.sleep(200);
        }
        return true;
    }

    static DisplayAccess access()
    {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    private static Object call(Class type, Object target, String name) throws Exception
    {
        Method m = type.getDeclaredMethod(name, new Class[0]);
        m.setAccessible(true);
        return m.invoke(target, new Object[0]);
    }

    /** Runs an action on the display's event thread, as a key or soft key is run, and waits for it. */
    static void serially(final Runnable action) throws Exception
    {
        final boolean[] done = new boolean[1];
        Display.getDisplay(midlet).callSerially(new Runnable() {
            public void run() {
                try {
                    action.run();
                } finally {
                    synchronized (done) {
                        done[0] = true;
                        done.notifyAll();
                    }
                }
            }
        });
        synchronized (done) {
            if (!done[0]) done.wait(10000);
        }
        Thread.sleep(200);
    }

    /** A Graphics that paints into an image and notes each string drawn inside the clip, a line each
     * ("> " before one drawn in the focused row's red or white). */
    public static class TextGraphics extends Graphics
    {
        private final StringBuffer text;
        private final Graphics g;

        public TextGraphics(StringBuffer text, int width, int height)
        {
            this.text = text;
            this.g = Image.createImage(width, height).getGraphics();
        }

        public void drawString(String s, int x, int y, int anchor) { if (s.length() > 0 && inClip(g.getFont().stringWidth(s), x, y, anchor)) text.append(g.getColor() == 0xFF0000 || g.getColor() == 0xFFFFFF ? "> " : "").append(s).append('\n'); g.drawString(s, x, y, anchor); }
        public void drawSubstring(String s, int off, int len, int x, int y, int anchor) { drawString(s.substring(off, off + len), x, y, anchor); }
        public void drawChars(char[] c, int off, int len, int x, int y, int anchor) { drawString(new String(c, off, len), x, y, anchor); }
        public void drawChar(char c, int x, int y, int anchor) { if (inClip(g.getFont().charWidth(c), x, y, anchor)) text.append(c); g.drawChar(c, x, y, anchor); }

        /** Whether text this wide, drawn here, falls at least partly inside the clip. */
        private boolean inClip(int w, int x, int y, int anchor)
        {
            Font f = g.getFont();
            if ((anchor & HCENTER) != 0) x -= w / 2;
            else if ((anchor & RIGHT) != 0) x -= w;
            if ((anchor & BOTTOM) != 0) y -= f.getHeight();
            else if ((anchor & BASELINE) != 0) y -= f.getBaselinePosition();
            return x < getClipX() + getClipWidth() && x + w > getClipX() && y < getClipY() + getClipHeight() && y + f.getHeight() > getClipY();
        }
        public void clipRect(int x, int y, int w, int h) { g.clipRect(x, y, w, h); }
        public void setClip(int x, int y, int w, int h) { g.setClip(x, y, w, h); }
        public int getClipX() { return g.getClipX(); }
        public int getClipY() { return g.getClipY(); }
        public int getClipWidth() { return g.getClipWidth(); }
        public int getClipHeight() { return g.getClipHeight(); }
        public void translate(int x, int y) { g.translate(x, y); }
        public int getTranslateX() { return g.getTranslateX(); }
        public int getTranslateY() { return g.getTranslateY(); }
        public void setColor(int rgb) { g.setColor(rgb); }
        public void setColor(int r, int gr, int b) { g.setColor(r, gr, b); }
        public int getColor() { return g.getColor(); }
        public void setFont(Font font) { g.setFont(font); }
        public Font getFont() { return g.getFont(); }
        public void setStrokeStyle(int style) { g.setStrokeStyle(style); }
        public void drawImage(Image img, int x, int y, int anchor) { g.drawImage(img, x, y, anchor); }
        public void drawRegion(Image img, int sx, int sy, int w, int h, int t, int x, int y, int a) { g.drawRegion(img, sx, sy, w, h, t, x, y, a); }
        public void drawRGB(int[] rgb, int off, int scan, int x, int y, int w, int h, boolean alpha) { g.drawRGB(rgb, off, scan, x, y, w, h, alpha); }
        public void drawLine(int x1, int y1, int x2, int y2) { g.drawLine(x1, y1, x2, y2); }
        public void drawRect(int x, int y, int w, int h) { g.drawRect(x, y, w, h); }
        public void fillRect(int x, int y, int w, int h) { g.fillRect(x, y, w, h); }
        public void drawRoundRect(int x, int y, int w, int h, int aw, int ah) { g.drawRoundRect(x, y, w, h, aw, ah); }
        public void fillRoundRect(int x, int y, int w, int h, int aw, int ah) { g.fillRoundRect(x, y, w, h, aw, ah); }
        public void drawArc(int x, int y, int w, int h, int s, int a) { g.drawArc(x, y, w, h, s, a); }
        public void fillArc(int x, int y, int w, int h, int s, int a) { g.fillArc(x, y, w, h, s, a); }
        public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) { g.fillTriangle(x1, y1, x2, y2, x3, y3); }
    }

    public static void main(String[] args) throws Exception
    {
        try {
            start(Integer.parseInt(args[0]), new String[] { "--rms", "file" });
            openMessenger();
        } catch (Exception e) {
            System.out.println("PHONE error " + e);
            System.exit(1);
        }
        System.out.println("PHONE ready");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            String[] w = line.split(" ", 3);
            try {
                if (w[0].equals("key")) key(Integer.parseInt(w[1]));
                else if (w[0].equals("command")) command(line.substring(8));
                else if (w[0].equals("menu")) menu(line.substring(5));
                else if (w[0].equals("focus")) focus(line.substring(6));
                else if (w[0].equals("type")) type(Integer.parseInt(w[1]), w.length > 2 ? w[2] : "");
                else if (w[0].equals("choose")) choose(Integer.parseInt(w[1]), Integer.parseInt(w[2]));
                else if (w[0].equals("wait")) { System.out.println("PHONE " + waitFor(line.substring(5), 20000)); continue; }
                else if (w[0].equals("contacts")) { System.out.println("PHONE " + contacts()); continue; }
                else if (w[0].equals("quit")) break;
                System.out.println("PHONE " + screen().replace('\n', '|'));
            } catch (Exception e) {
                System.out.println("PHONE error " + e);
            }
        }
        System.exit(0);
    }

    private Phone() { }
}
