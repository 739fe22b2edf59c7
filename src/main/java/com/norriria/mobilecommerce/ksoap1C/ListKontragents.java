/*
 * Types a SOAP array of AppKontragent elements. It supplies LiteralArrayVector with the item name
 * and class, and registers the type as ListKontragents.
 */
package com.norriria.mobilecommerce.ksoap1C;

import org.ksoap2.serialization.SoapSerializationEnvelope;

public class ListKontragents extends LiteralArrayVector<AppKontragent> {

	@Override
	protected String getItemDescriptor() {
		return "AppKontragent";
	}

	@Override
	protected Class getElementClass() {
		return AppKontragent.class;
	}

	public void register(SoapSerializationEnvelope envelope) {
		super.register(envelope, "http://www.sample-package.org", "ListKontragents");
	}

}
