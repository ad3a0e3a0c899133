/*
 * Runs the MIDlet lifecycle. startApp shows a SplashCanvas and schedules a StartupTask two seconds
 * later; that task calls startMainScreen, which loads the strings and builds MainScreen around the
 * same canvas. The started flag stops later startApp calls from rebuilding the screens and lets
 * shutdown run only once.
 */
package msn;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

/**
 * Midlet main entry. Starts up the application.
 *
 */
public class MsnMIDlet extends MIDlet {
    private static MainScreen mainScreen = null;
    private static boolean started = false;
    /**
     * Set by the constructor, passed to AppUtil.initialize and used by the static shutdown, which
     * clears it.
     */
    public static MsnMIDlet instance = null;
    private Timer splashTimer = null;
    private SplashCanvas chatCanvas;

    public MsnMIDlet() {
        instance = this;
    }

    /**
     * Create the main screen.
     */
    public void startMainScreen() {
        // Cancelling stops the timer's thread; the one-shot task has already fired by the time
        // StartupTask calls this method.
        if (null != splashTimer) {
            splashTimer.cancel();
            splashTimer = null;
        }
        LanguageResources.loadAllStrings(LanguageResources.getLanguage());
        started = true;
        mainScreen = new MainScreen();
        mainScreen.setCanvas(chatCanvas);
    }

    /**
     * @see javax.microedition.midlet.MIDlet#destroyApp(boolean)
     */
    public void destroyApp(boolean arg0) {
        if (null != mainScreen) {
            if (null != MainScreen.chatController) {
                // Stats are saved only when elapsedMillis is non-zero.
                if (0 != MainScreen.chatController.elapsedMillis) {
                    MainScreen.chatController.saveStats();
                }
            }
            mainScreen.saveAll();
        }
        started = false;
    }

    public void pauseApp() {
    }

    /**
     * @see javax.microedition.midlet.MIDlet#destroyApp(boolean)
     */
    public static void shutdown() {
        // started is cleared first, so a second call, or a call made before startMainScreen, does
        // nothing.
        if (started) {
            started = false;
            instance.destroyApp(true);
            instance.notifyDestroyed();
            instance = null;
        }
    }

    /**
     * @see javax.microedition.midlet.MIDlet#startApp()
     */
    public void startApp() {
        // Once startMainScreen has set started, later calls, such as a resume after pauseApp,
        // return without rebuilding anything.
        if (started) {
            return;
        }
        AppUtil.initialize(instance);
        LanguageResources.loadUiLabels(0);
        chatCanvas = new SplashCanvas();
        AppUtil.getDisplay().setCurrent(chatCanvas);

        // Forces the splash to be drawn at once rather than waiting for the two-second task.
        chatCanvas.repaint();
        chatCanvas.serviceRepaints();
        splashTimer = new Timer();
        splashTimer.schedule(new StartupTask(this), 2000);//2 sec
    }
}
