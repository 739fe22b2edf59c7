/*
 * Holds the Short result of Register once register maps the RegisterResponse element to this
 * class; with one property the index is ignored, the field is null until set, and setProperty
 * rejects non-Short values with ClassCastException.
 */
package com.norriria.mobilecommerce.ksoap;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class RegisterResponse extends BaseSoapObject {

	private Short RegisterResult;

	@Override
	public Object getProperty(int index) {
		return this.RegisterResult;
	}
	

	@Override
	public int getPropertyCount() {
		return 1;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		info.name = "RegisterResult";
		info.type = SHORT_CLASS;
	}

	@Override
	public void setProperty(int index, Object value) {
		this.RegisterResult = (Short) value;
	}
	
	@Override
	public void register(SoapSerializationEnvelope envelope) {
		envelope.addMapping(NAMESPACE, "RegisterResponse", getClass());
	}
	
}
