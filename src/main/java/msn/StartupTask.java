/*
 * A TimerTask scheduled by MsnMIDlet.startApp; when it fires, it calls startMainScreen on the
 * timer thread.
 */
package msn;

import java.util.TimerTask;

/**
 * Starts the application
 *
 */
final class StartupTask extends TimerTask {

    private MsnMIDlet midlet;
    
    public StartupTask(MsnMIDlet inst) {
        midlet = inst;
    }
    
    /* (non-Javadoc)
     * @see java.util.TimerTask#run()
     */
    public final void run() {
        midlet.startMainScreen();
    }
}
