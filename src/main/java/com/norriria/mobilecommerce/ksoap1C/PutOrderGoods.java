/*
 * Holds one order line as three string properties (goods uid, required count and available count)
 * and exposes them to ksoap2 serialization by index 0 to 2. getProperty, getPropertyInfoIndex,
 * getPropertyInfo and setProperty must keep the same index order, because a caller that pairs the
 * name at index j with the value at index j would otherwise send mismatched pairs. register maps
 * the type under its namespace, and toContentValues adds the three fields to the base row.
 */
package com.norriria.mobilecommerce.ksoap1C;

import android.content.ContentValues;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class PutOrderGoods extends BaseSoapObject {

	public String uidGoods;

	public String RequiredCount;

	public String AvailableCount;

	@Override
	public Object getProperty(int index) {
		switch (index) {
			case 0:
			{
				return uidGoods;
			}
			case 1:
			{
				return RequiredCount;
			}
			case 2:
			{
				return AvailableCount;
			}
		}
		// An index outside 0 to 2 falls through the switch and yields null instead of throwing.
		return null;
	}

	@Override
	public int getPropertyCount() {
		return 3;
	}

	/**
	 * Returns the wire name for an index, with the same names that getPropertyInfo sets; an
	 * unknown index gives an empty string.
	 */
	public String getPropertyInfoIndex(int index){
		switch (index) {
			case 0:
				return "uidGoods";
			case 1:
				return "RequiredCount";
			case 2:
				return "AvailableCount";
		}
		return "";
	}
	
	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		switch (index) {
			case 0:
			{
				info.name = "uidGoods";
				info.type = PropertyInfo.STRING_CLASS;
				break;
			}
			case 1:
			{
				info.name = "RequiredCount";
				info.type = PropertyInfo.STRING_CLASS;
				break;
			}		
			case 2:
			{
				info.name = "AvailableCount";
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
				// A value that is not a String throws ClassCastException, and indexes outside 0 to
				// 2 are silently ignored.
				uidGoods = (java.lang.String) value;
				break;
			}
			case 1:
			{
				RequiredCount = (java.lang.String) value;
				break;
			}
			case 2:
			{
				AvailableCount = (java.lang.String) value;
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
        envelope.addMapping("http://www.sample-package.org", "PutOrderGoods", this.getClass());
    }
    
    @Override
    public ContentValues toContentValues() {
    	ContentValues cv = super.toContentValues();
    	// Column keys differ in case from the SOAP names; for example, RequiredCount is stored
    	// under requiredCount.
    	cv.put("uidgoods", this.uidGoods);
    	cv.put("requiredCount", this.RequiredCount);
    	cv.put("availableCount", this.AvailableCount);
    	
    	return cv;
	}
}
