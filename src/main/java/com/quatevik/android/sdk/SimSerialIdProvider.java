/*
 * Supplies the TelephonyIdProvider for the SIM card's serial number.
 */
package com.quatevik.android.sdk;

import android.telephony.TelephonyManager;

/**
 * Reads the SIM card's serial number.
 */
final class SimSerialIdProvider extends TelephonyIdProvider {

	private SimSerialIdProvider() {
	}

	@Override
	String read(TelephonyManager manager) {
		return manager.getSimSerialNumber();
	}

	/**
	 * Holds the single instance, created once on the first use of Holder.
	 */
	static final class Holder {
		static final SimSerialIdProvider INSTANCE = new SimSerialIdProvider();
	}
}
