/*
 * Registers a helper for the package-specific download database with DatabaseManager; only the
 * first registration takes effect.
 */
package com.quatevik.android.sdk;

import android.content.Context;

/**
 * <br/>
 * 功能简述 添加时初始化路径，用于外部应用不初始化情况下保存下载信息(ex：使用SDK)<br/>
 */
public class DbBaseDao<T> {

	public DbBaseDao(final Context context) {
		final DownloadDbHelper helper = new DownloadDbHelper(context, DbPathUtil.getDownloadDbPath(context), 1);
		DatabaseManager.initialize(helper);
	}
}
