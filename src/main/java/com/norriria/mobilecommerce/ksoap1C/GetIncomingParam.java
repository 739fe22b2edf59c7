package com.norriria.mobilecommerce.ksoap1C;

import org.ksoap2.serialization.SoapObject;

/**
 * Класс-обертка для передачи параметров в метод предоставления веб-сервиса GetIncoming
 * 
 * 
 */
public class GetIncomingParam extends BaseSoapParam {

	public String Store; // Склад
	
	/**
	 * METHOD_NAME names both the request element and the SOAP action, so they always change
	 * together.
	 */
	private static final String METHOD_NAME = "GetIncoming";
	
	@Override
	public SoapObject GetSoapParams() {
		SoapObject soapObj = new SoapObject("http://www.sample-package.org", METHOD_NAME);
		// The warehouse is passed under the element name "Store"; the string, not the field,
		// defines the request.
		soapObj.addProperty("Store", Store);
	    return soapObj;
	} // GetSoapParams

	@Override
	public String GetSoapAction() {
		return makeSoapAction(METHOD_NAME);
	} // GetSoapAction

}// class GetIncomingParam
