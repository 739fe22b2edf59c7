/*
 * Types a SOAP array of Incoming elements. It supplies LiteralArrayVector with the item name and
 * element class, and registers the type as ListIncoming.
 */
package com.norriria.mobilecommerce.ksoap1C;

import org.ksoap2.serialization.SoapSerializationEnvelope;

public class ListIncoming extends LiteralArrayVector<Incoming> {

	@Override
	protected String getItemDescriptor() {
		return "Incoming";
	}

	@Override
	protected Class getElementClass() {
		return Incoming.class;
	}

	public void register(SoapSerializationEnvelope envelope) {
		super.register(envelope, "http://www.sample-package.org", "ListIncoming");
	}

}
