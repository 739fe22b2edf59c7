/*
 * Robolectric tests drive the 1C exchange through the main menu UI and then check both the local
 * database tables and the requests that TestApp.oneC recorded. menu1C clicks the settings button,
 * clicks the popup item whose text matches, and waits. sync then picks the organization, the cash
 * box and, only if its picker is showing, the warehouse. pick finds the showing picker by title
 * and clicks the matching row. Assertions read recorded request bodies through last and item, and
 * single database columns through value. Servers are started again before every test.
 */
package com.norriria.mobilecommerce.jobs;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.norriria.mobilecommerce.MCActivity;
import com.norriria.mobilecommerce.R;
import com.norriria.mobilecommerce.TestApp;
import com.norriria.mobilecommerce.db.DatabaseConnectorCashbox;
import com.norriria.mobilecommerce.db.DatabaseConnectorCashier;
import com.norriria.mobilecommerce.db.DatabaseConnectorCheckLog;
import com.norriria.mobilecommerce.db.DatabaseConnectorCheckTovar;
import com.norriria.mobilecommerce.db.DatabaseConnectorContra;
import com.norriria.mobilecommerce.db.DatabaseConnectorFeature;
import com.norriria.mobilecommerce.db.DatabaseConnectorInventoryLog;
import com.norriria.mobilecommerce.db.DatabaseConnectorInventoryTovar;
import com.norriria.mobilecommerce.db.DatabaseConnectorPrices;
import com.norriria.mobilecommerce.db.DatabaseConnectorPrihod;
import com.norriria.mobilecommerce.db.DatabaseConnectorPrihodTovar;
import com.norriria.mobilecommerce.db.DatabaseConnectorProduct;
import com.norriria.mobilecommerce.db.DatabaseConnectorSerialNumber;
import com.norriria.mobilecommerce.db.DatabaseConnectorSklad;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The exchange with 1C from the main menu's top-right menu, against the 1C stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class Sync1CTest {
	/**
	 * One fixed timestamp for every seeded document row, so the tests never depend on the clock.
	 */
	private static final long DATE = 1700000000000L;

	/**
	 * Runs before each test, so every test talks to freshly started servers.
	 */
	@Before
	public void servers() throws Exception {
		TestApp.startServers();
	}

	@Test
	public void J87_organizationAndCashBoxAreChosenAndSet() {
		MCActivity main = TestApp.mainMenu();
		menu1C(main);
		// The constants' pickers come first; the warehouse step waits for them.
		assertNull(shown(main, R.string.mc_fragment_1c_synchronization_select_warehouse));
		// Each pick clicks the row with that exact label and waits; a label that is not offered
		// fails the test with an AssertionError.
		pick(main, R.string.mc_fragment_1c_synchronization_select_organization, "ФЛП Петренко И. П.");
		pick(main, R.string.mc_fragment_1c_synchronization_select_cashbox, "Касса склада");

		// The chosen cash box and organization reach 1C as their ids, not their names.
		Map<String, Object> set = last("SetConst");
		assertEquals("cash-0002", set.get("Id1cCashBox"));
		assertEquals("org-0002", set.get("Id1cOrg"));
		assertEquals("Касса: установлена\nОрганизация: установлена\n", ShadowToast.getTextOfLatestToast());
		// Once both constants are set, the exchange moves on to asking for the warehouse.
		assertTrue(shown(main, R.string.mc_fragment_1c_synchronization_select_warehouse).isShowing());
	}

	@Test
	public void J88_localMainWarehouseIsSentAndUsed() {
		MCActivity main = TestApp.mainMenu();
		// The uid column holds "-" until the exchange gives the warehouse a 1C id, as the asserts
		// below check.
		new DatabaseConnectorSklad().insertSklad("Магазин на Лесной", "true", "-");
		sync(main);

		Cursor c = new DatabaseConnectorSklad().getMainSklad();
		// Exactly one main warehouse after the exchange: the local one is kept rather than joined
		// by a second.
		assertEquals(1, c.getCount());
		c.moveToFirst();
		String uid = c.getString(c.getColumnIndexOrThrow("sklad_uid"));
		assertEquals("Магазин на Лесной", c.getString(c.getColumnIndexOrThrow("sklad_name")));
		c.close();
		assertEquals("Магазин на Лесной", item(last("PutStores"), "ListStores", 0).get("Name"));
		// The uid 1C assigned to the local warehouse is what the goods and remains requests ask
		// for.
		assertNotEquals("-", uid);
		assertEquals(uid, last("GetGoods").get("Store"));
		assertEquals(uid, last("GetRemains").get("Store"));
	}

	@Test
	public void J89_directoriesAreReceivedKeepingLocalEdits() {
		MCActivity main = TestApp.mainMenu();
		DatabaseConnectorProduct products = new DatabaseConnectorProduct();
		// Tea came from 1C before and its price was changed on the device since.
		products.insertproduct("4820000000024", "Чай чёрный", "47.00", "упак", "CH-02", "-", "0", "1", "", "", "goods-0002");
		// Id 1 is the tea row inserted just above, the first product in the table.
		products.updateproduct(1, "4820000000024", "Чай чёрный", "47.00", "упак", "CH-02", "-", "0", "1", "", "", "goods-0002", "true");
		sync(main);

		Cursor k = new DatabaseConnectorContra().getContraUID("kontr-0002");
		k.moveToFirst();
		assertEquals("Иванов Иван", k.getString(k.getColumnIndexOrThrow("contra_name")));
		assertEquals("1234567890", k.getString(k.getColumnIndexOrThrow("contra_erdpoy")));
		assertEquals("0", k.getString(k.getColumnIndexOrThrow("contra_lico")));
		k.close();
		// A non-empty result means the XL characteristic was created locally from 1C data.
		assertNotEquals("", new DatabaseConnectorFeature().getFeatureByName("XL"));

		Cursor g = products.getProductUID("goods-0001");
		g.moveToFirst();
		assertEquals("Футболка", g.getString(g.getColumnIndexOrThrow("product_name")));
		assertEquals("4820000000017", g.getString(g.getColumnIndexOrThrow("product_code")));
		assertEquals("Красный", g.getString(g.getColumnIndexOrThrow("product_tthone")));
		assertEquals("XL", g.getString(g.getColumnIndexOrThrow("product_tthtwo")));
		// Prices are keyed by the product's local _id, not by its 1C uid.
		Cursor p = new DatabaseConnectorPrices().getActualPrice(g.getString(g.getColumnIndexOrThrow("_id")));
		p.moveToFirst();
		assertEquals("250.50", p.getString(p.getColumnIndexOrThrow("prices_value")));
		p.close();
		g.close();
		// The received tea keeps the price edited on the device.
		assertEquals("47.00", value(products.getProductUID("goods-0002"), "product_primal_price"));
		assertTrue(new DatabaseConnectorSerialNumber().isProductHaveAnySerialNumbers("goods-0001"));
	}

	@Test
	public void J90_incomingIsReceivedPostedAndRaisesStock() {
		MCActivity main = TestApp.mainMenu();
		// Remains sync is switched off, so product_left below can only come from posting the
		// incoming document.
		main.getSharedPreferences("MCver", Context.MODE_PRIVATE).edit().putBoolean("sync_remains", false).commit();
		sync(main);

		Cursor d = new DatabaseConnectorPrihod().getPrihodUID("inc-0001");
		assertEquals(1, d.getCount());
		d.moveToFirst();
		assertEquals("true", d.getString(d.getColumnIndexOrThrow("prihod_conduct")));
		assertEquals("2412.5", d.getString(d.getColumnIndexOrThrow("prihod_summa")));
		// The supplier is the local contragent, as the incoming screens read it.
		assertEquals(value(new DatabaseConnectorContra().getContraUID("kontr-0001"), "_id"), d.getString(d.getColumnIndexOrThrow("prihod_contra_id")));
		// With no local warehouse beforehand, the main warehouse is the one received from 1C, and
		// the document points at its local _id.
		assertEquals(value(new DatabaseConnectorSklad().getMainSklad(), "_id"), d.getString(d.getColumnIndexOrThrow("prihod_sklad")));
		assertEquals("store-0001", value(new DatabaseConnectorSklad().getMainSklad(), "sklad_uid"));
		// The received document brings three goods lines.
		assertEquals(3, new DatabaseConnectorPrihodTovar().getPrihodTovarWhereId(d.getLong(d.getColumnIndexOrThrow("_id"))).getCount());
		d.close();
		// Stock is stored as the text of a double, hence "10.0" rather than "10".
		assertEquals("10.0", value(new DatabaseConnectorProduct().getProductUID("goods-0001"), "product_left"));
		assertEquals("12.5", value(new DatabaseConnectorProduct().getProductUID("goods-0003"), "product_left"));
	}

	@Test
	public void J91_newContragentsWarehousesAndGoodsGetTheir1CIds() {
		MCActivity main = TestApp.mainMenu();
		// The "-" uid marks the contragent as not yet known to 1C.
		new DatabaseConnectorContra().insertContragent("-", "-", "ТОВ \"Нова\"", "-", "87654321", "1", "false");
		new DatabaseConnectorSklad().insertSklad("Склад у дома", "false", "-");
		new DatabaseConnectorProduct().insertproduct("4820000000994", "Кофе", "99.90", "шт", "KF-1", "-", "0", "1", "", "", "-");
		sync(main);

		assertNotEquals("-", value(new DatabaseConnectorContra().getContraWhere("ТОВ \"Нова\""), "contra_uid"));
		// The key is spelled "edrpo" in the request, unlike the local column name.
		assertEquals("87654321", item(last("PutKontragents"), "ListKontragents", 0).get("edrpo"));
		assertEquals(0, new DatabaseConnectorSklad().getSkladWithoutUID().getCount());
		assertEquals("Склад у дома", item(last("PutStores"), "ListStores", 0).get("Name"));
		// Id 1 is the coffee, the only product inserted in this test.
		assertNotEquals("-", value(new DatabaseConnectorProduct().getOneproduct(1), "product_uid"));
		Map<String, Object> coffee = item(last("PutGoods"), "ListGoods", 0);
		assertEquals("Кофе", coffee.get("Name"));
		// The unit goes out as the code 796, not as its local name.
		assertEquals("796", coffee.get("EdIzm"));
	}

	@Test
	public void J92_documentsAreSentAndMarked() {
		MCActivity main = TestApp.mainMenu();
		// On a warehouse of its own, so the seed store's remains stay as they are.
		new DatabaseConnectorSklad().insertSklad("Киоск", "true", "-");
		// Contragent and product carry known 1C ids, so the documents below refer to objects 1C
		// already has.
		new DatabaseConnectorContra().insertContragent("-", "kontr-0001", "ООО \"Поставщик\"", "-", "12345678", "1", "false");
		new DatabaseConnectorProduct().insertproduct("4820000000017", "Футболка", "250.50", "шт", "FT-01", "-", "0", "1", "", "", "goods-0001");
		new DatabaseConnectorPrihod().insertPrihod(DATE, "1", "1", "2", "-", "-", "300.0", 0, 0, "true", "-");
		new DatabaseConnectorPrihodTovar().insertPrihodTovar("1", "1", "2", "шт", "150.0", DATE);
		new DatabaseConnectorCheckLog().insertCheckLog("false", "false", DATE, "Наличные", "-", 0);
		new DatabaseConnectorCheckTovar().insertCheckTovar("1", "1", "", "", "1", "250.5", "250.5", DATE);
		// This second check, together with the back line below, is the return, which is sent
		// second in ListOfSelling.
		new DatabaseConnectorCheckLog().insertCheckLog("false", "true", DATE, "Наличные", "-", 0);
		new DatabaseConnectorCheckTovar().insertCheckTovarBack("2", "1", "1", "-250.5", "-250.5", DATE);
		new DatabaseConnectorCashbox().insertCashbox("100", "-", "Размен", DATE, "0");
		new DatabaseConnectorCashbox().insertCashbox("-300.0", "-1", "Оплата прихода", DATE, "0");
		new DatabaseConnectorInventoryLog().insertInventoryLog("1", "1", DATE, "-1", "-");
		new DatabaseConnectorInventoryTovar().insertInventoryTovar("1", "1", "2", "1", "-1", DATE);
		sync(main);

		String store = value(new DatabaseConnectorSklad().getMainSklad(), "sklad_uid");
		assertNotEquals("-", value(new DatabaseConnectorPrihod().getOnePrihod(1), "prihod_uid"));
		assertNotEquals("-", value(new DatabaseConnectorCheckLog().getOneCheckLog(1), "checklog_uid"));
		assertNotEquals("-", value(new DatabaseConnectorCheckLog().getOneCheckLog(2), "checklog_uid"));
		// Both cash box rows, the float and the incoming payment, must have received a uid.
		assertEquals(0, new DatabaseConnectorCashbox().getSkladWithoutUID().getCount());
		assertNotEquals("-", value(new DatabaseConnectorInventoryLog().getOneInventoryLog(1), "inventorylog_uid"));
		// The supplier goes out as the contragent's 1C id, not as its local row id.
		assertEquals("kontr-0001", item(last("PutIncoming"), "ListOfPutIncomingDocuments", 0).get("Supplier"));
		assertEquals("1", item(last("PutSellingList"), "ListOfSelling", 1).get("TypeDoc"));
		// Incoming 2, sold 1, returned 1, then counted 1.
		assertEquals("1", TestApp.oneC.remains(store).get("goods-0001"));
	}

	@Test
	public void J93_remainsReplaceStock() {
		MCActivity main = TestApp.mainMenu();
		// A stock of 99 that the remains from 1C must overwrite.
		new DatabaseConnectorProduct().insertproduct("4820000000017", "Футболка", "250.50", "шт", "FT-01", "-", "99", "1", "", "", "goods-0001");
		sync(main);

		Map<String, String> remains = TestApp.oneC.remains("store-0001");
		// Remains are compared through Double.valueOf so that, for example, "3" from 1C matches
		// the stored "3.0".
		for (String uid : new String[] { "goods-0001", "goods-0002", "goods-0003" })
			assertEquals(String.valueOf(Double.valueOf(remains.get(uid))), value(new DatabaseConnectorProduct().getProductUID(uid), "product_left"));
	}

	@Test
	public void J94_newCashiersAreSent() {
		MCActivity main = TestApp.mainMenu();
		// A cashier with uid "-", which the exchange must send and then mark.
		new DatabaseConnectorCashier().insertCashier("-", "Петренко", "Ольга", "1234");
		sync(main);

		assertEquals(0, new DatabaseConnectorCashier().getAllCashiersWithoutUID().getCount());
		Map<String, Object> cashier = item(last("PutCashiers"), "ListCashiers", 0);
		assertEquals("Ольга", cashier.get("name"));
		assertEquals("Петренко", cashier.get("surname"));
	}

	@Test
	public void wrongLoginOrAddressEndsInMessage() {
		MCActivity main = TestApp.mainMenu();
		// The GetStores count is taken first and compared at the end: none of the three failed
		// attempts may add a GetStores request.
		int sets = TestApp.oneC.received("GetStores").size();
		main.getSharedPreferences("MCver", Context.MODE_PRIVATE).edit().putString("wsPass", "wrong").commit();
		menu1C(main);
		// The exception's text is shown as a toast and no organization picker opens.
		assertEquals("java.io.IOException: HTTP request failed, HTTP status: 401 Unauthorized", ShadowToast.getTextOfLatestToast());
		assertNull(shown(main, R.string.mc_fragment_1c_synchronization_select_organization));

		// Nothing listens on port 1 of the loopback address, so the connection is refused.
		main.getSharedPreferences("MCver", Context.MODE_PRIVATE).edit().putString("wsWeb", "http://127.0.0.1:1/ws").commit();
		menu1C(main);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("java.net.ConnectException"));

		// With an empty address the exchange stops before any request, showing the resource
		// message.
		main.getSharedPreferences("MCver", Context.MODE_PRIVATE).edit().putString("wsWeb", "").commit();
		menu1C(main);
		assertEquals(main.getString(R.string.mc_fragment_web_service_url_is_not_specified), ShadowToast.getTextOfLatestToast());
		assertEquals(sets, TestApp.oneC.received("GetStores").size());
		// None of the failures closes the main activity.
		assertFalse(main.isFinishing());
	}

	/** The main menu's top-right menu, its 1C item; returns when the steps that need no user are done. */
	private static void menu1C(MCActivity main) {
		// The settings button opens a popup whose item list is R.id.tracks.
		main.findViewById(R.id.ibSettings).performClick();
		TestApp.idle();
		ViewGroup items = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tracks);
		// Items are matched by trimmed text, and every match is clicked; if none matches, nothing
		// is clicked and only the wait runs.
		for (int i = 0; i < items.getChildCount(); i++)
			if (TestApp.texts(items.getChildAt(i)).trim().equals(main.getString(R.string.menu_1c_sync)))
				items.getChildAt(i).performClick();
		// Returns once the steps that run without the user have finished or the wait has run out.
		waitSync(main);
	}

	/** The whole exchange as a user runs it: organization, cash box and, when asked, the warehouse. */
	static void sync(MCActivity main) {
		menu1C(main);
		pick(main, R.string.mc_fragment_1c_synchronization_select_organization, "ООО \"Ромашка\"");
		pick(main, R.string.mc_fragment_1c_synchronization_select_cashbox, "Касса магазина");
		// The warehouse picker appears only on some runs, so it is picked only when shown.
		if (shown(main, R.string.mc_fragment_1c_synchronization_select_warehouse) != null)
			pick(main, R.string.mc_fragment_1c_synchronization_select_warehouse, "Основной склад");
	}

	/**
	 * Idles once, then up to 400 more times while the progress bar is visible or a fragment tagged
	 * "dialog" exists; when the bound is reached it returns without failing.
	 */
	private static void waitSync(MCActivity main) {
		TestApp.idle();
		for (int i = 0; i < 400 && (main.findViewById(R.id.pbLoading).getVisibility() == View.VISIBLE
				|| main.getSupportFragmentManager().findFragmentByTag("dialog") != null); i++)
			TestApp.idle();
	}

	/** The picker with this title that is showing, or null. */
	private static Dialog shown(MCActivity main, int title) {
		// getShownDialogs also keeps dialogs that were closed, so isShowing filters them out;
		// titles are compared as strings.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && main.getString(title).equals(String.valueOf(shadowOf(d).getTitle())))
				return d;
		return null;
	}

	private static void pick(MCActivity main, int title, String name) {
		// Precondition: the picker must be showing, since shown returns null otherwise.
		ListView list = shown(main, title).findViewById(R.id.listview);
		for (int i = 0; i < list.getCount(); i++)
			if (list.getItemAtPosition(i).equals(name)) {
				shadowOf(list).performItemClick(i);
				// Waits after the click because picking can start further steps or open the next
				// picker.
				waitSync(main);
				return;
			}
		throw new AssertionError(name + " is not offered");
	}

	/** The last request of this method the stand-in received. */
	private static Map<String, Object> last(String method) {
		List<Map<String, Object>> all = TestApp.oneC.received(method);
		// Precondition: at least one request of this method was received; with none, the index is
		// -1 and get throws.
		return all.get(all.size() - 1);
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> item(Map<String, Object> request, String list, int i) {
		// The named entry must be a list of maps; index i selects one row of that list.
		return ((List<Map<String, Object>>) request.get(list)).get(i);
	}

	/** One column of a cursor's first row; the cursor is closed. */
	private static String value(Cursor c, String column) {
		// Precondition: the cursor has at least one row; only the first row is read.
		c.moveToFirst();
		String v = c.getString(c.getColumnIndexOrThrow(column));
		c.close();
		return v;
	}
}
