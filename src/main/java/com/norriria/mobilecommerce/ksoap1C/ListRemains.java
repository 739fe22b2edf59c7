/*
 * Typed SOAP array of Remain items: the overrides give the element name and class of each item,
 * and register passes ListRemains and the sample-package namespace to the inherited register.
 */
package com.norriria.mobilecommerce.ksoap1C;

import org.ksoap2.serialization.SoapSerializationEnvelope;

public class ListRemains extends LiteralArrayVector<Remain>
{
	@Override
	protected String getItemDescriptor() {
		return "Remain";
	}
	@Override
	protected Class getElementClass() {
		return Remain.class;
	}
//*****************************************REGISTERS**************
	public void register(SoapSerializationEnvelope envelope) {
		super.register(envelope,"http://www.sample-package.org","ListRemains");
	}
}
