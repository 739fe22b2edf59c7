/*
 * Types a SOAP array of Goods elements. It gives LiteralArrayVector the item name and class,
 * registers the type as ListGoods, and also explicitly declares KvmSerializable.
 */
package com.norriria.mobilecommerce.ksoap1C;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class ListGoods extends LiteralArrayVector<Goods> implements KvmSerializable {

	@Override
	protected String getItemDescriptor() {
		return "Goods";
	}

	@Override
	protected Class getElementClass() {
		return Goods.class;
	}

	public void register(SoapSerializationEnvelope envelope) {
		super.register(envelope, "http://www.sample-package.org", "ListGoods");
	}

}
