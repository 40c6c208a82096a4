/*
 * Shows that QuateVikManager.getQuateVikService starts the SDK, which DatabaseManager depends on.
 * It hands back a LocationClient only for service 0 with a Context as its extra argument. After
 * that start, DownloadDao saves and reads records in the same database.
 */
package com.quatevik.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.ellaza.android.location.LocationClient;
import com.ellaza.android.net.download.bean.DownloadFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class QuateVikManagerTest {

    @Test
    public void serviceZeroStartsTheSdkAndGivesALocationClient() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // DatabaseManager throws IllegalStateException until the SDK has been started.
        try {
            DatabaseManager.getInstance();
            fail("initialized before the SDK started");
        } catch (IllegalStateException expected) {
        }

        assertTrue(QuateVikManager.getQuateVikService(context, 0, context) instanceof LocationClient);
        // No exception this time, because the service call above started the SDK.
        DatabaseManager.getInstance();
        // Service 1, a non-Context argument and a missing argument all give null.
        assertNull(QuateVikManager.getQuateVikService(context, 1, context));
        assertNull(QuateVikManager.getQuateVikService(context, 0, "not a context"));
        assertNull(QuateVikManager.getQuateVikService(context, 0));

        // the started SDK's database takes the host's download records
        File map = File.createTempFile("map", ".dat", context.getCacheDir());
        // Only the ID and file path are set, and the file exists, so save keeps the record.
        DownloadFile record = new DownloadFile();
        record.setId("map-1");
        record.setFilePath(map.getPath());
        DownloadDao dao = new DownloadDao(context);
        assertTrue(dao.save(record));
        assertEquals(map.getPath(), dao.findById("map-1").getFilePath());
    }
}
