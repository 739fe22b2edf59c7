/*
 * Converts a five-string record between a ksoap2 SOAP element and an Android ContentValues row.
 * Positions 0 to 4 run in the same order through getProperty, getPropertyInfo and setProperty, and
 * getPropertyCount reports 5. register maps the element name to this class for deserialization.
 * toContentValues writes the fields under lowercase column keys.
 */
package com.norriria.mobilecommerce.ksoap1C;

import android.content.ContentValues;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class Kontragent extends BaseSoapObject {

	public String name;
	public String uid;
	public String edrpo;
	public String JurFiz;
	public String appUid;

	@Override
	public Object getProperty(int index) {
		// With no default case, any index outside 0 to 4 leaves the switch and returns null.
		switch (index) {
		case 0:
			return name;
		case 1:
			return uid;
		case 2:
			return edrpo;
		case 3:
			return JurFiz;
		case 4:
			return appUid;
		}
		return null;
	}

	@Override
	public int getPropertyCount() {
		return 5;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		// For instance, index 3 sets the name JurFiz and getProperty(3) returns JurFiz; unknown
		// indices leave info as given.
		switch (index) {
		case 0:
			info.name = "name";
			info.type = PropertyInfo.STRING_CLASS;
			break;
		case 1:
			info.name = "uid";
			info.type = PropertyInfo.STRING_CLASS;
			break;
		case 2:
			info.name = "edrpo";
			info.type = PropertyInfo.STRING_CLASS;
			break;
		case 3:
			info.name = "JurFiz";
			info.type = PropertyInfo.STRING_CLASS;
			break;
		case 4:
			info.name = "appUid";
			info.type = PropertyInfo.STRING_CLASS;
			break;
		}
	}

	@Override
	public void setProperty(int index, Object value) {
		// Out-of-range indices are ignored, and a non-String value throws ClassCastException.
		switch (index) {
		case 0:
			name = (String) value;
			break;
		case 1:
			uid = (String) value;
			break;
		case 2:
			edrpo = (String) value;
			break;
		case 3:
			JurFiz = (String) value;
			break;
		case 4:
			appUid = (String) value;
			break;
		}
	}

	@Override
	public void register(SoapSerializationEnvelope envelope) {
		envelope.addMapping("http://www.sample-package.org", "Kontragent", getClass());		
	}
	
	@Override
	public ContentValues toContentValues() {
		// Mixed-case field names are lowercased as keys, so JurFiz becomes jurfiz and appUid
		// becomes appuid.
		ContentValues cv = super.toContentValues();
		cv.put("name", name);
		cv.put("uid", uid);
		cv.put("edrpo", edrpo);
		cv.put("jurfiz", JurFiz);
		cv.put("appuid", appUid);
		return cv;
	}
	
}
