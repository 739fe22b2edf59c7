/*
 * Turns the GetConst reply, whose single return element holds the list of constants, into an
 * object. register must run on the envelope before parsing so that both this response and the list
 * type are mapped.
 */
package com.norriria.mobilecommerce.ksoap1C;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;

/**
 * Класс для десериализации результата метода предоставления веб-сервиса GetConst
 * 
 */
public class GetConstResponse extends BaseSoapObject {
	
	private ListOfConstants _return; // Секция Const XDTO-пакета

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
		info.name ="return";
		info.type =  ListOfConstants.class;
	} // getPropertyInfo

	/**
	 * The index is ignored; the value must be a ListOfConstants or null, otherwise the cast
	 * throws.
	 */
	@Override
	public void setProperty(int index, Object value) {
		_return = (ListOfConstants)value;
	} // setProperty

	@Override
	public void register(SoapSerializationEnvelope envelope) {
		envelope.addMapping("http://www.sample-package.org", "GetConstResponse", this.getClass());
		new ListOfConstants().register(envelope);
	} // register

} // class GetConstResponse
