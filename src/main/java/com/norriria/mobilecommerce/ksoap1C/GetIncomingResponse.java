/*
 * Turns the GetIncoming reply into an object. After register has mapped this class and
 * ListIncoming, the envelope fills the one return property through setProperty.
 */
package com.norriria.mobilecommerce.ksoap1C;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;

/**
 * Класс для десериализации результата метода предоставления веб-сервиса GetIncoming
 * 
 */
public class GetIncomingResponse extends BaseSoapObject {
	
	private ListIncoming _return; // Секция Incoming XDTO-пакета

	
	@Override
	public Object getProperty(int index) {
		return _return;
	} // getProperty

	/**
	 * With one property reported, the envelope asks only for index 0, so the getters and setters
	 * below can ignore the index.
	 */
	@Override
	public int getPropertyCount() {
		return 1;
	} // getPropertyCount

	@SuppressWarnings("rawtypes")
	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		info.name = "return";
		info.type =  ListIncoming.class;	
	} // getPropertyInfo

	/**
	 * A null value clears the field; a value of any type other than ListIncoming throws
	 * ClassCastException.
	 */
	@Override
	public void setProperty(int index, Object value) {
		_return = (ListIncoming)value;
	} // setProperty

	@Override
	public void register(SoapSerializationEnvelope envelope) {
		envelope.addMapping("http://www.sample-package.org", "GetIncomingResponse", this.getClass());
		new ListIncoming().register(envelope);
	} // register

} // class GetIncomingResponse
