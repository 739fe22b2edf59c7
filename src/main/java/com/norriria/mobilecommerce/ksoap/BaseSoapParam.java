package com.norriria.mobilecommerce.ksoap;

import org.ksoap2.serialization.SoapObject;

/**
 * Base of every request of the maker's service: the request element and its SOAP action.
 */
public abstract class BaseSoapParam {

	public abstract SoapObject GetSoapParams();

	public abstract String GetSoapAction();

	/**
	 * The service's action is its namespace followed by the method name, e.g.
	 * "http://tempuri.org/Register".
	 */
	protected String makeSoapAction(String methodName) {
		return BaseSoapObject.NAMESPACE + methodName;
	}

}
