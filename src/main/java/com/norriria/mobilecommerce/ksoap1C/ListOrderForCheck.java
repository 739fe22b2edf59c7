/*
 * Typed SOAP array whose items are PutOrderDocuments but whose own element is ListOrderForCheck:
 * the overrides give the item name and class, and register passes that list name and the
 * sample-package namespace upward.
 */
package com.norriria.mobilecommerce.ksoap1C;

import org.ksoap2.serialization.SoapSerializationEnvelope;

public class ListOrderForCheck extends LiteralArrayVector<PutOrderDocuments>
{
	@Override
	protected String getItemDescriptor() {
		return "PutOrderDocuments";
	}
	@Override
	protected Class getElementClass() {
		return PutOrderDocuments.class;
	}

//*****************************************REGISTERS**************
	public void register(SoapSerializationEnvelope envelope) {
		super.register(envelope,"http://www.sample-package.org","ListOrderForCheck");
	}
}
