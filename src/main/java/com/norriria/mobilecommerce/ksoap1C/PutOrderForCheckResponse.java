/*
 * Receives the PutOrderForCheck reply. The single "return" property is parsed into a
 * ListOfPutOrderDocuments, the same type the request sends, and the getters expose it as property
 * 0.
 */
package com.norriria.mobilecommerce.ksoap1C;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class PutOrderForCheckResponse extends BaseSoapObject {
	private ListOfPutOrderDocuments _return;
	
	/**
	 * Returns the one field whatever the index.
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
        paramPropertyInfo.type = ListOfPutOrderDocuments.class;  
	}
	
	public void setProperty(int paramInt, Object paramObject)  {  
        // A value of any other type throws ClassCastException.
        this._return = (ListOfPutOrderDocuments)paramObject;  
	}
	
	public void register(SoapSerializationEnvelope envelope) {
		// Registers ListOfPutOrderDocuments as well, which in turn lets the envelope map the
		// nested document types it registers.
		envelope.addMapping("http://www.sample-package.org", "PutOrderForCheckResponse", getClass());
	
		ListOfPutOrderDocuments lf = new ListOfPutOrderDocuments();
		lf.register(envelope);
	}
}
