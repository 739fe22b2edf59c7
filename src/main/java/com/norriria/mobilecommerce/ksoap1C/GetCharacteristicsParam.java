package com.norriria.mobilecommerce.ksoap1C;

import org.ksoap2.serialization.SoapObject;

/**
 * Класс-обертка для передачи параметров в метод предоставления веб-сервиса GetCharacteristics
 * Параметров нет.
 * 
 */
public class GetCharacteristicsParam extends BaseSoapParam {
		
	private static final String METHOD_NAME = "GetCharacteristics";
	
	@Override
	public SoapObject GetSoapParams() {
		// There are no parameters, so the request is only the GetCharacteristics element in the
		// namespace the responses are mapped to.
		SoapObject soapObj = new SoapObject("http://www.sample-package.org", METHOD_NAME);
        return soapObj;
	} // GetSoapParams

	@Override
	public String GetSoapAction() {
		return makeSoapAction(METHOD_NAME);
	} // GetSoapAction

}// class GetCharacteristicsParam
