/*
 * Names each new pool thread by formatting the shared config's pattern with its counter, then
 * incrementing the counter.
 */
package com.quatevik.android.sdk;

import java.util.concurrent.ThreadFactory;

/**
 * <b>Description:</b><br> com.quatevik.android.sdk.NamedThreadFactory
 */
class NamedThreadFactory implements ThreadFactory {
	private LocationExecutor.ThreadNameConfig config;

	NamedThreadFactory(LocationExecutor.ThreadNameConfig config) {
		this.config = config;
	}

	@Override
	public Thread newThread(Runnable command) {
		// With "location-pool-%d" the first threads are named location-pool-0, location-pool-1,
		// and so on.
		String name = String.format(config.nameFormat, config.counter++);
		return new Thread(command, name);
	}

}
