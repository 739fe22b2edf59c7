/*
 * Typed SOAP array of SellingFlag items: the overrides give the element name and class of each
 * item, and register passes ListSellingFlag and the sample-package namespace to the inherited
 * register.
 */
package com.norriria.mobilecommerce.ksoap1C;

import org.ksoap2.serialization.SoapSerializationEnvelope;

public class ListSellingFlag extends LiteralArrayVector<SellingFlag>
{
	@Override
	protected String getItemDescriptor() {
		return "SellingFlag";
	}
	@Override
	protected Class getElementClass() {
		return SellingFlag.class;
	}

//*****************************************REGISTERS**************
	public void register(SoapSerializationEnvelope envelope) {
		super.register(envelope,"http://www.sample-package.org","ListSellingFlag");
	}
}
