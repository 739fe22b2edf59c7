/*
 * Types a SOAP array of Characteristic elements. Unlike its sibling lists, it extends the
 * LiteralArrayVector from the ksoap package and registers ListOfCharacteristics under a different
 * namespace.
 */
package com.norriria.mobilecommerce.ksoap1C;

import org.ksoap2.serialization.SoapSerializationEnvelope;

public class ListOfCharacteristics extends com.norriria.mobilecommerce.ksoap.LiteralArrayVector<Characteristic> {

	@Override
	protected String getItemDescriptor() {
		return "Characteristic";
	}

	@Override
	protected Class getElementClass() {
		return Characteristic.class;
	}

	public void register(SoapSerializationEnvelope envelope) {
		super.register(envelope, "http://tempuri.org/", "ListOfCharacteristics");
	}

}
