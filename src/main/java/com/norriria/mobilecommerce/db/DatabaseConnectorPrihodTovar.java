/*
 * Stores, changes, reads and deletes rows of the prihodtovar table, the lines that belong to a
 * prihod. Each line points to its prihod through prihodtovar_id_prihoda, which holds the prihod's
 * _id. getPrihodTovarWhereId and deleteAllPrihodTovar(long) select lines by that link.
 * DatabaseConnectorPrihod.recalculateExistingPrihodCount sums prihodtovar_count over those lines,
 * so each count must be numeric text.
 */
package com.norriria.mobilecommerce.db;

import android.content.ContentValues;
import android.database.Cursor;

//КЛАСС РАБОТЫ С БД ПРИХОДНОЙ ТОВАР
public class DatabaseConnectorPrihodTovar {

    //Добавление прихода товара

    public void insertPrihodTovar(String prihodtovar_id_tovara, String prihodtovar_id_prihoda, String prihodtovar_count, String prihodtovar_ed, String prihodtovar_price, long prihodtovar_date  ) {
        // The short form leaves prihodtovar_price_sale and prihodtovar_barcode out of the row.
        ContentValues newCon = new ContentValues();//создаем обект
        newCon.put("prihodtovar_id_tovara", prihodtovar_id_tovara);
        newCon.put("prihodtovar_id_prihoda", prihodtovar_id_prihoda);
        newCon.put("prihodtovar_count", prihodtovar_count);
        newCon.put("prihodtovar_ed", prihodtovar_ed);
        newCon.put("prihodtovar_price", prihodtovar_price);
        newCon.put("prihodtovar_date", prihodtovar_date);
        DBHelper.Instance().db.insert("prihodtovar",null,newCon);//запускаем к-во создания new запись
    }

    //расширенный метод Добавление товара

    public void insertPrihodTovar(String prihodtovar_id_tovara, String prihodtovar_id_prihoda, String prihodtovar_count, String prihodtovar_ed, String prihodtovar_price, long prihodtovar_date,String prihodtovar_price_sale ,String prihodtovar_barcode ) {
        // Same as the short form, but also sets the sale price and barcode columns.
        ContentValues newCon = new ContentValues();//создаем обект
        newCon.put("prihodtovar_id_tovara", prihodtovar_id_tovara);
        newCon.put("prihodtovar_id_prihoda", prihodtovar_id_prihoda);
        newCon.put("prihodtovar_count", prihodtovar_count);
        newCon.put("prihodtovar_ed", prihodtovar_ed);
        newCon.put("prihodtovar_price", prihodtovar_price);
        newCon.put("prihodtovar_date", prihodtovar_date);
        newCon.put("prihodtovar_price_sale", prihodtovar_price_sale);
        newCon.put("prihodtovar_barcode", prihodtovar_barcode);
        DBHelper.Instance().db.insert("prihodtovar",null,newCon);//запускаем к-во создания new запись
    }

    //обновление существующего приходного товара

    public void updatePrihodTovar(long id, String prihodtovar_id_tovara, String prihodtovar_id_prihoda, String prihodtovar_count, String prihodtovar_ed, String prihodtovar_price, long prihodtovar_date ) {
        // prihodtovar_price_sale and prihodtovar_barcode are not set here, so an update keeps
        // whatever values those columns already held.
        ContentValues editCon = new ContentValues();
        editCon.put("prihodtovar_id_tovara", prihodtovar_id_tovara);
        editCon.put("prihodtovar_id_prihoda", prihodtovar_id_prihoda);
        editCon.put("prihodtovar_count", prihodtovar_count);
        editCon.put("prihodtovar_ed", prihodtovar_ed);
        editCon.put("prihodtovar_price", prihodtovar_price);
        editCon.put("prihodtovar_date", prihodtovar_date);
        DBHelper.Instance().db.update("prihodtovar",editCon,"_id="+id,null);
    }

    //загрузить все приходы товаров

    public Cursor getAllPrihodTovar(){
        return DBHelper.Instance().db.query("prihodtovar",null,null,null,null,null,null);
    }

    //загрузить один приходный товар

    public Cursor getOnePrihodTovar(long id){
        return DBHelper.Instance().db.query("prihodtovar",null,"_id="+id,null,null,null,null);
    }

    //выбираем позицию id=прихода

    public Cursor getPrihodTovarWhereId(long id){
        // Matches the stored prihod id as text with LIKE, so for id 7 only lines whose link is
        // exactly '7' come back; '17' is not matched.
        return DBHelper.Instance().db.query("prihodtovar",null,"prihodtovar_id_prihoda like '"+id+"'",null,null,null,null);
    }

    //Удаление прихода товара

    public void deletePrihodTovar(long id) {
        DBHelper.Instance().db.delete("prihodtovar","_id="+id,null);
    }

    //удаление товаров прихода где id прихода=..

    public void deleteAllPrihodTovar(long id) {
        // Removes only the lines linked to the given prihod id, using the same match as
        // getPrihodTovarWhereId; the prihod row itself stays.
        DBHelper.Instance().db.delete("prihodtovar","prihodtovar_id_prihoda like '"+id+"'",null);
    }

    //Удаление всего

    public void deleteAllPrihodTovar() {
        // No where clause is given, so every line of every prihod is removed.
        DBHelper.Instance().db.delete("prihodtovar",null,null);
    }

}
