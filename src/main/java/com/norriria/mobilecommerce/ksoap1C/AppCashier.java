/*
 * Maps the AppCashier complex type, five string fields, between SOAP and Java and into
 * ContentValues. The order 0 id, 1 uid, 2 name, 3 surname, 4 password is shared by getProperty,
 * getPropertyInfoIndex, getPropertyInfo and setProperty. A new field must take the same index in
 * each of them and raise getPropertyCount.
 */
package com.norriria.mobilecommerce.ksoap1C;

import android.content.ContentValues;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;

/*
 <xs:complexType name="AppCashier">
<xs:all>
<xs:element name="id" type="xsd:string" />
<xs:element name="uid" type="xsd:string" />
<xs:element name="name" type="xsd:string" />
<xs:element name="surname" type="xsd:string" />
<xs:element name="password" type="xsd:string" />
</xs:all>
</xs:complexType>
 */

public class AppCashier  extends BaseSoapObject {
	public String id;
	public String uid;
	public String name;
	public String surname;
	public String password;
	
	
	@Override
	public Object getProperty(int index) {
		switch(index){
			case 0: return id;
			case 1: return uid;
			case 2: return name;
			case 3: return surname;
			case 4: return password;
			}
		// Out-of-range indexes give null.
		return null;
	}
	/**
	 * Returns the property name for an index, the same name getPropertyInfo sets, or an empty
	 * string for an index outside 0..4.
	 */
	public String getPropertyInfoIndex(int index){
		switch(index){
			case 0: return "id";
			case 1: return "uid";
			case 2: return "name";
			case 3: return "surname";
			case 4: return "password";
			}
		return "";
	}
	@Override
	public int getPropertyCount() {
		// Must equal the number of cases handled above, since ksoap2 iterates indexes from 0 to
		// this count minus one.
		return 5;
	}
	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		switch(index){
		case 0: { info.name = "id"; info.type = PropertyInfo.STRING_CLASS; break; }
		case 1: { info.name = "uid"; info.type = PropertyInfo.STRING_CLASS; break; }
		case 2: { info.name = "name"; info.type = PropertyInfo.STRING_CLASS; break; }
		case 3: { info.name = "surname"; info.type = PropertyInfo.STRING_CLASS; break; }
		case 4: { info.name = "password"; info.type = PropertyInfo.STRING_CLASS; break; }	
		}//switch
	}//getPropertyInfo
	@Override
	public void setProperty(int index, Object value) {
		switch(index){
		// Each value is cast to String, so a non-String value throws ClassCastException; unknown
		// indexes are ignored.
		case 0: { id = (String) value; break;}
		case 1: { uid = (String) value; break;}
		case 2: { name = (String) value; break;}
		case 3: { surname = (String) value; break;}
		case 4: { password = (String) value; break;}
		}
	}
	@Override
	public void register(SoapSerializationEnvelope envelope) {
        envelope.addMapping(BaseSoapObject.NAMESPACE, "AppCashier", this.getClass());	
	}
	
	@Override
    public ContentValues toContentValues() {
        ContentValues cv = super.toContentValues();
        // Each field goes under its own name as key; a null field is stored as a null value.
        cv.put("id", this.id);
        cv.put("uid", this.uid);
        cv.put("name", this.name);
        cv.put("surname", this.surname);
        cv.put("password", this.password);
	    return cv;
	}

}
