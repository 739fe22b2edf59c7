/*
 * Holds one inventory goods line: goods id, current count, accounting count and deviation, all
 * strings. These are exposed to ksoap2 as four indexed properties in a fixed order shared by the
 * getters, getPropertyInfo and setProperty. PutInventoryParam walks those indexes to build each
 * PutInventoryGoods element. The same fields are also copied into ContentValues.
 */
package com.norriria.mobilecommerce.ksoap1C;

import android.content.ContentValues;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;

/*
<ns0:PutInventoryGoods>
	<ns0:uidGoods>277805</ns0:uidGoods>
	<ns0:CurrentCount>12</ns0:CurrentCount>
	<ns0:AccountingCount>1</ns0:AccountingCount>
	<ns0:Deviation>11</ns0:Deviation>
</ns0:PutInventoryGoods>
 */

public class PutInventoryGoods extends BaseSoapObject {
	
	public String uidGoods;
	public String CurrentCount;
	public String AccountingCount;
	public String Deviation;
	
	/**
	 * Index order: 0 uidGoods, 1 CurrentCount, 2 AccountingCount, 3 Deviation. Anything else
	 * returns null.
	 */
	public Object getProperty(int paramInt)  {  
		Object obj = null;  
		switch(paramInt)  {  
			case 0:  
				obj = uidGoods;
				break;  
			case 1:  
				obj = CurrentCount; 
				break;
			case 2:
				obj = AccountingCount; 
				break;
			case 3:
				obj = Deviation; 
				break;  
		}  
        return obj;  
	}
	
	public int getPropertyCount() {
        // Must match the four cases in each switch. The request builder iterates exactly this many
        // properties.
        return 4;
	}

	/**
	 * Gives the element name for an index, or an empty string outside 0 to 3. These names become
	 * the child element names in the request.
	 */
	public String getPropertyInfoIndex(int paramInt)  {  
		String propertyName = "";  
		switch(paramInt)  {
		case 0:  
	    	propertyName = "uidGoods";  
	        break; 
		case 1:  
	    	propertyName = "CurrentCount";  
	        break; 
		case 2:
			propertyName = "AccountingCount";
			break;
		case 3:
			propertyName = "Deviation";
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
				paramPropertyInfo.name = "CurrentCount";  
	            paramPropertyInfo.type = PropertyInfo.STRING_CLASS;  
	            break;
			case 2:
				paramPropertyInfo.name = "AccountingCount";
				paramPropertyInfo.type = PropertyInfo.STRING_CLASS;
				break;
			case 3:
				paramPropertyInfo.name = "Deviation";
				paramPropertyInfo.type = PropertyInfo.STRING_CLASS;
				break;
		}   
	}
	
	/**
	 * A non-String value throws ClassCastException. Indexes outside 0 to 3 are ignored.
	 */
	public void setProperty(int paramInt, Object paramObject)  {  
		switch(paramInt)  {  
			case 0:
				uidGoods = (String)paramObject;
				break;
			case 1:
				CurrentCount = (String)paramObject;
				break;
			case 2:
				AccountingCount = (String)paramObject;
				break;
			case 3:
				Deviation = (String)paramObject;
				break;
		}
	}

	@Override
	public void register(SoapSerializationEnvelope envelope) {
		envelope.addMapping("http://www.sample-package.org", "PutInventoryGoods", getClass());
	}

	@Override
	public ContentValues toContentValues() {
		// Keys currentCount and accountingCount keep camel case while uidgoods and deviation are
		// lowercase. Anything reading these values must use the same spelling.
		ContentValues cv = super.toContentValues();
		
		cv.put("uidgoods", uidGoods);
		cv.put("currentCount", CurrentCount);
		cv.put("accountingCount", AccountingCount);
		cv.put("deviation", Deviation);

		return cv;
	}

}
