/*
 * Checks which log codes send messages to logcat and which to hourly files under guid/log on
 * external storage, and that code 0 turns both off while setShowLog and enableDebug turn file
 * logging back on.
 */
package com.ellaza.android.guid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class LoggingTest extends GuidTestSupport {

    private final File logDir = new File(Environment.getExternalStorageDirectory(), "guid/log");

    /**
     * Reads every log file, asserting each name is guid_ plus ten digits, the hour stamp; an
     * absent folder gives null from listFiles and counts as no text.
     */
    private String logFiles() throws Exception {
        StringBuilder text = new StringBuilder();
        File[] files = logDir.listFiles();
        for (File file : files == null ? new File[0] : files) {
            assertTrue(file.getName(), file.getName().matches("guid_\\d{10}\\.log"));
            text.append(read(file));
        }
        return text.toString();
    }

    private static String logcat() {
        StringBuilder text = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GUIDController")) {
            text.append(item.msg).append('\n');
        }
        return text.toString();
    }

    private void waitForFile(final String text) throws Exception {
        waitFor(() -> logFiles().contains(text));
    }

    @Test
    public void codesChooseLogcatAndTheHourlyFile() throws Exception {
        // Taken before logging starts; the check below also accepts the hour after, in case the
        // clock turns over during the test.
        String hour = new SimpleDateFormat("yyyyMMddHH").format(new Date());
        // Each code is followed by one message: 903 writes only the file, 902 only logcat, 901
        // both, as the asserts show.
        GUIDController.setCode(903);
        GUIDController.setUniqueID("file-only");
        GUIDController.setCode(902);
        GUIDController.setUniqueID("logcat-only");
        GUIDController.setCode(901);
        GUIDController.setUniqueID("both");
        // File writes happen in the background, so the last message is awaited before anything is
        // checked.
        waitForFile("uniqueID=both");
        assertTrue(new File(logDir, "guid_" + hour + ".log").exists()
                || new File(logDir, "guid_" + new SimpleDateFormat("yyyyMMddHH").format(new Date()) + ".log").exists());
        assertTrue(logFiles().contains("uniqueID=file-only"));
        assertFalse(logFiles().contains("uniqueID=logcat-only"));
        assertFalse(logcat().contains("uniqueID=file-only"));
        assertTrue(logcat().contains("uniqueID=logcat-only"));
        assertTrue(logcat().contains("uniqueID=both"));

        GUIDController.setCode(0);
        GUIDController.setUniqueID("off");
        GUIDController.setShowLog(true);
        GUIDController.setUniqueID("shown");
        waitForFile("uniqueID=shown");
        GUIDController.setShowLog(false);
        GUIDController.enableDebug();
        GUIDController.setUniqueID("debug");
        waitForFile("uniqueID=debug");
        // Nothing logged while the code was 0 reaches either output.
        assertFalse(logFiles().contains("uniqueID=off"));
        assertFalse(logcat().contains("uniqueID=off"));
        assertEquals(logDir.getAbsolutePath(), LogUtils.logDir);
    }
}
