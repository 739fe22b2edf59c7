/*
 * Typed SOAP array of SellingDocumets items: the overrides supply the item element name and class,
 * and register passes the ListOfSelling name and sample-package namespace to the inherited
 * register.
 */
package com.norriria.mobilecommerce.ksoap1C;

import org.ksoap2.serialization.SoapSerializationEnvelope;

public class ListOfSelling extends LiteralArrayVector<SellingDocumets> {
	@Override
	protected String getItemDescriptor() {
		return "SellingDocumets";
	}
	@Override
	protected Class getElementClass() {
		return SellingDocumets.class;
	}
	public void register(SoapSerializationEnvelope envelope) {
		super.register(envelope, "http://www.sample-package.org", "ListOfSelling");
	}
}
