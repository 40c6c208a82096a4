/*
 * Forwards the network and platform classes' log calls to LogUtils.
 */
package com.ellaza.android.net;

import com.ellaza.android.guid.LogUtils;

/**
 * The network and platform classes log through LogUtils, so GUIDController.setShowLog and setCode
 * switch all of the library's logging.
 */
public final class Logger {

	private Logger() {
	}

	public static boolean isEnabled() {
		return LogUtils.getEnabled();
	}

	public static void debug(String tag, String msg) {
		// Debug messages go through the same logError call as errors, only without a throwable.
		LogUtils.logError(tag, msg);
	}

	public static void error(String tag, String msg, Throwable throwable) {
		LogUtils.logError(tag, msg, throwable);
	}
}
