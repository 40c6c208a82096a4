/*
 * Checks which id a GUID is derived from: an id set with setUniqueID, the Android ID, the device
 * id, or else a random GUID kept in guid.cache.
 */
package com.ellaza.android.guid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdapterIdTest extends GuidTestSupport {

    /**
     * Sets what TelephonyManager.getDeviceId returns, through Robolectric's shadow.
     */
    private void setDeviceId(String id) {
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(id);
    }

    @Test
    public void uniqueIdGivesTheSameGuidEveryTime() {
        GUIDController.setUniqueID("abc");

        // md5("abc") = 900150983cd24fb0d6963f7d28e17f72
        assertEquals("90015098-3CD2-4FB0-D696-3F7D28E17F72", GUIDController.getRandomGUID(context));
        assertEquals("abc", GUIDController.getUniqueID());
        // After refreshGUID the same GUID still comes back, since it is derived from the id.
        GUIDController.refreshGUID();
        assertEquals("90015098-3CD2-4FB0-D696-3F7D28E17F72", GUIDController.getRandomGUID(context));
    }

    @Test
    public void phoneUsesTheAndroidIdOnlyForHostsTargetingM() {
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        setDeviceId("356938035643809");
        GUIDController.setUniqueID("abc");
        GUIDController.setDeviceType(GUIDController.DEVICE_TYPE_PHONE);

        // With the default target SDK and a phone, the Android ID wins even though a unique id is
        // set.
        assertEquals(guidOf("9774d56d682e549c"), GUIDController.getRandomGUID(context));

        // Target 22 with no unique id: the device id is used instead.
        context.getApplicationInfo().targetSdkVersion = 22;
        GUIDController.setUniqueID(null);
        assertEquals(guidOf("356938035643809"), GUIDController.getRandomGUID(context));
    }

    @Test
    public void deviceIdElseAStoredRandomGuid() throws Exception {
        setDeviceId("356938035643809");
        String fromDevice = GUIDController.getRandomGUID(context);
        assertEquals(guidOf("356938035643809"), fromDevice);

        setDeviceId(null);
        // With the device id gone, the next GUID is random in the 8-4-4-4-12 upper-case form,
        // differs from the device-id one and is written to guid.cache.
        GUIDController.refreshGUID();
        String random = GUIDController.getRandomGUID(context);
        assertTrue(random.matches(GUID_FORMAT));
        assertNotEquals(fromDevice, random);
        assertEquals(random, GuidStorage.readGuidFromInnerSD(context, "guid.cache").getGuid());
    }
}
