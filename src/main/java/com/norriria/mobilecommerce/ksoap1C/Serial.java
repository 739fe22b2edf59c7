/*
 * Holds one serial record as three string fields that ksoap2 reads and writes by index, and that
 * can be stored as ContentValues. Indices 0 to 2 name the same field in every switch, and
 * getPropertyCount returns 3 to match, so a new field needs all of them updated together. register
 * must be called on the envelope before Serial elements are parsed.
 */
package com.norriria.mobilecommerce.ksoap1C;

import android.content.ContentValues;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class Serial extends BaseSoapObject {
     public String uid;
     public String serialName;
     public String uidProduct;

     public Serial(){
     }

     /**
      * Returns the element name for an index, the same name getPropertyInfo sets; an index above 2
      * gives an empty name.
      */
     public String getPropertyInfoIndex(int i) {
          switch(i){
                     case 0:
                          return "uid";
                     case 1:
                          return "serialName";
                     case 2:
                          return "uidProduct";
                     default:return "";
          }
     }


     /**
      * An out-of-range index returns null rather than throwing.
      */
     @Override
     public Object getProperty(int i) {
          switch(i){
                        case 0: return uid;
                        case 1: return serialName;
                        case 2: return uidProduct;
                        default: return null;
                    }
     }

     @Override
     public int getPropertyCount() {
          return 3;
     }

     /**
      * Every property is declared as a string; an unknown index leaves propertyInfo unchanged.
      */
     @Override
     public void getPropertyInfo(int i, Hashtable hashtable, PropertyInfo propertyInfo) {
          switch(i){
                         case 0:
                              propertyInfo.name = "uid";
                              propertyInfo.type = PropertyInfo.STRING_CLASS;
                              break;
                         case 1:
                              propertyInfo.name = "serialName";
                              propertyInfo.type = PropertyInfo.STRING_CLASS;
                              break;
                         case 2:
                              propertyInfo.name = "uidProduct";
                              propertyInfo.type = PropertyInfo.STRING_CLASS;
                              break;
                    }
     }

     /**
      * Each value is cast to String, so a non-string throws ClassCastException; unknown indices
      * are ignored.
      */
     @Override
     public void setProperty(int i, Object o) {
          switch (i) {
                        case 0:
                             uid=(String)o;
                             break;
                        case 1:
                             serialName=(String)o;
                             break;
                        case 2:
                             uidProduct=(String)o;
                             break;
                    }
     }

     public void register(SoapSerializationEnvelope envelope) {
          envelope.addMapping("http://www.sample-package.org", "Serial", getClass());
     }

     /**
      * These keys keep the fields' camel case, unlike the lower-case keys used by the SellingGoods
      * and Stores rows.
      */
     @Override
     public ContentValues toContentValues() {
          ContentValues cv = super.toContentValues();

          cv.put("uid", uid);
          cv.put("serialName", serialName);
          cv.put("uidProduct", uidProduct);

          return cv;
     }
}
