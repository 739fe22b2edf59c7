/*
 * Builds the PutSellingList request as request, then ListOfSelling, then one SellingDocumets node
 * per document. Each node receives the document's leading scalar properties, then a
 * ListOfSellingGoods node of SellingGoods children, then the properties at indexes 4 and 5. The
 * index arithmetic relies on the SellingDocumets layout of six properties with the goods list at
 * index 3. ListOfSelling must be set before GetSoapParams is called.
 */
package com.norriria.mobilecommerce.ksoap1C;

import org.ksoap2.serialization.SoapObject;

public class PutSellingListParam extends BaseSoapParam {
	private static final String METHOD_NAME = "PutSellingList";
	
	/*
	 * Список документов продажи
	 */
	public ListOfSelling ListOfSelling;
	
	
	
	public SoapObject GetSoapParams() {
		// Параметры вызываемой функции (имеет необходимое пространство имен)
		SoapObject request = new SoapObject("http://www.sample-package.org", METHOD_NAME);
		SoapObject lg = new SoapObject("http://www.sample-package.org", "ListOfSelling");
		
		for (int i = 0; i < ListOfSelling.size();i++)
        {
			SoapObject incDoc = new SoapObject("http://www.sample-package.org", "SellingDocumets");
			
			// With SellingDocumets reporting 6 properties, 6 - 3 = 3, so indexes 0 to 2 (uidStore,
			// NumDoc, Date) are copied here and index 3 is built as the nested node below.
			for(int j = 0;j < ListOfSelling.get(i).getPropertyCount() - 3;j++)  
	        {
				incDoc.addProperty(ListOfSelling.get(i).getPropertyInfoIndex(j), ListOfSelling.get(i).getProperty(j)); 
	        }
			
			SoapObject list = new SoapObject("http://www.sample-package.org", "ListOfSellingGoods");
				// The cast to SellingDocumets throws if an element is some other type.
				for (int i1 = 0; i1 < ((SellingDocumets) ListOfSelling.get(i)).ListOfSellingGoods.size();i1++)
				{
					SoapObject pig = new SoapObject("http://www.sample-package.org","SellingGoods");
					
					for(int j = 0;j < ((SellingDocumets) ListOfSelling.get(i)).ListOfSellingGoods.get(i1).getPropertyCount();j++)  
			        {
						pig.addProperty(((SellingDocumets) ListOfSelling.get(i)).ListOfSellingGoods.get(i1).getPropertyInfoIndex(j), ((SellingDocumets) ListOfSelling.get(i)).ListOfSellingGoods.get(i1).getProperty(j)); 
			        }
					list.addSoapObject(pig);
				}
				
				incDoc.addSoapObject(list);
			
				// TypeDoc and AppID are added after the goods list, so the child order follows the
				// SellingDocumets index order 0 to 5.
				incDoc.addProperty(ListOfSelling.get(i).getPropertyInfoIndex(4), ListOfSelling.get(i).getProperty(4));
				incDoc.addProperty(ListOfSelling.get(i).getPropertyInfoIndex(5), ListOfSelling.get(i).getProperty(5));
			
				lg.addSoapObject(incDoc);	
				
        }		
			
		
		request.addSoapObject(lg);
    	
    	return request;
      }
    
    public String GetSoapAction() {
    	return makeSoapAction(METHOD_NAME);
    }
}
