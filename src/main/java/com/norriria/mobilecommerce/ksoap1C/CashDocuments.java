/*
 * Maps the CashDocuments complex type, a Date followed by five strings, between SOAP and Java and
 * into ContentValues. The order 0 Date, 1 Cash, 2 CashBoxOut, 3 CashBoxIn, 4 NumDoc, 5 AppID is
 * shared by getProperty, getPropertyInfoIndex, getPropertyInfo and setProperty. ksoap2 walks these
 * indexes up to getPropertyCount when writing and calls setProperty for each element when reading.
 */
package com.norriria.mobilecommerce.ksoap1C;

import android.content.ContentValues;

import java.util.Date;
import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;

/*
 <xs:complexType name="CashDocuments">
<xs:all>
<xs:element name="Date" type="xsd:dateTime" />
<xs:element name="Cash" type="xsd:string" />
<xs:element name="CashBoxOut" type="xsd:string" />
<xs:element name="CashBoxIn" type="xsd:string" />
<xs:element name="NumDoc" type="xsd:string" />
<xs:element name="AppID" type="xsd:string" />
</xs:all>
</xs:complexType>
 */

public class CashDocuments  extends BaseSoapObject {
	public Date Date;
	public String Cash;
	public String CashBoxOut;
	public String CashBoxIn;
	public String NumDoc;
	public String AppID;
	
	@Override
	public Object getProperty(int index) {
		switch(index){
			case 0: return Date;
			case 1: return Cash;
			case 2: return CashBoxOut;
			case 3: return CashBoxIn;
			case 4: return NumDoc;
			case 5: return AppID;
			}
		// Indexes outside 0..5 give null.
		return null;
	}
	@Override
	public int getPropertyCount() {
		return 6;
	}
	/**
	 * Name for an index as getPropertyInfo sets it, or an empty string for any other index.
	 */
	public String getPropertyInfoIndex(int index){
		switch(index){
		case 0: return "Date";
		case 1: return "Cash";
		case 2: return "CashBoxOut";
		case 3: return "CashBoxIn";
		case 4: return "NumDoc";
		case 5: return "AppID";
		}
		return "";
	}
	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		switch(index){
		// The only property typed as Date rather than String, so setProperty expects a Date at
		// index 0.
		case 0: { info.name = "Date"; info.type = DATETIME_CLASS; break; }
		case 1: { info.name = "Cash"; info.type = PropertyInfo.STRING_CLASS; break; }
		case 2: { info.name = "CashBoxOut"; info.type = PropertyInfo.STRING_CLASS; break; }
		case 3: { info.name = "CashBoxIn"; info.type = PropertyInfo.STRING_CLASS; break; }
		case 4: { info.name = "NumDoc"; info.type = PropertyInfo.STRING_CLASS; break; }	
		case 5: { info.name = "AppID"; info.type = PropertyInfo.STRING_CLASS; break; }
		}//switch
	}//getPropertyInfo
	@Override
	public void setProperty(int index, Object value) {
		switch(index){
		// A value whose type does not match its index, a Date for 0 and a String for the rest,
		// throws ClassCastException.
		case 0: { Date = (Date) value; break; }
		case 1: { Cash = (String) value; break;}
		case 2: { CashBoxOut = (String) value; break;}
		case 3: { CashBoxIn = (String) value; break;}
		case 4: { NumDoc = (String) value; break;}
		case 5: { AppID = (String) value; break;}
		}
	}
	@Override
	public void register(SoapSerializationEnvelope envelope) {
        envelope.addMapping(BaseSoapObject.NAMESPACE, "CashDocuments", this.getClass());	
	}
		
	@Override
    public ContentValues toContentValues() {
        ContentValues cv = super.toContentValues();
        // Stored as epoch milliseconds through convertDateToContentValue, or null when Date is
        // unset.
        cv.put("date", convertDateToContentValue(this.Date));
        cv.put("cash", this.Cash);
        cv.put("cashboxout", this.CashBoxOut);
        cv.put("cashboxin", this.CashBoxIn);
        cv.put("numdoc", this.NumDoc);
        cv.put("appid", this.AppID);
	    return cv;
	}

}
