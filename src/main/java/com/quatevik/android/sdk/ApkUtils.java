/*
 * Looks up the running app's package name through PackageManager and returns an empty string after
 * logging if the lookup throws, so callers get a string instead of an exception.
 */
package com.quatevik.android.sdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.ellaza.android.net.Logger;

public class ApkUtils {
	
	public static String getPackageName(Context context) {
		String packageName = "";
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
			packageName = packageInfo.packageName;
		} catch (Exception e) {
			if (Logger.isEnabled()) {
				Logger.error("ApkUtils", "getPackageName err:", e);
			}
		}
		return packageName;
	}
	
}
