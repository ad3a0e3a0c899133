package launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.zenvilor.micro.mcool.LauncherMIDlet;

import support.Emulator;
import unnamed.AppConfig;
import unnamed.LayeredCanvas;
import unnamed.Preferences;

/**
 * The splash with its slogan, then the first-run disclaimer, which clears the
 * firsttime setting.
 */
public class LauncherStartTest
{
    @Test
    public void splashThenFirstRunDisclaimer() throws Exception
    {
        LauncherMIDlet midlet = (LauncherMIDlet) Emulator.start("com.zenvilor.micro.mcool.LauncherMIDlet");
        Launcher.midlet = midlet;
        assertTrue(Emulator.waitFor(midlet, LayeredCanvas.class, 3000) instanceof LayeredCanvas);
        assertNotNull(Launcher.field(midlet.mainEngine, "splashSprite"));
        assertNotNull(Launcher.field(midlet.mainEngine, "sloganSprite"));

        Launcher.waitForLeftLabel("OK", 8000);
        assertNull(Launcher.field(midlet.mainEngine, "splashSprite"));
        assertTrue(Launcher.message().startsWith("This application uses"));
        Launcher.press(AppConfig.keyLSK);
        // on the first start autoConnect follows with the go-online dialog
        Launcher.waitForLeftLabel("Sign in", 3000);
        assertEquals("Sign in", Launcher.leftLabel());
        assertFalse(((Preferences) Launcher.field(midlet.mainEngine, "settings")).getBoolean("firsttime", true));
    }
}
