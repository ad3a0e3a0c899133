package session;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import unnamed.Contact;

/**
 * Test support (not a test): a second copy of the program, in its own JVM (the emulator starts one
 * MIDlet a JVM), signed in to the same stand-in as the test's own. It reads commands on stdin and
 * answers on stdout with lines starting "PEER ":
 *   signin EMAIL PASSWORD | status PRESENCE | see EMAIL | quit
 * Started with: java -cp <classpath> session.Peer PORT
 */
public final class Peer
{
    public static void main(String[] args) throws Exception
    {
        Messenger.open(Integer.parseInt(args[0]));
        System.out.println("PEER ready");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            String[] w = line.split(" ", 3);
            if (w[0].equals("signin")) {
                Messenger.signIn(w[1], w[2]);
                System.out.println("PEER signedin " + Messenger.signedIn(40000));
            } else if (w[0].equals("status")) {
                Messenger.setStatus(Byte.parseByte(w[1]));
                System.out.println("PEER ok");
            } else if (w[0].equals("see")) {
                Contact c = Messenger.contact(w[1]);
                System.out.println("PEER see " + (c == null ? "none" : c.presence + " " + c.getNickName()));
            } else if (w[0].equals("quit")) {
                break;
            }
        }
        System.exit(0);
    }

    private Peer() { }
}
