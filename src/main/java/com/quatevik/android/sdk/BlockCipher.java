/*
 * Encrypts a single 64-bit value with DES: the key and each block become eight big-endian bytes,
 * go through one Cipher, and are read back as a long.
 */
package com.quatevik.android.sdk;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * A 64-bit block cipher keyed by a long: DES on one block, with the key's eight bytes as its key.
 */
final class BlockCipher {

	private final Cipher cipher;

	BlockCipher(long key) {
		byte[] keyBytes = new byte[8];
		longToBytes(key, keyBytes);
		try {
			// ECB with NoPadding takes exactly one 8-byte block per doFinal, which longToBytes
			// always gives; the Cipher keeps state, so one instance serves one thread at a time.
			cipher = Cipher.getInstance("DES/ECB/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "DES"));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	long encrypt(long block) {
		byte[] bytes = new byte[8];
		longToBytes(block, bytes);
		try {
			return bytesToLong(cipher.doFinal(bytes));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Big-endian: bytes[0] is the most significant byte. */
	static long bytesToLong(byte[] bytes) {
		long value = 0;
		for (int i = 0; i < 8; i++) {
			value = (value << 8) | (bytes[i] & 0xff);
		}
		return value;
	}

	static void longToBytes(long value, byte[] bytes) {
		// Fills from the last byte back with an unsigned shift: 0x0102030405060708L gives bytes 01
		// to 08 in order, the inverse of bytesToLong.
		for (int i = 7; i >= 0; i--) {
			bytes[i] = (byte) value;
			value >>>= 8;
		}
	}
}
