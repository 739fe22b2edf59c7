/*
 * Types a SOAP array of PutStores elements. It supplies LiteralArrayVector with the item name and
 * element class, and registers the type as ListOfPutStores.
 */
package com.norriria.mobilecommerce.ksoap1C;

import org.ksoap2.serialization.SoapSerializationEnvelope;

public class ListOfPutStores extends LiteralArrayVector<PutStores> {

	@Override
	protected String getItemDescriptor() {
		return "PutStores";
	}

	@Override
	protected Class getElementClass() {
		return PutStores.class;
	}

	public void register(SoapSerializationEnvelope envelope) {
		super.register(envelope, "http://www.sample-package.org", "ListOfPutStores");
	}

}
