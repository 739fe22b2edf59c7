/*
 * Drives the cash box and end-of-day screens from the main menu under Robolectric and checks the
 * rows they write, the buttons they enable and the slips they print. start() pairs a shadow
 * Bluetooth printer, copies whatever the app writes to its RFCOMM socket into the printer buffer
 * on a daemon thread, and saves the printer address in the settings. printed() then waits for the
 * screen to finish and decodes that buffer. sale() writes sales straight into the product, check
 * and check-goods tables, and cashbox() lists the cash movement rows for comparison.
 */
package com.norriria.mobilecommerce.jobs;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norriria.mobilecommerce.BT.BThelper;
import com.norriria.mobilecommerce.CashActivity;
import com.norriria.mobilecommerce.EndDayActivity;
import com.norriria.mobilecommerce.MCActivity;
import com.norriria.mobilecommerce.PrihodActivity;
import com.norriria.mobilecommerce.R;
import com.norriria.mobilecommerce.TestApp;
import com.norriria.mobilecommerce.db.DatabaseConnectorCashbox;
import com.norriria.mobilecommerce.db.DatabaseConnectorCheckLog;
import com.norriria.mobilecommerce.db.DatabaseConnectorCheckTovar;
import com.norriria.mobilecommerce.db.DatabaseConnectorContra;
import com.norriria.mobilecommerce.db.DatabaseConnectorPrihod;
import com.norriria.mobilecommerce.db.DatabaseConnectorProduct;
import com.norriria.mobilecommerce.helper.Utils;

import org.joda.time.LocalDate;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The cash box and the end of day, with slips read from the printer's Bluetooth socket. */
@RunWith(RobolectricTestRunner.class)
public class CashEndDayTest {
	private static final String PRINTER = "00:11:22:33:44:55";
	/**
	 * Shared between the reader thread and printed(); both lock on it before touching it.
	 */
	private final ByteArrayOutputStream printer = new ByteArrayOutputStream();
	private MCActivity main;

	/** A paired printer whose socket output is collected, its address saved in settings; the main menu. */
	@Before
	public void start() throws Exception {
		TestApp.startServers();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice device = adapter.getRemoteDevice(PRINTER);
		shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
		shadowOf(adapter).setBondedDevices(Collections.singleton(device));
		// The shadow socket hands back, as an InputStream, the bytes the app writes to the socket
		// opened with this UUID.
		final InputStream sink = shadowOf(device.createRfcommSocketToServiceRecord(BThelper.MY_UUID)).getOutputStreamSink();
		Thread reader = new Thread(new Runnable() {
			public void run() {
				try {
					// Copies byte by byte until end of stream (-1) or until an exception ends the
					// loop.
					for (int b; (b = sink.read()) >= 0; )
						synchronized (printer) {
							printer.write(b);
						}
				} catch (Exception e) {
					// the printing thread ended
				}
			}
		});
		// Daemon, so a read that blocks forever never keeps the test JVM alive.
		reader.setDaemon(true);
		reader.start();
		// BTAdress in the FileName preferences holds the address the screens print to.
		RuntimeEnvironment.getApplication().getSharedPreferences("FileName", 0).edit().putString("BTAdress", PRINTER).commit();
		main = TestApp.mainMenu();
	}

	@Test
	public void cashOnHandFollowsTodaysChecksAndMovements() {
		// The test expects 2×50 + 1×20 − 30 = 90: both of today's checks, the card one included,
		// and today's −30 movement; the −100 movement dated one day earlier is left out.
		sale(2, 50, "Наличные");
		sale(1, 20, "Карта");
		new DatabaseConnectorCashbox().insertCashbox("-30", "0", "", now(), "0");
		new DatabaseConnectorCashbox().insertCashbox("-100", "0", "", now() - 86400000L, "0");
		CashActivity cash = open(R.id.btnCash, CashActivity.class);
		assertEquals("90", text(cash, R.id.tvProfitS));
	}

	@Test
	public void depositWritesItsRowAndPrintsSlip() throws Exception {
		CashActivity cash = open(R.id.btnCash, CashActivity.class);
		type(cash, R.id.etSum, "50");
		type(cash, R.id.etComment, "Размен");
		tap(cash, R.id.ibPlus);
		// A deposit is stored with the sum as typed, "50", reason "-" and the comment.
		assertEquals("[50|-|Размен]", cashbox().toString());
		String slip = printed(cash);
		assertTrue(slip, slip.contains("Внесение в кассу"));
		assertTrue(slip, slip.contains("Сумма    : 50"));
		assertTrue(slip, slip.contains("Комментарий : Размен"));
	}

	@Test
	public void allCashWithdrawnToTheMainBoxAndSentTo1C() throws Exception {
		sale(2, 50, "Наличные");
		CashActivity cash = open(R.id.btnCash, CashActivity.class);
		// Type 0 with the all-cash button takes the whole 100 on hand and disables deposit; the
		// withdrawal is stored as −100.0 with reason 0 and a fixed comment.
		chooseType(cash, 0);
		tap(cash, R.id.btnAllCash);
		assertFalse(cash.findViewById(R.id.ibPlus).isEnabled());
		tap(cash, R.id.ibMinus);
		assertEquals("[-100.0|0|Перевод в основную кассу]", cashbox().toString());
		String slip = printed(cash);
		assertTrue(slip, slip.contains("Изъятие из кассы"));
		assertTrue(slip, slip.contains("Комментарий : Перевод в основную кассу"));

		Sync1CTest.sync(main);
		// After the sync getSkladWithoutUID finds no cashbox row, the last cash call to the 1C
		// service carries the positive sum 100.0 with CashBoxIn 0, and the uid it used is written
		// back into the row.
		assertEquals(0, new DatabaseConnectorCashbox().getSkladWithoutUID().getCount());
		Map<String, Object> taken = TestApp.oneC.cash().get(TestApp.oneC.cash().size() - 1);
		assertEquals("100.0|0", taken.get("Cash") + "|" + taken.get("CashBoxIn"));
		Cursor row = new DatabaseConnectorCashbox().getAllcash();
		row.moveToFirst();
		assertEquals(taken.get("CashUid"), row.getString(row.getColumnIndexOrThrow("cashbox_uid")));
		row.close();
	}

	@Test
	public void deliveryPaidWithTheSumOfThePickedDocument() throws Exception {
		sale(2, 50, "Наличные");
		new DatabaseConnectorContra().insertContragent("", "-", "Поставщик", "", "12345678", "", "false");
		// A delivery document of 75.5, which the payment title later shows as №1.
		new DatabaseConnectorPrihod().insertPrihod(now(), "1", "1", "3", "", "0", "75.5", 0, 0, "true", "-");
		CashActivity cash = open(R.id.btnCash, CashActivity.class);
		// Type 2 opens the delivery list for a result; choosing a row finishes that screen, and
		// receiveResult hands its result intent back to the cash screen.
		chooseType(cash, 2);
		PrihodActivity prihod = TestApp.next(cash, PrihodActivity.class);
		ListView list = (ListView) prihod.findViewById(R.id.listPrihod);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertTrue(prihod.isFinishing());
		shadowOf(cash).receiveResult(shadowOf(cash).getNextStartedActivityForResult().intent, Activity.RESULT_OK, shadowOf(prihod).getResultIntent());
		TestApp.idle();
		assertEquals("75.50", text(cash, R.id.etSum));
		assertEquals("Оплата поставки №1", text(cash, R.id.tvType));
		tap(cash, R.id.ibMinus);
		// Paid as −75.5 with reason −1, while the sum field and the slip show two decimals,
		// "75.50".
		assertEquals("[-75.5|-1|Оплата поставки]", cashbox().toString());
		assertTrue(printed(cash).contains("Сумма    : 75.50"));
	}

	@Test
	public void dayReportPrintsForTheChosenDateWithCopy() throws Exception {
		// One hour past the start of yesterday, so the sale falls well inside that day.
		long yesterday = new LocalDate().minusDays(1).toDate().getTime() + 3600000;
		sale(3, 10, "Наличные", yesterday);
		sale(1, 99, "Наличные");
		CashActivity cash = open(R.id.btnCash, CashActivity.class);
		tap(cash, R.id.ibDateFrom);
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		LocalDate d = new LocalDate(yesterday);
		((DatePicker) dialog.findViewById(R.id.datePicker1)).updateDate(d.getYear(), d.getMonthOfYear() - 1, d.getDayOfMonth());
		dialog.findViewById(R.id.btnSelect).performClick();
		TestApp.idle();
		((CheckBox) cash.findViewById(R.id.cbCopy)).setChecked(true);
		tap(cash, R.id.ibPrint);
		String report = printed(cash);
		// The expected heading uses the formatted date with ".20" cut to ".", so a year beginning
		// with 20 shows only its last two digits.
		String date = Utils.toDate(d.toDate()).replace(".20", ".");
		// With the copy box checked the report prints twice, so each heading line appears twice;
		// only yesterday's sale of 3×10 = 30 is counted, not today's 99.
		assertEquals(report, 2, count(report, "Продажи за " + date));
		assertEquals(report, 2, count(report, "Чеков за день              : 1"));
		assertTrue(report, report.contains("Кол-во товара              : 3"));
		assertTrue(report, report.contains("Сумма                         : 30.0грн."));
	}

	@Test
	public void endOfDayListsTodaysSoldGoodsAndTotal() {
		sale(2, 50, "Наличные");
		sale(1, 20, "Карта");
		EndDayActivity end = open(R.id.btnEnd, EndDayActivity.class);
		ListView list = (ListView) end.findViewById(R.id.listProducts);
		// One row per sold product: 2×50 = 100.00 and 1×20 = 20.00, totalling 120.00.
		assertEquals(2, list.getAdapter().getCount());
		String first = TestApp.texts(list.getAdapter().getView(0, null, list));
		assertTrue(first, first.contains("Товар 50") && first.contains("100.00"));
		assertEquals("120.00", text(end, R.id.et_so));
	}

	@Test
	public void closingTheShiftPrintsZReportAndLocksSales() throws Exception {
		sale(2, 50, "Наличные");
		EndDayActivity end = open(R.id.btnEnd, EndDayActivity.class);
		// Next asks for confirmation first; the positive answer prints the Z report and closes the
		// shift.
		tap(end, R.id.ibNext);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestApp.idle();
		String z = printed(end);
		assertTrue(z, z.contains("Чеков за день              : 1"));
		assertTrue(z, z.contains("Сумма                         : 100.0 грн."));
		android.content.SharedPreferences pref = RuntimeEnvironment.getApplication().getSharedPreferences("MCver", 0);
		assertFalse(pref.getBoolean("SHIFT_open", true));
		LocalDate today = new LocalDate();
		// SHIFT_date begins with year-month-day without zero padding, followed by a space.
		assertTrue(pref.getString("SHIFT_date", "").startsWith(today.getYear() + "-" + today.getMonthOfYear() + "-" + today.getDayOfMonth() + " "));
		// Pausing and resuming makes the main menu refresh its buttons for the closed shift:
		// sales, returns, exchange and end of day go off, the cash box stays on.
		new Instrumentation().callActivityOnPause(main);
		new Instrumentation().callActivityOnResume(main);
		TestApp.idle();
		for (int id : new int[] { R.id.btnCreateCheck, R.id.btnBack, R.id.btnObmen, R.id.btnEnd })
			assertFalse(main.findViewById(id).isEnabled());
		assertTrue(main.findViewById(R.id.btnCash).isEnabled());
	}

	@Test
	public void emptyOrTooLargeSumIsRefused() {
		sale(2, 50, "Наличные");
		CashActivity cash = open(R.id.btnCash, CashActivity.class);
		Button plus = (Button) cash.findViewById(R.id.ibPlus);
		Button minus = (Button) cash.findViewById(R.id.ibMinus);
		// With no sum both buttons start disabled, and clicking deposit then changes nothing.
		assertFalse(plus.isEnabled() || minus.isEnabled());
		plus.performClick();
		TestApp.idle();
		chooseType(cash, 1);
		// 100.01 is more than the 100 on hand, so neither button enables.
		type(cash, R.id.etSum, "100.01");
		assertFalse(plus.isEnabled() || minus.isEnabled());
		chooseType(cash, 0);
		// For type 0, withdrawal stays off even with a comment while the sum still exceeds the
		// cash; exactly 100 enables it.
		assertFalse(minus.isEnabled());
		type(cash, R.id.etComment, "Размен");
		assertFalse(minus.isEnabled());
		type(cash, R.id.etSum, "100");
		assertTrue(minus.isEnabled());
		type(cash, R.id.etSum, "");
		assertFalse(plus.isEnabled() || minus.isEnabled());
		// None of the refused attempts wrote a movement.
		assertEquals(0, cashbox().size());
	}

	// ---------------------------------------------------------------- helpers

	private <T extends Activity> T open(int button, Class<T> type) {
		// Clicks a main-menu button and returns the activity it started, of the given class.
		main.findViewById(button).performClick();
		TestApp.idle();
		return TestApp.next(main, type);
	}

	private static void tap(Activity a, int id) {
		View v = a.findViewById(id);
		// Fails with the resource name of a disabled view instead of clicking it.
		assertTrue("enabled: " + a.getResources().getResourceEntryName(id), v.isEnabled());
		v.performClick();
		TestApp.idle();
	}

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
		TestApp.idle();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The operation type drop-down under tvType, item by position. */
	private static void chooseType(Activity a, int pos) {
		a.findViewById(R.id.tvType).performClick();
		TestApp.idle();
		// The drop-down opens as a popup window whose items are the children of R.id.tracks in
		// display order.
		ViewGroup tracks = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tracks);
		tracks.getChildAt(pos).performClick();
		TestApp.idle();
	}

	/** What the printer got once the screen closed after printing. */
	private String printed(Activity a) throws Exception {
		// Idles at most 60 times until the screen finishes, then fails if it has not.
		for (int i = 0; i < 60 && !a.isFinishing(); i++)
			TestApp.idle();
		assertTrue("screen closed after printing", a.isFinishing());
		synchronized (printer) {
			// Slips are decoded as windows-1251, the single-byte Cyrillic code page.
			return new String(printer.toByteArray(), Charset.forName("windows-1251"));
		}
	}

	private static int count(String s, String part) {
		int n = 0;
		// Overlapping matches count too, as the search restarts one character after each hit.
		for (int i = s.indexOf(part); i >= 0; i = s.indexOf(part, i + 1))
			n++;
		return n;
	}

	private static long now() {
		// Drops the milliseconds: 1234567 ms becomes 1234000.
		return System.currentTimeMillis() / 1000 * 1000;
	}

	private static void sale(int count, double price, String pay) {
		sale(count, price, pay, now());
	}

	/** A check with one new product, written as the sale screen writes it. */
	private static void sale(int count, double price, String pay, long date) {
		DatabaseConnectorProduct products = new DatabaseConnectorProduct();
		// Barcode and name come from the integer part of the price: price 50 gives "4820050" and
		// "товар 50", so two sales at one price share both.
		products.insertproduct("48200" + (int) price, "товар " + (int) price, String.valueOf(price), "шт.", "", "0", "10", String.valueOf(price), "", "", "-");
		DatabaseConnectorCheckLog checks = new DatabaseConnectorCheckLog();
		// The id is read before the check row is inserted, and it is used as the check number of
		// that check's goods row.
		int check = checks.getLastID();
		checks.insertCheckLog("false", "false", date, pay, "-", -1);
		new DatabaseConnectorCheckTovar().insertCheckTovar(String.valueOf(check), products.getLastProductIdNew(), "-1", "-", String.valueOf(count), String.valueOf(price), String.valueOf(price), date);
	}

	private static List<String> cashbox() {
		List<String> rows = new ArrayList<String>();
		Cursor c = new DatabaseConnectorCashbox().getAllcash();
		while (c.moveToNext())
			rows.add(c.getString(c.getColumnIndexOrThrow("cashbox_cash")) + "|" + c.getString(c.getColumnIndexOrThrow("cashbox_reason")) + "|" + c.getString(c.getColumnIndexOrThrow("cashbox_comment")));
		c.close();
		return rows;
	}
}
