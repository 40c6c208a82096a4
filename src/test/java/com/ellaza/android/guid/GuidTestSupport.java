/*
 * Gives GUID tests a shared setup, file helpers, the expected GUID for an id, and a poll for
 * background writes.
 */
package com.ellaza.android.guid;

import android.content.Context;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/**
 * Each test starts from a clean device: Robolectric gives it fresh storage, and the controller's
 * static state, which outlives a test in the same JVM, is set back.
 */
public abstract class GuidTestSupport {

    /**
     * Upper-case hex in 8-4-4-4-12 groups, the shape every GUID takes.
     */
    static final String GUID_FORMAT = "[0-9A-F]{8}-[0-9A-F]{4}-[0-9A-F]{4}-[0-9A-F]{4}-[0-9A-F]{12}";

    Context context;

    @Before
    public void cleanDevice() {
        context = RuntimeEnvironment.getApplication();
        GUIDController.refreshGUID();
        GUIDController.setUniqueID(null);
        GUIDController.setDeviceType(GUIDController.DEVICE_TYPE_UNKNOWN);
        // Set back by reflection, since CloneCheckTest turns the check off with disableCheck.
        ReflectionHelpers.setStaticField(GUIDController.class, "enableCheck", true);
        // Cleared so a path worked out in an earlier test is not reused.
        ReflectionHelpers.setStaticField(SDCardUtil.class, "originPath", null);
    }

    /** mapbar/guid on the primary external storage. */
    File guidDir() {
        return new File(context.getExternalFilesDirs(null)[0], "mapbar/guid");
    }

    static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    static void write(File file, String text) throws Exception {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** The GUID made from md5(id), upper-case, in 8-4-4-4-12 groups. */
    static String guidOf(String id) {
        String md5 = Md5Util.md5(id).toUpperCase();
        // Cuts the 32 digits at 8, 12, 16 and 20, giving groups of 8, 4, 4, 4 and 12.
        return md5.substring(0, 8) + "-" + md5.substring(8, 12) + "-" + md5.substring(12, 16) + "-"
                + md5.substring(16, 20) + "-" + md5.substring(20);
    }

    /** Waits up to ten seconds for a background write. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // Polls every 20 ms; an exception from the condition ends the wait at once, so the
        // condition must cope with a file that isn't there yet.
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }
}
