package launcher;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

import support.Emulator;
import unnamed.AppConfig;
import unnamed.AppManager;
import unnamed.SplashCanvas;

/**
 * Opening the messenger entry (type B) shuts the engine down and starts the
 * messenger client, AppManager, whose splash shows.
 */
public class OnlineMessengerTest
{
    @Test
    public void messengerEntryStartsTheClient() throws Exception
    {
        standin.StandInServer server = Launcher.serve(new File("stubs/data"));
        try
        {
            Launcher.startOnline();
            Launcher.focus("Messenger");
            Launcher.press(AppConfig.keyFire);
            assertNull(Launcher.midlet.mainEngine);
            assertNotNull(Launcher.midlet.msnClient);
            assertSame(Launcher.midlet, AppManager.midlet);
            assertTrue(Emulator.waitFor(Launcher.midlet, SplashCanvas.class, 2000) instanceof SplashCanvas);
        }
        finally
        {
            server.stop();
        }
    }
}
