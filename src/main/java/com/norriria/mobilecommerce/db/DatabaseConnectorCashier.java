/*
 * Keeps cashier records in the "cashier" table via DBHelper.Instance().db, with inserts, updates
 * by _id and lookups that return cursors. Each record holds a uid, surname, name and password. The
 * "without UID" lookups treat a uid of '-' as having no uid. Returned cursors stay open for the
 * caller to close; isAnyCashiersExist is the only method here that closes its own cursor.
 */
package com.norriria.mobilecommerce.db;

import android.content.ContentValues;
import android.database.Cursor;

public class DatabaseConnectorCashier {
	public void insertCashier(String cashier_uid, String cashier_surname, String cashier_name, String cashier_password) {
		ContentValues newCon = new ContentValues();
		newCon.put("cashier_uid", cashier_uid);	
		newCon.put("cashier_surname", cashier_surname);
		newCon.put("cashier_name", cashier_name);
		newCon.put("cashier_password", cashier_password);
		
		DBHelper.Instance().db.insert("cashier", null, newCon);
	}

	public void updateCashier(long id, String cashier_uid, String cashier_surname, String cashier_name, String cashier_password) {
		ContentValues editCon = new ContentValues();
		editCon.put("cashier_uid", cashier_uid);	
		editCon.put("cashier_surname", cashier_surname);
		editCon.put("cashier_name", cashier_name);
		editCon.put("cashier_password", cashier_password);
		
		DBHelper.Instance().db.update("cashier", editCon, "_id=" + id, null);
	}	

	/**
	 * Changes only cashier_uid; surname, name and password keep their values.
	 */
	public void updateCashierUID(long id, String cashier_uid) {
		ContentValues editCon = new ContentValues();
		editCon.put("cashier_uid", cashier_uid);
		DBHelper.Instance().db.update("cashier", editCon, "_id=" + id, null);
	}
	
	public Cursor getCashierUID(String cashier_uid) {
		// The uid is bound as a parameter but still used as a LIKE pattern, so any '%' or '_' in
		// it acts as a wildcard, and ASCII letters match regardless of case.
		return DBHelper.Instance().db.query("cashier", null, "cashier_uid like ?", new String[] { cashier_uid }, null, null, null);
	}	

	public Cursor getCashierWithoutUID() {
		return DBHelper.Instance().db.query("cashier", null, "cashier_uid like '-'", null, null, null, null);
	}
	
	public Cursor getAllCashiers() {
		return DBHelper.Instance().db.query("cashier", null, null, null, null, null, null);
	}

	public Cursor getAllCashiersWithoutUID() {
		return DBHelper.Instance().db.query("cashier", null, "cashier_uid like '-'", null, null, null, null);
	}
		
	public Cursor getOneCashier(int id) {
		return DBHelper.Instance().db.query("cashier", null, "_id=" + id, null, null, null, null);
	}
	
	/**
	 * Reads every cashier row just to count them; the finally block closes the cursor whether
	 * getCount returns or throws.
	 */
	public boolean isAnyCashiersExist() {
		Cursor c = DBHelper.Instance().db.query("cashier", null, null, null, null, null, null);
		try {
			if (c.getCount() == 0) return false;
			else return true;
		} finally {
			c.close();
		}
	}

}
