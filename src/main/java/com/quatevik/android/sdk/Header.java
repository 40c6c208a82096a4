package com.quatevik.android.sdk;

/**
 * Represents an HTTP header field.
 */
public class Header {
	private final String		name;

	private final String		value;

	/**
	 * Package-private, so only classes in this package can create headers.
	 */
	Header(final String name, final String value) {
		this.name = name;
		this.value = value;
	}

	public final String getName() {
		return name;
	}
	
	@Override
	public String toString() {
		final StringBuilder buffer = new StringBuilder();
		buffer.append(this.name);
		buffer.append(": ");
		buffer.append(this.value);
		return buffer.toString();
	}
}
