/*
 * Provides create, read, update and delete access to the "ordertovar" table through
 * DBHelper.Instance().db. Each row ties an item to an order through order_id and records the
 * required count, the available count and a long date. Cursor-returning methods leave closing to
 * the caller.
 */
package com.norriria.mobilecommerce.db;

import android.content.ContentValues;
import android.database.Cursor;

public class DatabaseConnectorOrderTovar{

    /**
     * Both counts are stored as strings, exactly as passed.
     */
    public void insertOrderTovar(String order_id, String ordertovar_id, String ordertovar_required_count,
                                  String ordertovar_available_count, long ordertovar_date) {

        ContentValues newCon = new ContentValues();
        newCon.put("order_id", order_id);
        newCon.put("ordertovar_id", ordertovar_id);
        newCon.put("ordertovar_required_count", ordertovar_required_count);
        newCon.put("ordertovar_available_count", ordertovar_available_count);
        newCon.put("ordertovar_date", ordertovar_date);

        DBHelper.Instance().db.insert("ordertovar", null, newCon);
    }

    /**
     * Overwrites every data column of the row with this _id.
     */
    public void updateOrderTovar(long id, String order_id, String ordertovar_id, String ordertovar_required_count, String ordertovar_available_count,
                                     long ordertovar_date) {
        ContentValues editCon = new ContentValues();
        editCon.put("order_id", order_id);
        editCon.put("ordertovar_id", ordertovar_id);
        editCon.put("ordertovar_required_count", ordertovar_required_count);
        editCon.put("ordertovar_available_count", ordertovar_available_count);
        editCon.put("ordertovar_date", ordertovar_date);

        DBHelper.Instance().db.update("ordertovar", editCon, "_id=" + id, null);
    }

    public Cursor getAllOrderTovar() {
        return DBHelper.Instance().db.query("ordertovar", null, null, null, null, null, null);
    }

    public Cursor getOneOrderTovar(long id) {
        return DBHelper.Instance().db.query("ordertovar", null, "_id=" + id, null, null, null, null);
    }

    /**
     * Returns all item rows of one order; the id is bound as a query argument.
     */
    public Cursor getOrderTovarWhereId(String id) {
        return DBHelper.Instance().db.query("ordertovar", null, "order_id=?", new String[]{String.valueOf(id)}, null, null, null);
    }

    /**
     * Matches dates from dateFrom to dateTo, both included.
     */
    public Cursor getBetweenDate(long dateFrom, long dateTo){
        return DBHelper.Instance().db.query("ordertovar", null, "ordertovar_date BETWEEN '" + dateFrom +"' AND '"+ dateTo+"'" , null, null, null, null);
    }

    public void deleteOrderTovar(long id) {
        DBHelper.Instance().db.delete("ordertovar", "_id=" + id, null);
    }

    /**
     * Matches on ordertovar_id, the item column, not on _id. It deletes that item's rows from
     * every order.
     */
    public void deleteAllOrderTovar(long id) {
        DBHelper.Instance().db.delete("ordertovar", "ordertovar_id=\"" + id + "\"", null);
    }

}
