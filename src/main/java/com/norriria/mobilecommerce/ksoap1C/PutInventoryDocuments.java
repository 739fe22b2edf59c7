/*
 * Holds one inventory document: a list of counted goods plus store id, document number, date,
 * counts, deviation and app id. These are exposed to ksoap2 as seven indexed properties in one
 * fixed order shared by the getters, getPropertyInfo and setProperty. Index 0 is the goods list,
 * which request builders serialize separately before looping over the remaining indexes. The
 * scalar fields are also copied into ContentValues for local storage.
 */
package com.norriria.mobilecommerce.ksoap1C;

import android.content.ContentValues;

import java.util.Date;
import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;

/*
<ns0:PutInventoryDocuments>
	<ns0:ListOfPutInventoryGoods>
		<ns0:PutInventoryGoods>
			<ns0:uidGoods>277805</ns0:uidGoods>
			<ns0:CurrentCount>12</ns0:CurrentCount>
			<ns0:AccountingCount>1</ns0:AccountingCount>
			<ns0:Deviation>11</ns0:Deviation>
		</ns0:PutInventoryGoods>
	</ns0:ListOfPutInventoryGoods>
	<ns0:uidStore>111-111-1111</ns0:uidStore>
	<ns0:NumDoc>13</ns0:NumDoc>
	<ns0:Date>u0414u0430u0442u0430u0412u0440u0435u043cu044f</ns0:Date>
	<ns0:Count>2</ns0:Count>
	<ns0:Deviation>12</ns0:Deviation>
	<ns0:AppID>222</ns0:AppID>
</ns0:PutInventoryDocuments>
 */

public class PutInventoryDocuments extends BaseSoapObject  {
	
	/**
	 * Property 0; request builders read its size() and items directly.
	 */
	public ListOfPutInventoryGoods ListOfPutInventoryGoods;
	public String uidStore;
	public String NumDoc;
	/**
	 * The only non-String scalar; getPropertyInfo types it with the base class's DATETIME_CLASS.
	 */
	public Date Date;
	public String Count;
	public String Deviation;
	public String AppID;
	
	/**
	 * Indexes outside 0 to 6 return null.
	 */
	public Object getProperty(int paramInt)  {  
		Object obj = null;  
		switch(paramInt)  {  
			case 0:  
				obj = ListOfPutInventoryGoods;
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
				obj = Deviation;
				break;
			case 6:
				obj = AppID;
				break;    
		}  
        return obj;  
	}

	public int getPropertyCount() {
        // Must equal the number of cases in each switch below. The request builder loops up to
        // this value.
        return 7;
	}

	/**
	 * Gives the element name for an index, or an empty string outside 0 to 6.
	 */
	public String getPropertyInfoIndex(int paramInt)  {  
		String propertyName = "";  
		switch(paramInt)  {
		case 0:  
	    	propertyName = "ListOfPutInventoryGoods";  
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
			propertyName = "Deviation";
			break;
		case 6:
			propertyName = "AppID";
			break;
		}  
        return propertyName;  
	}
	
	@SuppressWarnings ( "rawtypes")
	public void getPropertyInfo(int paramInt, Hashtable paramHashtable, PropertyInfo paramPropertyInfo)  {  
		switch(paramInt)  {  
		case 0:  
			paramPropertyInfo.name = "ListOfPutInventoryGoods";  
            paramPropertyInfo.type = ListOfPutInventoryGoods.class;  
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
			paramPropertyInfo.name = "Deviation";
			paramPropertyInfo.type = PropertyInfo.STRING_CLASS;
			break;
		case 6:
			paramPropertyInfo.name = "AppID";
			paramPropertyInfo.type = PropertyInfo.STRING_CLASS;
			break;
        }   
	}
	
	/**
	 * Each cast throws ClassCastException on a mismatched type. Indexes outside 0 to 6 are
	 * ignored.
	 */
	public void setProperty(int paramInt, Object paramObject)  {  
		switch(paramInt)  {  
			case 0:
				ListOfPutInventoryGoods = (ListOfPutInventoryGoods)paramObject;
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
				Deviation = (String)paramObject;
				break;
			case 6:
				AppID = (String)paramObject;
				break;
		}
	}
	
	public void register(SoapSerializationEnvelope envelope) {
		// Registers this element, then the nested goods list type, so a parsed document's list
		// child maps to ListOfPutInventoryGoods.
		envelope.addMapping("http://www.sample-package.org", "PutInventoryDocuments" , getClass());
	
		ListOfPutInventoryGoods pig = new ListOfPutInventoryGoods();
		pig.register(envelope);
	}

	@Override
	public ContentValues toContentValues() {
		// Stores the scalar fields under lowercase keys. The goods list is not put here.
		ContentValues cv = super.toContentValues();
		
		cv.put("uidstore", uidStore);
		cv.put("numdoc", NumDoc);
		// The Date field goes through the base class's conversion before being stored.
		cv.put("date", convertDateToContentValue(Date));
		cv.put("count", Count);
		cv.put("deviation", Deviation);
		cv.put("appid", AppID);
		
		return cv;
	}
}
