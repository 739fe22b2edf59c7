/*
 * Holds the boolean result of Feedback once register has mapped the FeedbackResponse element to
 * this class. The single property ignores index, and setProperty unboxes its value as Boolean, so
 * a null value throws NullPointerException and getProperty returns false until a value is set.
 */
package com.norriria.mobilecommerce.ksoap;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class FeedbackResponse extends BaseSoapObject {

	private boolean FeedbackResult;

	@Override
	public Object getProperty(int index) {
		return this.FeedbackResult;
	}
	

	@Override
	public int getPropertyCount() {
		return 1;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		info.name = "FeedbackResult";
		info.type = PropertyInfo.BOOLEAN_CLASS;
	}

	@Override
	public void setProperty(int index, Object value) {
		this.FeedbackResult = (Boolean) value;
	}
	
	@Override
	public void register(SoapSerializationEnvelope envelope) {
		envelope.addMapping(NAMESPACE, "FeedbackResponse", getClass());
	}
	
}
