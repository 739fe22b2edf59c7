package com.norriria.mobilecommerce.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.norriria.mobilecommerce.data.SerialNumberData;

import java.util.ArrayList;

/**
 * Data access for the serial_numbers table. product_id holds the product's uid. A count of 1
 * means the serial is in stock, 0 that it has been sold.
 */
public class DatabaseConnectorSerialNumber {

	/**
	 * A serial number from 1C is stored as in stock, with count 1.
	 */
	public void insertSerialNumber(String uid, String serial_number, String product_id) {
		ContentValues newCon = new ContentValues();
		newCon.put("uid", uid);
		newCon.put("serial_number", serial_number);
		newCon.put("serial_number_count", 1);
		newCon.put("product_id", product_id);

		DBHelper.Instance().db.insert("serial_numbers", null, newCon);
	}

	public void updateSerialNumberCount(long id, int serial_number_count) {
		ContentValues editCon = new ContentValues();
		editCon.put("serial_number_count", serial_number_count);

		DBHelper.Instance().db.update("serial_numbers", editCon, "_id=?", new String[] { String.valueOf(id) });
	}

	public boolean isSerialNumberAlreadyExist(String uid) {
		Cursor c = DBHelper.Instance().db.query("serial_numbers", null, "uid=?", new String[] { uid }, null, null, null);
		boolean exist = c.getCount() > 0;
		c.close();
		return exist;
	}

	public Cursor getSerialNumberCursor(long id) {
		return DBHelper.Instance().db.query("serial_numbers", null, "_id=?", new String[] { String.valueOf(id) }, null, null, null);
	}

	public String getSerialNumber(long id) {
		Cursor c = getSerialNumberCursor(id);
		c.moveToFirst();
		String serial_number = c.getString(c.getColumnIndexOrThrow("serial_number"));
		c.close();
		return serial_number;
	}

	public String getUid(long id) {
		Cursor c = getSerialNumberCursor(id);
		c.moveToFirst();
		String uid = c.getString(c.getColumnIndexOrThrow("uid"));
		c.close();
		return uid;
	}

	public boolean isProductHaveAnySerialNumbers(String product_id) {
		Cursor c = DBHelper.Instance().db.query("serial_numbers", null, "product_id=?", new String[] { product_id }, null, null, null);
		boolean exist = c.getCount() > 0;
		c.close();
		return exist;
	}

	public boolean isProductWithSerialNumbers(String product_id) {
		return isProductHaveAnySerialNumbers(product_id);
	}

	/**
	 * Serial numbers of the product that are in stock (count above 0), leaving out the ids in
	 * excludedIds (those already in the check).
	 */
	public ArrayList<SerialNumberData> getAllSerialNumberDataWithPositiveCountByProductId(String product_id, ArrayList<String> excludedIds) {
		Cursor c = DBHelper.Instance().db.query("serial_numbers", null, "product_id=? AND serial_number_count > 0", new String[] { product_id }, null, null, null);
		return getSerialNumberDataList(c, excludedIds);
	}

	/**
	 * Serial numbers of the product that are sold (count 0 or below), leaving out the ids in
	 * excludedIds.
	 */
	public ArrayList<SerialNumberData> getAllSerialNumberDataWithNegativeCountByProductId(String product_id, ArrayList<String> excludedIds) {
		Cursor c = DBHelper.Instance().db.query("serial_numbers", null, "product_id=? AND serial_number_count <= 0", new String[] { product_id }, null, null, null);
		return getSerialNumberDataList(c, excludedIds);
	}

	private ArrayList<SerialNumberData> getSerialNumberDataList(Cursor c, ArrayList<String> excludedIds) {
		ArrayList<SerialNumberData> list = new ArrayList<SerialNumberData>();
		c.moveToFirst();
		for (int i = 0; i < c.getCount(); i++) {
			String id = c.getString(c.getColumnIndexOrThrow("_id"));
			if (!excludedIds.contains(id)) {
				list.add(new SerialNumberData(id,
						c.getString(c.getColumnIndexOrThrow("serial_number")),
						c.getString(c.getColumnIndexOrThrow("product_id")),
						c.getInt(c.getColumnIndexOrThrow("serial_number_count"))));
			}
			c.moveToNext();
		}
		c.close();
		return list;
	}
}
