/*
 * Plays one of two bundled MIDI resources through the MIDP media API. playTrack, gated on
 * RecordStorage.quinaryStatus being non-zero, picks the track; with no worker thread, a new thread
 * builds, realizes and starts a Player, then polls every 100 ms until stopRequested is set or the
 * thread field stops pointing to it. Switching tracks first calls stopPlayer, which sets the stop
 * flag, clears the thread field and closes the Player, so a fresh thread starts.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class MidiPlayer implements Runnable {
    public int loopCount;
    private Player player;
    private volatile Thread thread;
    private boolean stopRequested;
    public int trackIndex;
    /**
     * Indexed by trackIndex in parallel with midiPaths; only indexes 0 and 1 exist, which is why
     * playTrack rejects anything else.
     */
    public static final String[] mimeTypes = new String[]{"audio/midi", "audio/midi"};
    private static final String[] midiPaths = new String[]{"/res/new_msg.mid", "/res/friend_online.mid"};

    public MidiPlayer() {
    }

    private void createPlayer() {
        try {
            InputStream inputStream = this.getClass().getResourceAsStream(midiPaths[this.trackIndex]);
            this.player = Manager.createPlayer(inputStream, mimeTypes[this.trackIndex]);
            this.player.setLoopCount(this.loopCount);
        } catch (Exception e) {
            if (this.player != null) {
                this.player.close();
                this.player = null;
            }
        }
    }

    private void startThread() {
        this.thread = new Thread(this);
        this.stopRequested = false;
        this.thread.start();
    }

    public final void playTrack(int trackIndex) {
        if (trackIndex >= 0 && trackIndex < 2 && RecordStorage.quinaryStatus != 0) {
            if (trackIndex != this.trackIndex) {
                this.stopPlayer();
            }

            this.trackIndex = trackIndex;
            // The loop count is applied only when createPlayer builds a new Player; replaying the
            // same track through start() keeps the old Player.
            this.loopCount = 1;
            if (this.thread == null) {
                this.startThread();
            } else if (this.player != null) {
                try {
                    this.player.start();
                } catch (Exception e) {
                }
            }

        }
    }

    public final void run() {
        if (this.player == null) {
            try {
                this.createPlayer();
                this.player.realize();
                this.player.start();
            } catch (Exception e) {
            }
        }

        while(!this.stopRequested && this.thread == Thread.currentThread()) {
            try {
                Thread.sleep(100L);
            } catch (Exception e) {
            }
        }

    }

    private void stopPlayer() {
        try {
            this.stopRequested = true;
            this.thread = null;
            // The pause matches run's 100 ms poll so the worker can see the cleared fields before
            // the Player is closed.
            Thread.sleep(100L);
            if (this.player != null) {
                this.player.close();
                this.player = null;
            }
        } catch (Exception e) {
        }

    }
}
