/*
 * Types a SOAP array of PutIncomingDocuments elements. It gives LiteralArrayVector the item
 * element name and class, and registers the type under the name ListOfPutIncomingDocuments.
 */
package com.norriria.mobilecommerce.ksoap1C;

import org.ksoap2.serialization.SoapSerializationEnvelope;

public class ListOfPutIncomingDocuments extends LiteralArrayVector<PutIncomingDocuments> {

	@Override
	protected String getItemDescriptor() {
		return "PutIncomingDocuments";
	}

	@Override
	protected Class getElementClass() {
		return PutIncomingDocuments.class;
	}

	public void register(SoapSerializationEnvelope envelope) {
		super.register(envelope, "http://www.sample-package.org", "ListOfPutIncomingDocuments");
	}

}
