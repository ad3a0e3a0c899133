/*
 * Runs the launch sequence. showSplash shows a SplashCanvas and schedules a SplashTask for two
 * seconds later. start cancels any pending splash timer, loads the selected language and builds
 * the screens through a new RecordStorage kept in a static field. The static running flag, set by
 * start, blocks later splashes. It also lets stop act only once: stop calls restartEngine on the
 * midlet and then drops the static midlet reference.
 */
package unnamed;

import com.zenvilor.micro.mcool.LauncherMIDlet;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;

public final class AppManager {
    public static RecordStorage game;
    private static boolean running = false;
    public static LauncherMIDlet midlet;
    private SplashCanvas gameCanvas;
    private Timer splashTimer;

    public AppManager(LauncherMIDlet midlet) {
        AppManager.midlet = midlet;
    }

    public final void start() {
        // Cancelling the timer first discards the scheduled splash task if it has not fired yet,
        // so it cannot run after start.
        if (this.splashTimer != null) {
            this.splashTimer.cancel();
            this.splashTimer = null;
        }
        LanguageStrings.loadLanguage(LanguageStrings.getSelectedLanguage());
        System.currentTimeMillis();
        AppManager.running = true;
        AppManager.game = new RecordStorage();
        AppManager.game.initScreens();
        System.currentTimeMillis();
    }

    public static void stop() {
        if (AppManager.running) {
            AppManager.running = false;
            AppManager.midlet.restartEngine();
            AppManager.midlet = null;
        }
    }

    public final void showSplash() {
        System.currentTimeMillis();
        // No splash is shown once the app is running, or again while its timer is pending.
        if (AppManager.running || this.splashTimer != null) {
            return;
        }
        AppUtil.init(AppManager.midlet);
        LanguageStrings.loadUiLabels(0);
        this.gameCanvas = new SplashCanvas();
        AppUtil.getDisplay().setCurrent(this.gameCanvas);
        ((Canvas) this.gameCanvas).repaint();
        ((Canvas) this.gameCanvas).serviceRepaints();
        this.splashTimer = new Timer();
        this.splashTimer.schedule(new SplashTask(this), 2000L);
    }
}
