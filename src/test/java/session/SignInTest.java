package session;

import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import standin.StandInServer;
import support.Phone;

/**
 * Issue 14, job 1: sign-in from the account list, driven by keys against the stand-in: a wrong
 * password gives the code's bad-login message, the right one the contact list.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SignInTest
{
    private static StandInServer server;

    @BeforeClass
    public static void start() throws Exception
    {
        server = StandInServer.start(0, new File("stubs/data"));
        Phone.start(server.getPort(), new String[0]);
        Phone.openMessenger();
    }

    @AfterClass
    public static void stop() throws Exception
    {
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

    @Test
    public void a_signIn() throws Exception
    {
        account("alice", "wrong1");
        signIn();
        assertTrue(Phone.waitFor("Sign-in failed: wrong e-mail", 20000));
        Phone.key(-7);

        account("alice", "alice123");
        signIn();
        assertTrue(Phone.waitFor("Friends", 20000));
    }
}
