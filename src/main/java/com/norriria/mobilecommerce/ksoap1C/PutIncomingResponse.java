/*
 * Receives the PutIncoming reply. The envelope fills the single "return" property with a
 * ListIncomingFlag, which the getters expose as property 0.
 */
package com.norriria.mobilecommerce.ksoap1C;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class PutIncomingResponse extends BaseSoapObject {

	private ListIncomingFlag _return;
	
	/**
	 * Ignores the index, since there is only one property.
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
        paramPropertyInfo.type = ListIncomingFlag.class;  
	}
	
	public void setProperty(int paramInt, Object paramObject)  {  
        // A value of any other type throws ClassCastException.
        this._return = (ListIncomingFlag)paramObject;  
	}
	
	public void register(SoapSerializationEnvelope envelope) {
		// Maps the response element to this class, then registers ListIncomingFlag as well so the
		// envelope knows the class for the return element.
		envelope.addMapping("http://www.sample-package.org", "PutIncomingResponse", getClass());
	
		ListIncomingFlag lif = new ListIncomingFlag();
		lif.register(envelope);
	}
}
