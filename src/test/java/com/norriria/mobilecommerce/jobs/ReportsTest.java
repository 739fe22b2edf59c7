/*
 * Tests the app's reports menu under Robolectric. Each test writes sales, exchanges, incoming
 * documents or cash entries straight through the database connectors, then uses open to reach one
 * menu entry by its list position. It then compares the text of that screen's list, as flattened
 * by rows. Times come from now(), so rows that carry a date or number are matched by their ending.
 * A sale dated three days back falls outside the screen's starting period until the start date is
 * moved with pickFrom.
 */
package com.norriria.mobilecommerce.jobs;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.norriria.mobilecommerce.CheckExchangeLogActivity;
import com.norriria.mobilecommerce.CheckExchangeLogSingleActivity;
import com.norriria.mobilecommerce.CheckLogActivity;
import com.norriria.mobilecommerce.CheckLogSingleActivity;
import com.norriria.mobilecommerce.CreateCheckActivity;
import com.norriria.mobilecommerce.CreateCheckExchangeActivity;
import com.norriria.mobilecommerce.MCActivity;
import com.norriria.mobilecommerce.R;
import com.norriria.mobilecommerce.ReportsActivity;
import com.norriria.mobilecommerce.SaleActivity;
import com.norriria.mobilecommerce.TestApp;
import com.norriria.mobilecommerce.db.DatabaseConnectorCashbox;
import com.norriria.mobilecommerce.db.DatabaseConnectorCheckExchangeLog;
import com.norriria.mobilecommerce.db.DatabaseConnectorCheckExchangeTovar;
import com.norriria.mobilecommerce.db.DatabaseConnectorCheckLog;
import com.norriria.mobilecommerce.db.DatabaseConnectorCheckTovar;
import com.norriria.mobilecommerce.db.DatabaseConnectorFeature;
import com.norriria.mobilecommerce.db.DatabaseConnectorPrices;
import com.norriria.mobilecommerce.db.DatabaseConnectorPrihod;
import com.norriria.mobilecommerce.db.DatabaseConnectorPrihodTovar;
import com.norriria.mobilecommerce.db.DatabaseConnectorProduct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Main menu "Журналы и отчёты": each log and report shows what the sales, exchanges,
 * incoming and cash entries wrote. The entries are written through the app's own connectors.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {
	/**
	 * Milliseconds in 24 hours, 24 * 60 * 60 * 1000; used to date a sale three days before now.
	 */
	static final long DAY = 86400000L;

	static long now() {
		// Integer division drops the milliseconds, so 12345 becomes 12000, giving whole-second
		// times.
		return System.currentTimeMillis() / 1000 * 1000;
	}

	/** A product with its stock and current price, as the directory keeps it; returns its id. */
	static String product(String name, String article, String tth1, String left, String price) {
		DatabaseConnectorProduct dcp = new DatabaseConnectorProduct();
		// An empty tth1 stores an empty characteristic; otherwise the feature is inserted first
		// and its new id is passed as a string.
		dcp.insertproduct("", name, price, "шт", article, "-", left, price,
				tth1.isEmpty() ? "" : String.valueOf(new DatabaseConnectorFeature().insertFeature(tth1)), "", "-");
		// The id is read back right after the insert, so nothing else may insert a product in
		// between.
		String id = dcp.getLastProductIdNew();
		// Records the product's current price with the present time.
		new DatabaseConnectorPrices().insertCashbox(id, price, now());
		return id;
	}

	/** One check of one line, written as CreateCheckFragment writes a paid check. */
	static void sale(String id, double count, double price, long date) {
		DatabaseConnectorCheckLog dccl = new DatabaseConnectorCheckLog();
		// Both flags are "false" and payment is cash; this is the row the check log lists.
		dccl.insertCheckLog("false", "false", date, "Наличные", "-", -1);
		// The id of the check just written becomes the owner of its single line.
		String check = String.valueOf(dccl.getLastIDNew());
		new DatabaseConnectorCheckTovar().insertCheckTovar(check, id, "-1", "-1", String.valueOf(count), String.valueOf(price), String.valueOf(price), date);
		// The total is count times price, so 2 x 50 stores "100.0", which the log shows as 100.00.
		dccl.updateCheckLogSumma(Long.valueOf(check), String.valueOf(count * price));
	}

	/** One exchange: the first product taken back, the second given. */
	static void exchange(String back, String given) {
		DatabaseConnectorCheckExchangeLog dcel = new DatabaseConnectorCheckExchangeLog();
		dcel.insertCheckExchangeLog(now(), "-");
		String ex = String.valueOf(dcel.getLastIDNew());
		// The "true" line is the goods taken back at 50.
		new DatabaseConnectorCheckExchangeTovar().insertCheckExchangeTovar(ex, back, "-1", "-1", "1", "true", "50", now());
		// The "false" line is the goods given at 80.
		new DatabaseConnectorCheckExchangeTovar().insertCheckExchangeTovar(ex, given, "-1", "-1", "1", "false", "80", now());
		// The stored total 30.0 is 80 given minus 50 taken back.
		dcel.updateCheckExchangeLogSumma(Long.valueOf(ex), "30.0");
	}

	/** A posted incoming document of one line. */
	static void incoming(String id, String count) {
		new DatabaseConnectorPrihod().insertPrihod(now(), "0", "0", "0", "", "0", "0", 0, 0, "true", "-");
		// The line is tied to document id "1", so each test can use this helper for one incoming
		// document only.
		new DatabaseConnectorPrihodTovar().insertPrihodTovar(id, "1", count, "шт", "40", now());
	}

	/** Main menu → "Журналы и отчёты" → entry at position item. */
	static <T extends Activity> T open(MCActivity main, int item, Class<T> type) {
		// This button opens the reports list.
		main.findViewById(R.id.btnCheckList).performClick();
		TestApp.idle();
		ReportsActivity reports = TestApp.next(main, ReportsActivity.class);
		// The positions used here are 0 check log, 3 exchange log, 4 remains, 5 sold goods, 6
		// goods statement and 7 cash.
		shadowOf((ListView) reports.findViewById(R.id.listContragents)).performItemClick(item);
		TestApp.idle();
		T a = TestApp.next(reports, type);
		// Waits for the loader so the caller reads filled rows rather than an empty adapter.
		settle(a);
		return a;
	}

	/** Waits until the screen's loader is done: its progress bar is hidden. */
	static void settle(Activity a) {
		View pb = a.findViewById(R.id.pbLoading);
		// The view is looked up once, and the condition is polled until the bar leaves the VISIBLE
		// state.
		TestApp.until(() -> pb.getVisibility() != View.VISIBLE);
	}

	/** The rows a list shows, one a line, its cells split by '|'. */
	static String rows(Activity a, int list) {
		ListView lv = a.findViewById(list);
		StringBuilder sb = new StringBuilder();
		// A missing adapter yields an empty string, and a null convertView makes each row's view
		// fresh.
		for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++)
			sb.append(TestApp.texts(lv.getAdapter().getView(i, null, lv)).replace('\n', '|')).append('\n');
		return sb.toString();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		TestApp.idle();
	}

	@Test
	public void checkLogOpensOneCheckAndNewCheck() {
		MCActivity main = TestApp.mainMenu();
		sale(product("Чай", "A1", "", "5", "50"), 2, 50, now());
		CheckLogActivity log = open(main, 0, CheckLogActivity.class);
		// Only the ending is compared because the leading cells carry the time and check number.
		assertTrue(rows(log, R.id.listProducts).endsWith("|Наличные|100.00|\n"));

		shadowOf((ListView) log.findViewById(R.id.listProducts)).performItemClick(0);
		TestApp.idle();
		CheckLogSingleActivity one = TestApp.next(log, CheckLogSingleActivity.class);
		// The single-check screen fills its lines later, so this waits until at least one row
		// shows.
		TestApp.until(() -> !rows(one, R.id.listProducts).isEmpty());
		// The count shows as 2.0 because sale passed it through String.valueOf(double); 2 x 50
		// gives 100.00.
		assertEquals("Чай|2.0|50.00|100.00|\n", rows(one, R.id.listProducts));

		click(log, R.id.ibtnAddCheck);
		// Reads the next started intent without running that screen.
		assertEquals(CreateCheckActivity.class.getName(), shadowOf(log).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void exchangeLogOpensReadOnlyAndNewExchange() {
		MCActivity main = TestApp.mainMenu();
		exchange(product("Чай", "A1", "", "5", "50"), product("Кофе", "A1", "", "3", "80"));
		CheckExchangeLogActivity log = open(main, 3, CheckExchangeLogActivity.class);
		assertTrue(rows(log, R.id.listProducts).endsWith("|30.00|\n"));

		shadowOf((ListView) log.findViewById(R.id.listProducts)).performItemClick(0);
		TestApp.idle();
		CheckExchangeLogSingleActivity one = TestApp.next(log, CheckExchangeLogSingleActivity.class);
		settle(one);
		// The taken-back list holds the first product and the given list the second.
		assertTrue(rows(one, R.id.listProductsFrom).startsWith("Чай|"));
		assertTrue(rows(one, R.id.listProductsTo).startsWith("Кофе|"));
		// The single exchange is read-only: its exchange button is gone and adding from the
		// directory is off.
		assertEquals(View.GONE, one.findViewById(R.id.btnExchange).getVisibility());
		assertFalse(one.findViewById(R.id.btnAddFromDirectoryFrom).isEnabled());

		click(log, R.id.ibtnAddCheckExchange);
		assertEquals(CreateCheckExchangeActivity.class.getName(), shadowOf(log).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void remainsWithoutZeroPlainAndByArticle() {
		MCActivity main = TestApp.mainMenu();
		product("Чай", "A1", "Красный", "5", "50");
		product("Кофе", "A1", "", "3", "80");
		// A product with 0.0 left is kept out of the remains list.
		product("Сахар", "S1", "", "0.0", "20");
		SaleActivity rep = open(main, 4, SaleActivity.class);
		// Each row is stock times price: 5 x 50 = 250 and 3 x 80 = 240, giving a total of 490.00;
		// only the first row has a characteristic cell.
		assertEquals("Чай|Красный|5.000|50.00|250.00|\nКофе|3.000|80.00|240.00|\n", rows(rep, R.id.listProducts));
		assertEquals("490.00", ((TextView) rep.findViewById(R.id.et_so)).getText().toString());

		((CheckBox) rep.findViewById(R.id.cbExt)).setChecked(false);
		settle(rep);
		// With cbExt off, rows are grouped by article: both products share A1, so 5 + 3 = 8 units
		// at 50 makes 400.
		assertEquals("Чай|8.000|50.00|400.00|\n", rows(rep, R.id.listProducts));
	}

	@Test
	public void soldGoodsPlainAndExtended() {
		MCActivity main = TestApp.mainMenu();
		String tea = product("Чай", "A1", "Красный", "5", "50");
		sale(tea, 2, 50, now());
		sale(product("Кофе", "A2", "", "3", "80"), 1, 80, now());
		sale(tea, 1, 50, now() - 3 * DAY);
		SaleActivity rep = open(main, 5, SaleActivity.class);
		// Only today's sales count, so the older sale of one more tea is left out. The last cell
		// is stock, still 5 and 3 because sale does not lower it. The footer totals 3.0 units,
		// 180.0 and 8.0 stock.
		assertEquals("Чай|Красный|2.0|50.00|100.00|5|\nКофе|1.0|80.00|80.00|3|\n3.0|180.0|8.0|\n", rows(rep, R.id.listProducts));
		assertEquals("180.00", ((TextView) rep.findViewById(R.id.et_so)).getText().toString());

		((CheckBox) rep.findViewById(R.id.cbExt)).setChecked(false);
		settle(rep);
		// With cbExt off, the characteristic cell is dropped and the figures stay the same.
		assertEquals("Чай|2.0|50.00|100.00|5|\nКофе|1.0|80.00|80.00|3|\n3.0|180.0|8.0|\n", rows(rep, R.id.listProducts));
	}

	@Test
	public void goodsStatement() {
		MCActivity main = TestApp.mainMenu();
		String tea = product("Чай", "A1", "", "5", "50");
		product("Кофе", "A2", "", "3", "80");
		incoming(tea, "4");
		sale(tea, 2, 50, now());
		SaleActivity rep = open(main, 6, SaleActivity.class);
		// The cells are start 0.0, incoming 4.0, sold 2.0 and end 2.0, so 0 + 4 − 2 = 2; coffee,
		// with no movement, is hidden while cbNull is checked.
		assertEquals("Чай|0.0|4.0|2.0|2.0|\n", rows(rep, R.id.listProducts));

		((CheckBox) rep.findViewById(R.id.cbNull)).setChecked(false);
		settle(rep);
		// Unchecking cbNull adds the coffee row with all zeros, listed before tea.
		assertEquals("Кофе|0.0|0.0|0.0|0.0|\nЧай|0.0|4.0|2.0|2.0|\n", rows(rep, R.id.listProducts));
	}

	@Test
	public void cashMovementsPerDay() {
		MCActivity main = TestApp.mainMenu();
		sale(product("Чай", "A1", "", "5", "50"), 2, 50, now());
		new DatabaseConnectorCashbox().insertCashbox("100", "-", "размен", now(), "-");
		new DatabaseConnectorCashbox().insertCashbox("-30", "0", "инкассация", now(), "-");
		SaleActivity rep = open(main, 7, SaleActivity.class);
		// The final cell, 170.00, is 100 from the sale plus 100 put in minus 30 taken out.
		assertTrue(rows(rep, R.id.listProducts).endsWith("|0.00|100.00|0.00|100.00 | размен|-30.00 | инкассация|170.00|\n"));
	}

	@Test
	public void periodOutsideTheDataOrReversedShowsNothing() {
		MCActivity main = TestApp.mainMenu();
		// A sale three days old lies outside the starting period.
		sale(product("Чай", "A1", "", "5", "50"), 2, 50, now() - 3 * DAY);
		CheckLogActivity log = open(main, 0, CheckLogActivity.class);
		assertEquals("", rows(log, R.id.listProducts));
		// The header is hidden while the list has no rows.
		assertEquals(View.GONE, log.findViewById(R.id.header).getVisibility());

		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		// A start date after the end date is refused with a toast, and the list stays empty.
		pickFrom(log, tomorrow);
		assertEquals("Начальная дата больше конечной", ShadowToast.getTextOfLatestToast());
		assertEquals("", rows(log, R.id.listProducts));

		Calendar before = Calendar.getInstance();
		before.add(Calendar.DAY_OF_MONTH, -3);
		// Moving the start back three days takes in the old sale.
		pickFrom(log, before);
		assertTrue(rows(log, R.id.listProducts).endsWith("|Наличные|100.00|\n"));
	}

	/**
	 * Opens the start-date dialog, sets the picker and confirms, then waits for reloading;
	 * Calendar.MONTH is zero-based, as DatePicker.updateDate expects.
	 */
	static void pickFrom(Activity a, Calendar day) {
		click(a, R.id.ibDateFrom);
		Dialog d = ShadowDialog.getLatestDialog();
		((DatePicker) d.findViewById(R.id.datePicker1)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		d.findViewById(R.id.btnSelect).performClick();
		settle(a);
	}
}
