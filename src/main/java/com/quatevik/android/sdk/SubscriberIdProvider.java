/*
 * Supplies the TelephonyIdProvider for the subscriber id.
 */
package com.quatevik.android.sdk;

import android.telephony.TelephonyManager;

/**
 * Reads the subscriber id (IMSI).
 */
final class SubscriberIdProvider extends TelephonyIdProvider {

	private SubscriberIdProvider() {
	}

	@Override
	String read(TelephonyManager manager) {
		return manager.getSubscriberId();
	}

	/**
	 * Holds the single instance, created once on the first use of Holder.
	 */
	static final class Holder {
		static final SubscriberIdProvider INSTANCE = new SubscriberIdProvider();
	}
}
