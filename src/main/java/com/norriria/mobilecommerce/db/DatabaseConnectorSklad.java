/*
 * Reads and writes the sklad table through the shared DBHelper database. Each row holds a name, a
 * uid and a main flag stored as text. Lookups return raw cursors. The writes are single inserts,
 * updates and deletes keyed by _id. Nothing here enforces a single main warehouse; that depends on
 * how callers set the flags.
 */
package com.norriria.mobilecommerce.db;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * Data access for the sklad (warehouse) table. Returned cursors must be closed by the caller.
 */
public class DatabaseConnectorSklad {

	/**
	 * All three columns are written as given. No check is made for an existing row with the same
	 * uid.
	 */
	public void insertSklad(String sklad_name, String sklad_main, String sklad_uid) {
		ContentValues newCon = new ContentValues();
		newCon.put("sklad_uid", sklad_uid);
		newCon.put("sklad_name", sklad_name);
		newCon.put("sklad_main", sklad_main);

		DBHelper.Instance().db.insert("sklad", null, newCon);
	}

	public void updateSklad(long id, String sklad_name, String sklad_main, String sklad_uid) {
		ContentValues editCon = new ContentValues();
		editCon.put("sklad_uid", sklad_uid);
		editCon.put("sklad_name", sklad_name);
		// Updates rewrite all three columns of the matching _id. An id with no row changes
		// nothing.
		editCon.put("sklad_main", sklad_main);

		DBHelper.Instance().db.update("sklad", editCon, "_id=?", new String[] { String.valueOf(id) });
	}

	/**
	 * Changes only the flag. The id is an int here, unlike the long taken by the other updates.
	 */
	public void updateSkladMain(int id, String sklad_main) {
		ContentValues editCon = new ContentValues();
		editCon.put("sklad_main", sklad_main);

		DBHelper.Instance().db.update("sklad", editCon, "_id=?", new String[] { String.valueOf(id) });
	}

	public void updateSkladUID(long id, String sklad_uid) {
		ContentValues editCon = new ContentValues();
		editCon.put("sklad_uid", sklad_uid);

		DBHelper.Instance().db.update("sklad", editCon, "_id=?", new String[] { String.valueOf(id) });
	}

	/**
	 * The match uses LIKE, so it ignores ASCII case and treats any % or _ in the argument as a
	 * wildcard.
	 */
	public Cursor getSkladUID(String sklad_uid) {
		return DBHelper.Instance().db.query("sklad", null, "sklad_uid like ?", new String[] { sklad_uid }, null, null, null);
	}

	public Cursor getSkladWithoutUID() {
		// '-' marks a warehouse not yet sent to 1C. updateSkladUID replaces it.
		return DBHelper.Instance().db.query("sklad", null, "sklad_uid like '-'", null, null, null, null);
	}

	/**
	 * Every row, unfiltered and in table order.
	 */
	public Cursor getAllSklad() {
		return DBHelper.Instance().db.query("sklad", null, null, null, null, null, null);
	}

	public Cursor getMainSklad() {
		// The flag is stored as text and matched by LIKE, so "true" in any ASCII case counts as
		// main. Several rows may match.
		return DBHelper.Instance().db.query("sklad", null, "sklad_main like 'true'", null, null, null, null);
	}

	public Cursor getOneSklad(long id) {
		// An unknown id gives an empty cursor, not an error.
		return DBHelper.Instance().db.query("sklad", null, "_id=?", new String[] { String.valueOf(id) }, null, null, null);
	}

	/**
	 * Deleting by _id leaves any rows that refer to this warehouse unchanged.
	 */
	public void deleteSklad(int id) {
		DBHelper.Instance().db.delete("sklad", "_id=?", new String[] { String.valueOf(id) });
	}
}
