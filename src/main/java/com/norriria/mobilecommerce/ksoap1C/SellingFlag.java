/*
 * Holds the server's per-document selling result as five string properties: completion flag,
 * document number, comment, cash completion flag and cash comment, at indexes 0 to 4. getProperty,
 * getPropertyInfo and setProperty must share this order, because ksoap2 reads and fills the fields
 * by index. register maps the type under its namespace. toContentValues stores all five values on
 * top of the base row under lowercase keys.
 */
package com.norriria.mobilecommerce.ksoap1C;

import android.content.ContentValues;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class SellingFlag extends BaseSoapObject {

	public String SellingComplete;

	public String NumDoc;

	public String Comment;

	public String SellingCashComplete;
	
	public String SellingCashComment;

	@Override
	public Object getProperty(int index) {
		switch (index) {
			case 0:
			{
				return SellingComplete;
			}
			case 1:
			{
				return NumDoc;
			}
			case 2:
			{
				return Comment;
			}
			case 3:
			{
				return SellingCashComplete;
			}
			case 4:
			{
				return SellingCashComment;
			}
		}
		// An index outside 0 to 4 returns null.
		return null;
	}

	@Override
	public int getPropertyCount() {
		// The count of 5 bounds the indexes ksoap2 reads, so adding a field means updating this
		// count and all three switches.
		return 5;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		switch (index) {
			case 0:
			{
				info.name = "SellingComplete";
				info.type = PropertyInfo.STRING_CLASS;
				break;
			}
			case 1:
			{
				info.name = "NumDoc";
				info.type = PropertyInfo.STRING_CLASS;
				break;
			}
			case 2:
			{
				info.name = "Comment";
				info.type = PropertyInfo.STRING_CLASS;
				break;
			}
			case 3:
			{
				info.name = "SellingCashComplete";
				info.type = PropertyInfo.STRING_CLASS;
				break;
			}
			case 4:
			{
				info.name = "SellingCashComment";
				info.type = PropertyInfo.STRING_CLASS;
				break;
			}
		}
	}

	@Override
	public void setProperty(int index, Object value) {
		switch (index) {
			case 0:
			{
				// A value that is not a String throws ClassCastException, and indexes outside 0 to
				// 4 are ignored.
				SellingComplete = (java.lang.String) value;
				break;
			}
			case 1:
			{
				NumDoc = (java.lang.String) value;
				break;
			}
			case 2:
			{
				Comment = (java.lang.String) value;
				break;
			}
			case 3:
			{
				SellingCashComplete = (java.lang.String) value;
				break;
			}
			case 4:
			{
				SellingCashComment = (java.lang.String) value;
				break;
			}			
		}		
	}
	
	/**
     * Регистрация сериализуемых объектов
     * @param envelope
     */
    @Override    
    public void register(SoapSerializationEnvelope envelope)
    {
        envelope.addMapping("http://www.sample-package.org", "SellingFlag", this.getClass());
    }
    
    @Override
    public ContentValues toContentValues() {
    	ContentValues cv = super.toContentValues();
    	// Each key is the property name in lowercase; for example, SellingCashComplete becomes
    	// sellingcashcomplete.
    	cv.put("sellingcomplete", this.SellingComplete);
    	cv.put("numdoc", this.NumDoc);
    	cv.put("comment", this.Comment);
    	cv.put("sellingcashcomplete", this.SellingCashComplete);
    	cv.put("sellingcashcomment", this.SellingCashComment);
    	
    	return cv;
	}
}
