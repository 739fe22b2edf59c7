/*
 * Holds the single result of a PutCashOutList call, a ListCashFlag exposed to ksoap2 as one
 * property named return; register maps the response element and also registers ListCashFlag so the
 * nested list is mapped.
 */
package com.norriria.mobilecommerce.ksoap1C;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class PutCashOutListResponse extends BaseSoapObject
{

	private ListCashFlag result;

	@Override
	public Object getProperty(int pos) {
		// Every position yields the same result, because only one property exists.
		return result;
	}

	@Override
	public int getPropertyCount() {
		return 1;
	}

	@Override
	public void getPropertyInfo(int pos, Hashtable ns, PropertyInfo pi) {
		pi.name = "return";
		pi.type = ListCashFlag.class;
	}

	@Override
	public void setProperty(int pos, Object val) {
		result = (ListCashFlag) val;
	}

	@Override
	public void register(SoapSerializationEnvelope envelope) {
		envelope.addMapping("http://www.sample-package.org", "PutCashOutListResponse", this.getClass());
		new ListCashFlag().register(envelope);
	}
}
