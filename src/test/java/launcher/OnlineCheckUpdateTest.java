package launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.microemu.MIDletBridge;

import unnamed.AppConfig;

/**
 * Check update online says there is no new version; once the stand-in holds a
 * newer one, the next sync opens its URL and the launcher quits.
 */
public class OnlineCheckUpdateTest
{
    @Test
    public void noNewVersionThenUpdateUrl() throws Exception
    {
        File data = Launcher.copyData();
        Launcher.edit(data, "settings.txt", "\nmessage = ", "\n# message = ");
        standin.StandInServer server = Launcher.serve(data);
        try
        {
            Launcher.startOnline();
            Launcher.press(AppConfig.keyLSK);
            Launcher.press(AppConfig.keyDown);
            Launcher.press(AppConfig.keyDown);
            Launcher.press(AppConfig.keyLSK);
            Launcher.waitForLeftLabel("OK", 2000);
            assertTrue(Launcher.message().startsWith("You have the latest"));
            Launcher.press(AppConfig.keyLSK);

            Launcher.edit(data, "settings.txt", "newest.version = 1.0.0", "newest.version = 1.1.0");
            Launcher.press(AppConfig.keyRSK);
            Thread.sleep(2000);
            assertEquals("http://mcool.carrier.example/download/mcool.jad", Launcher.requests.lastElement());
            assertNull(MIDletBridge.getMIDletContext(Launcher.midlet));
        }
        finally
        {
            server.stop();
        }
    }
}
