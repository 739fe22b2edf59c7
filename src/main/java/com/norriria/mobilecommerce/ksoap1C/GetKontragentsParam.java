package com.norriria.mobilecommerce.ksoap1C;

import org.ksoap2.serialization.SoapObject;

/**
 * Класс-обертка для передачи параметров в метод предоставления веб-сервиса GetKontragents
 * 
 * 
 */
public class GetKontragentsParam extends BaseSoapParam {

	private static final String METHOD_NAME = "GetKontragents";

	@Override
	public SoapObject GetSoapParams() {
		// There are no parameters, so the request holds only the GetKontragents element, and the
		// SOAP action uses the same name.
		SoapObject soapObj = new SoapObject("http://www.sample-package.org", METHOD_NAME);
		return soapObj;
	} // GetSoapParams

	@Override
	public String GetSoapAction() {
		return makeSoapAction(METHOD_NAME);
	} // GetSoapAction
	
} //class GetKontragentsParam
