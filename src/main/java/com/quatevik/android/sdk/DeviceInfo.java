/*
 * Builds one semicolon-separated identifier string for the app and device and caches it for later
 * calls. The constructor links three Segment slots inside one shared StringBuilder. getIdentifier
 * fills the fixed part of the buffer once under a ReentrantLock. On each call it then asks the
 * three provider holders for any slot values still unresolved and rewrites only those slots in
 * place. Once every slot is resolved the buffer is dropped, and the cached string is returned
 * without locking.
 */
package com.quatevik.android.sdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.ellaza.android.location.SdkInfo;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.concurrent.locks.ReentrantLock;

/**
 * <b>Description:</b><br> com.quatevik.android.sdk.DeviceInfo
 * <p>
 * <b>Note:</b><br> singleton.
 */
public class DeviceInfo {

	private ReentrantLock lock = new ReentrantLock();

	/**
	 * Set to null once all three slots are resolved; getIdentifier treats that as the sign that
	 * cachedValue is final.
	 */
	private StringBuilder buffer;
	private Segment imeiSegment;
	private Segment androidIdSegment;
	private Segment imsiSegment;
	private String cachedValue;

	/**
	 * Each flag turns true the first time its provider returns something other than the default
	 * passed to readId, and is never reset.
	 */
	private boolean imeiResolved = false;
	private boolean androidIdResolved = false;
	private boolean imsiResolved = false;

	/**
	 * for singleton.
	 */
	private DeviceInfo() {
		buffer = new StringBuilder(300);
		imeiSegment = new Segment(buffer);
		androidIdSegment = new Segment(buffer);
		imsiSegment = new Segment(buffer);

		// segments in the order they appear in the buffer
		imeiSegment.next = imsiSegment;
		// The links follow buffer order (imeiSegment, then imsiSegment, then androidIdSegment
		// last), so Segment.set can shift every slot placed after the one it rewrites.
		imsiSegment.next = androidIdSegment;
	}

	/**
	 * remove all ';' token from str.
	 * 
	 * @param str
	 * @return
	 */
	private static String stripSemicolons(String str) {
		char[] chars = str.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			char _char = chars[i];
			if (_char != ';') {
				continue;
			}
			// Semicolons separate the identifier's fields, so they are removed from every value
			// inserted into it. Each match shifts the tail left by one and shrinks the array, and
			// i-- rechecks the character that moved into position i, so "a;;b" becomes "ab".
			System.arraycopy(chars, i + 1, chars, i, chars.length - i - 1);
			chars = Arrays.copyOf(chars, chars.length - 1);
			i--;
		}
		return new String(chars, 0, chars.length);
	}

	/**
	 * Encrypts str in 8-byte blocks (padded with spaces) and writes every
	 * encrypted byte as an upper-case and a lower-case letter.
	 */
	private static String encode(String str) {
		String result = "";
		BlockCipher cipher = new BlockCipher(123231312L);
		byte[] bytes = str.getBytes();
		int length = bytes.length;
		// Rounds up to a multiple of 8: length 13 gives 13 + 3 = 16 (two blocks), length 16 gives
		// 16 + 0, and an empty string gives no blocks and an empty result.
		int paddedLength = length + (8 - length % 8) % 8;
		byte[] padded = new byte[paddedLength];
		for (int i = 0; i < paddedLength; i++) {
			if (i <= length - 1) {
				padded[i] = bytes[i];
			} else {
				// Padding bytes are ASCII spaces.
				padded[i] = 32;
			}
		}
		for (int block = 0; block < paddedLength / 8; block++) {
			byte[] plain = new byte[8];
			for (int j = 0; j <= 7; j++) {
				plain[j] = padded[block * 8 + j];
			}
			long value = BlockCipher.bytesToLong(plain);
			byte[] encrypted = new byte[8];
			BlockCipher.longToBytes(cipher.encrypt(value), encrypted);
			byte[] letters = new byte[16];
			for (int j = 0; j < 8; j++) {
				// The high nibble maps to 'A'..'P' and the low nibble to 'a'..'p', so each block
				// becomes 16 letters; byte 0x3C gives 'D' then 'm'. The masks drop the sign
				// extension of negative bytes.
				letters[2 * j] = (byte) ((((char) encrypted[j] & 0xf0) >> 4) + 65);
				letters[2 * j + 1] = (byte) (((char) encrypted[j] & 0xf) + 97);
			}
			result = result + new String(letters);
		}
		return result;
	}

	/**
	 * @return Returns the identifier. Once a value is cached, returns it without waiting if another thread holds the lock.
	 */
	final String getIdentifier(Context context) {
		// A null buffer means every slot was resolved and cachedValue no longer changes, so no
		// lock is taken.
		if (buffer == null) {
			return cachedValue;
		}

		try {
			if (cachedValue != null) {
				// With a value already cached, a caller that finds the lock busy gets the current
				// value instead of waiting; the finally block unlocks only when this thread
				// actually took the lock.
				if (!lock.tryLock()) {
					return cachedValue;
				}
			} else {
				lock.lock();
				// Rechecked after acquiring the lock because another thread may have built the
				// value while this one waited.
				if (cachedValue != null) {
					return cachedValue;
				}

				// The fixed part is built only once, giving
				// Android_CellLocation_<version>_<encoded package>@<URL-encoded
				// label>_<versionName>;<imeiSegment>;<imsiSegment>;<brand>;<model>;<SDK>;<androidIdSegment>.
				if (buffer.length() == 0) {
					buffer.append("Android_CellLocation_").append(SdkInfo.VERSION);
					buffer.append("_");

					String packageName = context.getPackageName();
					buffer.append(encode(packageName));
					buffer.append("@");

					try {
						PackageManager pm = context.getPackageManager();
						PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
						buffer.append(URLEncoder.encode(packageInfo.applicationInfo.loadLabel(pm).toString(), "UTF-8"));
						buffer.append("_");
						buffer.append(packageInfo.versionName);
					} catch (Exception e1) {
						// If the package lookup fails, the label and version are left out, but the
						// '@' and all later fields are still written.
						e1.printStackTrace();
					}

					buffer.append(";");
					// Slots start out holding the same defaults the providers receive below, so an
					// unresolved slot keeps showing that default.
					imeiSegment.set("000000000000001");
					buffer.append(";");
					imsiSegment.set("");
					buffer.append(";");

					buffer.append(stripSemicolons(Build.BRAND)).append(";");
					buffer.append(stripSemicolons(Build.MODEL)).append(";");
					buffer.append(stripSemicolons(Build.VERSION.SDK)).append(";");

					androidIdSegment.set("");
				}
			}

			boolean changed = false;

			if (!imeiResolved) {
				// A provider result counts only if it differs from the default passed in;
				// otherwise the slot is queried again on the next call.
				String s = DeviceIdProvider.Holder.INSTANCE.readId(context, "000000000000001");
				if (!"000000000000001".equals(s)) {
					imeiSegment.set(stripSemicolons(s));
					imeiResolved = true;
					changed = true;
				}
			}

			if (!androidIdResolved) {
				String s = SimSerialIdProvider.Holder.INSTANCE.readId(context, "");
				if (!"".equals(s)) {
					androidIdSegment.set(stripSemicolons(s));
					androidIdResolved = true;
					changed = true;
				}
			}

			if (!imsiResolved) {
				String s = SubscriberIdProvider.Holder.INSTANCE.readId(context, "");
				if (!"".equals(s)) {
					imsiSegment.set(stripSemicolons(s));
					imsiResolved = true;
					changed = true;
				}
			}

			// cachedValue is rebuilt on the first call and whenever a slot changed. The buffer is
			// dropped only after all three slots resolve, which keeps the slots patchable until
			// then.
			if (changed || cachedValue == null) {
				cachedValue = buffer.toString();
				if (imeiResolved && androidIdResolved && imsiResolved) {
					buffer = null;
				}
			}
		} finally {
			if (lock.isHeldByCurrentThread()) {
				lock.unlock();
			}
		}

		return cachedValue;
	}

	/**
	 * <b>Description:</b><br> holder of the singleton instance.
	 */
	public static final class Holder {
		/**
		 * Created when Holder is first accessed, through JVM class initialization, which runs
		 * once.
		 */
		public static final DeviceInfo INSTANCE = new DeviceInfo();

	}

	/**
	 * <b>Description:</b><br> Mutable replaceable substring
	 */
	private static class Segment {
		private Segment next;
		private StringBuilder builder;
		private int start = -1;
		private int end = -1;

		private Segment(StringBuilder builder) {
			this.builder = builder;
		}

		private boolean isSet() {
			if (start == -1 || end == -1) {
				return false;
			}
			return true;
		}

		/**
		 * Appends the string on first use, later replaces it and shifts the following segments.
		 */
		void set(String string) {
			// The first call appends at the end of the buffer, so slots must first be set in
			// buffer order, as getIdentifier does.
			if (!isSet()) {
				start = builder.length();
				builder.append(string);
				end = start + string.length();
			} else {
				builder.replace(start, end, string);

				int oldEndIndex = end;
				end = start + string.length();

				Segment cursorSegment = next;
				while (cursorSegment != null) {
					// Example: replacing a 15-character value with 17 characters gives an offset
					// of 2, so every later slot that is already set moves right by 2; unset slots
					// have no position to move.
					int offset = end - oldEndIndex;
					if (cursorSegment.isSet()) {
						cursorSegment.start += offset;
						cursorSegment.end += offset;
					}

					cursorSegment = cursorSegment.next;
				}
			}
		}

	}
}
