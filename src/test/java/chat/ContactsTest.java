package chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import standin.StandInServer;
import support.Device;
import support.Phone;

/**
 * Issue 14, job 9: invite, the members list, a member leaving and close, from the program's start,
 * driven by keys; alice on this phone, bob and carol on phones of their own.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ContactsTest
{
    private static StandInServer server;
    private static Device bob;
    private static Device carol;

    @BeforeClass
    public static void signIn() throws Exception
    {
        server = StandInServer.start(0, new File("stubs/data"));
        bob = signIn(new Device(server.getPort(), Files.createTempDirectory("bob").toFile()), "bob");
        carol = signIn(new Device(server.getPort(), Files.createTempDirectory("carol").toFile()), "carol");
        Phone.start(server.getPort(), new String[0]);
        Phone.openMessenger();
        Phone.menu("Edit account");
        Phone.choose(0, 0);
        Phone.command("OK");
        Phone.type(0, "alice");
        Phone.type(2, "alice123");
        Phone.choose(3, 0); // Remember, for signing in again
        Phone.command("OK");
        if (Phone.screen().indexOf("Press OK to continue.") >= 0) Phone.command("OK");
        Phone.menu("Sign in");
        Phone.waitFor("Close", 5000);
        Phone.key(-6); // accepts the first sign-in's confirm
        assertTrue(Phone.waitFor("Carol", 20000));
    }

    /** A device's account signs in from its account list (as ConversationTest's). */
    private static Device signIn(Device d, String name) throws Exception
    {
        for (String line : new String[] { "menu Edit account", "choose 0 " + (name.equals("carol") ? 1 : 0), "command OK", "type 0 " + name, "type 2 " + name + "123", "command OK" }) d.send(line);
        if (d.send("screen").indexOf("Press OK to continue.") >= 0) d.send("command OK");
        d.send("menu Sign in");
        d.send("wait Close");
        d.send("key -6");
        assertEquals("true", d.send("wait Friends"));
        return d;
    }

    @AfterClass
    public static void stop() throws Exception
    {
        bob.quit();
        carol.quit();
        server.stop();
    }

    /** Moves across the contact list's pages to the one listing this name, and focuses its row. */
    private static void select(String name) throws Exception
    {
        for (int page = 0; page < 5 && ("\n" + Phone.screen().replace("> ", "")).indexOf("\n" + name + "\n") < 0; page++) Phone.key(-4);
        String s; // up while the name is above the focused row, else down
        for (int row = 0; row < 10 && (s = Phone.screen()).indexOf("> " + name + "\n") < 0; row++) Phone.key(("\n" + s).indexOf("\n" + name + "\n") < s.indexOf("> ") ? -1 : -2);
        assertTrue(Phone.screen(), Phone.screen().indexOf("> " + name + "\n") >= 0);
    }

    /** Close conversation asks its confirm on the canvas (no key labels in language 1); its left soft key closes. */
    private static void closeConversation() throws Exception
    {
        Phone.menu("Close conversation");
        assertTrue(Phone.screen(), Phone.screen().startsWith("Close this conversation?"));
        Phone.key(-6);
        assertFalse(Phone.screen().startsWith("Close this conversation?"));
    }

    @Test
    public void a_inviteMembersLeaveAndClose() throws Exception
    {
        select("Bob");
        Phone.key(-5);
        assertTrue(Phone.waitFor("[Bob]", 5000));
        Phone.menu("Invite");
        select("Carol");
        Phone.key(-5);
        assertTrue(Phone.waitFor("Carol has joined the\nconversation.", 5000));
        assertTrue(Phone.waitFor("[Bob, Carol]", 5000));

        Phone.key(-7); // the contact list; left from its first page, the conversations
        Phone.key(-3);
        Phone.menu("Members");
        assertTrue(Phone.screen().startsWith("> Bob\nCarol\n"));
        Phone.key(-7);

        bob.send("key -3");
        bob.send("menu Close conversation");
        bob.send("key -6"); // its confirm
        Phone.key(-5); // the conversation
        assertTrue(Phone.waitFor("Bob has left the\nconversation.", 5000));

        closeConversation();
        assertTrue(Phone.waitFor("No conversations", 5000)); // the slot is free
        Phone.key(-4);
        assertTrue(Phone.waitFor("Friends", 5000));
    }
}
