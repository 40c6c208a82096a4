/*
 * Sets up the download database on the first start call in a process and does nothing on later
 * calls.
 */
package com.quatevik.android.sdk;

import android.content.Context;

/**
 * Starts the SDK once per process: the download database is set up before any service is handed
 * out, as DbBaseDao does for a host that never asks for a service.
 */
class ScApiLauncher {
	private static boolean started = false;

	final void start(final Context context) {
		synchronized (ScApiLauncher.class) {
			if (started) {
				return;
			}
			DatabaseManager.initialize(new DownloadDbHelper(context, DbPathUtil.getDownloadDbPath(context), 1));
			// Set only after initialize returns, so if it throws, the next start tries again.
			started = true;
		}
	}
}
