/*
 * Builds rootDir/packageName/download.db, e.g. rootDir/com.example.app/download.db; an empty
 * package name leaves an empty path segment.
 */
package com.quatevik.android.sdk;

import android.content.Context;

import java.io.File;

public class DbPathUtil {
	
	public static String getDownloadDbPath(final Context context) {
		final String packageName = ApkUtils.getPackageName(context);
		return SdkPaths.rootDir + File.separator + packageName + File.separator + "download.db";
	}
	
}
