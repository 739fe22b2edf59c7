/*
 * One incoming document for the SOAP service: a nested ListOfPutIncomingGoods plus store, number,
 * date, comment, supplier and AppID fields. ksoap2 walks its seven properties by index, and
 * getPropertyInfoIndex returns the same names as plain strings. register maps this element
 * together with the nested goods list type, and toContentValues writes the scalar fields into a
 * ContentValues row.
 */
package com.norriria.mobilecommerce.ksoap1C;

import android.content.ContentValues;

import java.util.Date;
import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class PutIncomingDocuments extends BaseSoapObject {
	
	public ListOfPutIncomingGoods ListOfPutIncomingGoods;
	public String uidStore;
	public String NumDoc;
	public Date Date;
	public String Comment;
	public String Supplier;
	public String AppID;

	
	////////////////////////////////////////BEANS/////////////////////////////
	@Override
		public Object getProperty(int pos) {
			// Index 0 is the nested goods list and 3 is a Date; the other five are strings. This
			// order must match getPropertyInfoIndex, getPropertyInfo and setProperty.
			switch (pos) {
			case 0: return ListOfPutIncomingGoods; 
			case 1: return uidStore;
			case 2: return NumDoc; 
			case 3: return Date;
			case 4: return Comment; 
			case 5: return Supplier;
			case 6: return AppID;
		}
		return null;
	}
	
		@Override
		public int getPropertyCount() {
			return 7;
		}
		
		public String getPropertyInfoIndex(int pos)
		{
			// An index outside 0 to 6 leaves the empty name in place rather than throwing.
			String r =  "";
			switch (pos)
			{
			case 0: r = "ListOfPutIncomingGoods"; break; 
			case 1: r = "uidStore"; break; 
			case 2: r = "NumDoc"; break; 
			case 3: r = "Date"; break; 
			case 4: r = "Comment"; break;
			case 5: r = "Supplier"; break;
			case 6: r = "AppID"; break;
			}
			return r;
		}

		@Override
		public void getPropertyInfo(int pos, Hashtable ns, PropertyInfo pi) {
			switch (pos) {
			case 0:
				pi.name = "ListOfPutIncomingGoods";
				pi.type = com.norriria.mobilecommerce.ksoap1C.ListOfPutIncomingGoods.class;
				break;
			case 1:
				pi.name = "uidStore";
				pi.type = PropertyInfo.STRING_CLASS;
				break;
			case 2:
				pi.name = "NumDoc";
				pi.type = PropertyInfo.STRING_CLASS;
				break;
			case 3:
				pi.name = "Date";
				// The date takes DATETIME_CLASS from the supertypes instead of a string type.
				pi.type = DATETIME_CLASS;
				break;
			case 4:
				pi.name = "Comment";
				pi.type = PropertyInfo.STRING_CLASS;
				break;
			case 5:
				pi.name = "Supplier";
				pi.type = PropertyInfo.STRING_CLASS;
				break;
			case 6:
				pi.name = "AppID";
				pi.type = PropertyInfo.STRING_CLASS;
				break;
			}
		}

		@Override
		public void setProperty(int pos, Object val) {
			switch (pos) {
			case 0: ListOfPutIncomingGoods = (ListOfPutIncomingGoods) val; break; 
			case 1: uidStore = (String) val; break; 
			case 2: NumDoc = (String) val; break; 
			// A value that is not a java.util.Date throws ClassCastException, and the other casts
			// behave the same way for their types.
			case 3: Date = (java.util.Date) val; break; 
			case 4: Comment = (String) val; break;
			case 5: Supplier = (String) val; break;
			case 6: AppID = (String) val; break;
			}
		}
		
	//***********************REGISTER**************************************	
		public void register(SoapSerializationEnvelope envelope) 
		{
			envelope.addMapping("http://www.sample-package.org", "PutIncomingDocuments", this.getClass());
			// The nested goods list type is registered too, so the envelope can map the
			// ListOfPutIncomingGoods element inside this document.
			new ListOfPutIncomingGoods().register(envelope);
		}
		
//***********************DATABASE CONTENTVALUES**************************************	
public ContentValues toContentValues() {
	// The nested goods list is not stored here; only the six scalar fields are added after the
	// base values, and the date first goes through convertDateToContentValue.
	ContentValues cv = super.toContentValues();
	cv.put("uidstore", uidStore);
	cv.put("numdoc", NumDoc);
	cv.put("date", convertDateToContentValue(Date));
	cv.put("comment", Comment);
	cv.put("supplier", Supplier);
	cv.put("appid", AppID);
	return cv;
}	
}
