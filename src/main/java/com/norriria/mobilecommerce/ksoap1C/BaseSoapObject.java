/*
 * Common base for the SOAP data classes. It supplies the shared namespace, class constants for
 * property types and a date-to-milliseconds helper. Its toContentValues returns the map that
 * subclasses extend with their own keys.
 */
package com.norriria.mobilecommerce.ksoap1C;

import android.content.ContentValues;

import java.util.Date;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public abstract class BaseSoapObject implements KvmSerializable {
	public static final String NAMESPACE = "http://www.sample-package.org";
	
    protected static final Class FLOAT_CLASS = Float.class,
            DOUBLE_CLASS = Double.class,
            LONG_CLASS = Long.class,
            SHORT_CLASS = Short.class,
            DATETIME_CLASS = Date.class,
            BYTEARRAY_CLASS = new byte[0].getClass();
    
    protected static final Long convertDateToContentValue(Date date)
    {
        // Epoch milliseconds, or null for a null date.
        return date == null ? null : date.getTime();
    }

    protected abstract void register(SoapSerializationEnvelope envelope);
    
    public ContentValues toContentValues()
    {
        // A new empty instance on each call, which subclasses fill.
        ContentValues cv = new ContentValues();
        return cv;
    }
    
    
}
