/*
 * Builds the PutGoods request: each item in ListGoods is copied, property by property, into a
 * Goods child of one ListGoods element, and GetSoapAction derives the action from the same method
 * name.
 */
package com.norriria.mobilecommerce.ksoap1C;

import org.ksoap2.serialization.SoapObject;

public class PutGoodsParam extends BaseSoapParam
{
	private static final String METHOD_NAME = "PutGoods";
	public ListGoods ListGoods;
	
	public SoapObject GetSoapParams() {
		SoapObject request = new SoapObject("http://www.sample-package.org", METHOD_NAME);

		SoapObject lg = new SoapObject("http://www.sample-package.org", "ListGoods");
		// ListGoods must be set first, since null throws NullPointerException; with three items
		// the request holds one ListGoods element with three Goods children.
		for (int i = 0; i < ListGoods.size(); i++) {
			SoapObject good = new SoapObject("http://www.sample-package.org", "Goods");
			for (int j = 0; j < ListGoods.get(i).getPropertyCount(); j++) {
				good.addProperty(ListGoods.get(i).getPropertyInfoIndex(j),ListGoods.get(i).getProperty(j));
			}

			lg.addSoapObject(good);

		}
		request.addSoapObject(lg);
		return request;
	}
		
	public String GetSoapAction() {
		return makeSoapAction(PutGoodsParam.METHOD_NAME);
	}


}
