/*
 * Turns the GetKontragents reply into a single ListOfKontragents kept in a private field, which
 * only getProperty exposes.
 */
package com.norriria.mobilecommerce.ksoap1C;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;

/**
 * Класс для десериализации результата метода предоставления веб-сервиса GetKontragents
 * 
 */
public class GetKontragentsResponse  extends BaseSoapObject {

	private ListOfKontragents _return; // Секция Kontragents XDTO-пакета

	@Override
	public Object getProperty(int index) {
		return _return;
	} // getProperty

	@Override
	public int getPropertyCount() {
		return 1;
	} // getPropertyCount

	/**
	 * The element name must be return to match the reply, and the class type tells the envelope
	 * which mapped object to build for it.
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		info.name = "return";
		info.type = ListOfKontragents.class;
	} // getPropertyInfo

	@Override
	public void setProperty(int index, Object value) {
		_return = (ListOfKontragents) value;
	} // setProperty

	/**
	 * Because the nested list is registered here, callers only need to register the response
	 * before parsing.
	 */
	@Override
	public void register(SoapSerializationEnvelope envelope) {
		envelope.addMapping("http://www.sample-package.org", "GetKontragentsResponse", this.getClass());
		new ListOfKontragents().register(envelope);
	} // register

} // class GetKontragentsResponse
