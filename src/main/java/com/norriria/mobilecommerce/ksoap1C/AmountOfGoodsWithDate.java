/*
 * Maps the AmountOfGoodsWithDate complex type, a nested ListAmountOfGoods plus a string Date, to
 * and from Java. Index 0 is the list and 1 the date in all four KvmSerializable methods. register
 * also maps the nested list type, so the envelope can build it when reading.
 */
package com.norriria.mobilecommerce.ksoap1C;

import android.content.ContentValues;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;

/*
 <xs:complexType name="AmountOfGoodsWithDate">
<xs:all>
<xs:element name="ListAmountOfGoods" type="tns:ListAmountOfGoods" />
<xs:element name="Date" type="xsd:string" />
</xs:all>
</xs:complexType>
 */

public class AmountOfGoodsWithDate  extends BaseSoapObject {
	public ListAmountOfGoods ListAmountOfGoods;
	public String Date;
	@Override
	public Object getProperty(int index) {
		switch(index){
			case 0: return ListAmountOfGoods;
			case 1: return Date;
			}
		return null;
	}
	@Override
	public int getPropertyCount() {
		return 2;
	}
	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		switch(index){
		// Typed with the nested class instead of STRING_CLASS, so ksoap2 treats it as a complex
		// object.
		case 0: { info.name = "ListAmountOfGoods"; info.type = ListAmountOfGoods.class; break; }
		case 1: { info.name = "Date"; info.type = PropertyInfo.STRING_CLASS; break; }	
		}//switch
	}//getPropertyInfo
	@Override
	public void setProperty(int index, Object value) {
		switch(index){
		case 0: { ListAmountOfGoods = (ListAmountOfGoods) value; break; }
		case 1: { Date = (String) value; break;}
		}
	}
    
	@Override
    public void register(SoapSerializationEnvelope envelope) {
        envelope.addMapping(BaseSoapObject.NAMESPACE, "AmountOfGoodsWithDate", this.getClass());
        
        // The nested type needs its own mapping; registering it here means callers register only
        // the outer type.
        new ListAmountOfGoods().register(envelope);
	}
	
	@Override
    public ContentValues toContentValues() {
        ContentValues cv = super.toContentValues();
        // Only Date is stored; the nested list does not go into the ContentValues.
        cv.put("date", this.Date);
	    return cv;
	}
   
}
