/*
 * Maps the CashFlag complex type, three string fields, between SOAP and Java and into
 * ContentValues. It keeps the order 0 CashComplete, 1 NumDoc, 2 Comment the same across
 * getProperty, getPropertyInfo and setProperty.
 */
package com.norriria.mobilecommerce.ksoap1C;

import android.content.ContentValues;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;

 /**
 <xs:complexType name="CashFlag">
<xs:all>
<xs:element name="CashComplete" type="xsd:string" />
<xs:element name="NumDoc" type="xsd:string" />
<xs:element name="Comment" type="xsd:string" />
</xs:all>
</xs:complexType>
 */
public class CashFlag  extends BaseSoapObject  {
	public String CashComplete;
	public String NumDoc;
	public String Comment;
	
	@Override
	public Object getProperty(int index) {
		switch(index){
			case 0: return CashComplete;
			case 1: return NumDoc;
			case 2: return Comment;
			}
		// Indexes outside 0..2 give null.
		return null;
	}
	@Override
	public int getPropertyCount() {
		// ksoap2 asks for indexes 0 through this count minus one, so it must match the switches.
		return 3;
	}
	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		switch(index){
		case 0: { info.name = "CashComplete"; info.type = PropertyInfo.STRING_CLASS; break; }
		case 1: { info.name = "NumDoc"; info.type = PropertyInfo.STRING_CLASS; break; }
		case 2: { info.name = "Comment"; info.type = PropertyInfo.STRING_CLASS; break; }	
		}//switch
	}//getPropertyInfo
	@Override
	public void setProperty(int index, Object value) {
		switch(index){
		// Values are cast to String; other indexes are ignored.
		case 0: { CashComplete = (String) value; break;}
		case 1: { NumDoc = (String) value; break;}
		case 2: { Comment = (String) value; break;}	
		}
	}
	@Override
	public void register(SoapSerializationEnvelope envelope) {
        // Maps the CashFlag type name in BaseSoapObject.NAMESPACE to this class for reading
        // responses.
        envelope.addMapping(BaseSoapObject.NAMESPACE, "CashFlag", this.getClass());	
	}
	
	@Override
    public ContentValues toContentValues() {
        ContentValues cv = super.toContentValues();
        // Keys are the property names in lowercase.
        cv.put("cashcomplete", this.CashComplete);
        cv.put("numdoc", this.NumDoc);
        cv.put("comment", this.Comment);
	    return cv;
	}

}
