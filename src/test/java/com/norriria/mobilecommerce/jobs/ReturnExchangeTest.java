/*
 * Tests the return of sold goods and goods-for-goods exchange under Robolectric. mainWithASale
 * seeds two goods through SaleTest.product and writes check 1, of 2 milk at 20, straight into the
 * database; the milk and bread fields keep their ids for later checks. Returns go from search,
 * which finds checks by total on the return screen, through returnFirstLine to the count dialog of
 * the first line. Exchanges use exchangeAdd to fill the taken-back and given lists from the
 * directory or the camera, and lines reads those lists back as id x count.
 */
package com.norriria.mobilecommerce.jobs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.client.android.CaptureActivity;
import com.norriria.mobilecommerce.CheckBackActivity;
import com.norriria.mobilecommerce.CheckBackSearchResultsActivity;
import com.norriria.mobilecommerce.CheckBackSearchResultsDetailsActivity;
import com.norriria.mobilecommerce.CheckExchangeLogActivity;
import com.norriria.mobilecommerce.CheckLogActivity;
import com.norriria.mobilecommerce.CreateCheckExchangeActivity;
import com.norriria.mobilecommerce.MCActivity;
import com.norriria.mobilecommerce.R;
import com.norriria.mobilecommerce.TestApp;
import com.norriria.mobilecommerce.data.CheckTovarData;
import com.norriria.mobilecommerce.db.DatabaseConnectorCheckExchangeLog;
import com.norriria.mobilecommerce.db.DatabaseConnectorCheckExchangeTovar;
import com.norriria.mobilecommerce.db.DatabaseConnectorCheckLog;
import com.norriria.mobilecommerce.db.DatabaseConnectorCheckTovar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Return of a sold check, and exchange of goods for goods. */
@RunWith(RobolectricTestRunner.class)
public class ReturnExchangeTest {
	/**
	 * Ids set by mainWithASale; each test calls that first.
	 */
	String milk;
	String bread;

	@Before
	public void host() throws Exception {
		TestApp.startServers();
	}

	/** Main menu, two goods, and today's check of 2 milk at 20, written as the sale writes it. */
	MCActivity mainWithASale() {
		MCActivity main = TestApp.mainMenu();
		milk = SaleTest.product("4820000000017", "молоко", "3", "20");
		bread = SaleTest.product("4820000000024", "хлеб", "5", "40");
		// Truncated to whole seconds, as in the other report tests.
		long now = System.currentTimeMillis() / 1000 * 1000;
		DatabaseConnectorCheckLog log = new DatabaseConnectorCheckLog();
		log.insertCheckLog("false", "false", now, "Наличные", "-", -1);
		// The line is written for check "1", assuming the log row just inserted got that id.
		new DatabaseConnectorCheckTovar().insertCheckTovar("1", milk, "-1", "-1", "2.0", "20.0", "20.0", now);
		// The total 2 x 20 = 40.0 is what search later finds with "40".
		log.updateCheckLogSumma(1, "40.0");
		return main;
	}

	/** The return screen, searching today's checks for total. */
	static CheckBackActivity search(MCActivity main, String total) {
		main.findViewById(R.id.btnBack).performClick();
		TestApp.idle();
		CheckBackActivity back = TestApp.next(main, CheckBackActivity.class);
		((EditText) back.findViewById(R.id.etSum)).setText(total);
		// On a match this starts the results screen; on no match a toast says the check was not
		// found.
		back.findViewById(R.id.btnShow).performClick();
		TestApp.idle();
		return back;
	}

	/** From the found check to its lines, tapping the first one, which opens the return dialog. */
	static CheckBackSearchResultsDetailsActivity returnFirstLine(CheckBackActivity back) {
		CheckBackSearchResultsActivity found = TestApp.next(back, CheckBackSearchResultsActivity.class);
		// Opens the first found check, then its first line, whose tap shows the return dialog.
		shadowOf((ListView) found.findViewById(R.id.listContragents)).performItemClick(0);
		TestApp.idle();
		CheckBackSearchResultsDetailsActivity lines = TestApp.next(found, CheckBackSearchResultsDetailsActivity.class);
		shadowOf((ListView) lines.findViewById(R.id.listContragents)).performItemClick(0);
		TestApp.idle();
		return lines;
	}

	static CreateCheckExchangeActivity exchangeScreen(MCActivity main) {
		main.findViewById(R.id.btnObmen).performClick();
		TestApp.idle();
		return TestApp.next(main, CreateCheckExchangeActivity.class);
	}

	/** Presses button (a directory or scanner button of one list), brings the goods and adds count of them. */
	static void exchangeAdd(CreateCheckExchangeActivity ex, int button, String name, String code, String count) {
		// The code is written to the MCver preferences before the scanner button is pressed, so
		// the scan brings that product.
		RuntimeEnvironment.getApplication().getSharedPreferences("MCver", Context.MODE_PRIVATE).edit().putString("stub_scan_code", code).commit();
		ex.findViewById(button).performClick();
		TestApp.idle();
		// A name picks from the directory; null answers the camera screen instead.
		if (name != null)
			SaleTest.pick(ex, name);
		else
			TestApp.answer(ex, TestApp.nextForResult(ex, CaptureActivity.class));
		// Both paths end in the same count dialog, confirmed with btnAddProduct.
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.etCount)).setText(count);
		d.findViewById(R.id.btnAddProduct).performClick();
		TestApp.idle();
	}

	static ArrayList<String> lines(CreateCheckExchangeActivity ex, int list) {
		ListAdapter a = ((ListView) ex.findViewById(list)).getAdapter();
		ArrayList<String> lines = new ArrayList<String>();
		for (int i = 0; a != null && i < a.getCount(); i++)
			lines.add(((CheckTovarData) a.getItem(i)).IdTovara + "x" + ((CheckTovarData) a.getItem(i)).Count);
		return lines;
	}

	@Test
	public void theCheckIsFoundByDateAndExactTotal() {
		MCActivity main = mainWithASale();
		// a second check, of 3 x 19.90: 59.699999999999996 in binary, 59.70 as typed
		long now = System.currentTimeMillis() / 1000 * 1000;
		new DatabaseConnectorCheckLog().insertCheckLog("false", "false", now, "Наличные", "-", -1);
		// Check 2 holds 3 bread at 19.90; its stored total is never set.
		new DatabaseConnectorCheckTovar().insertCheckTovar("2", bread, "-1", "-1", "3.0", "19.90", "19.90", now);
		// One cent below fails, while the typed 59.70 is expected to match.
		search(main, "59.69");
		assertEquals("Чек не найден", ShadowToast.getTextOfLatestToast());

		CheckBackActivity back = search(main, "59.70");
		Intent found = shadowOf(back).getNextStartedActivity();
		assertEquals(CheckBackSearchResultsActivity.class.getName(), found.getComponent().getClassName());
		// Exactly one check is passed on to the results screen.
		assertEquals(1, ((ArrayList<?>) found.getSerializableExtra("checkLogDataList")).size());
	}

	@Test
	public void partOfALineIsReturned() {
		MCActivity main = mainWithASale();
		CheckBackSearchResultsDetailsActivity lines = returnFirstLine(search(main, "40"));
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.etCount)).setText("1");
		// Returns 1 of the 2 sold units.
		d.findViewById(R.id.btnShow).performClick();
		TestApp.idle();

		// The return is written as a new check 2, flagged back, with total −1 x 20 = −20.0.
		Cursor c = new DatabaseConnectorCheckLog().getOneCheckLog(2);
		c.moveToFirst();
		assertEquals("true", c.getString(c.getColumnIndexOrThrow("checklog_back")));
		assertEquals("-20.0", c.getString(c.getColumnIndexOrThrow("checklog_summa")));
		c.close();
		// The return line holds count 1 with −20.0 in its discount column.
		c = new DatabaseConnectorCheckTovar().getCheckTovarWhereId("2");
		c.moveToFirst();
		assertEquals("1", c.getString(c.getColumnIndexOrThrow("checktovar_count")));
		assertEquals("-20.0", c.getString(c.getColumnIndexOrThrow("checktovar_skidka")));
		c.close();
		// After the return, this query finds no rows for the original check.
		c = new DatabaseConnectorCheckTovar().getCheckTovarWhereIdWithoutBack("1");
		assertEquals(0, c.getCount());
		c.close();
		// Stock goes from 3 to 4.0 with the unit returned.
		assertEquals("4.0", SaleTest.left(milk));
		Intent log = shadowOf(lines).getNextStartedActivity();
		assertEquals(CheckLogActivity.class.getName(), log.getComponent().getClassName());
	}

	@Test
	public void articleAndCharacteristicsButtonsPickGoods() {
		MCActivity main = mainWithASale();
		main.findViewById(R.id.btnBack).performClick();
		TestApp.idle();
		CheckBackActivity back = TestApp.next(main, CheckBackActivity.class);
		// Each button opens the directory with its index as request code: 0 article, 1 first
		// characteristic, 2 second.
		int[] buttons = {R.id.ibtnArticul, R.id.ibtnTth1, R.id.ibtnTth2};
		for (int i = 0; i < 3; i++) {
			back.findViewById(buttons[i]).performClick();
			assertEquals(i, shadowOf(back).peekNextStartedActivityForResult().requestCode);
			SaleTest.pick(back, i == 1 ? "хлеб" : "молоко");
			// The article shown is "A-" plus the code, as SaleTest.product stores it.
			assertEquals(i == 1 ? "A-4820000000024" : "A-4820000000017", ((TextView) back.findViewById(R.id.tvArticul)).getText().toString());
		}
	}

	@Test
	public void takenBackAndGivenListsFillFromTheDirectory() {
		MCActivity main = mainWithASale();
		CreateCheckExchangeActivity ex = exchangeScreen(main);
		exchangeAdd(ex, R.id.btnAddFromDirectoryFrom, "молоко", null, "2");
		exchangeAdd(ex, R.id.btnAddFromDirectoryTo, "хлеб", null, "1");
		assertEquals("[" + milk + "x2.0]", lines(ex, R.id.listProductsFrom).toString());
		assertEquals("[" + bread + "x1.0]", lines(ex, R.id.listProductsTo).toString());

		// the list menu edits a line's count and deletes a line
		shadowOf((ListView) ex.findViewById(R.id.listProductsFrom)).performItemClick(0);
		// Menu item 0 edits the line's count; item 1 deletes the line.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		TestApp.idle();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.etCount)).setText("3");
		d.findViewById(R.id.btnAddProduct).performClick();
		TestApp.idle();
		assertEquals("[" + milk + "x3.0]", lines(ex, R.id.listProductsFrom).toString());
		shadowOf((ListView) ex.findViewById(R.id.listProductsTo)).performItemClick(0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		TestApp.idle();
		assertEquals("[]", lines(ex, R.id.listProductsTo).toString());

		// clearing a list asks first
		ex.findViewById(R.id.btnDeleteAllFrom).performClick();
		// Clearing happens only after the positive answer.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestApp.idle();
		assertEquals("[]", lines(ex, R.id.listProductsFrom).toString());
	}

	@Test
	public void theCameraScanReachesTheListThatAskedForIt() {
		MCActivity main = mainWithASale();
		CreateCheckExchangeActivity ex = exchangeScreen(main);
		// The given list is filled first, to show that each result reaches the list whose button
		// asked for it.
		exchangeAdd(ex, R.id.btnAddFromScannerTo, null, "4820000000024", "1");
		exchangeAdd(ex, R.id.btnAddFromScannerFrom, null, "4820000000017", "2");
		assertEquals("[" + milk + "x2.0]", lines(ex, R.id.listProductsFrom).toString());
		assertEquals("[" + bread + "x1.0]", lines(ex, R.id.listProductsTo).toString());
	}

	@Test
	public void exchangeGoesThroughWhenTotalsMatch() {
		MCActivity main = mainWithASale();
		CreateCheckExchangeActivity ex = exchangeScreen(main);
		exchangeAdd(ex, R.id.btnAddFromScannerFrom, null, "4820000000017", "2");
		// With only the taken-back side filled, exchange stays off; adding 1 bread at 40 matches 2
		// x 20 milk.
		assertFalse(ex.findViewById(R.id.btnExchange).isEnabled());
		exchangeAdd(ex, R.id.btnAddFromScannerTo, null, "4820000000024", "1");
		assertTrue(ex.findViewById(R.id.btnExchange).isEnabled());

		// Back with filled lists asks; "no" stays
		ex.onBackPressed();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// The negative answer keeps the screen open.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		TestApp.idle();
		assertFalse(ex.isFinishing());

		ex.findViewById(R.id.btnExchange).performClick();
		// Polls at most 30 idle rounds for the log screen to start.
		for (int i = 0; i < 30 && shadowOf(ex).peekNextStartedActivity() == null; i++)
			TestApp.idle();
		Intent log = shadowOf(ex).getNextStartedActivity();
		assertEquals(CheckExchangeLogActivity.class.getName(), log.getComponent().getClassName());
		assertEquals("1", log.getStringExtra("checkexchange_id"));
		Cursor c = new DatabaseConnectorCheckExchangeLog().getOneCheckExchangeLog(1);
		c.moveToFirst();
		// The stored total is 40.0, the value on either side.
		assertEquals("40.0", c.getString(c.getColumnIndexOrThrow("checkexchangelog_summa")));
		c.close();
		c = new DatabaseConnectorCheckExchangeTovar().getCheckProductsInWhereId("1");
		c.moveToFirst();
		assertEquals(milk + " 2.0", c.getString(c.getColumnIndexOrThrow("checkexchangetovar_id")) + " " + c.getString(c.getColumnIndexOrThrow("checkexchangetovar_count")));
		c.close();
		c = new DatabaseConnectorCheckExchangeTovar().getCheckProductsOutWhereId("1");
		c.moveToFirst();
		assertEquals(bread + " 1.0", c.getString(c.getColumnIndexOrThrow("checkexchangetovar_id")) + " " + c.getString(c.getColumnIndexOrThrow("checkexchangetovar_count")));
		c.close();
		// Milk comes back into stock, 3 + 2 = 5.0, and bread goes out, 5 − 1 = 4.0.
		assertEquals("5.0", SaleTest.left(milk));
		assertEquals("4.0", SaleTest.left(bread));
	}

	@Test
	public void aReturnAboveTheSoldCountOrOfZeroAndUnequalTotalsAreRefused() {
		MCActivity main = mainWithASale();
		returnFirstLine(search(main, "40"));
		Dialog d = ShadowDialog.getLatestDialog();
		EditText count = (EditText) d.findViewById(R.id.etCount);
		count.setText("5");
		// A count above the 2 sold is cut back to 2.0.
		assertEquals("2.0", count.getText().toString());
		count.setText("");
		assertFalse(d.findViewById(R.id.btnShow).isEnabled());
		// A valid count is typed first so that the following 0 shows the button going off.
		count.setText("1");
		count.setText("0");
		assertFalse(d.findViewById(R.id.btnShow).isEnabled());

		CreateCheckExchangeActivity ex = exchangeScreen(main);
		exchangeAdd(ex, R.id.btnAddFromScannerFrom, null, "4820000000017", "1");
		exchangeAdd(ex, R.id.btnAddFromScannerTo, null, "4820000000024", "1");
		// One milk at 20 against one bread at 40 leaves the totals unequal, so exchange stays off.
		assertFalse(ex.findViewById(R.id.btnExchange).isEnabled());
	}
}
