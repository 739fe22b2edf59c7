/*
 * Represents one remainder entry as two string properties, uid and Left, at indexes 0 and 1 for
 * ksoap2 serialization. The getters, setters and name lookups all use that same index order.
 * register maps the type under its namespace, and toContentValues copies both values onto the base
 * row.
 */
package com.norriria.mobilecommerce.ksoap1C;

import android.content.ContentValues;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class Remain extends BaseSoapObject {

	public String uid;
	
	public String Left;

	@Override
	public Object getProperty(int index) {
		switch (index) {
			case 0:
			{
				return uid;
			}
			case 1:
			{
				return Left;
			}
		}
		// An index other than 0 or 1 returns null.
		return null;
	}

	@Override
	public int getPropertyCount() {
		return 2;
	}

	/**
	 * Returns the wire name for index 0 or 1, matching getPropertyInfo; any other index gives an
	 * empty string.
	 */
	public String getPropertyInfoIndex(int index){
		switch (index) {
			case 0:
				return "uid";
			case 1:
				return "Left";
		}
		return "";
	}
	
	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		switch (index) {
		case 0:
			{
				info.name = "uid";
				info.type = PropertyInfo.STRING_CLASS;
				break;
			}		
			case 1:
			{
				info.name = "Left";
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
				// A value that is not a String throws ClassCastException.
				uid = (java.lang.String) value;
				break;
			}
			case 1:
			{
				Left = (java.lang.String) value;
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
        envelope.addMapping("http://www.sample-package.org", "Remain", this.getClass());
    }
    
    @Override
    public ContentValues toContentValues() {
    	ContentValues cv = super.toContentValues();
    	// Left is stored under the lowercase key left.
    	cv.put("uid", this.uid);
    	cv.put("left", this.Left);
    	
    	return cv;
	}
}
