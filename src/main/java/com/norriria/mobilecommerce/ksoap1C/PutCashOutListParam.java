/*
 * Builds the PutCashOutList request: each cash document in ListOfCash is copied, property by
 * property, into a CashDocuments child of one ListOfCash element, and GetSoapAction derives the
 * action from the same method name.
 */
package com.norriria.mobilecommerce.ksoap1C;

import org.ksoap2.serialization.SoapObject;

public class PutCashOutListParam extends BaseSoapParam
{
	private static final String METHOD_NAME = "PutCashOutList";
	public ListOfCash ListOfCash;
	
	public SoapObject GetSoapParams() {
		SoapObject request = new SoapObject("http://www.sample-package.org", METHOD_NAME);

		SoapObject lg = new SoapObject("http://www.sample-package.org", "ListOfCash");
		// ListOfCash must be set first, since null throws NullPointerException; with two documents
		// the request holds one ListOfCash element with two CashDocuments children.
		for (int i = 0; i < ListOfCash.size(); i++) {
			SoapObject good = new SoapObject("http://www.sample-package.org", "CashDocuments");
			for (int j = 0; j < ListOfCash.get(i).getPropertyCount(); j++) {
				good.addProperty(ListOfCash.get(i).getPropertyInfoIndex(j),ListOfCash.get(i).getProperty(j));
			}

			lg.addSoapObject(good);

		}
		request.addSoapObject(lg);
		return request;
	}
		
	public String GetSoapAction() {
		return makeSoapAction(PutCashOutListParam.METHOD_NAME);
	}


}
