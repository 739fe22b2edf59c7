/*
 * Carries two string properties, SetCashBox and SetOrg, at indexes 0 and 1 for ksoap2
 * serialization. getProperty, getPropertyInfo and setProperty share that order. register maps the
 * type under its namespace, and toContentValues adds both fields to the base row under lowercase
 * keys.
 */
package com.norriria.mobilecommerce.ksoap1C;

import android.content.ContentValues;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class RowCashOrg extends BaseSoapObject {

	public String SetCashBox;

	public String SetOrg;

	@Override
	public Object getProperty(int index) {
		switch (index) {
			case 0:
			{
				return SetCashBox;
			}
			case 1:
			{
				return SetOrg;
			}
		}
		// An index other than 0 or 1 returns null.
		return null;
	}

	@Override
	public int getPropertyCount() {
		return 2;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		switch (index) {
			case 0:
			{
				info.name = "SetCashBox";
				info.type = PropertyInfo.STRING_CLASS;
				break;
			}
			case 1:
			{
				info.name = "SetOrg";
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
				// A value that is not a String throws ClassCastException, and other indexes are
				// ignored.
				SetCashBox = (java.lang.String) value;
				break;
			}
			case 1:
			{
				SetOrg = (java.lang.String) value;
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
        envelope.addMapping("http://www.sample-package.org", "RowCashOrg", this.getClass());
    }
    
    @Override
    public ContentValues toContentValues() {
    	ContentValues cv = super.toContentValues();
    	// Keys are the property names in lowercase: setcashbox and setorg.
    	cv.put("setcashbox", this.SetCashBox);
    	cv.put("setorg", this.SetOrg);
    	
    	return cv;
	}
}
