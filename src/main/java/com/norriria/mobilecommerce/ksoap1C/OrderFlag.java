/*
 * Four-string record exchanged with the SOAP service as an OrderFlag element. ksoap2 reads and
 * writes it through the index-based accessors, register maps the element name to this class on an
 * envelope, and toContentValues writes the same fields into a ContentValues row.
 */
package com.norriria.mobilecommerce.ksoap1C;

import android.content.ContentValues;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class OrderFlag extends BaseSoapObject
{

public String Comment;
public String NumDoc;
public String SendingComplete;
public String WhatDate;


////////////////////////////////////////BEANS/////////////////////////////
	@Override
		public Object getProperty(int pos) {
			// Index order, not declaration order, fixes the wire order: 0 SendingComplete, 1
			// NumDoc, 2 Comment, 3 WhatDate. getPropertyInfo and setProperty must keep the same
			// mapping, and positions outside 0 to 3 give null.
			switch (pos) {
			case 0: return SendingComplete; 
			case 1: return NumDoc;
			case 2: return Comment; 
			case 3: return WhatDate;
		}
		return null;
	}

	@Override
	public int getPropertyCount() {
		return 4;
	}

	@Override
	public void getPropertyInfo(int pos, Hashtable ns, PropertyInfo pi) {
		switch (pos) {
		case 0:
			pi.name = "SendingComplete";
			pi.type = PropertyInfo.STRING_CLASS;
			break;
		case 1:
			pi.name = "NumDoc";
			pi.type = PropertyInfo.STRING_CLASS;
			break;
		case 2:
			pi.name = "Comment";
			pi.type = PropertyInfo.STRING_CLASS;
			break;
		case 3:
			pi.name = "WhatDate";
			pi.type = PropertyInfo.STRING_CLASS;
			break;
		}
	}

	@Override
	public void setProperty(int pos, Object val) {
		// Each value is cast to String, so a non-string value throws ClassCastException; positions
		// outside 0 to 3 change nothing.
		switch (pos) {
		case 0: SendingComplete = (String) val; break; 
		case 1: NumDoc = (String) val; break;
		case 2: Comment = (String) val; break; 
		case 3: WhatDate = (String) val; break;
		}
	}
	
//***********************REGISTER**************************************	
public void register(SoapSerializationEnvelope envelope) 
{
	envelope.addMapping("http://www.sample-package.org", "OrderFlag", this.getClass());
}

//***********************DATABASE CONTENTVALUES**************************************	
public ContentValues toContentValues() {
	// The base values come first, so their entries are kept and the four fields are added under
	// lowercase keys.
	ContentValues cv = super.toContentValues();
	cv.put("sendingcomplete", SendingComplete);
	cv.put("numdoc", NumDoc);
	cv.put("comment", Comment);
	cv.put("whatdate", WhatDate);
	return cv;
}	
}
