/*
 * Keeps a context for the location service.
 */
package com.ellaza.android.location;

import android.content.Context;

/**
 * The location service, service 0 of QuateVikManager.getQuateVikService, made for the host's
 * context.
 */
public class LocationClient {

	private final Context context;

	public LocationClient(Context context) {
		// Only the application context is kept, whatever context the caller passes.
		this.context = context.getApplicationContext();
	}
}
