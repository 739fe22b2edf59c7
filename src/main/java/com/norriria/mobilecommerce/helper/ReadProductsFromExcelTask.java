/*
 * Reads products from a spreadsheet in a background task and writes each distinct one with its
 * features and a price record. The first phase parses every row into a list. It drops rows without
 * an article, and rows that repeat an earlier article with both feature texts. The second phase
 * inserts the list. Because all parsing comes first, a bad cell ends the task before any product
 * is written. Progress, status text and the failed flag work as in the income import.
 */
package com.norriria.mobilecommerce.helper;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norriria.mobilecommerce.data.ProductData;
import com.norriria.mobilecommerce.db.DatabaseConnectorFeature;
import com.norriria.mobilecommerce.db.DatabaseConnectorPrices;
import com.norriria.mobilecommerce.db.DatabaseConnectorProduct;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.joda.time.DateTime;

class ReadProductsFromExcelTask extends AsyncTask<Void, Integer, Void>
{
    Context context = null;
    ProgressBar pbProgress = null;
    TextView tvProgress = null;
    /**
     * Set only in the catch block; onPostExecute reads it to pick the error text instead of the
     * success toast.
     */
    boolean failed = false;

    public ReadProductsFromExcelTask(Context context, ProgressBar pbProgress, TextView tvProgress)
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
            DatabaseConnectorPrices dcprices = new DatabaseConnectorPrices();

            DateTime datePick = new DateTime();
            // One second-truncated time for the whole run is stamped on every price record, e.g.
            // 1700000000789 ms becomes 1700000000000.
            long prihodDate = (datePick.getMillis()/1000)*1000;

            // The capacity only preallocates; the list still grows past it.
            ArrayList<ProductData> recievedProducts = new ArrayList<ProductData>(20000);

            File mySdCard = new File(android.os.Environment.getExternalStorageDirectory(), "MobileCommerce/sales.xls");
            FileInputStream myInput = new FileInputStream(mySdCard);

            POIFSFileSystem myFileSystem = new POIFSFileSystem(myInput);
            HSSFWorkbook myWorkBook = new HSSFWorkbook(myFileSystem);

            // выбираем первый лист документа
            HSSFSheet sheet = myWorkBook.getSheetAt(0);
            Iterator<Row> rowIter = sheet.rowIterator();

            int tempIterhahaha = 0;

            // Skips the header row; an empty sheet makes next() throw and the task fails.
            rowIter.next();

            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tvProgress.setText("Считывание и подготовка товаров...");
                }
            });

            pbProgress.setProgress(0);
            pbProgress.setMax(16383);

            while (rowIter.hasNext())
            {
                HSSFRow row = (HSSFRow) rowIter.next();
                Iterator<Cell> cellIter = row.cellIterator();

                int i = 0;
                // Stays false when column 0 is empty or undefined, and such a row is then treated
                // as already listed and dropped.
                boolean hasArticle = false;

                ProductData product = new ProductData();

                while (cellIter.hasNext())
                {
                    HSSFCell myCell = (HSSFCell) cellIter.next();
                    i = myCell.getColumnIndex();
                    // Unlike the income import, article and feature texts are kept untrimmed, so "
                    // A1" and "A1" count as different products.
                    if (i == 0) if (myCell.toString().trim().equals("")) break; else { product.Article = myCell.toString(); hasArticle = true; }
                    if (i == 1) product.TTH1 = myCell.toString();
                    if (i == 2) product.TTH2 = myCell.toString();
                    // A non-numeric price makes Double.valueOf throw, ending the task during
                    // parsing, before any insert.
                    if (i == 4) product.PrimalPrice = Double.valueOf(myCell.toString());
                    if (i == 6) product.Name = myCell.toString();

                    // Reading stops at column 7, so later cells are never read.
                    if (i == 7)
                        break;

                    i++;
                }

                // check duplicate
                boolean isInList = !hasArticle;
                // The scan runs over the rows kept so far, so the first row wins. If two rows both
                // read (A1, red, XL), only the first is kept, even if name or price differ.
                for (ProductData pr : recievedProducts)
                {
                    if (pr.Article.equals(product.Article) && pr.TTH1.equals(product.TTH1) && pr.TTH2.equals(product.TTH2))
                        isInList = true;
                }

                if (!isInList)
                    recievedProducts.add(product);

                Log.d("MY_PROGRESS", "TEST " + String.valueOf(tempIterhahaha));
                // Counts every row, including dropped ones.
                publishProgress(tempIterhahaha);
                tempIterhahaha++;
            }

            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tvProgress.setText("Запись товаров в базу данных...");
                }
            });

            pbProgress.setProgress(0);
            // The second phase measures progress in unique products.
            pbProgress.setMax(recievedProducts.size());
            int progressIter = 0;

            for (ProductData p : recievedProducts)
            {
                // Code, Unit and SalePrice are never set by the parser, so they carry
                // ProductData's defaults. Each non-empty feature text goes through insertFeature
                // and the returned value is stored as its id; an empty text stores an empty
                // string.
                dcproduct.insertproduct(p.Code, p.Name, String.valueOf(p.PrimalPrice), p.Unit,
                        p.Article, "-", "0", String.valueOf(p.SalePrice),
                        p.TTH1.equals("") ? "" : String.valueOf(new DatabaseConnectorFeature().insertFeature(p.TTH1)),
                        p.TTH2.equals("") ? "" : String.valueOf(new DatabaseConnectorFeature().insertFeature(p.TTH2)),
                        "-"
                );

                // The price record finds its product through getLastProductIdNew, so it must come
                // right after that product's insert.
                dcprices.insertCashbox(dcproduct.getLastProductIdNew(), String.valueOf(p.PrimalPrice), prihodDate);

                publishProgress(progressIter);
                progressIter++;
            }
        }
        catch (Exception e)
        {
            // Errors are shown as a toast; onPostExecute then skips the success message.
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
        // Receives the row index in the first phase and the list index in the second.
        pbProgress.setProgress(values[0]);
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // The catch block has already shown the exception, so a failure only sets the label.
        if (failed) { tvProgress.setText("Ошибка"); return; }
        Toast toast = Toast.makeText(context,
                "Товары загружены", Toast.LENGTH_LONG);
        toast.show();
        tvProgress.setText("Готово");
    }
}
