/*
 * Receives the PutInventory reply. The envelope fills the single "return" property with a
 * ListInventoryFlag, which the getters expose as property 0.
 */
package com.norriria.mobilecommerce.ksoap1C;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class PutInventoryResponse extends BaseSoapObject {

	private ListInventoryFlag _return;
	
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
        paramPropertyInfo.type = ListInventoryFlag.class;  
	}
	
	public void setProperty(int paramInt, Object paramObject)  {  
        // A value of any other type throws ClassCastException.
        this._return = (ListInventoryFlag)paramObject;  
	}
	
	public void register(SoapSerializationEnvelope envelope) {
		// Maps the response element here and registers ListInventoryFlag, so the return element is
		// built as that class.
		envelope.addMapping("http://www.sample-package.org", "PutInventoryResponse", getClass());
	
		ListInventoryFlag lif = new ListInventoryFlag();
		lif.register(envelope);
	}
}
