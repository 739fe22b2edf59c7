/*
 * Builds the SetConst request carrying Id1cCashBox and Id1cOrg as two string properties, with the
 * SOAPAction derived from the same method name.
 */
package com.norriria.mobilecommerce.ksoap1C;

import org.ksoap2.serialization.SoapObject;

public class SetConstParam extends BaseSoapParam {

	private static final String METHOD_NAME = "SetConst";

	public String Id1cCashBox;
	public String Id1cOrg;
	
	public SoapObject GetSoapParams() {
		SoapObject request = new SoapObject("http://www.sample-package.org", METHOD_NAME);

		request.addProperty("Id1cCashBox", Id1cCashBox);
		request.addProperty("Id1cOrg", Id1cOrg);
		
		return request;
	}

	public String GetSoapAction() {
		return makeSoapAction(METHOD_NAME);
	}

}
