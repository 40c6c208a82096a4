/*
 * Opens the download SQLite file at the given path and creates the DOWNLOAD_INFO table on first
 * use; a version change drops the table and creates it again.
 */
package com.quatevik.android.sdk;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ellaza.android.net.Logger;

public class DownloadDbHelper extends SQLiteOpenHelper {

	public DownloadDbHelper(final Context context, final String name, final int version) {
		// The schema version passed on is the literal 1, with no cursor factory.
		super(context, name, null, 1);// 默认数据库版本为1，如果后期升级数据库，必须改大这个版本
		if (Logger.isEnabled()) {
			Logger.debug("DBOpenHelper", "DbOpenHelper初始化--name=" + name);
		}
	}

	@Override
	public void onCreate(final SQLiteDatabase sqLiteDatabase) {
		if (Logger.isEnabled()) {
			Logger.debug("DBOpenHelper", "创建数据库");
		}
		// "if not exists" lets onCreate run a second time without error; ID carries no key or
		// unique constraint.
		final String sql = "create table if not exists DOWNLOAD_INFO(ID varchar(500),DOWNLOAD_URL varchar(100),FILE_PATH varchar(100),FILE_SIZE integer,DOWNLOAD_LOCATION integer,DOWNLOAD_STATUS integer)";
		if (Logger.isEnabled()) {
			Logger.debug("DBOpenHelper", "onCreate()---execute sql=" + sql);
		}
		sqLiteDatabase.execSQL(sql);
	}

	@Override
	public void onUpgrade(final SQLiteDatabase sqLiteDatabase, final int oldVersion, final int newVersion) {
		if (Logger.isEnabled()) {
			Logger.debug("DBOpenHelper", "onUpgrade() -----------oldVersion=" + oldVersion + ",newVersion="
					+ newVersion);
		}
		// Every stored download record is lost on a version change.
		sqLiteDatabase.execSQL("drop table if exists DOWNLOAD_INFO");
		onCreate(sqLiteDatabase);
	}

}
