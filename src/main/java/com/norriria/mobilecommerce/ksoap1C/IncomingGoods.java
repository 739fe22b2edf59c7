/*
 * Converts a six-string record between a ksoap2 SOAP element and an Android ContentValues row. The
 * fields are exposed by position 0 to 5. The serializer asks getPropertyCount for 6, then walks
 * getPropertyInfo and getProperty per index, so the field order must be identical in every switch.
 * register maps the element name to this class, so parsed elements are filled through setProperty.
 */
package com.norriria.mobilecommerce.ksoap1C;

import android.content.ContentValues;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class IncomingGoods extends BaseSoapObject {

	public String uidGoods;
	public String Char1;
	public String Char2;
	public String Amount;
	public String Price;
	public String PriceForSell;

	@Override
	public Object getProperty(int index) {
		// Any index other than 0 to 5 returns null.
		switch (index) {
		case 0:
			return uidGoods;
		case 1:
			return Char1;
		case 2:
			return Char2;
		case 3:
			return Amount;
		case 4:
			return Price;
		case 5:
			return PriceForSell;
		default:
			break;
		}
		return null;
	}

	@Override
	public int getPropertyCount() {
		// Must equal the number of cases in the switches below; raising it without adding cases
		// would serialize unnamed null properties.
		return 6;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		// For example, index 4 sets the name Price, and getProperty(4) returns the Price field; an
		// unknown index leaves info as passed.
		switch (index) {
		case 0:
			info.name = "uidGoods";
			info.type = PropertyInfo.STRING_CLASS;
			break;
		case 1:
			info.name = "Char1";
			info.type = PropertyInfo.STRING_CLASS;
			break;
		case 2:
			info.name = "Char2";
			info.type = PropertyInfo.STRING_CLASS;
			break;
		case 3:
			info.name = "Amount";
			info.type = PropertyInfo.STRING_CLASS;
			break;
		case 4:
			info.name = "Price";
			info.type = PropertyInfo.STRING_CLASS;
			break;
		case 5:
			info.name = "PriceForSell";
			info.type = PropertyInfo.STRING_CLASS;
			break;
		}
	}

	@Override
	public void setProperty(int index, Object value) {
		// Unknown indices change nothing; a non-String value fails the cast with
		// ClassCastException.
		switch (index) {
		case 0:
			uidGoods = (String) value;
			break;
		case 1:
			Char1 = (String) value;
			break;
		case 2:
			Char2 = (String) value;
			break;
		case 3:
			Amount = (String) value;
			break;
		case 4:
			Price = (String) value;
			break;
		case 5:
			PriceForSell = (String) value;
			break;
		}
	}

	@Override
	public void register(SoapSerializationEnvelope envelope) {
		envelope.addMapping("http://www.sample-package.org", "IncomingGoods", getClass());		
	}
	
	@Override
	public ContentValues toContentValues() {
		// Extends the base class's values with the six fields under lowercase column keys, such as
		// priceforsell for PriceForSell.
		ContentValues cv = super.toContentValues();
		cv.put("uidgoods", uidGoods);
		cv.put("char1", Char1);
		cv.put("char2", Char2);
		cv.put("amount", Amount);
		cv.put("price", Price);
		cv.put("priceforsell", PriceForSell);

		return cv;
	}
	
}
