/*
 * Builds the Feedback request, carrying name and messageText as properties in the shared
 * namespace; GetSoapAction derives the action from the same method name.
 */
package com.norriria.mobilecommerce.ksoap;

import org.ksoap2.serialization.SoapObject;

public class FeedbackParam extends BaseSoapParam {

	private static final String METHOD_NAME = "Feedback";
	public String name;
	public String messageText;

	public SoapObject GetSoapParams() {
		SoapObject soap = new SoapObject(BaseSoapObject.NAMESPACE, METHOD_NAME);
		soap.addProperty("name", name);
		soap.addProperty("messageText", messageText);
		return soap;
	}

	public String GetSoapAction() {
		return makeSoapAction(METHOD_NAME);
	}

}
