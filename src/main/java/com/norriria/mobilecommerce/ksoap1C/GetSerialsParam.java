package com.norriria.mobilecommerce.ksoap1C;

import org.ksoap2.serialization.SoapObject;

/**
 * Класс-обертка для передачи параметров в метод предоставления веб-сервиса GetSerials
 * 
 * 
 */
public class GetSerialsParam extends BaseSoapParam {

	public String Store; // Склад
	
	/**
	 * METHOD_NAME is both the request element and the SOAP action input, so renaming it changes
	 * both.
	 */
	private static final String METHOD_NAME = "GetSerials";
	
	@Override
	public SoapObject GetSoapParams() {
		SoapObject soapObj = new SoapObject("http://www.sample-package.org", METHOD_NAME);
        // The warehouse goes under the element name "Store"; only this string reaches the request.
        soapObj.addProperty("Store", Store);
        return soapObj;
	} // GetSoapParams

	@Override
	public String GetSoapAction() {
		return makeSoapAction(METHOD_NAME);
	} // GetSoapAction

}// class GetSerialsParam
