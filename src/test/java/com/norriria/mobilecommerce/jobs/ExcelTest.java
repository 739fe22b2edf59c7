/*
 * Robolectric tests of the Excel side of the app: the export buttons of the log and report
 * screens, and the load and delete buttons of TestExcelLoadActivity. Each load test first calls
 * loader(), which opens the main menu, mounts the SD card and starts the load screen. It then
 * writes a workbook with xls() and clicks a button through load(), which polls the progress label.
 * Results are read back with query(), which flattens rows of the shared DBHelper database into one
 * string for exact comparison. Export tests seed data through ReportsTest so that no list is
 * empty, then expect the demo dialog.
 */
package com.norriria.mobilecommerce.jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.norriria.mobilecommerce.CheckExchangeLogActivity;
import com.norriria.mobilecommerce.CheckLogActivity;
import com.norriria.mobilecommerce.CheckLogSingleActivity;
import com.norriria.mobilecommerce.MCActivity;
import com.norriria.mobilecommerce.PrihodActivity;
import com.norriria.mobilecommerce.PrihodTovaraActivity;
import com.norriria.mobilecommerce.R;
import com.norriria.mobilecommerce.SaleActivity;
import com.norriria.mobilecommerce.TestApp;
import com.norriria.mobilecommerce.TestExcelLoadActivity;
import com.norriria.mobilecommerce.db.DBHelper;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Excel files: the demo's exports of the logs and reports, and the loads and deletes of
 * TestExcelLoadActivity, which the host starts (nothing in the app does).
 */
@RunWith(RobolectricTestRunner.class)
public class ExcelTest {
	/** Writes MobileCommerce/name on the SD card: a header row, then the rows given (no cell for null). */
	static void xls(String name, Object[]... rows) throws Exception {
		HSSFWorkbook wb = new HSSFWorkbook();
		Sheet sheet = wb.createSheet();
		// Only column 0 of the header row is written, so data row r lands on sheet row r + 1.
		sheet.createRow(0).createCell(0).setCellValue("Артикул");
		for (int r = 0; r < rows.length; r++) {
			Row row = sheet.createRow(r + 1);
			for (int c = 0; c < rows[r].length; c++) {
				Object v = rows[r][c];
				// A null leaves the cell absent rather than blank text, so a reader sees no cell
				// there at all. Coffee's missing feature columns in the sales rows rely on this.
				if (v == null)
					continue;
				// The cell type follows the Java type: Double gives a numeric cell and Date a
				// date-valued cell. Anything else is cast to String, so an Integer here would
				// throw ClassCastException.
				if (v instanceof Double)
					row.createCell(c).setCellValue((Double) v);
				else if (v instanceof Date)
					row.createCell(c).setCellValue((Date) v);
				else
					row.createCell(c).setCellValue((String) v);
			}
		}
		// This is the folder the app reads from, as missing() shows with "MobileCommerce/" + name.
		// mkdirs does nothing when the folder already exists.
		File dir = new File(Environment.getExternalStorageDirectory(), "MobileCommerce");
		dir.mkdirs();
		// The stream replaces any file of the same name, so each test writes its own sales.xls or
		// prihod.xls fresh.
		FileOutputStream os = new FileOutputStream(new File(dir, name));
		wb.write(os);
		os.close();
	}

	/** The rows of a query, their cells joined by '|', one a line. */
	static String query(String sql) {
		// Each cell goes through getString, so SQL NULL prints as "null" and REAL columns as text
		// such as "50.0". Every cell, the last one included, gets a trailing '|', and every row a
		// newline. For example, two one-column rows 3.0 and 2.0 give "3.0|\n2.0|\n", and no rows
		// give "".
		Cursor c = DBHelper.Instance().db.rawQuery(sql, null);
		StringBuilder sb = new StringBuilder();
		while (c.moveToNext()) {
			for (int i = 0; i < c.getColumnCount(); i++)
				sb.append(c.getString(i)).append('|');
			sb.append('\n');
		}
		c.close();
		return sb.toString();
	}

	/** Clicks a load button and waits until the screen says it is done. */
	static void load(TestExcelLoadActivity a, int button) {
		a.findViewById(button).performClick();
		TextView progress = a.findViewById(R.id.tvProgress);
		// The load runs off the click, so the test keeps running the app until the label reads
		// "Готово" before it checks the database.
		TestApp.until(() -> progress.getText().toString().equals("Готово"));
	}

	/** The host's start of TestExcelLoadActivity, behind the demo entry, with the SD card in. */
	static TestExcelLoadActivity loader() {
		TestApp.mainMenu();
		// The card is mounted only after the main menu is up. missingFileOrNoCardLoadsNothing
		// later switches it to unmounted to reach the no-card message.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		return TestApp.startByName(TestExcelLoadActivity.class);
	}

	/** Clicks an export button: the demo's dialog shows, and its "buy" button opens the shop. */
	static void exportShowsDemoDialog(Activity a, int button) {
		// Resetting first makes getLatestAlertDialog return the dialog from this click, not one
		// left over from an earlier export.
		ShadowAlertDialog.reset();
		a.findViewById(button).performClick();
		TestApp.idle();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Демо-версия", shadowOf(d).getTitle().toString());
		// The negative button is the one that leads to buying: it starts an ACTION_VIEW intent,
		// read back as the next started activity.
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		TestApp.idle();
		Intent buy = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, buy.getAction());
	}

	@Test
	public void logExportsShowDemoDialog() {
		// A sale, an exchange and an incoming for one product give every log a row, so each export
		// reaches the demo dialog instead of the empty-table toast seen in
		// exportOfEmptyListSaysSo.
		MCActivity main = TestApp.mainMenu();
		String tea = ReportsTest.product("Чай", "A1", "", "5", "50");
		ReportsTest.sale(tea, 2, 50, ReportsTest.now());
		ReportsTest.exchange(tea, ReportsTest.product("Кофе", "A1", "", "3", "80"));
		ReportsTest.incoming(tea, "4");
		CheckLogActivity log = ReportsTest.open(main, 0, CheckLogActivity.class);
		exportShowsDemoDialog(log, R.id.ibExcel);
		// Tapping the first check opens its single-check screen. Its list fills after start, hence
		// the wait before exporting.
		shadowOf((ListView) log.findViewById(R.id.listProducts)).performItemClick(0);
		TestApp.idle();
		CheckLogSingleActivity one = TestApp.next(log, CheckLogSingleActivity.class);
		TestApp.until(() -> !ReportsTest.rows(one, R.id.listProducts).isEmpty());
		exportShowsDemoDialog(one, R.id.ibExcel);
		exportShowsDemoDialog(ReportsTest.open(main, 3, CheckExchangeLogActivity.class), R.id.ibExcel);
		main.findViewById(R.id.btnPrihod).performClick();
		TestApp.idle();
		PrihodActivity incoming = TestApp.next(main, PrihodActivity.class);
		ReportsTest.settle(incoming);
		exportShowsDemoDialog(incoming, R.id.ibExcel);
		// The same pattern on the incoming list: row 0 opens its document screen, whose list is
		// also waited for.
		shadowOf((ListView) incoming.findViewById(R.id.listPrihod)).performItemClick(0);
		TestApp.idle();
		PrihodTovaraActivity document = TestApp.next(incoming, PrihodTovaraActivity.class);
		TestApp.until(() -> !ReportsTest.rows(document, R.id.listProducts).isEmpty());
		exportShowsDemoDialog(document, R.id.ibExcel);
		// No toast at all may appear along the way, so none of the six exports fell back to the
		// empty-table message.
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void reportExportsShowDemoDialog() {
		MCActivity main = TestApp.mainMenu();
		String tea = ReportsTest.product("Чай", "A1", "", "5", "50");
		ReportsTest.sale(tea, 2, 50, ReportsTest.now());
		ReportsTest.incoming(tea, "4");
		// Menu items 4 to 7 each open a SaleActivity report whose export button is btnShow, four
		// reports in all.
		for (int item = 4; item <= 7; item++)
			exportShowsDemoDialog(ReportsTest.open(main, item, SaleActivity.class), R.id.btnShow);
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void exportOfEmptyListSaysSo() {
		MCActivity main = TestApp.mainMenu();
		CheckLogActivity log = ReportsTest.open(main, 0, CheckLogActivity.class);
		// With an empty database, the check log's export only toasts "Таблица пуста".
		ShadowAlertDialog.reset();
		log.findViewById(R.id.ibExcel).performClick();
		assertEquals("Таблица пуста", ShadowToast.getTextOfLatestToast());
		SaleActivity remains = ReportsTest.open(main, 4, SaleActivity.class);
		remains.findViewById(R.id.btnShow).performClick();
		// Two toasts and no dialog at all mean the report screen's empty export also gave a toast
		// rather than the demo dialog.
		assertEquals(2, ShadowToast.shownToastCount());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void loadProducts() throws Exception {
		TestExcelLoadActivity a = loader();
		Date now = new Date();
		// Rows 1 and 3 repeat article A1, name and feature "Красный", so only two products come
		// out: tea and coffee.
		xls("sales.xls",
				new Object[] {"A1", "Красный", "", 50.0, 50.0, now, "Чай", now, "0", "1", "0"},
				new Object[] {"A1", null, null, 80.0, 80.0, now, "Кофе", now, "1", "1", "0"},
				new Object[] {"A1", "Красный", "", 50.0, 50.0, now, "Чай", now, "1", "2", "0"});
		load(a, R.id.btnLoadProducts);
		// Stock is 0 for both, so loading products sets no stock from the sheet. Coffee's absent
		// feature cell yields '' through the IFNULL subquery. The products button reads sales.xls,
		// as the missing-file test also shows.
		assertEquals("Чай|A1|Красный|0|50.0|\nКофе|A1||0|80.0|\n", query("SELECT product_name, product_article,"
				+ " IFNULL((SELECT feature_name FROM feature WHERE _id=product_tthone), ''), product_left, prices_value"
				+ " FROM product LEFT JOIN prices ON prices_id_tovar = product._id"));
		assertEquals("Товары загружены", ShadowToast.getTextOfLatestToast());
		assertEquals("Готово", ((TextView) a.findViewById(R.id.tvProgress)).getText().toString());
	}

	@Test
	public void loadIncomeRaisesStock() throws Exception {
		TestExcelLoadActivity a = loader();
		// Tea is matched by article A1 plus feature "Красный" and the A2 row by its article, with
		// starting stock 2.0 and 1.0.
		String tea = ReportsTest.product("Чай", "A1", "Красный", "2.0", "50");
		ReportsTest.product("Чай", "A2", "", "1.0", "50");
		// prihod 1, stored before the load, has raised stock already
		ReportsTest.incoming(tea, "4");
		xls("prihod.xls", new Object[] {"A1", "Чай", "Красный", null, 10.0, 40.0, 150115.0},
				new Object[] {"A2", "Чай", null, null, 3.0, 40.0, 150115.0});
		load(a, R.id.btnLoadIncome);
		// The filter prihod._id > 1 skips the document stored before the load, leaving only the
		// two loaded ones, both posted.
		assertEquals("1421280000000|true|10.0|40.0|\n1421280000000|true|3.0|40.0|\n", query("SELECT prihod_date, prihod_conduct,"
				+ " prihodtovar_count, prihodtovar_price FROM prihod JOIN prihodtovar ON prihodtovar_id_prihoda = prihod._id WHERE prihod._id > 1"));
		// Tea ends at 12.0 = 2.0 + 10 and A2 at 4.0 = 1.0 + 3, so only the loaded lines add stock;
		// the earlier document is not counted again.
		assertEquals("12.0|\n4.0|\n", query("SELECT product_left FROM product"));
		assertEquals("Приходы загружены", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void loadSalesWritesChecksAndLowersStock() throws Exception {
		TestExcelLoadActivity a = loader();
		String tea = ReportsTest.product("Чай", "A1", "Красный", "5.0", "50");
		String coffee = ReportsTest.product("Кофе", "A1", "", "3.0", "80");
		Date now = new Date();
		// Column 9 groups rows into checks: "1", "1", "2" give check 1 with two lines and check 2
		// with one.
		xls("sales.xls",
				new Object[] {"A1", "Красный", "", 50.0, 50.0, now, "Чай", now, "0", "1", "0"},
				new Object[] {"A1", null, null, 80.0, 80.0, now, "Кофе", now, "0", "1", "0"},
				new Object[] {"A1", "Красный", "", 50.0, 50.0, now, "Чай", now, "1", "2", "0"});
		load(a, R.id.btnLoadSales);
		// Rows with "0" in column 8 come out as Карта and the row with "1" as Наличные. No check
		// is marked as a return.
		assertEquals("1|Карта|false|" + tea + "|50.0|\n1|Карта|false|" + coffee + "|80.0|\n2|Наличные|false|" + tea + "|50.0|\n",
				query("SELECT checklog._id, checklog_typepay, checklog_back, checktovar_id, checktovar_skidka"
						+ " FROM checklog JOIN checktovar ON check_id = checklog._id"));
		// Each row takes one unit: tea appears twice, 5.0 to 3.0; coffee once, 3.0 to 2.0.
		assertEquals("3.0|\n2.0|\n", query("SELECT product_left FROM product"));
		assertEquals("Продажи загружены", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void deleteAll() {
		TestExcelLoadActivity a = loader();
		String tea = ReportsTest.product("Чай", "A1", "", "5", "50");
		ReportsTest.sale(tea, 1, 50, ReportsTest.now());
		ReportsTest.exchange(tea, tea);
		ReportsTest.incoming(tea, "4");
		// The deletes are checked straight after the clicks, without waiting, so they finish
		// within the clicks.
		a.findViewById(R.id.btnDeleteProducts).performClick();
		a.findViewById(R.id.btnDeleteIncome).performClick();
		a.findViewById(R.id.btnDeleteSales).performClick();
		// All seven tables, exchange logs included, end empty after the three buttons.
		assertEquals("0|0|0|0|0|0|0|\n", query("SELECT (SELECT COUNT(*) FROM product), (SELECT COUNT(*) FROM prihod),"
				+ " (SELECT COUNT(*) FROM prihodtovar), (SELECT COUNT(*) FROM checklog), (SELECT COUNT(*) FROM checktovar),"
				+ " (SELECT COUNT(*) FROM checkexchangelog), (SELECT COUNT(*) FROM checkexchangetovar)"));
		assertEquals("Продажи удалены", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void missingFileOrNoCardLoadsNothing() {
		TestExcelLoadActivity a = loader();
		// Both loads run in the background; the test waits for the later one's toast and then
		// checks that both were shown.
		a.findViewById(R.id.btnLoadProducts).performClick();
		a.findViewById(R.id.btnLoadIncome).performClick();
		TestApp.until(() -> ShadowToast.showedToast(missing("prihod.xls")));
		// The products button reports a missing sales.xls, which matches the file loadProducts
		// writes.
		assertTrue(ShadowToast.showedToast(missing("sales.xls")));
		assertTrue(ShadowToast.showedToast(missing("prihod.xls")));
		// Nothing was written to the database by either failed load.
		assertEquals("", query("SELECT * FROM product") + query("SELECT * FROM prihod"));

		// With the card unmounted the load stops at once, with the English message below.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		a.findViewById(R.id.btnLoadIncome).performClick();
		assertEquals("Storage not available or read only", ShadowToast.getTextOfLatestToast());
	}

	static String missing(String name) {
		// Builds the text of a FileNotFoundException's toString for the card path, which is what
		// the app shows in the toast when the file is absent.
		return new FileNotFoundException(new File(Environment.getExternalStorageDirectory(), "MobileCommerce/" + name)
				+ " (No such file or directory)").toString();
	}
}
