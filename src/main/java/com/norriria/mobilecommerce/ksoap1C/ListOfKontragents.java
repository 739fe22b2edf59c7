/*
 * Types a SOAP array of Kontragent elements. It supplies LiteralArrayVector with the item name and
 * class, and registers the type as ListOfKontragents.
 */
package com.norriria.mobilecommerce.ksoap1C;

import org.ksoap2.serialization.SoapSerializationEnvelope;

public class ListOfKontragents extends LiteralArrayVector<Kontragent> {

	@Override
	protected String getItemDescriptor() {
		return "Kontragent";
	}

	@Override
	protected Class getElementClass() {
		return Kontragent.class;
	}

	public void register(SoapSerializationEnvelope envelope) {
		super.register(envelope, "http://www.sample-package.org", "ListOfKontragents");
	}

}
