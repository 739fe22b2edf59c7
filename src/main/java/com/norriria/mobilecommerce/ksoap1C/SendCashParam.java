/*
 * Builds the SendCash request from four public fields and reuses the method name for the
 * SOAPAction.
 */
package com.norriria.mobilecommerce.ksoap1C;

import java.util.Date;

import org.ksoap2.serialization.SoapObject;

public class SendCashParam extends BaseSoapParam {
	private static final String METHOD_NAME = "SendCash";

	public Date Date;  
	public String Cash;         
	public String CashBoxOut;   
	public String CashBoxIn;    

	public SoapObject GetSoapParams() {
		SoapObject request = new SoapObject("http://www.sample-package.org", METHOD_NAME);

		// Every field is added whether or not it was set, so an unset field still goes out as a
		// property with a null value.
		request.addProperty("Date", Date);
		request.addProperty("Cash", Cash);
		request.addProperty("CashBoxOut", CashBoxOut);
		request.addProperty("CashBoxIn", CashBoxIn);


		return request;
	}

	public String GetSoapAction() {
		return makeSoapAction(METHOD_NAME);
	}

}
