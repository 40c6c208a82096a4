package com.quatevik.android.sdk;

import com.ellaza.android.net.NamedAsyncTask;

import java.io.File;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * <b>Description:</b> com.quatevik.android.sdk.FileCache
 * <p>
 * <b>Note:</b> File Cache.
 * @param <K>
 * @param <V>
 */
public abstract class FileCache<K, V> {
	@SuppressWarnings("rawtypes")
	private Map<K, V> memoryCache;
	private File directory = null;
	private int maxEntries = 0;

	/**
	 * @param dir
	 *            cache directory
	 * @param filter
	 *            {@link CacheEntryFilter} filter
	 * @param max
	 *            the max entries to cache.
	 */
	public FileCache(File dir, CacheEntryFilter filter, final int max) {
		directory = dir;
		maxEntries = max;
		// Access order means get() also counts as use. Eviction therefore drops the least recently
		// used entry once size exceeds maxEntries.
		memoryCache = Collections.synchronizedMap(new LinkedHashMap<K, V>(101, 0.75f, true) {

			private static final long serialVersionUID = 1L;

			@Override
			protected boolean removeEldestEntry(java.util.Map.Entry eldest) {
				// With maxEntries 0, each put is evicted at once and the map stays empty.
				if (size() > maxEntries) {
					return true;
				}
				return false;
			}
		});

		if (dir != null) {
			// purge reads the directory field when it runs. A setDirectory call made before then
			// changes which tree gets cleaned.
			new CacheCleanTask().execute(filter);
		}
	}

	/**
	 * @param directory
	 *            the directory to set
	 */
	public final void setDirectory(File directory) {
		this.directory = directory;
	}

	/**
	 * @param key
	 * @return
	 */
	public final synchronized V get(K key) {
		return memoryCache.get(key);
	}

	/**
	 * @param key
	 */
	protected final synchronized void put(K key, V resource) {
		memoryCache.put(key, resource);
	}

	/**
	 * @return the directory
	 */
	protected final File getDirectory() {
		return directory;
	}

	/**
	 * <b>Description:</b> com.quatevik.android.sdk.FileCache.CacheCleanTask
	 * <p>
	 * <b>Note:</b> CacheCleanTask 清理缓存
	 */
	class CacheCleanTask extends NamedAsyncTask<CacheEntryFilter, Void, Void> {

		public CacheCleanTask() {
			super("CacheCleanTask");
		}

		/*-
		 * @see com.ellaza.android.net.NamedAsyncTask#doInBackground(Params[])
		 */
		@Override
		protected Void doInBackground(CacheEntryFilter... params) {
			try {
				// Any error stops the walk without a report. Examples are a null filter, or list()
				// returning null for an unreadable directory.
				purge(directory, params[0]);
			} catch (Throwable e) {

			}
			return null;
		}

		private void purge(File f, CacheEntryFilter cacheEntryFilter) {
			if (f.isDirectory()) {
				String[] list = f.list();
				for (int i = 0; i < list.length; i++) {
					purge(new File(f, list[i]), cacheEntryFilter);
				}
			} else {
				// Only files are tested and deleted. Directories are kept even when they end up
				// empty.
				if (cacheEntryFilter.accept(f)) {
					f.delete();
				}
			}
		}
	}

	/**
	 * <b>Description:</b> com.quatevik.android.sdk.FileCache.CacheEntryFilter
	 * <p>
	 * <b>Note:</b> 过滤待删除的文件
	 */
	public interface CacheEntryFilter {
		/**
		 * @param file
		 * @return true if the file is to be deleted
		 */
		public abstract boolean accept(File file);
	}

}
