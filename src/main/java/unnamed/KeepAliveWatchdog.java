/*
 * Runs a background thread that watches an MsnSession for quiet spells. While the session is
 * connected and wake is not called, it waits 90 seconds, then calls requestContactList, then waits
 * 30 more seconds and calls stopWithReason(39). A call to wake sets state to 1 and notifies lock,
 * cutting any current wait short so the loop starts a fresh cycle. While the session is not
 * connected, the thread waits on lock with no timeout until it is notified.
 */
package unnamed;

public final class KeepAliveWatchdog extends Thread {
    private int firstWaitMs;
    private int secondWaitMs;
    private Object lock;
    private MsnSession target;
    private boolean stopped = false;
    /**
     * 2 means wake has not been called since the current pass began; wake sets 1, and run resets
     * it to 2 at the top of each pass.
     */
    private int state;

    public KeepAliveWatchdog(MsnSession msnSession) {
        this.firstWaitMs = 90000;
        this.secondWaitMs = 30000;
        this.target = msnSession;
        this.lock = new Object();
        this.state = 2;
        // The thread is started from the constructor, after every field it reads has been set.
        this.start();
    }

    public final void wake() {
        this.state = 1;
        synchronized(this.lock) {
            this.lock.notifyAll();
        }
    }

    public final void run() {
        while(!this.stopped) {
            this.state = 2;
            if(!this.target.isConnected()) {
                synchronized(this.lock) {
                    try {
                        this.lock.wait();
                    } catch(InterruptedException interruptedException) {
                    }
                }
            }

            // Checking state here skips the timed waits when wake was called during the untimed
            // wait above.
            if(this.target.isConnected() && this.state == 2) {
                synchronized(this.lock) {
                    try {
                        this.lock.wait((long)this.firstWaitMs);
                    } catch(InterruptedException interruptedException1) {
                    }
                }

                if(this.target.isConnected() && this.state == 2) {
                    this.target.requestContactList();
                    synchronized(this.lock) {
                        try {
                            this.lock.wait((long)this.secondWaitMs);
                        } catch(InterruptedException interruptedException2) {
                        }
                    }

                    // Reached only when neither timed wait was cut short by wake and the session
                    // still reports being connected.
                    if(this.target.isConnected() && this.state == 2) {
                        this.target.stopWithReason(39);
                    }
                }
            }
        }

    }
}
