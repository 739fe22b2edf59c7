/*
 * Manages the "feature" table of names and _ids through DBHelper.Instance().db. insertFeature
 * looks up a name first and inserts only when the name is not found, so repeated names resolve to
 * the existing row. The lookups turn single rows into strings, or filtered rows into a list of
 * FeatureData. Every method closes its own cursor before returning.
 */
package com.norriria.mobilecommerce.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.norriria.mobilecommerce.data.FeatureData;

import java.util.ArrayList;

public class DatabaseConnectorFeature{

    /**
     * Returns the _id of the first row whose name matches under case-insensitive LIKE. Otherwise
     * it inserts the name and returns the new row id, which SQLiteDatabase.insert gives as -1 on
     * failure.
     */
    public long insertFeature(String feature_name) {

        Cursor c = DBHelper.Instance().db.rawQuery("SELECT * FROM feature WHERE feature_name like ?", new String[]{String.valueOf(feature_name)});
        c.moveToFirst();

        long result;

        if (c.getCount()>0){
            result = c.getLong(c.getColumnIndexOrThrow("_id"));
            c.close();
        } else{
            ContentValues newCon = new ContentValues();
            newCon.put("feature_name", feature_name);

            c.close();
            result =  DBHelper.Instance().db.insert("feature", null, newCon);
        }

        return  result;
    }

    /**
     * Renames the feature with this _id; nothing here checks that the new name is unique.
     */
    public void updateproduct(long id, String feature_name) {
        ContentValues editCon = new ContentValues();
        editCon.put("feature_name", feature_name);

        DBHelper.Instance().db.update("feature", editCon, "_id=" + id, null);
    }

    /**
     * Returns "" when no row has this _id.
     */
    public String getFeatureByID(long _id) {

        Cursor c = DBHelper.Instance().db.query("feature", null, "_id=" + _id, null, null, null, null);

        c.moveToFirst();

        String tmp="";
        if (c.getCount()>0)
            tmp = c.getString(c.getColumnIndexOrThrow("feature_name"));

        c.close();

        return  tmp;
    }


    /**
     * Returns the matching row's _id as a string, or "" when no name matches.
     */
    public String getFeatureByName(String feature_name) {

        Cursor c = DBHelper.Instance().db.query("feature", null, "feature_name like ?", new String[]{String.valueOf(feature_name)}, null, null, null);

        c.moveToFirst();

        String tmp="";
        if (c.getCount()>0)
            tmp = c.getString(c.getColumnIndexOrThrow("_id"));

        c.close();

        return  tmp;
    }

    public ArrayList<FeatureData> getFeatureFilted(String feature_filt) {

        // Wrapping the filter in % matches any name that contains it. For example, "ol" matches
        // "Color" and "Gold"; an empty filter matches every non-null name.
        Cursor c = DBHelper.Instance().db.query("feature", null, "feature_name like ?", new String[]{"%" + feature_filt + "%"}, null, null, null);

        c.moveToFirst();

        ArrayList<FeatureData> tmp = new ArrayList<FeatureData>();

        if (c.getCount()>0) {

            // The cursor was moved to the first row above, so each pass reads the current row and
            // then advances. getCount bounds the loop.
            for (int i = 0; i < c.getCount(); i++) {
                tmp.add(new FeatureData(c.getString(c.getColumnIndexOrThrow("_id")),c.getString(c.getColumnIndexOrThrow("feature_name"))));
                c.moveToNext();
            }
        }
        c.close();

        return  tmp;
    }

}
