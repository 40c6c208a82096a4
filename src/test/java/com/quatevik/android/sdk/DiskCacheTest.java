/*
 * Exercises DiskCache's two process-wide instances: a plain one that keeps recent values in memory
 * and writes a file per key, and a long-term one. When created, each instance deletes its expired
 * files in a background thread named CacheCleanTask. Because the instances are static, a @Before
 * step clears both fields by reflection, so each test's getInstance call binds to that test's own
 * temporary folder.
 */
package com.quatevik.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DiskCacheTest {
    /**
     * One day in milliseconds; the L suffix makes the whole product a long.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The caches are process singletons: each test makes them anew. */
    @Before
    public void noInstances() {
        ReflectionHelpers.setStaticField(DiskCache.class, "defaultInstance", null);
        ReflectionHelpers.setStaticField(DiskCache.class, "longTermInstance", null);
    }

    /**
     * Creates an empty file and backdates its modification time by age, which is the time the
     * clean task compares against.
     */
    private static File aged(File dir, String name, long age) throws Exception {
        File file = new File(dir, name);
        assertTrue(file.createNewFile());
        assertTrue(file.setLastModified(System.currentTimeMillis() - age));
        return file;
    }

    /**
     * Waits up to ten seconds for each clean thread, found by its name, so the assertions don't
     * race the deletions.
     */
    private static void joinCleanTasks() throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if ("CacheCleanTask".equals(thread.getName())) {
                thread.join(10000);
            }
        }
    }

    @Test
    public void valuesComeBackFromMemoryAndFromTheirFiles() throws Exception {
        File dir = folder.newFolder();
        DiskCache cache = DiskCache.getInstance(dir);
        cache.writeValue("route-0", "Beijing-Tianjin");
        assertEquals("Beijing-Tianjin", cache.readValue("route-0"));

        // Thirty more writes push route-0 out of memory: get, which looks only in memory, returns
        // null, while readValue falls back to the key's file.
        for (int i = 1; i <= 30; i++) {
            cache.writeValue("route-" + i, i);
        }
        assertNull(cache.get("route-0"));
        assertEquals("Beijing-Tianjin", cache.readValue("route-0"));

        // Writing null leaves no file for the key: the 31 files counted are those of route-0 to
        // route-30.
        cache.writeValue("empty", null);
        assertNull(cache.readValue("empty"));
        assertEquals(31, dir.list().length);
    }

    @Test
    public void creationCleansExpiredFiles() throws Exception {
        File dir = folder.newFolder();
        // The plain cache drops a two-day-old file but keeps one an hour old. The long-term cache
        // drops a 31-day-old file but keeps one two days old, so its limit lies between two and 31
        // days.
        File old = aged(dir, "old", 2 * DAY);
        File fresh = aged(dir, "fresh", DAY / 24);
        File longDir = folder.newFolder();
        File longOld = aged(longDir, "old", 31 * DAY);
        File longKept = aged(longDir, "kept", 2 * DAY);

        DiskCache.getInstance(dir);
        DiskCache.getLongTermInstance(longDir);
        joinCleanTasks();

        assertFalse(old.exists());
        assertTrue(fresh.exists());
        assertFalse(longOld.exists());
        assertTrue(longKept.exists());
    }
}
