/*
 * Types a SOAP array of PutInventoryDocuments elements. It gives LiteralArrayVector the item
 * element name and class, and registers the type under the name ListOfPutInventoryDocuments.
 */
package com.norriria.mobilecommerce.ksoap1C;

import org.ksoap2.serialization.SoapSerializationEnvelope;

public class ListOfPutInventoryDocuments extends LiteralArrayVector<PutInventoryDocuments> {

	@Override
	protected String getItemDescriptor() {
		return "PutInventoryDocuments";
	}

	@Override
	protected Class getElementClass() {
		return PutInventoryDocuments.class;
	}

	public void register(SoapSerializationEnvelope envelope) {
		super.register(envelope, "http://www.sample-package.org", "ListOfPutInventoryDocuments");
	}

}
