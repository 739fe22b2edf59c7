/*
 * Turns the GetGoods reply into one goods list held in a private field. getProperty and
 * setProperty ignore their index because the count is one.
 */
package com.norriria.mobilecommerce.ksoap1C;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;

/**
 * Класс для десериализации результата метода предоставления веб-сервиса GetGoods
 * 
 */
public class GetGoodsResponse extends BaseSoapObject {
	
	private ListGoods _return; // Секция Goods XDTO-пакета

	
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
		info.type =  ListGoods.class;	
	} // getPropertyInfo

	@Override
	public void setProperty(int index, Object value) {
		_return = (ListGoods)value;
	} // setProperty

	/**
	 * Maps the response element name in the service namespace to this class, then lets a new
	 * ListGoods add its own mapping for the nested element.
	 */
	@Override
	public void register(SoapSerializationEnvelope envelope) {
		envelope.addMapping("http://www.sample-package.org", "GetGoodsResponse", this.getClass());
		new ListGoods().register(envelope);
	} // register

} // class GetGoodsResponse
