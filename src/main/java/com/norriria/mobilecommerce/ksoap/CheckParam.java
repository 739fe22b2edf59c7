/*
 * Builds the SOAP request for Check: GetSoapParams wraps key and imei as properties in the shared
 * namespace, and GetSoapAction derives the action from the same method name through
 * makeSoapAction.
 */
package com.norriria.mobilecommerce.ksoap;

import org.ksoap2.serialization.SoapObject;

public class CheckParam extends BaseSoapParam {

	private static final String METHOD_NAME = "Check";
	public String key;
	public String imei;

	public SoapObject GetSoapParams() {
		SoapObject soap = new SoapObject(BaseSoapObject.NAMESPACE, METHOD_NAME);
		soap.addProperty("key", key);
		soap.addProperty("imei", imei);
		return soap;
	}

	public String GetSoapAction() {
		return makeSoapAction(METHOD_NAME);
	}

}
