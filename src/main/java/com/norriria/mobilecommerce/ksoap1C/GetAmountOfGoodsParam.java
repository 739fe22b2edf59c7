package com.norriria.mobilecommerce.ksoap1C;

import org.ksoap2.serialization.SoapObject;

/**
 * Класс-обертка для передачи параметров в метод предоставления веб-сервиса GetAmountOfGoods
 * 
 */
public class GetAmountOfGoodsParam extends BaseSoapParam {

	public String Store; // Склад для которого получаем остатки
	
	private static final String METHOD_NAME = "GetAmountOfGoods";
	
	@Override
	public SoapObject GetSoapParams() {
		SoapObject soapObj = new SoapObject("http://www.sample-package.org", METHOD_NAME);
        // Sent under the element name "Stores", while the other requests use "Store"; only this
        // string, not the field name, goes into the request.
        soapObj.addProperty("Stores", Store);
        return soapObj;
	} // GetSoapParams

	@Override
	public String GetSoapAction() {
		return makeSoapAction(METHOD_NAME);
	} // GetSoapAction

}// class GetAmountOfGoodsParam
