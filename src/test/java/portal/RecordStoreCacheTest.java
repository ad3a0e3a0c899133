package portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.junit.Test;

import support.Emulator;
import unnamed.RecordStoreCache;

/** The portal's record-store cache drops entries by size (least recently used first) and by age. */
public class RecordStoreCacheTest {

    /** An empty MIDlet, only so that MicroEmulator provides record stores. */
    public static class Host extends MIDlet {
        protected void startApp() {
        }

        protected void pauseApp() {
        }

        protected void destroyApp(boolean unconditional) {
        }
    }

    @BeforeClass
    public static void startEmulator() throws Exception {
        Emulator.start(Host.class.getName());
    }

    private static String text(int length) {
        StringBuffer b = new StringBuffer();
        while (b.length() < length) {
            b.append('x');
        }
        return b.toString();
    }

    @Test
    public void leastRecentlyUsedGoesFirstWhenFull() throws Exception {
        RecordStoreCache cache = new RecordStoreCache("sizeCache", 1000, -1);
        cache.put("a", text(300));
        cache.put("b", text(300));
        cache.put("c", text(300));
        cache.get("a");
        // 4 x ~303 bytes passes 97% of 1000: the cache trims to 90%, oldest access first.
        cache.put("d", text(300));
        assertTrue(cache.contains("a"));
        assertFalse(cache.contains("b"));
        assertFalse(cache.contains("c"));
        assertTrue(cache.contains("d"));
        assertTrue(cache.getCurrentSize() <= 900);
        assertEquals(text(300), cache.get("a"));
    }

    @Test
    public void tooLargeValueIsNotKept() throws Exception {
        RecordStoreCache cache = new RecordStoreCache("largeCache", 1000, -1);
        cache.put("big", text(950));
        assertFalse(cache.contains("big"));
        assertEquals(0, cache.getCurrentSize());
    }

    @Test
    public void expiredEntriesAreDropped() throws Exception {
        RecordStoreCache cache = new RecordStoreCache("ageCache", 100000, 60000);
        cache.put("old", "value");
        assertTrue(cache.contains("old"));
        cache.setMaxAge(1);
        Thread.sleep(20);
        assertFalse(cache.contains("old"));
        assertEquals(0, cache.getCurrentSize());
    }

    @Test
    public void savedCacheIsLoadedAgain() throws Exception {
        RecordStoreCache cache = new RecordStoreCache("savedCache", 100000, -1);
        cache.put("k", "kept");
        cache.save();
        RecordStoreCache again = new RecordStoreCache("savedCache", 100000, -1);
        assertEquals("kept", again.get("k"));
    }
}
