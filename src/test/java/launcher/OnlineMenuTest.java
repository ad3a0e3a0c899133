package launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.util.Arrays;
import java.util.Enumeration;

import org.junit.Test;

import unnamed.CoolServiceLoader;
import unnamed.Item2;

/**
 * The menu shows the stand-in's services in its order, with the hex icons it
 * sends; a later start with the stand-in stopped shows the cached list.
 */
public class OnlineMenuTest
{
    @Test
    public void serverListThenCachedList() throws Exception
    {
        standin.StandInServer server = Launcher.serve(new File("stubs/data"));
        Launcher.startOnline();
        assertEquals(Arrays.asList("Messenger", "News", "Games", "Hotline"), Launcher.labels());
        Enumeration entries = ((CoolServiceLoader) Launcher.field(Launcher.engine(), "feed")).entries();
        while (entries.hasMoreElements()) assertNotNull(((Item2) entries.nextElement()).icon);
        server.stop();

        Launcher.midlet.restartEngine();
        Thread.sleep(4000);
        assertEquals(Arrays.asList("Messenger", "News", "Games", "Hotline"), Launcher.labels());
        assertEquals("Messenger", Launcher.status());
    }
}
