/*
 * Reads and writes the "prices" table through DBHelper.Instance().db, where each row is one price
 * value recorded for an item with a long date. An item can have many price rows. getActualPrice
 * picks the row with the highest _id for an item, not the one with the latest prices_date.
 */
package com.norriria.mobilecommerce.db;

import android.content.ContentValues;
import android.database.Cursor;

public class DatabaseConnectorPrices {

    /**
     * Adds a new price row rather than replacing the item's existing one, so the price history is
     * kept.
     */
    public void insertCashbox(String prices_id_tovar, String prices_value, long prices_date) {

        ContentValues newCon = new ContentValues();
        newCon.put("prices_id_tovar", prices_id_tovar);
        newCon.put("prices_value", prices_value);
        newCon.put("prices_date", prices_date);

        DBHelper.Instance().db.insert("prices", null, newCon);
    }

    /**
     * Overwrites the item, value and date of the row with this _id.
     */
    public void updateCashbox(long id, String prices_id_tovar, String prices_value, long prices_date) {
        ContentValues editCon = new ContentValues();
        editCon.put("prices_id_tovar", prices_id_tovar);
        editCon.put("prices_value", prices_value);
        editCon.put("prices_date", prices_date);

        DBHelper.Instance().db.update("prices", editCon, "_id=" + id, null);
    }

    public Cursor getBetweenDate(long dateFrom, long dateTo){
        return DBHelper.Instance().db.query("prices", null, "prices_date BETWEEN '" + dateFrom +"' AND '"+ dateTo+"'" , null, null, null, null);
    }

    public Cursor getAll() {
        return DBHelper.Instance().db.query("prices", null, null, null, null, null, null);
    }

    public Cursor getOneproduct(long id) {
        return DBHelper.Instance().db.query("prices", null, "_id=" + id, null, null, null, null);
    }

    public Cursor getActualPrice(String prices_id_tovar) {
        // Rows are sorted by _id descending with limit "1". For example, if an item has _id 3 with
        // value "10" and _id 9 with value "12", only the "12" row is returned.
        return DBHelper.Instance().db.query("prices", null, "prices_id_tovar like ?", new String[]{String.valueOf(prices_id_tovar)}, null, null, "_id desc", "1");
    }

    /**
     * Although the parameter is named tovar_id, it is matched against the row's _id, not against
     * prices_id_tovar.
     */
    public void deleteproduct(long tovar_id) {
        DBHelper.Instance().db.delete("prices", "_id=" + tovar_id, null);
    }

}
