/*
 * Reads and writes the "checktovar" table, which holds the item lines of checks. Every method uses
 * the shared database handle from DBHelper.Instance(), so that handle must be open before any
 * call. Each row links an item to a check through check_id and carries the text flag
 * checktovar_allready_back. The sale methods (insertCheckTovar, updateCheckTovar) set that flag to
 * "false"; the return methods (insertCheckTovarBack, updateCheckTovarBack) set it to "true";
 * getCheckTovarWhereIdWithoutBack filters on it. Methods that return a Cursor leave it open for
 * the caller to close.
 */
package com.norriria.mobilecommerce.db;

import android.content.ContentValues;
import android.database.Cursor;

public class DatabaseConnectorCheckTovar{

    public void insertCheckTovar(String check_id, String checktovar_id, String checktovar_serial_id, String checktovar_serial_uid, String checktovar_count, String checktovar_skidka,
                                 String checktovar_price, long checktovar_date) {

        ContentValues newCon = new ContentValues();
        newCon.put("check_id", check_id);
        newCon.put("checktovar_id", checktovar_id);
        newCon.put("checktovar_serial_id", checktovar_serial_id);
        newCon.put("checktovar_serial_uid", checktovar_serial_uid);
        newCon.put("checktovar_count", checktovar_count);
        newCon.put("checktovar_skidka", checktovar_skidka);
        newCon.put("checktovar_price", checktovar_price);
        // A new sale line starts out not returned. The flag is stored as the text "false", which
        // is the exact value the query in getCheckTovarWhereIdWithoutBack matches with like.
        newCon.put("checktovar_allready_back", "false");
        newCon.put("checktovar_date", checktovar_date);

        DBHelper.Instance().db.insert("checktovar", null, newCon);
    }

    // for back
    public void insertCheckTovarBack(String check_id, String checktovar_id, String checktovar_count, String checktovar_skidka,
                                 String checktovar_price, long checktovar_date) {

        // A return line is written with its flag already "true". The serial id and serial uid
        // columns are not set here, so they get whatever the table defines for omitted columns.
        ContentValues newCon = new ContentValues();
        newCon.put("check_id", check_id);
        newCon.put("checktovar_id", checktovar_id);
        newCon.put("checktovar_count", checktovar_count);
        newCon.put("checktovar_skidka", checktovar_skidka);
        newCon.put("checktovar_price", checktovar_price);
        newCon.put("checktovar_allready_back", "true");
        newCon.put("checktovar_date", checktovar_date);

        DBHelper.Instance().db.insert("checktovar", null, newCon);
    }

    /**
     * Rewrites every column except the two serial fields and resets the return flag to "false".
     * Calling this on a row marked as returned therefore clears that mark.
     */
    public void updateCheckTovar(long id, String check_id, String checktovar_id, String checktovar_count, String checktovar_price, String checktovar_skidka, long checktovar_date) {
        ContentValues editCon = new ContentValues();
        editCon.put("check_id", check_id);
        editCon.put("checktovar_id", checktovar_id);
        editCon.put("checktovar_count", checktovar_count);
        editCon.put("checktovar_skidka", checktovar_skidka);
        editCon.put("checktovar_price", checktovar_price);
        editCon.put("checktovar_allready_back", "false");
        editCon.put("checktovar_date", checktovar_date);

        DBHelper.Instance().db.update("checktovar", editCon, "_id=" + id, null);
    }
    /**
     * Changes only the return flag of the row with this _id; every other column keeps its value.
     */
    public void updateCheckTovarBack(long id) {
        ContentValues editCon = new ContentValues();
        editCon.put("checktovar_allready_back", "true");

        DBHelper.Instance().db.update("checktovar", editCon, "_id=" + id, null);
    }

    /**
     * Returns a one-row cursor with a single column holding the SQL SUM of checktovar_skidka over
     * the whole table, not over one check. On an empty table that value is NULL.
     */
    public Cursor getSum() {
        return DBHelper.Instance().db.rawQuery("select SUM(checktovar_skidka) from checktovar", null);
    }

    public Cursor getAllCheckTovar() {
        return DBHelper.Instance().db.query("checktovar", null, null, null, null, null, null);
    }

    public Cursor getOneCheckTovar(long id) {
        return DBHelper.Instance().db.query("checktovar", null, "_id=" + id, null, null, null, null);
    }

    /**
     * Returns every line of one check, returned or not; the id is bound as a query argument.
     */
    public Cursor getCheckTovarWhereId(String id) {
        return DBHelper.Instance().db.query("checktovar", null, "check_id=?", new String[]{String.valueOf(id)}, null, null, null);
    }

    public Cursor getCheckTovarWhereIdWithoutBack(String id) {
        return DBHelper.Instance().db.query("checktovar", null, "check_id=? AND checktovar_allready_back like 'false'", new String[]{String.valueOf(id)}, null, null, null);
    }

    /**
     * Both bounds are inclusive: with dateFrom 100 and dateTo 200, rows dated 100, 150 and 200 all
     * match.
     */
    public Cursor getBetweenDate(long dateFrom, long dateTo){
        return DBHelper.Instance().db.query("checktovar", null, "checktovar_date BETWEEN '" + dateFrom +"' AND '"+ dateTo+"'" , null, null, null, null);
    }

    public void deleteCheckTovar(long id) {
        DBHelper.Instance().db.delete("checktovar", "_id=" + id, null);
    }

    /**
     * Matches on checktovar_id, the item column, not on _id. It removes every line for that item
     * across all checks.
     */
    public void deleteAllCheckdTovar(long id) {
        DBHelper.Instance().db.delete("checktovar", "checktovar_id=\"" + id + "\"", null);
    }

    /**
     * A null where clause deletes every row in the table.
     */
    public void deleteAllCheckTovarNew() {
        DBHelper.Instance().db.delete("checktovar", null, null);

    }

}
