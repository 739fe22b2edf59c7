/*
 * Turns the GetCharacteristics reply into one list of characteristics, which getProperty returns
 * for any index.
 */
package com.norriria.mobilecommerce.ksoap1C;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class GetCharacteristicsResponse extends BaseSoapObject {

	private ListOfCharacteristics _return; // Секция Characteristic XDTO-пакета

	
	@Override
	public Object getProperty(int index) {
		return _return;
	} // getProperty

	@Override
	public int getPropertyCount() {
		return 1;
	} // getPropertyCount

	/**
	 * Giving the list class as the type lets the envelope build a typed object for the return
	 * element, which setProperty then casts.
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		info.name = "return";
		info.type =  ListOfCharacteristics.class;	
	} // getPropertyInfo

	@Override
	public void setProperty(int index, Object value) {
		_return = (ListOfCharacteristics)value;
	} // setProperty

	/**
	 * The nested list adds its own mapping here, so one register call on the response covers both
	 * element types.
	 */
	@Override
	public void register(SoapSerializationEnvelope envelope) {
		envelope.addMapping("http://www.sample-package.org", "GetCharacteristicsResponse", this.getClass());
		new ListOfCharacteristics().register(envelope);
	} // register

} // class GetCharacteristicsResponse
