/*
 * Typed SOAP array of OrderFlag items: the overrides give the element name and class of each item,
 * and register passes ListOrderFlag and the sample-package namespace to the inherited register.
 */
package com.norriria.mobilecommerce.ksoap1C;

import org.ksoap2.serialization.SoapSerializationEnvelope;

public class ListOrderFlag extends LiteralArrayVector<OrderFlag>
{
	@Override
	protected String getItemDescriptor() {
		return "OrderFlag";
	}
	@Override
	protected Class getElementClass() {
		return OrderFlag.class;
	}

//*****************************************REGISTERS**************
	public void register(SoapSerializationEnvelope envelope) {
		super.register(envelope,"http://www.sample-package.org","ListOrderFlag");
	}
}
