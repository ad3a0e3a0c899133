package launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;

import org.junit.Test;
import org.microemu.MIDletBridge;

import support.Emulator;
import unnamed.AppConfig;
import unnamed.LayeredCanvas;
import unnamed.MainScreen;

/**
 * The sign-in's error path: signing in with the stand-in stopped is an
 * engine error; it shows LauncherMIDlet's "Error!" alert, whose other command (the alert's
 * dismiss) starts a new engine and whose Exit quits.
 */
public class LauncherErrorTest
{
    @Test
    public void errorAlertRestartsEngine() throws Exception
    {
        Launcher.serve(new File("stubs/data")).stop();
        Launcher.start();
        MainScreen engine = Launcher.midlet.mainEngine;
        Launcher.press(AppConfig.keyLSK);
        Alert alert = (Alert) Emulator.waitFor(Launcher.midlet, Alert.class, 5000);
        assertEquals("Error!", alert.getTitle());
        assertTrue(alert.getString(), alert.getString().indexOf("ConnectException") > 0);

        Launcher.midlet.commandAction(Alert.DISMISS_COMMAND, alert);
        assertNotSame(engine, Launcher.midlet.mainEngine);
        assertTrue(Emulator.waitFor(Launcher.midlet, LayeredCanvas.class, 2000) instanceof LayeredCanvas);

        Launcher.midlet.mainEngine.onError(new RuntimeException("again"), "again");
        alert = (Alert) Emulator.waitFor(Launcher.midlet, Alert.class, 2000);
        Launcher.midlet.commandAction(new Command("Exit", Command.EXIT, 0), alert);
        // the MIDlet is destroyed: its context is gone
        assertNull(MIDletBridge.getMIDletContext(Launcher.midlet));
    }
}
