package launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import support.Emulator;
import unnamed.AppConfig;
import unnamed.TextLabel;

/**
 * The left soft key's options, also opened by a tap on their label. About shows name, version,
 * language, copyright, vendor and disclaimer; Check update offline asks to go online first; Exit
 * quits.
 */
public class LauncherOptionsTest
{
    @Test
    public void aboutCheckUpdateExit() throws Exception
    {
        Launcher.startOffline();
        // a tap on the middle of the label: getHeight2 is its width here, getWidth2 its height
        TextLabel label = (TextLabel) Launcher.field(Launcher.engine(), "okButton");
        Emulator.tap(Launcher.midlet, label.posX + label.getHeight2() / 2, label.posY + label.getWidth2() / 2);
        Thread.sleep(600);
        assertEquals("Select", Launcher.leftLabel());
        Launcher.press(AppConfig.keyDown);
        Launcher.press(AppConfig.keyLSK);
        Launcher.waitForLeftLabel("OK", 2000);
        String about = Launcher.message();
        assertTrue(about, about.startsWith("Name: mCool"));
        assertTrue(about, about.indexOf("1.0.0 en") > 0);
        assertTrue(about, about.indexOf("Copyright") > 0);
        assertTrue(about, about.indexOf("2007 Zenvilor") > 0);
        assertTrue(about, about.indexOf("This application uses") > 0);
        Launcher.press(AppConfig.keyLSK);

        Launcher.waitForLeftLabel("Options", 2000);
        Launcher.press(AppConfig.keyLSK);
        Launcher.press(AppConfig.keyDown);
        Launcher.press(AppConfig.keyLSK);
        Launcher.waitForLeftLabel("Sign in", 2000);
        assertEquals("Sign in", Launcher.leftLabel());
        Launcher.press(AppConfig.keyRSK);

        Launcher.waitForLeftLabel("Options", 2000);
        Launcher.press(AppConfig.keyLSK);
        Launcher.press(AppConfig.keyDown);
        Launcher.press(AppConfig.keyLSK);
        Thread.sleep(1000);
        assertNull(Launcher.midlet.mainEngine);
    }
}
