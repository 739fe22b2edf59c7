/*
 * Types a SOAP array of AppCashier elements. It hands LiteralArrayVector the item name and element
 * class, and registers the type as ListCashiers.
 */
package com.norriria.mobilecommerce.ksoap1C;

import org.ksoap2.serialization.SoapSerializationEnvelope;

public class ListCashiers extends LiteralArrayVector<AppCashier> {

	@Override
	protected String getItemDescriptor() {
		return "AppCashier";
	}

	@Override
	protected Class getElementClass() {
		return AppCashier.class;
	}

	public void register(SoapSerializationEnvelope envelope) {
		super.register(envelope, "http://www.sample-package.org", "ListCashiers");
	}

}
