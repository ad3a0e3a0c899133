package launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

import unnamed.AppConfig;

/**
 * After a sync whose notice requires it, the subscribe dialog opens the subscribe
 * link.
 */
public class OnlineSubscribeTest
{
    @Test
    public void subscribeNoticeOpensLink() throws Exception
    {
        File data = Launcher.copyData();
        Launcher.edit(data, "settings.txt", "subscribe.enabled = auto", "subscribe.enabled = TRUE");
        standin.StandInServer server = Launcher.serve(data);
        try
        {
            Launcher.startOnline();
            Launcher.waitForLeftLabel("Read more", 2000);
            assertTrue(Launcher.message().startsWith("This service needs"));
            Launcher.press(AppConfig.keyLSK);
            Thread.sleep(500);
            assertEquals("http://mcool.carrier.example/subscribe", Launcher.requests.lastElement());
        }
        finally
        {
            server.stop();
        }
    }
}
