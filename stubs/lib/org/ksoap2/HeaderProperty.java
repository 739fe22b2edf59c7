/*
 * Replacement for ksoap2-android's HeaderProperty (ksoap2 is not served by any registry here),
 * written from this app's callers: only the members they use.
 */
package org.ksoap2;

/**
 * One HTTP request header.
 */
public class HeaderProperty {
	private final String key;
	private final String value;

	public HeaderProperty(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}
}
