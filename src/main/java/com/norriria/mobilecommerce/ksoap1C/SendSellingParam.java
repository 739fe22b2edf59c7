/*
 * Builds the SendSelling request as one flat element carrying a document header (Store, NumDoc,
 * Date) and a single goods line, added in the order written; the method name also yields the
 * SOAPAction.
 */
package com.norriria.mobilecommerce.ksoap1C;

import org.ksoap2.serialization.SoapObject;

public class SendSellingParam extends BaseSoapParam {
	private static final String METHOD_NAME = "SendSelling";

	public String Store;      
	public String NumDoc;     
	/**
	 * Date is a string here, so it is sent in whatever format the caller stores in it.
	 */
	public String Date;       
	public String uidGoods;   
	public String Char1;      
	public String Char2;      
	public String Amount;     
	public String Price;      
	public String PriceDiscount;  
	public String GoodsName;  


	public SoapObject GetSoapParams() {
		SoapObject request = new SoapObject("http://www.sample-package.org", METHOD_NAME);

		request.addProperty("Store", Store);
		request.addProperty("NumDoc", NumDoc);
		request.addProperty("Date", Date);
		request.addProperty("uidGoods", uidGoods);
		request.addProperty("Char1", Char1);
		request.addProperty("Char2", Char2);
		request.addProperty("Amount", Amount);
		request.addProperty("Price", Price);
		request.addProperty("PriceDiscount", PriceDiscount);
		request.addProperty("GoodsName", GoodsName);


		return request;
	}

	public String GetSoapAction() {
		return makeSoapAction(METHOD_NAME);
	}

}
