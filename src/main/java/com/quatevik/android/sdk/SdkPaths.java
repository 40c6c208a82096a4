/*
 * Names the SDK's root folder under external storage and creates it when the class loads.
 */
package com.quatevik.android.sdk;

import java.io.File;

/**
 * The SDK's folder on external storage, with one folder per host package in it.
 */
public final class SdkPaths {

	/**
	 * Fixed when the class loads, from StorageUtil.externalStoragePath.
	 */
	public static final String rootDir = StorageUtil.externalStoragePath + File.separator + "quatevik";

	static {
		// SQLite makes only the last folder of a database path: the host's folder is made in here.
		new File(rootDir).mkdirs();
	}

	private SdkPaths() {
	}
}
