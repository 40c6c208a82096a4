/*
 * Runs background tasks on a shared pool and puts tasks the pool rejects in an unbounded overflow
 * queue. A one-thread scheduler hands one queued task back to the pool each second. addTask
 * rebuilds the pool if it was shut down, and stop clears the overflow queue and shuts the pool
 * down.
 */
package com.quatevik.android.sdk;

import com.ellaza.android.net.Logger;

import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolManager {
	private String tag = "ThreadPoolManager";
	private static ThreadPoolManager instance = new ThreadPoolManager();

	public static ThreadPoolManager getInstance() {
		return instance;
	}

	private final Queue<Runnable> taskQueue = new ConcurrentLinkedQueue<Runnable>();
	private final RejectedExecutionHandler rejectHandler = new RejectedExecutionHandler() {

		@Override
		public void rejectedExecution(final Runnable r, final ThreadPoolExecutor executor) {
			// Reached once 8 threads are busy and 500 tasks are queued, or after shutdown; the
			// task waits here instead of being dropped.
			taskQueue.offer(r);
		}
	};

	private final Runnable queueDrainer = new Runnable() {

		@Override
		public void run() {
			final Runnable task = taskQueue.poll();
			if (task != null) {
				// Moves at most one task per second; a task that is rejected again goes back into
				// the queue.
				executor.execute(task);
			}
		}
	};

	// 每隔1000毫秒，查看一次队列中是否有线程堆积
	private final ScheduledExecutorService queueScheduler = Executors.newScheduledThreadPool(1);

	private ThreadPoolExecutor executor;
	private ScheduledExecutorService scheduledExecutor;

	public final ScheduledExecutorService getScheduledExecutor() {
		return scheduledExecutor;
	}

	private ThreadPoolManager() {
		queueScheduler.scheduleAtFixedRate(queueDrainer, 0, 1000, TimeUnit.MILLISECONDS);
		// Three core threads serve until the 500-slot queue fills, and only then does the pool
		// grow toward eight threads. The overflow queue stays empty until this pool rejects a
		// task, so the drainer never reaches executor before it is set.
		executor = new ThreadPoolExecutor(3, 8, 5000, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(500),
				rejectHandler);
		scheduledExecutor = Executors.newScheduledThreadPool(5);
	}

	public final synchronized void addTask(final Runnable task) {
		if (Logger.isEnabled()) {
			Logger.debug(tag, "addExecuteTask=" + task);
		}
		try {
			if (executor.isShutdown()) {
				executor = new ThreadPoolExecutor(3, 8, 5000, TimeUnit.SECONDS,
						new ArrayBlockingQueue<Runnable>(500), rejectHandler);
				if (executor.isShutdown()) {
					if (!executor.prestartCoreThread()) {
						final int startThread = executor.prestartAllCoreThreads();
						if (Logger.isEnabled()) {
							Logger.debug(tag, "prepare startThread=" + startThread);
						}
					}
				}
			}
			executor.execute(task);
		} catch (Exception e) {
			if (Logger.isEnabled()) {
				Logger.error(tag, "addExecuteTask--err:", e);
			}
		}
	}

	public final void stop() {
		taskQueue.clear();
		executor.shutdown();
	}
}
