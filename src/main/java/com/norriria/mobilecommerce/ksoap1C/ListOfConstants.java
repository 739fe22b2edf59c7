/*
 * Types a SOAP array of Constant elements. It supplies LiteralArrayVector with the item name and
 * element class, and registers the type as ListOfConstants.
 */
package com.norriria.mobilecommerce.ksoap1C;

import org.ksoap2.serialization.SoapSerializationEnvelope;

public class ListOfConstants extends LiteralArrayVector<Constant> {

	@Override
	protected String getItemDescriptor() {
		return "Constant";
	}

	@Override
	protected Class getElementClass() {
		return Constant.class;
	}

	public void register(SoapSerializationEnvelope envelope) {
		super.register(envelope, "http://www.sample-package.org", "ListOfConstants");
	}

}
