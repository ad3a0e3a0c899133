package launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

import unnamed.AppConfig;

/**
 * A link service shows its hint with "Read more" (its link is the service host's
 * page for its id, an http link), then hands that link to platformRequest.
 */
public class OnlineLinkTest
{
    @Test
    public void openLinkService() throws Exception
    {
        standin.StandInServer server = Launcher.serve(new File("stubs/data"));
        try
        {
            Launcher.startOnline();
            Launcher.focus("News");
            Launcher.press(AppConfig.keyFire);
            assertEquals("Read more", Launcher.leftLabel());
            assertTrue(Launcher.message().startsWith("Read today's news"));
            Launcher.press(AppConfig.keyLSK);
            Thread.sleep(500);
            assertEquals("http://mcool.carrier.example/servlet/Service?id=2", Launcher.requests.lastElement());
        }
        finally
        {
            server.stop();
        }
    }
}
