/*
 * Types a SOAP array of AmountOfGoodsWithDate elements. Through the two overrides it gives
 * LiteralArrayVector the item element name and class, then registers the ListAmountOfGoodsWithDate
 * type name.
 */
package com.norriria.mobilecommerce.ksoap1C;

import org.ksoap2.serialization.SoapSerializationEnvelope;

public class ListAmountOfGoodsWithDate extends
		LiteralArrayVector<AmountOfGoodsWithDate> {

	@Override
	protected String getItemDescriptor() {
		return "AmountOfGoodsWithDate";
	}

	@Override
	protected Class getElementClass() {
		return AmountOfGoodsWithDate.class;
	}

	public void register(SoapSerializationEnvelope envelope) {
		super.register(envelope, "http://www.sample-package.org", "ListAmountOfGoodsWithDate");
	}

}
