/*
 * Holds one incoming goods line (goods id, amount and price, all strings) and exposes it to ksoap2
 * as three indexed properties. The order 0 uidGoods, 1 Amount, 2 Price is shared by the getters,
 * getPropertyInfo and setProperty. Because of that shared order, a request builder can pair names
 * with values by walking indexes from 0 up to getPropertyCount() minus one.
 */
package com.norriria.mobilecommerce.ksoap1C;

import android.content.ContentValues;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class PutIncomingGoods extends BaseSoapObject {
	
	public String uidGoods;
	public String Amount;
	public String Price;
	
	/**
	 * Any index outside 0 to 2 falls through the switch and returns null.
	 */
	public Object getProperty(int paramInt)  {  
		Object obj = null;  
		switch(paramInt)  {  
			case 0:  
				obj = uidGoods;
				break;  
			case 1:  
				obj = Amount;  
				break;
			case 2:  
				obj = Price;  
				break;
		}  
        return obj;  
	}

	public int getPropertyCount() {
        return 3;
	}

	/**
	 * Gives the element name for an index, or an empty string outside 0 to 2. These names must
	 * match those set in getPropertyInfo.
	 */
	public String getPropertyInfoIndex(int paramInt)  {  
		String propertyName = "";  
		switch(paramInt)  {
		    case 0:  
		    	propertyName = "uidGoods";
				break;  
		    case 1:  
		    	propertyName = "Amount";  
		        break;
		    case 2:  
		    	propertyName = "Price";  
		        break;
		}  
        return propertyName;  
	}
	
	@SuppressWarnings ( "rawtypes")
	public void getPropertyInfo(int paramInt, Hashtable paramHashtable, PropertyInfo paramPropertyInfo)  {  
		switch(paramInt)  {  
			case 0:  
				paramPropertyInfo.name = "uidGoods";  
	            paramPropertyInfo.type = PropertyInfo.STRING_CLASS;
	            break; 
			case 1:  
				paramPropertyInfo.name = "Amount";  
	            paramPropertyInfo.type = PropertyInfo.STRING_CLASS;
	            break; 
			case 2:  
				paramPropertyInfo.name = "Price";  
	            paramPropertyInfo.type = PropertyInfo.STRING_CLASS;
	            break; 
		}
	}
	
	/**
	 * A value that is not a String throws ClassCastException. Indexes outside 0 to 2 are ignored.
	 */
	public void setProperty(int paramInt, Object paramObject)  {  
		switch(paramInt)  {  
			case 0:
				uidGoods = (String)paramObject;
				break;
			case 1:
				Amount = (String)paramObject;
				break;
			case 2:
				Price = (String)paramObject;
				break;
		}
	}
	
	public void register(SoapSerializationEnvelope envelope) {
		// Maps this namespace and element name to this class, so the envelope can build instances
		// when parsing.
		envelope.addMapping("http://www.sample-package.org", "PutIncomingGoods", getClass());
	}

	@Override
	public ContentValues toContentValues() {
		// Adds the three fields under lowercase keys on top of whatever the base class put.
		ContentValues cv = super.toContentValues();
		
		cv.put("uidgoods", uidGoods);
		cv.put("amount", Amount);
		cv.put("price", Price);
		
		return cv;
	}
	
}
