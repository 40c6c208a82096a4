/*
 * Shares one SQLiteDatabase for download records behind a reference count. initialize must run
 * before getInstance. Each openDatabase call raises the count, and only the call that takes it
 * from 0 to 1 asks the helper for a writable database. Later calls get the connection that call
 * stored.
 */
package com.quatevik.android.sdk;

import android.database.sqlite.SQLiteDatabase;

import com.ellaza.android.net.Logger;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * NET单例SQLiteDatabase管理
 */
public class DatabaseManager {
	private static DownloadDbHelper helper;
	private static DatabaseManager instance;
	private SQLiteDatabase database;
	/**
	 * Number of openDatabase calls so far; closeDatabase lowers it and closes the connection when
	 * it reaches zero.
	 */
	private AtomicInteger openCount = new AtomicInteger();

	/**
	 * Only the first call stores a helper; any later call, with any helper, changes nothing.
	 */
	public static synchronized void initialize(final DownloadDbHelper helper) {
		if (instance == null) {
			instance = new DatabaseManager();
			DatabaseManager.helper = helper;
		}
	}

	public static synchronized DatabaseManager getInstance() {
		if (instance == null) {
			throw new IllegalStateException(DatabaseManager.class.getSimpleName()
					+ " is not initialized, call initializeInstance(..) method first.");
		}
		return instance;
	}

	public synchronized SQLiteDatabase openDatabase() {
		final int i = this.openCount.incrementAndGet();
		if (Logger.isEnabled()) {
			Logger.debug("NETDatabaseManager", "openDatabase--i=" + i);
		}
		if (i == 1) {
			try {
				this.database = helper.getWritableDatabase();
			} catch (Exception e) {
				if (Logger.isEnabled()) {
					Logger.error("NETDatabaseManager", "openDatabase  err:", e);
				}
				try {
					if (Logger.isEnabled()) {
						Logger.debug("NETDatabaseManager", "try re-openDatabase");
					}
					// Lowers the count raised above, so a count of one drops to zero and any
					// previously stored connection is closed before the second attempt.
					closeDatabase();
					this.database = helper.getWritableDatabase();
				} catch (Exception ex) {
					if (Logger.isEnabled()) {
						Logger.error("NETDatabaseManager", "try re-openDatabase---err:", ex);
					}
				}
			}
		}
		return this.database;
	}

	private synchronized void closeDatabase() {
		if (this.openCount.decrementAndGet() == 0 && this.database != null) {
			this.database.close();
		}
	}
}
