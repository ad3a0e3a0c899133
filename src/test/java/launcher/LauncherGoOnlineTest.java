package launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import unnamed.AppConfig;
import unnamed.ChoiceList;

/**
 * An online-only action while offline (opening the messenger) asks to go online;
 * Cancel leaves the menu as it was.
 */
public class LauncherGoOnlineTest
{
    @Test
    public void onlineOnlyActionAsksToGoOnline() throws Exception
    {
        Launcher.startOffline();
        ChoiceList menu = (ChoiceList) Launcher.field(Launcher.engine(), "navMenu");
        assertEquals("Messenger", Launcher.status());
        Launcher.press(AppConfig.keyFire);
        Launcher.waitForLeftLabel("Sign in", 2000);
        assertEquals("Sign in", Launcher.leftLabel());
        assertEquals("Cancel", Launcher.rightLabel());

        Launcher.press(AppConfig.keyRSK);
        Launcher.waitForLeftLabel("Options", 2000);
        assertFalse(Launcher.online());
        assertEquals(0, menu.focusIndex);
        assertEquals("Messenger", Launcher.status());
        assertEquals(6, menu.size());
    }
}
