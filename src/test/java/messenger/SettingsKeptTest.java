package messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import standin.StandInServer;
import support.Device;

/**
 * What the account, language and options screens save is there after the program is
 * started again on the same phone (its record store in files), and the account is not stored in
 * plain text.
 */
public class SettingsKeptTest
{
    @Test
    public void accountLanguageAndOptionsComeBackAfterARestart() throws Exception
    {
        StandInServer server = StandInServer.start(0, new File("stubs/data"));
        File home = Files.createTempDirectory("phone").toFile();
        try {
            Device phone = new Device(server.getPort(), home);
            phone.send("menu Edit account");
            phone.send("choose 0 0");
            phone.send("command OK");
            phone.send("type 0 alice");
            phone.send("type 2 alice123");
            phone.send("choose 3 0"); // Remember
            if (phone.send("command OK").indexOf("Press OK to continue.") >= 0) phone.send("command OK");
            phone.send("menu Language");
            phone.send("choose 0 0"); // English
            phone.send("command OK");
            phone.send("menu Options");
            assertTrue(phone.send("key -4").indexOf("On|Vibrate|") >= 0); // sound on
            phone.send("key -6"); // Save
            phone.quit();

            String store = new String(Files.readAllBytes(new File(home, ".microemulator/suite-null/.rs").toPath()), "ISO-8859-1");
            assertEquals(-1, store.indexOf("alice"));

            phone = new Device(server.getPort(), home);
            assertTrue(phone.send("screen").startsWith("> alice@example.com|<New account>|<New account>|"));
            assertTrue(phone.send("menu Language").indexOf("(x) English|") >= 0);
            phone.send("command Back");
            assertTrue(phone.send("menu Options").indexOf("On|Vibrate|") >= 0);
            phone.send("key -7");
            assertTrue(phone.send("menu Edit account").indexOf("Password: alice123|Save password: (x) Remember") >= 0);
            phone.quit();
        } finally {
            server.stop();
        }
    }
}
