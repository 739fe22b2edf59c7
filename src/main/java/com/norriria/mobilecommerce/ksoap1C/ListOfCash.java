/*
 * Types a SOAP array of CashDocuments elements. It gives LiteralArrayVector the item name and
 * element class, and registers the type as ListOfCash.
 */
package com.norriria.mobilecommerce.ksoap1C;

import org.ksoap2.serialization.SoapSerializationEnvelope;

public class ListOfCash extends LiteralArrayVector<CashDocuments> {

	@Override
	protected String getItemDescriptor() {
		return "CashDocuments";
	}

	@Override
	protected Class getElementClass() {
		return CashDocuments.class;
	}

	public void register(SoapSerializationEnvelope envelope) {
		super.register(envelope, "http://www.sample-package.org", "ListOfCash");
	}

}
