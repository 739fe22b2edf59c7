/*
 * Types a SOAP array of AmountOfGoods elements. Through the two overrides it supplies the item
 * element name and class to LiteralArrayVector, and it registers the ListAmountOfGoods type.
 */
package com.norriria.mobilecommerce.ksoap1C;

import org.ksoap2.serialization.SoapSerializationEnvelope;

public class ListAmountOfGoods extends LiteralArrayVector<AmountOfGoods> {

	@Override
	protected String getItemDescriptor() {
		return "AmountOfGoods";
	}

	@Override
	protected Class getElementClass() {
		return AmountOfGoods.class;
	}

	public void register(SoapSerializationEnvelope envelope) {
		super.register(envelope, "http://www.sample-package.org", "ListAmountOfGoods");
	}

}
