/*
 * Typed SOAP array of Serial items that also declares KvmSerializable directly: the overrides
 * supply the item element name and class, and register passes ListOfSerials and the sample-package
 * namespace to the inherited register.
 */
package com.norriria.mobilecommerce.ksoap1C;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class ListOfSerials extends LiteralArrayVector<Serial>  implements KvmSerializable
{
	@Override
	protected String getItemDescriptor() {
		return "Serial";
	}
	@Override
	protected Class getElementClass() {
		return Serial.class;
	}
//*****************************************REGISTERS**************
	public void register(SoapSerializationEnvelope envelope) {
		super.register(envelope,"http://www.sample-package.org","ListOfSerials");

	}
}
