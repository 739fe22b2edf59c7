/*
 * Receives the PutKontragents reply. The envelope stores the single "return" property as a
 * ListOfKontragents, and the getters expose it as property 0.
 */
package com.norriria.mobilecommerce.ksoap1C;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class PutKontragentsResponse extends BaseSoapObject {
	private ListOfKontragents _return;
	
	/**
	 * Returns the one field whatever the index, since the count is 1.
	 */
	public Object getProperty(int paramInt)  {  
        return _return;  
	}

	public int getPropertyCount() {
        return 1;
	}

	@SuppressWarnings ( "rawtypes")
	public void getPropertyInfo(int paramInt, Hashtable paramHashtable, PropertyInfo paramPropertyInfo)  {  
        paramPropertyInfo.name = "return";  
        paramPropertyInfo.type = ListOfKontragents.class;  
	}
	
	public void setProperty(int paramInt, Object paramObject)  {  
        // A value of any other type throws ClassCastException.
        this._return = (ListOfKontragents)paramObject;  
	}
	
	public void register(SoapSerializationEnvelope envelope) {
		// Registers the nested ListOfKontragents too, so the return element maps to that class.
		envelope.addMapping("http://www.sample-package.org", "PutKontragentsResponse", getClass());
	
		ListOfKontragents lf = new ListOfKontragents();
		lf.register(envelope);
	}
}
