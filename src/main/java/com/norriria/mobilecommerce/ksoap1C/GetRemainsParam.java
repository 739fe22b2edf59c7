package com.norriria.mobilecommerce.ksoap1C;

import org.ksoap2.serialization.SoapObject;

/**
 * Класс-обертка для передачи параметров в метод предоставления веб-сервиса GetRemains
 * 
 * 
 */
public class GetRemainsParam extends BaseSoapParam {

	public String Store; // Склад для которого получаем остатки
	
	/**
	 * Used for both the request element and makeSoapAction, so one edit keeps them matched.
	 */
	private static final String METHOD_NAME = "GetRemains";
	
	@Override
	public SoapObject GetSoapParams() {
		SoapObject soapObj = new SoapObject("http://www.sample-package.org", METHOD_NAME);
        // Sent under "Store"; the string, not the field name, defines the request.
        soapObj.addProperty("Store", Store);
        return soapObj;
	} // GetSoapParams

	@Override
	public String GetSoapAction() {
		return makeSoapAction(METHOD_NAME);
	} // GetSoapAction

}// class GetRemainsParam
