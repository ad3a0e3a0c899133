package app.messaging;

import java.util.TimerTask;

final class TickTask extends TimerTask {

    private MsnMIDlet app;

    /**
     * Create a new <code>TickTask</code> instance attached to the given
     * <code>MsnMIDlet</code> instance */
    public TickTask(MsnMIDlet app) {
        super();
        this.app = app;
    }

    /**
     * This method is called by the timer for each scheduled timer
     * event and forwards it to the <code>MsnMIDlet</code> instance. */
    public final void run() {
        app.onTimer();
    }
}
