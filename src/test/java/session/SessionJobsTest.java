package session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.microedition.rms.RecordStore;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import standin.StandInServer;
import support.Emulator;
import unnamed.AccountForm;
import unnamed.AppUtil;
import unnamed.Contact;
import unnamed.LanguageStrings;
import unnamed.LayeredCanvas;
import unnamed.ListView;

/**
 * Issue 6: sign-in (and its no-network and bad-login paths), contact list and presence, own status
 * and nickname, keep-alive, sign-out and exit without sign-out, one test a job, through AccountForm
 * and MsnSession against the stand-in, with a second copy of the program (Peer, its own JVM)
 * signed in as another account. The stand-in's keep-alive times are shortened in a copy of
 * stubs/data.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SessionJobsTest
{
    private static File data;
    private static StandInServer server;
    private static int port;
    private static AccountForm form;

    @BeforeClass
    public static void start() throws Exception
    {
        data = Messenger.data(new String[][] { { "gateway.idle", "6" }, { "gateway.timeout", "12" }, { "gateway.ping", "6" } });
        server = StandInServer.start(0, data);
        port = server.getPort();
        form = Messenger.open(port);
    }

    @AfterClass
    public static void stop() throws Exception
    {
        Messenger.stopPeer();
        server.stop();
    }

    /** What the peer's contact list shows of an address: "presence nickname". */
    private static boolean peerSees(final String email, final String what) throws Exception
    {
        return Messenger.waitUntil(15000, new Messenger.Condition() {
            public boolean holds() throws Exception {
                return ("see " + what).equals(Messenger.peerAnswer("see " + email, 5000));
            }
        });
    }

    private static boolean aliceSees(final String email, final int presence, final String nick) throws Exception
    {
        return Messenger.waitUntil(15000, new Messenger.Condition() {
            public boolean holds() {
                Contact c = Messenger.contact(email);
                return c != null && c.presence == presence && (nick == null || nick.equals(c.getNickName()));
            }
        });
    }

    @Test
    public void a_stoppedStandInGivesTheNoNetworkError() throws Exception
    {
        server.stop();
        Messenger.signIn("alice@example.com", "alice123");
        assertTrue(Messenger.waitUntil(20000, new Messenger.Condition() {
            public boolean holds() { return form.currentState == 22; }
        }));
        assertTrue(((String) Messenger.field(form, "errorMessage")).endsWith(".8501"));
        server = StandInServer.start(port, data);
    }

    @Test
    public void b_wrongPasswordGivesTheBadLoginMessage() throws Exception
    {
        Messenger.signIn("alice@example.com", "wrong");
        assertTrue(Messenger.waitUntil(40000, new Messenger.Condition() {
            public boolean holds() throws Exception {
                return Messenger.field(form, "errorMessage") == LanguageStrings.errorMessages[1];
            }
        }));
        assertEquals(22, form.currentState);
        assertEquals(4, form.accountManager.sessionState);
    }

    @Test
    public void c_signInShowsGroupsAndFollowsAnotherAccount() throws Exception
    {
        Messenger.signIn("alice@example.com", "alice123");
        assertTrue(Messenger.signedIn(40000));
        assertEquals(2, form.accountManager.getStatus());
        assertEquals("Friends", form.accountManager.groupNameAt(0));
        assertEquals("Work", form.accountManager.groupNameAt(1));
        assertEquals(2, Messenger.contact("carol@example.net").presence);

        Messenger.startPeer(port, "carol@example.net", "carol123");
        assertTrue(aliceSees("carol@example.net", 1, "Carol"));
        assertTrue(peerSees("alice@example.com", "1 Alice"));
        assertEquals("ok", Messenger.peerAnswer("status 4", 10000)); // carol: busy
        assertTrue(aliceSees("carol@example.net", 4, null));
        assertTrue(Messenger.waitUntil(5000, new Messenger.Condition() { // the shown page: Friends, online
            public boolean holds() throws Exception { return shownIcon("Carol") == AccountForm.toSlotIndex(4); }
        }));
    }

    /** The icon the contact list screen shows on a label's row, or -1. */
    private static int shownIcon(String label) throws Exception
    {
        ListView list = (ListView) Messenger.field(form, "canvasInfo");
        String[] labels = (String[]) Messenger.field(list, "items");
        int[] icons = (int[]) Messenger.field(list, "flags");
        for (int i = 0; labels != null && i < labels.length; i++) {
            if (labels[i].equals(label)) return icons[i];
        }
        return -1;
    }

    @Test
    public void d_ownStatusAndNicknameReachTheOtherAccount() throws Exception
    {
        Messenger.setStatus((byte) 7); // away
        assertTrue(peerSees("alice@example.com", "7 Alice"));
        Messenger.setNickName("Alice A.");
        assertTrue(peerSees("alice@example.com", "7 Alice A."));
        assertEquals("Alice A.", form.accountManager.readLine());
    }

    @Test
    public void e_idleSessionStaysSignedInPastTheStandInsTimeout() throws Exception
    {
        Thread.sleep(20000); // gateway.timeout is 12 s; the stand-in asked for a ping after 6 s idle
        assertEquals(2, form.accountManager.sessionState);
        assertTrue(peerSees("alice@example.com", "7 Alice A."));
    }

    @Test
    public void f_signOutGoesOfflineAndShowsTheAccountList() throws Exception
    {
        Messenger.key('\f', 1);
        assertTrue(peerSees("alice@example.com", "2 Alice A."));
        assertTrue(Messenger.waitUntil(10000, new Messenger.Condition() {
            public boolean holds() { return form.currentState == 31; }
        }));
        assertEquals(4, form.accountManager.sessionState);
    }

    @Test
    public void g_exitWithoutSignOutWritesTheSysinfoFlag() throws Exception
    {
        Messenger.signIn("alice@example.com", "alice123");
        assertTrue(Messenger.signedIn(40000));
        Messenger.key('\u00e9', 1); // exit without signing out: the confirm screen
        assertEquals(50, form.currentState);
        Messenger.key('\u007f', 1); // yes
        RecordStore store = RecordStore.openRecordStore("sysinfo", false);
        assertEquals(1, AppUtil.readInt(store.getRecord(1), 0));
        store.closeRecordStore();
        assertTrue(Emulator.waitFor(Messenger.midlet, LayeredCanvas.class, 10000) instanceof LayeredCanvas);
    }
}
