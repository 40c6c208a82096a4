/*
 * Persists per-download progress rows in the DOWNLOAD_INFO table, keyed by a DownloadFile's ID
 * string. The constructor registers the helper through the base class, then borrows the shared
 * connection from DatabaseManager. Each operation first runs checkDatabase, which borrows it again
 * if it was closed or became read-only. save chooses update or insert through hasRecord, and
 * findById deletes rows whose local file is gone. Public operations catch and log exceptions
 * rather than throwing, returning false, null or nothing.
 */
package com.quatevik.android.sdk;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.ellaza.android.net.Logger;
import com.ellaza.android.net.download.bean.DownloadFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * <br/>
 * 功能简述 记录下载信息表操作类<br/>
 */
public class DownloadDao extends DbBaseDao {


	private SQLiteDatabase sqLiteDatabase;

	public DownloadDao(final Context context) {
		super(context);
		if (Logger.isEnabled()) {
			Logger.debug("DownloadDao", "DownloadDao--初始化");
		}
		// Must follow super(context), because getInstance throws until DatabaseManager.initialize
		// has run.
		sqLiteDatabase = DatabaseManager.getInstance().openDatabase();
	}

	/**
	 * 保存/更新 下载信息记录
	 */
	public boolean save(final DownloadFile downloadFile) {
		boolean result = false;
		try {
			if (Logger.isEnabled()) {
				Logger.debug("DownloadDao", "save-downloadFile=" + downloadFile);
			}
			if (downloadFile == null) {
				return result;
			}
			checkDatabase();
			final ContentValues values = new ContentValues();
			values.put("ID", downloadFile.getId());
			values.put("DOWNLOAD_URL", downloadFile.getUrl());
			values.put("FILE_PATH", downloadFile.getFilePath());
			values.put("FILE_SIZE", downloadFile.getFileSize());
			values.put("DOWNLOAD_LOCATION", downloadFile.getDownloadLocation());
			values.put("DOWNLOAD_STATUS", downloadFile.getDownloadStatus());
			// hasRecord returns false on any query error, so a failed lookup leads to an insert.
			if (hasRecord(downloadFile.getId())) {
				sqLiteDatabase.update("DOWNLOAD_INFO", values, "ID = ?",
						new String[] { downloadFile.getId() });
			} else {
				sqLiteDatabase.insert("DOWNLOAD_INFO", null, values);
			}
			// True even when update or insert changed no row, since their return values are not
			// checked.
			result = true;
		} catch (Exception e) {
			result = false;
			if (Logger.isEnabled()) {
				Logger.error("DownloadDao", "save-err:", e);
			}
		}
		return result;
	}

	/**
	 * 更新下载信息状态
	 */
	public void updateState(final String id, final int state) {
		try {
			if (Logger.isEnabled()) {
				Logger.debug("DownloadDao", "updateState-id=" + id + ",state=" + state);
			}
			// A null or empty id returns without touching the database.
			if (TextUtils.isEmpty(id)) {
				return;
			}
			checkDatabase();
			final ContentValues values = new ContentValues();
			values.put("DOWNLOAD_STATUS", state);
			sqLiteDatabase.update("DOWNLOAD_INFO", values, "ID = ?",
					new String[] { id });
		} catch (Exception e) {
			if (Logger.isEnabled()) {
				Logger.error("DownloadDao", "updateState-err:", e);
			}
		}
	}

	/**
	 * 根据ID查找下载信息记录
	 */
	public DownloadFile findById(final String id) {
		try {
			if (Logger.isEnabled()) {
				Logger.debug("DownloadDao", "select-id=" + id);
			}
			checkDatabase();
			// The ID column has no unique constraint, so several rows may match; all are read
			// before any file is checked.
			final Cursor cursor = sqLiteDatabase.query("DOWNLOAD_INFO", null, " ID = ? ",
					new String[] { id }, null, null, null);
			final List<DownloadFile> downloadFileList = new ArrayList<DownloadFile>();
			DownloadFile result = null;
			while (cursor.moveToNext()) {
				final DownloadFile file = new DownloadFile();
				file.setId(cursor.getString(cursor.getColumnIndex("ID")));
				file.setUrl(cursor.getString(cursor.getColumnIndex("DOWNLOAD_URL")));
				file.setFilePath(cursor.getString(cursor.getColumnIndex("FILE_PATH")));
				file.setFileSize(cursor.getLong(cursor.getColumnIndex("FILE_SIZE")));
				file.setDownloadLocation(cursor.getLong(cursor.getColumnIndex("DOWNLOAD_LOCATION")));
				file.setDownloadStatus(cursor.getInt(cursor.getColumnIndex("DOWNLOAD_STATUS")));
				downloadFileList.add(file);
			}
			cursor.close();
			if (!downloadFileList.isEmpty()) {
				for (final DownloadFile downloadFile : downloadFileList) {
					final File file = new File(downloadFile.getFilePath());
					// delete(id) removes every row with this ID, including ones already kept; the
					// result is the last row whose file still exists.
					if (!file.exists()) {// 文件不存在，则删除记录
						delete(id);
						continue;
					}
					result = downloadFile;
				}
			}
			return result;
		} catch (Exception e) {
			if (Logger.isEnabled()) {
				Logger.error("DownloadDao", "select-err:", e);
			}
		}
		return null;
	}

	/**
	 * 根据ID删除下载信息记录
	 */
	public void delete(final String id) {
		try {
			if (Logger.isEnabled()) {
				Logger.debug("DownloadDao", "delete--id=" + id);
			}
			checkDatabase();
			sqLiteDatabase.delete("DOWNLOAD_INFO", "ID = ?",
					new String[] { id });
		} catch (Exception e) {
			if (Logger.isEnabled()) {
				Logger.error("DownloadDao", "delete-err:", e);
			}
		}
	}

	/**
	 * 判断某记录是否存在
	 */
	private boolean hasRecord(final String id) {
		try {
			if (Logger.isEnabled()) {
				Logger.debug("DownloadDao", "has--id=" + id);
			}
			checkDatabase();
			final Cursor cursor = sqLiteDatabase.query("DOWNLOAD_INFO", null, " ID = ? ",
					new String[] { id }, null, null, null);
			// True when at least one row matches the ID.
			final boolean result = cursor.moveToNext();
			cursor.close();
			return result;
		} catch (Exception e) {
			if (Logger.isEnabled()) {
				Logger.error("DownloadDao", "has-err:", e);
			}
		}
		return false;
	}

	/**
	 * 关闭数据库
	 */
	public void close() {
		if (Logger.isEnabled()) {
			Logger.debug("DownloadDao", "关闭数据库");
		}
		// Later calls on this object reopen through checkDatabase, since isOpen is then false.
		sqLiteDatabase.close();
	}

	private void checkDatabase() {
		if (Logger.isEnabled()) {
			Logger.debug("DownloadDao", "checkDB--(sqLiteDatabase==null)=" + (sqLiteDatabase == null)
					+ ",sqLiteDatabase.isOpen()=" + sqLiteDatabase.isOpen() + ",sqLiteDatabase.isReadOnly()="
					+ sqLiteDatabase.isReadOnly());
		}
		// Because the manager's count is already above one, openDatabase returns its stored
		// connection here rather than opening a new one.
		if (!sqLiteDatabase.isOpen() || sqLiteDatabase.isReadOnly()) {
			sqLiteDatabase = DatabaseManager.getInstance().openDatabase();
		}
	}

}
