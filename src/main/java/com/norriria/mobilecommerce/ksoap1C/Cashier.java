package com.norriria.mobilecommerce.ksoap1C;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;

/*
 <xs:complexType name="Cashier">
<xs:all>
<xs:element name="id" type="xsd:string" />
<xs:element name="uid" type="xsd:string" />
</xs:all>
</xs:complexType>
 */

/**
 * A cashier as 1C answers PutCashiers: the app's id that was sent in AppCashier and the uid 1C
 * gave it.
 */
public class Cashier extends BaseSoapObject {
	public String id;
	public String uid;

	@Override
	public Object getProperty(int index) {
		switch(index){
			case 0: return id;
			case 1: return uid;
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
		case 0: { info.name = "id"; info.type = PropertyInfo.STRING_CLASS; break; }
		case 1: { info.name = "uid"; info.type = PropertyInfo.STRING_CLASS; break; }
		}//switch
	}//getPropertyInfo
	@Override
	public void setProperty(int index, Object value) {
		switch(index){
		case 0: { id = (String) value; break;}
		case 1: { uid = (String) value; break;}
		}
	}
	@Override
	public void register(SoapSerializationEnvelope envelope) {
        envelope.addMapping(BaseSoapObject.NAMESPACE, "Cashier", this.getClass());
	}

}
