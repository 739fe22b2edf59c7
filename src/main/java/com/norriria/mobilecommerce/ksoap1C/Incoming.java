/*
 * Represents an incoming document header with five string fields and a nested ListOfIncomingGoods.
 * It is exchanged with the SOAP service by index and stored as a database row. Indices 0 to 5
 * follow the same field order in every accessor.
 */
package com.norriria.mobilecommerce.ksoap1C;

import android.content.ContentValues;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class Incoming extends BaseSoapObject
{
	public String uidDoc;
	public String NumDoc;
	public String DateDoc;
	public String Store;
	public String Supplier;
	public ListOfIncomingGoods ListOfIncomingGoods;

    @Override
	public Object getProperty(int index)
	{
		switch (index)
		{
			case 0:
				return this.uidDoc;
			case 1:
				return this.NumDoc;
			case 2:
				return this.DateDoc;
			case 3:
				return this.Store;
			case 4:
				return this.Supplier;
			case 5:
				// Index 5 is the nested goods list, not a string.
				return this.ListOfIncomingGoods;
		}

		return null;
	}

    @Override
	public int getPropertyCount()
	{
		return 6;
	}

    @Override
	public void getPropertyInfo(int index, Hashtable propertyTable, PropertyInfo propertyInfo)
	{
		switch (index)
		{
			case 0:
				propertyInfo.name = "uidDoc";
				propertyInfo.type = PropertyInfo.STRING_CLASS;
				break;
			case 1:
				propertyInfo.name = "NumDoc";
				propertyInfo.type = PropertyInfo.STRING_CLASS;
				break;
			case 2:
				propertyInfo.name = "DateDoc";
				propertyInfo.type = PropertyInfo.STRING_CLASS;
				break;
			case 3:
				propertyInfo.name = "Store";
				propertyInfo.type = PropertyInfo.STRING_CLASS;
				break;
			case 4:
				propertyInfo.name = "Supplier";
				propertyInfo.type = PropertyInfo.STRING_CLASS;
				break;
			case 5:
				propertyInfo.name = "ListOfIncomingGoods";
				// Giving the list class as the type lets ksoap2 build a ListOfIncomingGoods object
				// instead of a plain SoapObject.
				propertyInfo.type = ListOfIncomingGoods.class;
				break;
		}
	}

    @Override
	public void setProperty(int index, Object value)
	{
        // Index 5 must receive a ListOfIncomingGoods object; a generic SoapObject there would fail
        // the cast.
        switch (index)
        {
            case 0:
                this.uidDoc = (String) value;
                break;
            case 1:
                this.NumDoc = (String) value;
                break;
            case 2:
                this.DateDoc = (String) value;
                break;
            case 3:
                this.Store = (String) value;
                break;
            case 4:
                this.Supplier = (String) value;
                break;
            case 5:
                this.ListOfIncomingGoods = (ListOfIncomingGoods) value;
                break;
        }
	}

	public void register(SoapSerializationEnvelope envelope)
	{
		envelope.addMapping("http://www.sample-package.org", "Incoming", this.getClass());
		// The nested list class is registered along with this one, so the goods inside a document
		// can be mapped too.
		new ListOfIncomingGoods().register(envelope);
	}

    @Override
	public ContentValues toContentValues()
	{
		// Only the five header fields are stored, under lower-case column names such as datedoc;
		// the goods list is not part of this row.
		ContentValues ctn = super.toContentValues();
        ctn.put("uiddoc", this.uidDoc);
		ctn.put("numdoc", this.NumDoc);
		ctn.put("datedoc", this.DateDoc);
        ctn.put("store", this.Store);
        ctn.put("supplier", this.Supplier);
        return ctn;
	}
}
