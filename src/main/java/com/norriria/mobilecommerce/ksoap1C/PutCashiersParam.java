/*
 * Builds the PutCashiers request: each cashier in ListCashiers is copied, property by property,
 * into an AppCashier child of one ListCashiers element, and GetSoapAction derives the action from
 * the same method name.
 */
package com.norriria.mobilecommerce.ksoap1C;

import org.ksoap2.serialization.SoapObject;

public class PutCashiersParam extends BaseSoapParam
{
	private static final String METHOD_NAME = "PutCashiers";
	public ListCashiers ListCashiers;
	
	public SoapObject GetSoapParams() {
		SoapObject request = new SoapObject("http://www.sample-package.org", METHOD_NAME);

		SoapObject lg = new SoapObject("http://www.sample-package.org", "ListCashiers");
		// ListCashiers must be set first, since null throws NullPointerException; an empty list
		// still sends an empty ListCashiers element.
		for (int i = 0; i < ListCashiers.size(); i++) {
			SoapObject good = new SoapObject("http://www.sample-package.org", "AppCashier");
			for (int j = 0; j < ListCashiers.get(i).getPropertyCount(); j++) {
				good.addProperty(ListCashiers.get(i).getPropertyInfoIndex(j),ListCashiers.get(i).getProperty(j));
			}

			lg.addSoapObject(good);

		}
		request.addSoapObject(lg);
		return request;
	}
		
	public String GetSoapAction() {
		return makeSoapAction(PutCashiersParam.METHOD_NAME);
	}


}
