/*
 * Types a SOAP array of PutOrderDocuments elements. It gives LiteralArrayVector the item element
 * name and class, and registers the type as ListOfPutOrderDocuments.
 */
package com.norriria.mobilecommerce.ksoap1C;

import org.ksoap2.serialization.SoapSerializationEnvelope;

public class ListOfPutOrderDocuments extends LiteralArrayVector<PutOrderDocuments> {

	@Override
	protected String getItemDescriptor() {
		return "PutOrderDocuments";
	}

	@Override
	protected Class getElementClass() {
		return PutOrderDocuments.class;
	}

	public void register(SoapSerializationEnvelope envelope) {
		super.register(envelope, "http://www.sample-package.org", "ListOfPutOrderDocuments");
	}

}
