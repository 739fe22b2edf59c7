/*
 * Holds one constant record from a SOAP reply and gives its three fields to the ksoap2 envelope by
 * index. During parsing the envelope reads names and types from getPropertyInfo and stores values
 * through setProperty, using the same index order as getProperty. toContentValues then turns the
 * filled object into a row of column values.
 */
package com.norriria.mobilecommerce.ksoap1C;

import android.content.ContentValues;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;

/**
 * Секция Const XDTO-пакета
 * 
 */
public class Constant extends BaseSoapObject {
	
	public String uid1C;	// UID
	public String name;		// Наименование константы
	public int kind;		// Тип константы
	
	/**
	 * Indexes 0, 1 and 2 must stay in the same order in all three switch methods; any other index
	 * gives null here.
	 */
	@Override
	public Object getProperty(int index) {
		Object res = null;
        switch(index){
        case 0:
            res = uid1C;
            break;
        case 1:
            res = name;
            break;
        case 2:
            res = kind;
            break;
        }
        return res;
	} // getProperty

	@Override
	public int getPropertyCount() {
		return 3;
	} // getPropertyCount

	@SuppressWarnings("rawtypes")
	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		switch(index){
        case 0:
            info.name = "uid1C";
            info.type =  PropertyInfo.STRING_CLASS;
            break;
        case 1:
            info.name = "name";
            info.type = PropertyInfo.STRING_CLASS;
            break;
        case 2:
            info.name = "kind";
            info.type = PropertyInfo.INTEGER_CLASS;
            break;
        }
	} // getPropertyInfo

	/**
	 * An index outside 0..2 is ignored; for index 2 the value must be an Integer, and null fails
	 * when it is unboxed into kind.
	 */
	@Override
	public void setProperty(int index, Object value) {
		switch(index){
        case 0:
            uid1C = (String) value;
            break;
        case 1:
            name = (String) value;
            break;
        case 2:
            kind = (Integer) value;
            break;
        }
	} // setProperty

	@Override
	public void register(SoapSerializationEnvelope envelope) {
		envelope.addMapping("http://www.sample-package.org", "Constant", this.getClass());
	} // register

	@Override
	public ContentValues toContentValues() {
		// Starts from the base class values and adds three columns; uid1C is stored under the key
		// uid1c.
		ContentValues cv = super.toContentValues();
		cv.put("uid1c", uid1C);
		cv.put("name", name);
		cv.put("kind", kind);
		return cv;
	} // toContentValues
	
} // class Constant
