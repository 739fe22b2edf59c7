/*
 * Abstract base for ksoap2 KvmSerializable response types: subclasses expose fields as indexed
 * properties, map their element name under the shared NAMESPACE through register, and may override
 * toContentValues, which by default returns an empty ContentValues.
 */
package com.norriria.mobilecommerce.ksoap;

import android.content.ContentValues;

import java.util.Date;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public abstract class BaseSoapObject implements KvmSerializable {
	/**
	 * Boxed class constants that subclasses assign to PropertyInfo.type.
	 */
	protected static final Class FLOAT_CLASS = Float.class;
	protected static final Class DOUBLE_CLASS = Double.class;
	protected static final Class LONG_CLASS = Long.class;
	protected static final Class SHORT_CLASS = Short.class;
	protected static final Class DATETIME_CLASS = Date.class;
	protected static final Class BYTEARRAY_CLASS = (new byte[] {}).getClass();

	protected static final Long convertDateToContentValue(Date date) {
		if (date == null)
			return null;
		else
			return date.getTime();
	}
	
	public static final String NAMESPACE = "http://tempuri.org/";

	protected abstract void register(SoapSerializationEnvelope envelope);
	
	public  ContentValues toContentValues() { 
		ContentValues values = new ContentValues();
		return values;
	}
	
}
