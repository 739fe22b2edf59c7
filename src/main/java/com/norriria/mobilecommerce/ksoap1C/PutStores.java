/*
 * Pairs two string identifiers, Uid1c and UidApp, as ksoap2 properties at indexes 0 and 1.
 * getProperty, getPropertyInfo and setProperty share that index order. register maps the type
 * under its namespace, and toContentValues writes both values onto the base row.
 */
package com.norriria.mobilecommerce.ksoap1C;

import android.content.ContentValues;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class PutStores extends BaseSoapObject {

	public String Uid1c;

	public String UidApp;

	@Override
	public Object getProperty(int index) {
		switch (index) {
			case 0:
			{
				return Uid1c;
			}
			case 1:
			{
				return UidApp;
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
				info.name = "Uid1c";
				info.type = PropertyInfo.STRING_CLASS;
				break;
			}
			case 1:
			{
				info.name = "UidApp";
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
				// A value that is not a String throws ClassCastException, and indexes other than 0
				// and 1 are ignored.
				Uid1c = (java.lang.String) value;
				break;
			}
			case 1:
			{
				UidApp = (java.lang.String) value;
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
        envelope.addMapping("http://www.sample-package.org", "PutStores", this.getClass());
    }
    
    @Override
    public ContentValues toContentValues() {
    	ContentValues cv = super.toContentValues();
    	// Keys are lowercase forms of the property names: uid1c and uidapp.
    	cv.put("uid1c", this.Uid1c);
    	cv.put("uidapp", this.UidApp);
    	
    	return cv;
	}
}
