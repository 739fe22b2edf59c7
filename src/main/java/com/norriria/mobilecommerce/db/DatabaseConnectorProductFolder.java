/*
 * Stores and reads rows of the productfolder table through the database handle held by
 * DBHelper.Instance(), and each method runs its own single statement. Inserts, UID updates,
 * deletes and lookups by _id each address one row. The cursor queries return the columns _id,
 * productfolder_uid and productfolder_name in that order, and the caller owns each returned Cursor
 * and must close it.
 */
package com.norriria.mobilecommerce.db;

import android.content.ContentValues;
import android.database.Cursor;

public class DatabaseConnectorProductFolder {
	public void insertproductfolder(String productfolder_name,
			String productfolder_uid) {
		ContentValues newCon = new ContentValues();
		newCon.put("productfolder_uid", productfolder_uid);
		newCon.put("productfolder_name", productfolder_name);
		DBHelper.Instance().db.insert("productfolder", null, newCon);
	}

	public void updateproductfolderUID(long id, String productfolder_uid) {
		ContentValues editCon = new ContentValues();
		editCon.put("productfolder_uid", productfolder_uid);
		DBHelper.Instance().db.update("productfolder", editCon, "_id=" + id,
				null);
	}

	public Cursor getAllproductfolders() {
		String sql = "SELECT p._id, "
				+ "p.productfolder_uid, "
				+ "p.productfolder_name FROM productfolder p";
		Cursor c = DBHelper.Instance().db.rawQuery(sql, null);
		return c;
	}

	public Cursor getOneproductfolder(long id) {
		String sql = "SELECT p._id, "
				+ "p.productfolder_uid, "
				+ "p.productfolder_name "
				+ "FROM productfolder p WHERE p._id=" + id;
		Cursor c = DBHelper.Instance().db.rawQuery(sql, null);
		return c;
	}
	
	public Cursor getProductFolderWithoutUID() {
		// The LIKE pattern has no wildcard, so it selects only the rows whose uid is exactly the
		// text "-".
		String sql = "SELECT p._id, "
				+ "p.productfolder_uid, "
				+ "p.productfolder_name "
				+ "FROM productfolder p WHERE p.productfolder_uid like '-'";
		Cursor c = DBHelper.Instance().db.rawQuery(sql, null);
		return c;
	}
	
	public void deleteProductFolder(long id) {		
		DBHelper.Instance().db.delete("productfolder", "_id=" + id, null);
	}
	
	public boolean isProductFolderExists(String productfolder_name) {					
		// LIKE makes the name match ignore ASCII case, and a % or _ in the name acts as a
		// wildcard. A null name becomes the text "null" through String.valueOf.
		Cursor cur = DBHelper.Instance().db.query("productfolder", null, "productfolder_name like ?", new String[] { String.valueOf(productfolder_name) }, null, null, null);
	    if (cur.getCount() != 0){	    	
	        cur.close();
	        return true;
	    } else {
		    cur.close();
		    return false;
	    }	
	}
}
