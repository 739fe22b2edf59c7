/*
 * Types a SOAP array of CashFlag elements. It supplies LiteralArrayVector with the item name and
 * element class, and registers the type as ListCashFlag.
 */
package com.norriria.mobilecommerce.ksoap1C;

import org.ksoap2.serialization.SoapSerializationEnvelope;

public class ListCashFlag extends LiteralArrayVector<CashFlag> {

	@Override
	protected String getItemDescriptor() {
		return "CashFlag";
	}

	@Override
	protected Class getElementClass() {
		return CashFlag.class;
	}

	public void register(SoapSerializationEnvelope envelope) {
		super.register(envelope, "http://www.sample-package.org", "ListCashFlag");
	}

}
