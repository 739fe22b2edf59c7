/*
 * Maps the AppKontragent complex type, four string fields, between SOAP and Java and into
 * ContentValues. The order 0 name, 1 appKontragentId, 2 edrpo, 3 AppID is kept alike in
 * getProperty, getPropertyInfoIndex, getPropertyInfo and setProperty. ksoap2 reads the properties
 * in that index order when writing an instance.
 */
package com.norriria.mobilecommerce.ksoap1C;

import android.content.ContentValues;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;

/*
 <xs:complexType name="AppKontragent">
<xs:all>
<xs:element name="name" type="xsd:string" />
<xs:element name="appKontragentId" type="xsd:string" />
<xs:element name="edrpo" type="xsd:string" />
<xs:element name="AppID" type="xsd:string" />
</xs:all>
</xs:complexType>
 */

public class AppKontragent  extends BaseSoapObject{
	public String name;
	public String appKontragentId;
	public String edrpo;
	public String AppID;
	
	@Override
	public Object getProperty(int index) {
		switch(index){
			case 0: return name;
			case 1: return appKontragentId;
			case 2: return edrpo;
			case 3: return AppID;
			}
		return null;
	}
	/**
	 * Name of the property at an index, matching getPropertyInfo, or an empty string outside 0..3.
	 */
	public String getPropertyInfoIndex(int index){
switch(index){
case 0: return "name";
case 1: return "appKontragentId";
case 2: return "edrpo";
case 3: return "AppID";
}
return "";
}
	@Override
	public int getPropertyCount() {
		// Count of indexes, 0 through 3, that the switches handle.
		return 4;
	}
	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		switch(index){
		case 0: { info.name = "name"; info.type = PropertyInfo.STRING_CLASS; break; }
		case 1: { info.name = "appKontragentId"; info.type = PropertyInfo.STRING_CLASS; break; }
		case 2: { info.name = "edrpo"; info.type = PropertyInfo.STRING_CLASS; break; }
		case 3: { info.name = "AppID"; info.type = PropertyInfo.STRING_CLASS; break; }
		}//switch
	}//getPropertyInfo
	@Override
	public void setProperty(int index, Object value) {
		switch(index){
		case 0: { name = (String) value; break;}
		// Casts to String, so a non-String value throws ClassCastException.
		case 1: { appKontragentId= (String) value; break;}
		case 2: { edrpo = (String) value; break;}
		case 3: { AppID = (String) value; break;}
		}
	}
	@Override
	public void register(SoapSerializationEnvelope envelope) {
        // Registers the type name AppKontragent under BaseSoapObject.NAMESPACE, so the envelope
        // can create this class when reading.
        envelope.addMapping(BaseSoapObject.NAMESPACE, "AppKontragent", this.getClass());	
	}
	
	@Override
    public ContentValues toContentValues() {
        ContentValues cv = super.toContentValues();
        cv.put("name", this.name);
        // Only appKontragentId changes case in its key; AppID keeps its capitals, and readers must
        // use these exact spellings.
        cv.put("appkontragentid", this.appKontragentId);
        cv.put("edrpo", this.edrpo);
        cv.put("AppID", this.AppID);
	    return cv;
	}

}
