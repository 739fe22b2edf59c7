/*
 * Holds the GetStores reply, whose single return property is read as a ListStores object.
 */
package com.norriria.mobilecommerce.ksoap1C;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class GetStoresResponse extends BaseSoapObject
{
	private ListStores _return;

    @Override
    public Object getProperty(int i)
    {
        // Every index maps to the one return value, since getPropertyCount is 1.
        return this._return;
    }

    @Override
    public int getPropertyCount()
	{
        return 1;
	}

    @Override
    public void getPropertyInfo(int i, Hashtable propertyTable, PropertyInfo propertyInfo)
	{
        propertyInfo.name = "return";
        propertyInfo.type = ListStores.class;
	}

    @Override
    public void setProperty(int index, Object value)
	{
        this._return = (ListStores) value;
	}

	public void register(SoapSerializationEnvelope envelope)
	{
		// Registering ListStores as well lets the list nested inside the reply be built as typed
		// objects.
		envelope.addMapping("http://www.sample-package.org", "GetStoresResponse", this.getClass());
		new ListStores().register(envelope);
	}
}
