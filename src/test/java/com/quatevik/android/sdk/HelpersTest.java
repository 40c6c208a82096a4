/*
 * Covers small static helpers under Robolectric shadows. NetworkUtils.isConnected follows the
 * active network, and StorageUtil.getAvailableStorage takes a reserve from the available space.
 * StringUtils and ApkUtils derive a file suffix and the package name.
 */
package com.quatevik.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void connectedFollowsTheActiveNetwork() {
        // The default shadow reports a connected active network.
        assertTrue(NetworkUtils.isConnected(context));
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A disconnected active network and a missing active network both read as not connected.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertFalse(NetworkUtils.isConnected(context));
        shadowOf(manager).setActiveNetworkInfo(null);
        assertFalse(NetworkUtils.isConnected(context));
    }

    @Test
    public void availableStorageKeepsTheReserve() {
        // Registers 1000 blocks in all, 400 free and 300 available for this path.
        ShadowStatFs.registerStats("/storage/maps", 1000, 400, 300);
        long block = ShadowStatFs.BLOCK_SIZE;
        // The expected values fit available blocks minus (100 − second argument) percent of all
        // blocks: 300 − 100 = 200 at 90, and 300 − 500 = −200 at 50, so the result can go
        // negative.
        assertEquals(200 * block, StorageUtil.getAvailableStorage("/storage/maps", 90));
        assertEquals(-200 * block, StorageUtil.getAvailableStorage("/storage/maps", 50));
    }

    @Test
    public void fileSuffixAndPackageName() {
        // The expected suffix is what follows the last slash with | and ? removed; empty input
        // gives null.
        assertEquals("beijing.dat", StringUtils.getFileSuffix("https://maps.example.com/city/bei|jing?.dat"));
        assertNull(StringUtils.getFileSuffix(""));
        assertEquals(context.getPackageName(), ApkUtils.getPackageName(context));
    }
}
