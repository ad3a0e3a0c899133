package msn;

import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * Text box for user input that uses the listener's back and edit commands.
 *
 */
public final class InputBox extends TextBox implements Runnable {

    private MessageItem listener;
    /**
     * If the box is never shown, cancel() must be called to end the polling thread.
     */
    private boolean cancelled = false;
    private boolean shown = false;

    public InputBox(MessageItem arg, String title, String text, int size, int constraints) {
        super(title, text, size, constraints);
        listener = arg;
        setCommandListener(listener);
        addCommand(listener.getBackCommand());
        addCommand(listener.getEditCommand());
        new Thread(this).start();
    }

    public final void cancel() {
        cancelled = true;
    }

    public final void run() {
        // wait until the box is shown or cancelled
        do {
            if (cancelled) {
                return;
            }
        } while (!isShown());
        if (shown) {
            listener.commandAction(listener.getEditCommand(), this);
        }
        shown = true;
    }
}
