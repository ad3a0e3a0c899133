package unnamed;

import java.util.TimerTask;

/**
 * <code>SearchTask</code> puts the given text on the screen's busy page and shows it.
 */
final class SearchTask extends TimerTask {

    private final String text;
    private final ScreenCanvas screen;

    SearchTask(ScreenCanvas s, String q) {
        screen = s;
        text = q;
    }

    public final void run() {
        ScreenCanvas.transientPageOf(screen).setHint(text);
        screen.addPage(ScreenCanvas.transientPageOf(screen));
    }
}
