/*
 * Holds constants about the location SDK; the private constructor stops instances.
 */
package com.ellaza.android.location;

/**
 * Facts about the location SDK.
 */
public final class SdkInfo {

	/** The location SDK's version, sent in the device identifier. */
	public static final String VERSION = "1.0.0";

	private SdkInfo() {
	}
}
