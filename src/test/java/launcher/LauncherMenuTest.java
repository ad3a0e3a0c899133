package launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import unnamed.AppConfig;
import unnamed.ChoiceList;

/**
 * Offline, the menu holds the services shipped in the resources. Right/6 and
 * left/4 move with the label in the status bar; fire opens a group's members, and moving on
 * closes them.
 */
public class LauncherMenuTest
{
    @Test
    public void browseServicesAndGroup() throws Exception
    {
        Launcher.startOffline();
        assertEquals(Arrays.asList("Messenger", "mCool", "More"), Launcher.labels());
        assertEquals("Messenger", Launcher.status());
        Launcher.press(AppConfig.keyRight);
        assertEquals("mCool", Launcher.status());
        Launcher.press(54);
        assertEquals("More", Launcher.status());

        Launcher.press(AppConfig.keyFire);
        ChoiceList group = (ChoiceList) Launcher.field(Launcher.engine(), "subMenu");
        assertTrue(group.active);
        assertEquals(2, group.size());
        assertEquals("Flash", group.getItem(0).getDisplayName());

        Launcher.press(52);
        assertFalse(group.active);
        assertEquals("mCool", Launcher.status());
    }
}
