package session;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import com.zenvilor.micro.mcool.LauncherMIDlet;

import support.Emulator;
import unnamed.AccountForm;
import unnamed.AppManager;
import unnamed.AppUtil;
import unnamed.Contact;
import unnamed.LanguageStrings;
import unnamed.LayeredCanvas;
import unnamed.ListView;
import unnamed.RecordStorage;
import unnamed.SplashCanvas;

/**
 * Test support for the session tests (not a test): opens the messenger from the launcher's
 * messenger entry and drives AccountForm, which drives MsnSession, against the stand-in.
 *
 * On a fresh record store RecordStorage.finishDb stops on the blanked default record and the
 * empty cipher key (see the README), so the messenger is built as initScreens builds it after
 * finishDb. The account list's sign-in (its row key) also saves the account with saveEntry, which
 * the empty key stops; so signIn puts the account in the list's first row and on the form the way
 * that row key does, shows the signing-in screen (14) and presses its sign-in key ('\u0015'). The
 * status record that key writes is the one the options screen saves in open(). The second account
 * runs in Peer, another copy of the program in its own JVM.
 */
public final class Messenger
{
    static LauncherMIDlet midlet;
    static AccountForm form;

    /** Starts the program with the JVM's HTTP proxy on the stand-in and opens the messenger. */
    public static AccountForm open(int port) throws Exception
    {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        midlet = (LauncherMIDlet) Emulator.start("com.zenvilor.micro.mcool.LauncherMIDlet");
        Emulator.waitFor(midlet, LayeredCanvas.class, 3000);
        Thread.sleep(3500);
        Emulator.press(midlet, -6); // disclaimer OK
        Thread.sleep(800);
        Emulator.press(midlet, -7); // stay offline
        Thread.sleep(300);
        midlet.switchService("MSN");
        Emulator.waitFor(midlet, SplashCanvas.class, 2000);
        Thread.sleep(2600); // the splash task runs AppManager.start

        RecordStorage store = new RecordStorage();
        AppManager.game = store;
        RecordStorage.loadImages();
        LanguageStrings.setLanguage(0);
        RecordStorage.screens[0] = new AccountForm(AppManager.midlet, store, (byte) 1);
        RecordStorage.currentScreen = RecordStorage.screens[0];
        form = RecordStorage.screens[0];
        form.initialize();
        key('\u000b', 1); // options
        key('\u000e', 1); // saved: the status record
        return form;
    }

    static void key(char code, int type) throws InterruptedException
    {
        form.handleEvent(AppUtil.combineChars(code, (byte) type), 0);
        Thread.sleep(200);
    }

    /** The account list's saved account, the signing-in screen, then its sign-in key. */
    public static void signIn(String email, String password) throws Exception
    {
        String[][] rows = (String[][]) field(form, "entries");
        rows[0][0] = email;
        rows[0][1] = password;
        set(form, "lastSlot", new Integer(0));
        form.displayName = email;
        form.entryValue = password;
        form.hasSavedLogin = true;
        Method show = AccountForm.class.getDeclaredMethod("showScreen", new Class[] { int.class, Object.class });
        show.setAccessible(true);
        show.invoke(form, new Object[] { new Integer(14), null });
        key('\u0015', 1);
    }

    /** Signed in when the session is up and the contact list (screen 15) is shown. */
    static boolean signedIn(long millis) throws Exception
    {
        return waitUntil(millis, new Condition() {
            public boolean holds() { return form.accountManager.sessionState == 2 && form.currentState == 15; }
        });
    }

    interface Condition
    {
        boolean holds() throws Exception;
    }

    static boolean waitUntil(long millis, Condition condition) throws Exception
    {
        long end = System.currentTimeMillis() + millis;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) return false;
            Thread.sleep(100);
        }
        return true;
    }

    /** A contact as the contact list holds it (all groups, filter 1: online and offline), or null. */
    static Contact contact(String email)
    {
        Contact[] all = form.accountManager.getContactsByGroup(-1, 1); // online first, then offline
        for (int i = 0; all != null && i < all.length; i++) {
            if (all[i].name.equals(email)) return all[i];
        }
        return null;
    }

    /** The status screen: pick a presence row, then its OK key (own nickname sent with it). */
    static void setStatus(byte presence) throws Exception
    {
        key('\u0007', 1);
        int[] steps = (int[]) field(form, "activeStepTable");
        int row = 0;
        while (steps[row] != presence) row++;
        ((ListView) field(form, "canvasInfo")).setSelectedIndex(row + 3);
        key('\u000e', 1);
    }

    /** The status screen's nickname form, saved, then the status screen's OK key. */
    static void setNickName(String nick) throws Exception
    {
        key('\u0007', 1);
        key('\u00d2', 1);
        form.canvas.firstTextField.setString(nick);
        form.commandAction(form.canvas.backCommand, form.canvas.form);
        Thread.sleep(200);
        ((ListView) field(form, "canvasInfo")).setSelectedIndex(1);
        key('\u000e', 1);
    }

    private static Process peer;
    private static final Vector peerLines = new Vector();
    private static PrintStream peerIn;

    /** Starts Peer (another copy of the program, its own JVM) on the stand-in and signs it in. */
    static void startPeer(int port, String email, String password) throws Exception
    {
        peer = new ProcessBuilder("java", "-Djava.awt.headless=true", "-cp", System.getProperty("java.class.path"),
                "session.Peer", String.valueOf(port)).redirectErrorStream(true).start();
        peerIn = new PrintStream(peer.getOutputStream(), true);
        final BufferedReader out = new BufferedReader(new InputStreamReader(peer.getInputStream()));
        Thread t = new Thread() {
            public void run() {
                try {
                    String line;
                    while ((line = out.readLine()) != null) {
                        if (line.startsWith("PEER ")) peerLines.addElement(line.substring(5));
                    }
                } catch (Exception e) { }
            }
        };
        t.setDaemon(true);
        t.start();
        if (!"ready".equals(peerAnswer(null, 60000))) throw new IllegalStateException("peer did not start");
        if (!"signedin true".equals(peerAnswer("signin " + email + " " + password, 60000))) throw new IllegalStateException("peer did not sign in");
    }

    static void stopPeer()
    {
        if (peer != null) peer.destroy();
    }

    /** Sends a command to the peer and returns its answer (null after the time). */
    static String peerAnswer(String command, long millis) throws Exception
    {
        peerLines.removeAllElements();
        if (command != null) peerIn.println(command);
        long end = System.currentTimeMillis() + millis;
        while (peerLines.isEmpty() && System.currentTimeMillis() < end) Thread.sleep(100);
        return peerLines.isEmpty() ? null : (String) peerLines.elementAt(0);
    }

    public static Object field(Object owner, String name) throws Exception
    {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    public static void set(Object owner, String name, Object value) throws Exception
    {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(owner, value);
    }

    /** A copy of stubs/data with the given settings changed. */
    static File data(String[][] settings) throws IOException
    {
        File dir = File.createTempFile("standin", "");
        dir.delete();
        dir.mkdirs();
        File[] files = new File("stubs/data").listFiles();
        for (int i = 0; i < files.length; i++) {
            String text = read(files[i]);
            if (files[i].getName().equals("settings.txt")) {
                for (int j = 0; j < settings.length; j++) {
                    text = text.replaceAll("(?m)^" + settings[j][0] + " *=.*$", settings[j][0] + " = " + settings[j][1]);
                }
            }
            FileOutputStream out = new FileOutputStream(new File(dir, files[i].getName()));
            out.write(text.getBytes("UTF-8"));
            out.close();
        }
        return dir;
    }

    private static String read(File file) throws IOException
    {
        FileInputStream in = new FileInputStream(file);
        byte[] b = new byte[(int) file.length()];
        int n = 0;
        while (n < b.length) n += in.read(b, n, b.length - n);
        in.close();
        return new String(b, "UTF-8");
    }

    private Messenger() { }
}
