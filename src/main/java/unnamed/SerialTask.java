/*
 * Asks the display to run the screen serially on each timer tick, but only while the screen is
 * visible.
 */
package unnamed;

import java.util.TimerTask;

final class SerialTask extends TimerTask {

    private final ScreenCanvas screen;

    SerialTask(ScreenCanvas s) {
        screen = s;
    }

    public final void run() {
        if (ScreenCanvas.isVisible(screen)) {
            ScreenCanvas.displayOf(screen).callSerially(screen);
        }
    }
}
