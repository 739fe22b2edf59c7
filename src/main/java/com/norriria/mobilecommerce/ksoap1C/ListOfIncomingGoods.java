/*
 * Types a SOAP array of IncomingGoods elements. It gives LiteralArrayVector the item name and
 * class, and registers the type as ListOfIncomingGoods.
 */
package com.norriria.mobilecommerce.ksoap1C;

import org.ksoap2.serialization.SoapSerializationEnvelope;

public class ListOfIncomingGoods extends LiteralArrayVector<IncomingGoods> {

	@Override
	protected String getItemDescriptor() {
		return "IncomingGoods";
	}

	@Override
	protected Class getElementClass() {
		return IncomingGoods.class;
	}

	public void register(SoapSerializationEnvelope envelope) {
		super.register(envelope, "http://www.sample-package.org", "ListOfIncomingGoods");
	}

}
