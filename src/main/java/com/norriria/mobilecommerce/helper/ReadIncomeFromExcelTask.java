/*
 * Imports income records from a spreadsheet in a background task, then raises product stock by the
 * imported counts. doInBackground runs two passes. The first turns each sheet row into a prihod
 * item under a prihod found or created for its second. The second walks the stored prihods and
 * adds the counts of items whose id is above the one recorded at the start. Status text goes
 * through runOnUiThread, progress goes through publishProgress to onProgressUpdate, and the failed
 * flag carries the outcome from the catch block to onPostExecute.
 */
package com.norriria.mobilecommerce.helper;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norriria.mobilecommerce.data.PrihodTovarData;
import com.norriria.mobilecommerce.data.ProductData;
import com.norriria.mobilecommerce.db.DatabaseConnectorPrihod;
import com.norriria.mobilecommerce.db.DatabaseConnectorPrihodTovar;
import com.norriria.mobilecommerce.db.DatabaseConnectorProduct;

import java.io.File;
import java.io.FileInputStream;
import java.util.Iterator;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;

/**
 * Imports the first sheet of MobileCommerce/prihod.xls. Rows are grouped into one prihod per
 * timestamp, truncated to the second, and each row's product gets a prihod item. Afterwards every
 * product's product_left is raised by the counts of the prihod items this run wrote.
 */
class ReadIncomeFromExcelTask extends AsyncTask<Void, Integer, Void>
{
    Context context = null;
    ProgressBar pbProgress = null;
    TextView tvProgress = null;
    /**
     * Set only in the catch block of doInBackground; onPostExecute reads it to choose between the
     * error text and the success toast.
     */
    boolean failed = false;

    public ReadIncomeFromExcelTask(Context context, ProgressBar pbProgress, TextView tvProgress)
    {
        this.context = context;
        this.pbProgress = pbProgress;
        this.tvProgress = tvProgress;
    }


    @Override
    protected Void doInBackground(Void... voids)
    {
        try {

            DatabaseConnectorProduct dcproduct = new DatabaseConnectorProduct();

            DatabaseConnectorPrihod dbcp = new DatabaseConnectorPrihod();
            DatabaseConnectorPrihodTovar dbcpt = new DatabaseConnectorPrihodTovar();
            // Items up to this id were stored before the run and have raised stock already.
            Cursor cursorOldItems = dbcpt.getAllPrihodTovar();
            // An empty table gives 0 here, so the stock pass below treats every item with a
            // positive id as written by this run.
            long lastOldItemId = cursorOldItems.moveToLast() ? cursorOldItems.getLong(cursorOldItems.getColumnIndexOrThrow("_id")) : 0;
            cursorOldItems.close();

            File mySdCard = new File(android.os.Environment.getExternalStorageDirectory(), "MobileCommerce/prihod.xls");
            // A missing file throws here and ends the task through the catch block before anything
            // is written.
            FileInputStream myInput = new FileInputStream(mySdCard);

            POIFSFileSystem myFileSystem = new POIFSFileSystem(myInput);
            HSSFWorkbook myWorkBook = new HSSFWorkbook(myFileSystem);

            // выбираем первый лист документа
            HSSFSheet sheet = myWorkBook.getSheetAt(0);
            Iterator<Row> rowIter = sheet.rowIterator();

            // Skips the first row as a header; a sheet with no rows makes next() throw, which also
            // lands in the catch block.
            rowIter.next();

            // Counts every data row, including rows that write nothing, and is published as the
            // progress value.
            int myTempInt = 0;

            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tvProgress.setText("Считывание и запись приходов в базу данных...");
                }
            });

            pbProgress.setProgress(0);
            // The maximum is a fixed constant, not the sheet's row count, so the bar shows the row
            // index against that constant.
            pbProgress.setMax(16383);

            while (rowIter.hasNext())
            {
                HSSFRow row = (HSSFRow) rowIter.next();
                // A cell the row lacks reads as empty, not as the row before's value.
                ProductData product = new ProductData();
                PrihodTovarData prihodTovar = new PrihodTovarData();
                Iterator<Cell> cellIter = row.cellIterator();
                int i = 0;

                // i is the cell's column. POI's iterator skips undefined cells.
                while (cellIter.hasNext())
                {
                    HSSFCell myCell = (HSSFCell) cellIter.next();
                    i = myCell.getColumnIndex();
                    // An empty article ends the cell loop before column 6, so the row writes
                    // nothing. A row whose column 0 cell is undefined passes this check, because
                    // the iterator never returns that cell.
                    if (i == 0) if (myCell.toString().trim().equals("")) break; else product.Article = myCell.toString().trim();
                    if (i == 1) product.Name = myCell.toString().trim();
                    if (i == 2) product.TTH1 = myCell.toString().trim();
                    if (i == 3) product.TTH2 = myCell.toString().trim();

                    // Double.valueOf throws on non-numeric text, which ends the whole import: rows
                    // already written stay in the tables and the stock pass below never runs.
                    if (i == 4) prihodTovar.Count = Double.valueOf(myCell.toString().trim());
                    if (i == 5) prihodTovar.Price = Double.valueOf(myCell.toString().trim());
                    // replace removes every ".0" in the text, such as the suffix that a numeric
                    // cell's text ends with, before ExcelHelper turns it into a date-time.
                    if (i == 6)  prihodTovar.Date = ExcelHelper.parseToDateTime(myCell.toString().trim().replace(".0",""), context);

                    // the record is written once the date column has been read
                    if (i != 6)
                    {
                        i++;
                        continue;
                    }

                    // Both bounds are the same second-truncated time, e.g. 1700000000789 ms
                    // becomes 1700000000000, so the query looks for a prihod at exactly that
                    // second.
                    Cursor cursorPrihod = dbcp.getBetweenDate((prihodTovar.Date.getMillis()/1000)*1000, (prihodTovar.Date.getMillis()/1000)*1000);
                    cursorPrihod.moveToFirst();
                    long currentPrihodId = 0;

                    // An empty id means no product matched; the prihod for that second is still
                    // looked up or created, but no item is written.
                    String prihodTovarId = dcproduct.getProductIdByNameArticleFeatures(product.Name, product.Article, product.TTH1, product.TTH2);;
                    if (cursorPrihod.getCount() == 0)
                    {
                        // create prihod
                        dbcp.insertPrihod((prihodTovar.Date.getMillis()/1000)*1000, "0", "0", "0", "", "0", "0", 0, 0, "true", "-");
                        // The new prihod's id is obtained by repeating the same-second query, so
                        // the insert above must store the same truncated time.
                        cursorPrihod = dbcp.getBetweenDate((prihodTovar.Date.getMillis()/1000)*1000, (prihodTovar.Date.getMillis()/1000)*1000);
                        cursorPrihod.moveToFirst();

                        currentPrihodId = cursorPrihod.getLong(cursorPrihod.getColumnIndex("_id"));

                        if (!prihodTovarId.trim().equals("")) {
                            dbcpt.insertPrihodTovar(prihodTovarId, String.valueOf(currentPrihodId), String.valueOf(prihodTovar.Count), "шт", String.valueOf(prihodTovar.Price), (prihodTovar.Date.getMillis() / 1000) * 1000);
                        }
                    }
                    else
                    {
                        // get id
                        currentPrihodId = cursorPrihod.getLong(cursorPrihod.getColumnIndex("_id"));
                        if (!prihodTovarId.trim().equals("")) {
                            dbcpt.insertPrihodTovar(prihodTovarId, String.valueOf(currentPrihodId), String.valueOf(prihodTovar.Count), "шт", String.valueOf(prihodTovar.Price), (prihodTovar.Date.getMillis() / 1000) * 1000);
                        }
                    }

                    cursorPrihod.close();

                    i++;
                    // Only one record per row: after the write the loop stops, so cells past
                    // column 6 are ignored.
                    break;
                }
                Log.d("MY_PROGRESS", "ДОБАВЛЕНИЕ ТОВАРА ПРИХОДА " + String.valueOf(myTempInt));
                publishProgress(myTempInt);
                myTempInt++;
            }

            // This pass walks every prihod in the database but counts only the items written by
            // this run.
            Cursor cursorAllPrihod = dbcp.getAllPrihod();
            // Declared outside the loop so the item cursor left after the last prihod can be
            // closed at the end.
            Cursor cursorAllPrihodTovars = null;
            if (cursorAllPrihod.moveToFirst())
            {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tvProgress.setText("Обновляем количество товара...");
                    }
                });

                pbProgress.setProgress(0);
                pbProgress.setMax(cursorAllPrihod.getCount());

                // The prihod cursor is advanced by hand with moveToNext at the end of each step,
                // keeping it in step with i.
                for (int i=0; i < cursorAllPrihod.getCount(); i++)
                {
                    cursorAllPrihodTovars = dbcpt.getPrihodTovarWhereId(cursorAllPrihod.getLong(cursorAllPrihod.getColumnIndexOrThrow("_id")));
                    if (cursorAllPrihodTovars.moveToFirst())
                    {
                        for (int h = 0; h < cursorAllPrihodTovars.getCount(); h++)
                        {
                            // The item keeps the product id as text; a non-numeric value makes
                            // Long.valueOf throw and ends the task.
                            Cursor cursorProduct = dcproduct.getOneproduct(Long.valueOf(cursorAllPrihodTovars.getString(cursorAllPrihodTovars.getColumnIndexOrThrow("prihodtovar_id_tovara"))));
                            // Counts apply only to items newer than the start-of-run id, and only
                            // when the product exists. With lastOldItemId 40, items 41 and 42
                            // raise stock while item 12 is left alone.
                            if (cursorProduct.moveToFirst() && cursorAllPrihodTovars.getLong(cursorAllPrihodTovars.getColumnIndexOrThrow("_id")) > lastOldItemId)
                            {
                                // Both values are stored as text and added as doubles, e.g.
                                // product_left "5.0" plus count "3.0" gives 8.0, written back as
                                // "8.0".
                                double left = Double.valueOf(cursorProduct.getString(cursorProduct.getColumnIndexOrThrow("product_left"))) + Double.valueOf(cursorAllPrihodTovars.getString(cursorAllPrihodTovars.getColumnIndexOrThrow("prihodtovar_count")));
                                dcproduct.updateproduct(Long.valueOf(cursorProduct.getString(cursorProduct.getColumnIndexOrThrow("_id"))), String.valueOf(left));
                            }
                            cursorProduct.close();
                            cursorAllPrihodTovars.moveToNext();
                        }
                    }

                    Log.d("MY_PROGRESS", "ОБНОВЛЕНИЕ КОЛ-ВА ТОВАРА " + String.valueOf(i) + " из " + cursorAllPrihod.getCount());
                    publishProgress(i);
                    cursorAllPrihod.moveToNext();
                }
            }

            // Stays null when the database holds no prihod, because the loop above never ran.
            if (cursorAllPrihodTovars != null) {
                cursorAllPrihodTovars.close();
            }
            cursorAllPrihod.close();

        }
        catch (Exception e)
        {
            // The exception is shown instead of rethrown; onPostExecute then skips the success
            // message.
            final Exception ee = e;
            failed = true;
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast toast = Toast.makeText(context,
                            ee.toString(), Toast.LENGTH_LONG);
                    toast.show();
                }
            });
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // Runs on the main thread with the row index from the first pass or the prihod index from
        // the second.
        pbProgress.setProgress(values[0]);
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // The catch block has already shown the exception text, so a failure only sets the label.
        if (failed) { tvProgress.setText("Ошибка"); return; }
        Toast toast = Toast.makeText(context,
                "Приходы загружены", Toast.LENGTH_LONG);
        toast.show();
        tvProgress.setText("Готово");
    }
}
