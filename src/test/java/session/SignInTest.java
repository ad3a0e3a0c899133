package session;

import static org.junit.Assert.assertEquals;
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
 * Sign-in, the contact list, own status and nickname, keep-alive and
 * sign-out (also after the connection is lost), from the program's start, driven by
 * keys against the stand-in: alice on this phone, bob on a second one (support.Device). The
 * stand-in's idle time is short here, so its pings and the client's keep-alive come within the
 * test.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SignInTest
{
    private static StandInServer server;
    private static Device bob;
    private static File bobHome;

    @BeforeClass
    public static void start() throws Exception
    {
        File data = Files.createTempDirectory("standin").toFile();
        File[] files = new File("stubs/data").listFiles();
        for (int i = 0; i < files.length; i++) {
            String text = new String(Files.readAllBytes(files[i].toPath()), "UTF-8");
            text = text.replaceAll("gateway.idle = 60", "gateway.idle = 6").replaceAll("gateway.timeout = 180", "gateway.timeout = 12");
            Files.write(new File(data, files[i].getName()).toPath(), text.getBytes("UTF-8"));
        }
        server = StandInServer.start(0, data);
        Phone.start(server.getPort(), new String[0]);
        Phone.openMessenger();
        bobHome = Files.createTempDirectory("phone").toFile();
    }

    @AfterClass
    public static void stop() throws Exception
    {
        if (bob != null) bob.quit();
        server.stop();
    }

    /** The account list's Edit account on this row: @example.com, name, password, Remember. */
    static void account(String name, String password) throws Exception
    {
        Phone.menu("Edit account");
        if (Phone.screen().indexOf("Sign-in service") >= 0) {
            Phone.choose(0, 0);
            Phone.command("OK");
            Phone.type(0, name);
            Phone.choose(3, 0);
        }
        Phone.type(2, password);
        Phone.command("OK");
        if (Phone.screen().indexOf("Press OK to continue.") >= 0) Phone.command("OK");
    }

    /** Menu, Sign in; the first sign-in's confirm is accepted with the left soft key. */
    static void signIn() throws Exception
    {
        Phone.menu("Sign in");
        if (Phone.screen().indexOf("Signing in") < 0) Phone.key(-6);
    }

    /** Bob's phone: started on its home, its account saved with Remember, signed in. */
    static Device startBob(boolean auto) throws Exception
    {
        Device phone = new Device(server.getPort(), bobHome);
        if (phone.send("screen").indexOf("<New account>|<New account>|<New account>") >= 0) {
            phone.send("menu Edit account");
            phone.send("choose 0 0");
            phone.send("command OK");
            phone.send("type 0 bob");
            phone.send("type 2 bob123");
            phone.send("choose 3 0");
            if (auto) phone.send("choose 4 0");
            phone.send("command OK");
            phone.send("command OK"); // Press OK to continue.
            if (auto) phone.send("command OK"); // the automatic sign-in's notice
            phone.send("menu Sign in");
            if (auto) phone.send("command OK");
            phone.send("key -6"); // the first sign-in's confirm
        }
        return phone;
    }

    @Test
    public void a_signIn() throws Exception
    {
        int port = server.getPort();
        server.stop();
        account("alice", "alice123");
        signIn();
        assertTrue(Phone.waitFor("8501", 30000)); // no subscriber number: the network's error
        Phone.key(-7);
        server = StandInServer.start(port, server.getDataDir());

        account("alice", "wrong1");
        signIn();
        assertTrue(Phone.waitFor("Sign-in failed: wrong e-mail", 20000));
        Phone.key(-7);

        account("alice", "alice123");
        signIn();
        assertTrue(Phone.waitFor("Friends", 20000));
    }

    @Test
    public void b_contactListFollowsTheOtherClient() throws Exception
    {
        bob = startBob(false);
        assertEquals("true", bob.send("wait Alice"));
        assertTrue(Phone.waitFor("Bob", 10000));
        assertTrue(Phone.contacts(), Phone.contacts().indexOf("bob@example.com=1 ") >= 0);

        bob.send("menu My status");
        bob.send("focus Busy");
        bob.send("key -6"); // Save
        bob.send("key -6"); // Done: OK
        Thread.sleep(2000);
        assertTrue(Phone.contacts(), Phone.contacts().indexOf("bob@example.com=4 ") >= 0); // busy

        Phone.menu("Options");
        Phone.focus("Contact list");
        Phone.key(-4);
        Phone.key(-4);
        Phone.key(-6); // Save
        Phone.key(-4); // the next page: offline contacts too
        assertTrue(Phone.waitFor("Offline", 5000));
        assertTrue(Phone.screen().indexOf("Carol") >= 0);
        Phone.key(-3);
    }

    @Test
    public void c_ownStatusAndNickname() throws Exception
    {
        Phone.menu("My status");
        Phone.key(-5); // the nickname row
        Phone.type(0, "Ally");
        Phone.command("OK");
        Phone.focus("Away");
        Phone.key(-6); // Save
        Phone.key(-6); // Done: OK
        Thread.sleep(2000);
        assertTrue(bob.send("screen").indexOf("Ally") >= 0);
        assertTrue(bob.send("contacts"), bob.send("contacts").indexOf("alice@example.com=7 ") >= 0); // away
    }

    @Test
    public void d_keepAlive() throws Exception
    {
        Thread.sleep(20000); // past the stand-in's idle time and time-out
        assertTrue(bob.send("contacts").indexOf("alice@example.com=7 ") >= 0);
        assertTrue(Phone.contacts().indexOf("bob@example.com=4 ") >= 0);
    }

    @Test
    public void e_signOutAndExitWithoutSigningOut() throws Exception
    {
        Phone.menu("Sign out");
        assertTrue(Phone.waitFor("<New account>", 10000));
        Thread.sleep(2000);
        assertEquals(-1, bob.send("contacts").indexOf("alice@example.com=7 "));

        bob.send("menu Exit without signing out");
        bob.send("key -6"); // Close
        assertTrue(new File(bobHome, ".microemulator/suite-null/sysinfo.rs").exists());
        bob.quit();
        bob = startBob(false); // the flag: it signs in again by itself
        assertTrue(bob.send("screen"), bob.send("wait Friends").equals("true"));
    }

    @Test
    public void f_signInAutomaticallyAtTheNextStart() throws Exception
    {
        bob.send("menu Sign out");
        assertEquals("true", bob.send("wait <New account>"));
        bob.send("menu Edit account");
        bob.send("choose 4 0"); // Sign in automatically
        bob.send("command OK");
        for (int i = 0; i < 3 && bob.send("screen").indexOf("[OK]") >= 0; i++) bob.send("command OK");
        bob.quit();
        bob = new Device(server.getPort(), bobHome);
        assertEquals("true", bob.send("wait This account signs in automatically."));
        bob.send("command OK");
        assertEquals("true", bob.send("wait Friends"));
    }

    @Test
    public void g_idleSignOut() throws Exception
    {
        signIn();
        assertTrue(Phone.waitFor("Bob", 20000)); // the view shows online contacts
        Phone.menu("Options");
        Phone.key(-2);
        Phone.key(-2); // Idle sign-out
        Phone.key(-4);
        assertTrue(Phone.screen().indexOf("> 5 min") >= 0);
        Phone.key(-6); // Save
        assertTrue(Phone.waitFor("Bob", 5000));
        assertTrue(Phone.waitFor("<New account>", 330000)); // no key pressed for five minutes
    }

    @Test
    public void h_signOutAfterTheConnectionIsLost() throws Exception
    {
        signIn();
        assertTrue(Phone.waitFor("Online", 20000)); // the view set in b_: online, offline
        int port = server.getPort();
        server.stop();
        assertTrue(Phone.waitFor("The connection was lost.", 120000));
        Phone.key(-7);
        Phone.menu("Sign out");
        assertTrue(Phone.screen(), Phone.waitFor("<New account>", 10000));
        server = StandInServer.start(port, server.getDataDir());
        signIn();
        assertTrue(Phone.waitFor("Online", 20000));
    }
}
