package com.norriria.mobilecommerce.ksoap;

import java.util.Hashtable;
import java.util.Vector;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;

/**
 * A list that goes over the wire as one element holding one child element per item, each named
 * getItemDescriptor() and read as getElementClass().
 */
public abstract class LiteralArrayVector<T> extends Vector<T> implements KvmSerializable {

	protected abstract String getItemDescriptor();

	protected abstract Class getElementClass();

	/**
	 * Maps the list's own element name in namespace to the list class.
	 */
	public void register(SoapSerializationEnvelope envelope, String namespace, String name) {
		envelope.addMapping(namespace, name, getClass());
	}

	@Override
	public Object getProperty(int index) {
		return get(index);
	}

	@Override
	public int getPropertyCount() {
		return size();
	}

	/**
	 * Every item has the same name and class, whatever the index.
	 */
	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		info.name = getItemDescriptor();
		info.type = getElementClass();
	}

	/**
	 * Each value read is one more item at the end of the list.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void setProperty(int index, Object value) {
		add((T) value);
	}

}
