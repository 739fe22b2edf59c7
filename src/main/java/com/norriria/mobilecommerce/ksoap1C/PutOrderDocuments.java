/*
 * Holds one order document: a list of ordered goods plus store id, document number, date, count
 * and app id. These are exposed to ksoap2 as six indexed properties in a fixed order shared by the
 * getters, getPropertyInfo and setProperty. The goods list is index 0, which PutOrderForCheckParam
 * serializes separately before the remaining indexes. The scalar fields are also copied into
 * ContentValues.
 */
package com.norriria.mobilecommerce.ksoap1C;

import android.content.ContentValues;

import java.util.Date;
import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;

/*
<ns0:PutOrderDocuments>
	<ns0:ListOfPutOrderGoods>
		<ns0:PutOrderGoods>
			...
		</ns0:PutOrderGoods>
	</ns0:ListOfPutOrderGoods>
	<ns0:uidStore>13</ns0:uidStore>
	<ns0:NumDoc>14</ns0:NumDoc>
	<ns0:Date>2015-01-01</ns0:Date>
	<ns0:Count>15</ns0:Count>
	<ns0:AppID>16</ns0:AppID>
</ns0:PutOrderDocuments>
 */

public class PutOrderDocuments extends BaseSoapObject  {
	
	/**
	 * Property 0; the request builder reads its size() and items directly.
	 */
	public ListOfPutOrderGoods ListOfPutOrderGoods;
	public String uidStore;
	public String NumDoc;
	/**
	 * Typed in getPropertyInfo with the base class's DATETIME_CLASS. Every other scalar is a
	 * String.
	 */
	public Date Date;
	public String Count;
	public String AppID;
	
	/**
	 * Indexes outside 0 to 5 return null.
	 */
	public Object getProperty(int paramInt)  {  
		Object obj = null;  
		switch(paramInt)  {  
			case 0:  
				obj = ListOfPutOrderGoods;
				break;  
			case 1:  
				obj = uidStore;
				break; 
			case 2:
				obj = NumDoc;
				break;
			case 3:
				obj = Date;
				break;
			case 4:
				obj = Count;
				break;
			case 5:
				obj = AppID;
				break;    
		}  
        return obj;  
	}

	public int getPropertyCount() {
        // Must equal the number of cases in each switch. The request builder loops from 1 up to
        // this value.
        return 6;
	}

	/**
	 * Gives the element name for an index, or an empty string outside 0 to 5.
	 */
	public String getPropertyInfoIndex(int paramInt)  {  
		String propertyName = "";  
		switch(paramInt)  {
		case 0:  
	    	propertyName = "ListOfPutOrderGoods";  
	        break; 
		case 1:  
	    	propertyName = "uidStore";  
	        break; 
		case 2:
			propertyName = "NumDoc";
			break;
		case 3:
			propertyName = "Date";
			break;
		case 4:
			propertyName = "Count";
			break;
		case 5:
			propertyName = "AppID";
			break;
		}  
        return propertyName;  
	}
	
	@SuppressWarnings ( "rawtypes")
	public void getPropertyInfo(int paramInt, Hashtable paramHashtable, PropertyInfo paramPropertyInfo)  {  
		switch(paramInt)  {  
		case 0:  
			paramPropertyInfo.name = "ListOfPutOrderGoods";  
            paramPropertyInfo.type = ListOfPutOrderGoods.class;  
            break;  
		case 1:  
			paramPropertyInfo.name = "uidStore";  
            paramPropertyInfo.type = PropertyInfo.STRING_CLASS;  
            break;
		case 2:
			paramPropertyInfo.name = "NumDoc";
			paramPropertyInfo.type = PropertyInfo.STRING_CLASS;
			break;
		case 3:
			paramPropertyInfo.name = "Date";
			paramPropertyInfo.type = DATETIME_CLASS;
			break;
		case 4:
			paramPropertyInfo.name = "Count";
			paramPropertyInfo.type = PropertyInfo.STRING_CLASS;
			break;
		case 5:
			paramPropertyInfo.name = "AppID";
			paramPropertyInfo.type = PropertyInfo.STRING_CLASS;
			break;
        }   
	}
	
	public void setProperty(int paramInt, Object paramObject)  {  
		// Casts throw ClassCastException on a mismatched type. Indexes outside 0 to 5 are ignored.
		switch(paramInt)  {  
			case 0:
				ListOfPutOrderGoods = (ListOfPutOrderGoods)paramObject;
				break;
			case 1:
				uidStore = (String)paramObject;
				break;
			case 2:
				NumDoc = (String)paramObject;
				break;
			case 3:
				Date = (Date)paramObject;
				break;
			case 4:
				Count = (String)paramObject;
				break;
			case 5:
				AppID = (String)paramObject;
				break;
		}
	}
	
	public void register(SoapSerializationEnvelope envelope) {
		// Registers this element and then ListOfPutOrderGoods, so a parsed document's goods list
		// maps to that class.
		envelope.addMapping("http://www.sample-package.org", "PutOrderDocuments" , getClass());
	
		ListOfPutOrderGoods pig = new ListOfPutOrderGoods();
		pig.register(envelope);
	}

	@Override
	public ContentValues toContentValues() {
		// Stores the scalar fields under lowercase keys. The goods list is not included.
		ContentValues cv = super.toContentValues();
		
		cv.put("uidstore", uidStore);
		cv.put("numdoc", NumDoc);
		// The date is converted by the base class before storage.
		cv.put("date", convertDateToContentValue(Date));
		cv.put("count", Count);
		cv.put("appid", AppID);
		
		return cv;
	}
}
