/*
 * Shows a host app's calls in order: get the GUID, mark a caller's first use, ask for service 0,
 * then save a download record and read it back.
 */
package com.quatevik.android.example;

import android.content.Context;

import com.ellaza.android.guid.GUIDController;
import com.ellaza.android.net.download.bean.DownloadFile;
import com.quatevik.android.sdk.DownloadDao;
import com.quatevik.android.sdk.QuateVikManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * The host app's part, with Robolectric as the app: not a test, and the test command leaves it
 * out. Run it with: mvn -q test -Dtest=HostAppExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class HostAppExample {

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication().getApplicationContext();

        System.out.println("GUID: " + GUIDController.getRandomGUID(context));
        System.out.println("first use of navi: " + GUIDController.isFirstUsed(context, "navi"));
        GUIDController.firstUse(context, "navi");
        System.out.println("first use of navi: " + GUIDController.isFirstUsed(context, "navi"));

        // Service 0 is the location service, as LocationClient describes.
        System.out.println("service 0: " + QuateVikManager.getQuateVikService(context, 0, context));

        File map = new File(context.getFilesDir(), "beijing.dat");
        // The record points at a real file, created empty here; createNewFile's result is not
        // checked, since an existing file does as well.
        map.createNewFile();
        DownloadFile record = new DownloadFile();
        record.setId("beijing");
        record.setUrl("https://maps.example.com/beijing.dat");
        record.setFilePath(map.getPath());
        record.setFileSize(2048);
        // A download position of 1024 against a size of 2048.
        record.setDownloadLocation(1024);
        record.setDownloadStatus(1);
        DownloadDao dao = new DownloadDao(context);
        dao.save(record);
        // The record read back is printed through DownloadFile.toString.
        System.out.println("record read back: " + dao.findById("beijing"));
    }
}
