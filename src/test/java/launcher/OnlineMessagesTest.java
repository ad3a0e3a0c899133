package launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

import unnamed.AppConfig;

/**
 * The stand-in's push messages: their count and the right soft key, each shown in
 * turn (read more / next, then call / cancel), and accepting one opens its link.
 */
public class OnlineMessagesTest
{
    @Test
    public void pushMessagesInTurn() throws Exception
    {
        standin.StandInServer server = Launcher.serve(new File("stubs/data"));
        try
        {
            Launcher.startOnline();
            assertEquals("Message", Launcher.rightLabel());
            assertEquals("2", ((unnamed.ScrollLabel) Launcher.field(Launcher.engine(), "countLabel")).text);

            Launcher.press(AppConfig.keyRSK);
            assertTrue(Launcher.message().startsWith("New: play chess"));
            assertEquals("Read more", Launcher.leftLabel());
            assertEquals("Next", Launcher.rightLabel());
            Launcher.press(AppConfig.keyRSK);
            Launcher.waitForLeftLabel("Call", 2000);
            assertTrue(Launcher.message().startsWith("Questions?"));
            assertEquals("Cancel", Launcher.rightLabel());
            Launcher.press(AppConfig.keyLSK);
            Thread.sleep(500);
            assertEquals("tel:0800000123", Launcher.requests.lastElement());
            assertEquals("0", ((unnamed.ScrollLabel) Launcher.field(Launcher.engine(), "countLabel")).text);
        }
        finally
        {
            server.stop();
        }
    }
}
