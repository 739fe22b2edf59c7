/*
 * Typed SOAP array of SellingGoods items: the overrides supply the item element name and class,
 * and register passes the ListOfSellingGoods name and sample-package namespace to the inherited
 * register.
 */
package com.norriria.mobilecommerce.ksoap1C;

import org.ksoap2.serialization.SoapSerializationEnvelope;

public class ListOfSellingGoods extends LiteralArrayVector<SellingGoods> {
	@Override
	protected String getItemDescriptor() {
		return "SellingGoods";
	}
	@Override
	protected Class getElementClass() {
		return SellingGoods.class;
	}
	public void register(SoapSerializationEnvelope envelope) {
		super.register(envelope, "http://www.sample-package.org", "ListOfSellingGoods");
	}
}
