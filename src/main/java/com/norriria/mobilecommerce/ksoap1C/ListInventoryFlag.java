/*
 * Types a SOAP array of InventoryFlag elements. It supplies LiteralArrayVector with the item name
 * and class, and registers the type as ListInventoryFlag.
 */
package com.norriria.mobilecommerce.ksoap1C;

import org.ksoap2.serialization.SoapSerializationEnvelope;

public class ListInventoryFlag extends LiteralArrayVector<InventoryFlag> {

	@Override
	protected String getItemDescriptor() {
		return "InventoryFlag";
	}

	@Override
	protected Class getElementClass() {
		return InventoryFlag.class;
	}

	public void register(SoapSerializationEnvelope envelope) {
		super.register(envelope, "http://www.sample-package.org", "ListInventoryFlag");
	}

}
