package com.norriria.mobilecommerce.jobs;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.client.android.CaptureActivity;
import com.norriria.mobilecommerce.BT.BThelper;
import com.norriria.mobilecommerce.CheckLogActivity;
import com.norriria.mobilecommerce.CreateCheckActivity;
import com.norriria.mobilecommerce.MCActivity;
import com.norriria.mobilecommerce.ProductActivity;
import com.norriria.mobilecommerce.R;
import com.norriria.mobilecommerce.TestApp;
import com.norriria.mobilecommerce.data.ProductData;
import com.norriria.mobilecommerce.db.DatabaseConnectorCheckLog;
import com.norriria.mobilecommerce.db.DatabaseConnectorCheckTovar;
import com.norriria.mobilecommerce.db.DatabaseConnectorPrices;
import com.norriria.mobilecommerce.db.DatabaseConnectorProduct;
import com.norriria.mobilecommerce.db.DatabaseConnectorSerialNumber;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sale: goods from the directory, the camera and the Bluetooth scanner, the line dialog, payment, printing. */
@RunWith(RobolectricTestRunner.class)
public class SaleTest {
	static final String PRINTER = "00:11:22:33:44:55";
	static final String SCANNER = "00:11:22:33:44:66";

	@Before
	public void host() throws Exception {
		TestApp.startServers();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
	}

	/** A product with its stock and sale price, made with the app's own connectors; returns its id. */
	static String product(String code, String name, String left, String price) {
		new DatabaseConnectorProduct().insertproduct(code, name, price, "шт", "A-" + code, "0", left, price, "", "", "uid-" + code);
		String id = new DatabaseConnectorProduct().getLastProductIdNew();
		new DatabaseConnectorPrices().insertCashbox(id, price, System.currentTimeMillis());
		return id;
	}

	static String left(String id) {
		Cursor c = new DatabaseConnectorProduct().getOneproduct(Long.valueOf(id));
		c.moveToFirst();
		String left = c.getString(c.getColumnIndexOrThrow("product_left"));
		c.close();
		return left;
	}

	/** In the product directory, taps the goods named name. */
	static void tap(ProductActivity directory, String name) {
		ListView lv = (ListView) directory.findViewById(R.id.listContragents);
		for (int i = 0; i < 20 && (lv.getAdapter() == null || lv.getAdapter().getCount() == 0); i++)
			TestApp.idle();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (((ProductData) lv.getAdapter().getItem(i)).Name.equals(name))
				shadowOf(lv).performItemClick(i);
		TestApp.idle();
	}

	/** In the product directory that from opened for a result, taps the goods named name. */
	static void pick(Activity from, String name) {
		ProductActivity directory = TestApp.nextForResult(from, ProductActivity.class);
		tap(directory, name);
		TestApp.answer(from, directory);
	}

	static CreateCheckActivity saleScreen(MCActivity main) {
		main.findViewById(R.id.btnCreateCheck).performClick();
		TestApp.idle();
		return TestApp.next(main, CreateCheckActivity.class);
	}

	/** The camera scanner (its stand-in) reads code; the add dialog for the found product opens. */
	static Dialog scan(CreateCheckActivity cc, String code) {
		RuntimeEnvironment.getApplication().getSharedPreferences("MCver", Context.MODE_PRIVATE).edit().putString("stub_scan_code", code).commit();
		cc.findViewById(R.id.btnAddFromScanner).performClick();
		TestApp.idle();
		TestApp.answer(cc, TestApp.nextForResult(cc, CaptureActivity.class));
		return ShadowDialog.getLatestDialog();
	}

	/** The paired Bluetooth scanner reads code; waits until the screen has taken it. */
	static void btScan(CreateCheckActivity cc, String code) throws Exception {
		BluetoothSocket scanner = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(SCANNER).createRfcommSocketToServiceRecord(BThelper.MY_UUID);
		String before = total(cc) + ShadowToast.shownToastCount();
		shadowOf(scanner).getInputStreamFeeder().write((code + "\r\n").getBytes("US-ASCII"));
		shadowOf(scanner).getInputStreamFeeder().flush();
		for (int i = 0; i < 20 && before.equals(total(cc) + ShadowToast.shownToastCount()); i++)
			TestApp.idle();
	}

	/** Sets the count in the add dialog and adds the line. */
	static void add(Dialog d, String count) {
		((EditText) d.findViewById(R.id.etCount)).setText(count);
		d.findViewById(R.id.btnShow).performClick();
		TestApp.idle();
	}

	static String total(CreateCheckActivity cc) {
		return ((TextView) cc.findViewById(R.id.et_so)).getText().toString();
	}

	/** Next, then the pay button of the payment dialog; waits for the check log to open. */
	static Intent pay(CreateCheckActivity cc) {
		cc.findViewById(R.id.ibNext).performClick();
		TestApp.idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnCheck).performClick();
		for (int i = 0; i < 30 && shadowOf(cc).peekNextStartedActivity() == null; i++)
			TestApp.idle();
		return shadowOf(cc).getNextStartedActivity();
	}

	@Test
	public void goodsComeFromTheDirectory() {
		MCActivity main = TestApp.mainMenu();
		String milk = product("4820000000017", "молоко", "5", "20");
		CreateCheckActivity cc = saleScreen(main);
		cc.findViewById(R.id.btnAddFromDirectory).performClick();
		TestApp.idle();
		pick(cc, "молоко");
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("Молоко", ((TextView) d.findViewById(R.id.etName)).getText().toString());
		add(d, "2");
		assertEquals("40.00", total(cc));
		assertEquals("5", left(milk));
	}

	@Test
	public void goodsComeFromTheCamera() {
		MCActivity main = TestApp.mainMenu();
		product("4820000000017", "молоко", "5", "20");
		CreateCheckActivity cc = saleScreen(main);
		add(scan(cc, "4820000000017"), "3");
		assertEquals("60.00", total(cc));
	}

	@Test
	public void goodsComeFromTheBluetoothScanner() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("FileName", Context.MODE_PRIVATE).edit().putString("BTAdressS", SCANNER).commit();
		MCActivity main = TestApp.mainMenu();
		product("4820000000017", "молоко", "5", "20");
		CreateCheckActivity cc = saleScreen(main);
		btScan(cc, "4820000000017");
		assertEquals("20.00", total(cc));
		assertTrue(cc.findViewById(R.id.ibNext).isEnabled());
		// back asks before the scanned line is dropped
		cc.onBackPressed();
		assertFalse(cc.isFinishing());
	}

	@Test
	public void countPriceAndDiscountChangeTheLineAndTotal() {
		MCActivity main = TestApp.mainMenu();
		product("4820000000017", "молоко", "5", "200");
		CreateCheckActivity cc = saleScreen(main);
		Dialog d = scan(cc, "4820000000017");
		((EditText) d.findViewById(R.id.etCount)).setText("2");
		((EditText) d.findViewById(R.id.et_skidkainper)).setText("15");
		assertEquals("170.00", ((TextView) d.findViewById(R.id.etSkidka)).getText().toString());
		assertEquals("30.00", ((EditText) d.findViewById(R.id.et_skidka)).getText().toString());
		d.findViewById(R.id.btnShow).performClick();
		TestApp.idle();
		assertEquals("340.00", total(cc));
		ListView lv = (ListView) cc.findViewById(R.id.listProducts);
		assertEquals("60.00", ((TextView) lv.findViewById(R.id.tvSkidkaFt)).getText().toString());

		// the list menu edits the line's count, keeping its discount
		shadowOf(lv).performItemClick(1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		TestApp.idle();
		add(ShadowDialog.getLatestDialog(), "3");
		assertEquals("510.00", total(cc));

		// and deletes it, which empties the check
		shadowOf(lv).performItemClick(1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		TestApp.idle();
		assertEquals("0.00", total(cc));
		assertFalse(cc.findViewById(R.id.ibNext).isEnabled());

		// clearing asks first
		add(scan(cc, "4820000000017"), "1");
		cc.findViewById(R.id.btnDeleteAll).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestApp.idle();
		assertEquals("0.00", total(cc));
		assertFalse(cc.findViewById(R.id.ibNext).isEnabled());
	}

	@Test
	public void payWritesTheCheckLowersStockAndOpensTheLog() {
		MCActivity main = TestApp.mainMenu();
		String milk = product("4820000000017", "молоко", "5", "20");
		String phone = product("4820000000031", "телефон", "1", "100");
		new DatabaseConnectorSerialNumber().insertSerialNumber("sn-uid-1", "SN-0001", "uid-4820000000031");
		CreateCheckActivity cc = saleScreen(main);
		add(scan(cc, "4820000000017"), "2");
		cc.findViewById(R.id.btnAddFromDirectory).performClick();
		TestApp.idle();
		ProductActivity directory = TestApp.nextForResult(cc, ProductActivity.class);
		tap(directory, "телефон");
		shadowOf((ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.lvSerialNumbers)).performItemClick(0);
		TestApp.idle();
		TestApp.answer(cc, directory);
		ShadowDialog.getLatestDialog().findViewById(R.id.btnShow).performClick();
		Intent log = pay(cc);

		assertEquals(CheckLogActivity.class.getName(), log.getComponent().getClassName());
		assertEquals("1", log.getStringExtra("check_id"));
		assertTrue(cc.isFinishing());
		Cursor c = new DatabaseConnectorCheckLog().getOneCheckLog(1);
		c.moveToFirst();
		assertEquals("false", c.getString(c.getColumnIndexOrThrow("checklog_back")));
		assertEquals("Наличные", c.getString(c.getColumnIndexOrThrow("checklog_typepay")));
		assertEquals("140.0", c.getString(c.getColumnIndexOrThrow("checklog_summa")));
		c.close();
		c = new DatabaseConnectorCheckTovar().getCheckTovarWhereId("1");
		assertEquals(2, c.getCount());
		c.close();
		assertEquals("3.0", left(milk));
		assertEquals("0.0", left(phone));
		c = new DatabaseConnectorSerialNumber().getSerialNumberCursor(1);
		c.moveToFirst();
		assertEquals(0, c.getInt(c.getColumnIndexOrThrow("serial_number_count")));
		c.close();
	}

	@Test
	public void backWithAFilledCheckAsks() {
		MCActivity main = TestApp.mainMenu();
		product("4820000000017", "молоко", "5", "20");
		CreateCheckActivity cc = saleScreen(main);
		add(scan(cc, "4820000000017"), "1");
		cc.onBackPressed();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Выйти без сохранения?", shadowOf(ask).getTitle().toString());
		assertFalse(cc.isFinishing());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestApp.idle();
		assertTrue(cc.isFinishing());
	}

	@Test
	public void theReceiptPrintsOnThePairedPrinter() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("FileName", Context.MODE_PRIVATE).edit().putString("BTAdress", PRINTER).commit();
		RuntimeEnvironment.getApplication().getSharedPreferences("MCver", Context.MODE_PRIVATE).edit()
				.putString("wsPrint", "ЛАВКА\nул. Мира 5").putString("wsPrintFooter", "Приходите ещё").commit();
		BluetoothDevice printer = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(PRINTER);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(printer));
		MCActivity main = TestApp.mainMenu();
		product("4820000000017", "молоко", "5", "20");
		CreateCheckActivity cc = saleScreen(main);
		add(scan(cc, "4820000000017"), "2");
		pay(cc);

		InputStream sink = shadowOf(printer.createRfcommSocketToServiceRecord(BThelper.MY_UUID)).getOutputStreamSink();
		byte[] bytes = new byte[sink.available()];
		sink.read(bytes);
		String receipt = new String(bytes, "windows-1251");
		assertTrue(receipt.startsWith("\u001b!P\u001ba\u0003ЛАВКА\nул. Мира 5\n"));
		assertTrue(receipt.contains("Молоко\n2.0 X 20.0      :40.00\n"));
		assertTrue(receipt.contains("Итого           :40.00\n"));
		assertTrue(receipt.contains("Приходите ещё\n"));
	}

	@Test
	public void shortStockAndAnEmptyCheckAreRefused() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("FileName", Context.MODE_PRIVATE).edit().putString("BTAdressS", SCANNER).commit();
		MCActivity main = TestApp.mainMenu();
		product("4820000000017", "молоко", "1", "20");
		product("4820000000024", "хлеб", "0", "10");
		RuntimeEnvironment.getApplication().getSharedPreferences("MCver", Context.MODE_PRIVATE).edit().putBoolean("sellMinus", false).commit();
		CreateCheckActivity cc = saleScreen(main);
		assertFalse(cc.findViewById(R.id.ibNext).isEnabled());

		scan(cc, "4820000000024").findViewById(R.id.btnShow).performClick();
		assertEquals("Недостаточно товара, остаток 0.0", ShadowToast.getTextOfLatestToast());
		assertEquals("0.00", total(cc));

		// the Bluetooth scanner's second unit of a one-unit stock is refused too
		btScan(cc, "4820000000017");
		btScan(cc, "4820000000017");
		assertEquals("Недостаточно товара, остаток = 0", ShadowToast.getTextOfLatestToast());
		assertEquals("20.00", total(cc));

		// with selling below zero allowed the same goods go in
		RuntimeEnvironment.getApplication().getSharedPreferences("MCver", Context.MODE_PRIVATE).edit().putBoolean("sellMinus", true).commit();
		add(scan(cc, "4820000000024"), "1");
		assertEquals("30.00", total(cc));

		// the payment cannot go through with less money than the total
		cc.findViewById(R.id.ibNext).performClick();
		TestApp.idle();
		Dialog payment = ShadowDialog.getLatestDialog();
		((EditText) payment.findViewById(R.id.etGet)).setText("25");
		assertEquals("-5.00", ((TextView) payment.findViewById(R.id.tvReturn)).getText().toString());
		assertFalse(payment.findViewById(R.id.btnCheck).isEnabled());
	}
}
