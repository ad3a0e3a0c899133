/*
 * Runs a thread that wakes every 15 seconds, or sooner when shutdown or setDirty call wakeUp. It
 * sends a presence request every two minutes while the session is in state 2 with an open socket.
 * It calls restart when dirty is set, or, while active, when a send is pending and the socket is
 * closed in state 0. active is static and shared by all instances.
 */
package xmsn.model;

/**
 * Background thread that periodically sends presence queries to keep the
 * connection alive and handles reconnection when needed.
 */
public final class KeepAlive extends Thread {
    private SessionManager connection;
    private volatile boolean sendPending;
    private boolean stopped;
    private int waitMillis;       // interval between checks (15s)
    private int nextActionTime;   // time threshold checked before a presence request (2 minutes)
    private boolean dirty;
    private volatile long lastSyncTime;
    private static boolean active = false;
    private Object lock;

    protected KeepAlive(SessionManager manager) {
        sendPending = false;
        stopped = false;
        waitMillis = 15000;
        nextActionTime = 120000;
        dirty = false;
        lastSyncTime = 0;
        connection = manager;
        lock = new Object();
        start();
    }

    /** Shuts down the keepalive thread. */
    protected final void shutdown() {
        stopped = true;
        wakeUp();
    }

    /** Wakes the thread if it is sleeping. */
    private void wakeUp() {
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    public final void run() {
        long l;
        do {
            if (stopped) {
                break;
            }
            // lastSyncTime starts at 0, so the first pass in state 2 with an open socket sends at
            // once.
            if (2 == connection.getState() && connection.isSocketOpen()
                    && (l = java.lang.System.currentTimeMillis()) - lastSyncTime >= nextActionTime) {
                connection.sendPresenceRequest();
                lastSyncTime = l;
            }
            // dirty is cleared after its restart, but the pending-send restart leaves sendPending
            // unchanged, so it repeats on every pass until another caller changes it or the state
            // moves off 0.
            if (active) {
                if (dirty) {
                    connection.restart(active, sendPending);
                    dirty = false;
                } else if (sendPending && !connection.isSocketOpen()
                        && connection.getState() == 0) {
                    connection.restart(active, sendPending);
                }
            } else if (dirty) {
                connection.restart(active, sendPending);
                dirty = false;
            }
            synchronized (lock) {
                try {
                    lock.wait(waitMillis);
                } catch (InterruptedException ignored) {
                }
            }
        } while (true);
    }

    public final void setSendPending(boolean pending) {
        sendPending = pending;
    }

    public final boolean isSendPending() {
        return sendPending;
    }

    /**
     * Calls setAutoRetry(true) on every call except when active stays true.
     */
    public static void setActive(boolean new_active) {
        if (active && new_active) {
            // no change
        } else {
            SessionManager.setAutoRetry(true);
        }
        active = new_active;
    }

    public static boolean isActive() {
        return active;
    }

    public final void setDirty(boolean new_dirty) {
        dirty = new_dirty;
        wakeUp();
    }
}
