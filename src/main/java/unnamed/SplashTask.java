package unnamed;

import java.util.TimerTask;
/**
 * Ends the splash: starts the application once the splash delay has passed.
 */
final class SplashTask extends TimerTask {

    private AppManager manager;

    public SplashTask(AppManager inst) {
        manager = inst;
    }

    public final void run() {
        // Runs on the Timer thread once the 2-second splash delay has passed.
        manager.start();
    }
}
