/*
 * Types a SOAP array of PutGoods elements. It supplies LiteralArrayVector with the item name and
 * element class, and registers the type as ListOfPutGoods.
 */
package com.norriria.mobilecommerce.ksoap1C;

import org.ksoap2.serialization.SoapSerializationEnvelope;

public class ListOfPutGoods extends LiteralArrayVector<PutGoods> {

	@Override
	protected String getItemDescriptor() {
		return "PutGoods";
	}

	@Override
	protected Class getElementClass() {
		return PutGoods.class;
	}

	public void register(SoapSerializationEnvelope envelope) {
		super.register(envelope, "http://www.sample-package.org", "ListOfPutGoods");
	}

}
