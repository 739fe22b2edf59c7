/*
 * Turns the GetRemains reply into one ListRemains; when register runs, this response and the list
 * each add their own namespace mapping.
 */
package com.norriria.mobilecommerce.ksoap1C;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;

/**
 * Класс для десериализации результата метода предоставления веб-сервиса GetRemains
 * 
 */
public class GetRemainsResponse extends BaseSoapObject {
	
	private ListRemains _return; // Секция Remains XDTO-пакета

	
	@Override
	public Object getProperty(int index) {
		return _return;
	} // getProperty

	@Override
	public int getPropertyCount() {
		return 1;
	} // getPropertyCount

	/**
	 * Every index gets the same name and type, because getPropertyCount reports a single property.
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		info.name = "return";
		info.type =  ListRemains.class;	
	} // getPropertyInfo

	@Override
	public void setProperty(int index, Object value) {
		_return = (ListRemains)value;
	} // setProperty

	/**
	 * The nested ListRemains mapping is added right after this one, so the return element resolves
	 * to the class that setProperty casts to.
	 */
	@Override
	public void register(SoapSerializationEnvelope envelope) {
		envelope.addMapping("http://www.sample-package.org", "GetRemainsResponse", this.getClass());
		new ListRemains().register(envelope);
	} // register

} // class GetRemainsResponse
