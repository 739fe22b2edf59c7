/*
 * Builds the SendSellingList request by hand as a tree of SoapObjects: ListOfSelling holds one
 * SellingDocumets element per document, each with the document's named properties and a
 * ListOfSellingGoods element holding one SellingGoods child per goods line.
 */
package com.norriria.mobilecommerce.ksoap1C;

import org.ksoap2.serialization.SoapObject;

public class SendSellingListParam extends BaseSoapParam {
	private static final String METHOD_NAME = "SendSellingList";

	public ListOfSelling ListOfSelling;

	public SoapObject GetSoapParams() {
		SoapObject request = new SoapObject("http://www.sample-package.org", METHOD_NAME);
		SoapObject lg = new SoapObject("http://www.sample-package.org", "ListOfSelling");
		// Each list element must be a SellingDocumets because its goods list is reached by a cast;
		// a null ListOfSelling throws, and an empty one sends an empty ListOfSelling element. Two
		// documents with three goods each give two SellingDocumets children, each with three
		// SellingGoods.
		for(int i=0;i<ListOfSelling.size();i++){
			SoapObject incDoc = new SoapObject("http://www.sample-package.org", "SellingDocumets");
			// every document property except the last one
			for(int j=0;j<ListOfSelling.get(i).getPropertyCount()-1;j++){
				incDoc.addProperty(ListOfSelling.get(i).getPropertyInfoIndex(j), ListOfSelling.get(i).getProperty(j));
			}
			SoapObject list = new SoapObject("http://www.sample-package.org", "ListOfSellingGoods");
			for(int i1 = 0; i1 < ((SellingDocumets) ListOfSelling.get(i)).ListOfSellingGoods.size(); i1++){
				SoapObject pig = new SoapObject("http://www.sample-package.org", "SellingGoods");
				// Goods lines are copied in full, every property named through
				// getPropertyInfoIndex.
				for(int j1=0;j1<((SellingDocumets) ListOfSelling.get(i)).ListOfSellingGoods.get(i1).getPropertyCount();j1++){
					pig.addProperty(((SellingDocumets) ListOfSelling.get(i)).ListOfSellingGoods.get(i1).getPropertyInfoIndex(j1), ((SellingDocumets) ListOfSelling.get(i)).ListOfSellingGoods.get(i1).getProperty(j1));
				}
				list.addSoapObject(pig);
			}
			incDoc.addSoapObject(list);
			lg.addSoapObject(incDoc);
		}
		request.addSoapObject(lg);
		return request;
	}

	public String GetSoapAction() {
		return makeSoapAction(METHOD_NAME);
	}

}
