package com.norriria.mobilecommerce.ksoap1C;

import org.ksoap2.serialization.SoapObject;

/**
 * Base of every request of the 1C service: the request element and its SOAP action.
 */
public abstract class BaseSoapParam {

	public abstract SoapObject GetSoapParams();

	public abstract String GetSoapAction();

	/**
	 * 1C names an action as namespace#service:method, e.g.
	 * "http://www.sample-package.org#GetStoreGoods:GetGoods".
	 */
	protected String makeSoapAction(String methodName) {
		return BaseSoapObject.NAMESPACE + "#GetStoreGoods:" + methodName;
	}

}
