/*
 * Reads and writes the "contragent" table through DBHelper.Instance().db. A contra_uid of "-"
 * marks a row with no uid yet: getContraWithoutUID finds such rows, and updateContraUID writes a
 * uid into one row by _id. contra_main is a text flag that getMainContra selects with like 'true'.
 * updateContraMainALL can reset the flag on every row, after which updateContraMain sets it on a
 * single row. Cursor-returning methods leave closing to the caller, while isContragentExists
 * closes its own cursor.
 */
package com.norriria.mobilecommerce.db;

import android.content.ContentValues;
import android.database.Cursor;

public class DatabaseConnectorContra{

    public void insertContragent(String contra_inn, String contra_uid, String contra_name, String contra_namelong, String contra_erdpoy, String contra_lico, String contra_main) {

        // The column order here does not matter, because ContentValues maps each column name to
        // its value.
        ContentValues newCon = new ContentValues();
        newCon.put("contra_inn", contra_inn);
        newCon.put("contra_name", contra_name);
        newCon.put("contra_uid", contra_uid);
        newCon.put("contra_namelong", contra_namelong);
        newCon.put("contra_erdpoy", contra_erdpoy);
        newCon.put("contra_lico", contra_lico);
        newCon.put("contra_main", contra_main);

        DBHelper.Instance().db.insert("contragent", null, newCon);
    }

    /**
     * Replaces all seven data columns of the row with this _id; a null argument stores NULL in
     * that column.
     */
    public void updateContragent(long id, String contra_inn, String contra_uid, String contra_name, String contra_namelong, String contra_erdpoy, String contra_lico, String contra_main) {
        ContentValues editCon = new ContentValues();
        editCon.put("contra_inn", contra_inn);
        editCon.put("contra_uid", contra_uid);
        editCon.put("contra_name", contra_name);
        editCon.put("contra_namelong", contra_namelong);
        editCon.put("contra_erdpoy", contra_erdpoy);
        editCon.put("contra_lico", contra_lico);
        editCon.put("contra_main", contra_main);

       DBHelper.Instance().db.update("contragent", editCon, "_id=" + id, null);
    }

    public void updateContraUID(long id, String contra_uid) {
        ContentValues editCon = new ContentValues();
        editCon.put("contra_uid", contra_uid);

        DBHelper.Instance().db.update("contragent", editCon, "_id=" + id, null);
    }

    /**
     * Takes an int id, while the other _id-based methods here take a long.
     */
    public void updateContraMain(int id, String contra_main) {
        ContentValues editCon = new ContentValues();
        editCon.put("contra_main", contra_main);

        DBHelper.Instance().db.update("contragent", editCon, "_id=" + id, null);
    }

    /**
     * A null where clause applies the new contra_main value to every row.
     */
    public void updateContraMainALL(String contra_main) {
        ContentValues editCon = new ContentValues();
        editCon.put("contra_main", contra_main);

        DBHelper.Instance().db.update("contragent", editCon, null, null);
    }

    /**
     * The argument is used as a LIKE pattern with no added wildcards, so it matches the whole
     * value. SQLite LIKE ignores case for ASCII letters, so "AB" also matches "ab". A % or _
     * inside the argument acts as a wildcard.
     */
    public Cursor getContraUID(String contra_uid) {
        return DBHelper.Instance().db.query("contragent", null, "contra_uid like ?", new String[]{String.valueOf(contra_uid)}, null, null, null);
    }

    /**
     * Selects the rows whose uid is still the "-" marker.
     */
    public Cursor getContraWithoutUID() {
        return DBHelper.Instance().db.query("contragent", null, "contra_uid like '-'", null, null, null, null);
    }

    public Cursor getAllContragent() {
        return DBHelper.Instance().db.query("contragent", null, null, null, null, null, null);
    }

    public Cursor getOneContragent(long id) {
        return DBHelper.Instance().db.query("contragent", null, "_id=" + id, null, null, null, null);
    }

    public void deleteContragent(long id) {
        DBHelper.Instance().db.delete("contragent", "_id=" + id, null);
    }

    /**
     * Uses the same whole-value, case-insensitive LIKE match as getContraUID, applied to
     * contra_name.
     */
    public Cursor getContraWhere(String contra_name) {
        return DBHelper.Instance().db.query("contragent", null, "contra_name like ?", new String[]{String.valueOf(contra_name)}, null, null, null);
    }

    /**
     * Can return several rows if more than one has contra_main set to "true".
     */
    public Cursor getMainContra() {
        return DBHelper.Instance().db.query("contragent", null, "contra_main like 'true'", null, null, null, null);
    }

    /**
     * Returns true when at least one row's contra_erdpoy matches the argument, using the same LIKE
     * rules as the other lookups.
     */
    public boolean isContragentExists(String edrpoy) {
        Cursor cur = DBHelper.Instance().db.query("contragent", null, "contra_erdpoy like ?", new String[]{String.valueOf(edrpoy)}, null, null, null);
        boolean exist = false;

        // Both branches close the cursor, so no cursor outlives the call.
        if (cur.getCount() != 0) {
            exist = true;
            cur.close();
        } else {
            exist = false;
            cur.close();
        }
        return exist;
    }

    public void deleteAllContragent() {
        DBHelper.Instance().db.delete("contragent", null, null);
    }

}
