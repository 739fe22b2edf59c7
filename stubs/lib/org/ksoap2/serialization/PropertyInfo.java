/*
 * Replacement for ksoap2-android's PropertyInfo (ksoap2 is not served by any registry here),
 * written from this app's callers: only the members they use.
 */
package org.ksoap2.serialization;

/**
 * Name and value class of one property of a KvmSerializable.
 */
public class PropertyInfo {
	public static final Class STRING_CLASS = String.class;
	public static final Class INTEGER_CLASS = Integer.class;
	public static final Class BOOLEAN_CLASS = Boolean.class;

	public String name;
	public Class type;
}
