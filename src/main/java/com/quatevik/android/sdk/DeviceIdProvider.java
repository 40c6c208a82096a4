/*
 * Supplies the TelephonyIdProvider that reads the device id.
 */
package com.quatevik.android.sdk;

import android.telephony.TelephonyManager;

/**
 * Reads the device id (IMEI or MEID).
 */
final class DeviceIdProvider extends TelephonyIdProvider {

	private DeviceIdProvider() {
	}

	@Override
	String read(TelephonyManager manager) {
		return manager.getDeviceId();
	}

	/**
	 * The single instance is built when Holder is first touched, and class initialization makes
	 * that happen once.
	 */
	static final class Holder {
		static final DeviceIdProvider INSTANCE = new DeviceIdProvider();
	}
}
