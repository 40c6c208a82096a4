/*
 * Offers the device id through one shared instance, with an empty string where it can't be read.
 */
package com.quatevik.android.sdk;

import android.content.Context;

/**
 * The device's hardware id, so that a device whose id can be read gets the same GUID in every app.
 */
public final class UniqueIdSource {
	/**
	 * Built when the class loads, so getInstance needs no lock.
	 */
	private static final UniqueIdSource instance = new UniqueIdSource();

	public static UniqueIdSource getInstance() {
		return instance;
	}

	private UniqueIdSource() {
	}

	/**
	 * "" where the id can't be read.
	 */
	public String getUniqueId(Context context) {
		return DeviceIdProvider.Holder.INSTANCE.readId(context, "");
	}
}
