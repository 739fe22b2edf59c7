/*
 * Builds the PutOrderForCheck SOAP request and supplies its SOAP action. Each order document
 * becomes a PutOrderDocuments element containing a ListOfPutOrderGoods of PutOrderGoods children,
 * followed by its scalar fields. ListOfPutOrderDocuments must be set before GetSoapParams.
 */
package com.norriria.mobilecommerce.ksoap1C;

import org.ksoap2.serialization.SoapObject;

public class PutOrderForCheckParam extends BaseSoapParam  {
	private static final String METHOD_NAME = "PutOrderForCheck";
	
	public ListOfPutOrderDocuments ListOfPutOrderDocuments;

	public SoapObject GetSoapParams() {
    	SoapObject request = new SoapObject("http://www.sample-package.org", METHOD_NAME);
    	
    	SoapObject lg = new SoapObject("http://www.sample-package.org", "ListOfPutOrderDocuments");
    	for (int i=0;i<ListOfPutOrderDocuments.size();i++) {
    		SoapObject incDoc = new SoapObject("http://www.sample-package.org", "PutOrderDocuments");
    		SoapObject list = new SoapObject("http://www.sample-package.org", "ListOfPutOrderGoods");
    		
			for (int j=0;j<ListOfPutOrderDocuments.get(i).ListOfPutOrderGoods.size();j++) {
				SoapObject pig = new SoapObject("http://www.sample-package.org", "PutOrderGoods");
				// Copies every goods property in index order, pairing each name with its value.
				for (int m=0;m<ListOfPutOrderDocuments.get(i).ListOfPutOrderGoods.get(j).getPropertyCount();m++) {
					pig.addProperty(ListOfPutOrderDocuments.get(i).ListOfPutOrderGoods.get(j).getPropertyInfoIndex(m), ListOfPutOrderDocuments.get(i).ListOfPutOrderGoods.get(j).getProperty(m));
				}
				list.addSoapObject(pig);
			}
			// The goods list goes in first so it precedes the scalar fields, matching its index 0.
			incDoc.addSoapObject(list);
			
			// index 0 is the goods list, already added above
			for (int n=1;n<ListOfPutOrderDocuments.get(i).getPropertyCount();n++) {				
				incDoc.addProperty(ListOfPutOrderDocuments.get(i).getPropertyInfoIndex(n), ListOfPutOrderDocuments.get(i).getProperty(n));
			}
			lg.addSoapObject(incDoc);
		}
    	request.addSoapObject(lg);
		return request;
	} 

	public String GetSoapAction() {
		// Delegates to the base class with this method name.
		return makeSoapAction(METHOD_NAME);
	}
	
}
