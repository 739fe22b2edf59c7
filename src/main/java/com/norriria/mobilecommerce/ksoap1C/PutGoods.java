/*
 * Two-string record, Uid1c and UidApp, sent and received as a PutGoods SOAP element through
 * index-based accessors. It is registered by name on an envelope and can be turned into
 * ContentValues keyed uid1c and uidapp.
 */
package com.norriria.mobilecommerce.ksoap1C;

import android.content.ContentValues;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class PutGoods extends BaseSoapObject
{
	public String Uid1c;
	public String UidApp;
	


////////////////////////////////////////BEANS/////////////////////////////
	@Override
		public Object getProperty(int pos) {
			// Position 0 is Uid1c and 1 is UidApp, the same in getPropertyInfo and setProperty;
			// any other position returns null.
			switch (pos) {
			case 0: return Uid1c; 
			case 1: return UidApp;
		}
		return null;
	}

	@Override
	public int getPropertyCount() {
		return 2;
	}

	@Override
	public void getPropertyInfo(int pos, Hashtable ns, PropertyInfo pi) {
		switch (pos) {
		case 0:
			pi.name = "Uid1c";
			pi.type = PropertyInfo.STRING_CLASS;
			break;
		case 1:
			pi.name = "UidApp";
			pi.type = PropertyInfo.STRING_CLASS;
			break;
		}
	}

	@Override
	public void setProperty(int pos, Object val) {
		// A value that is not a String throws ClassCastException; unknown positions change
		// nothing.
		switch (pos) {
		case 0: Uid1c = (String) val; break; 
		case 1: UidApp = (String) val; break; 
		}
	}
	
//***********************REGISTER**************************************	
public void register(SoapSerializationEnvelope envelope) 
{
	envelope.addMapping("http://www.sample-package.org", "PutGoods", this.getClass());
}

//***********************DATABASE CONTENTVALUES**************************************	
public ContentValues toContentValues() {
	// The base values come first, and these two keys are added to them.
	ContentValues cv = super.toContentValues();
	cv.put("uid1c", Uid1c);
	cv.put("uidapp", UidApp);
	return cv;
}	
}
