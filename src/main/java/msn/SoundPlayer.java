/*
 * Plays the typing sound on a background thread. start creates a thread that runs run, which loads
 * the first resource as a WAV player with one loop, publishes it to the shared player field under
 * the static lock, realizes it at full volume and starts it, then waits until stopped. A later
 * start while that thread exists just restarts the existing player. stop closes the player under
 * the lock, sets the stopped flag, wakes the waiting thread and clears the thread reference, so
 * the next start builds a new thread and player.
 */
package msn;

import java.io.InputStream;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 *
 * SoundPlayer is the class that holds all audio data, plays audio, and stops
 * audio playing
 */
public final class SoundPlayer implements Runnable {

    private final String[] resourcePaths = {"/res/type.wav", "/res/type.wav"};
    private static Object lock = new Object();
    private int loopCount;
    private int position;
    private boolean stopped;
    private Player player;
    private Thread thread;
    /**
     * WAV file mime type
     */
    private String[] mimeTypes = {"audio/x-wav", "audio/x-wav"};

    /**
     * Stop all audio
     */
    public final void stop() {
        synchronized (lock) {
            if (null != player) {
                player.close();
                player = null;
            }
            stopped = true;
            lock.notifyAll();
        }
        thread = null;
    }

    /**
     * Plays the typing sound if sound is enabled; the effect argument is not used
     * @param effect
     */
    public final void start(final int effect) {
        // A zero setting turns start into a no-op, so no thread or player is created.
        if (Base64.soundEnabled == 0) {
            return;
        }
        position = 0;
        loopCount = 1;
        if (null == thread) {
            thread = new Thread(this);
            stopped = false;
            thread.start();
        } else if (null != player) {
            try {
                player.start();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * run audio thread
     */
    public final void run() {
        if (player == null) {
            Player p = null;
            try {
                try {
                    InputStream stream = this.getClass().getResourceAsStream(resourcePaths[0]);
                    p = Manager.createPlayer(stream, mimeTypes[0]);
                    p.setLoopCount(loopCount);
                } catch (Exception e) {
                    if (p != null) {
                        p.close();
                        p = null;
                    }
                }
                // If stop ran while the player was being built, the new player is closed here
                // instead of stored, so it cannot start playing after stop.
                synchronized (lock) {
                    if (stopped) {
                        if (p != null) {
                            p.close();
                        }
                        return;
                    }
                    player = p;
                }
                p.realize();
                VolumeControl volume = (VolumeControl) p.getControl("VolumeControl");
                if (null != volume) {
                    volume.setLevel(100);
                }

                p.start();
            } catch (Exception ex) {
            }
        }
        // Keeps the thread alive until stop; notifyAll from stop ends the 100 ms wait early.
        while (stopped == false) {
            try {
                synchronized (lock) {
                    lock.wait(100);
                }
            } catch (Exception ex) {
            }
        }
    }
} //----end class SoundPlayer
