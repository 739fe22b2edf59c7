/*
 * Maps the AmountOfGoods SOAP complex type, four string fields, to and from Java and into
 * ContentValues. ksoap2 walks an instance through getPropertyCount, getPropertyInfo and
 * getProperty when writing it, and calls setProperty when reading it. The index order 0 uidGoods,
 * 1 Char1, 2 Char2, 3 Amount must therefore stay the same in all four methods.
 */
package com.norriria.mobilecommerce.ksoap1C;

import android.content.ContentValues;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;

/**
<xs:complexType name="AmountOfGoods">
<xs:all>
<xs:element name="uidGoods" type="xsd:string" />
<xs:element name="Char1" type="xsd:string" />
<xs:element name="Char2" type="xsd:string" />
<xs:element name="Amount" type="xsd:string" />
</xs:all>
</xs:complexType>
 */

public class AmountOfGoods  extends BaseSoapObject {
	public String uidGoods;
	public String Char1;
	public String Char2;
	public String Amount;
	
	@Override
	public Object getProperty(int index) {
		// Indexes outside 0..3 fall through to null.
		switch(index){
			case 0: return uidGoods;
			case 1: return Char1;
			case 2: return Char2;
			case 3: return Amount;
			}
		return null;
	}
	@Override
	public int getPropertyCount() {
		return 4;
	}
	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		switch(index){
		case 0: { info.name = "uidGoods"; info.type = PropertyInfo.STRING_CLASS; break; }
		case 1: { info.name = "Char1"; info.type = PropertyInfo.STRING_CLASS; break; }
		case 2: { info.name = "Char2"; info.type = PropertyInfo.STRING_CLASS; break; }
		case 3: { info.name = "Amount"; info.type = PropertyInfo.STRING_CLASS; break; }	
		}//switch
	}//getPropertyInfo
	@Override
	public void setProperty(int index, Object value) {
		switch(index){
		// A value that is not a String makes the cast throw ClassCastException; other indexes are
		// ignored.
		case 0: { uidGoods = (String) value; break;}
		case 1: { Char1 = (String) value; break;}
		case 2: { Char2 = (String) value; break;}
		case 3: { Amount = (String) value; break;}
		}
	}
	@Override
	public void register(SoapSerializationEnvelope envelope) {
        // Lets the envelope build this class for elements of type AmountOfGoods in
        // BaseSoapObject.NAMESPACE.
        envelope.addMapping(BaseSoapObject.NAMESPACE, "AmountOfGoods", this.getClass());	
	}
	
	@Override
    public ContentValues toContentValues() {
        ContentValues cv = super.toContentValues();
        // Keys are lowercase column names, unlike the mixed-case SOAP property names.
        cv.put("uidgoods", this.uidGoods);
        cv.put("char1", this.Char1);
        cv.put("char2", this.Char2);
        cv.put("amount", this.Amount);
	    return cv;
	}

}
