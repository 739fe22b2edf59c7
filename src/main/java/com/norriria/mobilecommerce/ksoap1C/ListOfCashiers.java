/*
 * Types a SOAP array of Cashier elements. It supplies LiteralArrayVector with the item name and
 * element class, and registers the type as ListOfCashiers.
 */
package com.norriria.mobilecommerce.ksoap1C;

import org.ksoap2.serialization.SoapSerializationEnvelope;

public class ListOfCashiers extends LiteralArrayVector<Cashier> {

	@Override
	protected String getItemDescriptor() {
		return "Cashier";
	}

	@Override
	protected Class getElementClass() {
		return Cashier.class;
	}

	public void register(SoapSerializationEnvelope envelope) {
		super.register(envelope, "http://www.sample-package.org", "ListOfCashiers");
	}

}
