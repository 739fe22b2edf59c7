/*
 * Represents one goods item as eight string properties that ksoap2 reads and writes by index, and
 * turns it into ContentValues for a database row. The index order, 0 uid through 7 PriceForSell,
 * is repeated in getPropertyInfoIndex, getProperty, getPropertyInfo and setProperty, so all four
 * must change together.
 */
package com.norriria.mobilecommerce.ksoap1C;

import android.content.ContentValues;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class Goods extends BaseSoapObject
{
    public String uid;
    public String Name;
    public String Article;
    public String BarCode;
    public String EdIzm;
    public String Char1;
    public String Char2;
    public String PriceForSell;


    /**
     * Returns the wire name for an index, matching getPropertyInfo. Indices outside 0 to 7 match
     * no case and leave s at its starting value.
     */
    public String getPropertyInfoIndex(int index){

        String s="";
        switch (index)
        {
            case 0:
                s="uid";
                break;
            case 1:
                s="Name";
                break;
            case 2:
                s="Article";
                break;
            case 3:
                s="BarCode";
                break;
            case 4:
                s="EdIzm";
                break;
            case 5:
                s="Char1";
                break;
            case 6:
                s="Char2";
                break;
            case 7:
                s="PriceForSell";
                break;

        }

        return s;
    }

    @Override
	public Object getProperty(int index)
	{
		// For example, index 3 returns BarCode; any index past 7 returns null.
		switch (index)
		{
			case 0:
				return this.uid;
			case 1:
				return this.Name;
			case 2:
				return this.Article;
			case 3:
				return this.BarCode;
			case 4:
				return this.EdIzm;
			case 5:
				return this.Char1;
			case 6:
				return this.Char2;
			case 7:
				return this.PriceForSell;
		}

		return null;
	}

    @Override
	public int getPropertyCount()
	{
		// ksoap2 walks indices 0 up to this count minus one, so it must equal the number of cases
		// handled in the switches.
		return 8;
	}

    @Override
	public void getPropertyInfo(int index, Hashtable propertyTable, PropertyInfo propertyInfo)
	{
		switch (index)
		{
			case 0:
				propertyInfo.name = "uid";
				propertyInfo.type = PropertyInfo.STRING_CLASS;
				break;
			case 1:
				propertyInfo.name = "Name";
				propertyInfo.type = PropertyInfo.STRING_CLASS;
				break;
			case 2:
				propertyInfo.name = "Article";
				propertyInfo.type = PropertyInfo.STRING_CLASS;
				break;
			case 3:
				propertyInfo.name = "BarCode";
				propertyInfo.type = PropertyInfo.STRING_CLASS;
				break;
			case 4:
				propertyInfo.name = "EdIzm";
				propertyInfo.type = PropertyInfo.STRING_CLASS;
				break;
			case 5:
				propertyInfo.name = "Char1";
				propertyInfo.type = PropertyInfo.STRING_CLASS;
				break;
			case 6:
				propertyInfo.name = "Char2";
				propertyInfo.type = PropertyInfo.STRING_CLASS;
				break;
			case 7:
				propertyInfo.name = "PriceForSell";
				propertyInfo.type = PropertyInfo.STRING_CLASS;
				break;
		}
	}

    @Override
	public void setProperty(int index, Object value)
	{
        // Called while a reply is parsed. Each value is cast to String, so a non-string value for
        // a known index throws ClassCastException, and unknown indices are ignored.
        switch (index)
        {
            case 0:
                this.uid = (String) value;
                break;
            case 1:
                this.Name = (String) value;
                break;
            case 2:
                this.Article = (String) value;
                break;
            case 3:
                this.BarCode = (String) value;
                break;
            case 4:
                this.EdIzm = (String) value;
                break;
            case 5:
                this.Char1 = (String) value;
                break;
            case 6:
                this.Char2 = (String) value;
                break;
            case 7:
                this.PriceForSell = (String) value;
                break;
        }
	}

	public void register(SoapSerializationEnvelope envelope)
	{
		// Maps the Goods element in the service namespace to this class, so goods inside lists are
		// built as Goods.
		envelope.addMapping("http://www.sample-package.org", "Goods", this.getClass());
	}

	@Override
	public ContentValues toContentValues()
	{
		// Starts from the base class values and adds the fields under lower-case column names; for
		// example, BarCode goes into barcode.
		ContentValues ctn = super.toContentValues();
		ctn.put("uid", this.uid);
		ctn.put("name", this.Name);
		ctn.put("article", this.Article);
		ctn.put("barcode", this.BarCode);
		ctn.put("edizm", this.EdIzm);
		ctn.put("char1", this.Char1);
		ctn.put("char2", this.Char2);
		ctn.put("priceforsell", this.PriceForSell);
		return ctn;
	}
}
