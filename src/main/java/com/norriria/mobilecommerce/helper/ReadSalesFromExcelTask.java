/*
 * Imports the first sheet of sales.xls from the MobileCommerce folder on external storage into the
 * local database, with one row per unit sold, returned or exchanged. doInBackground reads each
 * row's cells in column order and gathers product, price, date, time, payment and check data. Only
 * the column 10 cell triggers the writes: it looks up the product, moves its product_left stock by
 * one, and adds an item under a check log or an exchange log. currentCheckID and
 * isNeedToCreateNewCheck carry over from row to row, so consecutive rows with the same check
 * number share one log entry. Progress reaches the bar through publishProgress, and onPostExecute
 * reports the outcome from isFailed.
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

import com.norriria.mobilecommerce.data.CheckLogData;
import com.norriria.mobilecommerce.data.CheckTovarData;
import com.norriria.mobilecommerce.data.ProductData;
import com.norriria.mobilecommerce.db.DatabaseConnectorCheckExchangeLog;
import com.norriria.mobilecommerce.db.DatabaseConnectorCheckExchangeTovar;
import com.norriria.mobilecommerce.db.DatabaseConnectorCheckLog;
import com.norriria.mobilecommerce.db.DatabaseConnectorCheckTovar;
import com.norriria.mobilecommerce.db.DatabaseConnectorProduct;

import java.io.File;
import java.io.FileInputStream;
import java.util.Date;
import java.util.Iterator;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

/**
 * The context must be an Activity, because doInBackground casts it to post UI work; a failed cast
 * lands in the catch block and marks the import as failed.
 */
class ReadSalesFromExcelTask extends AsyncTask<Void, Integer, Void> {
		
	Context context = null;
	ProgressBar pbProgress = null;
	TextView tvProgress = null;
	/**
	 * Set only on the background thread, when an exception ends the import. AsyncTask runs
	 * onPostExecute after doInBackground returns, so the UI thread reads the final value there.
	 */
	boolean isFailed = false;
	/**
	 * The progress bar and text view belong to the caller's layout; this task only writes status
	 * text and progress values into them.
	 */
	public ReadSalesFromExcelTask(Context context, ProgressBar pbProgress, TextView tvProgress) {
		this.context = context;
		this.pbProgress = pbProgress;
		this.tvProgress = tvProgress;
	          }
		@SuppressWarnings("deprecation")
		@Override
		protected Void doInBackground(Void... params) {
			// Any exception from here on stops the whole import at the current row and is reported
			// through isFailed. Examples are a missing file, an unreadable workbook, a non-numeric
			// price or a text cell where a date is expected. Rows handled before the failure are
			// not undone by this method.
			try { 
				// One connector per table is created for each run and reused for every row.
				DatabaseConnectorProduct dbconnectorProduct = new DatabaseConnectorProduct();
				DatabaseConnectorCheckLog dbconnectorCheckLog = new DatabaseConnectorCheckLog();
				DatabaseConnectorCheckTovar dbconnectorCheckTovar = new DatabaseConnectorCheckTovar();
				DatabaseConnectorCheckExchangeLog dbconnectorCheckExchangeLog = new DatabaseConnectorCheckExchangeLog();
				DatabaseConnectorCheckExchangeTovar dbconnectorCheckExchangeTovar = new DatabaseConnectorCheckExchangeTovar();
			  File file = new File(android.os.Environment.getExternalStorageDirectory(),
              "MobileCommerce/sales.xls");
      FileInputStream myInput = new FileInputStream(file);
      Cell myCell = null;
      HSSFWorkbook myWorkBook = new HSSFWorkbook(new POIFSFileSystem(myInput));
      

      	 Sheet mySheet = null;
         mySheet = myWorkBook.getSheetAt(0);
         Iterator<Row> rowIter = mySheet.rowIterator();
         // Skips the first row as a header. A sheet with no rows throws NoSuchElementException
         // here, and the import fails.
         rowIter.next();
         // Counts every data row that is read, including rows skipped for a blank article or an
         // unknown product; the value only feeds the progress bar.
         int tempIterhahaha=0;
         // Holds the check number of the previous row. The flag below tells whether the current
         // row opens a new check, and both values persist across rows.
         String currentCheckID = "";
         boolean isNeedToCreateNewCheck = true;
        
			
				((Activity)context).runOnUiThread(new Runnable() {
					public void run() {
						tvProgress.setText("Считывание и запись продаж, обменов, возвратов в базу данных...");
					}
				});
				// The maximum is fixed at 16383 rather than taken from the sheet's row count, so
				// the bar shows rows processed against that fixed ceiling.
				pbProgress.setProgress(0);
				pbProgress.setMax(16383);
			
			 while(rowIter.hasNext()){  			
			        HSSFRow myRow = (HSSFRow) rowIter.next();
			        // HSSFRow's cell iterator yields only cells that exist, in increasing column
			        // order. A missing cell therefore leaves its field unset, and a row without a
			        // column 10 cell writes nothing.
			        Iterator<Cell> cellIter = myRow.cellIterator();
			        
			        // Fresh holders for each row; only the fields filled from this row's cells
			        // carry meaning.
			        ProductData product = new ProductData();
			        CheckTovarData checkTovar = new CheckTovarData();
			        CheckLogData checkLog = new CheckLogData();
			        Date Date=null;
		         	int i=0;
                    String isBack = "";
			        while(cellIter.hasNext()){       //Цикл для каждой ячейки в строке
			        	myCell = (HSSFCell) cellIter.next();
			        	// Dispatch uses the cell's real column index rather than its position in
			        	// the iterator, so gaps in a row do not shift the mapping.
			        	i = myCell.getColumnIndex();
			        
			        	if(i==0)
			        	{
			        
			        		// A blank article ends this row's cell loop before column 10, so
			        		// nothing is written for the row, although the row counter still
			        		// advances.
			        		if(myCell.toString().trim().equals(""))
			        		{
			        			break;
			        		}
			        		else
			        		{
			        			product.Article=myCell.toString();			        			
			        		}
	           
			        	}
			        	if(i==1)
			        	{
			        		product.TTH1=myCell.toString();
			        	}
			        	if(i==2)
			        	{
			        		product.TTH2=myCell.toString();
			        	}
			        	if(i==3)
			        	{
                         // Column 3 is the discounted price, and a leading minus sign on its text
                         // marks the row as a return. For example, "-150" gives isBack "true" and
                         // PriceSkidka -150.0, and the signed value is stored as it is.
                         if(myCell.toString().trim().startsWith("-")){
                             isBack = "true";
                         }                         else{
                             isBack = "false";
                         }                  			      			
                         double tempsum = Double.valueOf(myCell.toString());
                         checkTovar.PriceSkidka = tempsum;
			        		
			        	}

			        	if(i==4)
			        	{
         			        // Column 4 is the original price; it is written only for items of
         			        // non-exchange checks.
         			        double tempsum = Double.valueOf(myCell.toString());
         			        product.PrimalPrice = tempsum ;
                            			        		
			        	}
			        	if(i==5)
			        	{
			        		// Column 5 supplies the date part. Because cells arrive in column
			        		// order, it is already set when column 7 combines it with the time.
			        		Date = myCell.getDateCellValue();
			        	}
			        	if(i==6)
			        	{
			        		product.Name = myCell.toString();
			        	}
			        	if(i==7)
			        	{
			        		Date Time = myCell.getDateCellValue();
                        	// Every timestamp written for this row comes from this combined date
                        	// and time.
                        	checkLog.Date=ExcelHelper.parseToDateTime(Date, Time, context);
			        	}
			        	if(i==8)//тип оплаты
			        	{
			        		// Only a cell whose trimmed text is exactly "0" selects the first
			        		// payment label; any other text selects the second. The label is
			        		// stored on check logs only, not on exchange logs.
			        		if(myCell.toString().trim().equals("0"))
			        		{
			        			checkLog.TypePay="Карта";
			        		}
			        		else
			        		{
			        			checkLog.TypePay="Наличные";
			        		}
			        	
			        		
			        	}
                    	if(i==9)//номер чека
			        	{
			        		// Compares only with the previous row's number. Rows numbered 1, 1, 2
			        		// make two checks, while 1, 2, 1 make three, because a number that
			        		// comes back after another is treated as new. A row with no column 9
			        		// cell keeps the flag from the previous row.
			        		if(currentCheckID.equals(myCell.toString().trim()))
			        		{
			        			isNeedToCreateNewCheck = false;
			        		}
			        		else
			        		{
			        			currentCheckID = myCell.toString().trim(); 
			        			isNeedToCreateNewCheck = true;
			        		}						        		
			        		
			        	}

                        if(i==10)
			        	{
			        		String isObmen = "";
		        			// Only the text "0" marks a plain sale or return; any other text sends
		        			// the row to the exchange tables.
		        			if(myCell.toString().trim().equals("0"))
			        		{
			        			isObmen = "false";
			        		}
			        		else {
			        			isObmen = "true";
			        		}                            
                             // The product must match on name, article and both feature columns.
                             // An empty id means no match, and the row is skipped without touching
                             // stock or logs.
                             String productId = dbconnectorProduct.getProductIdByNameArticleFeatures(product.Name, product.Article, product.TTH1, product.TTH2);
                             if (!productId.equals("")){
                                 Cursor cs;
                                 int tempCheckId; int tempCheckExchangeId;
                                 if (isObmen.equals("true")){
                                     if (!isNeedToCreateNewCheck){//лог обмена уже есть
                                        // Reuses the newest exchange log id, relying on an earlier
                                        // row of the same check having inserted that log.
                                        tempCheckExchangeId = dbconnectorCheckExchangeLog.getLastIDNew();
                                        Log.d("CHECK_EXCHANGE", "CHECK_EXCHANGE ЕСТЬ ЛОГ " + String.valueOf(tempIterhahaha) + " currentCheckID: " + currentCheckID);
                                        cs = dbconnectorProduct.getOneproduct(Long.valueOf(productId));
                                        try {
                                        // Inside an exchange, a return line puts one unit back
                                        // into stock and a sale line takes one out. Each exchange
                                        // item records quantity 1 and the isBack flag as its sixth
                                        // argument.
                                        if (isBack.equals("true")){
                                            if (cs.moveToFirst())
                                            {
                                                // product_left is parsed as a double and written
                                                // back in string form. For example, "5" becomes 5.0,
                                                // then 6.0, and is stored as "6.0".
                                                double temp = Double.valueOf(cs.getString(cs
                                                        .getColumnIndexOrThrow("product_left")));
                                                temp = temp + 1;
                                                dbconnectorProduct.updateproduct(Long.valueOf(productId),
                                                        String.valueOf(temp));
                                                //вернуть. изменить наличие +1
                                                dbconnectorCheckExchangeTovar.insertCheckExchangeTovar(String.valueOf(tempCheckExchangeId), productId, "", "", "1" , "true", String.valueOf(checkTovar.PriceSkidka), (checkLog.Date.getMillis()/1000)*1000);

                                            }
                                        }
                                        else{
                                            if (cs.moveToFirst())//продажа. изменить наличие -1
                                            {
                                                double temp = Double.valueOf(cs.getString(cs
                                                        .getColumnIndexOrThrow("product_left")));
                                                temp = temp - 1;
                                                dbconnectorProduct.updateproduct(Long.valueOf(productId),
                                                        String.valueOf(temp));
                                                // The timestamp is cut to whole seconds by integer
                                                // division: 12345 ms becomes 12 * 1000 = 12000.
                                                dbconnectorCheckExchangeTovar.insertCheckExchangeTovar(String.valueOf(tempCheckExchangeId), productId, "", "", "1" , "false", String.valueOf(checkTovar.PriceSkidka), (checkLog.Date.getMillis()/1000)*1000);
                                                //продажа
                                            }
                                        }
                                        } finally {
                                        // The finally block releases the cursor even when parsing
                                        // product_left or an insert throws.
                                        cs.close();
                                        }
                                     }
                                     else{//добавить лог обмена и товар
                                        Log.d("CHECK_EXCHANGE", "CHECK_EXCHANGE НЕТ ЛОГА " + String.valueOf(tempIterhahaha) + " currentCheckID: " + currentCheckID);
                                        // The new exchange log is inserted first and its id is
                                        // then read back with getLastIDNew, so this order is what
                                        // ties the item to its log.
                                        dbconnectorCheckExchangeLog.insertCheckExchangeLog((checkLog.Date.getMillis()/1000)*1000, "-");
                                        tempCheckExchangeId = dbconnectorCheckExchangeLog.getLastIDNew();
                                        cs = dbconnectorProduct.getOneproduct(Long.valueOf(productId));
                                        try {
                                        if (isBack.equals("true")){
                                            if (cs.moveToFirst())
                                            {
                                                double temp = Double.valueOf(cs.getString(cs
                                                        .getColumnIndexOrThrow("product_left")));
                                                temp = temp + 1;
                                                dbconnectorProduct.updateproduct(Long.valueOf(productId),
                                                        String.valueOf(temp));
                                                //вернуть. изменить наличие +1
                                                dbconnectorCheckExchangeTovar.insertCheckExchangeTovar(String.valueOf(tempCheckExchangeId), productId, "", "", "1" , "true", String.valueOf(checkTovar.PriceSkidka), (checkLog.Date.getMillis()/1000)*1000);

                                            }
                                        }
                                        else{
                                            if (cs.moveToFirst())//продажа. изменить наличие -1
                                            {
                                                double temp = Double.valueOf(cs.getString(cs
                                                        .getColumnIndexOrThrow("product_left")));
                                                temp = temp - 1;
                                                dbconnectorProduct.updateproduct(Long.valueOf(productId),
                                                        String.valueOf(temp));
                                                dbconnectorCheckExchangeTovar.insertCheckExchangeTovar(String.valueOf(tempCheckExchangeId), productId, "", "", "1" , "false", String.valueOf(checkTovar.PriceSkidka), (checkLog.Date.getMillis()/1000)*1000);

                                            }
                                        }
                                        } finally {
                                        cs.close();
                                        }
                                     }
                                 }
                                 else{
                                     if (isBack.equals("true")){//возврат
                                         // Only the first row of a check writes a log, with its
                                         // second flag set to "true" for a return; rows that
                                         // continue the check add items to that log.
                                         if (isNeedToCreateNewCheck){
                                             Log.d("CHECK BACK", "CHECK BACK НЕТ ЛОГА " + String.valueOf(tempIterhahaha) + " currentCheckID: " + currentCheckID);
                                             dbconnectorCheckLog.insertCheckLog("false", "true", (checkLog.Date.getMillis()/1000)*1000, checkLog.TypePay, "-", 0);
                                         }
                                         else{
                                             Log.d("CHECK BACK", "CHECK BACK ЕСТЬ ЛОГ " + String.valueOf(tempIterhahaha) + " currentCheckID: " + currentCheckID);
                                         }
                                         // Read after the optional insert, so it is either the log
                                         // just written or, for a continuing check, the latest row
                                         // in the check log table.
                                         tempCheckId = dbconnectorCheckLog.getLastIDNew();
                                         cs = dbconnectorProduct.getOneproduct(Long.valueOf(productId));
                                         try {
                                         // If the product row cannot be read, no stock change and
                                         // no item are written, but a log inserted above stays in
                                         // place.
                                         if (cs.moveToFirst())
                                         {
                                             double temp = Double.valueOf(cs.getString(cs
                                                     .getColumnIndexOrThrow("product_left")));
                                             temp = temp + 1;
                                             // Check items record quantity "1", both the
                                             // discounted and the original price, and the row's
                                             // timestamp, so each spreadsheet row stands for
                                             // exactly one unit.
                                             dbconnectorProduct.updateproduct(Long.valueOf(productId),
                                                     String.valueOf(temp));
                                             //вернуть. изменить наличие +1
                                             dbconnectorCheckTovar.insertCheckTovar(String.valueOf(tempCheckId), productId, "-1", "-1", "1", String.valueOf(checkTovar.PriceSkidka), String.valueOf(product.PrimalPrice), (checkLog.Date.getMillis()/1000)*1000);

                                         }
                                    } finally {
                                    cs.close();
                                    }
                                     }
                                     else{//продажа
                                         if (isNeedToCreateNewCheck){
                                        	 Log.d("CHECK", "CHECK НЕТ ЛОГА " + String.valueOf(tempIterhahaha) + " currentCheckID: " + currentCheckID);
                                         	// Same as the return path, but the new log's second
                                         	// flag is "false".
                                         	dbconnectorCheckLog.insertCheckLog("false", "false", (checkLog.Date.getMillis()/1000)*1000, checkLog.TypePay, "-", 0);
                                         }
                                         else{
                                        	 Log.d("CHECK", "CHECK ЕСТЬ ЛОГ " + String.valueOf(tempIterhahaha) + " currentCheckID: " + currentCheckID);
                                         }
                                             tempCheckId = dbconnectorCheckLog.getLastIDNew();
                                             cs = dbconnectorProduct.getOneproduct(Long.valueOf(productId));
                                             try {
                                             if (cs.moveToFirst())
                                             {
                                                 double temp = Double.valueOf(cs.getString(cs
                                                         .getColumnIndexOrThrow("product_left")));
                                                 // The decremented value is written whatever its
                                                 // sign; for example, 0.0 becomes -1.0.
                                                 temp = temp - 1;
                                                 dbconnectorProduct.updateproduct(Long.valueOf(productId),
                                                         String.valueOf(temp));
                                                 dbconnectorCheckTovar.insertCheckTovar(String.valueOf(tempCheckId), productId, "-1", "-1", "1", String.valueOf(checkTovar.PriceSkidka), String.valueOf(product.PrimalPrice), (checkLog.Date.getMillis()/1000)*1000);
                                               //продажа
                                             }
                                            } finally {
                                            cs.close();
                                            }
                                     }

                                 }
                             }
                             // Ends the cell loop once column 10 has been handled, so any later
                             // cells in the row are ignored.
                             break;
			        	}
			        			        				        	
                        
			        	i++;
			        	
			        	
			        }
	       
			        Log.d("MY_PROGRESS", "ROW "+String.valueOf(tempIterhahaha));

					// Publishes the zero-based index of the row just processed; onProgressUpdate
					// applies it on the UI thread.
					publishProgress(tempIterhahaha);
					tempIterhahaha++;
			        
				         
			        }
			 
			 
		
			 ((Activity)context).runOnUiThread(new Runnable() {
				 public void run() {
					 // Posted from the background thread once the loop ends, before onPostExecute
					 // shows its own message.
					 Toast.makeText(context, "Done", Toast.LENGTH_LONG).show();
				 }
			 });
		
		Log.d("MY_PROGRESS", "Продажи загружены");
		} catch (Exception e) {
			isFailed = true;
			e.printStackTrace();
		}
					return null;
		}    
		
		 @Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
				// Runs on the UI thread; values[0] is the row index published by doInBackground.
				pbProgress.setProgress(values[0]);
		}        
		           
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// Runs on the UI thread after doInBackground returns. A failure after some rows
				// were written still shows only the error text.
				if (isFailed) {
					Toast.makeText(context, "Ошибка загрузки продаж", Toast.LENGTH_LONG).show();
					tvProgress.setText("Ошибка");
				} else {
					Toast.makeText(context, "Продажи загружены", Toast.LENGTH_LONG).show();
					tvProgress.setText("Готово");
				}
			}		  
		   }
