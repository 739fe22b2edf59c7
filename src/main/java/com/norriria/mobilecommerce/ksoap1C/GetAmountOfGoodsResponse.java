/*
 * Receives the GetAmountOfGoods reply. register maps the response element and its nested list
 * type, and the envelope then stores the single return child in the private field through
 * setProperty.
 */
package com.norriria.mobilecommerce.ksoap1C;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;

/**
 * Класс для десериализации результата метода предоставления веб-сервиса GetAmountOfGoods
 * 
 * 
 */
public class GetAmountOfGoodsResponse extends BaseSoapObject {
	
	private ListAmountOfGoods _return; // Секция AmountOfGoods XDTO-пакета

	
	/**
	 * The public no-argument constructor lets the envelope create this class when it meets the
	 * mapped element.
	 */
	public GetAmountOfGoodsResponse() {
		
	}
	
	@Override
	public Object getProperty(int index) {
		return _return;
	} // getProperty

	@Override
	public int getPropertyCount() {
		return 1;
	} // getPropertyCount

	/**
	 * Every index describes the same child, because the object has exactly one property.
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		info.name = "return";
		info.type =  ListAmountOfGoods.class;	
	} // getPropertyInfo

	@Override
	public void setProperty(int index, Object value) {
		_return = (ListAmountOfGoods)value;
	} // setProperty

	@Override
	public void register(SoapSerializationEnvelope envelope) {
		envelope.addMapping("http://www.sample-package.org", "GetAmountOfGoodsResponse", this.getClass());
		new ListAmountOfGoods().register(envelope);
	} // register

} // class GetAmountOfGoodsResponse
