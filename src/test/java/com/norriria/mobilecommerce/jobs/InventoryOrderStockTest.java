/*
 * Robolectric tests that drive stock taking, purchase orders and stock views through the app's
 * screens and then check what lands in the local database. Each test gets stub servers, a main
 * warehouse and two goods from start(). Stock taking and orders are reached through report(),
 * which picks a row of the reports list, and stock is reached from the main menu. The string
 * helpers at the bottom turn lists, cursors and tables into bracketed text, so one assertEquals
 * can compare a whole screen or table.
 */
package com.norriria.mobilecommerce.jobs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.norriria.mobilecommerce.CreateInventoryActivity;
import com.norriria.mobilecommerce.CreateOrderActivity;
import com.norriria.mobilecommerce.InventoryLogActivity;
import com.norriria.mobilecommerce.InventoryLogSingleActivity;
import com.norriria.mobilecommerce.MCActivity;
import com.norriria.mobilecommerce.OrderLogActivity;
import com.norriria.mobilecommerce.OrderLogSingleActivity;
import com.norriria.mobilecommerce.OstatokActivity;
import com.norriria.mobilecommerce.OstatokDetailsActivity;
import com.norriria.mobilecommerce.ProductActivity;
import com.norriria.mobilecommerce.R;
import com.norriria.mobilecommerce.ReportsActivity;
import com.norriria.mobilecommerce.TestApp;
import com.norriria.mobilecommerce.data.InventoryLogData;
import com.norriria.mobilecommerce.data.InventoryTovarData;
import com.norriria.mobilecommerce.data.OrderLogData;
import com.norriria.mobilecommerce.data.OstatokData;
import com.norriria.mobilecommerce.db.DatabaseConnectorFeature;
import com.norriria.mobilecommerce.db.DatabaseConnectorInventoryLog;
import com.norriria.mobilecommerce.db.DatabaseConnectorInventoryTovar;
import com.norriria.mobilecommerce.db.DatabaseConnectorOrderLog;
import com.norriria.mobilecommerce.db.DatabaseConnectorOrderTovar;
import com.norriria.mobilecommerce.db.DatabaseConnectorProduct;
import com.norriria.mobilecommerce.db.DatabaseConnectorSklad;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import static com.norriria.mobilecommerce.jobs.IncomingTest.answer;
import static com.norriria.mobilecommerce.jobs.IncomingTest.open;
import static com.norriria.mobilecommerce.jobs.IncomingTest.periodFrom;
import static com.norriria.mobilecommerce.jobs.IncomingTest.tapRow;
import static com.norriria.mobilecommerce.jobs.IncomingTest.touch;
import static com.norriria.mobilecommerce.jobs.IncomingTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Inventories and orders, from the reports, and stock, from the main menu's Остатки. */
@RunWith(RobolectricTestRunner.class)
public class InventoryOrderStockTest {
	/**
	 * Rounded down to whole seconds so stored dates compare exactly. For example, 1234567 ms
	 * becomes 1234000.
	 */
	private static final long NOW = System.currentTimeMillis() / 1000 * 1000;
	/**
	 * Three days before NOW: 3*24*3600 = 259200, and the trailing L makes the multiplication by
	 * 1000 a long, giving 259,200,000 ms. This puts it outside the default period, which only
	 * lists the NOW document.
	 */
	private static final long BEFORE = NOW - 3 * 24 * 3600 * 1000L;
	/**
	 * The main menu that report() and the stock tests open screens from. start() sets it again
	 * before each test.
	 */
	private MCActivity main;

	/** The main warehouse and two goods as 1C knows them. */
	@Before
	public void start() throws Exception {
		// The servers start before the menu opens, because tests read the exchange afterwards
		// through TestApp.oneC.received.
		TestApp.startServers();
		main = TestApp.mainMenu();
		new DatabaseConnectorSklad().insertSklad("Основной склад", "true", "store-0001");
		// Product _id 1, with stock 5. stock() and the inventory rows refer to it by that id.
		new DatabaseConnectorProduct().insertproduct("4820000000017", "Футболка", "250.5", "шт", "FT-01", "-", "5", "250.5", "", "", "goods-0001");
		// Product _id 2, with stock 30.
		new DatabaseConnectorProduct().insertproduct("4820000000024", "Чай чёрный", "45", "упак", "CH-02", "-", "30", "45", "", "", "goods-0002");
	}

	/**
	 * Only the NOW inventory shows at first. Widening the period to BEFORE lists both, newest
	 * first. After two touches on the count header they are in descending count. Row 0 is then the
	 * 30.0 document, which opens with its one Чай line.
	 */
	@Test
	public void inventoriesListedForPeriodSortedAndOpened() {
		inventory(NOW, "1", "5.0");
		inventory(BEFORE, "2", "30.0");
		InventoryLogActivity list = report(1, InventoryLogActivity.class);
		assertEquals("[5.0]", items(list, R.id.listProducts, o -> String.valueOf(((InventoryLogData) o).count)));
		periodFrom(list, BEFORE);
		assertEquals("[5.0, 30.0]", items(list, R.id.listProducts, o -> String.valueOf(((InventoryLogData) o).count)));
		touch(list.findViewById(R.id.rlCount));
		touch(list.findViewById(R.id.rlCount));
		assertEquals("[30.0, 5.0]", items(list, R.id.listProducts, o -> String.valueOf(((InventoryLogData) o).count)));
		tapRow(list, R.id.listProducts, 0);
		InventoryLogSingleActivity doc = TestApp.next(list, InventoryLogSingleActivity.class);
		assertEquals("[Чай чёрный 30.0 0.0]", inventoryLines(doc));
	}

	/**
	 * A new inventory lists every product with its stock as the current count and 0 counted. One
	 * scanned barcode raises the Футболка count to 1. Saving writes the totals: current 5+30=35,
	 * counted 1, deviation 1-35=-34. It also writes each line's deviation (1-5=-4 and 0-30=-30)
	 * and leaves product stock at 5|30.
	 */
	@Test
	public void newInventoryListsAllGoodsCountsBluetoothScanAndSavesDocumentWithLines() throws Exception {
		OutputStream scanner = IncomingTest.scanner();
		InventoryLogActivity list = report(1, InventoryLogActivity.class);
		CreateInventoryActivity doc = open(list, R.id.ibtnAddInventory, CreateInventoryActivity.class).get();
		assertEquals("[Футболка 5.0 0.0, Чай чёрный 30.0 0.0]", inventoryLines(doc));
		// The X before the barcode and the CRLF ending are the line the stub scanner feeds in. The
		// app reads it asynchronously, hence the waitFor.
		scanner.write("X4820000000017\r\n".getBytes());
		scanner.flush();
		waitFor(() -> inventoryLines(doc).equals("[Футболка 5.0 1.0, Чай чёрный 30.0 0.0]"));
		doc.findViewById(R.id.btnSaveInventoryButton).performClick();
		waitFor(doc::isFinishing);
		assertEquals("[1|Основной склад|35.0|-34.0]", inventoryLogs());
		assertEquals("[1|1|5.0|1.0|-4.0, 1|2|30.0|0.0|-30.0]", inventoryRows());
		assertEquals("5|30", stock());
		// The scanner is closed and the looper drained at the end, so nothing from this test is
		// still running when the next one starts.
		scanner.close();
		TestApp.idle();
	}

	/**
	 * The stored inventory's line is counted as 3, and Чай, which had no line, is added from the
	 * directory with 7 counted. The total deviation is (3-5)+(7-0)=5, both on screen and in the
	 * saved log. The new line is stored with current 0.0. Stock is still unchanged.
	 */
	@Test
	public void storedInventoryCountedByHandAddedToAndSaved() {
		inventory(NOW, "1", "5.0");
		InventoryLogActivity list = report(1, InventoryLogActivity.class);
		tapRow(list, R.id.listProducts, 0);
		InventoryLogSingleActivity doc = TestApp.next(list, InventoryLogSingleActivity.class);
		waitFor(() -> inventoryLines(doc).equals("[Футболка 5.0 0.0]"));
		count(doc, 0, "3");
		doc.findViewById(R.id.ibAddProduct).performClick();
		// Row 1 of the directory is Чай чёрный. answer stands in for the directory screen
		// returning that choice.
		answer(doc, ProductActivity.class, a -> tapRow(a, R.id.listContragents, 1));
		Dialog add = ShadowDialog.getLatestDialog();
		((TextView) add.findViewById(R.id.etAccountingCount)).setText("7");
		add.findViewById(R.id.btnSaveChanges).performClick();
		TestApp.idle();
		assertEquals("5.0", ((TextView) doc.findViewById(R.id.tvTotalDevotion)).getText().toString());
		doc.findViewById(R.id.btnSaveInventoryButton).performClick();
		waitFor(doc::isFinishing);
		assertEquals("[1|Основной склад|5.0|5.0]", inventoryLogs());
		assertEquals("[1|1|5.0|3.0|-2.0, 1|2|0.0|7.0|7.0]", inventoryRows());
		assertEquals("5|30", stock());
	}

	/**
	 * Cancel closes without saving. Back followed by the negative button also discards the count,
	 * so the row still reads 0.0 and -5.0. Back followed by the positive button saves counted 2
	 * and deviation 2-5=-3. The second half clears the main-warehouse flag: saving a new inventory
	 * is then refused with a toast, the screen stays open with Save enabled, and the log still
	 * holds one document.
	 */
	@Test
	public void inventoryCancelBackAndMissingMainWarehouse() {
		inventory(NOW, "1", "5.0");
		InventoryLogActivity list = report(1, InventoryLogActivity.class);
		tapRow(list, R.id.listProducts, 0);
		InventoryLogSingleActivity doc = TestApp.next(list, InventoryLogSingleActivity.class);
		count(doc, 0, "2");
		doc.findViewById(R.id.btnCancelInventoryButton).performClick();
		assertTrue(doc.isFinishing());
		tapRow(list, R.id.listProducts, 0);
		doc = TestApp.next(list, InventoryLogSingleActivity.class);
		count(doc, 0, "2");
		doc.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		TestApp.idle();
		assertTrue(doc.isFinishing());
		assertEquals("[1|1|5.0|0.0|-5.0]", inventoryRows());
		tapRow(list, R.id.listProducts, 0);
		doc = TestApp.next(list, InventoryLogSingleActivity.class);
		count(doc, 0, "2");
		doc.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(doc::isFinishing);
		assertEquals("[1|1|5.0|2.0|-3.0]", inventoryRows());

		// Warehouse 1 is the only one start() inserted, so after this no warehouse is marked main.
		new DatabaseConnectorSklad().updateSkladMain(1, "false");
		CreateInventoryActivity created = open(list, R.id.ibtnAddInventory, CreateInventoryActivity.class).get();
		created.findViewById(R.id.btnSaveInventoryButton).performClick();
		TestApp.idle();
		assertEquals("Не выбран основной склад", ShadowToast.getTextOfLatestToast());
		assertFalse(created.isFinishing());
		assertTrue(created.findViewById(R.id.btnSaveInventoryButton).isEnabled());
		assertEquals(1, new DatabaseConnectorInventoryLog().getAllInventoryLog().getCount());
	}

	/**
	 * The order tovar rows take the order id, product id, required count, available count and
	 * date. The 30.0 order is dated BEFORE, so it appears only once the period is widened. Row 1
	 * of the widened list opens it. Stored orders are expected to be read-only, with the send and
	 * add buttons hidden.
	 */
	@Test
	public void ordersListedForPeriodAndOpenedReadOnly() {
		new DatabaseConnectorOrderLog().insertOrderLog("6.0", NOW, "-");
		new DatabaseConnectorOrderTovar().insertOrderTovar("1", "1", "6.0", "10.0", NOW);
		new DatabaseConnectorOrderLog().insertOrderLog("30.0", BEFORE, "-");
		new DatabaseConnectorOrderTovar().insertOrderTovar("2", "2", "30.0", "0.0", BEFORE);
		OrderLogActivity list = report(2, OrderLogActivity.class);
		assertEquals("[6.0]", items(list, R.id.listProducts, o -> String.valueOf(((OrderLogData) o).count)));
		periodFrom(list, BEFORE);
		assertEquals("[6.0, 30.0]", items(list, R.id.listProducts, o -> String.valueOf(((OrderLogData) o).count)));
		tapRow(list, R.id.listProducts, 1);
		OrderLogSingleActivity doc = TestApp.next(list, OrderLogSingleActivity.class);
		assertEquals("[Чай чёрный 30.0 0.0]", orderLines(doc));
		assertEquals(View.INVISIBLE, doc.findViewById(R.id.btnOrder).getVisibility());
		assertEquals(View.INVISIBLE, doc.findViewById(R.id.ibAddProduct).getVisibility());
	}

	/**
	 * A new order starts with one line per product, requiring its current stock. Adding 1 more
	 * Футболка raises that line to 6 rather than adding a second line, and Чай is set to 12. Item
	 * 1 of a row's menu removes the line, which leaves a total of 12.0.
	 */
	@Test
	public void newOrderPrefilledFromStockThenAddedEditedDeleted() {
		CreateOrderActivity doc = newOrder();
		assertEquals("[Футболка 5.0 0.0, Чай чёрный 30.0 0.0]", orderLines(doc));
		addToOrder(doc, 0, "1");
		required(doc, 1, "12");
		assertEquals("[Футболка 6.0 0.0, Чай чёрный 12.0 0.0]", orderLines(doc));
		tapRow(doc, R.id.listProducts, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		TestApp.idle();
		assertEquals("[Чай чёрный 12.0 0.0]", orderLines(doc));
		assertEquals("12.0", ((TextView) doc.findViewById(R.id.tvTotalCount)).getText().toString());
	}

	/**
	 * The availability check sends each line's required count (5.0 and 12.0) with AvailableCount
	 * 0. The lines then show what the stub answered, and the Футболка name carries its
	 * characteristics. Because 5≤10 and 12≤20, sending is enabled. Sending adds one PutOrder and
	 * stores the order with count 5+12=17. It also stores a 36-character uid, the length of a
	 * UUID's text form.
	 */
	@Test
	public void availabilityCheckedIn1CThenOrderSentWithItsFlag() {
		// A baseline count, since the stub server's received list can already hold requests when
		// the test starts.
		int sent = TestApp.oneC.received("PutOrder").size();
		CreateOrderActivity doc = newOrder();
		required(doc, 1, "12");
		check(doc);
		List<Map<String, Object>> checks = TestApp.oneC.received("PutOrderForCheck");
		Map<String, Object> checked = checks.get(checks.size() - 1);
		assertEquals("[{uidGoods=goods-0001, RequiredCount=5.0, AvailableCount=0}, {uidGoods=goods-0002, RequiredCount=12.0, AvailableCount=0}]",
				String.valueOf(((Map<?, ?>) ((List<?>) checked.get("ListOfPutOrderDocuments")).get(0)).get("ListOfPutOrderGoods")));
		assertEquals("[Футболка, Красный, XL 5.0 10.0, Чай чёрный 12.0 20.0]", orderLines(doc));
		assertTrue(doc.findViewById(R.id.btnOrder).isEnabled());

		doc.findViewById(R.id.btnOrder).performClick();
		waitFor(doc::isFinishing);
		assertEquals(sent + 1, TestApp.oneC.received("PutOrder").size());
		Cursor c = new DatabaseConnectorOrderLog().getAllOrderLog();
		c.moveToFirst();
		assertEquals("17.0", c.getString(c.getColumnIndexOrThrow("orderlog_count")));
		assertEquals(36, c.getString(c.getColumnIndexOrThrow("orderlog_uid")).length());
	}

	/**
	 * On back, the positive button keeps the order on the device only. It is stored with count
	 * 17.0, uid "-" and one row per line, and no PutOrder is sent.
	 */
	@Test
	public void orderKeptOnTheDeviceOnBack() {
		int sent = TestApp.oneC.received("PutOrder").size();
		CreateOrderActivity doc = newOrder();
		required(doc, 1, "12");
		doc.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(doc::isFinishing);
		Cursor c = new DatabaseConnectorOrderLog().getAllOrderLog();
		c.moveToFirst();
		assertEquals("17.0|-", c.getString(c.getColumnIndexOrThrow("orderlog_count")) + "|" + c.getString(c.getColumnIndexOrThrow("orderlog_uid")));
		List<String> rows = new ArrayList<String>();
		Cursor t = new DatabaseConnectorOrderTovar().getAllOrderTovar();
		for (t.moveToFirst(); !t.isAfterLast(); t.moveToNext())
			rows.add(t.getString(t.getColumnIndexOrThrow("order_id")) + "|" + t.getString(t.getColumnIndexOrThrow("ordertovar_id")) + "|"
					+ t.getString(t.getColumnIndexOrThrow("ordertovar_required_count")));
		assertEquals("[1|1|5.0, 1|2|12.0]", rows.toString());
		assertEquals(sent, TestApp.oneC.received("PutOrder").size());
	}

	/**
	 * Raising Чай to 30 after a check against an available 20 disables sending at once. A new
	 * check with Футболка at 6 (available 10) keeps it disabled, because 30 still exceeds 20.
	 */
	@Test
	public void orderCannotBeSentWhenStockIsShort() {
		CreateOrderActivity doc = newOrder();
		required(doc, 1, "12");
		check(doc);
		assertTrue(doc.findViewById(R.id.btnOrder).isEnabled());
		required(doc, 1, "30");
		assertFalse(doc.findViewById(R.id.btnOrder).isEnabled());
		addToOrder(doc, 0, "1");
		check(doc);
		assertEquals("[Футболка, Красный, XL 6.0 10.0, Чай чёрный 30.0 20.0]", orderLines(doc));
		assertFalse(doc.findViewById(R.id.btnOrder).isEnabled());
	}

	/**
	 * Each filter field is cleared before the next one is tried, so only one criterion applies at
	 * a time. The article search "ch" finds CH-02 regardless of case. The count "30" matches Чай.
	 * The price "250" matches Футболка, whose price is 250.5.
	 */
	@Test
	public void stockFilteredByArticleNameCountAndPrice() {
		OstatokActivity stock = open(main, R.id.btnLeft, OstatokActivity.class).get();
		assertEquals("[FT-01 Футболка 5.0, CH-02 Чай чёрный 30.0]", stockRows(stock));
		filter(stock, R.id.etArticul, "ch");
		assertEquals("[CH-02 Чай чёрный 30.0]", stockRows(stock));
		filter(stock, R.id.etArticul, "");
		filter(stock, R.id.etName, "футб");
		assertEquals("[FT-01 Футболка 5.0]", stockRows(stock));
		filter(stock, R.id.etName, "");
		filter(stock, R.id.etOstatok, "30");
		assertEquals("[CH-02 Чай чёрный 30.0]", stockRows(stock));
		filter(stock, R.id.etOstatok, "");
		filter(stock, R.id.etPrice, "250");
		assertEquals("[FT-01 Футболка 5.0]", stockRows(stock));
	}

	/**
	 * Three Куртка rows share the article KU-09 and show as one stock line of 2+3+4=9.0. Their
	 * details table puts sizes across the top row, with a blank corner, and colours down the first
	 * column. A colour/size pair with no product, such as Синий L, is an empty cell.
	 */
	@Test
	public void oneProductsStockByCharacteristics() {
		DatabaseConnectorFeature features = new DatabaseConnectorFeature();
		// The feature ids returned by insertFeature are passed as the two characteristics of each
		// product row.
		String red = String.valueOf(features.insertFeature("Красный"));
		String blue = String.valueOf(features.insertFeature("Синий"));
		String xl = String.valueOf(features.insertFeature("XL"));
		String l = String.valueOf(features.insertFeature("L"));
		new DatabaseConnectorProduct().insertproduct("2001", "Куртка", "900", "шт", "KU-09", "-", "2", "900", red, xl, "-");
		new DatabaseConnectorProduct().insertproduct("2002", "Куртка", "900", "шт", "KU-09", "-", "3", "900", red, l, "-");
		new DatabaseConnectorProduct().insertproduct("2003", "Куртка", "900", "шт", "KU-09", "-", "4", "900", blue, xl, "-");
		OstatokActivity stock = open(main, R.id.btnLeft, OstatokActivity.class).get();
		assertEquals("[FT-01 Футболка 5.0, CH-02 Чай чёрный 30.0, KU-09 Куртка 9.0]", stockRows(stock));
		tapRow(stock, R.id.listProducts, 2);
		OstatokDetailsActivity details = TestApp.next(stock, OstatokDetailsActivity.class);
		TableLayout table = details.findViewById(R.id.tableLayout);
		List<String> rows = new ArrayList<String>();
		// Each table row is a ViewGroup of TextViews, and its cells are joined with "|".
		for (int i = 0; i < table.getChildCount(); i++) {
			List<String> cells = new ArrayList<String>();
			for (int j = 0; j < ((ViewGroup) table.getChildAt(i)).getChildCount(); j++)
				cells.add(((TextView) ((ViewGroup) table.getChildAt(i)).getChildAt(j)).getText().toString());
			rows.add(String.join("|", cells));
		}
		assertEquals("[|XL|L, Красный|2.0|3.0, Синий|4.0|]", rows.toString());
	}

	/** Журналы и отчёты, then the report at this position. */
	private <T extends Activity> T report(int position, Class<T> type) {
		// Position 1 of the reports list opens inventories and position 2 opens orders. The same
		// convention is used throughout the tests.
		ReportsActivity reports = open(main, R.id.btnCheckList, ReportsActivity.class).get();
		tapRow(reports, R.id.listContragents, position);
		return TestApp.next(reports, type);
	}

	private CreateOrderActivity newOrder() {
		// The order log must be open first, because the add button that creates an order lives on
		// that screen.
		return open(report(2, OrderLogActivity.class), R.id.ibtnAddOrder, CreateOrderActivity.class).get();
	}

	/** A stored inventory of one product: its stock as the current count, nothing counted. */
	private static void inventory(long date, String product, String current) {
		DatabaseConnectorInventoryLog log = new DatabaseConnectorInventoryLog();
		// The document total and the line both use the product's stock as current, with deviation
		// "-"+current, e.g. "-5.0", meaning 0 counted.
		log.insertInventoryLog("Основной склад", current, date, "-" + current, "-");
		// The line's parent id is getLastID() minus one. With a single stored inventory, the row
		// assertions expect that to come out as 1.
		new DatabaseConnectorInventoryTovar().insertInventoryTovar(String.valueOf(log.getLastID() - 1), product, current, "0.0", "-" + current, date);
	}

	/** The counted quantity of the line at this position, typed in its dialog. */
	private static void count(Activity doc, int position, String counted) {
		tapRow(doc, R.id.listProducts, position);
		// Tapping a line opens a plain dialog, not an AlertDialog, so the latest Dialog is taken.
		Dialog d = ShadowDialog.getLatestDialog();
		((TextView) d.findViewById(R.id.etAccountingCount)).setText(counted);
		d.findViewById(R.id.btnSaveChanges).performClick();
		TestApp.idle();
	}

	/** The required quantity of the order line at this position, typed in its dialog. */
	private static void required(Activity doc, int position, String count) {
		tapRow(doc, R.id.listProducts, position);
		// Tapping an order line opens a menu first. Item 0 edits the quantity, while item 1
		// deletes the line, as the delete test uses it.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		TestApp.idle();
		Dialog d = ShadowDialog.getLatestDialog();
		((TextView) d.findViewById(R.id.etRequiredCount)).setText(count);
		d.findViewById(R.id.btnSaveChanges).performClick();
		TestApp.idle();
	}

	/** The product at this position of the directory added to the order with this quantity. */
	private static void addToOrder(Activity doc, int position, String count) {
		doc.findViewById(R.id.ibAddProduct).performClick();
		answer(doc, ProductActivity.class, a -> tapRow(a, R.id.listContragents, position));
		Dialog d = ShadowDialog.getLatestDialog();
		((TextView) d.findViewById(R.id.etRequiredCount)).setText(count);
		d.findViewById(R.id.btnSaveChanges).performClick();
		TestApp.idle();
	}

	/** Проверить наличие, then the wait until its exchange with 1C is over and its progress dialog gone. */
	private static void check(CreateOrderActivity doc) {
		// Checking the button is enabled before clicking makes a disabled button fail here, not
		// later with a stale result.
		assertTrue(doc.findViewById(R.id.btnCheckCountButton).isEnabled());
		doc.findViewById(R.id.btnCheckCountButton).performClick();
		TestApp.idle();
		// The check runs against the stub server asynchronously. Its progress dialog fragment,
		// tagged "dialog", being gone is the sign that the answer has been applied.
		waitFor(() -> doc.getSupportFragmentManager().findFragmentByTag("dialog") == null);
	}

	private static void filter(Activity stock, int field, String text) {
		((TextView) stock.findViewById(field)).setText(text);
		stock.findViewById(R.id.ibSearch).performClick();
		TestApp.idle();
	}

	private static String stock() {
		DatabaseConnectorProduct p = new DatabaseConnectorProduct();
		// Products _id 1 and 2 from start(), returned as "left1|left2".
		Cursor a = p.getOneproduct(1), b = p.getOneproduct(2);
		a.moveToFirst();
		b.moveToFirst();
		return a.getString(a.getColumnIndexOrThrow("product_left")) + "|" + b.getString(b.getColumnIndexOrThrow("product_left"));
	}

	private static String inventoryLogs() {
		List<String> l = new ArrayList<String>();
		Cursor c = new DatabaseConnectorInventoryLog().getAllInventoryLog();
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext())
			l.add(c.getString(c.getColumnIndexOrThrow("_id")) + "|" + c.getString(c.getColumnIndexOrThrow("inventorylog_sklad")) + "|"
					+ c.getString(c.getColumnIndexOrThrow("inventorylog_count")) + "|" + c.getString(c.getColumnIndexOrThrow("inventorylog_deviation")));
		return l.toString();
	}

	private static String inventoryRows() {
		List<String> l = new ArrayList<String>();
		Cursor c = new DatabaseConnectorInventoryTovar().getAllInventoryTovar();
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext())
			l.add(c.getString(c.getColumnIndexOrThrow("inventory_id")) + "|" + c.getString(c.getColumnIndexOrThrow("inventorytovar_id")) + "|"
					+ c.getString(c.getColumnIndexOrThrow("inventorytovar_current_count")) + "|"
					+ c.getString(c.getColumnIndexOrThrow("inventorytovar_accounting_count")) + "|"
					+ c.getString(c.getColumnIndexOrThrow("inventorytovar_deviation")));
		return l.toString();
	}

	private static String inventoryLines(Activity doc) {
		// Reads the adapter's data objects, not the drawn rows, so the text is name, current count
		// and counted count as stored.
		return items(doc, R.id.listProducts, o -> ((InventoryTovarData) o).Name + " " + ((InventoryTovarData) o).currentCount + " "
				+ ((InventoryTovarData) o).accountingCount);
	}

	/** The order's lines as shown: name, required and available. */
	private static String orderLines(Activity doc) {
		ListView lv = doc.findViewById(R.id.listProducts);
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// Rows are rendered through getView because required and available are read from what
			// is displayed. The name shown there can include characteristics.
			View row = lv.getAdapter().getView(i, null, lv);
			l.add(((TextView) row.findViewById(R.id.tvName)).getText() + " " + ((TextView) row.findViewById(R.id.tvRequiredCount)).getText() + " "
					+ ((TextView) row.findViewById(R.id.tvAvailableCount)).getText());
		}
		return l.toString();
	}

	private static String stockRows(Activity stock) {
		return items(stock, R.id.listProducts, o -> ((OstatokData) o).Article + " " + ((OstatokData) o).Name + " " + ((OstatokData) o).Left);
	}

	private static String items(Activity a, int listId, Function<Object, String> text) {
		ListView lv = a.findViewById(listId);
		List<String> l = new ArrayList<String>();
		// A list with no adapter yet reads as "[]", not throwing.
		for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++)
			l.add(text.apply(lv.getAdapter().getItem(i)));
		return l.toString();
	}
}
