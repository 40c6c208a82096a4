/*
 * Checks the record that ties a GUID to the device: the first GUID request writes check.cache, a
 * record naming another device makes the next request issue a fresh GUID and rewrite it, and
 * disableCheck stops the record being written.
 */
package com.ellaza.android.guid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/** The check runs below Android 9 only: Build.VERSION.SDK_INT is set to 27 here. */
@RunWith(RobolectricTestRunner.class)
public class CloneCheckTest extends GuidTestSupport {

    @Before
    public void beforePie() {
        // Set before every test, so no test starts on Android 9 or later.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 27);
    }

    @Test
    public void firstRunWritesTheCheckRecordAndTheDeviceKeepsItsGuid() throws Exception {
        String guid = GUIDController.getRandomGUID(context);

        File check = new File(guidDir(), "check.cache");
        // check.cache holds an XOR-encrypted JSON array: index 0 the serial-and-Android-ID key,
        // index 1 the GUID.
        JSONArray record = new JSONArray(DataUtils.xorDecryptData(read(check).trim(), "101"));
        assertEquals(AndroidUtils.getSerialAndAndroidId(context), record.getString(0));
        assertEquals(guid, record.getString(1));

        GUIDController.refreshGUID();
        assertEquals(guid, GUIDController.getRandomGUID(context));
    }

    @Test
    public void recordOfAnotherDeviceMakesANewGuid() {
        String guid = GUIDController.getRandomGUID(context);
        CheckInfo cloned = new CheckInfo();
        // A key unlike this device's stands for a record copied from another device.
        cloned.setCheckKey("R58M123ABC_1f2e3d4c5b6a7988");
        cloned.setGuid(guid);
        assertTrue(GuidStorage.saveCheckFiles(context, cloned));
        assertEquals("R58M123ABC_1f2e3d4c5b6a7988", GuidStorage.getCheckInfo(context).getCheckKey());

        GUIDController.refreshGUID();
        String fresh = GUIDController.getRandomGUID(context);
        // The mismatch brings a new GUID, and the record is rewritten with this device's key and
        // the new GUID.
        assertNotEquals(guid, fresh);
        CheckInfo rewritten = GuidStorage.getCheckInfo(context);
        assertEquals(AndroidUtils.getSerialAndAndroidId(context), rewritten.getCheckKey());
        assertEquals(fresh, rewritten.getGuid());

        // clearGuidCheck removes the record, so getCheckInfo reports it as absent.
        GuidStorage.clearGuidCheck(context);
        assertFalse(GuidStorage.getCheckInfo(context).getExist());
    }

    @Test
    public void noRecordOnceTheCheckIsDisabled() {
        GUIDController.disableCheck();
        GUIDController.getRandomGUID(context);
        assertTrue(new File(guidDir(), "guid.cache").exists());
        assertFalse(new File(guidDir(), "check.cache").exists());
    }
}
