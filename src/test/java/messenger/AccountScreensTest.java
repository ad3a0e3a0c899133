package messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
 * The messenger's account screens from the program's start on a fresh record store:
 * LauncherMIDlet, online, the messenger entry, then its account list, driven by keys, the
 * displayed forms' commands and text typed into their fields.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AccountScreensTest
{
    private static StandInServer server;

    @BeforeClass
    public static void openMessenger() throws Exception
    {
        server = StandInServer.start(0, new File("stubs/data"));
        Phone.start(server.getPort(), new String[0]);
        Phone.openMessenger();
    }

    @AfterClass
    public static void stop()
    {
        server.stop();
    }

    /** Edit account on a new row: the domain choice, then the sign-in form's fields, then OK. */
    static void fillAccount(int domain, String name, String password) throws Exception
    {
        Phone.choose(0, domain);
        Phone.command("OK");
        Phone.type(0, name);
        Phone.type(2, password);
        Phone.command("OK");
        if (Phone.screen().indexOf("Press OK to continue.") >= 0) Phone.command("OK");
    }

    @Test
    public void a_accountAddedEditedAndDeleted() throws Exception
    {
        assertEquals(3, count(Phone.screen(), "<New account>"));
        Phone.menu("Edit account");
        fillAccount(1, "carol", "carol123");
        assertTrue(Phone.waitFor("carol@example.net", 3000));
        assertEquals(2, count(Phone.screen(), "<New account>"));

        Phone.menu("Edit account");
        assertTrue(Phone.screen().indexOf("E-mail address: carol@example.net") >= 0);
        Phone.type(0, "dave@example.com");
        Phone.type(2, "dave123");
        Phone.command("OK");
        if (Phone.screen().indexOf("Press OK to continue.") >= 0) Phone.command("OK");
        assertTrue(Phone.waitFor("dave@example.com", 3000));

        Phone.menu("Delete account");
        assertTrue(Phone.screen().indexOf("Delete this account?") >= 0);
        Phone.key(-6);
        assertEquals(3, count(Phone.screen(), "<New account>"));
    }

    @Test
    public void b_signInFormChecks() throws Exception
    {
        Phone.menu("Edit account");
        fillAccount(0, "", "secret");
        assertTrue(Phone.screen().startsWith("Invalid e-mail address:\n@example.com"));
        Phone.key(-7);
        Phone.type(0, "carol");
        Phone.type(2, "ab");
        Phone.command("OK");
        assertTrue(Phone.screen().startsWith("The password must be 3 to"));
        Phone.key(-7);
        Phone.command("Back");

        Phone.menu("Edit account");
        fillAccount(2, "carol", "carol123"); // Other: the address is typed whole
        assertTrue(Phone.screen().startsWith("Invalid e-mail address: carol\n"));
        Phone.key(-7);
        Phone.command("Back");
        assertEquals(3, count(Phone.screen(), "<New account>"));
    }

    @Test
    public void c_helpTopicAndText() throws Exception
    {
        Phone.menu("Help");
        assertTrue(Phone.screen().indexOf("Getting started") >= 0);
        Phone.key(-5);
        assertTrue(Phone.screen().indexOf("Choose an account") >= 0);
        Phone.key(-7);
        Phone.key(-7);
        assertTrue(Phone.waitFor("Accounts", 2000));
    }

    @Test
    public void d_aboutShowsVersionAndPid() throws Exception
    {
        Phone.menu("About");
        assertTrue(Phone.screen().indexOf("v.1.0.0(1001)") >= 0);
        Phone.key(-7);
    }

    @Test
    public void e_exitReturnsToTheOnlineLauncher() throws Exception
    {
        Phone.menu("Exit");
        long end = System.currentTimeMillis() + 5000;
        while (Phone.midlet.mainEngine == null && System.currentTimeMillis() < end) Thread.sleep(100);
        assertNotNull(Phone.midlet.mainEngine);
        Thread.sleep(1000);
        assertEquals("Options", Phone.launcherText("okButton")); // online: no go-online dialog
    }

    static int count(String text, String part)
    {
        int n = 0;
        for (int i = text.indexOf(part); i >= 0; i = text.indexOf(part, i + 1)) n++;
        return n;
    }
}
