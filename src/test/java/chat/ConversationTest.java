package chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import standin.StandInServer;
import support.Device;
import support.Phone;
import unnamed.AppUtil;

/**
 * Conversations, several conversations, emoticons and a lost connection, from the program's start,
 * driven by keys; alice on this phone, bob (and carol) on phones of their own.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ConversationTest
{
    private static StandInServer server;
    private static Device bob;

    @BeforeClass
    public static void signIn() throws Exception
    {
        server = StandInServer.start(0, new File("stubs/data"));
        bob = signIn(new Device(server.getPort(), Files.createTempDirectory("bob").toFile()), "bob");
        Phone.start(server.getPort(), new String[0]);
        Phone.openMessenger();
        for (String line : new String[] { "menu Edit account", "choose 0 0", "command OK", "type 0 alice", "type 2 alice123", "command OK" }) run(line);
        if (Phone.screen().indexOf("Press OK to continue.") >= 0) Phone.command("OK");
        Phone.menu("Sign in");
        Phone.waitFor("Conversation", 5000); // the first sign-in's confirm
        Phone.key(-6); // accepts the first sign-in's confirm
        assertTrue(Phone.waitFor("Bob", 20000));
    }

    /** A device's account signs in from its account list. */
    static Device signIn(Device d, String name) throws Exception
    {
        for (String line : new String[] { "menu Edit account", "choose 0 " + (name.equals("carol") ? 1 : 0), "command OK", "type 0 " + name, "type 2 " + name + "123", "command OK" }) d.send(line);
        if (d.send("screen").indexOf("Press OK to continue.") >= 0) d.send("command OK");
        d.send("menu Sign in");
        d.send("wait Conversation");
        d.send("key -6");
        assertEquals("true", d.send("wait Friends"));
        return d;
    }

    private static void run(String line) throws Exception
    {
        String[] w = line.split(" ", 3);
        if (w[0].equals("menu")) Phone.menu(line.substring(5));
        else if (w[0].equals("command")) Phone.command(w[1]);
        else if (w[0].equals("choose")) Phone.choose(Integer.parseInt(w[1]), Integer.parseInt(w[2]));
        else Phone.type(Integer.parseInt(w[1]), w[2]);
    }

    /** Types a message (the Edit message form) and sends it (fire). */
    static void say(String text) throws Exception
    {
        Phone.menu("Edit message");
        Phone.type(0, text);
        Phone.command("OK");
        Phone.key(-5);
    }

    @AfterClass
    public static void stop() throws Exception
    {
        bob.quit();
        server.stop();
    }

    @Test
    public void a_conversation() throws Exception
    {
        Phone.key(-5); // the focused contact, Bob
        assertTrue(Phone.waitFor("[Bob]", 5000));
        Phone.menu("Edit message");
        Phone.type(0, "Hello bobs");
        Phone.command("OK");
        Phone.key(-7); // the right key deletes the character before the cursor
        assertTrue(Phone.screen(), Phone.screen().startsWith("Hello bob\n"));
        Phone.key(-5);
        assertTrue(Phone.waitFor("Alice says:\nHello bob\n", 5000));
        assertEquals("true", bob.send("wait Hello bob")); // bob's contact list shows the new message
        bob.send("key -7"); // Done
        if (bob.send("screen").startsWith("Contact|")) bob.send("key -7");
        bob.send("menu Open conversation");
        bob.send("menu Edit message");
        bob.send("type 0 Hi alice");
        bob.send("command OK");
        String shown = bob.send("key -5");
        assertTrue(shown, shown.indexOf("Alice says:|Hello bob|Bob says:|Hi alice|") >= 0);
        assertTrue(Phone.waitFor("Bob says:\nHi alice\n", 5000));
    }

    @Test
    public void a_keypad() throws Exception
    {
        for (int k : new int[] { '4', '4', '3', '3', '9', '9', '9' }) Phone.key(k); // multi-tap: H, e, y
        assertTrue(Phone.screen(), Phone.screen().indexOf("Hi alice\nHey\n") >= 0); // the entry bar
        Phone.key(-5);
        assertTrue(Phone.waitFor("Hi alice\nAlice says:\nHey\n", 5000));
        assertEquals("true", bob.send("wait Hey"));
        assertTrue(bob.send("screen").indexOf("Alice says:|Hey|") >= 0);
        for (int k : new int[] { '*', '*', '*', '5', '5' }) Phone.key(k); // 123 mode: a digit a press
        assertTrue(Phone.screen(), Phone.screen().indexOf("Hey\n55\n") >= 0);
        for (int k : new int[] { -7, -7, '*' }) Phone.key(k); // Delete both, back to Abc
    }

    @Test
    public void c_severalConversationsAndCut() throws Exception
    {
        Device carol = signIn(new Device(server.getPort(), Files.createTempDirectory("carol").toFile()), "carol");
        try {
            Phone.key(-7); // the contact list
            assertTrue(Phone.waitFor("Carol", 10000));
            Phone.key(-2);
            Phone.menu("Open conversation");
            assertTrue(Phone.waitFor("[Carol]", 5000));
            say("Hello carol");
            assertEquals("true", carol.send("wait Hello carol"));
            Phone.key(-7);
            Phone.key(-1);
            Phone.key(-5); // back to Bob's conversation, its transcript kept
            assertTrue(Phone.waitFor("Hello bob", 5000));
            assertFalse(Phone.screen().indexOf("Hello carol") >= 0);
            String cut = "";
            for (int i = 0; i < 18; i++) cut += "longer " + i + " ";
            say(cut);
            assertTrue(Phone.waitFor("longer 0", 5000));
            assertFalse(Phone.screen().indexOf("Hello bob") >= 0); // the oldest lines made room (MagicLen)
        } finally {
            carol.quit();
        }
    }

    @Test
    public void d_connectionLost() throws Exception
    {
        server.stop(); // the socket's end is seen at once, long before the next keep-alive (57 s)
        assertTrue(Phone.screen(), Phone.waitFor("The connection was lost.", 10000));
    }

    @Test
    public void b_emoticons() throws Exception
    {
        Phone.menu("Conversation"); // the emoticon picker
        Phone.key(-4);
        Phone.key(-6); // Select: the second cell, :d
        Phone.key(-5);
        assertEquals("true", bob.send("wait Alice says:"));
        assertEquals(1, cellShown());
    }

    /** The cell of /res/emoticons.png (its index in the sheet) the displayed screen draws last. */
    static int cellShown() throws Exception
    {
        final int[] cell = { -1 };
        final Graphics recorder = new Phone.TextGraphics(new StringBuffer(), 240, 320) {
            public void drawImage(Image img, int x, int y, int anchor) {
                if (img == AppUtil.emoticonsImage) cell[0] = (getClipY() - y - 2) / 20 * 8 + (getClipX() - x - 2) / 20;
            }
        };
        Display.getDisplay(Phone.midlet).callSerially(new Runnable() {
            public void run() { MIDletBridge.getMIDletAccess(Phone.midlet).getDisplayAccess().paint(recorder); }
        });
        Thread.sleep(1000);
        return cell[0];
    }
}
