/*
 * Builds the PutStores request as request, then ListStores, then one Stores node per element, each
 * carrying every property of that element. ListStores must be set before GetSoapParams is called;
 * an empty list yields an empty ListStores node. GetSoapAction returns the action for the same
 * method name.
 */
package com.norriria.mobilecommerce.ksoap1C;

import org.ksoap2.serialization.SoapObject;

public class PutStoresParam extends BaseSoapParam {
	private static final String METHOD_NAME = "PutStores";
	
	public ListStores ListStores;
	
	public SoapObject GetSoapParams() {
		// Параметры вызываемой функции (имеет необходимое пространство имен)
		SoapObject request = new SoapObject("http://www.sample-package.org", METHOD_NAME);
		SoapObject lg = new SoapObject("http://www.sample-package.org", "ListStores");
		
		for (int i = 0; i < ListStores.size();i++)
        {
			SoapObject good = new SoapObject("http://www.sample-package.org", "Stores");
			// Each property is added under the name from getPropertyInfoIndex(j), so the names and
			// values have to share the element's index order.
			for(int j = 0;j < ListStores.get(i).getPropertyCount();j++)  
	        {
				good.addProperty(ListStores.get(i).getPropertyInfoIndex(j), ListStores.get(i).getProperty(j)); 
	        }
			
			lg.addSoapObject(good);
        }
		
		request.addSoapObject(lg);
    	
    	return request;
      }
    
    public String GetSoapAction() {
    	return makeSoapAction(METHOD_NAME);
    }
}
