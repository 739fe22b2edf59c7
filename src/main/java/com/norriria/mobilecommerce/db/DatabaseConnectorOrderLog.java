/*
 * Reads and writes "orderlog" rows, holding a count, a long date and a uid, through
 * DBHelper.Instance().db; returned cursors are left to the caller to close. Rows whose uid is "-"
 * are found by getOrderWithoutUIDno and can be given a uid one by one with updateOrderLogUID.
 * getLastID derives a number from the highest current _id.
 */
package com.norriria.mobilecommerce.db;

import android.content.ContentValues;
import android.database.Cursor;

public class DatabaseConnectorOrderLog{

    /**
     * The count is stored as text and the date as a long.
     */
    public void insertOrderLog(String orderlog_count, long  orderlog_date, String orderlog_uid) {

        ContentValues newCon = new ContentValues();
        newCon.put("orderlog_count", orderlog_count);
        newCon.put("orderlog_date", orderlog_date);
        newCon.put("orderlog_uid", orderlog_uid);

        DBHelper.Instance().db.insert("orderlog", null, newCon);
    }

    public void updateOrderLog(long id, String orderlog_count, long  orderlog_date, String orderlog_uid) {
        ContentValues editCon = new ContentValues();
        editCon.put("orderlog_count", orderlog_count);
        editCon.put("orderlog_date", orderlog_date);
        editCon.put("orderlog_uid", orderlog_uid);

        DBHelper.Instance().db.update("orderlog", editCon, "_id=" + id, null);
    }

    /**
     * Sets only the uid of one row, leaving its count and date unchanged.
     */
    public void updateOrderLogUID(long id, String orderlog_uid) {
        ContentValues editCon = new ContentValues();
        editCon.put("orderlog_uid", orderlog_uid);

        DBHelper.Instance().db.update("orderlog", editCon, "_id=" + id, null);
    }

    /**
     * Selects the rows whose uid is still the "-" marker.
     */
    public Cursor getOrderWithoutUIDno() {
        return DBHelper.Instance().db.query("orderlog", null, "orderlog_uid like '-'", null, null, null, null);
    }

    /**
     * Returns MAX(_id) plus one. For example, if the largest _id is 12, the result is 13.
     */
    public int getLastID(){
        Cursor cur = DBHelper.Instance().db.rawQuery("SELECT MAX(_id) FROM orderlog",null);
        cur.moveToFirst();
        int ID = cur.getInt(0);
        cur.close();

        return ID+1;

    }

    public Cursor getAllOrderLog() {
        return DBHelper.Instance().db.query("orderlog", null, null, null, null, null, null);
    }

    public Cursor getOneOrderLog(long id) {
        return DBHelper.Instance().db.query("orderlog", null, "_id=" + id, null, null, null, null);
    }

    public void deleteOrderLog(long id) {
        DBHelper.Instance().db.delete("orderlog", "_id=" + id, null);
    }

    /**
     * Both bounds are inclusive.
     */
    public Cursor getBetweenDate(long dateFrom, long dateTo){
        return DBHelper.Instance().db.query("orderlog", null, "orderlog_date BETWEEN '" + dateFrom +"' AND '"+ dateTo+"'" , null, null, null, null);
    }

    /**
     * A null where clause deletes the whole table.
     */
    public void deleteAllOrderLog(){
        DBHelper.Instance().db.delete("orderlog", null, null);
    }

}
