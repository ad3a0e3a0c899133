package launcher;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;

import unnamed.AppConfig;

/**
 * Refresh (the right soft key's command once connected, with
 * no push message) syncs again: a service the stand-in marks deleted leaves the menu and a new one
 * appears.
 */
public class OnlineRefreshTest
{
    @Test
    public void refreshFollowsTheServer() throws Exception
    {
        File data = Launcher.copyData();
        Launcher.edit(data, "settings.txt", "\nmessage = ", "\n# message = ");
        standin.StandInServer server = Launcher.serve(data);
        try
        {
            Launcher.startOnline();
            assertEquals(Arrays.asList("Messenger", "News", "Games", "Hotline"), Launcher.labels());
            Launcher.edit(data, "services.txt", "tel:0800000123 |", "tel:0800000123 | | D");
            Launcher.edit(data, "services.txt", "6 | A | Hotline", "8 | A | Weather | Weather today | http://weather.carrier.example/ |\n6 | A | Hotline");

            Launcher.press(AppConfig.keyRSK);
            Thread.sleep(3000);
            assertEquals(Arrays.asList("Messenger", "News", "Games", "Weather"), Launcher.labels());
        }
        finally
        {
            server.stop();
        }
    }
}
