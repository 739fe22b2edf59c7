/*
 * Manages sales-check headers in "checklog". Each row records an exchange flag (checklog_obmen)
 * and a return flag (checklog_back) as 'true'/'false' text, plus date, payment type, uid ('-'
 * marks rows without one), cashier id and a text total. Totals come from the item rows that
 * DatabaseConnectorCheckTovar returns for a check's _id, summing count times checktovar_skidka.
 * recalculateExistingCheckLogSumma writes those totals back, and getBetweenDateWithSumma matches
 * them against a typed amount, returning CheckLogData objects. Other readers return open cursors
 * for the caller to close.
 */
package com.norriria.mobilecommerce.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.norriria.mobilecommerce.data.CheckLogData;

import java.util.ArrayList;

import org.joda.time.DateTime;

public class DatabaseConnectorCheckLog {
	/**
	 * The cashier id goes into the checklog_cashier column; the total column is left unset here.
	 */
	public void insertCheckLog(String checklog_obmen, String checklog_back, long checklog_date, String checklog_typepay, String checklog_uid, int checklog_cashier_id) {
		ContentValues newCon = new ContentValues();
		newCon.put("checklog_obmen", checklog_obmen);
		newCon.put("checklog_back", checklog_back);
		newCon.put("checklog_date", checklog_date);
		newCon.put("checklog_typepay", checklog_typepay);
		newCon.put("checklog_uid", checklog_uid);
		newCon.put("checklog_cashier", checklog_cashier_id);
		DBHelper.Instance().db.insert("checklog", null, newCon);
	}

	/**
	 * Leaves checklog_cashier and checklog_summa untouched, since neither is among the values.
	 */
	public void updateCheckLog(long id, String checklog_obmen, String checklog_back, long checklog_date, String checklog_typepay, String checklog_uid) {
		ContentValues editCon = new ContentValues();
		editCon.put("checklog_obmen", checklog_obmen);
		editCon.put("checklog_back", checklog_back);
		editCon.put("checklog_date", checklog_date);
		editCon.put("checklog_typepay", checklog_typepay);
		editCon.put("checklog_uid", checklog_uid);
		DBHelper.Instance().db.update("checklog", editCon, "_id=" + id, null);
	}		

	public void updateCheckLogSumma(long id, String checklog_summa) {
		ContentValues editCon = new ContentValues();
		editCon.put("checklog_summa", checklog_summa);
		DBHelper.Instance().db.update("checklog", editCon, "_id=" + id, null);
	}	

	public void updateCheckLogUID(long id, String checklog_uid) {
		ContentValues editCon = new ContentValues();
		editCon.put("checklog_uid", checklog_uid);
		DBHelper.Instance().db.update("checklog", editCon, "_id=" + id, null);
	}		

	
	/**
	 * Checks without a uid that are not returns; getSkladWithoutUIDwithBack selects the returns,
	 * and getSkladWithoutUIDno selects both kinds.
	 */
	public Cursor getSkladWithoutUIDnoBack() {
		return DBHelper.Instance().db.query("checklog", null, "checklog_uid like '-' AND checklog_back like 'false'", null, null, null, null);
	}
	
	public Cursor getSkladWithoutUIDno() {
		return DBHelper.Instance().db.query("checklog", null, "checklog_uid like '-'", null, null, null, null);
	}
	
	/**
	 * One past the largest _id, so 8 when the largest is 7.
	 */
	public int getLastID() {
		Cursor cur = DBHelper.Instance().db.rawQuery("SELECT MAX(_id) FROM checklog", null);
		cur.moveToFirst();
			 
		int ID = cur.getInt(0); //The 0 is the column index, we only have 1 column, so the index is 0
		cur.close();
		return ID+1;
	}	
	
	public int getLastIDNew() {
		Cursor cur = DBHelper.Instance().db.rawQuery("SELECT MAX(_id) FROM checklog", null);
		cur.moveToFirst();
		int ID = cur.getInt(0); //The 0 is the column index, we only have 1 column, so the index is 0
		cur.close();
		return ID;
	}
	
	public Cursor getSkladWithoutUIDwithBack() {
		return DBHelper.Instance().db.query("checklog", null, "checklog_uid like '-' AND checklog_back like 'true'", null, null, null, null);
	}
	
	public Cursor getAllCheckLog() {
		return DBHelper.Instance().db.query("checklog", null, null, null, null, null, null);
	}

	public Cursor getOneCheckLog(long id) {
		return DBHelper.Instance().db.query("checklog", null, "_id=" + id, null, null, null, null);
	}
		
	public void deleteCheckLog(long id) {
		DBHelper.Instance().db.delete("checklog", "_id=" + id, null);		
	}

	public Cursor getBetweenDate(long dateFrom, long dateTo){                                     
        return DBHelper.Instance().db.query("checklog", null,                                      
                                  "checklog_date BETWEEN '" + dateFrom + "' AND '"+
                                  dateTo + "'", null, null, null, null);                
	}
	
	/**
	 * Finds the checks in the inclusive date range whose item total equals sum. Each match becomes
	 * a CheckLogData, with the 'true' text flags turned into booleans and the date wrapped in a
	 * Joda DateTime.
	 */
	public ArrayList<CheckLogData> getBetweenDateWithSumma(long dateFrom, long dateTo, String sum){
		 ArrayList<CheckLogData> cldResult = new ArrayList<CheckLogData>();
		 
 		 Cursor c = DBHelper.Instance().db.query("checklog", null,                                      
                "checklog_date BETWEEN '" + dateFrom + "' AND '"+
                dateTo + "'", null, null, null, null);
 		 
 		 // On an empty range moveToFirst fails, but getCount is then 0, so the loop body never
 		 // runs.
 		 c.moveToFirst();
		 DatabaseConnectorCheckTovar dcct = new DatabaseConnectorCheckTovar();
		 
         for (int i = 0; i < c.getCount(); i++) {
         
	         // Items are fetched by the check's _id given as text; the check's total is the sum of
	         // count times checktovar_skidka, for example 2 × 15.5 plus 1 × 4 = 35.0.
	         Cursor tempTovarCursor = dcct.getCheckTovarWhereId(String.valueOf(c.getLong(c.getColumnIndexOrThrow("_id"))));
	         tempTovarCursor.moveToFirst();
	         double tempSum = 0;
	         
	         for (int y = 0; y < tempTovarCursor.getCount(); y++) {
	        	 tempSum += Double.valueOf(tempTovarCursor.getString(tempTovarCursor.getColumnIndexOrThrow("checktovar_count")))
	        			 * Double.valueOf(tempTovarCursor.getString(tempTovarCursor.getColumnIndexOrThrow("checktovar_skidka")));
	        	 tempTovarCursor.moveToNext();
	         }
	         tempTovarCursor.close();
	         
	         // Compared in kopecks, as the sum is typed with two decimals: "10" and "10.00" match a
	         // total of 10, "59.70" one of 3 x 19.9. A non-numeric sum throws NumberFormatException.
	         if (Math.round(tempSum * 100) == Math.round(Double.valueOf(sum) * 100)) {
	           	 // Arguments go to CheckLogData in this order: exchange flag, return flag, id,
	           	 // payment type, date.
	           	 cldResult.add(new CheckLogData(
	        		 c.getString(c.getColumnIndexOrThrow("checklog_obmen")).equals("true"),
		    		 c.getString(c.getColumnIndexOrThrow("checklog_back")).equals("true"),
		    		 c.getString(c.getColumnIndexOrThrow("_id")),
		    		 c.getString(c.getColumnIndexOrThrow("checklog_typepay")),
		    		 new DateTime(c.getLong(c.getColumnIndexOrThrow("checklog_date")))));
	         }
	        c.moveToNext();
	     }
		 c.close();
		 return cldResult;
	}
	
	/**
	 * Sends one delete per id from 0 up to the largest _id; with a largest id of 500 that is 501
	 * statements.
	 */
	public void deleteAllCheckLog() {
		int maxid = getLastIDNew();
		for (int id = 0; id <= maxid; id++) {
				DBHelper.Instance().db.delete("checklog", "_id = " + id, null);		
		}
	}
	
	/**
	 * One statement with no where clause, which empties the table.
	 */
	public void deleteAllCheckLogNew() {
			DBHelper.Instance().db.delete("checklog", null, null);
	}
	
	/**
	 * Rewrites checklog_summa for every check from its items, using the same count times
	 * checktovar_skidka product as getBetweenDateWithSumma. Totals are stored as text, such as
	 * "35.0", and a check with no items gets "0.0".
	 */
	public static void recalculateExistingCheckLogSumma(){
    	DatabaseConnectorCheckTovar dbcct = new DatabaseConnectorCheckTovar();
    	DatabaseConnectorCheckLog dbccl = new DatabaseConnectorCheckLog();
    	Cursor cursorCheckLog = dbccl.getAllCheckLog();
    	        
    	if (cursorCheckLog.moveToFirst()){
    		for (int i = 0; i < cursorCheckLog.getCount(); i++) {
    			double tempCheckSumma = 0;
    			new ArrayList<>();
    			Cursor cursorCheckTovar = dbcct.getCheckTovarWhereId(cursorCheckLog.getString(cursorCheckLog.getColumnIndexOrThrow("_id")));
    			if (cursorCheckTovar.moveToFirst()) {
    	    		for (int y = 0; y < cursorCheckTovar.getCount(); y++) {
						// Count and discounted price are parsed from text; a non-numeric value
						// throws NumberFormatException and ends the pass, leaving the checks
						// before it already updated.
						tempCheckSumma += 
								(Double.valueOf(cursorCheckTovar.getString(cursorCheckTovar.getColumnIndexOrThrow("checktovar_count"))) *
								Double.valueOf(cursorCheckTovar.getString(cursorCheckTovar.getColumnIndexOrThrow("checktovar_skidka"))));
						cursorCheckTovar.moveToNext();
    	    		}
    			}
    			dbccl.updateCheckLogSumma(Long.valueOf(
    					cursorCheckLog.getString(cursorCheckLog.getColumnIndexOrThrow("_id"))),
    					String.valueOf(tempCheckSumma));
    			cursorCheckTovar.close();
    			cursorCheckLog.moveToNext();
    		}
    	}
    	cursorCheckLog.close();
	}
}
