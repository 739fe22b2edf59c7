/*
 * Builds the PutOrder request as a nested tree: request, then ListOfPutOrderDocuments, then one
 * PutOrderDocuments node per document. Each document node holds a ListOfPutOrderGoods node of
 * PutOrderGoods children, followed by the document's own scalar fields. Goods nodes copy every
 * property by pairing getPropertyInfoIndex(j) with getProperty(j). The document list must be set
 * before GetSoapParams is called, and GetSoapAction returns the matching action built from the
 * same method name.
 */
package com.norriria.mobilecommerce.ksoap1C;

import org.ksoap2.serialization.SoapObject;

public class PutOrderParam extends BaseSoapParam {
	private static final String METHOD_NAME = "PutOrder";
	
	/*
	 * Список документов заказа
	 */
	public ListOfPutOrderDocuments ListOfPutOrderDocuments;
	
	public SoapObject GetSoapParams() {
		// Параметры вызываемой функции (имеет необходимое пространство имен)
		SoapObject request = new SoapObject("http://www.sample-package.org", METHOD_NAME);
		SoapObject lg = new SoapObject("http://www.sample-package.org", "ListOfPutOrderDocuments");
		
		// A null ListOfPutOrderDocuments throws here, while an empty list still produces an empty
		// wrapper node inside the request.
		for (int i = 0; i < ListOfPutOrderDocuments.size();i++)
        {
			SoapObject incDoc = new SoapObject("http://www.sample-package.org", "PutOrderDocuments");
			
			SoapObject list = new SoapObject("http://www.sample-package.org", "ListOfPutOrderGoods");
				for (int i1 = 0; i1 < ((PutOrderDocuments) ListOfPutOrderDocuments.get(i)).ListOfPutOrderGoods.size();i1++)
				{
					SoapObject pig = new SoapObject("http://www.sample-package.org","PutOrderGoods");
					
					for(int j = 0;j < ((PutOrderDocuments) ListOfPutOrderDocuments.get(i)).ListOfPutOrderGoods.get(i1).getPropertyCount();j++)  
			        {
						pig.addProperty(((PutOrderDocuments) ListOfPutOrderDocuments.get(i)).ListOfPutOrderGoods.get(i1).getPropertyInfoIndex(j), ((PutOrderDocuments) ListOfPutOrderDocuments.get(i)).ListOfPutOrderGoods.get(i1).getProperty(j)); 
			        }
					list.addSoapObject(pig);
				}
				
				// The goods list is attached before the scalar fields, so it comes first among the
				// document node's children.
				incDoc.addSoapObject(list);	
				
				
				// The loop starts at 1, so the document's property at index 0 is not copied as a
				// scalar; a document reporting 5 properties contributes indexes 1 to 4.
				for(int j = 1;j < ListOfPutOrderDocuments.get(i).getPropertyCount();j++)  
		        {
					incDoc.addProperty(ListOfPutOrderDocuments.get(i).getPropertyInfoIndex(j), ListOfPutOrderDocuments.get(i).getProperty(j)); 
		        }
				
				
				lg.addSoapObject(incDoc);
        }		
			
		
		request.addSoapObject(lg);
    	
    	return request;
      }
    
    public String GetSoapAction() {
    	return makeSoapAction(METHOD_NAME);
    }
}
