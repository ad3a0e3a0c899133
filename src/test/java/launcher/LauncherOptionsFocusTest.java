package launcher;

import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import org.junit.Test;

import support.Emulator;
import unnamed.AppConfig;

/**
 * The options popup shows its focused entry, so down moves what is seen.
 */
public class LauncherOptionsFocusTest
{
    @Test
    public void downMovesTheShownFocus() throws Exception
    {
        Launcher.startOffline();
        Launcher.press(AppConfig.keyLSK);
        int[] before = Emulator.screen(Launcher.midlet);
        Launcher.press(AppConfig.keyDown);
        assertFalse(Arrays.equals(before, Emulator.screen(Launcher.midlet)));
    }
}
