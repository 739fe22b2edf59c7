/*
 * Manages exchange-check headers in "checkexchangelog". Each row has a date, a uid ('-' marks rows
 * the lookups treat as lacking one) and a total kept as text in checkexchangelog_summa. Rows in
 * the table handled by DatabaseConnectorCheckExchangeTovar point back here through
 * checkexchange_id. recalculateExistingCheckExchangeLogSumma rewrites each header's total from
 * those rows. getLastID and getLastIDNew read the largest _id, and the two delete-all methods
 * empty the table.
 */
package com.norriria.mobilecommerce.db;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

public class DatabaseConnectorCheckExchangeLog {
	/**
	 * The summa column is not set here; it stays empty until updateCheckExchangeLogSumma or the
	 * recalculation writes it.
	 */
	public void insertCheckExchangeLog(long checkexchangelog_date, String checkexchangelog_uid) {
		ContentValues newCon = new ContentValues();
		newCon.put("checkexchangelog_date", checkexchangelog_date);
		newCon.put("checkexchangelog_uid", checkexchangelog_uid);
		
		DBHelper.Instance().db.insert("checkexchangelog", null, newCon);
	}

	public void updateCheckExchangeLogUID(long id, String checkexchangelog_uid) {
		ContentValues editCon = new ContentValues();
		editCon.put("checkexchangelog_uid", checkexchangelog_uid);
		DBHelper.Instance().db.update("checkexchangelog", editCon, "_id=" + id, null);
	}		

	/**
	 * The total arrives as a string and is stored as given, with no parsing or rounding.
	 */
	public void updateCheckExchangeLogSumma(long id, String checkexchangelog_summa) {
		ContentValues editCon = new ContentValues();
		editCon.put("checkexchangelog_summa", checkexchangelog_summa);
		DBHelper.Instance().db.update("checkexchangelog", editCon, "_id=" + id, null);
	}	

	
	public Cursor getCheckExchangeLogsWithoutUID() {

		return DBHelper.Instance().db.query("checkexchangelog", null, "checkexchangelog_uid like '-'", null, null, null, null);
	}

	/**
	 * Returns one past the largest _id: with rows 1, 2 and 7 it gives 8.
	 */
	public int getLastID() {
		Cursor cur = DBHelper.Instance().db.rawQuery("SELECT MAX(_id) FROM checkexchangelog", null);
		cur.moveToFirst();
			 
		int ID = cur.getInt(0); //The 0 is the column index, we only have 1 column, so the index is 0
		cur.close();
		return ID+1;
	}	
	
	/**
	 * Same query without the +1: with rows 1, 2 and 7 it gives 7.
	 */
	public int getLastIDNew() {
		Cursor cur = DBHelper.Instance().db.rawQuery("SELECT MAX(_id) FROM checkexchangelog", null);
		cur.moveToFirst();
		int ID = cur.getInt(0); //The 0 is the column index, we only have 1 column, so the index is 0
		cur.close();
		return ID;
	}
	
	public Cursor getAllCheckExchangeLog() {
		return DBHelper.Instance().db.query("checkexchangelog", null, null, null, null, null, null);
	}

	public Cursor getOneCheckExchangeLog(long id) {
		return DBHelper.Instance().db.query("checkexchangelog", null, "_id=" + id, null, null, null, null);
	}
		
	public void deleteCheckExchangeLog(long id) {
		DBHelper.Instance().db.delete("checkexchangelog", "_id=" + id, null);		
	}

	/**
	 * Inclusive range on checkexchangelog_date: bounds 100 and 200 keep rows dated at either end.
	 */
	public Cursor getBetweenDate(long dateFrom, long dateTo){                                     
        return DBHelper.Instance().db.query("checkexchangelog", null,                                      
                                  "checkexchangelog_date BETWEEN '" + dateFrom + "' AND '"+
                                  dateTo + "'", null, null, null, null);                
	}
	
	/**
	 * Sends one delete per id from 0 up to the largest _id, so the number of statements follows
	 * that id rather than the row count: a largest id of 500 means 501 deletes.
	 */
	public void deleteAllCheckExchangeLog() {
		int maxid = getLastIDNew();
		for (int id = 0; id <= maxid; id++) {
				DBHelper.Instance().db.delete("checkexchangelog", "_id = " + id, null);		
		}
	}
	
	/**
	 * A null where clause removes every row in a single statement.
	 */
	public void deleteAllCheckExchangeLogNew() {
			DBHelper.Instance().db.delete("checkexchangelog", null, null);
	}
	
	/**
	 * Walks every header row, sums count times price over its linked item rows and writes each sum
	 * back as text before moving to the next header.
	 */
	public static void recalculateExistingCheckExchangeLogSumma(){
    	DatabaseConnectorCheckExchangeTovar dbccet = new DatabaseConnectorCheckExchangeTovar();
    	DatabaseConnectorCheckExchangeLog dbccel = new DatabaseConnectorCheckExchangeLog();
    	Cursor cursorCheckExchangeLog = dbccel.getAllCheckExchangeLog();
    	        
    	if (cursorCheckExchangeLog.moveToFirst()){
    		for (int i = 0; i < cursorCheckExchangeLog.getCount(); i++) {
    			double tempCheckExchangeSumma = 0;
    			new ArrayList<>();
    			// Only item rows whose checkexchangetovar_is_back is 'true' are summed; rows
    			// marked 'false' never enter the total.
    			Cursor cursorCheckExchangeTovarIn = dbccet.getCheckProductsInWhereId(cursorCheckExchangeLog.getString(cursorCheckExchangeLog.getColumnIndexOrThrow("_id")));
    			if (cursorCheckExchangeTovarIn.moveToFirst()) {
    	    		for (int y = 0; y < cursorCheckExchangeTovarIn.getCount(); y++) {
						// Count and price are stored as text and parsed here, and a non-numeric
						// value throws NumberFormatException; for example 2 × 15.5 plus 1 × 4
						// gives 35.0.
						tempCheckExchangeSumma += 
								(Double.valueOf(cursorCheckExchangeTovarIn.getString(cursorCheckExchangeTovarIn.getColumnIndexOrThrow("checkexchangetovar_count"))) *
								Double.valueOf(cursorCheckExchangeTovarIn.getString(cursorCheckExchangeTovarIn.getColumnIndexOrThrow("checkexchangetovar_price"))));
						cursorCheckExchangeTovarIn.moveToNext();
    	    		}
    			}
    			// A header with no matching item rows gets "0.0", because the sum starts at zero.
    			dbccel.updateCheckExchangeLogSumma(Long.valueOf(
    					cursorCheckExchangeLog.getString(cursorCheckExchangeLog.getColumnIndexOrThrow("_id"))),
    					String.valueOf(tempCheckExchangeSumma));
    			cursorCheckExchangeTovarIn.close();
    			cursorCheckExchangeLog.moveToNext();
    		}
    	}
    	cursorCheckExchangeLog.close();
	}	
}
