package chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.device.DeviceFactory;

import standin.StandInServer;
import support.Device;
import support.Phone;
import unnamed.MenuCanvas;
import unnamed.RecordStorage;

/**
 * The new-message alerts and the MagicCount limit, from the program's start, driven by keys; alice
 * on this phone, bob and the MagicCount accounts m1, m2 ... (added to a copy of stubs/data) on
 * phones of their own. The emulator's device notes each vibration the program asks for.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AlertsTest
{
    private static StandInServer server;
    private static Device bob;
    private static int magicCount;
    private static volatile int vibrations;

    @BeforeClass
    public static void signIn() throws Exception
    {
        Properties jad = new Properties();
        jad.load(new FileInputStream("mcool.jad"));
        magicCount = Integer.parseInt(jad.getProperty("MagicCount"));
        File data = Files.createTempDirectory("data").toFile();
        for (File f : new File("stubs/data").listFiles()) Files.copy(f.toPath(), new File(data, f.getName()).toPath());
        String accounts = "\n", friends = "group alice@example.com | Friends | bob@example.com";
        for (int i = 1; i <= magicCount; i++) {
            accounts += "account m" + i + "@example.com | m" + i + "123 | M" + i + "\n";
            friends += ", m" + i + "@example.com";
        }
        Files.write(new File(data, "accounts.txt").toPath(), (accounts + friends + "\n").getBytes(), StandardOpenOption.APPEND);
        server = StandInServer.start(0, data);
        bob = signIn(new Device(server.getPort(), Files.createTempDirectory("bob").toFile()), "bob");
        Phone.start(server.getPort(), new String[0]);
        final org.microemu.device.Device device = DeviceFactory.getDevice();
        DeviceFactory.setDevice((org.microemu.device.Device) Proxy.newProxyInstance(device.getClass().getClassLoader(),
                new Class[] { org.microemu.device.Device.class }, new InvocationHandler() {
                    public Object invoke(Object p, Method m, Object[] args) throws Throwable {
                        if (m.getName().equals("vibrate")) vibrations++;
                        return m.invoke(device, args);
                    }
                }));
        Phone.openMessenger();
        signIn(null, "alice");
    }

    /** An account signs in from its account list: on a device, or on this phone (null). */
    static Device signIn(Device d, String name) throws Exception
    {
        for (String line : new String[] { "menu Edit account", "choose 0 0", "command OK", "type 0 " + name, "type 2 " + name + "123", "command OK" }) send(d, line);
        if (send(d, "screen").indexOf("Press OK to continue.") >= 0) send(d, "command OK");
        send(d, "menu Sign in");
        send(d, "key -6"); // accepts the first sign-in's confirm
        assertEquals("true", send(d, "wait Friends"));
        return d;
    }

    private static String send(Device d, String line) throws Exception
    {
        if (d != null) return d.send(line);
        String[] w = line.split(" ", 3);
        if (w[0].equals("menu")) Phone.menu(line.substring(5));
        else if (w[0].equals("command")) Phone.command(w[1]);
        else if (w[0].equals("choose")) Phone.choose(Integer.parseInt(w[1]), Integer.parseInt(w[2]));
        else if (w[0].equals("type")) Phone.type(Integer.parseInt(w[1]), w[2]);
        else if (w[0].equals("key")) Phone.key(Integer.parseInt(w[1]));
        else if (w[0].equals("wait")) return String.valueOf(Phone.waitFor(line.substring(5), 20000));
        return Phone.screen();
    }

    /** Bob sends a text in his open conversation with alice. */
    private static void bobSays(String text) throws Exception
    {
        for (String line : new String[] { "menu Edit message", "type 0 " + text, "command OK", "key -5" }) bob.send(line);
    }

    /** Closes the new message's box (Done); the key's release may open the focused contact's info, closed too. */
    private static void done() throws Exception
    {
        Phone.key(-7);
        if (Phone.waitFor("E-mail address", 1000)) Phone.key(-7);
    }

    @AfterClass
    public static void stop() throws Exception
    {
        bob.quit();
        server.stop();
    }

    @Test
    public void a_offNoAlert() throws Exception
    {
        bob.send("key -5"); // bob's focused contact, Alice
        bobSays("One");
        assertTrue(Phone.waitFor("Bob says:\nOne\n", 10000));
        assertTrue(unreadMark("Bob"));
        Thread.sleep(1000);
        assertEquals(0, vibrations);
        assertEquals(0, MenuCanvas.helper.loopCount); // the new-message tone did not start
    }

    @Test
    public void b_onAlerts() throws Exception
    {
        done();
        Phone.key(-5); // reads bob's conversation
        assertTrue(Phone.screen(), Phone.waitFor("Send", 5000));
        Phone.key(-7);
        assertTrue(!unreadMark("Bob"));
        Phone.menu("Options");
        Phone.key(-4); // Sound On
        Phone.key(-2);
        Phone.key(-4); // Vibrate On
        assertTrue(Phone.screen().startsWith("Sound\nOn\nVibrate\n> On\n"));
        Phone.key(-6);
        bobSays("Two");
        assertTrue(Phone.waitFor("Bob says:\nTwo\n", 10000));
        assertTrue(unreadMark("Bob"));
        Thread.sleep(1000);
        assertEquals(1, vibrations);
        assertEquals(1, MenuCanvas.helper.loopCount); // the new-message tone, played once
    }

    @Test
    public void c_magicCount() throws Exception
    {
        final Device[] others = new Device[magicCount];
        Thread[] starts = new Thread[magicCount];
        for (int i = 0; i < magicCount; i++) {
            final int n = i;
            starts[i] = new Thread() {
                public void run() {
                    try { signIn(others[n] = new Device(server.getPort(), Files.createTempDirectory("m").toFile()), "m" + (n + 1)); } catch (Throwable e) { } // then M.. is missing below
                }
            };
            starts[i].start();
        }
        try {
            for (int i = 0; i < magicCount; i++) starts[i].join();
            done();
            assertTrue(Phone.waitFor("M" + magicCount, 10000));
            for (int i = 1; i <= magicCount; i++) { // a presence that comes later would move the rows
                for (int t = 0; t < 50 && Phone.contacts().indexOf("m" + i + "@example.com=1 ") < 0; t++) Thread.sleep(200);
            }
            for (int i = 1; i < magicCount; i++) { // bob's and these fill the MagicCount conversations
                Phone.focus("M" + i);
                Phone.key(-5);
                assertTrue(Phone.waitFor("[M" + i + "]", 5000));
                Phone.key(-7);
            }
            Phone.focus("M" + magicCount);
            Phone.key(-5);
            assertTrue(Phone.waitFor("No free conversation window.", 5000));
        } finally {
            for (int i = 0; i < magicCount; i++) if (others[i] != null) others[i].quit();
        }
    }

    /** Whether the contact list shows this contact's row with the unread-conversation icon (cell 11
     * of /res/status.png, blinking): the icons the displayed list draws are its flags. */
    static boolean unreadMark(String row) throws Exception
    {
        Object list = field(RecordStorage.screens[0], "canvasInfo");
        int i = Arrays.asList((String[]) field(list, "items")).indexOf(row);
        return i >= 0 && (((int[]) field(list, "flags"))[i] & 0xFFFF) == 11;
    }

    private static Object field(Object target, String name) throws Exception
    {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }
}
