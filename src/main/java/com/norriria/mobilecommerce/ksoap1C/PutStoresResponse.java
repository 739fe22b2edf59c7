/*
 * Receives the PutStores reply as a single property named return of type ListOfPutStores. All four
 * accessors treat every index as that one field. register maps this type and then lets
 * ListOfPutStores add its own mappings for the nested result.
 */
package com.norriria.mobilecommerce.ksoap1C;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class PutStoresResponse extends BaseSoapObject {
	private ListOfPutStores _return;
	
	@Override
	public Object getProperty(int index) {
		 return _return;
	}

	@Override
	public int getPropertyCount() {
		 return 1;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		// Свойство результат
        info.name = "return";
        info.type = ListOfPutStores.class;
	}

	@Override
	public void setProperty(int index, Object value) {
		// The index is ignored, and a value that is not a ListOfPutStores throws
		// ClassCastException.
		_return = (ListOfPutStores)value;
	}
	
	/**
     * Регистрация сериализуемых объектов
     * @param envelope
     */
    @Override    
    public void register(SoapSerializationEnvelope envelope)
    {
        envelope.addMapping("http://www.sample-package.org", "PutStoresResponse", this.getClass());
        new ListOfPutStores().register(envelope);
    }
}
