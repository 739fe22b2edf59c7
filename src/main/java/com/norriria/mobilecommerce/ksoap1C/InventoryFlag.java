/*
 * Has the same four-string shape as IncomingFlag, but registers under its own element name, so the
 * two types are told apart on the wire. Positions 0 to 3 map to the same field names in
 * getProperty, getPropertyInfo and setProperty. toContentValues then stores them under lowercase
 * keys.
 */
package com.norriria.mobilecommerce.ksoap1C;

import android.content.ContentValues;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class InventoryFlag extends BaseSoapObject {

	public String SendingComplete;
	public String NumDoc;
	public String Comment;
	public String WhatDate;

	@Override
	public Object getProperty(int index) {
		// Returns null for any index outside 0 to 3.
		switch (index) {
		case 0:
			return SendingComplete;
		case 1:
			return NumDoc;
		case 2:
			return Comment;
		case 3:
			return WhatDate;
		default:
			break;
		}		
		return null;		
	}

	@Override
	public int getPropertyCount() {
		// Kept equal to the four cases handled in each switch.
		return 4;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		// Index 3 sets the name WhatDate, in step with getProperty(3); other indices leave info
		// untouched.
		switch (index) {
		case 0:
			info.name = "SendingComplete";
			info.type = PropertyInfo.STRING_CLASS;
			break;
		case 1:
			info.name = "NumDoc";
			info.type = PropertyInfo.STRING_CLASS;	
			break;
		case 2:
			info.name = "Comment";
			info.type = PropertyInfo.STRING_CLASS;
			break;
		case 3:
			info.name = "WhatDate";	
			info.type = PropertyInfo.STRING_CLASS;
			break;
		}		
	}

	@Override
	public void setProperty(int index, Object value) {
		// Out-of-range indices are ignored, and a non-String value throws ClassCastException.
		switch (index) {
		case 0:
			SendingComplete = (String) value;
			break;
		case 1:
			NumDoc = (String) value;
			break;
		case 2:
			Comment = (String) value;
			break;
		case 3:
			WhatDate = (String) value;
			break;
		}		
	}
	
	@Override
	public void register(SoapSerializationEnvelope envelope) {
		envelope.addMapping("http://www.sample-package.org", "InventoryFlag", getClass());
	}

	@Override
	public ContentValues toContentValues() {
		// Begins with the base class's values and adds the four fields under lowercase keys.
		ContentValues cv = super.toContentValues();
		cv.put("sendingcomplete", SendingComplete);
		cv.put("numdoc", NumDoc);
		cv.put("comment", Comment);
		cv.put("whatdate", WhatDate);		
		return cv;
	}
	
}
