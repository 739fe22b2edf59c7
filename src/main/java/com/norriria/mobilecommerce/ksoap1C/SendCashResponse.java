/*
 * Receives the SendCash reply, whose single property, return, is deserialized into a CashFlag. The
 * index is ignored in getProperty and setProperty since there is one slot, and register maps this
 * class and CashFlag so the nested result can be built.
 */
package com.norriria.mobilecommerce.ksoap1C;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class SendCashResponse extends BaseSoapObject {
	private CashFlag _return;

	@Override
	public Object getProperty(int index) {
		return _return;
	}

	@Override
	public int getPropertyCount() {
		return 1;
	}

	@Override
	public void getPropertyInfo(int i, Hashtable hashtable, PropertyInfo propertyInfo) {
		propertyInfo.name = "return";
		propertyInfo.type = CashFlag.class;
	}

	@Override
	public void setProperty(int i, Object o) {
		_return = (CashFlag)o;
	}

	public void register(SoapSerializationEnvelope envelope) {
		envelope.addMapping("http://www.sample-package.org", "SendCashResponse", getClass());

		(new CashFlag()).register(envelope);
	}
}
