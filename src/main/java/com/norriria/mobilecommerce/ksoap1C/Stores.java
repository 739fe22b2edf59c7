/*
 * Holds a store's name and uid as two strings that ksoap2 reads and writes by index, and converts
 * them to ContentValues for storage. Index 0 is Name and 1 is uid in every switch, and
 * getPropertyCount returns 2 to match.
 */
package com.norriria.mobilecommerce.ksoap1C;

import android.content.ContentValues;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class Stores extends BaseSoapObject {
     public String Name;
     public String uid;

     @Override
     public Object getProperty(int i) {
          switch(i){
                        case 0: return Name;
                        case 1: return uid;
                        default: return null;
                    }
     }

     @Override
     public int getPropertyCount() {
          return 2;
     }

     /**
      * Gives the element name for an index to callers that add properties by name; unknown indices
      * give an empty name.
      */
     public String getPropertyInfoIndex(int i) {
          switch(i){
                     case 0:
                          return "Name";
                     case 1:
                          return "uid";
                     default: return "";
          }
     }
     @Override
     public void getPropertyInfo(int i, Hashtable hashtable, PropertyInfo propertyInfo) {
          switch(i){
                         case 0:
                              propertyInfo.name = "Name";
                              propertyInfo.type = PropertyInfo.STRING_CLASS;
                              break;
                         case 1:
                              propertyInfo.name = "uid";
                              propertyInfo.type = PropertyInfo.STRING_CLASS;
                              break;
                    }
     }

     /**
      * Values are cast to String; indices other than 0 and 1 are ignored.
      */
     @Override
     public void setProperty(int i, Object o) {
          switch (i) {
                        case 0:
                             Name=(String)o;
                             break;
                        case 1:
                             uid=(String)o;
                             break;
                    }
     }

     /**
      * The mapped element name is Store, not the class name, so parsed replies must use that
      * element name to produce this class.
      */
     public void register(SoapSerializationEnvelope envelope) {
          envelope.addMapping("http://www.sample-package.org", "Store", getClass());
     }

     /**
      * Adds lower-case name and uid keys on top of whatever the base class puts in.
      */
     @Override
     public ContentValues toContentValues() {
          ContentValues cv = super.toContentValues();

          cv.put("name", Name);
          cv.put("uid", uid);

          return cv;
     }
}
