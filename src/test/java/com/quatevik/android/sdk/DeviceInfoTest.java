/*
 * Checks the identifier that DeviceInfo.Holder.INSTANCE builds from the app's package, label and
 * version and from device fields. It is checked first with the telephony IDs unset, then after the
 * Robolectric shadow supplies them. The expected header is rebuilt from the same sources the
 * identifier reads, with DeviceInfo's private encode reached through reflection, so only the
 * joining and the ID part are asserted literally.
 */
package com.quatevik.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.ellaza.android.location.SdkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.net.URLEncoder;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

    @Test
    public void identifierTakesTheIdsOnceTheyCanBeRead() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String packageName = context.getPackageName();
        PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
        // encode is private, so it is called through ReflectionHelpers with its String parameter
        // type given explicitly.
        String encoded = ReflectionHelpers.callStaticMethod(DeviceInfo.class, "encode",
                ClassParameter.from(String.class, packageName));
        // 23 bytes are padded to 24: three blocks of 16 letters
        assertTrue(encoded, encoded.matches("([A-P][a-p]){24}"));
        // The label is URL-encoded as UTF-8, so a label with spaces or non-ASCII letters still
        // forms a single token before the underscore and version name.
        String header = "Android_CellLocation_" + SdkInfo.VERSION + "_" + encoded + "@"
                + URLEncoder.encode(info.applicationInfo.loadLabel(context.getPackageManager()).toString(), "UTF-8")
                + "_" + info.versionName;
        String device = ";" + Build.BRAND + ";" + Build.MODEL + ";" + Build.VERSION.SDK + ";";

        // The same singleton is asked twice in this test, so getIdentifier must read the telephony
        // IDs on each call rather than keep its first result.
        assertEquals(header + ";000000000000001;" + device, DeviceInfo.Holder.INSTANCE.getIdentifier(context));

        ShadowTelephonyManager telephony = shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        // The expected value below has this semicolon removed from the device ID, so it cannot be
        // mistaken for one of the field separators.
        telephony.setDeviceId("35693803;5643809");
        telephony.setSubscriberId("460001234567890");
        telephony.setSimSerialNumber("89860012345678901234");
        // Once the IDs are set, the subscriber ID follows the device ID and the SIM serial comes
        // last, after the device fields.
        assertEquals(header + ";356938035643809;460001234567890" + device + "89860012345678901234",
                DeviceInfo.Holder.INSTANCE.getIdentifier(context));
    }
}
