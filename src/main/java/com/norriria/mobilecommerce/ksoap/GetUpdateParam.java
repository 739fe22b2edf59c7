/*
 * Builds the GetUpdate request with currentVersion as its only property; GetSoapAction derives the
 * action from the same method name.
 */
package com.norriria.mobilecommerce.ksoap;

import org.ksoap2.serialization.SoapObject;

public class GetUpdateParam extends BaseSoapParam {
	
	private static final String METHOD_NAME = "GetUpdate";
	public String currentVersion;

	public SoapObject GetSoapParams() {	
		SoapObject soap = new SoapObject(BaseSoapObject.NAMESPACE, METHOD_NAME);
		soap.addProperty("currentVersion", currentVersion);
		return soap;
	}

	public String GetSoapAction() {
		return makeSoapAction(METHOD_NAME);
	}
}
