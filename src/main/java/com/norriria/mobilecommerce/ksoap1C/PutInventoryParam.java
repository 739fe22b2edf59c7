/*
 * Builds the PutInventory SOAP request and supplies its SOAP action. For each inventory document,
 * GetSoapParams creates a PutInventoryDocuments element holding a ListOfPutInventoryGoods element
 * of goods children, followed by the document's scalar fields. The shape matches the sample above.
 * ListOfPutInventoryDocuments must be set before the call.
 */
package com.norriria.mobilecommerce.ksoap1C;

import org.ksoap2.serialization.SoapObject;

/*
   <ns0:PutInventory xmlns:ns0="http://www.sample-package.org">
	<ns0:ListOfPutInventoryDocuments >
	<ns0:PutInventoryDocuments>
		<ns0:ListOfPutInventoryGoods>
			<ns0:PutInventoryGoods>
				<ns0:uidGoods>277805</ns0:uidGoods>
				<ns0:CurrentCount>12</ns0:CurrentCount>
				<ns0:AccountingCount>1</ns0:AccountingCount>
				<ns0:Deviation>11</ns0:Deviation>
			</ns0:PutInventoryGoods>
		</ns0:ListOfPutInventoryGoods>
		<ns0:uidStore>111-111-1111</ns0:uidStore>
		<ns0:NumDoc>13</ns0:NumDoc>
		<ns0:Date>ДатаВремя</ns0:Date>
		<ns0:Count>2</ns0:Count>
		<ns0:Deviation>12</ns0:Deviation>
		<ns0:AppID>222</ns0:AppID>
	</ns0:PutInventoryDocuments>
	</ns0:ListOfPutInventoryDocuments>
	</ns0:PutInventory>
 */

public class PutInventoryParam extends BaseSoapParam  {
	private static final String METHOD_NAME = "PutInventory";
	
	public ListOfPutInventoryDocuments ListOfPutInventoryDocuments;
	
	/**
	 * Every element is created in the same namespace used by the register methods, so the request
	 * and the parsing mappings agree.
	 */
	public SoapObject GetSoapParams() {
    	SoapObject request = new SoapObject("http://www.sample-package.org", METHOD_NAME);
    	
    	SoapObject lg = new SoapObject("http://www.sample-package.org", "ListOfPutInventoryDocuments");    	
    	// Each pass yields one PutInventoryDocuments element. For example, two documents with
    	// three goods lines each produce two document elements holding three goods elements
    	// apiece.
    	for (int i=0;i<ListOfPutInventoryDocuments.size();i++) {
    		SoapObject incDoc = new SoapObject("http://www.sample-package.org", "PutInventoryDocuments");
    		SoapObject list = new SoapObject("http://www.sample-package.org", "ListOfPutInventoryGoods");
    		
			for (int j=0;j<ListOfPutInventoryDocuments.get(i).ListOfPutInventoryGoods.size();j++) {
				SoapObject pig = new SoapObject("http://www.sample-package.org", "PutInventoryGoods");
				// Copies all four goods properties by index, pairing getPropertyInfoIndex names
				// with getProperty values.
				for (int m=0;m<ListOfPutInventoryDocuments.get(i).ListOfPutInventoryGoods.get(j).getPropertyCount();m++) {
					pig.addProperty(ListOfPutInventoryDocuments.get(i).ListOfPutInventoryGoods.get(j).getPropertyInfoIndex(m), ListOfPutInventoryDocuments.get(i).ListOfPutInventoryGoods.get(j).getProperty(m));
				}
				list.addSoapObject(pig);
			}
			// Attaching the goods list first puts it ahead of uidStore, NumDoc and the other
			// scalars, as in the sample.
			incDoc.addSoapObject(list);
			
			// index 0 is the goods list, already added above
			for (int n=1;n<ListOfPutInventoryDocuments.get(i).getPropertyCount();n++) {				
				incDoc.addProperty(ListOfPutInventoryDocuments.get(i).getPropertyInfoIndex(n), ListOfPutInventoryDocuments.get(i).getProperty(n));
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
