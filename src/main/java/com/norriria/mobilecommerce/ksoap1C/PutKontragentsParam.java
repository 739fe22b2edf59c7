/*
 * Builds the PutKontragents SOAP request, wrapping each entry of ListKontragents as an
 * AppKontragent element inside a ListKontragents element. ListKontragents must be set before
 * GetSoapParams runs.
 */
package com.norriria.mobilecommerce.ksoap1C;

import org.ksoap2.serialization.SoapObject;

public class PutKontragentsParam extends BaseSoapParam  {
	private static final String METHOD_NAME = "PutKontragents";
	
	public ListKontragents ListKontragents;

	public SoapObject GetSoapParams() {
    	SoapObject request = new SoapObject("http://www.sample-package.org", METHOD_NAME);
    	
    	SoapObject lg = new SoapObject("http://www.sample-package.org", "ListKontragents");
    	for (int i=0;i<ListKontragents.size();i++) {
    		SoapObject good = new SoapObject("http://www.sample-package.org", "AppKontragent");
			    			
			// Copies every property of the entry in index order, using its own names and values.
			for (int j=0;j<ListKontragents.get(i).getPropertyCount();j++) {
				good.addProperty(ListKontragents.get(i).getPropertyInfoIndex(j), ListKontragents.get(i).getProperty(j));
			}
			
			// An empty list leaves the wrapper element with no children.
			lg.addSoapObject(good);
		}
    	request.addSoapObject(lg);
		return request;
	} 
	
	public String GetSoapAction() {
		return makeSoapAction(METHOD_NAME);
	}
  
}
