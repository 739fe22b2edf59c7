/*
 * Does the same work as the product-folder accessors, for the productsubfolder table. The extra
 * productsubfolder_folder column links each subfolder to its parent by the folder's name text, not
 * by its _id. Writes go straight to the database from DBHelper.Instance(). The queries return
 * Cursors with _id, productsubfolder_uid and productsubfolder_name in that order, and the caller
 * must close each one.
 */
package com.norriria.mobilecommerce.db;

import android.content.ContentValues;
import android.database.Cursor;

public class DatabaseConnectorProductSubfolder {

	public void insertproductsubfolder(String productsubfolder_folder, 
			String productsubfolder_name, String productsubfolder_uid) {
		ContentValues newCon = new ContentValues();
		newCon.put("productsubfolder_uid", productsubfolder_uid);
		newCon.put("productsubfolder_folder", productsubfolder_folder);
		newCon.put("productsubfolder_name", productsubfolder_name);
		DBHelper.Instance().db.insert("productsubfolder", null, newCon);
	}	

	public void updateproductsubfolderUID(long id, String productsubfolder_uid) {
		ContentValues editCon = new ContentValues();
		editCon.put("productsubfolder_uid", productsubfolder_uid);
		DBHelper.Instance().db.update("productsubfolder", editCon, "_id=" + id,
				null);
	}
	
	/**
	 * The parent link is matched with LIKE on the folder name, so the match ignores ASCII case and
	 * a % or _ in folder_name widens it. The folder column itself is not among the returned
	 * columns.
	 */
	public Cursor getProductSubfoldersByFolderName(String folder_name) {
		String sql = "SELECT p._id, "
				+ "p.productsubfolder_uid, "
				+ "p.productsubfolder_name FROM productsubfolder p"
				+ " WHERE p.productsubfolder_folder LIKE ?;";
		Cursor c = DBHelper.Instance().db.rawQuery(sql, new String[] { String.valueOf(folder_name) });
		return c;
	}
	
	public Cursor getAllproductsubfolders() {
		String sql = "SELECT p._id, "
				+ "p.productsubfolder_uid, "
				+ "p.productsubfolder_name FROM productsubfolder p";
		Cursor c = DBHelper.Instance().db.rawQuery(sql, null);
		return c;
	}
	
	public Cursor getOneproductsubfolder(long id) {
		String sql = "SELECT p._id, "
				+ "p.productsubfolder_uid, "
				+ "p.productsubfolder_name "
				+ "FROM productsubfolder p WHERE p._id=" + id;
		Cursor c = DBHelper.Instance().db.rawQuery(sql, null);
		return c;
	}
	
	/**
	 * Selects only the rows whose uid is exactly "-", because LIKE with no wildcard compares whole
	 * values.
	 */
	public Cursor getProductSubfolderWithoutUID() {
		String sql = "SELECT p._id, "
				+ "p.productsubfolder_uid, "
				+ "p.productsubfolder_name "
				+ "FROM productsubfolder p WHERE p.productsubfolder_uid like '-'";
		Cursor c = DBHelper.Instance().db.rawQuery(sql, null);
		return c;
	}

	public void deleteProductSubfolder(long id) {		
		DBHelper.Instance().db.delete("productsubfolder", "_id=" + id, null);
	}

	/**
	 * The query has no folder filter, so a name used under any parent makes this return true. The
	 * cursor is closed on both branches before returning.
	 */
	public boolean isProductSubfolderExists(String productsubfolder_name) {					
		Cursor cur = DBHelper.Instance().db.query("productsubfolder", null, "productsubfolder_name like ?", new String[] { String.valueOf(productsubfolder_name) }, null, null, null);
	    if (cur.getCount() != 0){	    	
	        cur.close();
	        return true;
	    } else {
		    cur.close();
		    return false;
	    }	
	}
}
