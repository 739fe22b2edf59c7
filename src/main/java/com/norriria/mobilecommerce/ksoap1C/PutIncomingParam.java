/*
 * Builds the PutIncoming SOAP request from a list of incoming documents and supplies the matching
 * SOAP action. GetSoapParams nests each document's goods lines under that document and copies
 * every value by property index. ListOfPutIncomingDocuments must be set before the call, or size()
 * throws NullPointerException.
 */
package com.norriria.mobilecommerce.ksoap1C;

import org.ksoap2.serialization.SoapObject;

public class PutIncomingParam extends BaseSoapParam  {
	private static final String METHOD_NAME = "PutIncoming";
	
	public ListOfPutIncomingDocuments ListOfPutIncomingDocuments;

	/**
	 * Produces the tree PutIncoming > ListOfPutIncomingDocuments > PutIncomingDocuments (one per
	 * document) > ListOfPutIncomingGoods > PutIncomingGoods. An empty document list yields just
	 * the empty wrapper.
	 */
	public SoapObject GetSoapParams() {
    	SoapObject request = new SoapObject("http://www.sample-package.org", METHOD_NAME);
    	
    	SoapObject lg = new SoapObject("http://www.sample-package.org", "ListOfPutIncomingDocuments");
    	for (int i=0;i<ListOfPutIncomingDocuments.size();i++) {
    		SoapObject incDoc = new SoapObject("http://www.sample-package.org", "PutIncomingDocuments");
    		SoapObject list = new SoapObject("http://www.sample-package.org", "ListOfPutIncomingGoods");
    		
			for (int j=0;j<ListOfPutIncomingDocuments.get(i).ListOfPutIncomingGoods.size();j++) {
				SoapObject pig = new SoapObject("http://www.sample-package.org", "PutIncomingGoods");
				// Each goods element gets its children in property index order, so the XML order
				// follows getPropertyInfoIndex.
				for (int m=0;m<ListOfPutIncomingDocuments.get(i).ListOfPutIncomingGoods.get(j).getPropertyCount();m++) {
					pig.addProperty(ListOfPutIncomingDocuments.get(i).ListOfPutIncomingGoods.get(j).getPropertyInfoIndex(m), ListOfPutIncomingDocuments.get(i).ListOfPutIncomingGoods.get(j).getProperty(m));
				}
				list.addSoapObject(pig);
			}
			// The goods list is attached before the scalar fields, which makes it the document's
			// first child, mirroring its index 0.
			incDoc.addSoapObject(list);
			
			// index 0 is the goods list, already added above
			for (int n=1;n<ListOfPutIncomingDocuments.get(i).getPropertyCount();n++) {				
				incDoc.addProperty(ListOfPutIncomingDocuments.get(i).getPropertyInfoIndex(n), ListOfPutIncomingDocuments.get(i).getProperty(n));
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
