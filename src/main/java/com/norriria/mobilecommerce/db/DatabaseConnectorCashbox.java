/*
 * Stores cashbox entries in the "cashbox" table through the shared handle from
 * DBHelper.Instance(), and reads them back as cursors. Each entry holds an amount, reason,
 * comment, date and uid. Writers fill a ContentValues row and insert it, or update the row
 * matching an _id. Readers return open cursors that the caller must close. The amount is kept as
 * text and the date as a long.
 */
package com.norriria.mobilecommerce.db;

import android.content.ContentValues;
import android.database.Cursor;

public class DatabaseConnectorCashbox {

	public void insertCashbox(String cashbox_cash, String cashbox_reason, String cashbox_comment, long cashbox_date, String cashbox_uid) {
		ContentValues newCon = new ContentValues();
		newCon.put("cashbox_uid", cashbox_uid);	
		newCon.put("cashbox_cash", cashbox_cash);	
		newCon.put("cashbox_comment", cashbox_comment);	
		newCon.put("cashbox_reason", cashbox_reason);	
		newCon.put("cashbox_date", cashbox_date);
		DBHelper.Instance().db.insert("cashbox", null, newCon);
	}

	/**
	 * Rewrites all five columns of the row whose _id equals id; an id with no row updates nothing.
	 */
	public void updateCashbox(long id, String cashbox_cash, String cashbox_reason, String cashbox_comment, long cashbox_date, String cashbox_uid) {
		ContentValues editCon = new ContentValues();
		editCon.put("cashbox_uid", cashbox_uid);	
		editCon.put("cashbox_cash", cashbox_cash);	
		editCon.put("cashbox_comment", cashbox_comment);	
		editCon.put("cashbox_reason", cashbox_reason);
		editCon.put("cashbox_date", cashbox_date);
		DBHelper.Instance().db.update("cashbox", editCon, "_id=" + id, null);
	}	
	
	/**
	 * Sets only cashbox_uid, so amount, reason, comment and date keep their values.
	 */
	public void updateCashUID(long id, String cash_uid) {
		ContentValues editCon = new ContentValues();
		editCon.put("cashbox_uid", cash_uid);
		DBHelper.Instance().db.update("cashbox", editCon, "_id=" + id, null);
	}		
	
	/**
	 * Both bounds are inclusive: bounds 100 and 200 match rows dated 100, 150 or 200.
	 */
	public Cursor getBetweenDate(long dateFrom, long dateTo){                                     
        return DBHelper.Instance().db.query("cashbox", null,                                      
                "cashbox_date BETWEEN '" + dateFrom + "' AND '"+
                dateTo + "'", null, null, null, null);                
	}
			
	/**
	 * Picks rows whose uid is the text '0'; LIKE with no wildcard has to match the whole value.
	 */
	public Cursor getSkladWithoutUID() {
		return DBHelper.Instance().db.query("cashbox", null, "cashbox_uid like '0'", null, null, null, null);
	}
	
	public Cursor getAllcash() {
		return DBHelper.Instance().db.query("cashbox", null, null, null, null, null, null);
	}
	
	public Cursor getOneproduct(long id) {
		return DBHelper.Instance().db.query("cashbox", null, "_id=" + id, null, null, null, null);
	}
	
	public void deleteproduct(long id) {
		DBHelper.Instance().db.delete("cashbox", "_id=" + id, null);
	}
}
