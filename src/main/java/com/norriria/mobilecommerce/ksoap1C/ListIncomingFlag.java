/*
 * Types a SOAP array of IncomingFlag elements. It supplies LiteralArrayVector with the item name
 * and class, and registers the type as ListIncomingFlag.
 */
package com.norriria.mobilecommerce.ksoap1C;

import org.ksoap2.serialization.SoapSerializationEnvelope;

public class ListIncomingFlag extends LiteralArrayVector<IncomingFlag> {

	@Override
	protected String getItemDescriptor() {
		return "IncomingFlag";
	}

	@Override
	protected Class getElementClass() {
		return IncomingFlag.class;
	}

	public void register(SoapSerializationEnvelope envelope) {
		super.register(envelope, "http://www.sample-package.org", "ListIncomingFlag");
	}

}
