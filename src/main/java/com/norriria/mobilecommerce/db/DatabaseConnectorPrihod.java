/*
 * Stores, changes, reads and deletes rows of the prihod table through the database from
 * DBHelper.Instance(), each query returning an open Cursor that the caller must close. Rows are
 * addressed by their _id, and the setters write values as given with no checks.
 * recalculateExistingPrihodCount ties this table to the prihodtovar lines from
 * DatabaseConnectorPrihodTovar. It sums each prihod's line counts and writes the total back into
 * prihod_count.
 */
package com.norriria.mobilecommerce.db;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

//Класс для работы с БД Прихода товара
public class DatabaseConnectorPrihod {

    //Добавление прихода

    public void insertPrihod(long prihod_date, String prihod_contra_id, String prihod_sklad,String prihod_count, String prihod_comment, String prihod_summa_nds,String prihod_summa ,int prihod_is_sum_nds,int prihod_with_sum, String prihod_conduct, String prihod_uid ) {
        // Every column is set here, so the new row gets all eleven values at once; prihod_count is
        // stored as a String.
        ContentValues newCon = new ContentValues();//создаем обект
        newCon.put("prihod_uid", prihod_uid);
        newCon.put("prihod_date", prihod_date);
        newCon.put("prihod_contra_id", prihod_contra_id);
        newCon.put("prihod_count", prihod_count);
        newCon.put("prihod_sklad", prihod_sklad);
        newCon.put("prihod_comment", prihod_comment);
        newCon.put("prihod_summa_nds", prihod_summa_nds);
        newCon.put("prihod_summa", prihod_summa);
        newCon.put("prihod_is_sum_nds", prihod_is_sum_nds);
        newCon.put("prihod_with_sum", prihod_with_sum);
        newCon.put("prihod_conduct", prihod_conduct);
        DBHelper.Instance().db.insert("prihod",null,newCon);//запускаем к-во создания new запись
    }

    //обновление прихода

    public void updatePrihod(long id,long prihod_date, String prihod_contra_id, String prihod_sklad,String prihod_count, String prihod_comment, String prihod_summa_nds,String prihod_summa ,int prihod_is_sum_nds,int prihod_with_sum, String prihod_conduct,String prihod_uid ) {
        ContentValues editCon = new ContentValues();
        editCon.put("prihod_uid", prihod_uid);
        editCon.put("prihod_date", prihod_date);
        editCon.put("prihod_contra_id", prihod_contra_id);
        editCon.put("prihod_count", prihod_count);
        editCon.put("prihod_sklad", prihod_sklad);
        editCon.put("prihod_comment", prihod_comment);
        editCon.put("prihod_summa_nds", prihod_summa_nds);
        editCon.put("prihod_summa", prihod_summa);
        editCon.put("prihod_is_sum_nds", prihod_is_sum_nds);
        editCon.put("prihod_with_sum", prihod_with_sum);
        editCon.put("prihod_conduct",prihod_conduct);
        // Overwrites all columns of the row with that _id, so callers must pass the current value
        // of any field they mean to keep; an id with no row changes nothing.
        DBHelper.Instance().db.update("prihod",editCon,"_id="+id,null);
    }

    //обновить УИД прихода

    public void updatePrihodUID(long id,String prihod_uid ) {
        ContentValues editCon = new ContentValues();
        editCon.put("prihod_uid", prihod_uid);
        DBHelper.Instance().db.update("prihod",editCon,"_id="+id,null);
    }

    //обновить Количество прихода

    public void updatePrihodCount(long id,String prihod_count ) {
        ContentValues editCon = new ContentValues();
        editCon.put("prihod_count", prihod_count);
        // Touches only prihod_count, leaving every other column of the row as it was.
        DBHelper.Instance().db.update("prihod",editCon,"_id="+id,null);
    }

    //проведённые приходы без УИД

    public Cursor getPrihodWithoutUIDandConduct(){
        // LIKE with no wildcards matches the whole value (ignoring ASCII case in SQLite), so this
        // picks rows whose uid is exactly '-' and whose conduct flag is 'true'.
        return DBHelper.Instance().db.query("prihod",null,"prihod_uid like '-' AND prihod_conduct like 'true'",null,null,null,null);
    }

    //загрузить все приходы

    public Cursor getAllPrihod(){
        return DBHelper.Instance().db.query("prihod",null,null,null,null,null,null);
    }

    //выбираем все приходы с даты по дату

    public Cursor getBetweenDate(long dateFrom,long dateTo){
        // BETWEEN includes both ends, so with dateFrom 100 and dateTo 200 the rows dated 100 and
        // 200 are both returned, sorted by prihod_date ascending.
        return DBHelper.Instance().db.query("prihod",null,"prihod_date BETWEEN '"+dateFrom+"' AND '"+dateTo+"'",null,null,null,"prihod_date");
    }

    //выбираем 1 приход

    public Cursor getOnePrihod(long id){
        return DBHelper.Instance().db.query("prihod",null,"_id="+id,null,null,null,null);
    }

    //выбираем приход по UID

    public Cursor getPrihodUID(String product_uid){
        // The uid goes in as a bound argument, but under LIKE any % or _ in it still acts as a
        // wildcard.
        return DBHelper.Instance().db.query("prihod",null,"prihod_uid like ?",new String[]{String.valueOf(product_uid)},null,null,null);
    }

    //Удаление прихода

    public void deletePrihod(long id) {
        DBHelper.Instance().db.delete("prihod","_id="+id,null);
    }

    //Удаление всех строк прихода старый вариант

    public void deleteAllPrihod() {
        // Reads every _id first, then deletes the rows one at a time by id; the cursor is closed
        // only after the loop.
        Cursor cursorPrihod=getAllPrihod();
        int maxid=cursorPrihod.getCount();
        for (int x=0;x<maxid;x++){
            cursorPrihod.moveToPosition(x);
            DBHelper.Instance().db.delete("prihod","_id = "+cursorPrihod.getLong(cursorPrihod.getColumnIndexOrThrow("_id")),null);
        }
        cursorPrihod.close();
    }

    //удаление всех строк прихода(новое)

    public void deleteAllPrihodNew() {
        // Empties the table in one delete call, giving the same end state as deleteAllPrihod.
        DBHelper.Instance().db.delete("prihod",null,null);
    }


    //пересчитываем количество существующих приходов

    public static void recalculateExistingPrihodCount (){
        // Connectors are created locally because this method is static and has no instance of its
        // own.
        DatabaseConnectorPrihod dbcp=new DatabaseConnectorPrihod();
        DatabaseConnectorPrihodTovar dbcpt=new DatabaseConnectorPrihodTovar();
        Cursor cursorPrihods=dbcp.getAllPrihod();
        // On an empty prihod table moveToFirst fails, so nothing is updated.
        if (cursorPrihods.moveToFirst()) {
            for(int i=0;i<cursorPrihods.getCount();i++) {
                // The total is reset for each prihod so that sums don't carry over from one row to
                // the next.
                double tempCount=0;
                ArrayList<String> products = new ArrayList<String>();
                // _id is read as a String and parsed, then used to fetch the lines whose
                // prihodtovar_id_prihoda matches it.
                Cursor cursorPrihodTovar=dbcpt.getPrihodTovarWhereId(Long.valueOf(cursorPrihods.getString(cursorPrihods.getColumnIndexOrThrow("_id"))));
                if(cursorPrihodTovar.moveToFirst()){
                    for(int y=0;y<cursorPrihodTovar.getCount();y++){
                        // Each line's count must parse as a number, or Double.valueOf throws and
                        // the walk stops; counts "2" and "1.5" add up to 3.5.
                        tempCount=tempCount+Double.valueOf(cursorPrihodTovar.getString(cursorPrihodTovar.getColumnIndexOrThrow("prihodtovar_count")));
                        cursorPrihodTovar.moveToNext();
                    }
                }
                // Runs even when the prihod has no lines, so such a prihod gets "0.0"; the sum
                // above becomes "3.5".
                dbcp.updatePrihodCount(Long.valueOf(cursorPrihods.getString(cursorPrihods.getColumnIndexOrThrow("_id"))),String.valueOf(tempCount));
                cursorPrihodTovar.close();
                cursorPrihods.moveToNext();
            }
        }
        cursorPrihods.close();

    }

}
