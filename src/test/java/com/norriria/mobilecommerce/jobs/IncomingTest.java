/*
 * Robolectric tests of incoming goods: the list of purchase documents (PrihodActivity) and the
 * document editor (PrihodTovaraActivity). Before each test, servers start, the main menu opens and
 * one product is inserted as id 1 with stock 5 and purchase price 200. Later checks read that row
 * back through product() and storedLines(). Screens are driven by hand: open() builds whatever a
 * button started, and answer() builds a screen started for a result, runs an action there and
 * passes its result back. fillLine() fills the latest line dialog. A Bluetooth scanner is
 * simulated by feeding bytes into the socket stream the app reads, and waitFor() polls until the
 * lines show up.
 */
package com.norriria.mobilecommerce.jobs;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.norriria.mobilecommerce.BT.BThelper;
import com.norriria.mobilecommerce.ContraActivity;
import com.norriria.mobilecommerce.MCActivity;
import com.norriria.mobilecommerce.PrihodActivity;
import com.norriria.mobilecommerce.PrihodTovaraActivity;
import com.norriria.mobilecommerce.ProductActivity;
import com.norriria.mobilecommerce.R;
import com.norriria.mobilecommerce.SkladActivity;
import com.norriria.mobilecommerce.TestApp;
import com.norriria.mobilecommerce.data.PrihodData;
import com.norriria.mobilecommerce.data.PrihodTovarData;
import com.norriria.mobilecommerce.db.DatabaseConnectorContra;
import com.norriria.mobilecommerce.db.DatabaseConnectorPrices;
import com.norriria.mobilecommerce.db.DatabaseConnectorPrihod;
import com.norriria.mobilecommerce.db.DatabaseConnectorPrihodTovar;
import com.norriria.mobilecommerce.db.DatabaseConnectorProduct;
import com.norriria.mobilecommerce.db.DatabaseConnectorSklad;
import com.google.zxing.client.android.CaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Incoming goods, from the main menu's Приход button. */
@RunWith(RobolectricTestRunner.class)
public class IncomingTest {
	/**
	 * The scanner's address is saved in the settings and used to get the remote device, so the app
	 * and the feeder resolve the same socket.
	 */
	private static final String SCANNER = "00:11:22:33:44:66";
	/**
	 * Set in start(); every test opens its first screen from this menu.
	 */
	private MCActivity main;

	/** A paired Bluetooth scanner chosen in the settings; what is written to the returned stream is scanned. */
	static OutputStream scanner() throws Exception {
		// Permission and adapter state are set before the app looks for the scanner saved under
		// "BTAdressS".
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		RuntimeEnvironment.getApplication().getSharedPreferences("FileName", 0).edit().putString("BTAdressS", SCANNER).commit();
		// The feeder belongs to the socket for this device and BThelper.MY_UUID. Bytes written to
		// it arrive as the app's input.
		return shadowOf(BThelper.mBluetoothAdapter.getRemoteDevice(SCANNER).createRfcommSocketToServiceRecord(BThelper.MY_UUID)).getInputStreamFeeder();
	}

	@Before
	public void start() throws Exception {
		TestApp.startServers();
		main = TestApp.mainMenu();
		// In a fresh database this product gets id 1. Its stock "5" and purchase price "200" are
		// the values later asserted as unchanged or raised.
		new DatabaseConnectorProduct().insertproduct("4820000000017", "футболка", "200", "шт.", "FT-01", "-", "5", "200", "", "", "-");
	}

	@Test
	public void listShowsDocumentsOfThePeriodSortsAndOpens() {
		// Truncated to whole seconds. before is three days earlier: 3 × 24 × 3600 × 1000 =
		// 259,200,000 ms.
		long now = System.currentTimeMillis() / 1000 * 1000;
		long before = now - 3 * 24 * 3600 * 1000L;
		new DatabaseConnectorPrihod().insertPrihod(now, "-1", "-1", "2", "", "0", "20", 0, 0, "true", "-");
		new DatabaseConnectorPrihod().insertPrihod(before, "-1", "-1", "7", "", "0", "70", 0, 0, "false", "-");
		PrihodActivity list = open(main, R.id.btnPrihod, PrihodActivity.class).get();
		// The default period shows only today's document, count 2.0.
		assertEquals("[2.0]", counts(list));
		periodFrom(list, before);
		// Moving the start of the period back three days brings in the older document.
		assertEquals("[7.0, 2.0]", counts(list));
		touch(list.findViewById(R.id.rlCount));
		// Touching the count header puts the counts in ascending order.
		assertEquals("[2.0, 7.0]", counts(list));
		tapRow(list, R.id.listPrihod, 0);
		// Row 0 is the count-2 document, inserted first, so its id "1" travels in the extra
		// "new_prihod_id".
		assertEquals("1", shadowOf(list).getNextStartedActivity().getStringExtra("new_prihod_id"));
	}

	@Test
	public void purchaseSumsHiddenFromCashierOnlyWhenProhibited() {
		new DatabaseConnectorPrihod().insertPrihod(System.currentTimeMillis(), "-1", "-1", "2", "", "0", "20", 0, 0, "true", "-");
		// Cashier user 1 with the prohibit flag hides both the list total and each row's sum.
		prefs().edit().putInt("current_user", 1).putBoolean("prohibitPurchasePrice", true).commit();
		ActivityController<PrihodActivity> list = open(main, R.id.btnPrihod, PrihodActivity.class);
		assertEquals(View.GONE, list.get().findViewById(R.id.rlSumma).getVisibility());
		assertEquals(View.GONE, row(list.get(), R.id.listPrihod, 0).findViewById(R.id.tvSumma).getVisibility());
		prefs().edit().putBoolean("prohibitPurchasePrice", false).commit();
		// Pause and resume make the list read the flag again and refill.
		list.pause().resume();
		TestApp.idle();
		assertEquals(View.VISIBLE, list.get().findViewById(R.id.rlSumma).getVisibility());
		// The stored sum "20" shows with two decimals.
		assertEquals("20.00", ((TextView) row(list.get(), R.id.listPrihod, 0).findViewById(R.id.tvSumma)).getText().toString());
	}

	@Test
	public void newDocumentIsPostedWithSalePricesAndStockThenReadOnly() {
		new DatabaseConnectorSklad().insertSklad("Склад 1", "false", "-");
		new DatabaseConnectorContra().insertContragent("", "-", "Поставщик", "", "12345678", "", "false");
		ActivityController<PrihodActivity> list = open(main, R.id.btnPrihod, PrihodActivity.class);
		PrihodTovaraActivity doc = open(list.get(), R.id.ibtnAddPrihod, PrihodTovaraActivity.class).get();
		doc.findViewById(R.id.ibtn_contra_name_short).performClick();
		// Supplier and warehouse come back from their pick screens as results.
		answer(doc, ContraActivity.class, a -> tapRow(a, R.id.listContragents, 0));
		doc.findViewById(R.id.ibtn_sklad).performClick();
		answer(doc, SkladActivity.class, a -> tapRow(a, R.id.listSklads, 0));
		doc.findViewById(R.id.ibtnPickDate).performClick();
		// The picked time 0:05 is what the posted date later shows.
		Dialog date = ShadowDialog.getLatestDialog();
		((TimePicker) date.findViewById(R.id.timePicker1)).setCurrentHour(0);
		((TimePicker) date.findViewById(R.id.timePicker1)).setCurrentMinute(5);
		date.findViewById(R.id.btnSelect).performClick();
		((TextView) doc.findViewById(R.id.et_comment)).setText("Накладная 5");
		doc.findViewById(R.id.btnAddFromDirectory).performClick();
		answer(doc, ProductActivity.class, a -> tapRow(a, R.id.listContragents, 0));
		// The same product is added twice, with counts 1 and 2 at the same prices.
		fillLine("1", "150", "260");
		doc.findViewById(R.id.btnAddFromDirectory).performClick();
		answer(doc, ProductActivity.class, a -> tapRow(a, R.id.listContragents, 0));
		fillLine("2", "150", "260");

		doc.findViewById(R.id.btnShow).performClick();
		TestApp.idle();
		assertTrue(doc.isFinishing());
		Cursor p = new DatabaseConnectorPrihod().getAllPrihod();
		p.moveToFirst();
		// The two lines merged into one of count 3.0. The sum is 450.0 = 3 × 150, and 90.0 is one
		// fifth of it. Posting marks the document conducted.
		assertEquals("true|1|1|3.0|450.0|90.0|Накладная 5", p.getString(p.getColumnIndexOrThrow("prihod_conduct")) + "|" + p.getString(p.getColumnIndexOrThrow("prihod_contra_id")) + "|"
				+ p.getString(p.getColumnIndexOrThrow("prihod_sklad")) + "|" + p.getString(p.getColumnIndexOrThrow("prihod_count")) + "|"
				+ p.getString(p.getColumnIndexOrThrow("prihod_summa")) + "|" + p.getString(p.getColumnIndexOrThrow("prihod_summa_nds")) + "|"
				+ p.getString(p.getColumnIndexOrThrow("prihod_comment")));
		Calendar posted = Calendar.getInstance();
		posted.setTimeInMillis(p.getLong(p.getColumnIndexOrThrow("prihod_date")));
		assertEquals("0:5", posted.get(Calendar.HOUR_OF_DAY) + ":" + posted.get(Calendar.MINUTE));
		assertEquals("[1|3.0|150.0|260.0]", storedLines(p.getLong(p.getColumnIndexOrThrow("_id"))));
		// Posting adds the count to stock, 5 + 3 = 8.0, and stores the sale price 260 as the
		// product's purchase price too.
		assertEquals("8.0|260", product("product_left") + "|" + product("product_primal_price"));
		Cursor price = new DatabaseConnectorPrices().getActualPrice("1");
		price.moveToFirst();
		// The sale price also becomes the product's current price.
		assertEquals("260.0", price.getString(price.getColumnIndexOrThrow("prices_value")));

		list.pause().resume();
		TestApp.idle();
		tapRow(list.get(), R.id.listPrihod, 0);
		PrihodTovaraActivity reopened = TestApp.next(list.get(), PrihodTovaraActivity.class);
		// A reopened posted document hides its editing panel and post button but still lists its
		// one merged line.
		assertEquals(View.GONE, reopened.findViewById(R.id.button_panel).getVisibility());
		assertEquals(View.GONE, reopened.findViewById(R.id.btnShow).getVisibility());
		assertEquals(1, lines(reopened).size());
	}

	@Test
	public void linesFromCameraUnknownCodeAndBluetoothScannerEditedAndDeleted() throws Exception {
		// The scanner is set up before the editor is built.
		OutputStream scanner = scanner();
		PrihodActivity list = open(main, R.id.btnPrihod, PrihodActivity.class).get();
		PrihodTovaraActivity doc = open(list, R.id.ibtnAddPrihod, PrihodTovaraActivity.class).get();

		// The code handed back by the capture screen comes from this setting.
		prefs().edit().putString("stub_scan_code", "4820000000017").commit();
		doc.findViewById(R.id.btnAddFromScanner).performClick();
		answer(doc, CaptureActivity.class, a -> { });
		// A known code opens the line dialog with the product's name, shown capitalised from the
		// stored "футболка".
		assertEquals("Футболка", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.etName)).getText().toString());
		fillLine("2", "10", "250");

		prefs().edit().putString("stub_scan_code", "2000000000015").commit();
		doc.findViewById(R.id.btnAddFromScanner).performClick();
		// An unknown code leads to the new-product dialog instead.
		answer(doc, CaptureActivity.class, a -> { });
		// a scan inside the new-product dialog opens it again with that code
		ShadowDialog.getLatestDialog().findViewById(R.id.btnScan).performClick();
		answer(doc, CaptureActivity.class, a -> { });
		Dialog add = ShadowDialog.getLatestDialog();
		// The inner scan reopened the dialog with the scanned code already filled in.
		assertEquals("2000000000015", ((TextView) add.findViewById(R.id.etCode)).getText().toString());
		((TextView) add.findViewById(R.id.etName)).setText("Кепка");
		((TextView) add.findViewById(R.id.etPrimalPrice)).setText("90");
		add.findViewById(R.id.btnShow).performClick();
		TestApp.idle();
		fillLine("4", "50", "90");
		// Saving the dialog stored the new product before its line was added.
		assertTrue(new DatabaseConnectorProduct().isProductExists("2000000000015"));

		// The scanner sends a leading "X", the code and CRLF. The existing Футболка line grows
		// from 2 to 3.0 instead of gaining a new row.
		scanner.write("X4820000000017\r\n".getBytes());
		scanner.flush();
		waitFor(() -> lineTexts(doc).equals("[Футболка 3.0, Кепка 4.0]"));

		tapRow(doc, R.id.listProducts, 1);
		// Menu item 0 on a line edits it: Кепка goes from 4.0 to 5.0.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		TestApp.idle();
		fillLine("5", "50", "90");
		assertEquals("[Футболка 3.0, Кепка 5.0]", lineTexts(doc));
		tapRow(doc, R.id.listProducts, 0);
		// Menu item 1 deletes the line.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		TestApp.idle();
		assertEquals("[Кепка 5.0]", lineTexts(doc));
		// after an edit, a scan inside the add dialog still adds a line
		prefs().edit().putString("stub_scan_code", "4820000000017").commit();
		doc.findViewById(R.id.btnAddFromScanner).performClick();
		answer(doc, CaptureActivity.class, a -> { });
		ShadowDialog.getLatestDialog().findViewById(R.id.btnScan).performClick();
		answer(doc, CaptureActivity.class, a -> { });
		fillLine("2", "10", "250");
		assertEquals("[Кепка 5.0, Футболка 2.0]", lineTexts(doc));
		doc.findViewById(R.id.btnDeleteAll).performClick();
		// Clearing all lines needs the positive button of the confirmation.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestApp.idle();
		assertEquals("[]", lineTexts(doc));
		scanner.write("X4820000000017\r\n".getBytes());
		scanner.flush();
		// After clearing, the same scan starts a fresh line of count 1.0.
		waitFor(() -> lineTexts(doc).equals("[Футболка 1.0]"));
		// Closing the feeder ends the stream the app reads; the idle lets the app run after the
		// stream ends.
		scanner.close();
		TestApp.idle();
	}

	@Test
	public void backAsksAboutALineFromTheBluetoothScannerAlone() throws Exception {
		OutputStream scanner = scanner();
		PrihodActivity list = open(main, R.id.btnPrihod, PrihodActivity.class).get();
		PrihodTovaraActivity doc = open(list, R.id.ibtnAddPrihod, PrihodTovaraActivity.class).get();
		scanner.write("X4820000000017\r\n".getBytes());
		scanner.flush();
		waitFor(() -> lineTexts(doc).equals("[Футболка 1.0]"));
		doc.onBackPressed();
		// Back with a scanned line and no supplier or warehouse brings up a question instead of
		// closing the screen.
		assertFalse(doc.isFinishing());
		scanner.close();
		TestApp.idle();
	}

	@Test
	public void draftOnBackKeepsLinesButNotStockAndStaysEditable() {
		new DatabaseConnectorSklad().insertSklad("Склад 1", "true", "-");
		new DatabaseConnectorContra().insertContragent("", "-", "Поставщик", "", "12345678", "", "true");
		ActivityController<PrihodActivity> list = open(main, R.id.btnPrihod, PrihodActivity.class);
		PrihodTovaraActivity doc = open(list.get(), R.id.ibtnAddPrihod, PrihodTovaraActivity.class).get();
		doc.findViewById(R.id.btnAddFromDirectory).performClick();
		answer(doc, ProductActivity.class, a -> tapRow(a, R.id.listContragents, 0));
		fillLine("3", "150", "260");
		doc.onBackPressed();
		// The positive button saves a draft: the lines are stored but the document is not
		// conducted.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestApp.idle();
		assertTrue(doc.isFinishing());
		Cursor p = new DatabaseConnectorPrihod().getAllPrihod();
		p.moveToFirst();
		assertEquals("false|1|1", p.getString(p.getColumnIndexOrThrow("prihod_conduct")) + "|" + p.getString(p.getColumnIndexOrThrow("prihod_contra_id")) + "|"
				+ p.getString(p.getColumnIndexOrThrow("prihod_sklad")));
		assertEquals("[1|3.0|150.0|260.0]", storedLines(p.getLong(p.getColumnIndexOrThrow("_id"))));
		// A draft leaves stock at 5 and the purchase price at 200.
		assertEquals("5|200", product("product_left") + "|" + product("product_primal_price"));

		list.pause().resume();
		TestApp.idle();
		tapRow(list.get(), R.id.listPrihod, 0);
		PrihodTovaraActivity reopened = TestApp.next(list.get(), PrihodTovaraActivity.class);
		// A reopened draft keeps its post button. Posting it then raises stock to 8.0.
		assertEquals(View.VISIBLE, reopened.findViewById(R.id.btnShow).getVisibility());
		assertEquals("[Футболка 3.0]", lineTexts(reopened));
		reopened.findViewById(R.id.btnShow).performClick();
		TestApp.idle();
		assertEquals("8.0", product("product_left"));
	}

	@Test
	public void postingNeedsLinesSupplierAndWarehouse() {
		new DatabaseConnectorContra().insertContragent("", "-", "Поставщик", "", "12345678", "", "false");
		PrihodActivity list = open(main, R.id.btnPrihod, PrihodActivity.class).get();
		PrihodTovaraActivity doc = open(list, R.id.ibtnAddPrihod, PrihodTovaraActivity.class).get();
		// An empty document is refused first, by the post button and the draft button alike.
		doc.findViewById(R.id.btnShow).performClick();
		assertEquals("Нельзя сохранить пустой приход", ShadowToast.getTextOfLatestToast());
		doc.findViewById(R.id.btnShowTemp).performClick();
		assertEquals("Нельзя сохранить пустой приход", ShadowToast.getTextOfLatestToast());
		doc.findViewById(R.id.btnAddFromDirectory).performClick();
		answer(doc, ProductActivity.class, a -> tapRow(a, R.id.listContragents, 0));
		fillLine("3", "150", "260");
		doc.findViewById(R.id.btnShow).performClick();
		// With a line present, the supplier is checked next, then the warehouse.
		assertEquals("Выберите контрагента", ShadowToast.getTextOfLatestToast());
		doc.findViewById(R.id.ibtn_contra_name_short).performClick();
		answer(doc, ContraActivity.class, a -> tapRow(a, R.id.listContragents, 0));
		doc.findViewById(R.id.btnShow).performClick();
		assertEquals("Выберите склад", ShadowToast.getTextOfLatestToast());
		TestApp.idle();
		assertFalse(doc.isFinishing());
		assertEquals(0, new DatabaseConnectorPrihod().getAllPrihod().getCount());
		// The refused attempts stored no document and left stock unchanged.
		assertEquals("5", product("product_left"));
	}

	private static android.content.SharedPreferences prefs() {
		// The settings file holding the current user, the prohibit flag and the stubbed scan code.
		return RuntimeEnvironment.getApplication().getSharedPreferences("MCver", Context.MODE_PRIVATE);
	}

	/** Fills the open line dialog (count, purchase price, sale price) and adds the line. */
	private static void fillLine(String count, String price, String sale) {
		// Works on the latest dialog, so the line dialog must be the last one opened.
		Dialog d = ShadowDialog.getLatestDialog();
		((TextView) d.findViewById(R.id.etCount)).setText(count);
		((TextView) d.findViewById(R.id.etPrice)).setText(price);
		((TextView) d.findViewById(R.id.etPriceSale)).setText(sale);
		d.findViewById(R.id.btnShow).performClick();
		TestApp.idle();
	}

	private static String product(String column) {
		// Always reads product id 1, the one inserted in start().
		Cursor c = new DatabaseConnectorProduct().getOneproduct(1);
		c.moveToFirst();
		return c.getString(c.getColumnIndexOrThrow(column));
	}

	/** The stored lines of a document: product id, count, purchase price, sale price. */
	private static String storedLines(long prihod) {
		List<String> l = new ArrayList<String>();
		// Format: product id|count|purchase price|sale price, one entry per stored line.
		Cursor c = new DatabaseConnectorPrihodTovar().getPrihodTovarWhereId(prihod);
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext())
			l.add(c.getString(c.getColumnIndexOrThrow("prihodtovar_id_tovara")) + "|" + c.getString(c.getColumnIndexOrThrow("prihodtovar_count")) + "|"
					+ c.getString(c.getColumnIndexOrThrow("prihodtovar_price")) + "|" + c.getString(c.getColumnIndexOrThrow("prihodtovar_price_sale")));
		return l.toString();
	}

	private static List<PrihodTovarData> lines(Activity doc) {
		ListView lv = doc.findViewById(R.id.listProducts);
		List<PrihodTovarData> l = new ArrayList<PrihodTovarData>();
		// A list with no adapter yet gives an empty list instead of failing.
		for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++)
			l.add((PrihodTovarData) lv.getAdapter().getItem(i));
		return l;
	}

	/** The document's lines as shown: name and count. */
	private static String lineTexts(Activity doc) {
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < lines(doc).size(); i++) {
			// Each row is built anew through getView, so the text comes from the adapter's current
			// data.
			View row = row(doc, R.id.listProducts, i);
			l.add(((TextView) row.findViewById(R.id.tvName)).getText() + " " + ((TextView) row.findViewById(R.id.tvCount)).getText());
		}
		return l.toString();
	}

	private static String counts(Activity list) {
		ListView lv = list.findViewById(R.id.listPrihod);
		List<Double> l = new ArrayList<Double>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			l.add(((PrihodData) lv.getAdapter().getItem(i)).Count);
		return l.toString();
	}

	/** The period's first day picked in the list's date dialog. */
	static void periodFrom(Activity list, long millis) {
		Calendar from = Calendar.getInstance();
		from.setTimeInMillis(millis);
		list.findViewById(R.id.ibDateFrom).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((DatePicker) d.findViewById(R.id.datePicker1)).updateDate(from.get(Calendar.YEAR), from.get(Calendar.MONTH), from.get(Calendar.DAY_OF_MONTH));
		d.findViewById(R.id.btnSelect).performClick();
		TestApp.idle();
	}

	/** Lets the app run until the work begun in the background is done, a minute at most. */
	static void waitFor(BooleanSupplier done) {
		// Fails the test if TestApp.until reports that the condition never became true.
		assertTrue(TestApp.until(done));
	}

	/** A header tapped: pressed and released. */
	static void touch(View v) {
		// A down and an up at (0, 0) with zero times, enough for a touch listener to see a tap.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		TestApp.idle();
	}

	static View row(Activity a, int listId, int position) {
		ListView lv = a.findViewById(listId);
		// A null convertView makes the adapter build a fresh view.
		return lv.getAdapter().getView(position, null, lv);
	}

	static void tapRow(Activity a, int listId, int position) {
		ListView lv = a.findViewById(listId);
		// The fresh row view is passed with the position as both position and id, which the
		// screens' item handlers receive.
		lv.performItemClick(row(a, listId, position), position, position);
		TestApp.idle();
	}

	/** Taps a button and builds the screen it starts. */
	static <T extends Activity> ActivityController<T> open(Activity from, int button, Class<T> type) {
		from.findViewById(button).performClick();
		TestApp.idle();
		// getNextStartedActivity takes the next queued start. setup() runs create, start and
		// resume before the idle.
		ActivityController<T> c = Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup();
		TestApp.idle();
		return c;
	}

	/** Builds the screen the host started for a result, lets the user act there, hands its result back. */
	static void answer(Activity host, Class<? extends Activity> type, Consumer<Activity> act) {
		TestApp.idle();
		ShadowActivity.IntentForResult asked;
		// Requests for other screens are skipped until one for the wanted class comes up; requests
		// without a component are skipped too.
		do
			asked = shadowOf(host).getNextStartedActivityForResult();
		while (asked.intent.getComponent() == null || !asked.intent.getComponent().getClassName().equals(type.getName()));
		Activity screen = Robolectric.buildActivity(type, asked.intent).setup().get();
		TestApp.idle();
		act.accept(screen);
		// The result code and intent are read after act ran, so whatever the action set is what
		// the host receives.
		shadowOf(host).receiveResult(asked.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		TestApp.idle();
	}
}
