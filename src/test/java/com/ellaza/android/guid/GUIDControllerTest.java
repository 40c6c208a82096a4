/*
 * Checks where a GUID is stored and when it is trusted: a new device gets one signed GUID that
 * survives refreshGUID, the stores used follow the host's target SDK and whether external storage
 * works, an edited copy is passed over, caller ids are recorded once each, and clearGuidFile
 * blanks every store.
 */
package com.ellaza.android.guid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;
import android.provider.Settings;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class GUIDControllerTest extends GuidTestSupport {

    /**
     * The system setting's name is the MD5 of a fixed string; null means the library never wrote
     * it.
     */
    private String setting() {
        return Settings.System.getString(context.getContentResolver(), Md5Util.md5("com_ellaza_android_guid"));
    }

    /**
     * Writes the setting in its stored shape, a JSON array of guid, callerId and sign.
     */
    private void putSetting(String guid, String callerId, String sign) {
        Settings.System.putString(context.getContentResolver(), Md5Util.md5("com_ellaza_android_guid"),
                new JSONArray().put(guid).put(callerId).put(sign).toString());
    }

    /**
     * The GUID the library keeps in its SharedPreferences file, null when never written.
     */
    private String spGuid() {
        return context.getSharedPreferences("mapbar_guid", Context.MODE_PRIVATE).getString("guid", null);
    }

    @Test
    public void newDeviceGetsOneSignedGuidThatLasts() throws Exception {
        String guid = GUIDController.getRandomGUID(context);

        assertTrue(guid, guid.matches(GUID_FORMAT));
        GUIDInfo stored = GuidStorage.readGuidFromInnerSD(context, "guid.cache");
        assertEquals(guid, stored.getGuid());
        // The file's sign is the MD5 of the GUID followed by GuidStorage.getKey(), so changing the
        // GUID alone breaks it.
        assertEquals(Md5Util.md5(guid + GuidStorage.getKey()), stored.getMarparSign());
        assertTrue(new File(guidDir(), "guid.cache").isFile());
        // the host targets 23 or later: no system setting; the file worked: no SharedPreferences
        assertNull(setting());
        assertNull(spGuid());

        // A second call gives the same GUID, both before and after refreshGUID.
        assertEquals(guid, GUIDController.getRandomGUID(context));
        GUIDController.refreshGUID();
        assertEquals(guid, GUIDController.getRandomGUID(context));
    }

    @Test
    public void storesFollowTheHostTargetAndStorage() throws Exception {
        context.getApplicationInfo().targetSdkVersion = 22;
        String guid = GUIDController.getRandomGUID(context);
        // With target 22 the GUID also goes to the system setting, at index 0 of its array.
        assertEquals(guid, new JSONArray(setting()).getString(0));
        assertNull(spGuid());

        // no usable external storage and a host target of 23: SharedPreferences is the only store
        GUIDController.clearGuidFile(context);
        context.getApplicationInfo().targetSdkVersion = 23;
        // Removable and removed together make external storage unusable for the next GUID request.
        ShadowEnvironment.setExternalStorageRemovable(Environment.getExternalStorageDirectory(), true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        String spOnly = GUIDController.getRandomGUID(context);
        assertEquals(spOnly, spGuid());
        assertFalse(new File(guidDir(), "guid.cache").exists());
        GUIDController.refreshGUID();
        // The SharedPreferences copy alone is enough to keep the GUID after refreshGUID.
        assertEquals(spOnly, GUIDController.getRandomGUID(context));
    }

    @Test
    public void editedCopyIsPassedOverForTheNextStore() throws Exception {
        context.getApplicationInfo().targetSdkVersion = 22;
        String guid = GUIDController.getRandomGUID(context);
        JSONArray stored = new JSONArray(setting());

        // the setting's callerId edited, its sign kept: the inner copy is used
        putSetting(guid, "intruder", stored.getString(2));
        GUIDController.refreshGUID();
        assertEquals(guid, GUIDController.getRandomGUID(context));

        // every copy's guid edited: a new GUID
        String other = "00000000-0000-0000-0000-000000000000";
        // Both the setting and guid.cache now carry the all-zero GUID with their old signs, and a
        // fresh GUID comes back that equals neither.
        putSetting(other, "", stored.getString(2));
        File file = new File(guidDir(), "guid.cache");
        write(file, read(file).replace(guid, other));
        GUIDController.refreshGUID();
        String fresh = GUIDController.getRandomGUID(context);
        assertNotEquals(guid, fresh);
        assertNotEquals(other, fresh);
        assertTrue(fresh.matches(GUID_FORMAT));
    }

    @Test
    public void callersAreMarkedOnceAndKept() {
        assertTrue(GUIDController.isFirstUsed(context, "navi"));
        GUIDController.firstUse(context, "navi");
        // After firstUse the caller is no longer new, and refreshGUID doesn't change that, since
        // the mark is stored.
        assertFalse(GUIDController.isFirstUsed(context, "navi"));

        GUIDController.refreshGUID();
        assertFalse(GUIDController.isFirstUsed(context, "navi"));
        assertTrue(GUIDController.isFirstUsed(context, "weather"));
        GUIDController.firstUse(context, "weather");
        GUIDController.firstUse(context, "navi");
        // Ids are kept in first-use order and comma-joined, and marking navi again adds no
        // duplicate.
        assertEquals("navi,weather", GuidStorage.readGuidFromInnerSD(context, "guid.cache").getCallerId());
        GUIDController.refreshGUID();
        assertFalse(GUIDController.isFirstUsed(context, "weather"));

        // a part of a recorded id is an id of its own
        assertTrue(GUIDController.isFirstUsed(context, "nav"));
        GUIDController.firstUse(context, "nav");
        assertFalse(GUIDController.isFirstUsed(context, "nav"));

        // An empty id is never reported as new, and firstUse leaves the list unchanged for it.
        assertFalse(GUIDController.isFirstUsed(context, ""));
        GUIDController.firstUse(context, "");
        assertEquals("navi,weather,nav", GuidStorage.readGuidFromInnerSD(context, "guid.cache").getCallerId());
    }

    @Test
    public void resetBlanksEveryStoreAndMakesANewGuid() throws Exception {
        context.getApplicationInfo().targetSdkVersion = 22;
        String guid = GUIDController.getRandomGUID(context);

        // clearGuidFile returns true and leaves the setting and the SharedPreferences GUID as
        // empty strings rather than removing them, while guid.cache and the check record are gone.
        assertTrue(GUIDController.clearGuidFile(context));
        assertEquals("", setting());
        assertFalse(new File(guidDir(), "guid.cache").exists());
        assertEquals("", spGuid());
        assertFalse(GuidStorage.getCheckInfo(context).getExist());

        // generateNewGuid makes and stores a new GUID at once, and later calls return it.
        String fresh = GUIDController.generateNewGuid(context);
        assertNotEquals(guid, fresh);
        assertEquals(fresh, GuidStorage.readGuidFromInnerSD(context, "guid.cache").getGuid());
        GUIDController.refreshGUID();
        assertEquals(fresh, GUIDController.getRandomGUID(context));
    }
}
