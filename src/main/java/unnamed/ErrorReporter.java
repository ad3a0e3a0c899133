/*
 * Shows error reports either as console lines, when debug mode is on, or as a modal error Alert on
 * the MIDlet's display. The reporting thread blocks in showAlert on a shared lock until any
 * command on the Alert calls commandAction, which notifies that lock. The Alert text is the
 * caller's info when non-empty, otherwise a message looked up by code in a table loaded once from
 * a UTF-8 resource, otherwise a generic message. Severity 15 is fatal and exits the application
 * once the Alert is dismissed.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Hashtable;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public final class ErrorReporter implements CommandListener
{
    private static ErrorReporter instance;

    private MainScreen app;

    /**
     * Captured at class load; log and error lines print milliseconds elapsed since then.
     */
    private final static long startTime = System.currentTimeMillis();

    private static boolean debugMode = false;

    private String errorTablePath;

    /**
     * Monitor shared by showAlert, which waits on it, and commandAction, which wakes it.
     */
    private Object lock = new Object();

    /**
     * Set before the first load attempt, so a failed load is not retried and errorMessages stays
     * null, which leads to the generic text.
     */
    private boolean errorTableLoaded;

    private static boolean logEnabled = false;

    private Hashtable errorMessages;

    /**
     * Any command on the error Alert, whichever it is, releases every thread blocked in showAlert.
     */
    public final void commandAction(Command c, Displayable s)
    {
        synchronized (this.lock)
        {
            this.lock.notifyAll();
        }

    }

    public static void setLogEnabled(boolean b)
    {
        logEnabled = b;

    }

    /**
     * Returns false in debug mode and when no instance exists; otherwise returns showError's
     * result.
     */
    private static boolean dispatchError(int severity,
                                         int code,
                                         String info,
                                         Exception cause,
                                         Object owner)
    {
        if (debugMode)
        {
           logError(severity, code, info, cause);
        }
        else if (instance != null)
        {
            return instance.showError(severity, code, info, cause, owner);
        }

        return false;
    }

    public static boolean reportError(int severity,
                                      String info,
                                      Exception cause,
                                      Object owner)
    {
        // Passes code -1, so with an empty info the table lookup uses key -1.
        return dispatchError(severity, -1, info, cause, owner);
    }

    /**
     * Returns true only when the application is not ready and nothing is shown; otherwise false.
     */
    private boolean showError(int severity, int code, String info,  Exception cause, Object owner)
    {
        boolean[] o = new boolean[1];
        o[0] = true;

        if (!this.app.isReady())
        {
            return o[0];
        }

        StringBuffer message;
        String title;

        if (info != null && info.length() > 0)
        {
        	 title="Error";
            message = new StringBuffer();
            message.append(info);
        }
        else
        {
            if (!this.errorTableLoaded)
            {
                this.errorTableLoaded = true;
                this.errorMessages = loadErrorTable(this.errorTablePath);
            }

            title = "Error: " + code;
            message = null;
            if (this.errorMessages != null)
            {
                // Table values are the StringBuffers stored by loadErrorTable, keyed by Integer
                // code.
                message = (StringBuffer) this.errorMessages.get(new Integer(code));
            }
            if (message == null)
            {
                message = new StringBuffer();
                // Severity 15 is the level levelName labels fatal, so it gets the quit wording.
                message.append(severity == 15
                                    ? "The application encounterd an error and needs to quit.\n"
                                    : "An unexpected error has occured.\n");
                message.append("If you continue to experience this problem, please contact SampleSoft.");
            }
        }

        try
        {
            Display d = Display.getDisplay(this.app.getMidlet());
            Displayable current = d.getCurrent();
            if (current != null)
            {
                // No alert is stacked on top of an error Alert.
                if (!(current instanceof Alert))
                {
                	showAlert(title, message.toString(), current);
                }else
                {
                    message.toString();
                }
            }else
            {
            	showAlert(title, message.toString(), null);
            }

        }
        catch (Exception e)
        {            
            // Any failure while showing the Alert ends the application.
            this.app.exitApp();
        }

        // Reached after showAlert returns, so a fatal error exits only once the user has dismissed
        // the Alert.
        if (severity == 15)
        {
          this.app.exitApp(); 
        }
        return false;
    }

    private static void logError(int serverity, int code, String info, Exception cause)
    {
        StringBuffer buff = new StringBuffer();
        // Example: 1200 ms after class load on thread main, severity 15 prints "<Error t:1200 in:
        // main  > [15:fatal]" followed by the message or error-code line.
        buff.append("<Error t:")
                .append(System.currentTimeMillis() - startTime)
                .append(" in: ")
                .append(Thread.currentThread().getName())
                .append("  > ")
                .append(levelName(serverity));
        if (info != null && info.length() > 0)
        {
            buff.append("\n msg: ").append(info);

        }
        else
        {
            buff.append("\n error code: ").append(code);
        }

        System.out.println(buff.toString());

        if (cause != null)
        {
            cause.printStackTrace();
        }

    }

    /**
     * Severity 3, for example, yields "[3:unknown error level]".
     */
    private static final String levelName(int severity)
    {
        String s;
        switch (severity)
        {
        case 15:
          s = "[15:fatal]";
          break;
        case 1:
         s = "[1:notify]";
         break;
        default:
            s = "[" + severity + ":unknown error level]";

        }

        return s;
    }

    /**
     * Returns null if the resource cannot be opened or read, if any key is not hexadecimal, or if
     * closing fails; a missing resource gives a null stream, which makes the reader constructor
     * throw and is caught below.
     */
    private Hashtable loadErrorTable(String path)
    {

        Hashtable errors = null;

        Reader r = null;

        try
        {
            InputStream in = this.getClass().getResourceAsStream(path);
            r = new InputStreamReader(in, "UTF-8");

            int idx = 0;
            errors = new Hashtable();

            // readEntry returns -1 only at end of stream, and the entry read in that same call is
            // still stored.
            do
            {
                // one hex key and its message per line
                StringBuffer key = new StringBuffer();
                StringBuffer value = new StringBuffer();

                idx = readEntry(key, value, r);

                // Without braces this if governs only the deleteCharAt line, so a key longer than
                // six characters loses its first character.
                if (key.length() > 6)


                key.deleteCharAt(0);
                
                // Empty keys, such as from a trailing newline at the end of the resource, are
                // skipped.
                if (key.length() > 0)
                {
                    // Keys are hexadecimal: "1A" is stored under 26.
                    Integer id = new Integer(Integer.parseInt(key.toString(), 16));
                    errors.put(id, value);
                }

            }
            while (idx != -1);

        }
        catch (Exception localException)
        {
            errors = null;
        }
        finally
        {
            if (r != null)
            {
                try
                {
                    r.close();
                }
                catch (IOException localIOException1)
                {
                    errors = null;
                }

            }
        }

        return errors;    
    }

    /**
     * A null string in debug mode falls through to the instance path instead of printing.
     */
    public static synchronized void log(String s)
    {
        if (!logEnabled)
        {
            return;
        }

        if ((debugMode) && (s != null))
        {
            System.out.print("<Log t: " + (System.currentTimeMillis() - startTime) + " in: " + Thread.currentThread().getName() + " > ");

            System.out.println(s);
            return;
        }

        if (instance != null)
        {
            instance.touchDisplay(s);
        }

    }

    private void touchDisplay(String s)
    {
        Display d = Display.getDisplay(this.app.getMidlet());
        Displayable current = d.getCurrent();
    }

    /**
     * Reads one entry: the key stops at a space, colon or end of stream, the value at a newline or
     * end of stream, and the last character read is returned so -1 signals the end. For "1A: Disk
     * full\n" the key is "1A" and the value " Disk full" with its leading space; a carriage return
     * before the newline stays in the value.
     */
    private static int readEntry(StringBuffer key, StringBuffer value, Reader r)
            throws IOException
    {
        int i = 0;
        int part = 0;
        do
        {
            i = r.read();
            if ((i == -1) || (i == 32) || (i == 58))
            {
                break;
            }
            key.append((char) i);
        }
        while (true);

        do
        {
            i = r.read();
            if ((i == -1) || (i == 10))
            {
                break;
            }
            value.append((char) i);
        }
        while (true);

        return i;
    }

    private void showAlert(String name, String body, Displayable current)
    {
        Alert log = new Alert(name, body, null, AlertType.ERROR);
        // -2 is Alert.FOREVER, so the Alert stays until a command is chosen.
        log.setTimeout(-2);
        // Routes the Alert's commands to commandAction, which releases the wait below.
        log.setCommandListener(this);

        if (current == null)
        {
            Display.getDisplay(this.app.getMidlet()).setCurrent(log);
        }
        else
        {
            Display.getDisplay(this.app.getMidlet()).setCurrent(log, current);
        }

        // Object.wait requires holding the lock's monitor, hence the synchronized block.
        synchronized (this.lock)
        {
            long t0 = System.currentTimeMillis();

            try
            {
                this.lock.wait();
            } catch (Exception e)
            {
                // An interrupted or failed wait ends the application.
                this.app.exitApp();
            }
        }
    }

    public static void setDebugMode(boolean on)
    {
        debugMode = on;
    }

}
