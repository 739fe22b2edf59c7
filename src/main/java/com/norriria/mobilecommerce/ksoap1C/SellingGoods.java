/*
 * Holds one sold-goods line as eight string fields that ksoap2 reads and writes by index, so the
 * same object can be parsed from or written into a SellingGoods SOAP element and stored as a
 * database row. Indices 0 to 7 mean the same field in getProperty, getPropertyInfoIndex,
 * getPropertyInfo and setProperty, and getPropertyCount returns 8 to match. Adding a field
 * therefore means extending all four switches and the count together. register must run on the
 * envelope before parsing so ksoap2 creates this class for SellingGoods elements.
 */
package com.norriria.mobilecommerce.ksoap1C;

import android.content.ContentValues;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class SellingGoods extends BaseSoapObject {
    public String uidGoods;
    public String Char1;
    public String Char2;
    public String Amount;
    public String Price;
    public String PriceDiscount;
    public String GoodsName;
    public String uidSerial;

    /**
     * Returns the field at the shared index; an index outside 0 to 7 yields null rather than
     * throwing.
     */
    @Override
    public Object getProperty(int i) {
        switch(i){
            case 0: return uidGoods;
            case 1: return Char1;
            case 2: return Char2;
            case 3: return Amount;
            case 4: return Price;
            case 5: return PriceDiscount;
            case 6: return GoodsName;
            case 7: return uidSerial;
            default: return null;
        }
    }

    @Override
    public int getPropertyCount() {
        // Must equal the number of cases in each switch, because callers that build SOAP elements
        // loop from 0 up to this count and read each index.
        return 8;
    }

    /**
     * Gives the element name for an index so callers can add properties by name without a
     * PropertyInfo; the names match getPropertyInfo case by case, and an unknown index yields an
     * empty name.
     */
    public String getPropertyInfoIndex(int i) {
        switch(i){
            case 0:
                return "uidGoods";
            case 1:
                return "Char1";
            case 2:
                return "Char2";
            case 3:
                return "Amount";
            case 4:
                return "Price";
            case 5:
                return "PriceDiscount";
            case 6:
                return "GoodsName";
            case 7:
                return "uidSerial";
            default:return "";
        }
    }
    /**
     * Fills ksoap2's PropertyInfo with the element name and string type for the index; an index
     * outside 0 to 7 leaves propertyInfo as it was passed in.
     */
    @Override
    public void getPropertyInfo(int i, Hashtable hashtable, PropertyInfo propertyInfo) {
        switch(i){
                       case 0:
                            propertyInfo.name = "uidGoods";
                            propertyInfo.type = PropertyInfo.STRING_CLASS;
                            break;
                       case 1:
                            propertyInfo.name = "Char1";
                            propertyInfo.type = PropertyInfo.STRING_CLASS;
                            break;
                       case 2:
                            propertyInfo.name = "Char2";
                            propertyInfo.type = PropertyInfo.STRING_CLASS;
                            break;
                       case 3:
                            propertyInfo.name = "Amount";
                            propertyInfo.type = PropertyInfo.STRING_CLASS;
                            break;
                       case 4:
                            propertyInfo.name = "Price";
                            propertyInfo.type = PropertyInfo.STRING_CLASS;
                            break;
                       case 5:
                            propertyInfo.name = "PriceDiscount";
                            propertyInfo.type = PropertyInfo.STRING_CLASS;
                            break;
                       case 6:
                            propertyInfo.name = "GoodsName";
                            propertyInfo.type = PropertyInfo.STRING_CLASS;
                            break;
                       case 7:
                            propertyInfo.name = "uidSerial";
                            propertyInfo.type = PropertyInfo.STRING_CLASS;
                            break;
                    }
    }

    /**
     * Stores a parsed value by index; the cast throws ClassCastException if the value is not a
     * String, and unknown indices are silently ignored.
     */
    @Override
    public void setProperty(int i, Object o) {
        switch (i) {
                      case 0:
                           uidGoods=(String)o;
                           break;
                      case 1:
                           Char1=(String)o;
                           break;
                      case 2:
                           Char2=(String)o;
                           break;
                      case 3:
                           Amount=(String)o;
                           break;
                      case 4:
                           Price=(String)o;
                           break;
                      case 5:
                           PriceDiscount=(String)o;
                           break;
                      case 6:
                           GoodsName=(String)o;
                           break;
                      case 7:
                           uidSerial=(String)o;
                           break;
                    }
    }

    /**
     * Maps the SellingGoods element in the service namespace to this class so the envelope can
     * create instances while parsing.
     */
    public void register(SoapSerializationEnvelope envelope) {
        envelope.addMapping("http://www.sample-package.org", "SellingGoods", getClass());
    }

    /**
     * Starts from whatever the base class puts in and adds one key per field; keys are lower-case
     * except uidSerial, which keeps its mixed case as written here.
     */
    @Override
    public ContentValues toContentValues() {
        ContentValues cv = super.toContentValues();

        cv.put("uidgoods", uidGoods);
        cv.put("char1", Char1);
        cv.put("char2", Char2);
        cv.put("amount", Amount);
        cv.put("price", Price);
        cv.put("pricediscount", PriceDiscount);
        cv.put("goodsname", GoodsName);
        cv.put("uidSerial", uidSerial);

        return cv;
    }
}
