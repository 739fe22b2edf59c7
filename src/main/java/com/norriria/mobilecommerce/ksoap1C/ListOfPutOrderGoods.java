/*
 * Types a SOAP array of PutOrderGoods elements. It supplies LiteralArrayVector with the item name
 * and element class, and registers the type as ListOfPutOrderGoods.
 */
package com.norriria.mobilecommerce.ksoap1C;

import org.ksoap2.serialization.SoapSerializationEnvelope;

public class ListOfPutOrderGoods extends LiteralArrayVector<PutOrderGoods> {

	@Override
	protected String getItemDescriptor() {
		return "PutOrderGoods";
	}

	@Override
	protected Class getElementClass() {
		return PutOrderGoods.class;
	}

	public void register(SoapSerializationEnvelope envelope) {
		super.register(envelope, "http://www.sample-package.org", "ListOfPutOrderGoods");
	}

}
