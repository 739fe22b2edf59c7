package com.norriria.mobilecommerce.ksoap1C;

import org.ksoap2.serialization.SoapObject;

/**
 * Класс-обертка для передачи параметров в метод предоставления веб-сервиса GetGoods
 * 
 * 
 */
public class GetGoodsParam extends BaseSoapParam {

	public String Store; // Склад
	
	/**
	 * METHOD_NAME is both the request element name and the input to makeSoapAction, so changing it
	 * changes both.
	 */
	private static final String METHOD_NAME = "GetGoods";
	
	@Override
	public SoapObject GetSoapParams() {
		SoapObject soapObj = new SoapObject("http://www.sample-package.org", METHOD_NAME);
        // The element name "Store" is what the request carries, not the Java field name.
        soapObj.addProperty("Store", Store);
        return soapObj;
	} // GetSoapParams

	@Override
	public String GetSoapAction() {
		return makeSoapAction(METHOD_NAME);
	} // GetSoapAction

}// class GetGoodsParam
