package chat;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.lcdui.Command;

import session.Messenger;
import unnamed.AccountForm;
import unnamed.AppUtil;
import unnamed.ListView;

/**
 * Test support (not a test): the program's messenger driven through AccountForm, as the chat
 * tests' own account or, with main(), as a second account in its own JVM (the emulator starts one
 * MIDlet a JVM) reading commands on stdin and answering "PEER ..." lines:
 *   signin EMAIL PASSWORD | open EMAIL | say TEXT | close | slots | quit
 * The messenger is opened and signed in by session.Messenger (see there why finishDb is left out).
 */
public final class Client
{
    static AccountForm form;

    static AccountForm open(int port) throws Exception
    {
        form = Messenger.open(port);
        return form;
    }

    /** A key of the program's key map, run on the display's event thread as the canvas runs it. */
    static void key(final char code) throws Exception
    {
        serially(new Runnable() {
            public void run() { form.handleEvent(AppUtil.combineChars(code, (byte) 1), 0); }
        });
    }

    /** A form's command, on the display's event thread. */
    static void command(final Command command) throws Exception
    {
        serially(new Runnable() {
            public void run() { form.commandAction(command, form.canvas.form); }
        });
    }

    private static void serially(final Runnable action) throws Exception
    {
        final Throwable[] failure = new Throwable[1];
        final boolean[] done = new boolean[1];
        AppUtil.getDisplay().callSerially(new Runnable() {
            public void run() {
                try {
                    action.run();
                } catch (Throwable t) {
                    failure[0] = t;
                }
                synchronized (done) {
                    done[0] = true;
                    done.notifyAll();
                }
            }
        });
        synchronized (done) {
            if (!done[0]) done.wait(10000);
        }
        if (failure[0] instanceof Exception) throw (Exception) failure[0];
        if (failure[0] != null) throw (Error) failure[0];
        Thread.sleep(200);
    }

    static boolean signIn(String email, String password) throws Exception
    {
        Messenger.signIn(email, password);
        long end = System.currentTimeMillis() + 40000;
        while (form.accountManager.sessionState != 2 || form.currentState != 15) {
            if (System.currentTimeMillis() > end) return false;
            Thread.sleep(100);
        }
        return true;
    }

    /** Waits until the client shows a screen (AccountForm's state: 15 contacts, 20 chat, 31 accounts). */
    static boolean waitUntil(long millis, int state) throws Exception
    {
        long end = System.currentTimeMillis() + millis;
        while (form.currentState != state) {
            if (System.currentTimeMillis() > end) return false;
            Thread.sleep(100);
        }
        return true;
    }

    /** From the contact list: selects a contact's row and opens a conversation with it. */
    static void openChat(String email) throws Exception
    {
        if (form.currentState != 15) key('\u0005');
        int row = 0;
        while (!form.accounts[row].name.equals(email)) row++;
        ((ListView) Messenger.field(form, "canvasInfo")).setSelectedIndex(row);
        key('\u0006');
    }

    /** In the shown conversation: the edit form, its text, then the send key. */
    static void say(String text) throws Exception
    {
        key('I');
        form.canvas.firstTextField.setString(text);
        command(form.canvas.backCommand);
        key('H');
    }

    /** The shown conversation: asks to close it, then accepts the confirm. */
    static void close() throws Exception
    {
        key('\u0013');
        key('\u0403');
    }

    /**
     * Each used slot as "slot=name:line|line|" with symbol cells as "#id" (the id from the slot's
     * cell list).
     */
    static String slots() throws Exception
    {
        StringBuffer b = new StringBuffer();
        Object[] items = (Object[]) Messenger.field(form, "slotItems");
        Vector[] lines = (Vector[]) Messenger.field(form, "entryNames");
        Vector[] cells = (Vector[]) Messenger.field(form, "entryDetails");
        for (int i = 0; i < items.length; i++) {
            if (items[i] == null) continue;
            b.append(i).append('=').append(((unnamed.MessageQueue) items[i]).text).append(':');
            int cell = 0;
            for (int j = 0; lines[i] != null && j < lines[i].size(); j++) {
                String line = (String) lines[i].elementAt(j);
                for (int k = 0; k < line.length(); k++) {
                    if (line.charAt(k) == '\uffff') {
                        b.append('#').append(((Integer) cells[i].elementAt(cell++)).intValue() & 0xff);
                    } else if (line.charAt(k) >= ' ') {
                        b.append(line.charAt(k));
                    }
                }
                b.append('|');
            }
            b.append(' ');
        }
        return b.toString();
    }

    public static void main(String[] args) throws Exception
    {
        open(Integer.parseInt(args[0]));
        System.out.println("PEER ready");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            String[] w = line.split(" ", 3);
            if (w[0].equals("signin")) {
                System.out.println("PEER " + signIn(w[1], w[2]));
            } else if (w[0].equals("open")) {
                openChat(w[1]);
                System.out.println("PEER " + waitUntil(5000, 20));
            } else if (w[0].equals("say")) {
                say(line.substring(4));
                System.out.println("PEER ok");
            } else if (w[0].equals("close")) {
                close();
                System.out.println("PEER ok");
            } else if (w[0].equals("slots")) {
                System.out.println("PEER " + slots());
            } else if (w[0].equals("quit")) {
                break;
            }
        }
        System.exit(0);
    }

    private Client() { }
}
