/*
 * Replacement for ksoap2-android's KvmSerializable (ksoap2 is not served by any registry here),
 * written from this app's callers: only the members they use.
 */
package org.ksoap2.serialization;

import java.util.Hashtable;

/**
 * An object whose properties are read and written by index.
 */
public interface KvmSerializable {

	Object getProperty(int index);

	int getPropertyCount();

	/**
	 * Fills info with the name of the element and the class of its value.
	 */
	void getPropertyInfo(int index, Hashtable properties, PropertyInfo info);

	void setProperty(int index, Object value);
}
