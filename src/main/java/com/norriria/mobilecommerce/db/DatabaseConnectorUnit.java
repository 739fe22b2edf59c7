/*
 * Inserts one row into the unit table per call, storing the name, main flag and uid as text
 * exactly as given. Nothing checks for an existing row with the same uid.
 */
package com.norriria.mobilecommerce.db;

import android.content.ContentValues;

/**
 * Data access for the unit table.
 */
public class DatabaseConnectorUnit {

	public void insertUnit(String unit_name, String unit_main, String unit_uid) {
		ContentValues newCon = new ContentValues();
		newCon.put("unit_uid", unit_uid);
		newCon.put("unit_name", unit_name);
		newCon.put("unit_main", unit_main);

		DBHelper.Instance().db.insert("unit", null, newCon);
	}
}
