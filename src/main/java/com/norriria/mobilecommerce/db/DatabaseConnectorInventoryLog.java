/*
 * Reads and writes "inventorylog" rows through DBHelper.Instance().db; Cursor results are left for
 * the caller to close. A row whose inventorylog_uid is "-" is selected by getInventoryWithoutUID
 * and can receive a uid through updateInventoryLogUID. getLastID derives a number from the current
 * highest _id.
 */
package com.norriria.mobilecommerce.db;

import android.content.ContentValues;
import android.database.Cursor;

public class DatabaseConnectorInventoryLog{

    /**
     * The date is stored as a long, which lets getBetweenDate compare it numerically against its
     * bounds.
     */
    public void insertInventoryLog(String inventorylog_sklad, String inventorylog_count, long  inventorylog_date, String inventorylog_deviation, String inventorylog_uid) {

        ContentValues newCon = new ContentValues();
        newCon.put("inventorylog_sklad", inventorylog_sklad);
        newCon.put("inventorylog_count", inventorylog_count);
        newCon.put("inventorylog_date", inventorylog_date);
        newCon.put("inventorylog_deviation", inventorylog_deviation);
        newCon.put("inventorylog_uid", inventorylog_uid);

        DBHelper.Instance().db.insert("inventorylog", null, newCon);
    }

    public void updateInventoryLog(long id, String inventorylog_sklad, String inventorylog_count, long  inventorylog_date, String inventorylog_deviation, String inventorylog_uid) {
        ContentValues editCon = new ContentValues();
        editCon.put("inventorylog_sklad", inventorylog_sklad);
        editCon.put("inventorylog_count", inventorylog_count);
        editCon.put("inventorylog_date", inventorylog_date);
        editCon.put("inventorylog_deviation", inventorylog_deviation);
        editCon.put("inventorylog_uid", inventorylog_uid);

        DBHelper.Instance().db.update("inventorylog", editCon, "_id=" + id, null);
    }

    /**
     * Writes only the uid column of one row, leaving its counts and date unchanged.
     */
    public void updateInventoryLogUID(long id, String inventorylog_uid) {
        ContentValues editCon = new ContentValues();
        editCon.put("inventorylog_uid", inventorylog_uid);

        DBHelper.Instance().db.update("inventorylog", editCon, "_id=" + id, null);
    }

    /**
     * Picks the rows still marked with "-" as their uid.
     */
    public Cursor getInventoryWithoutUID() {
        return DBHelper.Instance().db.query("inventorylog", null, "inventorylog_uid like '-'", null, null, null, null);
    }

    /**
     * Returns one more than the largest _id in the table. For example, if the highest _id is 7,
     * the result is 8.
     */
    public int getLastID(){
        Cursor cur = DBHelper.Instance().db.rawQuery("SELECT MAX(_id) FROM inventorylog",null);
        cur.moveToFirst();
        int ID = cur.getInt(0);
        // The cursor is closed before returning, so the caller gets only the number.
        cur.close();

        return ID+1;

    }

    public Cursor getAllInventoryLog() {
        return DBHelper.Instance().db.query("inventorylog", null, null, null, null, null, null);
    }

    public Cursor getOneInventoryLog(long id) {
        return DBHelper.Instance().db.query("inventorylog", null, "_id=" + id, null, null, null, null);
    }

    public void deleteInventorykLog(long id) {
        DBHelper.Instance().db.delete("inventorylog", "_id=" + id, null);
    }

    /**
     * Both ends of the range are inclusive, and rows with a null date never match.
     */
    public Cursor getBetweenDate(long dateFrom, long dateTo){
        return DBHelper.Instance().db.query("inventorylog", null, "inventorylog_date BETWEEN '" + dateFrom +"' AND '"+ dateTo+"'" , null, null, null, null);
    }

    /**
     * A null where clause removes every row.
     */
    public void deleteAllInventoryLog(){
        DBHelper.Instance().db.delete("inventorylog", null, null);
    }
}
