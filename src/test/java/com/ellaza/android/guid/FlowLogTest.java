/*
 * Checks that each GUID flow appends one line to guid.origin: a prefix with SDK version, package,
 * OS and target SDK and a save time, then a JSON object describing the flow.
 */
package com.ellaza.android.guid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Logging stays off here: see LogUtils' stack index, which is right on Android only. */
@RunWith(RobolectricTestRunner.class)
public class FlowLogTest extends GuidTestSupport {

    private JSONObject flows(File origin, int line) throws Exception {
        // Pattern.quote makes the version's dots match only dots; group 1 captures the trailing
        // JSON object.
        Pattern format = Pattern.compile(Pattern.quote(GUIDController.getSDKVersion()) + "_pack:.*_osv:"
                + android.os.Build.VERSION.SDK + "_targetsdk:" + context.getApplicationInfo().targetSdkVersion
                + "_svaeTime:\\d+_(\\{.*\\})");
        Matcher matcher = format.matcher(read(origin).split("\n")[line]);
        assertTrue(matcher.matches());
        return new JSONObject(matcher.group(1));
    }

    @Test
    public void everyFlowAppendsALine() throws Exception {
        final File origin = new File(context.getExternalFilesDirs(null)[0], "guid/origin/guid.origin");
        // Zero lines means the file does not exist yet: an empty file splits into one empty string
        // and counts as one line.
        waitForLines(origin, 0);

        String guid = GUIDController.getRandomGUID(context);
        // Lines are written in the background, so each step waits for the count before reading it.
        waitForLines(origin, 1);
        assertEquals(guid, flows(origin, 0).getJSONObject("new").getJSONObject("guidInfo").getString("guid"));

        GUIDController.refreshGUID();
        GUIDController.getRandomGUID(context);
        waitForLines(origin, 2);
        // The second flow's in_sdcard entry shows that the stored sign matched.
        JSONObject verify = flows(origin, 1).getJSONObject("in_sdcard").getJSONObject("verifyInfo");
        assertTrue(verify.getBoolean("isMarparSign"));

        GUIDController.clearGuidFile(context);
        waitForLines(origin, 3);
        assertTrue(flows(origin, 2).has("clearGuidFiles"));
    }

    private static void waitForLines(final File origin, final int count) throws Exception {
        waitFor(() -> (origin.exists() ? read(origin).split("\n").length : 0) == count);
    }
}
