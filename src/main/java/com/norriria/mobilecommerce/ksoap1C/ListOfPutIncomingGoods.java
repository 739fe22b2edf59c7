/*
 * Types a SOAP array of PutIncomingGoods elements. It gives LiteralArrayVector the item element
 * name and class, and registers the type as ListOfPutIncomingGoods.
 */
package com.norriria.mobilecommerce.ksoap1C;

import org.ksoap2.serialization.SoapSerializationEnvelope;

public class ListOfPutIncomingGoods extends LiteralArrayVector<PutIncomingGoods> {

	@Override
	protected String getItemDescriptor() {
		return "PutIncomingGoods";
	}

	@Override
	protected Class getElementClass() {
		return PutIncomingGoods.class;
	}

	public void register(SoapSerializationEnvelope envelope) {
		super.register(envelope, "http://www.sample-package.org", "ListOfPutIncomingGoods");
	}

}
