package launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

import unnamed.AppConfig;
import unnamed.ChoiceList;

/**
 * Opening the stand-in's group slides its members in as a sub-menu.
 */
public class OnlineGroupTest
{
    @Test
    public void groupMembersSlideIn() throws Exception
    {
        standin.StandInServer server = Launcher.serve(new File("stubs/data"));
        try
        {
            Launcher.startOnline();
            Launcher.focus("Games");
            Launcher.press(AppConfig.keyFire);
            ChoiceList members = (ChoiceList) Launcher.field(Launcher.engine(), "subMenu");
            assertTrue(members.active);
            assertEquals(2, members.size());
            assertEquals("Chess", members.getItem(0).getDisplayName());
            assertEquals("Puzzle", members.getItem(1).getDisplayName());
            assertEquals(0, members.posX);
            Launcher.press('8'); // the keypad's down and up, as in the other menus
            assertEquals(1, members.focusIndex);
            Launcher.press('2');
            assertEquals(0, members.focusIndex);
        }
        finally
        {
            server.stop();
        }
    }
}
