package launcher;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;

import unnamed.AppConfig;
import unnamed.ChoiceList;

/**
 * After the first sign-in replaces the shipped list (other icon sizes), moving the
 * focus past the last entry wraps to the first with the menu scrolled back to its start.
 */
public class OnlineMenuWrapTest
{
    @Test
    public void focusWrapsAfterFirstSignIn() throws Exception
    {
        standin.StandInServer server = Launcher.serve(new File("stubs/data"));
        try
        {
            Launcher.startOnline();
            ChoiceList menu = (ChoiceList) Launcher.field(Launcher.engine(), "navMenu");
            for (int i = 0; i < menu.size(); ++i) Launcher.press(AppConfig.keyRight);
            assertEquals("Messenger", Launcher.status());
            assertEquals(0, menu.scrollY);
        }
        finally
        {
            server.stop();
        }
    }
}
