/*
 * A background thread, started by its own constructor, that loops until shutdown. While the
 * owner's state is 2 and its socket is open, it calls sendPendingRequest once idleTimeout has
 * passed since the last send. It calls connectAndLogin when requestSend has flagged a send, or,
 * while sending is enabled, when the owner is running with a closed socket in state 0. Between
 * passes it waits on a private lock for up to pollInterval ms, and shutdown and requestSend notify
 * that lock to cut the wait short.
 */
package unnamed;

public final class FlushThread extends Thread {

    private static boolean enabled = false;
    private volatile long lastActivity = 0L;
    private boolean stopRequested = false;
    private int idleTimeout = 120000; // time before a pending request is sent
    private int pollInterval = 15000; // time to wait between checks
    private MspSession owner;

    private Object lock;
    private volatile boolean running = false;
    private boolean sendPending = false;

    /**
     * The thread starts here, so run may call into owner before the caller of this constructor
     * goes on.
     */
    protected FlushThread(MspSession owner) {

        this.owner = owner;
        lock = new Object();

        this.start();
    }

    public final boolean isRunning() {

        return running;
    }

    protected final void shutdown() {

        // Waking the thread lets the loop see the flag at once instead of after up to
        // pollInterval.
        stopRequested = true;
        wakeUp();
    }


    public static boolean isEnabled() {

        return enabled;
    }

    private void wakeUp() {

        synchronized (lock) {
            lock.notifyAll();
        }
    }

    public final void run() {

        long now;
        long premium;

        while (!stopRequested) {

            // 2 is the online state
            if (2 == owner.getState() && owner.isSocketOpen()) {

                premium = 0;
                now = System.currentTimeMillis();

                // lastActivity starts at 0, so the first online pass sends straight away; after
                // that, at most once per 120000 ms.
                if (now - lastActivity >= idleTimeout) {

                    owner.sendPendingRequest();
                    lastActivity = now;
                }
            }

            if (enabled) { //user's wish
                if (sendPending) {

                    owner.connectAndLogin(enabled, running);

                    sendPending = false;

                } else if (running && !owner.isSocketOpen() && owner.getState() == 0) {

                    owner.connectAndLogin(enabled, running);
                }

            } else if (sendPending) {

                owner.connectAndLogin(enabled, running);
                sendPending = false;
            }

            /*
             * Wait for a user generated stimuli
             */
            synchronized (lock) {

                try {

                    // Ends on notifyAll from wakeUp or after 15000 ms; an interrupt is ignored and
                    // the loop checks stopRequested again.
                    lock.wait(pollInterval);

                } catch (InterruptedException e) {
                }
            }
        }
    }

    public final void setRunning(boolean running) {

        this.running = running;
    }

    public static void setEnabled(boolean enabled) {

        // Retries are enabled unless the flag stays true: true to true skips the call, every other
        // change makes it.
        if (!FlushThread.enabled || !enabled) {

            MspSession.enableRetries(true);
        }

        FlushThread.enabled = enabled;
    }

    public final void requestSend(boolean connected) {

        sendPending = true;

        wakeUp();
    }
}
