/*
 * Typed SOAP array of Stores items: the overrides give the element name and class of each item,
 * and register passes ListStores and the sample-package namespace to the inherited register.
 */
package com.norriria.mobilecommerce.ksoap1C;

import org.ksoap2.serialization.SoapSerializationEnvelope;

public class ListStores extends LiteralArrayVector<Stores>
{
	@Override
	protected String getItemDescriptor() {
		return "Stores";
	}
	@Override
	protected Class getElementClass() {
		return Stores.class;
	}
//*****************************************REGISTERS**************
	public void register(SoapSerializationEnvelope envelope) {
		super.register(envelope,"http://www.sample-package.org","ListStores");
	}
}
