/*
 * Runs submitted tasks on one lazily created thread pool shared through a synchronized singleton.
 * Shutdown discards the pool, and the next execute builds a fresh one with thread numbering
 * restarted at 0.
 */
package com.quatevik.android.sdk;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * <b>Description:</b><br> com.quatevik.android.sdk.LocationExecutor
 * <p>
 * <b>Note:</b><br> singleton.
 */
public class LocationExecutor {
	private static LocationExecutor instance;

	public static synchronized LocationExecutor getInstance() {
		if (instance == null) {
			instance = new LocationExecutor();
		}
		return instance;
	}

	private LocationExecutor() {
	}

	private ExecutorService executor;

	class ThreadNameConfig {
		int counter;
		String nameFormat;

		private ThreadNameConfig() {
		}

		public final ThreadNameConfig withNameFormat(String nameFormat) {
			this.nameFormat = nameFormat;
			return this;
		}
	}

	public final synchronized void execute(Runnable command) {
		try {
			if (executor == null) {
				ThreadNameConfig config = new ThreadNameConfig();
				config.withNameFormat("location-pool-%d");
				NamedThreadFactory threadFactory = new NamedThreadFactory(config);
				// Five core threads take tasks first; after that, tasks queue up to 1024, and only
				// a full queue adds threads up to 200. Beyond that AbortPolicy rejects the task,
				// and the exception is printed and the task dropped.
				executor = new ThreadPoolExecutor(5, 200, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(1024),
						threadFactory, new ThreadPoolExecutor.AbortPolicy());
			}
			executor.submit(command);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final synchronized void shutdown() {
		try {
			if (executor != null) {
				// shutdownNow interrupts running tasks and discards queued ones.
				executor.shutdownNow();
				executor = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
