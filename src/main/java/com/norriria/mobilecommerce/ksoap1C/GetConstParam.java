package com.norriria.mobilecommerce.ksoap1C;

import org.ksoap2.serialization.SoapObject;

/**
 * Класс-обертка для передачи параметров в метод предоставления веб-сервиса GetConst
 * Параметров нет.
 * 
 */
public class GetConstParam extends BaseSoapParam {
		
	private static final String METHOD_NAME = "GetConst";
	
	@Override
	public SoapObject GetSoapParams() {
		// There are no parameters, so the request is an empty GetConst element; the SOAP action
		// comes from the same METHOD_NAME.
		SoapObject soapObj = new SoapObject("http://www.sample-package.org", METHOD_NAME);
        return soapObj;
	} // GetSoapParams

	@Override
	public String GetSoapAction() {
		return makeSoapAction(METHOD_NAME);
	} // GetSoapAction

}// class GetConstParam
