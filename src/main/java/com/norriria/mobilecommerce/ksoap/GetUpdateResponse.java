/*
 * Holds the String result of GetUpdate after register maps the GetUpdateResponse element to this
 * class. Index is ignored because there is one property; the field stays null until setProperty
 * runs, and a non-String value throws ClassCastException.
 */
package com.norriria.mobilecommerce.ksoap;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class GetUpdateResponse extends BaseSoapObject {
	private String GetUpdateResult;

	@Override
	public Object getProperty(int index) {
		return this.GetUpdateResult;
	}
	

	@Override
	public int getPropertyCount() {
		return 1;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		info.name = "GetUpdateResult";
		info.type = PropertyInfo.STRING_CLASS;
	}

	@Override
	public void setProperty(int index, Object value) {
		this.GetUpdateResult = (String) value;
	}
	
	@Override
	public void register(SoapSerializationEnvelope envelope) {
		envelope.addMapping(NAMESPACE, "GetUpdateResponse", getClass());
	}
	
}
