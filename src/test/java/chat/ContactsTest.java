package chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import standin.StandInServer;
import support.Device;
import support.Phone;

/**
 * Invite and members, close; add, delete, block and allow contacts; contact
 * info and the statistics headers; the contact list's refresh; from the program's start,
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
        bob = ConversationTest.signIn(new Device(server.getPort(), Files.createTempDirectory("bob").toFile()), "bob");
        carol = ConversationTest.signIn(new Device(server.getPort(), Files.createTempDirectory("carol").toFile()), "carol");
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
        Phone.waitFor("Conversation", 5000);
        Phone.key(-6); // accepts the first sign-in's confirm
        assertTrue(Phone.waitFor("Carol", 20000));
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

    /** Presses the left soft key on each alert while it shows this text. */
    private static void dismiss(String text) throws Exception
    {
        assertTrue(Phone.screen(), Phone.waitFor(text, 10000));
        while (Phone.screen().indexOf(text) >= 0) Phone.key(-6);
    }

    private static void signInAgain() throws Exception
    {
        Phone.menu("Sign out");
        assertTrue(Phone.waitFor("Accounts", 10000));
        Phone.menu("Sign in");
        assertTrue(Phone.waitFor("Friends", 20000));
    }

    /** The text of every page of the contact list. */
    private static String pages() throws Exception
    {
        String all = "";
        for (int page = 0; page < 4; page++, Phone.key(-4)) all += Phone.screen();
        return all;
    }

    /** Close conversation asks its confirm on the canvas (no key labels in language 1); its left soft key closes. */
    private static void closeConversation() throws Exception
    {
        Phone.menu("Close conversation");
        assertTrue(Phone.screen(), Phone.screen().startsWith("Close this conversation?"));
        Phone.key(-6);
        assertFalse(Phone.screen().startsWith("Close this conversation?"));
    }

    private static void addContact(String address) throws Exception
    {
        Phone.menu("Add contact");
        assertTrue(Phone.screen(), Phone.screen().startsWith("Add contact\n"));
        Phone.choose(0, 2); // Other: the address as typed
        Phone.command("OK");
        Phone.type(0, address);
        Phone.command("OK");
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
        assertTrue(Phone.screen(), Phone.screen().indexOf("\nBlock\n") >= 0); // the left key on Bob, not blocked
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

    @Test
    public void b_addDeleteBlockAllowAfterSigningInAgain() throws Exception
    {
        addContact("");
        assertTrue(Phone.screen().startsWith("Invalid e-mail address: \n"));
        Phone.key(-7);
        addContact("dave");
        assertTrue(Phone.screen().startsWith("Invalid e-mail address: \ndave\n"));
        Phone.key(-7);

        select("Dave");
        Phone.menu("Delete contact");
        assertTrue(Phone.screen().indexOf("Delete this contact?") >= 0);
        Phone.command("OK");
        dismiss("deleted");
        select("Carol");
        Phone.menu("Block contact");
        assertTrue(Phone.screen().startsWith("Do you want to block\ncarol@example.net\n"));
        Phone.key(-6);
        dismiss("blocked.");

        signInAgain();
        assertFalse(pages().indexOf("Dave") >= 0);
        select("Carol");
        Phone.menu("Allow contact");
        Phone.key(-6);
        dismiss("allowed.");
        addContact("dave@example.com");
        dismiss("added");

        signInAgain();
        assertTrue(pages().indexOf("Dave") >= 0);
        select("Carol");
        Phone.key(-6);
        assertTrue(Phone.screen().indexOf("Block contact") >= 0);
        Phone.key(-7);
    }

    @Test
    public void c_contactInfoAndStatistics() throws Exception
    {
        select("Bob");
        Phone.menu("Contact info");
        assertTrue(Phone.screen().indexOf("Contact\nBob\nE-mail address\nbob@example.com\nStatus\nOnline\n") >= 0);
        Phone.key(-7);

        Phone.key(-5); // a conversation with Bob
        ConversationTest.say("stats");
        assertEquals("true", bob.send("wait stats"));
        closeConversation();
        signInAgain();
        Map<String, String> headers = server.lastAuthorizeHeaders();
        assertEquals(headers.toString(), "1", headers.get("X-Out-Msg-Num"));
        assertEquals("5", headers.get("X-Out-Msg-Size"));
        assertEquals("0912345678", headers.get("X-Subno")); // the carrier's number, whole
    }

    @Test
    public void d_contactListRefreshAnsweredAtOnce() throws Exception
    {
        Phone.menu("Contact list");
        assertTrue(Phone.screen(), Phone.waitFor("Your contact list is up to", 5000));
        Phone.key(-6);
        assertTrue(Phone.waitFor("Friends", 5000));
    }
}
