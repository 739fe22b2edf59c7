/*
 * Turns the GetSerials reply into an object holding the one ListOfSerials that the envelope passes
 * to setProperty.
 */
package com.norriria.mobilecommerce.ksoap1C;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;

/**
 * Класс для десериализации результата метода предоставления веб-сервиса GetSerials
 * 
 */
public class GetSerialsResponse extends BaseSoapObject {
	
	private ListOfSerials _return; // Секция Serials XDTO-пакета

	
	/**
	 * Returns the list for any index; it is null until the envelope has set it.
	 */
	@Override
	public Object getProperty(int index) {
		return _return;
	} // getProperty

	@Override
	public int getPropertyCount() {
		return 1;
	} // getPropertyCount

	@SuppressWarnings("rawtypes")
	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		info.name = "return";
		info.type =  ListOfSerials.class;	
	} // getPropertyInfo

	@Override
	public void setProperty(int index, Object value) {
		_return = (ListOfSerials)value;
	} // setProperty

	/**
	 * Creates a new ListOfSerials only to call its register, which adds the mapping for the nested
	 * element.
	 */
	@Override
	public void register(SoapSerializationEnvelope envelope) {
		envelope.addMapping("http://www.sample-package.org", "GetSerialsResponse", this.getClass());
		new ListOfSerials().register(envelope);
	} // register

} // class GetSerialsResponse
