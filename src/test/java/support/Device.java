package support;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;

/**
 * Test support (not a test): another copy of the program on its own phone (support.Phone's main
 * in its own JVM, the emulator runs one MIDlet a JVM), with its record store in files under the
 * given home, opened at the messenger's account list. A second account signs in here, and a
 * start on the same home is a restart of the program.
 */
public final class Device
{
    private final Process process;
    private final BufferedReader out;
    private final PrintStream in;

    public Device(int port, File home) throws Exception
    {
        process = new ProcessBuilder("java", "-Djava.awt.headless=true", "-Duser.home=" + home,
                "-cp", System.getProperty("java.class.path"), "support.Phone", String.valueOf(port))
                .redirectErrorStream(true).start();
        out = new BufferedReader(new InputStreamReader(process.getInputStream()));
        in = new PrintStream(process.getOutputStream(), true);
        String ready = answer();
        if (!"ready".equals(ready)) throw new IllegalStateException("the second phone did not start: " + ready);
    }

    /** Sends a line (key CODE | menu LABEL | command LABEL | type ITEM TEXT | choose ITEM ROW |
     * wait TEXT | screen) and returns the phone's answer: the screen's text, lines joined by '|'. */
    public String send(String line) throws Exception
    {
        in.println(line);
        return answer();
    }

    private String answer() throws Exception
    {
        String line;
        while ((line = out.readLine()) != null) {
            if (line.startsWith("PHONE ")) return line.substring(6);
        }
        throw new IllegalStateException("the second phone stopped");
    }

    public void quit() throws Exception
    {
        in.println("quit");
        process.waitFor();
    }
}
