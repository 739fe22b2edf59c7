/*
 * Describes one selling document with six properties in a fixed index order: store uid, document
 * number, date, goods list, document type and AppID. getProperty, getPropertyInfoIndex,
 * getPropertyInfo and setProperty all follow that order, and PutSellingListParam depends on it by
 * copying indexes 0 to 2, nesting index 3, and then copying 4 and 5. register maps this type and
 * the goods list type. toContentValues writes only the scalar fields.
 */
package com.norriria.mobilecommerce.ksoap1C;

import android.content.ContentValues;

import java.util.Date;
import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class SellingDocumets extends BaseSoapObject {

	public String uidStore;
	
	public String NumDoc;

	public Date Date;

	public ListOfSellingGoods ListOfSellingGoods;

	public String TypeDoc;

	public String AppID;

	@Override
	public Object getProperty(int index) {
		switch (index) {
			case 0:
			{
				return uidStore;
			}
			case 1:
			{
				return NumDoc;
			}
			case 2:
			{
				return Date;
			}
			case 3:
			{
				return ListOfSellingGoods;
			}
			case 4:
			{
				return TypeDoc;
			}
			case 5:
			{
				return AppID;
			}
		}
		// An index outside 0 to 5 returns null.
		return null;
	}

	/**
	 * Returns the wire name for indexes 0 to 5, with the same names that getPropertyInfo sets; any
	 * other index gives an empty string.
	 */
	public String getPropertyInfoIndex(int index){
		switch (index) {
			case 0:
				return "uidStore";
			case 1:
				return "NumDoc";
			case 2:
				return "Date";
			case 3:
				return "ListOfSellingGoods";
			case 4:
				return "TypeDoc";
			case 5:
				return "AppID";
		}
		return "";
	}
	
	@Override
	public int getPropertyCount() {
		return 6;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		switch (index) {
			case 0:
			{
				info.name = "uidStore";
				info.type = PropertyInfo.STRING_CLASS;
				break;
			}		
			case 1:
			{
				info.name = "NumDoc";
				info.type = PropertyInfo.STRING_CLASS;
				break;
			}
			case 2:
			{
				info.name = "Date";
				// Date is declared with DATETIME_CLASS instead of a string type, unlike the other
				// scalar fields.
				info.type = DATETIME_CLASS;
				break;
			}
			case 3:
			{
				info.name = "ListOfSellingGoods";
				// The goods list is typed as ListOfSellingGoods, and register maps that class so
				// the nested element can be deserialized.
				info.type = ListOfSellingGoods.class;
				break;
			}
			case 4:
			{
				info.name = "TypeDoc";
				info.type = PropertyInfo.STRING_CLASS;
				break;
			}
			case 5:
			{
				info.name = "AppID";
				info.type = PropertyInfo.STRING_CLASS;
				break;
			}			
		}
	}

	@Override
	public void setProperty(int index, Object value) {
		switch (index) {
			case 0:
			{
				uidStore = (java.lang.String) value;
				break;
			}
			case 1:
			{
				NumDoc = (java.lang.String) value;
				break;
			}
			case 2:
			{
				// Casts throw ClassCastException if the value does not match the field type, for
				// example a String passed for index 2.
				Date = (java.util.Date)value;
				break;
			}
			case 3:
			{
				ListOfSellingGoods = (ListOfSellingGoods)value;
				break;
			}
			case 4:
			{
				TypeDoc = (java.lang.String) value;
				break;
			}	
			case 5:
			{
				AppID = (java.lang.String) value;
				break;
			}			
		}		
	}
	
	/**
     * Регистрация сериализуемых объектов
     * @param envelope
     */
    @Override    
    public void register(SoapSerializationEnvelope envelope)
    {
        envelope.addMapping("http://www.sample-package.org", "SellingDocumets", this.getClass());
        // Registering the nested list here means that registering a SellingDocumets also covers
        // its goods element.
        new ListOfSellingGoods().register(envelope);
    }
    
    @Override
    public ContentValues toContentValues() {
    	ContentValues cv = super.toContentValues();
    	cv.put("uidstore", this.uidStore);
    	cv.put("numdoc", this.NumDoc);
    	// The date goes through convertDateToContentValue instead of being put directly, and the
    	// goods list at index 3 is not written to the row.
    	cv.put("date", this.convertDateToContentValue(this.Date));
    	cv.put("typedoc", this.TypeDoc);
    	cv.put("appid", this.AppID);
    	
    	return cv;
	}
     
}
