package unnamed;

import java.util.TimerTask;

/**
 * <code>SearchTask</code> fills the dictionary page from the given text and shows it.
 */
final class SearchTask extends TimerTask {

    private final String text;
    private final ScreenCanvas screen;

    SearchTask(ScreenCanvas s, String q) {
        screen = s;
        text = q;
    }

    /**
     * Parses on the timer thread. The page is handed to the screen only after the parse finishes.
     */
    public final void run() {
        ScreenCanvas.transientPageOf(screen).search(text);
        screen.handleItem(ScreenCanvas.transientPageOf(screen));
    }
}
