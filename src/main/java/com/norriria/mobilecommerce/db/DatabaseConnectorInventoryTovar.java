/*
 * Provides create, read, update and delete access to the "inventorytovar" table through
 * DBHelper.Instance().db. Each row links an item to an inventory through inventory_id and holds
 * current count, accounting count and deviation as strings, plus a long date. The deviation is
 * stored exactly as passed; nothing here computes it from the two counts. Cursor-returning methods
 * leave closing to the caller.
 */
package com.norriria.mobilecommerce.db;

import android.content.ContentValues;
import android.database.Cursor;

public class DatabaseConnectorInventoryTovar{

    /**
     * All values are stored as given; no count is parsed or checked.
     */
    public void insertInventoryTovar(String inventory_id, String inventorytovar_id, String inventorytovar_current_count, String inventorytovar_accounting_count,
                                  String inventorytovar_deviation, long inventorytovar_date) {

        ContentValues newCon = new ContentValues();
        newCon.put("inventory_id", inventory_id);
        newCon.put("inventorytovar_id", inventorytovar_id);
        newCon.put("inventorytovar_current_count", inventorytovar_current_count);
        newCon.put("inventorytovar_accounting_count", inventorytovar_accounting_count);
        newCon.put("inventorytovar_deviation", inventorytovar_deviation);
        newCon.put("inventorytovar_date", inventorytovar_date);

        DBHelper.Instance().db.insert("inventorytovar", null, newCon);
    }

    /**
     * Overwrites every data column of the row with this _id. Rows with other _ids are not
     * affected.
     */
    public void updateInventoryTovar(long id, String inventory_id, String inventorytovar_id, String inventorytovar_current_count, String inventorytovar_accounting_count,
                                     String inventorytovar_deviation, long inventorytovar_date) {
        ContentValues editCon = new ContentValues();
        editCon.put("inventory_id", inventory_id);
        editCon.put("inventorytovar_id", inventorytovar_id);
        editCon.put("inventorytovar_current_count", inventorytovar_current_count);
        editCon.put("inventorytovar_accounting_count", inventorytovar_accounting_count);
        editCon.put("inventorytovar_deviation", inventorytovar_deviation);
        editCon.put("inventorytovar_date", inventorytovar_date);

        DBHelper.Instance().db.update("inventorytovar", editCon, "_id=" + id, null);
    }

    public Cursor getAllInventoryTovar() {
        return DBHelper.Instance().db.query("inventorytovar", null, null, null, null, null, null);
    }

    public Cursor getOneInventoryTovar(long id) {
        return DBHelper.Instance().db.query("inventorytovar", null, "_id=" + id, null, null, null, null);
    }

    /**
     * Returns every item row of one inventory; the id is bound as a query argument.
     */
    public Cursor getInventoryTovarWhereId(String id) {
        return DBHelper.Instance().db.query("inventorytovar", null, "inventory_id=?", new String[]{String.valueOf(id)}, null, null, null);
    }

    /**
     * Inclusive on both ends: with 100 and 200 as bounds, dates 100 and 200 both match.
     */
    public Cursor getBetweenDate(long dateFrom, long dateTo){
        return DBHelper.Instance().db.query("inventorytovar", null, "inventorytovar_date BETWEEN '" + dateFrom +"' AND '"+ dateTo+"'" , null, null, null, null);
    }

    public void deleteInventoryTovar(long id) {
        DBHelper.Instance().db.delete("inventorytovar", "_id=" + id, null);
    }

    /**
     * Matches on inventorytovar_id, the item column, not on _id. It removes that item's rows from
     * every inventory.
     */
    public void deleteAllInventoryTovar(long id) {
        DBHelper.Instance().db.delete("inventorytovar", "inventorytovar_id=\"" + id + "\"", null);
    }

}
