/*
 * Maps the Characteristic complex type, two strings char1 and char2, between SOAP and Java and
 * into ContentValues. Index 0 is char1 and 1 is char2 in every KvmSerializable method.
 */
package com.norriria.mobilecommerce.ksoap1C;

import android.content.ContentValues;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;

/*
 <xs:complexType name="Characteristic">
<xs:all>
<xs:element name="char1" type="xsd:string" />
<xs:element name="char2" type="xsd:string" />
</xs:all>
</xs:complexType>
 */


public class Characteristic  extends BaseSoapObject {
	public String char1;
	public String char2;
	
	
	@Override
	public Object getProperty(int index) {
		switch(index){
			case 0: return char1;
			case 1: return char2;
			}
		// Other indexes give null.
		return null;
	}
	@Override
	public int getPropertyCount() {
		return 2;
	}
	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		// Any other index leaves info as it was passed in.
		switch(index){
		case 0: { info.name = "char1"; info.type = PropertyInfo.STRING_CLASS; break; }
		case 1: { info.name = "char2"; info.type = PropertyInfo.STRING_CLASS; break; }	
		}//switch
	}//getPropertyInfo
	@Override
	public void setProperty(int index, Object value) {
		switch(index){
		// Casts to String; other indexes are ignored.
		case 0: { char1 = (String) value; break;}
		case 1: { char2 = (String) value; break;}	
		}
	}
	@Override
	public void register(SoapSerializationEnvelope envelope) {
        // Maps the Characteristic type name in BaseSoapObject.NAMESPACE to this class.
        envelope.addMapping(BaseSoapObject.NAMESPACE, "Characteristic", this.getClass());	
	}
	
	@Override
    public ContentValues toContentValues() {
        ContentValues cv = super.toContentValues();
        // Keys match the property names.
        cv.put("char1", this.char1);
        cv.put("char2", this.char2);
        return cv;
	}
	

}
