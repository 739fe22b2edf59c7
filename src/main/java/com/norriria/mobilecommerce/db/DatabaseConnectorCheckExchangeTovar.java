/*
 * Stores the items of an exchange check in "checkexchangetovar". Each item links to its header
 * through checkexchange_id and is flagged by checkexchangetovar_is_back as the text 'true' or
 * 'false'. Lookups by header id split the rows by that flag, and DatabaseConnectorCheckExchangeLog
 * sums the 'true' rows into the header's total. Count and price are kept as text, the date as a
 * long.
 */
package com.norriria.mobilecommerce.db;

import android.content.ContentValues;
import android.database.Cursor;

public class DatabaseConnectorCheckExchangeTovar {
	public void insertCheckExchangeTovar(String checkexchange_id, String checkexchangetovar_id, String checkexchangetovar_serial_id, String checkexchangetovar_serial_uid, String checkexchangetovar_count, String checkexchangetovar_is_back, String checkexchangetovar_price, long checkexchangetovar_date) {
		ContentValues newCon = new ContentValues();
		newCon.put("checkexchange_id", checkexchange_id);
		newCon.put("checkexchangetovar_id", checkexchangetovar_id);
		newCon.put("checkexchangetovar_serial_id", checkexchangetovar_serial_id);
		newCon.put("checkexchangetovar_serial_uid", checkexchangetovar_serial_uid);
		newCon.put("checkexchangetovar_count", checkexchangetovar_count);
		newCon.put("checkexchangetovar_is_back", checkexchangetovar_is_back);
		newCon.put("checkexchangetovar_price", checkexchangetovar_price);
		newCon.put("checkexchangetovar_date", checkexchangetovar_date);
		
		DBHelper.Instance().db.insert("checkexchangetovar", null, newCon);
	}

	/**
	 * Serial id and serial uid are not part of this update, so they keep the values written at
	 * insert.
	 */
	public void updateCheckExchangeTovar(long id, String checkexchange_id, String checkexchangetovar_id, String checkexchangetovar_count, String checkexchangetovar_price, String checkexchangetovar_is_back, long checkexchangetovar_date) {
		ContentValues editCon = new ContentValues();
		editCon.put("checkexchange_id", checkexchange_id);
		editCon.put("checkexchangetovar_id", checkexchangetovar_id);
		editCon.put("checkexchangetovar_count", checkexchangetovar_count);
		editCon.put("checkexchangetovar_is_back", checkexchangetovar_is_back);
		editCon.put("checkexchangetovar_price", checkexchangetovar_price);
		editCon.put("checkexchangetovar_date", checkexchangetovar_date);
		DBHelper.Instance().db.update("checkexchangetovar", editCon, "_id=" + id, null);
	}
			
	/**
	 * Queries the checktovar table by its check_id column, binding id as a parameter.
	 */
	public Cursor getCheckProductsWhereId(String id) {
		return DBHelper.Instance().db.query("checktovar", null, "check_id=?", new String[] { id }, null, null, null);
	}
	
	public Cursor getCheckProductsInWhereId(String id) {
		// The header id is bound and compared with =; the flag has to equal 'true' through LIKE,
		// which ignores case for ASCII letters.
		return DBHelper.Instance().db.query("checkexchangetovar", null, "checkexchange_id=? AND checkexchangetovar_is_back like \'true\'", new String[] { id }, null, null, null);
	}

	/**
	 * Same header filter for rows flagged 'false'; together with the previous query it covers
	 * every row whose flag holds one of those two values.
	 */
	public Cursor getCheckProductsOutWhereId(String id) {
		return DBHelper.Instance().db.query("checkexchangetovar", null, "checkexchange_id=? AND checkexchangetovar_is_back like \'false\'", new String[] { id }, null, null, null);
	}
	
	/**
	 * Removes the item rows of every check at once, not just one header's.
	 */
	public void deleteAllCheckProducts() {
		DBHelper.Instance().db.delete("checkexchangetovar", null, null);
	}
		
}
