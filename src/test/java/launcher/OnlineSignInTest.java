package launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import standin.StandInServer;

/**
 * Sign in from the first start's go-online dialog fetches the subscriber number
 * and the service list from the stand-in and caches the list in the record store. (Its error path, the stand-in stopped, is in
 * LauncherErrorTest.)
 */
public class OnlineSignInTest
{
    @Test
    public void signInFetchesAndCachesTheList() throws Exception
    {
        StandInServer server = Launcher.serve(new File("stubs/data"));
        try
        {
            Launcher.startOnline();
            assertTrue(Launcher.online());
            assertEquals(4, Launcher.labels().size());
            // settings, version and one record a service (the group's members in it)
            RecordStore store = RecordStore.openRecordStore("mCoolServices", false);
            assertTrue(store.getNumRecords() >= 2 + 4);
            store.closeRecordStore();
        }
        finally
        {
            server.stop();
        }
    }
}
