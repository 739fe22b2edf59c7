/*
 * Builds the SendCashList request, passing the ListOfCash field as the single ListOfCash property,
 * and derives the SOAPAction from the same method name.
 */
package com.norriria.mobilecommerce.ksoap1C;

import org.ksoap2.serialization.SoapObject;

public class SendCashListParam extends BaseSoapParam {
	private static final String METHOD_NAME = "SendCashList";

	public ListOfCash ListOfCash;

	public SoapObject GetSoapParams() {
		SoapObject request = new SoapObject("http://www.sample-package.org", METHOD_NAME);

		request.addProperty("ListOfCash", ListOfCash);
		
		return request;
	}

	public String GetSoapAction() {
		return makeSoapAction(METHOD_NAME);
	}

}
