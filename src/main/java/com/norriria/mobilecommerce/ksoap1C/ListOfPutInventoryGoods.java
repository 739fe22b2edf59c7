/*
 * Types a SOAP array of PutInventoryGoods elements. It gives LiteralArrayVector the item element
 * name and class, and registers the type as ListOfPutInventoryGoods.
 */
package com.norriria.mobilecommerce.ksoap1C;

import org.ksoap2.serialization.SoapSerializationEnvelope;

public class ListOfPutInventoryGoods extends LiteralArrayVector<PutInventoryGoods> {

	@Override
	protected String getItemDescriptor() {
		return "PutInventoryGoods";
	}

	@Override
	protected Class getElementClass() {
		return PutInventoryGoods.class;
	}

	public void register(SoapSerializationEnvelope envelope) {
		super.register(envelope, "http://www.sample-package.org", "ListOfPutInventoryGoods");
	}

}
