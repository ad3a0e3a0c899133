package chat;

import session.Messenger;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

import standin.StandInServer;
import unnamed.AccountForm;
import unnamed.AppUtil;
import unnamed.Contact;
import unnamed.LanguageStrings;
import unnamed.ListView;
import unnamed.MenuCanvas;
import unnamed.MessageQueue;
import unnamed.MidiPlayer;

/**
 * Issue 7: the chat and contact jobs, one test a job, through AccountForm and MsnSession against
 * the stand-in: alice here, bob and carol in two more copies of the program (Client.main, each in
 * its own JVM).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ChatJobsTest
{
    private static StandInServer server;
    private static AccountForm form;
    private static Peer bob;
    private static Peer carol;

    /** A second copy of the program, signed in as another account. */
    private static final class Peer
    {
        final Process process;
        final PrintStream in;
        final Vector lines = new Vector();

        Peer() throws Exception
        {
            java.io.File home = java.io.File.createTempFile("peer", ""); // its own record stores
            home.delete();
            home.mkdirs();
            process = new ProcessBuilder("java", "-Djava.awt.headless=true", "-Duser.home=" + home, "-cp",
                    System.getProperty("java.class.path"), "chat.Client", String.valueOf(server.getPort()))
                    .redirectErrorStream(true).start();
            in = new PrintStream(process.getOutputStream(), true);
            final BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
            Thread t = new Thread() {
                public void run() {
                    try {
                        for (String line; (line = out.readLine()) != null; ) {
                            if (line.startsWith("PEER ")) lines.addElement(line.substring(5));
                        }
                    } catch (Exception e) { }
                }
            };
            t.setDaemon(true);
            t.start();
        }

        String ask(String command) throws Exception
        {
            if (command != null) {
                lines.removeAllElements();
                in.println(command);
            }
            long end = System.currentTimeMillis() + 60000;
            while (lines.isEmpty() && System.currentTimeMillis() < end) Thread.sleep(100);
            return lines.isEmpty() ? null : (String) lines.elementAt(0);
        }

        /** Waits until the peer's conversations show the text. */
        boolean sees(String text) throws Exception
        {
            long end = System.currentTimeMillis() + 15000;
            while (System.currentTimeMillis() < end) {
                if (ask("slots").indexOf(text) >= 0) return true;
                Thread.sleep(300);
            }
            return false;
        }
    }

    @BeforeClass
    public static void start() throws Exception
    {
        server = StandInServer.start(0, new java.io.File("stubs/data"));
        bob = new Peer();
        carol = new Peer();
        form = Client.open(server.getPort());
        assertEquals("ready", bob.ask(null));
        assertEquals("ready", carol.ask(null));
        assertEquals("true", bob.ask("signin bob@example.com bob123"));
        assertEquals("true", carol.ask("signin carol@example.net carol123"));
        assertTrue(Client.signIn("alice@example.com", "alice123"));
    }

    @AfterClass
    public static void stop() throws Exception
    {
        bob.process.destroy();
        carol.process.destroy();
        server.stop();
    }

    private static boolean aliceSees(String text) throws Exception
    {
        for (int i = 0; i < 100 && Client.slots().indexOf(text) < 0; i++) Thread.sleep(100);
        return Client.slots().indexOf(text) >= 0;
    }

    private static int slotOf(String name) throws Exception
    {
        Object[] items = (Object[]) Messenger.field(form, "slotItems");
        for (int i = 0; i < items.length; i++) {
            if (items[i] != null && ((MessageQueue) items[i]).text.equals(name)) return i;
        }
        return -1;
    }

    @Test
    public void a_openAConversationAndSendText() throws Exception
    {
        Client.openChat("bob@example.com");
        assertTrue(Client.waitUntil(5000, 20));
        assertEquals("[Bob]", form.canvas.headerText);
        Client.say("hello bob");
        assertTrue(Client.slots().startsWith("0=bob@example.com:Alice says:|hello bob|"));
        assertTrue(bob.sees("Alice says:|hello bob|"));
    }

    @Test
    public void b_severalConversationsUnreadMarksAndTheLengthCut() throws Exception
    {
        Client.openChat("carol@example.net"); // texts wait for the open's answer, then go in order
        Client.say("one");
        Client.say("two");
        assertTrue(carol.sees("Alice says:|one|Alice says:|two|"));
        int bobSlot = slotOf("bob@example.com");
        assertEquals("true", bob.ask("open alice@example.com"));
        assertEquals("ok", bob.ask("say are you there"));
        assertTrue(aliceSees("Bob says:|are you there|"));
        Object[] items = (Object[]) Messenger.field(form, "slotItems");
        assertTrue(((MessageQueue) items[bobSlot]).enabled); // unread
        assertEquals(5, items.length); // MagicCount

        showConversation("Bob");
        assertEquals("Bob", form.canvas.headerText);
        assertFalse(((MessageQueue) items[bobSlot]).enabled);

        assertEquals("true", carol.ask("open alice@example.com"));
        assertEquals("ok", carol.ask("say back to me"));
        assertTrue(aliceSees("Carol says:|back to me|"));
        assertTrue(form.canvas.isLongPressShown());
        Client.key('\u00ec'); // the new-message notice's key: that conversation
        assertEquals("[Carol]", form.canvas.headerText);
        showConversation("Bob");

        StringBuffer longText = new StringBuffer();
        while (longText.length() < 230) longText.append("long text ");
        Client.say(longText.toString()); // more than MagicLen (400, two a char): earlier entries go
        assertTrue(bob.sees("long text long"));
        String shown = Client.slots();
        assertFalse(shown.indexOf("hello bob") >= 0);
        assertTrue(shown.indexOf("0=bob@example.com:Alice says:|long text") >= 0);
    }

    /** The conversation list, then the row of a member's name. */
    private static void showConversation(String name) throws Exception
    {
        Client.key('\u0012');
        assertEquals(26, form.currentState);
        ListView list = (ListView) Messenger.field(form, "canvasInfo");
        String[] rows = (String[]) Messenger.field(list, "items");
        int row = 0;
        while (rows[row].indexOf(name) < 0) row++;
        list.setSelectedIndex(row);
        Client.key('\u0006');
        assertEquals(20, form.currentState);
    }

    @Test
    public void c_emoticonsFromThePickerShowAsCells() throws Exception
    {
        Client.key('\u0010'); // the picker grid
        assertTrue(form.canvas.gridMode);
        assertSame(AppUtil.emoticonsImage, form.canvas.backgroundImage); // 8 x 6 cells of 20 px
        Messenger.set(form.canvas, "cursorColumn", new Integer(1)); // second cell: ":d"
        Client.key('\u0017');
        assertFalse(form.canvas.gridMode);
        Client.key('H');
        assertTrue(bob.sees("Alice says:|#1|"));
        assertTrue(aliceSees("Alice says:|#1|"));
        assertEquals("a\uffff\u0000b(s)\uffff\u001e", AccountForm.replaceSymbols("a:)b(s)(S)"));
    }

    @Test
    public void d_inviteASecondContactAndAMemberLeaving() throws Exception
    {
        Client.key('\u0011');
        assertEquals(21, form.currentState);
        int row = 0;
        while (!form.accounts[row].name.equals("carol@example.net")) row++;
        ((ListView) Messenger.field(form, "canvasInfo")).setSelectedIndex(row);
        Client.key('\u0017');
        for (int i = 0; i < 50 && form.accountManager.contactsOf(slot(0)).length < 2; i++) Thread.sleep(100);
        assertEquals(Client.slots() + form.currentState, 2, form.accountManager.contactsOf(slot(0)).length);
        assertEquals("[Bob, Carol]", form.canvas.headerText);
        Client.key('\u0014'); // the members, one a page
        assertEquals(27, form.currentState);
        assertEquals(LanguageStrings.uiLabels[202] + " (1/2)", form.canvas.headerText);
        showConversation("Bob");

        assertEquals("ok", bob.ask("close"));
        assertTrue(aliceSees("Bob" + LanguageStrings.uiLabels[39].substring(0, 9)));
        assertEquals("[Carol]", form.canvas.headerText);
    }

    private static MessageQueue slot(int i) throws Exception
    {
        return ((MessageQueue[]) Messenger.field(form, "slotItems"))[i];
    }

    @Test
    public void e_closeAConversationFreesItsSlot() throws Exception
    {
        MessageQueue chat = slot(0);
        Client.close(); // one member left: MsnSession.handleMessage sends the leave only for 2 or more
        assertTrue(form.currentState == 15 || form.currentState == 26); // the contact list's page
        assertEquals(0, ((byte[]) Messenger.field(form, "slotUsed"))[0]);
        assertEquals(null, slot(0));
        assertFalse(((Vector) Messenger.field(form.accountManager, "chats")).contains(chat));
    }

    private static Contact contact(String email)
    {
        Contact[] all = form.accountManager.getContactsByGroup(-1, 1); // online and offline
        for (int i = 0; all != null && i < all.length; i++) {
            if (all[i].name.equals(email)) return all[i];
        }
        return null;
    }

    /** The contact list's page of all contacts, then a contact's row. */
    private static void select(String email) throws Exception
    {
        for (int page = 0; page < 6; page++) {
            for (int row = 0; form.currentState == 15 && form.accounts != null && row < form.accounts.length; row++) {
                if (form.accounts[row].name.equals(email)) {
                    ((ListView) Messenger.field(form, "canvasInfo")).setSelectedIndex(row);
                    return;
                }
            }
            Client.key('G'); // the next page
        }
        throw new AssertionError(email + " not listed");
    }

    private static String addContact(String address) throws Exception
    {
        select("bob@example.com"); // on the contact list
        Client.key('\b');
        form.canvas.firstChoice.setSelectedIndex(2, true); // no domain: the address as typed
        Client.command(form.canvas.helpCommand);
        form.canvas.firstTextField.setString(address);
        Client.command(form.canvas.saveCommand);
        String shown = form.currentState == 22 ? (String) Messenger.field(form, "textValue") : null;
        if (form.currentState == 22) Client.key('\u0005');
        return shown;
    }

    /** Waits for the alert the session's answer queues, then presses its key. */
    private static void answer(int alert, char key) throws Exception
    {
        for (int i = 0; i < 100 && AccountForm.screenStack.getCurrentOrder() != alert; i++) Thread.sleep(100);
        assertEquals(alert, AccountForm.screenStack.getCurrentOrder());
        Client.key(key);
    }

    private static void signInAgain() throws Exception
    {
        Client.key('\f');
        if (form.currentState == 36) Client.key('\u0017'); // the sign-out confirm
        // signed out once the logout is written and the socket closed (event 27 may come before
        // or after the sign-out shows its screen, so the screen is no sign)
        for (int i = 0; i < 100 && (form.accountManager.sessionState != 4 || form.accountManager.isConnected()); i++) {
            Thread.sleep(100);
        }
        assertFalse(form.accountManager.isConnected());
        assertTrue(Client.signIn("alice@example.com", "alice123"));
    }

    @Test
    public void f_addDeleteAndBlockSurviveANewSignIn() throws Exception
    {
        assertEquals(LanguageStrings.uiLabels[86], addContact(""));
        assertEquals(LanguageStrings.uiLabels[86], addContact("dave"));
        select("dave@example.com");
        Client.key('\t'); // delete, with the code's confirm form
        assertEquals(18, form.currentState);
        Client.command(form.canvas.backCommand);
        answer(994, '\u00d4');
        select("carol@example.net");
        Client.key('\u00b6'); // block: the confirm, then the answer
        answer(991, '\u0403');
        answer(993, '\u0403');
        signInAgain();
        assertEquals(null, contact("dave@example.com"));
        assertFalse(contact("carol@example.net").isAllowed());

        assertEquals(null, addContact("dave@example.com"));
        answer(998, '\u00cd');
        answer(998, '\u00cd'); // then the list, synchronized again
        select("carol@example.net");
        Client.key('\u00bb'); // allow
        answer(990, '\u0403');
        answer(992, '\u0403');
        signInAgain();
        assertTrue(contact("dave@example.com") != null);
        assertTrue(contact("carol@example.net").isAllowed());
    }

    @Test
    public void g_contactInfoScreen() throws Exception
    {
        select("bob@example.com");
        Client.key('~');
        assertEquals(34, form.currentState);
        String[] rows = (String[]) Messenger.field(Messenger.field(form, "canvasInfo"), "items");
        assertEquals("Bob", rows[1]);
        assertEquals("bob@example.com", rows[3]);
        Client.key('\u0005');
        assertEquals(15, form.currentState);
    }

    private static void options(int sound, int vibrate) throws Exception
    {
        Client.key('\u000b');
        int[] values = ((ListView) Messenger.field(form, "canvasInfo")).getValueArray();
        values[0] = sound;
        values[1] = vibrate;
        Client.key('\u000e');
    }

    @Test
    public void h_newMessageAlertPlaysItsSoundAndVibratesUnlessTurnedOff() throws Exception
    {
        final Device device = DeviceFactory.getDevice();
        final int[] vibrations = new int[1];
        DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(), new Class[] { Device.class },
                new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        if (method.getName().equals("vibrate")) vibrations[0]++;
                        return method.invoke(device, args);
                    }
                }));
        options(1, 1);
        MenuCanvas.helper = new MidiPlayer();
        assertEquals("true", bob.ask("open alice@example.com"));
        assertEquals("ok", bob.ask("say ring"));
        assertTrue(aliceSees("Bob says:|ring|"));
        assertEquals(1, MenuCanvas.helper.loopCount); // new_msg.mid played once
        assertEquals(1, vibrations[0]);

        options(0, 0);
        MenuCanvas.helper = new MidiPlayer();
        assertEquals("ok", bob.ask("say quiet"));
        assertTrue(aliceSees("Bob says:|quiet|"));
        assertEquals(0, MenuCanvas.helper.loopCount);
        assertEquals(1, vibrations[0]);
        DeviceFactory.setDevice(device);
    }

    @Test
    public void i_statisticsGoWithTheNextAuthorize() throws Exception
    {
        signInAgain();
        Map headers = server.lastAuthorizeHeaders();
        // sent: "hello bob", "one", "two", the 230-character text, ":d"; received: "are you there",
        // "back to me", "ring", "quiet"
        assertEquals("5", headers.get("X-Out-Msg-Num"));
        assertEquals("247", headers.get("X-Out-Msg-Size"));
        assertEquals("4", headers.get("X-In-Msg-Num"));
        assertEquals("32", headers.get("X-In-Msg-Size"));
    }

    /** What MsnSession hands AccountForm for a text in a chat (event 10). */
    private static Vector incoming(String from, String text)
    {
        Vector v = new Vector();
        v.addElement(new MessageQueue(form.accountManager, from));
        v.addElement(from);
        v.addElement(text);
        return v;
    }

    @Test
    public void j_aChatBeyondMagicCountFindsNoSlot() throws Exception
    {
        byte[] used = (byte[]) Messenger.field(form, "slotUsed");
        MessageQueue[] items = (MessageQueue[]) Messenger.field(form, "slotItems");
        for (int i = 0; i < items.length; i++) {
            if (used[i] == 0) form.handleEvent((byte) 10, incoming("c" + i + "@x.example", "hi"));
        }
        assertEquals(5, items.length); // MagicCount
        form.handleEvent((byte) 10, incoming("boss@company.example", "hi")); // one more: no free slot
        assertEquals(22, form.currentState);
        assertEquals(LanguageStrings.uiLabels[26], Messenger.field(form, "errorMessage"));
    }

    @Test
    public void k_aTextHeldPastItsTimeIsShownAsNotDelivered() throws Exception
    {
        Client.key('\u0005');
        Client.key('\u0012'); // a conversation, shown
        Client.key('\u0006');
        assertEquals(20, form.currentState);
        MessageQueue chat = slot(((Integer) Messenger.field(form, "selectedIndex")).intValue());
        chat.holdEntries = true; // its open not answered yet
        chat.add("late");
        chat.add("later");
        Thread.sleep(6100);
        assertEquals(null, chat.pollEntry());
        assertTrue(aliceSees(LanguageStrings.errorMessages[58] + "late|" + LanguageStrings.errorMessages[58] + "later|"));
        chat.holdEntries = false; // answered: the rest go one by one, in order
        chat.add("one");
        chat.add("two");
        assertEquals("one", chat.pollEntry());
        assertEquals("two", chat.pollEntry());
    }
}
