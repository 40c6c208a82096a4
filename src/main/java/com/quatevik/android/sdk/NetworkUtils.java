/*
 * Reports whether the device's active network is connected by asking ConnectivityManager, and
 * answers false instead of throwing when anything fails.
 */
package com.quatevik.android.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.ellaza.android.net.Logger;

/**
 * 网络连接状态
 */
public final class NetworkUtils {
	private static NetworkInfo getActiveNetworkInfo(final Context context) {
		NetworkInfo result = null;
		try {
			// 获取手机所有连接管理对象（包括Wi-Fi,net等连接的管理）
			ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			try {
				// 获取NetworkInfo对象
				result = manager.getActiveNetworkInfo();
			} catch (Exception e) {
				if (Logger.isEnabled()) {
					Logger.error("NetworkUtils", "getActiveNetworkInfo,e:", e);
				}
			} finally {
				// On API 23 and above this runs even after the try succeeded, replacing that
				// result with the info for getActiveNetwork().
				if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M){
					result = manager.getNetworkInfo(manager.getActiveNetwork());
				}
			}
		} catch (Exception e) {
			if (Logger.isEnabled()) {
				Logger.error("NetworkUtils", "getActiveNetworkInfo,e2:", e);
			}
			// A failure outside the inner catch, including one thrown from the finally block,
			// yields null.
			return null;
		}
		return result;
	}
	
	public static boolean isConnected(final Context context) {
		try {
			// 为 NetworkInfo 对象
			NetworkInfo networkInfo = getActiveNetworkInfo(context);
			// Null info means there is no active network, which counts as disconnected.
			if (networkInfo != null && networkInfo.isConnected()) {
				return true;// 网络连接时返回 true
			}
		} catch (Exception e) {
			Logger.error("NetworkUtils", "isConnected e:", e);
		}
		return false;
	}
	
}
