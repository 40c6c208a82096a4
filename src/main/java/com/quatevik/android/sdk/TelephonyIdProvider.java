/*
 * Wraps one TelephonyManager read so that any failure or empty answer turns into the caller's
 * default; subclasses supply only the read.
 */
package com.quatevik.android.sdk;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.ellaza.android.net.Logger;

/**
 * Reads one id from TelephonyManager. The default value stands in where the id is null, empty or
 * can't be read, e.g. without READ_PHONE_STATE.
 */
abstract class TelephonyIdProvider {

	public final String readId(Context context, String defaultValue) {
		try {
			// Without READ_PHONE_STATE the read throws, and with no telephony service the manager
			// is null and the subclass call throws; both end in the catch.
			String id = read((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
			return TextUtils.isEmpty(id) ? defaultValue : id;
		} catch (Exception e) {
			if (Logger.isEnabled()) {
				Logger.error(getClass().getSimpleName(), "readId err:", e);
			}
			return defaultValue;
		}
	}

	abstract String read(TelephonyManager manager);
}
