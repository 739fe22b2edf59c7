/*
 * Exports lists of sales, stock, inventory, order, check, income and cash records to binary .xls
 * workbooks on external storage through Apache POI HSSF, and reads one check workbook back into
 * the check tables. Each save method follows one path: a demo account gets a dialog and an early
 * true, then the storage state is checked, and a one-sheet workbook is built with a styled header
 * at row 0 and one data row per list element. Column widths are then set, a per-report folder
 * under SDCardManager.GetSDFolder() is created when missing, and the workbook is written there.
 * The check import groups consecutive rows with the same check id under one check-log record and
 * adds a goods line per row, while product, income and sales imports are handed to background
 * tasks. The date helpers build Joda DateTime values from digit strings or from a date plus a
 * time.
 */
package com.norriria.mobilecommerce.helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norriria.mobilecommerce.R;
import com.norriria.mobilecommerce.data.CheckExchangeLogData;
import com.norriria.mobilecommerce.data.CheckLogData;
import com.norriria.mobilecommerce.data.CheckTovarData;
import com.norriria.mobilecommerce.data.ExcelDataCheck;
import com.norriria.mobilecommerce.data.ExcelDataTovar;
import com.norriria.mobilecommerce.data.InventoryLogData;
import com.norriria.mobilecommerce.data.InventoryTovarData;
import com.norriria.mobilecommerce.data.MovedCashData;
import com.norriria.mobilecommerce.data.OrderLogData;
import com.norriria.mobilecommerce.data.OrderTovarData;
import com.norriria.mobilecommerce.data.OstatokWithoutNullData;
import com.norriria.mobilecommerce.data.PrihodData;
import com.norriria.mobilecommerce.data.PrihodTovarData;
import com.norriria.mobilecommerce.data.ReportData;
import com.norriria.mobilecommerce.data.ReportSoldGoodsData;
import com.norriria.mobilecommerce.data.StatementData;
import com.norriria.mobilecommerce.db.DatabaseConnectorCheckLog;
import com.norriria.mobilecommerce.db.DatabaseConnectorCheckTovar;
import com.norriria.mobilecommerce.db.DatabaseConnectorProduct;
import com.norriria.mobilecommerce.db.DatabaseConnectorUserData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.joda.time.DateTime;

/**
 * Every SimpleDateFormat below is created without a Locale, so formatting and parsing follow the
 * device default; the annotation only silences the lint warning about that, here for the class and
 * again on readExcelFileChecks.
 */
@SuppressLint("SimpleDateFormat")
public class ExcelHelper {

    /**
     * Tag for the storage-state errors only; messages from the write attempts go under the
     * separate tag "FileUtils", so filter on both when tracing an export.
     */
    static String TAG = "ExelLog";

    /**
     * Exports a sales report of ReportData rows in five columns: running number, name, count,
     * discounted unit price and discounted sum. Returns true when the workbook was written, and
     * also for a demo account, where nothing is written; returns false when external storage is
     * not mounted writable or the write threw.
     */
    public static boolean saveRealFile(Context context, ArrayList<ReportData> reportList, long dateFrom, long dateTo) {

        // A fresh connector is made per call and only its isDemo answer is used.
        DatabaseConnectorUserData dbUserData = new DatabaseConnectorUserData();

        // The demo check comes before the storage check, so a demo account gets the dialog even
        // when storage is missing.
        boolean isDemo = dbUserData.isDemo(context);

        if (isDemo) {
            // The dialog is shown from the calling thread, so this method must run on the UI
            // thread with an Activity as context, since the dialog's buy button casts it.
            showDemoDialog(context);
            // True here only means the demo path ended normally; no file exists, so a caller that
            // reacts to true with a success message shows it for demo accounts too.
            return true;
        }

        // Stays false on every path except a completed wb.write, so both the storage branch and
        // every caught exception return false.
        boolean success = false;
        // MEDIA_MOUNTED and MEDIA_MOUNTED_READ_ONLY are distinct states, so a storage state of
        // MEDIA_MOUNTED already makes the read-only test pass.
        if (isExternalStorageAvailable() && !isExternalStorageReadOnly()) {
            // HSSFWorkbook produces the binary .xls format, which matches the extension used for
            // the file name and limits a sheet to 65536 rows and 256 columns.
            Workbook wb = new HSSFWorkbook();
            // Setup cell header style
            CellStyle csHeader = wb.createCellStyle();
            // The fill colour is a palette index; it is drawn only because the solid-foreground
            // pattern is set next, without which the header stays unfilled.
            csHeader.setFillForegroundColor((short) 50);
            csHeader.setFillPattern(CellStyle.SOLID_FOREGROUND);
            // Each style is created once per workbook and shared by every cell that uses it,
            // because HSSF allows only about four thousand cell styles in one workbook.
            csHeader.setAlignment(CellStyle.ALIGN_CENTER);

            // setup cell style
            CellStyle csCell = wb.createCellStyle();
            // All data cells share this right-aligned style, text cells such as names included, so
            // every data column reads right-aligned.
            csCell.setAlignment(CellStyle.ALIGN_RIGHT);

            // setup simple date format
            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");

            // create sheet
            Sheet sheet1 = wb.createSheet("Selling " + sdf.format(Utils.getDateBeginDay(new Date(dateFrom))) + "~" + sdf.format(Utils.getDateEndDay(new Date(dateTo))));

            // write header
            Row row = sheet1.createRow((short) 0);
            // Row 0 holds the headers and the data loop starts at row 1, so header and data column
            // indexes must change together when a column is added or moved. The sheet name,
            // "Selling " plus two ten-character dates and a tilde, is 29 characters, inside
            // Excel's 31-character sheet-name limit.
            Cell c = row.createCell((short) 0);
            c.setCellValue("№");
            c.setCellStyle(csHeader);

            c = row.createCell((short) 1);
            c.setCellValue("Наименование");
            c.setCellStyle(csHeader);

            c = row.createCell((short) 2);
            c.setCellValue("Количество");
            c.setCellStyle(csHeader);

            c = row.createCell((short) 3);
            c.setCellValue("Цена за единицу");
            c.setCellStyle(csHeader);

            c = row.createCell((short) 4);
            c.setCellValue("Сумма");
            c.setCellStyle(csHeader);

            // write data
            for (int j = 0; j < reportList.size(); j++) {
                // Data row j sits at sheet row j + 1 because row 0 is the header: the first
                // element (j = 0) lands in row 1 and its number cell reads "1".
                Row dataRow = sheet1.createRow((short) (j + 1));

                c = dataRow.createCell((short) 0);
                // The running number goes in as text through String.valueOf, so Excel sorts this
                // column as text, with "10" before "2".
                c.setCellValue(String.valueOf((j + 1)));
                c.setCellStyle(csCell);

                c = dataRow.createCell((short) 1);
                c.setCellValue(reportList.get(j).NameTovar);
                c.setCellStyle(csCell);

                c = dataRow.createCell((short) 2);
                // Count and SumSkidka go straight to setCellValue, so their cell type follows the
                // field's declared type, while the unit price next is forced to text.
                c.setCellValue(reportList.get(j).Count);
                c.setCellStyle(csCell);

                c = dataRow.createCell((short) 3);
                // String.valueOf turns PriceSkidka into a text cell; a double 12.5 appears as
                // "12.5" and is not a number to Excel formulas.
                c.setCellValue(String.valueOf(reportList.get(j).PriceSkidka));
                c.setCellStyle(csCell);

                c = dataRow.createCell((short) 4);
                c.setCellValue(reportList.get(j).SumSkidka);
                c.setCellStyle(csCell);
            }

            // Widths are in 1/256 of a character: 1500 gives about 5.9 characters for the number
            // column and 7500 about 29 for the name column.
            sheet1.setColumnWidth(0, 1500);
            sheet1.setColumnWidth(1, 7500);
            sheet1.setColumnWidth(2, 2250);
            sheet1.setColumnWidth(3, 2250);
            sheet1.setColumnWidth(4, 2250);

            // Create a path where we will place our List of objects on external storage
            File file = new File(SDCardManager.GetSDFolder() + "/" + "Отчёты проданных товаров" + "/");
            // check if directory exists or not
            if (!file.exists()) {
                // create directory
                file.mkdirs();
            }
            // The folder above is made with mkdirs only when missing; if it cannot be created, the
            // FileOutputStream below throws FileNotFoundException, which is caught as IOException.
            // The file name carries the same start and end days as the sheet, so a second export
            // of the same range replaces the earlier file.
            file = new File(file.getAbsolutePath(),
                    "Отчёт проданных товаров " + sdf.format(Utils.getDateBeginDay(new Date(dateFrom))) + "~" + sdf.format(Utils.getDateEndDay(new Date(dateTo))) + ".xls");

            // Declared outside the try so the finally block can close it; it stays null when the
            // constructor throws.
            FileOutputStream os = null;

            try {
                // Opening the stream truncates any existing file of that name before the workbook
                // is written.
                os = new FileOutputStream(file);

                // wb.write serialises the whole workbook in one call, so every row and width must
                // be in place before this point.
                wb.write(os);
                Log.w("FileUtils", "Writing file" + file);
                // Set only after write returns, so a write that throws part way keeps the result
                // false.
                success = true;
            } catch (IOException e) {
                // IOException covers both a failed open, such as a missing folder or no
                // permission, and a failed write; it is logged at warn level and swallowed, and
                // the method returns false.
                Log.w("FileUtils", "Error writing " + file, e);
            } catch (Exception e) {
                // Runtime failures during serialisation are also swallowed, so this method reports
                // failure through its return value rather than by throwing.
                Log.w("FileUtils", "Failed to save file", e);
            } finally {
                // Close errors are ignored; os is null when the constructor threw, which the null
                // check covers.
                try {
                    if (null != os)
                        os.close();
                } catch (Exception ex) {
                }
            }

            // The toast follows the write attempt whatever its outcome, so it appears even when
            // success is false. Its path comes from the sold_goods_reports string resource while
            // the folder written is a literal, so the message points to the real place only while
            // the two texts agree.
            Toast toast = Toast.makeText(context, context.getString(R.string.crete_inventory_fragment_file_successfully_saved_in) + " " + SDCardManager.GetSDFolder() + "/" + context.getString(R.string.sold_goods_reports) + "/", Toast.LENGTH_LONG);
            // Puts the toast at the bottom with offsets of 25 px across and 100 px up.
            toast.setGravity(Gravity.BOTTOM, 25, 100);
            toast.show();
        } else {
            // This branch gives the user no message; the caller sees only the false result.
            Log.e(TAG, "Storage not available or read only");
        }

        // True after a completed write, false otherwise; the demo path already returned true.
        return success;
    }

    /**
     * Same export as saveRealFile but for ReportSoldGoodsData, with a sixth column for remaining
     * stock (Ostatok) and the price header reading just "Цена". It writes to the same folder under
     * the same file name for the same date range, so exporting both reports for one range keeps
     * only whichever ran last.
     */
    public static boolean saveSoldGoodsFile(Context context, ArrayList<ReportSoldGoodsData> reportList, long dateFrom, long dateTo) {

        DatabaseConnectorUserData dbUserData = new DatabaseConnectorUserData();

        // Demo accounts stop here with the dialog and a true result, as in every export in this
        // class.
        boolean isDemo = dbUserData.isDemo(context);

        if (isDemo) {
            showDemoDialog(context);
            return true;
        }

        boolean success = false;
        // Same writable-storage test as the other exports; a failed test falls to the log-only
        // else branch and returns false.
        if (isExternalStorageAvailable() && !isExternalStorageReadOnly()) {
            Workbook wb = new HSSFWorkbook();
            // Setup cell header style
            CellStyle csHeader = wb.createCellStyle();
            // Header and data styles are set up exactly as in saveRealFile, one instance of each
            // per workbook.
            csHeader.setFillForegroundColor((short) 50);
            csHeader.setFillPattern(CellStyle.SOLID_FOREGROUND);
            csHeader.setAlignment(CellStyle.ALIGN_CENTER);

            // setup cell style
            CellStyle csCell = wb.createCellStyle();
            csCell.setAlignment(CellStyle.ALIGN_RIGHT);

            // setup simple date format
            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");

            // create sheet
            Sheet sheet1 = wb.createSheet("Selling " + sdf.format(Utils.getDateBeginDay(new Date(dateFrom))) + "~" + sdf.format(Utils.getDateEndDay(new Date(dateTo))));

            // write header
            Row row = sheet1.createRow((short) 0);
            Cell c = row.createCell((short) 0);
            c.setCellValue("№");
            c.setCellStyle(csHeader);

            c = row.createCell((short) 1);
            c.setCellValue("Наименование");
            c.setCellStyle(csHeader);

            c = row.createCell((short) 2);
            c.setCellValue("Количество");
            c.setCellStyle(csHeader);

            c = row.createCell((short) 3);
            c.setCellValue("Цена");
            c.setCellStyle(csHeader);

            c = row.createCell((short) 4);
            c.setCellValue("Сумма");
            c.setCellStyle(csHeader);

            // Column 5 is the one header beyond the saveRealFile layout; the loop fills it from
            // Ostatok.
            c = row.createCell((short) 5);
            c.setCellValue("Остаток");
            c.setCellStyle(csHeader);

            // write data
            for (int j = 0; j < reportList.size(); j++) {
                // As in every export here, data row j goes to sheet row j + 1, below the header.
                Row dataRow = sheet1.createRow((short) (j + 1));

                c = dataRow.createCell((short) 0);
                c.setCellValue(String.valueOf((j + 1)));
                c.setCellStyle(csCell);

                c = dataRow.createCell((short) 1);
                c.setCellValue(reportList.get(j).NameTovar);
                c.setCellStyle(csCell);

                c = dataRow.createCell((short) 2);
                c.setCellValue(reportList.get(j).Count);
                c.setCellStyle(csCell);

                c = dataRow.createCell((short) 3);
                // Price goes in as text through String.valueOf, unlike Count, SumSkidka and
                // Ostatok, which go straight to setCellValue.
                c.setCellValue(String.valueOf(reportList.get(j).PriceSkidka));
                c.setCellStyle(csCell);

                c = dataRow.createCell((short) 4);
                c.setCellValue(reportList.get(j).SumSkidka);
                c.setCellStyle(csCell);

                c = dataRow.createCell((short) 5);
                // Remaining stock takes the cell type chosen by the field's declared type.
                c.setCellValue(reportList.get(j).Ostatok);
                c.setCellStyle(csCell);
            }

            sheet1.setColumnWidth(0, 1500);
            sheet1.setColumnWidth(1, 7500);
            // The count column is 2700 wide here, about 10.5 characters, against 2250 in
            // saveRealFile.
            sheet1.setColumnWidth(2, 2700);
            sheet1.setColumnWidth(3, 2250);
            sheet1.setColumnWidth(4, 2250);
            sheet1.setColumnWidth(5, 2250);

            // Create a path where we will place our List of objects on external storage
            File file = new File(SDCardManager.GetSDFolder() + "/" + "Отчёты проданных товаров" + "/");
            // check if directory exists or not
            if (!file.exists()) {
                // create directory
                file.mkdirs();
            }
            // Folder and file name are identical to saveRealFile's for the same dates, so the two
            // exports overwrite each other.
            file = new File(file.getAbsolutePath(),
                    "Отчёт проданных товаров " + sdf.format(Utils.getDateBeginDay(new Date(dateFrom))) + "~" + sdf.format(Utils.getDateEndDay(new Date(dateTo))) + ".xls");

            FileOutputStream os = null;

            try {
                os = new FileOutputStream(file);
                wb.write(os);
                Log.w("FileUtils", "Writing file" + file);
                // The only place success turns true.
                success = true;
            } catch (IOException e) {
                Log.w("FileUtils", "Error writing " + file, e);
            } catch (Exception e) {
                Log.w("FileUtils", "Failed to save file", e);
            } finally {
                try {
                    if (null != os)
                        os.close();
                } catch (Exception ex) {
                }
            }

            // The toast text reuses the sold_goods_reports resource, as saveRealFile does, and is
            // shown after the write attempt whether it succeeded or not.
            Toast toast = Toast.makeText(context, context.getString(R.string.crete_inventory_fragment_file_successfully_saved_in) + " " + SDCardManager.GetSDFolder() + "/" + context.getString(R.string.sold_goods_reports) + "/", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.BOTTOM, 25, 100);
            toast.show();
        } else {
            Log.e(TAG, "Storage not available or read only");
        }

        return success;
    }

    /**
     * Extended sales export: the saveRealFile columns with two characteristics (TTH1, TTH2)
     * inserted after the name, so count, unit price and sum move to columns 4 to 6. No toast
     * follows the write; the caller learns the outcome only from the returned flag, which is true
     * for a completed write or for a demo account.
     */
    public static boolean saveRealExtFile(Context context, ArrayList<ReportData> reportList, long dateFrom, long dateTo) {

        DatabaseConnectorUserData dbUserData = new DatabaseConnectorUserData();

        // Demo handling matches the other exports: dialog, no file, result true.
        boolean isDemo = dbUserData.isDemo(context);

        if (isDemo) {
            showDemoDialog(context);
            return true;
        }

        boolean success = false;
        // Storage test as elsewhere; everything down to the write happens only when it passes.
        if (isExternalStorageAvailable() && !isExternalStorageReadOnly()) {
            Workbook wb = new HSSFWorkbook();
            // Setup cell header style
            CellStyle csHeader = wb.createCellStyle();
            csHeader.setFillForegroundColor((short) 50);
            csHeader.setFillPattern(CellStyle.SOLID_FOREGROUND);
            csHeader.setAlignment(CellStyle.ALIGN_CENTER);

            // setup cell style
            CellStyle csCell = wb.createCellStyle();
            csCell.setAlignment(CellStyle.ALIGN_RIGHT);

            // setup simple date format
            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");

            // create sheet
            Sheet sheet1 = wb.createSheet("SellingExt " + sdf.format(Utils.getDateBeginDay(new Date(dateFrom))) + "~" + sdf.format(Utils.getDateEndDay(new Date(dateTo))));

            // write header
            Row row = sheet1.createRow((short) 0);
            Cell c = row.createCell((short) 0);
            c.setCellValue("№");
            c.setCellStyle(csHeader);

            c = row.createCell((short) 1);
            c.setCellValue("Наименование");
            c.setCellStyle(csHeader);

            c = row.createCell((short) 2);
            // Columns 2 and 3 hold the characteristics; every later header index is two higher
            // than in saveRealFile, and the data loop follows the same shift.
            c.setCellValue("Хар-ка 1");
            c.setCellStyle(csHeader);

            c = row.createCell((short) 3);
            c.setCellValue("Хар-ка 2");
            c.setCellStyle(csHeader);

            c = row.createCell((short) 4);
            c.setCellValue("Количество");
            c.setCellStyle(csHeader);

            c = row.createCell((short) 5);
            c.setCellValue("Цена за единицу");
            c.setCellStyle(csHeader);

            c = row.createCell((short) 6);
            c.setCellValue("Сумма");
            c.setCellStyle(csHeader);

            // write data
            for (int j = 0; j < reportList.size(); j++) {
                Row dataRow = sheet1.createRow((short) (j + 1));

                c = dataRow.createCell((short) 0);
                c.setCellValue(String.valueOf((j + 1)));
                c.setCellStyle(csCell);

                c = dataRow.createCell((short) 1);
                c.setCellValue(reportList.get(j).NameTovar);
                c.setCellStyle(csCell);

                c = dataRow.createCell((short) 2);
                // TTH1 and TTH2 are copied from each ReportData element unchanged.
                c.setCellValue(reportList.get(j).TTH1);
                c.setCellStyle(csCell);

                c = dataRow.createCell((short) 3);
                c.setCellValue(reportList.get(j).TTH2);
                c.setCellStyle(csCell);

                c = dataRow.createCell((short) 4);
                c.setCellValue(reportList.get(j).Count);
                c.setCellStyle(csCell);

                c = dataRow.createCell((short) 5);
                // The unit price stays a text cell through String.valueOf, now in column 5.
                c.setCellValue(String.valueOf(reportList.get(j).PriceSkidka));
                c.setCellStyle(csCell);

                c = dataRow.createCell((short) 6);
                c.setCellValue(reportList.get(j).SumSkidka);
                c.setCellStyle(csCell);
            }

            sheet1.setColumnWidth(0, 1500);
            sheet1.setColumnWidth(1, 7500);
            // Characteristic columns get 3750 each, about 14.6 characters.
            sheet1.setColumnWidth(2, 3750);
            sheet1.setColumnWidth(3, 3750);
            sheet1.setColumnWidth(4, 2250);
            sheet1.setColumnWidth(5, 2250);
            sheet1.setColumnWidth(6, 2250);

            // Create a path where we will place our List of objects on external storage
            File file = new File(SDCardManager.GetSDFolder() + "/" + "Отчёты проданных товаров" + "/");
            // check if directory exists or not
            if (!file.exists()) {
                // create directory
                file.mkdirs();
            }
            // The fixed word is joined to the start date with no space between them, so the date
            // follows "расширенный" directly; the sheet uses the "SellingExt " prefix.
            file = new File(file.getAbsolutePath(),
                    "Отчёт проданных товаров расширенный" + sdf.format(Utils.getDateBeginDay(new Date(dateFrom))) + "~" + sdf.format(Utils.getDateEndDay(new Date(dateTo))) + ".xls");

            FileOutputStream os = null;

            try {
                os = new FileOutputStream(file);

                wb.write(os);
                Log.w("FileUtils", "Writing file" + file);
                // No toast follows this method's write, and the else branch below likewise only
                // logs.
                success = true;
            } catch (IOException e) {
                Log.w("FileUtils", "Error writing " + file, e);
            } catch (Exception e) {
                Log.w("FileUtils", "Failed to save file", e);
            } finally {
                try {
                    if (null != os)
                        os.close();
                } catch (Exception ex) {
                }
            }
        } else {
            Log.e(TAG, "Storage not available or read only");
        }

        // True for a completed write, false for unavailable storage or a caught exception.
        return success;
    }

    /**
     * Extended sold-goods export in eight columns: number, name, two characteristics, count,
     * price, sum and remaining stock. It shares folder and file name with saveRealExtFile for the
     * same range, so whichever runs last replaces the other's file; unlike saveRealExtFile it ends
     * with a toast.
     */
    public static boolean saveSoldGoodsExtFile(Context context, ArrayList<ReportSoldGoodsData> reportList, long dateFrom, long dateTo) {

        DatabaseConnectorUserData dbUserData = new DatabaseConnectorUserData();

        boolean isDemo = dbUserData.isDemo(context);

        if (isDemo) {
            showDemoDialog(context);
            return true;
        }

        boolean success = false;
        if (isExternalStorageAvailable() && !isExternalStorageReadOnly()) {
            Workbook wb = new HSSFWorkbook();
            // Setup cell header style
            CellStyle csHeader = wb.createCellStyle();
            csHeader.setFillForegroundColor((short) 50);
            csHeader.setFillPattern(CellStyle.SOLID_FOREGROUND);
            csHeader.setAlignment(CellStyle.ALIGN_CENTER);

            // setup cell style
            CellStyle csCell = wb.createCellStyle();
            csCell.setAlignment(CellStyle.ALIGN_RIGHT);

            // setup simple date format
            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");

            // create sheet
            Sheet sheet1 = wb.createSheet("SellingExt " + sdf.format(Utils.getDateBeginDay(new Date(dateFrom))) + "~" + sdf.format(Utils.getDateEndDay(new Date(dateTo))));

            // write header
            Row row = sheet1.createRow((short) 0);
            Cell c = row.createCell((short) 0);
            c.setCellValue("№");
            c.setCellStyle(csHeader);

            c = row.createCell((short) 1);
            c.setCellValue("Наименование");
            c.setCellStyle(csHeader);

            c = row.createCell((short) 2);
            c.setCellValue("Хар-ка 1");
            c.setCellStyle(csHeader);

            c = row.createCell((short) 3);
            c.setCellValue("Хар-ка 2");
            c.setCellStyle(csHeader);

            c = row.createCell((short) 4);
            c.setCellValue("Количество");
            c.setCellStyle(csHeader);

            c = row.createCell((short) 5);
            c.setCellValue("Цена");
            c.setCellStyle(csHeader);

            c = row.createCell((short) 6);
            c.setCellValue("Сумма");
            c.setCellStyle(csHeader);

            // Column 7 carries remaining stock, the extra column over saveRealExtFile.
            c = row.createCell((short) 7);
            c.setCellValue("Остаток");
            c.setCellStyle(csHeader);

            // write data
            for (int j = 0; j < reportList.size(); j++) {
                Row dataRow = sheet1.createRow((short) (j + 1));

                c = dataRow.createCell((short) 0);
                c.setCellValue(String.valueOf((j + 1)));
                c.setCellStyle(csCell);

                c = dataRow.createCell((short) 1);
                c.setCellValue(reportList.get(j).NameTovar);
                c.setCellStyle(csCell);

                c = dataRow.createCell((short) 2);
                c.setCellValue(reportList.get(j).TTH1);
                c.setCellStyle(csCell);

                c = dataRow.createCell((short) 3);
                c.setCellValue(reportList.get(j).TTH2);
                c.setCellStyle(csCell);

                c = dataRow.createCell((short) 4);
                c.setCellValue(reportList.get(j).Count);
                c.setCellStyle(csCell);

                c = dataRow.createCell((short) 5);
                c.setCellValue(String.valueOf(reportList.get(j).PriceSkidka));
                c.setCellStyle(csCell);

                c = dataRow.createCell((short) 6);
                c.setCellValue(reportList.get(j).SumSkidka);
                c.setCellStyle(csCell);

                c = dataRow.createCell((short) 7);
                // Ostatok fills the last column with the cell type of its field.
                c.setCellValue(reportList.get(j).Ostatok);
                c.setCellStyle(csCell);
            }

            sheet1.setColumnWidth(0, 1500);
            sheet1.setColumnWidth(1, 7500);
            sheet1.setColumnWidth(2, 3750);
            sheet1.setColumnWidth(3, 3750);
            // The count column is widened to 2700 here, as in saveSoldGoodsFile.
            sheet1.setColumnWidth(4, 2700);
            sheet1.setColumnWidth(5, 2250);
            sheet1.setColumnWidth(6, 2250);
            sheet1.setColumnWidth(7, 2250);

            // Create a path where we will place our List of objects on external storage
            File file = new File(SDCardManager.GetSDFolder() + "/" + "Отчёты проданных товаров" + "/");
            // check if directory exists or not
            if (!file.exists()) {
                // create directory
                file.mkdirs();
            }
            // Same name as saveRealExtFile's, with the date joined directly after the word.
            file = new File(file.getAbsolutePath(),
                    "Отчёт проданных товаров расширенный" + sdf.format(Utils.getDateBeginDay(new Date(dateFrom))) + "~" + sdf.format(Utils.getDateEndDay(new Date(dateTo))) + ".xls");

            FileOutputStream os = null;

            try {
                os = new FileOutputStream(file);

                wb.write(os);
                Log.w("FileUtils", "Writing file" + file);
                success = true;
            } catch (IOException e) {
                Log.w("FileUtils", "Error writing " + file, e);
            } catch (Exception e) {
                Log.w("FileUtils", "Failed to save file", e);
            } finally {
                try {
                    if (null != os)
                        os.close();
                } catch (Exception ex) {
                }
            }

            // Toast path text again comes from sold_goods_reports, shown once the write attempt
            // ends.
            Toast toast = Toast.makeText(context, context.getString(R.string.crete_inventory_fragment_file_successfully_saved_in) + " " + SDCardManager.GetSDFolder() + "/" + context.getString(R.string.sold_goods_reports) + "/", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.BOTTOM, 25, 100);
            toast.show();
        } else {
            Log.e(TAG, "Storage not available or read only");
        }

        return success;
    }

    /**
     * Exports stock on hand from OstatokWithoutNullData as number, name, count, unit price and sum
     * for the single date dateTo. Only the end date is used: it names both the sheet ("Ostatki "
     * plus one day) and the file, so a repeat export on the same day overwrites the earlier one.
     */
    public static boolean saveOstFile(Context context, ArrayList<OstatokWithoutNullData> reportList, long dateTo) {

        DatabaseConnectorUserData dbUserData = new DatabaseConnectorUserData();

        boolean isDemo = dbUserData.isDemo(context);

        if (isDemo) {
            showDemoDialog(context);
            return true;
        }

        boolean success = false;
        if (isExternalStorageAvailable() && !isExternalStorageReadOnly()) {
            Workbook wb = new HSSFWorkbook();
            // Setup cell header style
            CellStyle csHeader = wb.createCellStyle();
            csHeader.setFillForegroundColor((short) 50);
            csHeader.setFillPattern(CellStyle.SOLID_FOREGROUND);
            csHeader.setAlignment(CellStyle.ALIGN_CENTER);

            // setup cell style
            CellStyle csCell = wb.createCellStyle();
            csCell.setAlignment(CellStyle.ALIGN_RIGHT);

            // setup simple date format
            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");

            // create sheet
            Sheet sheet1 = wb.createSheet("Ostatki " + sdf.format(Utils.getDateEndDay(new Date(dateTo))));

            // write header
            Row row = sheet1.createRow((short) 0);
            // Header layout matches saveRealFile's five columns, but the data comes from the Price
            // and Sum fields rather than discounted ones.
            Cell c = row.createCell((short) 0);
            c.setCellValue("№");
            c.setCellStyle(csHeader);

            c = row.createCell((short) 1);
            c.setCellValue("Наименование");
            c.setCellStyle(csHeader);

            c = row.createCell((short) 2);
            c.setCellValue("Количество");
            c.setCellStyle(csHeader);

            c = row.createCell((short) 3);
            c.setCellValue("Цена за единицу");
            c.setCellStyle(csHeader);

            c = row.createCell((short) 4);
            c.setCellValue("Сумма");
            c.setCellStyle(csHeader);

            // write data
            for (int j = 0; j < reportList.size(); j++) {
                Row dataRow = sheet1.createRow((short) (j + 1));

                c = dataRow.createCell((short) 0);
                c.setCellValue(String.valueOf((j + 1)));
                c.setCellStyle(csCell);

                c = dataRow.createCell((short) 1);
                c.setCellValue(reportList.get(j).NameTovar);
                c.setCellStyle(csCell);

                c = dataRow.createCell((short) 2);
                c.setCellValue(reportList.get(j).Count);
                c.setCellStyle(csCell);

                c = dataRow.createCell((short) 3);
                // Unit price is text through String.valueOf; Count and Sum keep their field-driven
                // cell types.
                c.setCellValue(String.valueOf(reportList.get(j).Price));
                c.setCellStyle(csCell);

                c = dataRow.createCell((short) 4);
                c.setCellValue(reportList.get(j).Sum);
                c.setCellStyle(csCell);
            }

            sheet1.setColumnWidth(0, 1500);
            sheet1.setColumnWidth(1, 7500);
            // Widths differ slightly from the sales export: 2850 for count and 2700 for price.
            sheet1.setColumnWidth(2, 2850);
            sheet1.setColumnWidth(3, 2700);
            sheet1.setColumnWidth(4, 2250);

            // Create a path where we will place our List of objects on external storage
            File file = new File(SDCardManager.GetSDFolder() + "/" + "Отчёты остатков без нулевых" + "/");
            // check if directory exists or not
            if (!file.exists()) {
                // create directory
                file.mkdirs();
            }
            // The file lands in its own folder for stock reports; Utils.getDateEndDay is applied
            // before formatting and only the day part reaches the name.
            file = new File(file.getAbsolutePath(),
                    "Отчёт остатков без нулевых " + sdf.format(Utils.getDateEndDay(new Date(dateTo))) + ".xls");

            FileOutputStream os = null;

            try {
                os = new FileOutputStream(file);

                wb.write(os);
                Log.w("FileUtils", "Writing file" + file);
                success = true;
            } catch (IOException e) {
                Log.w("FileUtils", "Error writing " + file, e);
            } catch (Exception e) {
                Log.w("FileUtils", "Failed to save file", e);
            } finally {
                try {
                    if (null != os)
                        os.close();
                } catch (Exception ex) {
                }
            }

            // The toast path uses the remainings_reports_without_null resource, which has to match
            // the literal folder name above for the message to point to the right place.
            Toast toast = Toast.makeText(context, context.getString(R.string.crete_inventory_fragment_file_successfully_saved_in) + " " + SDCardManager.GetSDFolder() + "/" + context.getString(R.string.remainings_reports_without_null) + "/", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.BOTTOM, 25, 100);
            toast.show();
        } else {
            Log.e(TAG, "Storage not available or read only");
        }

        return success;
    }

    /**
     * Extended stock export: saveOstFile's columns with the two characteristics after the name,
     * seven columns in all, under the "OstatkiExt " sheet prefix. It shares saveOstFile's folder
     * but adds a word to the file name, so the plain and extended files for one day sit side by
     * side.
     */
    public static boolean saveOstExtFile(Context context, ArrayList<OstatokWithoutNullData> reportList, long dateTo) {

        DatabaseConnectorUserData dbUserData = new DatabaseConnectorUserData();

        boolean isDemo = dbUserData.isDemo(context);

        if (isDemo) {
            showDemoDialog(context);
            return true;
        }

        boolean success = false;
        if (isExternalStorageAvailable() && !isExternalStorageReadOnly()) {
            Workbook wb = new HSSFWorkbook();
            // Setup cell header style
            CellStyle csHeader = wb.createCellStyle();
            csHeader.setFillForegroundColor((short) 50);
            csHeader.setFillPattern(CellStyle.SOLID_FOREGROUND);
            csHeader.setAlignment(CellStyle.ALIGN_CENTER);

            // setup cell style
            CellStyle csCell = wb.createCellStyle();
            csCell.setAlignment(CellStyle.ALIGN_RIGHT);

            // setup simple date format
            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");

            // create sheet
            Sheet sheet1 = wb.createSheet("OstatkiExt " + sdf.format(Utils.getDateEndDay(new Date(dateTo))));

            // write header
            Row row = sheet1.createRow((short) 0);
            Cell c = row.createCell((short) 0);
            c.setCellValue("№");
            c.setCellStyle(csHeader);

            c = row.createCell((short) 1);
            c.setCellValue("Наименование");
            c.setCellStyle(csHeader);

            c = row.createCell((short) 2);
            c.setCellValue("Хар-ка 1");
            c.setCellStyle(csHeader);

            c = row.createCell((short) 3);
            c.setCellValue("Хар-ка 2");
            c.setCellStyle(csHeader);

            c = row.createCell((short) 4);
            c.setCellValue("Количество");
            c.setCellStyle(csHeader);

            c = row.createCell((short) 5);
            // The price header is abbreviated here to "Цена за ед.", where saveOstFile spells it
            // out.
            c.setCellValue("Цена за ед.");
            c.setCellStyle(csHeader);

            c = row.createCell((short) 6);
            c.setCellValue("Сумма");
            c.setCellStyle(csHeader);

            // write data
            for (int j = 0; j < reportList.size(); j++) {
                Row dataRow = sheet1.createRow((short) (j + 1));

                c = dataRow.createCell((short) 0);
                c.setCellValue(String.valueOf((j + 1)));
                c.setCellStyle(csCell);

                c = dataRow.createCell((short) 1);
                c.setCellValue(reportList.get(j).NameTovar);
                c.setCellStyle(csCell);

                c = dataRow.createCell((short) 2);
                // Characteristics come from the OstatokWithoutNullData element itself; no product
                // lookup is made here.
                c.setCellValue(reportList.get(j).TTH1);
                c.setCellStyle(csCell);

                c = dataRow.createCell((short) 3);
                c.setCellValue(reportList.get(j).TTH2);
                c.setCellStyle(csCell);

                c = dataRow.createCell((short) 4);
                c.setCellValue(reportList.get(j).Count);
                c.setCellStyle(csCell);

                c = dataRow.createCell((short) 5);
                // Price is text through String.valueOf, now in column 5.
                c.setCellValue(String.valueOf(reportList.get(j).Price));
                c.setCellStyle(csCell);

                c = dataRow.createCell((short) 6);
                c.setCellValue(reportList.get(j).Sum);
                c.setCellStyle(csCell);
            }

            sheet1.setColumnWidth(0, 1500);
            sheet1.setColumnWidth(1, 7500);
            sheet1.setColumnWidth(2, 3750);
            sheet1.setColumnWidth(3, 3750);
            // Count 2850 and price 2700 as in saveOstFile, two columns further right.
            sheet1.setColumnWidth(4, 2850);
            sheet1.setColumnWidth(5, 2700);
            sheet1.setColumnWidth(6, 2250);

            // Create a path where we will place our List of objects on external storage
            File file = new File(SDCardManager.GetSDFolder() + "/" + "Отчёты остатков без нулевых" + "/");
            // check if directory exists or not
            if (!file.exists()) {
                // create directory
                file.mkdirs();
            }
            // One extended stock file per day; a later export on the same day replaces it.
            file = new File(file.getAbsolutePath(),
                    "Отчёт остатков без нулевых расширенный " + sdf.format(Utils.getDateEndDay(new Date(dateTo))) + ".xls");

            FileOutputStream os = null;

            try {
                os = new FileOutputStream(file);

                wb.write(os);
                Log.w("FileUtils", "Writing file" + file);
                success = true;
            } catch (IOException e) {
                Log.w("FileUtils", "Error writing " + file, e);
            } catch (Exception e) {
                Log.w("FileUtils", "Failed to save file", e);
            } finally {
                try {
                    if (null != os)
                        os.close();
                } catch (Exception ex) {
                }
            }

            // Same toast and resource as saveOstFile, shown after the write attempt.
            Toast toast = Toast.makeText(context, context.getString(R.string.crete_inventory_fragment_file_successfully_saved_in) + " " + SDCardManager.GetSDFolder() + "/" + context.getString(R.string.remainings_reports_without_null) + "/", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.BOTTOM, 25, 100);
            toast.show();
        } else {
            Log.e(TAG, "Storage not available or read only");
        }

        return success;
    }

    /**
     * Exports an inventory count: for each InventoryTovarData the product's name, barcode and two
     * characteristics are read from the product table, then the current count, accounting count
     * and deviation are written beside them. Each element costs one product query. Returns true
     * for a completed write or a demo account.
     */
    public static boolean saveInventoryExtFile(Context context, ArrayList<InventoryTovarData> inventoryTovarDataList, long dateTo) {

        DatabaseConnectorUserData dbUserData = new DatabaseConnectorUserData();

        boolean isDemo = dbUserData.isDemo(context);

        if (isDemo) {
            showDemoDialog(context);
            return true;
        }

        boolean success = false;
        if (isExternalStorageAvailable() && !isExternalStorageReadOnly()) {
            Workbook wb = new HSSFWorkbook();
            // Setup cell header style
            CellStyle csHeader = wb.createCellStyle();
            csHeader.setFillForegroundColor((short) 50);
            csHeader.setFillPattern(CellStyle.SOLID_FOREGROUND);
            csHeader.setAlignment(CellStyle.ALIGN_CENTER);

            // setup cell style
            CellStyle csCell = wb.createCellStyle();
            csCell.setAlignment(CellStyle.ALIGN_RIGHT);

            // setup simple date format
            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");

            // create sheet
            Sheet sheet1 = wb.createSheet("InventoryExt " + sdf.format(Utils.getDateEndDay(new Date(dateTo))));

            // write header
            Row row = sheet1.createRow((short) 0);
            Cell c = row.createCell((short) 0);
            c.setCellValue("№");
            c.setCellStyle(csHeader);

            c = row.createCell((short) 1);
            c.setCellValue("Наименование");
            c.setCellStyle(csHeader);

            c = row.createCell((short) 2);
            // Barcode column, filled from product_code in the product row.
            c.setCellValue("Штрихкод");
            c.setCellStyle(csHeader);

            c = row.createCell((short) 3);
            c.setCellValue("Хар-ка 1");
            c.setCellStyle(csHeader);

            c = row.createCell((short) 4);
            c.setCellValue("Хар-ка 2");
            c.setCellStyle(csHeader);

            c = row.createCell((short) 5);
            // Columns 5 to 7 come from the inventory element itself, not from the product query.
            c.setCellValue("Текущее количество");
            c.setCellStyle(csHeader);

            c = row.createCell((short) 6);
            c.setCellValue("Учётное количество");
            c.setCellStyle(csHeader);

            c = row.createCell((short) 7);
            c.setCellValue("Отклонение");
            c.setCellStyle(csHeader);

            // One connector serves every lookup in the loop.
            DatabaseConnectorProduct dcp = new DatabaseConnectorProduct();

            // write data
            for (int i = 0; i < inventoryTovarDataList.size(); i++) {
                Row dataRow = sheet1.createRow((short) (i + 1));

                // The cursor is expected to hold one row: on an empty result moveToFirst returns
                // false and the first getString throws, and since the loop sits outside the try
                // that exception leaves this method before any file is written.
                Cursor cur = dcp.getOneproduct(Long.valueOf(inventoryTovarDataList.get(i).idTovara));
                cur.moveToFirst();

                c = dataRow.createCell((short) 0);
                c.setCellValue(String.valueOf((i + 1)));
                c.setCellStyle(csCell);

                c = dataRow.createCell((short) 1);
                // getColumnIndexOrThrow throws IllegalArgumentException when the result lacks the
                // named column, so these names must match the product table's columns.
                c.setCellValue(cur.getString(cur.getColumnIndexOrThrow("product_name")));
                c.setCellStyle(csCell);

                c = dataRow.createCell((short) 2);
                c.setCellValue(cur.getString(cur.getColumnIndexOrThrow("product_code")));
                c.setCellStyle(csCell);

                c = dataRow.createCell((short) 3);
                c.setCellValue(cur.getString(cur.getColumnIndexOrThrow("product_tthone")));
                c.setCellStyle(csCell);

                c = dataRow.createCell((short) 4);
                c.setCellValue(cur.getString(cur.getColumnIndexOrThrow("product_tthtwo")));
                c.setCellStyle(csCell);

                // The cursor is closed once the four product fields are copied; the remaining
                // cells need only the inventory element.
                cur.close();

                c = dataRow.createCell((short) 5);
                c.setCellValue(inventoryTovarDataList.get(i).currentCount);
                c.setCellStyle(csCell);

                c = dataRow.createCell((short) 6);
                // The accounting count is text through String.valueOf; the current count and
                // deviation keep their field types.
                c.setCellValue(String.valueOf(inventoryTovarDataList.get(i).accountingCount));
                c.setCellStyle(csCell);

                c = dataRow.createCell((short) 7);
                c.setCellValue(inventoryTovarDataList.get(i).deviation);
                c.setCellStyle(csCell);
            }

            sheet1.setColumnWidth(0, 1500);
            sheet1.setColumnWidth(1, 7500);
            sheet1.setColumnWidth(2, 3750);
            sheet1.setColumnWidth(3, 3750);
            sheet1.setColumnWidth(4, 3750);
            // The two count columns get 5250, about 20.5 characters, to fit their long headers.
            sheet1.setColumnWidth(5, 5250);
            sheet1.setColumnWidth(6, 5250);
            sheet1.setColumnWidth(7, 3000);

            // Create a path where we will place our List of objects on external storage
            File file = new File(SDCardManager.GetSDFolder() + "/" + "Инвентаризации" + "/");
            // check if directory exists or not
            if (!file.exists()) {
                // create directory
                file.mkdirs();
            }
            // One inventory file per day in the inventories folder; a later export of the same day
            // replaces it.
            file = new File(file.getAbsolutePath(),
                    "Инвентаризация расширенный " + sdf.format(Utils.getDateEndDay(new Date(dateTo))) + ".xls");

            FileOutputStream os = null;

            try {
                os = new FileOutputStream(file);

                wb.write(os);
                Log.w("FileUtils", "Writing file" + file);
                success = true;
            } catch (IOException e) {
                Log.w("FileUtils", "Error writing " + file, e);
            } catch (Exception e) {
                Log.w("FileUtils", "Failed to save file", e);
            } finally {
                try {
                    if (null != os)
                        os.close();
                } catch (Exception ex) {
                }
            }

            // Toast path from the crete_inventory_fragment_inventories resource, shown once the
            // write attempt ends.
            Toast toast = Toast.makeText(context, context.getString(R.string.crete_inventory_fragment_file_successfully_saved_in) + " " + SDCardManager.GetSDFolder() + "/" + context.getString(R.string.crete_inventory_fragment_inventories) + "/", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.BOTTOM, 25, 100);
            toast.show();
        } else {
            Log.e(TAG, "Storage not available or read only");
        }

        return success;
    }

    /**
     * Exports an order: like saveInventoryExtFile it fetches name, barcode and both
     * characteristics per element from the product table, then adds the required and available
     * counts. Seven columns, sheet prefix "OrderExt ", one file per day in its own folder.
     */
    public static boolean saveOrderExtFile(Context context, ArrayList<OrderTovarData> orderTovarDataList, long dateTo) {

        DatabaseConnectorUserData dbUserData = new DatabaseConnectorUserData();

        boolean isDemo = dbUserData.isDemo(context);

        if (isDemo) {
            showDemoDialog(context);
            return true;
        }

        boolean success = false;
        if (isExternalStorageAvailable() && !isExternalStorageReadOnly()) {
            Workbook wb = new HSSFWorkbook();
            // Setup cell header style
            CellStyle csHeader = wb.createCellStyle();
            csHeader.setFillForegroundColor((short) 50);
            csHeader.setFillPattern(CellStyle.SOLID_FOREGROUND);
            csHeader.setAlignment(CellStyle.ALIGN_CENTER);

            // setup cell style
            CellStyle csCell = wb.createCellStyle();
            csCell.setAlignment(CellStyle.ALIGN_RIGHT);

            // setup simple date format
            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");

            // create sheet
            Sheet sheet1 = wb.createSheet("OrderExt " + sdf.format(Utils.getDateEndDay(new Date(dateTo))));

            // write header
            Row row = sheet1.createRow((short) 0);
            Cell c = row.createCell((short) 0);
            c.setCellValue("№");
            c.setCellStyle(csHeader);

            c = row.createCell((short) 1);
            c.setCellValue("Наименование");
            c.setCellStyle(csHeader);

            c = row.createCell((short) 2);
            c.setCellValue("Штрихкод");
            c.setCellStyle(csHeader);

            c = row.createCell((short) 3);
            c.setCellValue("Хар-ка 1");
            c.setCellStyle(csHeader);

            c = row.createCell((short) 4);
            c.setCellValue("Хар-ка 2");
            c.setCellStyle(csHeader);

            c = row.createCell((short) 5);
            // Columns 5 and 6 come from the order element, not from the product query.
            c.setCellValue("Необходимое количество");
            c.setCellStyle(csHeader);

            c = row.createCell((short) 6);
            c.setCellValue("Доступное количество");
            c.setCellStyle(csHeader);

            DatabaseConnectorProduct dcp = new DatabaseConnectorProduct();

            // write data
            for (int i = 0; i < orderTovarDataList.size(); i++) {
                Row dataRow = sheet1.createRow((short) (i + 1));

                // Same one-row rule as the inventory export: an id with no product row throws out
                // of the method before the file is written.
                Cursor cur = dcp.getOneproduct(Long.valueOf(orderTovarDataList.get(i).idTovara));
                cur.moveToFirst();

                // The number cell gets no style here, so it keeps the workbook's default alignment
                // while the other cells are right-aligned.
                c = dataRow.createCell((short) 0);
                c.setCellValue(String.valueOf((i + 1)));

                c = dataRow.createCell((short) 1);
                c.setCellValue(cur.getString(cur.getColumnIndexOrThrow("product_name")));
                c.setCellStyle(csCell);

                c = dataRow.createCell((short) 2);
                c.setCellValue(cur.getString(cur.getColumnIndexOrThrow("product_code")));
                c.setCellStyle(csCell);

                c = dataRow.createCell((short) 3);
                c.setCellValue(cur.getString(cur.getColumnIndexOrThrow("product_tthone")));
                c.setCellStyle(csCell);

                c = dataRow.createCell((short) 4);
                c.setCellValue(cur.getString(cur.getColumnIndexOrThrow("product_tthtwo")));
                c.setCellStyle(csCell);

                // Closed as soon as the product fields are copied, once per row.
                cur.close();

                c = dataRow.createCell((short) 5);
                c.setCellValue(orderTovarDataList.get(i).requiredCount);
                c.setCellStyle(csCell);

                c = dataRow.createCell((short) 6);
                // Available count is text through String.valueOf; required count keeps its field
                // type.
                c.setCellValue(String.valueOf(orderTovarDataList.get(i).availableCount));
                c.setCellStyle(csCell);
            }

            sheet1.setColumnWidth(0, 1500);
            sheet1.setColumnWidth(1, 7500);
            sheet1.setColumnWidth(2, 3750);
            sheet1.setColumnWidth(3, 3750);
            sheet1.setColumnWidth(4, 3750);
            sheet1.setColumnWidth(5, 5250);
            sheet1.setColumnWidth(6, 5250);

            // Create a path where we will place our List of objects on external storage
            File file = new File(SDCardManager.GetSDFolder() + "/" + "Заказы" + "/");
            // check if directory exists or not
            if (!file.exists()) {
                // create directory
                file.mkdirs();
            }
            // The file name holds only the day of dateTo, so repeat exports on one day overwrite
            // each other.
            file = new File(file.getAbsolutePath(),
                    "Заказы расширенный " + sdf.format(Utils.getDateEndDay(new Date(dateTo))) + ".xls");

            FileOutputStream os = null;

            try {
                os = new FileOutputStream(file);

                wb.write(os);
                Log.w("FileUtils", "Writing file" + file);
                success = true;
            } catch (IOException e) {
                Log.w("FileUtils", "Error writing " + file, e);
            } catch (Exception e) {
                Log.w("FileUtils", "Failed to save file", e);
            } finally {
                try {
                    if (null != os)
                        os.close();
                } catch (Exception ex) {
                }
            }

            // Toast path from the crete_order_fragment_orders resource.
            Toast toast = Toast.makeText(context, context.getString(R.string.crete_inventory_fragment_file_successfully_saved_in) + " " + SDCardManager.GetSDFolder() + "/" + context.getString(R.string.crete_order_fragment_orders) + "/", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.BOTTOM, 25, 100);
            toast.show();
        } else {
            Log.e(TAG, "Storage not available or read only");
        }

        return success;
    }

    /**
     * Exports the check log: one row per CheckLogData with its date and time, payment type and
     * sum. dateTo only names the sheet and the file; rows are written as given, with no filtering
     * by date here.
     */
    public static boolean saveCheckLogFile(Context context, ArrayList<CheckLogData> checkLogDataList, long dateTo) {

        DatabaseConnectorUserData dbUserData = new DatabaseConnectorUserData();

        boolean isDemo = dbUserData.isDemo(context);

        if (isDemo) {
            showDemoDialog(context);
            return true;
        }

        boolean success = false;
        if (isExternalStorageAvailable() && !isExternalStorageReadOnly()) {
            Workbook wb = new HSSFWorkbook();
            // Setup cell header style
            CellStyle csHeader = wb.createCellStyle();
            csHeader.setFillForegroundColor((short) 50);
            csHeader.setFillPattern(CellStyle.SOLID_FOREGROUND);
            csHeader.setAlignment(CellStyle.ALIGN_CENTER);

            // setup cell style
            CellStyle csCell = wb.createCellStyle();
            csCell.setAlignment(CellStyle.ALIGN_RIGHT);

            // setup simple date format
            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");

            // create sheet
            Sheet sheet1 = wb.createSheet("CheckLogExt " + sdf.format(Utils.getDateEndDay(new Date(dateTo))));

            // write header
            Row row = sheet1.createRow((short) 0);
            Cell c = row.createCell((short) 0);
            c.setCellValue("№");
            c.setCellStyle(csHeader);

            c = row.createCell((short) 1);
            // Dates in this log are written through Utils.toDateTime rather than as Excel date
            // cells.
            c.setCellValue("Дата");
            c.setCellStyle(csHeader);

            c = row.createCell((short) 2);
            c.setCellValue("Оплата");
            c.setCellStyle(csHeader);

            c = row.createCell((short) 3);
            c.setCellValue("Сумма");
            c.setCellStyle(csHeader);

            // write data
            for (int i = 0; i < checkLogDataList.size(); i++) {
                Row dataRow = sheet1.createRow((short) (i + 1));

                c = dataRow.createCell((short) 0);
                c.setCellValue(String.valueOf((i + 1)));
                c.setCellStyle(csCell);

                c = dataRow.createCell((short) 1);
                // The Joda DateTime becomes a java.util.Date through its millisecond value before
                // Utils.toDateTime produces the cell value, so Date must not be null.
                c.setCellValue(Utils.toDateTime(new Date(checkLogDataList.get(i).Date.getMillis())));
                c.setCellStyle(csCell);

                c = dataRow.createCell((short) 2);
                // TypePay is copied as stored; no mapping to readable text happens here.
                c.setCellValue(checkLogDataList.get(i).TypePay);
                c.setCellStyle(csCell);

                c = dataRow.createCell((short) 3);
                c.setCellValue(checkLogDataList.get(i).Summa);
                c.setCellStyle(csCell);
            }

            sheet1.setColumnWidth(0, 1500);
            sheet1.setColumnWidth(1, 7500);
            sheet1.setColumnWidth(2, 3750);
            sheet1.setColumnWidth(3, 3750);

            // Create a path where we will place our List of objects on external storage
            File file = new File(SDCardManager.GetSDFolder() + "/" + "Журнал чеков" + "/");
            // check if directory exists or not
            if (!file.exists()) {
                // create directory
                file.mkdirs();
            }
            // saveCheckLogSingleFile writes to this folder too, but with a "Чек " prefix, so the
            // two kinds of file never share a name.
            file = new File(file.getAbsolutePath(),
                    "Журнал чеков " + sdf.format(Utils.getDateEndDay(new Date(dateTo))) + ".xls");

            FileOutputStream os = null;

            try {
                os = new FileOutputStream(file);

                wb.write(os);
                Log.w("FileUtils", "Writing file" + file);
                success = true;
            } catch (IOException e) {
                Log.w("FileUtils", "Error writing " + file, e);
            } catch (Exception e) {
                Log.w("FileUtils", "Failed to save file", e);
            } finally {
                try {
                    if (null != os)
                        os.close();
                } catch (Exception ex) {
                }
            }

            // Toast path from the check_log resource, shown once the write attempt ends.
            Toast toast = Toast.makeText(context, context.getString(R.string.crete_inventory_fragment_file_successfully_saved_in) + " " + SDCardManager.GetSDFolder() + "/" + context.getString(R.string.check_log) + "/", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.BOTTOM, 25, 100);
            toast.show();
        } else {
            Log.e(TAG, "Storage not available or read only");
        }

        return success;
    }

    /**
     * Exports the goods of one check: name, count, discounted price and discounted sum per
     * CheckTovarData. The list must not be empty: the sheet name reads the first element's Date,
     * and get(0) on an empty list throws IndexOutOfBoundsException out of this method before any
     * write.
     */
    public static boolean saveCheckLogSingleFile(Context context, ArrayList<CheckTovarData> checkTovarDataList) {

        DatabaseConnectorUserData dbUserData = new DatabaseConnectorUserData();

        boolean isDemo = dbUserData.isDemo(context);

        if (isDemo) {
            showDemoDialog(context);
            return true;
        }

        boolean success = false;
        if (isExternalStorageAvailable() && !isExternalStorageReadOnly()) {
            Workbook wb = new HSSFWorkbook();
            // Setup cell header style
            CellStyle csHeader = wb.createCellStyle();
            csHeader.setFillForegroundColor((short) 50);
            csHeader.setFillPattern(CellStyle.SOLID_FOREGROUND);
            csHeader.setAlignment(CellStyle.ALIGN_CENTER);

            // setup cell style
            CellStyle csCell = wb.createCellStyle();
            csCell.setAlignment(CellStyle.ALIGN_RIGHT);

            // setup simple date format
            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");

            // create sheet
            Sheet sheet1 = wb.createSheet("CheckLogSingleExt " + sdf.format(new Date(checkTovarDataList.get(0).Date.getMillis())));

            // write header
            Row row = sheet1.createRow((short) 0);
            Cell c = row.createCell((short) 0);
            c.setCellValue("№");
            c.setCellStyle(csHeader);

            c = row.createCell((short) 1);
            c.setCellValue("Наименование");
            c.setCellStyle(csHeader);

            c = row.createCell((short) 2);
            c.setCellValue("Количество");
            c.setCellStyle(csHeader);

            c = row.createCell((short) 3);
            c.setCellValue("Цена");
            c.setCellStyle(csHeader);

            c = row.createCell((short) 4);
            c.setCellValue("Сумма");
            c.setCellStyle(csHeader);

            // write data
            for (int i = 0; i < checkTovarDataList.size(); i++) {
                Row dataRow = sheet1.createRow((short) (i + 1));

                c = dataRow.createCell((short) 0);
                c.setCellValue(String.valueOf((i + 1)));
                c.setCellStyle(csCell);

                c = dataRow.createCell((short) 1);
                c.setCellValue(checkTovarDataList.get(i).Name);
                c.setCellStyle(csCell);

                c = dataRow.createCell((short) 2);
                // Count, PriceSkidka and SumSkidka all go straight to setCellValue, so none is
                // forced to text, unlike the price column of the sales exports.
                c.setCellValue(checkTovarDataList.get(i).Count);
                c.setCellStyle(csCell);

                c = dataRow.createCell((short) 3);
                c.setCellValue(checkTovarDataList.get(i).PriceSkidka);
                c.setCellStyle(csCell);

                c = dataRow.createCell((short) 4);
                c.setCellValue(checkTovarDataList.get(i).SumSkidka);
                c.setCellStyle(csCell);
            }

            // Widths are set for columns 0 to 3; the sum column keeps the default width.
            sheet1.setColumnWidth(0, 1500);
            sheet1.setColumnWidth(1, 7500);
            sheet1.setColumnWidth(2, 3750);
            sheet1.setColumnWidth(3, 3750);

            // Create a path where we will place our List of objects on external storage
            File file = new File(SDCardManager.GetSDFolder() + "/" + "Журнал чеков" + "/");
            // check if directory exists or not
            if (!file.exists()) {
                // create directory
                file.mkdirs();
            }
            // The file name holds only the day of the first element's Date, so two checks exported
            // from the same day share a name and the later one replaces the earlier.
            file = new File(file.getAbsolutePath(),
                    "Чек " + sdf.format(new Date(checkTovarDataList.get(0).Date.getMillis())) + ".xls");

            FileOutputStream os = null;

            try {
                os = new FileOutputStream(file);

                wb.write(os);
                Log.w("FileUtils", "Writing file" + file);
                success = true;
            } catch (IOException e) {
                Log.w("FileUtils", "Error writing " + file, e);
            } catch (Exception e) {
                Log.w("FileUtils", "Failed to save file", e);
            } finally {
                try {
                    if (null != os)
                        os.close();
                } catch (Exception ex) {
                }
            }

            // Same check_log toast as the check-log export.
            Toast toast = Toast.makeText(context, context.getString(R.string.crete_inventory_fragment_file_successfully_saved_in) + " " + SDCardManager.GetSDFolder() + "/" + context.getString(R.string.check_log) + "/", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.BOTTOM, 25, 100);
            toast.show();
        } else {
            Log.e(TAG, "Storage not available or read only");
        }

        return success;
    }

    /**
     * Exports the goods of one income document: name and count always, and price and sum only when
     * isAdmin is true or isPurchasePriceProhibited is false. A non-admin with the prohibition set
     * gets a three-column sheet, while an admin gets all five columns whatever the flag says. The
     * list must not be empty, because the first element's Date names the sheet and the file.
     */
    public static boolean savePrihodLogSingleFile(Context context, ArrayList<PrihodTovarData> prihodTovaraList, boolean isAdmin, boolean isPurchasePriceProhibited) {

        DatabaseConnectorUserData dbUserData = new DatabaseConnectorUserData();

        boolean isDemo = dbUserData.isDemo(context);

        if (isDemo) {
            showDemoDialog(context);
            return true;
        }

        boolean success = false;
        if (isExternalStorageAvailable() && !isExternalStorageReadOnly()) {
            Workbook wb = new HSSFWorkbook();
            // Setup cell header style
            CellStyle csHeader = wb.createCellStyle();
            csHeader.setFillForegroundColor((short) 50);
            csHeader.setFillPattern(CellStyle.SOLID_FOREGROUND);
            csHeader.setAlignment(CellStyle.ALIGN_CENTER);

            // setup cell style
            CellStyle csCell = wb.createCellStyle();
            csCell.setAlignment(CellStyle.ALIGN_RIGHT);

            // setup simple date format
            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");

            // create sheet
            Sheet sheet1 = wb.createSheet("PrihodLogSingleExt " + sdf.format(new Date(prihodTovaraList.get(0).Date.getMillis())));

            // write header
            Row row = sheet1.createRow((short) 0);
            Cell c = row.createCell((short) 0);
            c.setCellValue("№");
            c.setCellStyle(csHeader);

            c = row.createCell((short) 1);
            c.setCellValue("Наименование");
            c.setCellStyle(csHeader);

            c = row.createCell((short) 2);
            c.setCellValue("Количество");
            c.setCellStyle(csHeader);

            // Equivalent to isAdmin || !isPurchasePriceProhibited; the header block, the data
            // block and the width block each repeat this test, so all three must change together
            // or headers and data will disagree.
            if (isAdmin) {
                c = row.createCell((short) 3);
                c.setCellValue("Цена");
                c.setCellStyle(csHeader);

                c = row.createCell((short) 4);
                c.setCellValue("Сумма");
                c.setCellStyle(csHeader);
            } else {
                // Non-admins see prices only when purchase prices are not prohibited.
                if (!isPurchasePriceProhibited) {
                    c = row.createCell((short) 3);
                    c.setCellValue("Цена");
                    c.setCellStyle(csHeader);

                    c = row.createCell((short) 4);
                    c.setCellValue("Сумма");
                    c.setCellStyle(csHeader);
                }
            }


            // write data
            for (int i = 0; i < prihodTovaraList.size(); i++) {
                Row dataRow = sheet1.createRow((short) (i + 1));

                c = dataRow.createCell((short) 0);
                c.setCellValue(String.valueOf((i + 1)));
                c.setCellStyle(csCell);

                c = dataRow.createCell((short) 1);
                c.setCellValue(prihodTovaraList.get(i).Name);
                c.setCellStyle(csCell);

                c = dataRow.createCell((short) 2);
                c.setCellValue(prihodTovaraList.get(i).Count);
                c.setCellStyle(csCell);

                // The same visibility test runs per row, so hidden prices never reach the file.
                if (isAdmin) {
                    c = dataRow.createCell((short) 3);
                    c.setCellValue(prihodTovaraList.get(i).Price);
                    c.setCellStyle(csCell);

                    c = dataRow.createCell((short) 4);
                    c.setCellValue(prihodTovaraList.get(i).Sum);
                    c.setCellStyle(csCell);
                } else {
                    if (!isPurchasePriceProhibited) {
                        c = dataRow.createCell((short) 3);
                        c.setCellValue(prihodTovaraList.get(i).Price);
                        c.setCellStyle(csCell);

                        c = dataRow.createCell((short) 4);
                        c.setCellValue(prihodTovaraList.get(i).Sum);
                        c.setCellStyle(csCell);
                    }
                }
            }

            sheet1.setColumnWidth(0, 1500);
            sheet1.setColumnWidth(1, 7500);
            sheet1.setColumnWidth(2, 3750);
            // Only column 3 gets a width under the test; the sum column keeps the default width.
            if (isAdmin) {
                sheet1.setColumnWidth(3, 3750);
            } else {
                if (!isPurchasePriceProhibited) {
                    sheet1.setColumnWidth(3, 3750);
                }
            }


            // Create a path where we will place our List of objects on external storage
            File file = new File(SDCardManager.GetSDFolder() + "/" + "Журнал приходов" + "/");
            // check if directory exists or not
            if (!file.exists()) {
                // create directory
                file.mkdirs();
            }
            // Income files share the income-log folder with savePrihodLogFile's output; the
            // "Приход " prefix plus the day names this kind.
            file = new File(file.getAbsolutePath(),
                    "Приход " + sdf.format(new Date(prihodTovaraList.get(0).Date.getMillis())) + ".xls");

            FileOutputStream os = null;

            try {
                os = new FileOutputStream(file);

                wb.write(os);
                Log.w("FileUtils", "Writing file" + file);
                success = true;
            } catch (IOException e) {
                Log.w("FileUtils", "Error writing " + file, e);
            } catch (Exception e) {
                Log.w("FileUtils", "Failed to save file", e);
            } finally {
                try {
                    if (null != os)
                        os.close();
                } catch (Exception ex) {
                }
            }

            // Toast path from the excel_prihod_log resource, shown once the write attempt ends.
            Toast toast = Toast.makeText(context, context.getString(R.string.crete_inventory_fragment_file_successfully_saved_in) + " " + SDCardManager.GetSDFolder() + "/" + context.getString(R.string.excel_prihod_log) + "/", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.BOTTOM, 25, 100);
            toast.show();
        } else {
            Log.e(TAG, "Storage not available or read only");
        }

        return success;
    }

    /**
     * Exports the exchange log: number, date and time, and sum per CheckExchangeLogData. The sheet
     * reuses the "CheckLogExt " prefix of the check-log export, while the folder and file name are
     * its own.
     */
    public static boolean saveCheckExchangeLogFile(Context context, ArrayList<CheckExchangeLogData> checkExchangeLogDataList, long dateTo) {

        DatabaseConnectorUserData dbUserData = new DatabaseConnectorUserData();

        boolean isDemo = dbUserData.isDemo(context);

        if (isDemo) {
            showDemoDialog(context);
            return true;
        }

        boolean success = false;
        if (isExternalStorageAvailable() && !isExternalStorageReadOnly()) {
            Workbook wb = new HSSFWorkbook();
            // Setup cell header style
            CellStyle csHeader = wb.createCellStyle();
            csHeader.setFillForegroundColor((short) 50);
            csHeader.setFillPattern(CellStyle.SOLID_FOREGROUND);
            csHeader.setAlignment(CellStyle.ALIGN_CENTER);

            // setup cell style
            CellStyle csCell = wb.createCellStyle();
            csCell.setAlignment(CellStyle.ALIGN_RIGHT);

            // setup simple date format
            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");

            // create sheet
            Sheet sheet1 = wb.createSheet("CheckLogExt " + sdf.format(Utils.getDateEndDay(new Date(dateTo))));

            // write header
            Row row = sheet1.createRow((short) 0);
            Cell c = row.createCell((short) 0);
            c.setCellValue("№");
            c.setCellStyle(csHeader);

            c = row.createCell((short) 1);
            c.setCellValue("Дата");
            c.setCellStyle(csHeader);

            c = row.createCell((short) 2);
            c.setCellValue("Сумма");
            c.setCellStyle(csHeader);

            // write data
            for (int i = 0; i < checkExchangeLogDataList.size(); i++) {
                Row dataRow = sheet1.createRow((short) (i + 1));

                c = dataRow.createCell((short) 0);
                c.setCellValue(String.valueOf((i + 1)));
                c.setCellStyle(csCell);

                c = dataRow.createCell((short) 1);
                // The Joda Date becomes a java.util.Date through its milliseconds and passes
                // through Utils.toDateTime, as in the check log.
                c.setCellValue(Utils.toDateTime(new Date(checkExchangeLogDataList.get(i).Date.getMillis())));
                c.setCellStyle(csCell);

                c = dataRow.createCell((short) 2);
                // Summa keeps the cell type of its field.
                c.setCellValue(checkExchangeLogDataList.get(i).Summa);
                c.setCellStyle(csCell);
            }

            sheet1.setColumnWidth(0, 1500);
            sheet1.setColumnWidth(1, 7500);
            sheet1.setColumnWidth(2, 3750);

            // Create a path where we will place our List of objects on external storage
            File file = new File(SDCardManager.GetSDFolder() + "/" + "Журнал обмена" + "/");
            // check if directory exists or not
            if (!file.exists()) {
                // create directory
                file.mkdirs();
            }
            // One exchange-log file per day of dateTo; a repeat on that day overwrites it.
            file = new File(file.getAbsolutePath(),
                    "Журнал обмена " + sdf.format(Utils.getDateEndDay(new Date(dateTo))) + ".xls");

            FileOutputStream os = null;

            try {
                os = new FileOutputStream(file);

                wb.write(os);
                Log.w("FileUtils", "Writing file" + file);
                success = true;
            } catch (IOException e) {
                Log.w("FileUtils", "Error writing " + file, e);
            } catch (Exception e) {
                Log.w("FileUtils", "Failed to save file", e);
            } finally {
                try {
                    if (null != os)
                        os.close();
                } catch (Exception ex) {
                }
            }

            // Toast path from the excel_folder_check_exchange_log resource.
            Toast toast = Toast.makeText(context, context.getString(R.string.crete_inventory_fragment_file_successfully_saved_in) + " " + SDCardManager.GetSDFolder() + "/" + context.getString(R.string.excel_folder_check_exchange_log) + "/", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.BOTTOM, 25, 100);
            toast.show();
        } else {
            Log.e(TAG, "Storage not available or read only");
        }

        return success;
    }

    /**
     * Exports the income log: date and time, counterparty, warehouse, count and, under the same
     * isAdmin || !isPurchasePriceProhibited rule as the single-income export, the sum. dateTo
     * names only the sheet and the file; rows are written as passed in.
     */
    public static boolean savePrihodLogFile(Context context, ArrayList<PrihodData> prihodList, long dateTo, boolean isAdmin, boolean isPurchasePriceProhibited) {

        DatabaseConnectorUserData dbUserData = new DatabaseConnectorUserData();

        boolean isDemo = dbUserData.isDemo(context);

        if (isDemo) {
            showDemoDialog(context);
            return true;
        }

        boolean success = false;
        if (isExternalStorageAvailable() && !isExternalStorageReadOnly()) {
            Workbook wb = new HSSFWorkbook();
            // Setup cell header style
            CellStyle csHeader = wb.createCellStyle();
            csHeader.setFillForegroundColor((short) 50);
            csHeader.setFillPattern(CellStyle.SOLID_FOREGROUND);
            csHeader.setAlignment(CellStyle.ALIGN_CENTER);

            // setup cell style
            CellStyle csCell = wb.createCellStyle();
            csCell.setAlignment(CellStyle.ALIGN_RIGHT);

            // setup simple date format
            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");

            // create sheet
            Sheet sheet1 = wb.createSheet("CheckLogExt " + sdf.format(Utils.getDateEndDay(new Date(dateTo))));

            // write header
            Row row = sheet1.createRow((short) 0);
            // The sheet prefix is "CheckLogExt " here as well, although the rows are income
            // records.
            Cell c = row.createCell((short) 0);
            c.setCellValue("№");
            c.setCellStyle(csHeader);

            c = row.createCell((short) 1);
            c.setCellValue("Дата");
            c.setCellStyle(csHeader);

            c = row.createCell((short) 2);
            c.setCellValue("Контрагент");
            c.setCellStyle(csHeader);

            c = row.createCell((short) 3);
            c.setCellValue("Склад");
            c.setCellStyle(csHeader);

            c = row.createCell((short) 4);
            c.setCellValue("Количество");
            c.setCellStyle(csHeader);

            // The sum header appears for an admin or when purchase prices are not prohibited; the
            // row loop and width code repeat the test and must stay in step with it.
            if (isAdmin) {
                c = row.createCell((short) 5);
                c.setCellValue("Сумма");
                c.setCellStyle(csHeader);
            } else {
                if (!isPurchasePriceProhibited) {
                    c = row.createCell((short) 5);
                    c.setCellValue("Сумма");
                    c.setCellStyle(csHeader);
                }
            }


            // write data
            for (int i = 0; i < prihodList.size(); i++) {
                Row dataRow = sheet1.createRow((short) (i + 1));

                c = dataRow.createCell((short) 0);
                c.setCellValue(String.valueOf((i + 1)));
                c.setCellStyle(csCell);

                c = dataRow.createCell((short) 1);
                c.setCellValue(Utils.toDateTime(new Date(prihodList.get(i).Date.getMillis())));
                c.setCellStyle(csCell);

                c = dataRow.createCell((short) 2);
                // Contragent and Sklad are copied unchanged.
                c.setCellValue(prihodList.get(i).Contragent);
                c.setCellStyle(csCell);

                c = dataRow.createCell((short) 3);
                c.setCellValue(prihodList.get(i).Sklad);
                c.setCellStyle(csCell);

                c = dataRow.createCell((short) 4);
                c.setCellValue(prihodList.get(i).Count);
                c.setCellStyle(csCell);

                // Sum is written only under the same test as its header, so a hidden column stays
                // empty in every row.
                if (isAdmin) {
                    c = dataRow.createCell((short) 5);
                    c.setCellValue(prihodList.get(i).Sum);
                    c.setCellStyle(csCell);
                } else {
                    if (!isPurchasePriceProhibited) {
                        c = dataRow.createCell((short) 5);
                        c.setCellValue(prihodList.get(i).Sum);
                        c.setCellStyle(csCell);
                    }
                }
            }

            sheet1.setColumnWidth(0, 1500);
            sheet1.setColumnWidth(1, 7500);
            sheet1.setColumnWidth(2, 3750);
            sheet1.setColumnWidth(3, 3750);
            sheet1.setColumnWidth(4, 3750);
            // Column 5 gets a width only when it exists.
            if (isAdmin) {
                sheet1.setColumnWidth(5, 3750);
            } else {
                if (!isPurchasePriceProhibited) {
                    sheet1.setColumnWidth(5, 3750);
                }
            }


            // Create a path where we will place our List of objects on external storage
            File file = new File(SDCardManager.GetSDFolder() + "/" + "Журнал приходов" + "/");
            // check if directory exists or not
            if (!file.exists()) {
                // create directory
                file.mkdirs();
            }
            // Shares the income-log folder with savePrihodLogSingleFile; the "Журнал приходов "
            // prefix keeps the two kinds of file apart.
            file = new File(file.getAbsolutePath(),
                    "Журнал приходов " + sdf.format(Utils.getDateEndDay(new Date(dateTo))) + ".xls");

            FileOutputStream os = null;

            try {
                os = new FileOutputStream(file);

                wb.write(os);
                Log.w("FileUtils", "Writing file" + file);
                success = true;
            } catch (IOException e) {
                Log.w("FileUtils", "Error writing " + file, e);
            } catch (Exception e) {
                Log.w("FileUtils", "Failed to save file", e);
            } finally {
                try {
                    if (null != os)
                        os.close();
                } catch (Exception ex) {
                }
            }

            // Same excel_prihod_log toast as the single-income export.
            Toast toast = Toast.makeText(context, context.getString(R.string.crete_inventory_fragment_file_successfully_saved_in) + " " + SDCardManager.GetSDFolder() + "/" + context.getString(R.string.excel_prihod_log) + "/", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.BOTTOM, 25, 100);
            toast.show();
        } else {
            Log.e(TAG, "Storage not available or read only");
        }

        return success;
    }

    /**
     * Exports the inventory log: for each InventoryLogData the date and time, the count and the
     * deviation, into a sheet prefixed "InventoryLogExt " and one file per day in its own folder.
     */
    public static boolean saveInventoryLogFile(Context context, ArrayList<InventoryLogData> inventoryLogDataList, long dateTo) {

        DatabaseConnectorUserData dbUserData = new DatabaseConnectorUserData();

        boolean isDemo = dbUserData.isDemo(context);

        if (isDemo) {
            showDemoDialog(context);
            return true;
        }

        boolean success = false;
        if (isExternalStorageAvailable() && !isExternalStorageReadOnly()) {
            Workbook wb = new HSSFWorkbook();
            // Setup cell header style
            CellStyle csHeader = wb.createCellStyle();
            csHeader.setFillForegroundColor((short) 50);
            csHeader.setFillPattern(CellStyle.SOLID_FOREGROUND);
            csHeader.setAlignment(CellStyle.ALIGN_CENTER);

            // setup cell style
            CellStyle csCell = wb.createCellStyle();
            csCell.setAlignment(CellStyle.ALIGN_RIGHT);

            // setup simple date format
            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");

            // create sheet
            Sheet sheet1 = wb.createSheet("InventoryLogExt " + sdf.format(Utils.getDateEndDay(new Date(dateTo))));

            // write header
            Row row = sheet1.createRow((short) 0);
            Cell c = row.createCell((short) 0);
            c.setCellValue("№");
            c.setCellStyle(csHeader);

            c = row.createCell((short) 1);
            c.setCellValue("Дата");
            c.setCellStyle(csHeader);

            c = row.createCell((short) 2);
            c.setCellValue("Количество");
            c.setCellStyle(csHeader);

            c = row.createCell((short) 3);
            c.setCellValue("Отклонение");
            c.setCellStyle(csHeader);

            // write data
            for (int i = 0; i < inventoryLogDataList.size(); i++) {
                Row dataRow = sheet1.createRow((short) (i + 1));

                c = dataRow.createCell((short) 0);
                c.setCellValue(String.valueOf((i + 1)));
                c.setCellStyle(csCell);

                c = dataRow.createCell((short) 1);
                // This data type uses lower-case field names (date, count, deviation); date must
                // be non-null for getMillis.
                c.setCellValue(Utils.toDateTime(new Date(inventoryLogDataList.get(i).date.getMillis())));
                c.setCellStyle(csCell);

                c = dataRow.createCell((short) 2);
                c.setCellValue(inventoryLogDataList.get(i).count);
                c.setCellStyle(csCell);

                c = dataRow.createCell((short) 3);
                c.setCellValue(inventoryLogDataList.get(i).deviation);
                c.setCellStyle(csCell);
            }

            sheet1.setColumnWidth(0, 1500);
            sheet1.setColumnWidth(1, 7500);
            sheet1.setColumnWidth(2, 3750);
            sheet1.setColumnWidth(3, 3750);

            // Create a path where we will place our List of objects on external storage
            File file = new File(SDCardManager.GetSDFolder() + "/" + "Журнал инвентаризаций" + "/");
            // check if directory exists or not
            if (!file.exists()) {
                // create directory
                file.mkdirs();
            }
            // A later export for the same day of dateTo replaces this file.
            file = new File(file.getAbsolutePath(),
                    "Журнал инвентаризаций " + sdf.format(Utils.getDateEndDay(new Date(dateTo))) + ".xls");

            FileOutputStream os = null;

            try {
                os = new FileOutputStream(file);

                wb.write(os);
                Log.w("FileUtils", "Writing file" + file);
                success = true;
            } catch (IOException e) {
                Log.w("FileUtils", "Error writing " + file, e);
            } catch (Exception e) {
                Log.w("FileUtils", "Failed to save file", e);
            } finally {
                try {
                    if (null != os)
                        os.close();
                } catch (Exception ex) {
                }
            }

            // Toast path from the inventory_log_fragment_inventory_log resource.
            Toast toast = Toast.makeText(context, context.getString(R.string.crete_inventory_fragment_file_successfully_saved_in) + " " + SDCardManager.GetSDFolder() + "/" + context.getString(R.string.inventory_log_fragment_inventory_log) + "/", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.BOTTOM, 25, 100);
            toast.show();
        } else {
            Log.e(TAG, "Storage not available or read only");
        }

        return success;
    }

    /**
     * Exports the order log in three columns: number, date and time, and count. The sheet prefix
     * is "InventoryLogExt ", the same as the inventory log's, but folder and file name belong to
     * the order log.
     */
    public static boolean saveOrderLogFile(Context context, ArrayList<OrderLogData> orderLogDataList, long dateTo) {

        DatabaseConnectorUserData dbUserData = new DatabaseConnectorUserData();

        boolean isDemo = dbUserData.isDemo(context);

        if (isDemo) {
            showDemoDialog(context);
            return true;
        }

        boolean success = false;
        if (isExternalStorageAvailable() && !isExternalStorageReadOnly()) {
            Workbook wb = new HSSFWorkbook();
            // Setup cell header style
            CellStyle csHeader = wb.createCellStyle();
            csHeader.setFillForegroundColor((short) 50);
            csHeader.setFillPattern(CellStyle.SOLID_FOREGROUND);
            csHeader.setAlignment(CellStyle.ALIGN_CENTER);

            // setup cell style
            CellStyle csCell = wb.createCellStyle();
            csCell.setAlignment(CellStyle.ALIGN_RIGHT);

            // setup simple date format
            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");

            // create sheet
            Sheet sheet1 = wb.createSheet("InventoryLogExt " + sdf.format(Utils.getDateEndDay(new Date(dateTo))));

            // write header
            Row row = sheet1.createRow((short) 0);
            Cell c = row.createCell((short) 0);
            c.setCellValue("№");
            c.setCellStyle(csHeader);

            c = row.createCell((short) 1);
            c.setCellValue("Дата");
            c.setCellStyle(csHeader);

            c = row.createCell((short) 2);
            c.setCellValue("Количество");
            c.setCellStyle(csHeader);

            // write data
            for (int i = 0; i < orderLogDataList.size(); i++) {
                Row dataRow = sheet1.createRow((short) (i + 1));

                c = dataRow.createCell((short) 0);
                c.setCellValue(String.valueOf((i + 1)));
                c.setCellStyle(csCell);

                c = dataRow.createCell((short) 1);
                // The order date goes through the same millisecond conversion and Utils.toDateTime
                // as the other logs.
                c.setCellValue(Utils.toDateTime(new Date(orderLogDataList.get(i).date.getMillis())));
                c.setCellStyle(csCell);

                c = dataRow.createCell((short) 2);
                c.setCellValue(orderLogDataList.get(i).count);
                c.setCellStyle(csCell);
            }

            sheet1.setColumnWidth(0, 1500);
            sheet1.setColumnWidth(1, 7500);
            sheet1.setColumnWidth(2, 3750);

            // Create a path where we will place our List of objects on external storage
            File file = new File(SDCardManager.GetSDFolder() + "/" + "Журнал заказов" + "/");
            // check if directory exists or not
            if (!file.exists()) {
                // create directory
                file.mkdirs();
            }
            // One order-log file per day of dateTo.
            file = new File(file.getAbsolutePath(),
                    "Журнал заказов " + sdf.format(Utils.getDateEndDay(new Date(dateTo))) + ".xls");

            FileOutputStream os = null;

            try {
                os = new FileOutputStream(file);

                wb.write(os);
                Log.w("FileUtils", "Writing file" + file);
                success = true;
            } catch (IOException e) {
                Log.w("FileUtils", "Error writing " + file, e);
            } catch (Exception e) {
                Log.w("FileUtils", "Failed to save file", e);
            } finally {
                try {
                    if (null != os)
                        os.close();
                } catch (Exception ex) {
                }
            }

            // Toast path from the order_log_fragment_order_log resource.
            Toast toast = Toast.makeText(context, context.getString(R.string.crete_inventory_fragment_file_successfully_saved_in) + " " + SDCardManager.GetSDFolder() + "/" + context.getString(R.string.order_log_fragment_order_log) + "/", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.BOTTOM, 25, 100);
            toast.show();
        } else {
            Log.e(TAG, "Storage not available or read only");
        }

        return success;
    }

    /**
     * Exports a goods statement for a date range: per StatementData the name, starting count,
     * incoming count, sold count and current count. Start and end days go into both the sheet name
     * and the file name, so a repeat export of the same range overwrites the earlier file.
     */
    public static boolean saveStatementFile(Context context, ArrayList<StatementData> reportList, long dateFrom, long dateTo) {

        DatabaseConnectorUserData dbUserData = new DatabaseConnectorUserData();

        boolean isDemo = dbUserData.isDemo(context);

        if (isDemo) {
            showDemoDialog(context);
            return true;
        }

        boolean success = false;
        if (isExternalStorageAvailable() && !isExternalStorageReadOnly()) {
            Workbook wb = new HSSFWorkbook();
            // Setup cell header style
            CellStyle csHeader = wb.createCellStyle();
            csHeader.setFillForegroundColor((short) 50);
            csHeader.setFillPattern(CellStyle.SOLID_FOREGROUND);
            csHeader.setAlignment(CellStyle.ALIGN_CENTER);

            // setup cell style
            CellStyle csCell = wb.createCellStyle();
            csCell.setAlignment(CellStyle.ALIGN_RIGHT);

            // setup simple date format
            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");

            // create sheet
            Sheet sheet1 = wb.createSheet("Statement " + sdf.format(Utils.getDateBeginDay(new Date(dateFrom))) + "~" + sdf.format(Utils.getDateEndDay(new Date(dateTo))));

            // write header
            Row row = sheet1.createRow((short) 0);
            Cell c = row.createCell((short) 0);
            c.setCellValue("№");
            c.setCellStyle(csHeader);

            c = row.createCell((short) 1);
            c.setCellValue("Наименование");
            c.setCellStyle(csHeader);

            c = row.createCell((short) 2);
            // Columns 2 to 5 read start, incoming, sold and current counts in that order, matching
            // the loop below.
            c.setCellValue("Начальное");
            c.setCellStyle(csHeader);

            c = row.createCell((short) 3);
            c.setCellValue("Приход");
            c.setCellStyle(csHeader);

            c = row.createCell((short) 4);
            c.setCellValue("Реализовано");
            c.setCellStyle(csHeader);

            c = row.createCell((short) 5);
            c.setCellValue("Текущее");
            c.setCellStyle(csHeader);

            // write data
            for (int j = 0; j < reportList.size(); j++) {
                Row dataRow = sheet1.createRow((short) (j + 1));

                c = dataRow.createCell((short) 0);
                c.setCellValue(String.valueOf((j + 1)));
                c.setCellStyle(csCell);

                c = dataRow.createCell((short) 1);
                c.setCellValue(reportList.get(j).Name);
                c.setCellStyle(csCell);

                c = dataRow.createCell((short) 2);
                c.setCellValue(reportList.get(j).StartCount);
                c.setCellStyle(csCell);

                c = dataRow.createCell((short) 3);
                c.setCellValue(reportList.get(j).PrihodCount);
                c.setCellStyle(csCell);

                c = dataRow.createCell((short) 4);
                c.setCellValue(reportList.get(j).SaleCount);
                c.setCellStyle(csCell);

                c = dataRow.createCell((short) 5);
                // Current count becomes text through String.valueOf; the other three counts keep
                // the cell type of their fields.
                c.setCellValue(String.valueOf(reportList.get(j).CurrentCount));
                c.setCellStyle(csCell);
            }

            sheet1.setColumnWidth(0, 1500);
            sheet1.setColumnWidth(1, 7500);
            // The sold column gets 3000 and the start column 2550 to fit their headers.
            sheet1.setColumnWidth(2, 2550);
            sheet1.setColumnWidth(3, 2250);
            sheet1.setColumnWidth(4, 3000);
            sheet1.setColumnWidth(5, 2250);

            // Create a path where we will place our List of objects on external storage
            File file = new File(SDCardManager.GetSDFolder() + "/" + "Отчёты ведомость по товарам" + "/");
            // check if directory exists or not
            if (!file.exists()) {
                // create directory
                file.mkdirs();
            }
            // The file name repeats the sheet's date range, joined with a tilde.
            file = new File(file.getAbsolutePath(),
                    "Отчёт ведомость по товарам " + sdf.format(Utils.getDateBeginDay(new Date(dateFrom))) + "~" + sdf.format(Utils.getDateEndDay(new Date(dateTo))) + ".xls");

            FileOutputStream os = null;

            try {
                os = new FileOutputStream(file);

                wb.write(os);
                Log.w("FileUtils", "Writing file" + file);
                success = true;
            } catch (IOException e) {
                Log.w("FileUtils", "Error writing " + file, e);
            } catch (Exception e) {
                Log.w("FileUtils", "Failed to save file", e);
            } finally {
                try {
                    if (null != os)
                        os.close();
                } catch (Exception ex) {
                }
            }

            // Toast path from the goods_statement_reports resource.
            Toast toast = Toast.makeText(context, context.getString(R.string.crete_inventory_fragment_file_successfully_saved_in) + " " + SDCardManager.GetSDFolder() + "/" + context.getString(R.string.goods_statement_reports) + "/", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.BOTTOM, 25, 100);
            toast.show();
        } else {
            Log.e(TAG, "Storage not available or read only");
        }

        return success;
    }

    /**
     * Exports cash movements per day: opening amount, sales, returns, cash put in, cash taken out
     * and closing amount for each MovedCashData. Date ranges here are joined with "-" instead of
     * the "~" used by the other range exports, in both the sheet and the file name.
     */
    public static boolean saveRestFile(Context context, ArrayList<MovedCashData> reportList, long dateFrom, long dateTo) {

        DatabaseConnectorUserData dbUserData = new DatabaseConnectorUserData();

        boolean isDemo = dbUserData.isDemo(context);

        if (isDemo) {
            showDemoDialog(context);
            return true;
        }

        boolean success = false;
        if (isExternalStorageAvailable() && !isExternalStorageReadOnly()) {
            Workbook wb = new HSSFWorkbook();
            // Setup cell header style
            CellStyle csHeader = wb.createCellStyle();
            csHeader.setFillForegroundColor((short) 50);
            csHeader.setFillPattern(CellStyle.SOLID_FOREGROUND);
            csHeader.setAlignment(CellStyle.ALIGN_CENTER);

            // setup cell style
            CellStyle csCell = wb.createCellStyle();
            csCell.setAlignment(CellStyle.ALIGN_RIGHT);

            // setup simple date format
            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");

            // create sheet
            Sheet sheet1 = wb.createSheet("MovingCash " + sdf.format(Utils.getDateBeginDay(new Date(dateFrom))) + "-" + sdf.format(Utils.getDateEndDay(new Date(dateTo))));

            // write header
            Row row = sheet1.createRow((short) 0);
            // Eight columns; the four amounts formatted below become text, the two cash-flow
            // columns do not.
            Cell c = row.createCell((short) 0);
            c.setCellValue("№");
            c.setCellStyle(csHeader);

            c = row.createCell((short) 1);
            c.setCellValue("Дата");
            c.setCellStyle(csHeader);

            c = row.createCell((short) 2);
            c.setCellValue("На начало");
            c.setCellStyle(csHeader);

            c = row.createCell((short) 3);
            c.setCellValue("Реализация");
            c.setCellStyle(csHeader);

            c = row.createCell((short) 4);
            c.setCellValue("Возвраты");
            c.setCellStyle(csHeader);

            c = row.createCell((short) 5);
            c.setCellValue("Вносы");
            c.setCellStyle(csHeader);

            c = row.createCell((short) 6);
            c.setCellValue("Выносы");
            c.setCellStyle(csHeader);

            c = row.createCell((short) 7);
            c.setCellValue("Итого");
            c.setCellStyle(csHeader);

            // write data
            for (int j = 0; j < reportList.size(); j++) {
                Row dataRow = sheet1.createRow((short) (j + 1));

                c = dataRow.createCell((short) 0);
                c.setCellValue(String.valueOf((j + 1)));
                c.setCellStyle(csCell);

                c = dataRow.createCell((short) 1);
                // StringDate is already text, so it is written as is; its column is only 2250
                // wide, about 8.8 characters.
                c.setCellValue(reportList.get(j).StringDate);
                c.setCellStyle(csCell);

                c = dataRow.createCell((short) 2);
                // String.format without a Locale uses the device default, so 1234.5 becomes
                // "1234.50" in a point-decimal locale and "1234,50" in a comma-decimal one; either
                // way the cell holds text, not a number.
                c.setCellValue(String.format("%.2f", reportList.get(j).BeginSum)); // format: 2 numbers after point
                c.setCellStyle(csCell);

                c = dataRow.createCell((short) 3);
                c.setCellValue(String.format("%.2f", reportList.get(j).SumSelling)); // format: 2 numbers after point
                c.setCellStyle(csCell);

                c = dataRow.createCell((short) 4);
                c.setCellValue(String.format("%.2f", reportList.get(j).SumBack)); // format: 2 numbers after point
                c.setCellStyle(csCell);

                c = dataRow.createCell((short) 5);
                // Income and Outcome skip the two-decimal formatting and keep the cell type of
                // their fields.
                c.setCellValue(reportList.get(j).Income);
                c.setCellStyle(csCell);

                c = dataRow.createCell((short) 6);
                c.setCellValue(reportList.get(j).Outcome);
                c.setCellStyle(csCell);

                c = dataRow.createCell((short) 7);
                c.setCellValue(String.format("%.2f", reportList.get(j).EndSum));  // format: 2 numbers after point
                c.setCellStyle(csCell);
            }

            // The put-in and taken-out columns get 3750, wider than the amount columns around
            // them.
            sheet1.setColumnWidth(0, 1500);
            sheet1.setColumnWidth(1, 2250);
            sheet1.setColumnWidth(2, 2250);
            sheet1.setColumnWidth(3, 2250);
            sheet1.setColumnWidth(4, 2250);
            sheet1.setColumnWidth(5, 3750);
            sheet1.setColumnWidth(6, 3750);
            sheet1.setColumnWidth(7, 2250);

            // Create a path where we will place our List of objects on external storage
            File file = new File(SDCardManager.GetSDFolder() + "/" + "Отчёты движений по кассе" + "/");
            // check if directory exists or not
            if (!file.exists()) {
                // create directory
                file.mkdirs();
            }
            // The file name repeats the range with a hyphen between the two days.
            file = new File(file.getAbsolutePath(),
                    "Отчёт движений по кассе " + sdf.format(Utils.getDateBeginDay(new Date(dateFrom))) + "-" + sdf.format(Utils.getDateEndDay(new Date(dateTo))) + ".xls");

            FileOutputStream os = null;

            try {
                os = new FileOutputStream(file);

                wb.write(os);
                Log.w("FileUtils", "Writing file" + file);
                success = true;
            } catch (IOException e) {
                Log.w("FileUtils", "Error writing " + file, e);
            } catch (Exception e) {
                Log.w("FileUtils", "Failed to save file", e);
            } finally {
                try {
                    if (null != os)
                        os.close();
                } catch (Exception ex) {
                }
            }

            // Toast path from the cash_movements_reports resource.
            Toast toast = Toast.makeText(context, context.getString(R.string.crete_inventory_fragment_file_successfully_saved_in) + " " + SDCardManager.GetSDFolder() + "/" + context.getString(R.string.cash_movements_reports) + "/", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.BOTTOM, 25, 100);
            toast.show();
        } else {
            Log.e(TAG, "Storage not available or read only");
        }

        return success;
    }

    /**
     * Imports sales checks from the first sheet of an .xls file: row 0 is skipped as a header,
     * each later row gives one goods line, and a check-log record is inserted whenever a row's
     * check id in column 9 differs from the row before. Any failure is printed and rethrown to the
     * caller; rows already inserted are not undone here.
     */
    @SuppressLint("SimpleDateFormat")
    public static void readExcelFileChecks(Context context, String filename) throws Exception {
        // When storage is not mounted writable the method only logs and returns, so the caller
        // cannot tell this case from a finished import.
        if (!isExternalStorageAvailable() || isExternalStorageReadOnly()) {
            Log.e(TAG, "Storage not available or read only");
            return;
        }

        try {
            // dbConnector
            DatabaseConnectorCheckTovar dcct = new DatabaseConnectorCheckTovar();
            // Both connectors are created once and reused for every row.
            DatabaseConnectorCheckLog dccl = new DatabaseConnectorCheckLog();

            // The file is looked up by name under MobileCommerce on /sdcard, independent of the
            // SDCardManager.GetSDFolder() folder the exports use.
            File file = new File("/sdcard/", "MobileCommerce/" + filename);
            // A missing file throws FileNotFoundException here, which the catch below prints and
            // rethrows; an empty sheet makes the header skip throw NoSuchElementException the same
            // way.
            FileInputStream myInput = new FileInputStream(file);
            // Create a POIFSFileSystem object
            POIFSFileSystem myFileSystem = new POIFSFileSystem(myInput);
            // Create a workbook using the File System
            HSSFWorkbook myWorkBook = new HSSFWorkbook(myFileSystem);
            // Get the first sheet from workbook
            HSSFSheet mySheet = myWorkBook.getSheetAt(0);
            /** We now need something to iterate through the rows. **/
            Iterator<Row> rowIter = mySheet.rowIterator();

            // skip the header row
            rowIter.next();

            // date formats
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            // Only the time of day is taken from the time cell; its date part is dropped by this
            // pattern.
            SimpleDateFormat sdft = new SimpleDateFormat("HH:mm:ss");
            // dtf parses the sdf and sdft strings joined by a space, such as a day followed by "
            // 14:30:05", so the three patterns must stay aligned.
            SimpleDateFormat dtf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            // Both holders are replaced for each row, so no value carries from one row into the
            // next.
            ExcelDataCheck edc;
            ExcelDataTovar edt;

            // The only state kept across rows: the previous row's check id, starting empty so the
            // first row with a non-empty id opens a new check.
            String idCheck = "";

            while (rowIter.hasNext()) {
                HSSFRow myRow = (HSSFRow) rowIter.next();
                Iterator<Cell> cellIter = myRow.cellIterator();
                int colno = 0;
                edc = new ExcelDataCheck();
                edt = new ExcelDataTovar();
                String date = "";
                String time = "";
                // Per-row defaults are Type false, Back false and TypePay "true"; columns 8 and 10
                // override them when present.
                edc.Type = false;
                edc.Back = false;
                edc.TypePay = "true";

                // Stays true unless column 9 matches the previous row's id, so a row without
                // column 9 always opens a new check log.
                boolean oldCheck = true;

                // colno is the cell's sheet column. POI's cellIterator skips cells that were
                // never created.
                while (cellIter.hasNext()) {
                    HSSFCell myCell = (HSSFCell) cellIter.next();
                    colno = myCell.getColumnIndex();
                    // Column 3 is the discounted price; Double.valueOf on the cell text throws
                    // NumberFormatException for text that is not a number, and a negative value
                    // marks the check as a return.
                    if (colno == 3) {
                        edt.PriceSkidka = Double.valueOf(myCell.toString());
                        if (edt.PriceSkidka < 0) {
                            edc.Back = true;
                        }
                    }
                    // Column 4 is the full price; a negative value here also sets Back, so either
                    // price being negative is enough.
                    if (colno == 4) {
                        edt.Price = Double.valueOf(myCell.toString());
                        if (edt.Price < 0) {
                            edc.Back = true;
                        }
                    }
                    // Column 5 must be a date-formatted cell: getDateCellValue gives its day, kept
                    // here as yyyy-MM-dd text. Column 6 is never read.
                    if (colno == 5) {
                        date = sdf.format(myCell.getDateCellValue());
                    }
                    // Column 7 supplies the time of day; without it time stays empty and the later
                    // parse fails.
                    if (colno == 7) {
                        time = sdft.format(myCell.getDateCellValue());
                    }
                    // Only the exact text "0" gives "false"; any other text gives "true".
                    if (colno == 8) {
                        edc.TypePay = myCell.toString().equals("0") ? "false" : "true";
                    }
                    // Compares with the previous row's id: ids A, A, B insert a log for the first
                    // A, attach the second A's goods line to that same log, then insert a new log
                    // for B.
                    if (colno == 9) {
                        if (idCheck.equals(myCell.toString())) {
                            idCheck = myCell.toString();
                            oldCheck = false;
                        } else {
                            idCheck = myCell.toString();
                            oldCheck = true;
                        }
                    }
                    // Same rule as column 8: the text "0" means false, anything else true.
                    if (colno == 10) {
                        edc.Type = !myCell.toString().equals("0");
                    }
                    colno++;
                }

                // insert checkLog
                if (oldCheck) {
                    // Booleans are stored as the strings "true" and "false". The timestamp parses
                    // the joined date and time and drops any sub-second part by integer division,
                    // e.g. 1700000000123 becomes 1700000000000; an empty date or time makes parse
                    // throw ParseException.
                    dccl.insertCheckLog(
                            edc.Type == true ? "true" : "false",
                            edc.Back == true ? "true" : "false",
                            (dtf.parse(date + " " + time)).getTime() / 1000 * 1000,
                            edc.TypePay,
                            "-",
                            0);
                }

                // The last check-log id is read for every row, after any log insert of this row,
                // so the goods line goes under its own check.
                String idCheckMT = String.valueOf(new DatabaseConnectorCheckLog().getLastIDNew());

                // insert checkTovar
                dcct.insertCheckTovar(
                        idCheckMT,
                        "1",
                        "-1",
                        "-1",
                        "1",
                        String.valueOf(edt.PriceSkidka),
                        String.valueOf(edt.Price),
                        (dtf.parse(date + " " + time)).getTime() / 1000 * 1000);

            }
        } catch (Exception e) {
            // The stack trace is printed and the same exception rethrown unchanged, so the caller
            // decides how to report it.
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Starts the product import on ReadProductsFromExcelTask and returns at once; the progress bar
     * and text view are handed to the task, which does the reading. On unwritable storage it only
     * logs.
     */
    public static void readExcelFileProducts(Context context, ProgressBar pbProgress, TextView tvProgress) throws Exception {
        if (!isExternalStorageAvailable() || isExternalStorageReadOnly()) {
            Log.e(TAG, "Storage not available or read only");
            return;
        }

        // execute() returns immediately, so anything that must follow the import has to be started
        // by the task, not by code after this call.
        new ReadProductsFromExcelTask(context, pbProgress, tvProgress).execute();
    }

    /**
     * Starts the income import the same way, but an unwritable storage state is also shown to the
     * user as a toast and logged at verbose level rather than error.
     */
    public static void readExcelFileIncome(Context context, ProgressBar pbProgress, TextView tvProgress) throws Exception {
        if (!isExternalStorageAvailable() || isExternalStorageReadOnly()) {
            // The only import entry here that tells the user about missing storage.
            Toast.makeText(context, "Storage not available or read only", Toast.LENGTH_LONG).show();
            Log.v(TAG, "Storage not available or read only");
            return;
        }

        // Progress widgets are handed to ReadIncomeFromExcelTask, and this method returns before
        // the import runs.
        new ReadIncomeFromExcelTask(context, pbProgress, tvProgress).execute();
    }

    /**
     * Starts the sales import on ReadSalesFromExcelTask; on unwritable storage it only logs at
     * error level.
     */
    public static void readExcelFileSales(Context context, ProgressBar pbProgress, TextView tvProgress) throws Exception {
        if (!isExternalStorageAvailable() || isExternalStorageReadOnly()) {
            Log.e(TAG, "Storage not available or read only");
            return;
        }

        new ReadSalesFromExcelTask(context, pbProgress, tvProgress).execute();
    }

    /**
     * True only for MEDIA_MOUNTED_READ_ONLY; unmounted or removed storage gives false here, so
     * callers pair it with isExternalStorageAvailable.
     */
    public static boolean isExternalStorageReadOnly() {
        String extStorageState = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED_READ_ONLY.equals(extStorageState);
    }

    /**
     * True only for the MEDIA_MOUNTED state, which is mounted with write access.
     */
    public static boolean isExternalStorageAvailable() {
        String extStorageState = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(extStorageState);
    }

    /**
     * Reads day, month and year from a digit string. With five characters the day is one digit,
     * then two each for month and year, e.g. "51203" gives 5 December 2003. With six the day is two
     * digits too, e.g. "151203" gives 15 December 2003.
     */
    public static DateTime parseToDateTime(String date, Context context) {
        // All three stay 0 when the string is neither 5 nor 6 characters long, and Joda's DateTime
        // then rejects month 0 with IllegalFieldValueException.
        int year = 0;
        int month = 0;
        int day = 0;

        if (date.length() == 5) {
            // Non-digit characters make Integer.parseInt throw NumberFormatException; there is no
            // range check before DateTime, which rejects a month such as 13 itself.
            day = Integer.parseInt(date.substring(0, 1));
            month = Integer.parseInt(date.substring(1, 3));
            // The two digits are added to 2000: "03" gives 2003 and "99" gives 2099.
            year = 2000 + Integer.parseInt(date.substring(3, 5));
        } else if (date.length() == 6) {
            day = Integer.parseInt(date.substring(0, 2));
            month = Integer.parseInt(date.substring(2, 4));
            year = 2000 + Integer.parseInt(date.substring(4, 6));
        }

        // The result is midnight in the default time zone used by this DateTime constructor.
        return new DateTime(year, month, day, 0, 0, 0);
    }

    /**
     * Combines the calendar day of date with the clock time of time: a date on day D at any hour
     * and a time reading 14:30:05 give D at 14:30:05. Both are read in the default time zone, by
     * Calendar and by the Date getters, and the result has zero milliseconds.
     */
    public static DateTime parseToDateTime(Date date, Date time, Context context) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        // getHours, getMinutes and getSeconds are deprecated Date getters that read in the default
        // time zone; Calendar.set keeps the month zero-based at this point.
        cal.set(year, month, day, time.getHours(), time.getMinutes(), time.getSeconds());

        // Logs the combined fields at debug level, with the month still zero-based as Calendar
        // reports it.
        Log.d("DATE", "YEAR: " + cal.get(Calendar.YEAR) + " MONTH: " + cal.get(Calendar.MONTH) + " DAY: " + cal.get(Calendar.DAY_OF_MONTH) + " HOUR: " + cal.get(Calendar.HOUR_OF_DAY) + " MINUTE: " + cal.get(Calendar.MINUTE) + " SECOND: " + cal.get(Calendar.SECOND));

        // Calendar months are zero-based, DateTime months start at 1
        return new DateTime(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND));
    }

    /**
     * Tells a demo user that Excel export is unavailable, with an OK button that only dismisses
     * and a buy button that opens a web page. context must be an Activity: the buy handler casts
     * it, and AlertDialog needs an Activity window to show.
     */
    private static void showDemoDialog(final Context context) {

        AlertDialog.Builder demoDialog = new AlertDialog.Builder(context);

        demoDialog.setTitle(context.getString(R.string.demo_btn));

        demoDialog.setMessage(context.getString(R.string.information_excel_demo_version));

        // A null listener makes OK simply close the dialog.
        demoDialog.setPositiveButton(context.getString(R.string.ok_btn), null);
        demoDialog.setNegativeButton(context.getString(R.string.buy_btn), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // An ACTION_VIEW intent for a web address lets the system pick a browser; on a
                // device with none, startActivity throws ActivityNotFoundException.
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://shop.example/prices/app-detail"));
                ((Activity) context).startActivity(intent);
            }
        });

        // show() returns at once, so the calling export returns true while the dialog is still on
        // screen.
        demoDialog.show();
    }

}
