/*
 * Runs DownloadDao through save, findById, updateState and delete against the DOWNLOAD_INFO table.
 * The table lives in a database file that the DAO creates under SdkPaths.rootDir, in a folder
 * named after the package. Rows are counted directly through DatabaseManager, so the test sees
 * what is stored and not only what findById returns. Save acts as insert-or-replace keyed on ID,
 * and a record whose file no longer exists is not kept.
 */
package com.quatevik.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.DatabaseUtils;

import com.ellaza.android.net.download.bean.DownloadFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** No service is asked for here: the DAO opens the host's database itself. */
@RunWith(RobolectricTestRunner.class)
public class DownloadDaoTest {

    /**
     * Builds a record whose URL is derived from id and whose size is fixed at 4096; only path,
     * location and status vary between calls.
     */
    private static DownloadFile record(String id, String path, long location, int status) {
        DownloadFile record = new DownloadFile();
        record.setId(id);
        record.setUrl("https://maps.example.com/" + id + ".dat");
        record.setFilePath(path);
        record.setFileSize(4096);
        record.setDownloadLocation(location);
        record.setDownloadStatus(status);
        return record;
    }

    /**
     * Counts rows with the given ID straight from the shared database that DatabaseManager opens.
     */
    private static long rows(String id) {
        return DatabaseUtils.queryNumEntries(DatabaseManager.getInstance().openDatabase(), "DOWNLOAD_INFO", "ID = ?",
                new String[] { id });
    }

    @Test
    public void recordsAreSavedFoundUpdatedAndDeleted() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A real file is needed, because the map-2 case below shows that save keeps a record only
        // while its file path exists.
        String path = File.createTempFile("map", ".dat", context.getCacheDir()).getPath();
        DownloadDao dao = new DownloadDao(context);
        assertTrue(new File(SdkPaths.rootDir + "/" + context.getPackageName() + "/download.db").isFile());

        assertTrue(dao.save(record("map-1", path, 1024, 1)));
        // Saving the same ID again replaces the first row: one row remains, holding location 4096
        // and status 2.
        assertTrue(dao.save(record("map-1", path, 4096, 2)));
        assertEquals(1, rows("map-1"));
        DownloadFile found = dao.findById("map-1");
        assertEquals("map-1", found.getId());
        assertEquals("https://maps.example.com/map-1.dat", found.getUrl());
        assertEquals(path, found.getFilePath());
        assertEquals(4096, found.getFileSize());
        assertEquals(4096, found.getDownloadLocation());
        assertEquals(2, found.getDownloadStatus());

        dao.updateState("map-1", 3);
        assertEquals(3, dao.findById("map-1").getDownloadStatus());

        dao.delete("map-1");
        assertNull(dao.findById("map-1"));
        // A null record is refused with false rather than an exception.
        assertFalse(dao.save(null));

        // the file is gone: the record goes too
        assertTrue(dao.save(record("map-2", path + ".gone", 0, 1)));
        // save returned true above, yet neither findById nor a direct row count finds the record.
        assertNull(dao.findById("map-2"));
        assertEquals(0, rows("map-2"));
    }
}
