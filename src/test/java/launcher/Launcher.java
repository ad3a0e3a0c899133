package launcher;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Vector;

import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

import com.zenvilor.micro.mcool.LauncherMIDlet;

import support.Emulator;
import unnamed.AppConfig;
import unnamed.Item2;
import unnamed.SelectableContainer;
import unnamed.TextLabel;

/**
 * Test support for the launcher tests (not a test): starts LauncherMIDlet in the headless emulator
 * up to the go-online dialog of the first run, presses its keys, reads MainScreen's private state
 * and records the links handed to platformRequest.
 */
final class Launcher
{
    static final Vector requests = new Vector();

    static LauncherMIDlet midlet;

    /** Starts the launcher and accepts the first-run disclaimer; the go-online dialog follows. */
    static LauncherMIDlet start() throws Exception
    {
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable t)
            {
                int i = (text == null) ? -1 : text.indexOf("URL: ");
                if (i >= 0) requests.addElement(text.substring(i + 5).trim());
            }
        });
        midlet = (LauncherMIDlet) Emulator.start("com.zenvilor.micro.mcool.LauncherMIDlet");
        waitForLeftLabel("OK", 8000);
        press(AppConfig.keyLSK);
        waitForLeftLabel("Sign in", 3000);
        return midlet;
    }

    /** Starts the launcher and cancels going online: the offline menu. */
    static LauncherMIDlet startOffline() throws Exception
    {
        start();
        press(AppConfig.keyRSK);
        waitForLeftLabel("Options", 3000);
        return midlet;
    }

    /** Starts the launcher and signs in; returns once the fetched list is shown. */
    static LauncherMIDlet startOnline() throws Exception
    {
        start();
        signIn();
        return midlet;
    }

    /** Answers the go-online dialog with Sign in and waits for the list. */
    static void signIn() throws Exception
    {
        press(AppConfig.keyLSK);
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end
               && !(online() && menuShown() && labels().size() > 0 && ((unnamed.Widget2) field(engine(), "navMenu")).active)) Thread.sleep(50);
        Thread.sleep(1000);
    }

    static void press(int key) throws Exception
    {
        Emulator.press(midlet, key);
        Thread.sleep(600);
    }

    static Object engine()
    {
        return midlet.mainEngine;
    }

    static Object field(Object o, String name) throws Exception
    {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static boolean online() throws Exception
    {
        return ((Boolean) field(engine(), "online")).booleanValue();
    }

    static String leftLabel() throws Exception
    {
        return ((TextLabel) field(engine(), "okButton")).getDisplayName();
    }

    static String rightLabel() throws Exception
    {
        return ((TextLabel) field(engine(), "actionButton")).getDisplayName();
    }

    /** The status bar: the focused entry's label. */
    static String status() throws Exception
    {
        return ((unnamed.ScrollLabel) field(engine(), "statusBar")).text;
    }

    /** The text of the open message box. */
    static String message() throws Exception
    {
        return ((SelectableContainer) field(engine(), "messageBox")).getDisplayName();
    }

    static void waitForLeftLabel(String label, long millis) throws Exception
    {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end)
        {
            if (engine() != null && field(engine(), "okButton") != null && label.equals(leftLabel())) break;
            Thread.sleep(50);
        }
        Thread.sleep(300);
    }

    /** False while the menu is being refilled (its entries change under a reader). */
    static boolean menuShown() throws Exception
    {
        try {
            labels();
            return true;
        } catch (ArrayIndexOutOfBoundsException e) {
            return false;
        }
    }

    /** The labels of the nav menu's service entries, in menu order. */
    static Vector labels() throws Exception
    {
        Vector labels = new Vector();
        unnamed.ChoiceList menu = (unnamed.ChoiceList) field(engine(), "navMenu");
        for (int i = 0; i < menu.size(); ++i)
        {
            Object tag = menu.getItem(i).tag;
            if (tag instanceof Item2) labels.addElement(((Item2) tag).getLabel());
        }
        return labels;
    }

    /** Moves the nav menu's focus to the entry with this label. */
    static void focus(String label) throws Exception
    {
        for (int i = 0; i < 10 && !label.equals(status()); ++i) press(AppConfig.keyRight);
    }

    /** Starts the stand-in on this data and points the JVM's HTTP at it. */
    static standin.StandInServer serve(File data) throws Exception
    {
        standin.StandInServer server = standin.StandInServer.start(0, data);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        return server;
    }

    /** Copies stubs/data to a fresh directory that a test may change. */
    static File copyData() throws IOException
    {
        File dir = File.createTempFile("standin", "");
        dir.delete();
        dir.mkdirs();
        File[] files = new File("stubs/data").listFiles();
        for (int i = 0; i < files.length; ++i) copy(files[i], new File(dir, files[i].getName()));
        return dir;
    }

    /** Replaces text in a data file of a copied data directory. */
    static void edit(File dir, String file, String from, String to) throws IOException
    {
        File f = new File(dir, file);
        String text = new String(java.nio.file.Files.readAllBytes(f.toPath()), "UTF-8");
        if (text.indexOf(from) < 0) throw new IllegalArgumentException(from);
        java.nio.file.Files.write(f.toPath(), text.replace(from, to).getBytes("UTF-8"));
    }

    static void copy(File from, File to) throws IOException
    {
        InputStream in = new FileInputStream(from);
        OutputStream out = new FileOutputStream(to);
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0;) out.write(buf, 0, n);
        in.close();
        out.close();
    }

    private Launcher() { }
}
