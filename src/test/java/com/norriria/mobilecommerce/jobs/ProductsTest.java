/*
 * Robolectric tests for the goods directory: adding, editing and copying products, search, picking
 * goods for a sale or for incoming goods, list settings, folders and characteristics. The shared
 * setup and the screen helpers come from DirectoriesTest. Results are checked against raw SQL
 * through rows(), against the "MCver" shared preferences, and against what the dialogs and lists
 * show.
 */
package com.norriria.mobilecommerce.jobs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.client.android.CaptureActivity;
import com.norriria.mobilecommerce.CreateCheckActivity;
import com.norriria.mobilecommerce.MCActivity;
import com.norriria.mobilecommerce.PrihodActivity;
import com.norriria.mobilecommerce.PrihodTovaraActivity;
import com.norriria.mobilecommerce.ProductActivity;
import com.norriria.mobilecommerce.ProductSettingsActivity;
import com.norriria.mobilecommerce.R;
import com.norriria.mobilecommerce.TestApp;
import com.norriria.mobilecommerce.db.DatabaseConnectorCashier;
import com.norriria.mobilecommerce.db.DatabaseConnectorPrices;
import com.norriria.mobilecommerce.db.DatabaseConnectorProduct;
import com.norriria.mobilecommerce.db.DatabaseConnectorProductFolder;
import com.norriria.mobilecommerce.db.DatabaseConnectorProductSubfolder;
import com.norriria.mobilecommerce.db.DatabaseConnectorSerialNumber;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.norriria.mobilecommerce.jobs.DirectoriesTest.answer;
import static com.norriria.mobilecommerce.jobs.DirectoriesTest.ask;
import static com.norriria.mobilecommerce.jobs.DirectoriesTest.click;
import static com.norriria.mobilecommerce.jobs.DirectoriesTest.idle;
import static com.norriria.mobilecommerce.jobs.DirectoriesTest.login;
import static com.norriria.mobilecommerce.jobs.DirectoriesTest.next;
import static com.norriria.mobilecommerce.jobs.DirectoriesTest.open;
import static com.norriria.mobilecommerce.jobs.DirectoriesTest.popup;
import static com.norriria.mobilecommerce.jobs.DirectoriesTest.rows;
import static com.norriria.mobilecommerce.jobs.DirectoriesTest.text;
import static com.norriria.mobilecommerce.jobs.DirectoriesTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Goods directory, its folders and characteristics. */
@RunWith(RobolectricTestRunner.class)
public class ProductsTest {
	@Before
	public void servers() throws Exception {
		// The same servers and database setup that DirectoriesTest uses before its own tests.
		DirectoriesTest.start();
	}

	private static SharedPreferences prefs() {
		// The file the list settings are read from and written to. Tests also put the stub scan
		// code and folder-menu flag here before opening a screen.
		return RuntimeEnvironment.getApplication().getSharedPreferences("MCver", 0);
	}

	/** A product as 1C would give it, with its price row. */
	private static void product(String code, String name, String price, String uid) {
		// The product is inserted with stock 2, which is why the product_left assertions expect 2
		// for these goods.
		new DatabaseConnectorProduct().insertproduct(code, name, price, "шт", "", "-", "2", price, "", "", uid, "", "");
		// Its price row is keyed by the product's _id, so the id is read back as the largest _id
		// just inserted.
		String id = rows("select max(_id) from product").trim();
		new DatabaseConnectorPrices().insertCashbox(id, price, 1000L);
	}

	private static String actualPrice(String productId) {
		// The newest price row for the product, by _id, is taken as its current price.
		return rows("select prices_value from prices where prices_id_tovar = ? order by _id desc limit 1", productId).trim();
	}

	private static Dialog addDialog(ProductActivity goods) {
		goods.findViewById(R.id.ibtnAddProduct).performClick();
		idle();
		return ShadowDialog.getLatestDialog();
	}

	/** Position of the row the search marks. */
	private static int marked(ListView lv) {
		// Only the drawn children are checked, so a marked row must be on screen. Adding
		// getFirstVisiblePosition turns a child index into an adapter position. It returns -1 when
		// no visible row carries the highlight colour.
		for (int i = 0; i < lv.getChildCount(); i++) {
			Drawable b = lv.getChildAt(i).getBackground();
			if (b instanceof ColorDrawable && ((ColorDrawable) b).getColor() == 0xFF43979B)
				return lv.getFirstVisiblePosition() + i;
		}
		return -1;
	}

	/**
	 * The "stub_scan_code" preference supplies the code the scan returns. The dialog is expected
	 * to fill the code field from it after the capture result comes back. Popup item 2 of units
	 * gives кг, and item 0 picks the Обувь folder and its Зима subfolder. The new product gets uid
	 * "-", stock 0 and a first price row of 150.5. Its list line shows stock to three decimals and
	 * price to two.
	 */
	@Test
	public void addProductWithScannedCodeUnitAndFolder() {
		MCActivity main = TestApp.mainMenu();
		new DatabaseConnectorProductFolder().insertproductfolder("Обувь", "-");
		new DatabaseConnectorProductSubfolder().insertproductsubfolder("Обувь", "Зима", "-");
		prefs().edit().putString("stub_scan_code", "4820000000011").commit();
		ProductActivity goods = open(main, 1, ProductActivity.class);
		Dialog d = addDialog(goods);
		type(d, R.id.etName, "Ботинки");
		type(d, R.id.etArticle, "B-1");
		type(d, R.id.etPrimalPrice, "150.5");
		click(d, R.id.btnScan);
		answer(goods, ask(goods, CaptureActivity.class));
		// The dialog is fetched again after the capture screen answers, rather than reusing d.
		d = ShadowDialog.getLatestDialog();
		assertEquals("4820000000011", ((EditText) d.findViewById(R.id.etCode)).getText().toString());
		click(d, R.id.tvUnit);
		popup(2);
		click(d, R.id.tvFolder);
		popup(0);
		click(d, R.id.tvSubfolder);
		popup(0);
		click(d, R.id.btnShow);
		assertEquals("-|4820000000011|Ботинки|150.5|кг|B-1|0|Обувь|Зима\n", rows("select product_uid, product_code, product_name,"
				+ " product_primal_price, product_unit, product_article, product_left, product_folder, product_subfolder from product"));
		assertEquals("150.5", actualPrice("1"));
		assertTrue(text(goods.findViewById(R.id.listContragents)).startsWith("Ботинки|0.000|150.50|"));
	}

	/** The admin changes the price; a cashier may not while the admin prohibits it (the default). */
	@Test
	public void editPriceLockedForCashiers() {
		MCActivity main = TestApp.mainMenu();
		product("111", "Телефон", "1000", "uid-1");
		new DatabaseConnectorCashier().insertCashier("-", "Петров", "Петр", "555");
		ProductActivity goods = open(main, 1, ProductActivity.class);
		shadowOf((ListView) goods.findViewById(R.id.listContragents)).performItemClick(0);
		idle();
		Dialog d = ShadowDialog.getLatestDialog();
		type(d, R.id.etName, "Телефон А");
		type(d, R.id.etPrimalPrice, "1175");
		click(d, R.id.btnShow);
		assertEquals("111|Телефон А|1175|2\n", rows("select product_code, product_name, product_primal_price, product_left from product"));
		assertEquals("1175", actualPrice("1"));

		// The admin's screen is closed before reopening as the cashier, so the later dialog
		// lookups do not find a dialog from the admin's screen.
		goods.finish();
		goods = open(login(main, 1, "555"), 1, ProductActivity.class);
		shadowOf((ListView) goods.findViewById(R.id.listContragents)).performItemClick(0);
		idle();
		assertFalse(ShadowDialog.getLatestDialog().findViewById(R.id.etPrimalPrice).isEnabled());
	}

	@Test
	public void copyAsNewProduct() {
		MCActivity main = TestApp.mainMenu();
		product("111", "Телефон", "1000", "uid-1");
		ProductActivity goods = open(main, 1, ProductActivity.class);
		ListView lv = goods.findViewById(R.id.listContragents);
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(0), 0, 0);
		idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		idle();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("", ((EditText) d.findViewById(R.id.etPrimalPrice)).getText().toString());
		type(d, R.id.etName, "Телефон 2");
		type(d, R.id.etPrimalPrice, "900");
		click(d, R.id.btnShow);
		assertEquals("111|Телефон|1000|2\n|Телефон 2|900|0\n",
				rows("select product_code, product_name, product_primal_price, product_left from product"));
		assertEquals("900", actualPrice("2"));
		assertEquals(2, lv.getAdapter().getCount());
	}

	@Test
	public void searchByNameAndNextHit() {
		MCActivity main = TestApp.mainMenu();
		product("1", "Ботинки", "100", "u1");
		product("2", "Сапоги", "200", "u2");
		product("3", "Ботильоны", "300", "u3");
		ProductActivity goods = open(main, 1, ProductActivity.class);
		ListView lv = goods.findViewById(R.id.listContragents);
		((EditText) goods.findViewById(R.id.etSearch)).setText("БОТ");
		idle();
		assertEquals(2, marked(lv));
		goods.findViewById(R.id.ivNextResult).performClick();
		idle();
		assertEquals(0, marked(lv));
		goods.findViewById(R.id.ivNextResult).performClick();
		idle();
		assertEquals(2, marked(lv));
	}

	/** The sale asks for goods; a product with serial numbers asks which one. */
	@Test
	public void pickGoodsWithSerialNumberForSale() {
		MCActivity main = TestApp.mainMenu();
		product("111", "Телефон", "1000", "uid-phone");
		new DatabaseConnectorSerialNumber().insertSerialNumber("sn-1", "SN0001", "uid-phone");
		new DatabaseConnectorSerialNumber().insertSerialNumber("sn-2", "SN0002", "uid-phone");
		main.findViewById(R.id.btnCreateCheck).performClick();
		idle();
		CreateCheckActivity check = next(main, CreateCheckActivity.class);
		check.findViewById(R.id.btnAddFromDirectory).performClick();
		idle();
		ProductActivity goods = ask(check, ProductActivity.class);
		shadowOf((ListView) goods.findViewById(R.id.listContragents)).performItemClick(0);
		idle();
		AlertDialog serials = ShadowAlertDialog.getLatestAlertDialog();
		// text() joins the dialog's texts with "|", so the title comes first, followed by the two
		// numbers.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.serial_number_selection) + "|SN0001|SN0002|", text(serials.getWindow().getDecorView()));
		shadowOf((ListView) serials.findViewById(R.id.lvSerialNumbers)).performItemClick(1);
		idle();
		assertTrue(goods.isFinishing());
		assertEquals(1, shadowOf(goods).getResultIntent().getIntExtra("is_serial", 0));
		assertEquals("2", shadowOf(goods).getResultIntent().getStringExtra("serial_number_id"));
		answer(check, goods);
		assertTrue(text(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("|SN0002|"));
	}

	/** Incoming goods take no product with serial numbers. */
	@Test
	public void incomingRefusesGoodsWithSerialNumbers() {
		MCActivity main = TestApp.mainMenu();
		product("111", "Телефон", "1000", "uid-phone");
		product("222", "Чехол", "50", "uid-case");
		new DatabaseConnectorSerialNumber().insertSerialNumber("sn-1", "SN0001", "uid-phone");
		main.findViewById(R.id.btnPrihod).performClick();
		idle();
		PrihodActivity prihod = next(main, PrihodActivity.class);
		prihod.findViewById(R.id.ibtnAddPrihod).performClick();
		idle();
		PrihodTovaraActivity doc = next(prihod, PrihodTovaraActivity.class);
		doc.findViewById(R.id.btnAddFromDirectory).performClick();
		idle();
		ProductActivity goods = ask(doc, ProductActivity.class);
		ListView lv = goods.findViewById(R.id.listContragents);
		shadowOf(lv).performItemClick(0);
		idle();
		assertFalse(goods.isFinishing());
		shadowOf(lv).performItemClick(1);
		idle();
		assertTrue(goods.isFinishing());
		assertEquals("2", shadowOf(goods).getResultIntent().getStringExtra("product_code"));
		assertEquals(0, shadowOf(goods).getResultIntent().getIntExtra("is_serial", -1));
	}

	@Test
	public void listSettings() {
		MCActivity main = TestApp.mainMenu();
		ProductActivity goods = open(main, 1, ProductActivity.class);
		goods.findViewById(R.id.ibSettings).performClick();
		idle();
		popup(0);
		ProductSettingsActivity settings = next(goods, ProductSettingsActivity.class);
		((CheckBox) settings.findViewById(R.id.cbArticle)).setChecked(false);
		settings.findViewById(R.id.tvSearchType).performClick();
		idle();
		popup(1);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.search_by_features),
				((TextView) settings.findViewById(R.id.tvSearchType)).getText().toString());
		assertFalse(prefs().getBoolean("useArticle", true));
		assertTrue(prefs().getBoolean("useCharacteristics", false));
		assertTrue(prefs().getBoolean("openFolderMenu", false));
		assertEquals(2, prefs().getInt("productSearchType", 0));

		settings.finish();
		goods.finish();
		// The screen is opened anew so the preferences are read again when it starts.
		goods = open(main, 1, ProductActivity.class);
		assertEquals(View.VISIBLE, goods.findViewById(R.id.llSecondLine).getVisibility());
		assertEquals(View.VISIBLE, goods.findViewById(R.id.expListView).getVisibility());
	}

	@Test
	public void browseGoodsByFolderAndSubfolder() {
		MCActivity main = TestApp.mainMenu();
		new DatabaseConnectorProductFolder().insertproductfolder("Обувь", "-");
		new DatabaseConnectorProductFolder().insertproductfolder("Одежда", "-");
		new DatabaseConnectorProductSubfolder().insertproductsubfolder("Обувь", "Зима", "-");
		DatabaseConnectorProduct dcp = new DatabaseConnectorProduct();
		dcp.insertproduct("1", "Ботинки", "100", "шт", "", "-", "0", "100", "", "", "u1", "Обувь", "Зима");
		dcp.insertproduct("2", "Сандалии", "100", "шт", "", "-", "0", "100", "", "", "u2", "Обувь", "");
		dcp.insertproduct("3", "Куртка", "100", "шт", "", "-", "0", "100", "", "", "u3", "Одежда", "");
		prefs().edit().putBoolean("openFolderMenu", true).commit();
		ProductActivity goods = open(main, 1, ProductActivity.class);
		ListView lv = goods.findViewById(R.id.listContragents);
		ExpandableListView menu = goods.findViewById(R.id.expListView);
		assertEquals(3, lv.getAdapter().getCount());
		shadowOf(menu).performItemClick(1);
		idle();
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("Ботинки", ((TextView) lv.getChildAt(0).findViewById(R.id.tvName)).getText().toString());
		shadowOf(menu).performItemClick(0);
		idle();
		assertEquals(2, lv.getAdapter().getCount());
		goods.findViewById(R.id.llAllProducts).performClick();
		idle();
		assertEquals(3, lv.getAdapter().getCount());
	}

	@Test
	public void addFolderAndSubfolder() {
		ProductActivity goods = open(TestApp.mainMenu(), 1, ProductActivity.class);
		goods.findViewById(R.id.ivAddFolder).performClick();
		idle();
		Dialog d = ShadowDialog.getLatestDialog();
		type(d, R.id.etFolderName, "Обувь");
		click(d, R.id.btnCreateFolder);
		DirectoriesTest.yes();
		assertEquals("Обувь|-\n", rows("select productfolder_name, productfolder_uid from productfolder"));
		ExpandableListView menu = goods.findViewById(R.id.expListView);
		assertEquals("Обувь|", text(menu.getExpandableListAdapter().getGroupView(0, true, null, menu)));
		shadowOf(menu).performItemClick(0);
		idle();
		goods.findViewById(R.id.ivAddFolder).performClick();
		idle();
		d = ShadowDialog.getLatestDialog();
		assertEquals("Обувь", ((EditText) d.findViewById(R.id.etFolderName)).getText().toString());
		type(d, R.id.etSubfolderName, "Зима");
		click(d, R.id.btnCreateFolder);
		DirectoriesTest.yes();
		assertEquals("Обувь|Зима|-\n", rows("select productsubfolder_folder, productsubfolder_name, productsubfolder_uid from productsubfolder"));
		assertEquals("Зима|", text(menu.getExpandableListAdapter().getChildView(0, 0, true, null, menu)));
	}

	/** Characteristics typed in the product dialog are kept once, offered again, and shown when on. */
	@Test
	public void characteristicsKeptAndShown() {
		MCActivity main = TestApp.mainMenu();
		prefs().edit().putBoolean("useCharacteristics", true).putBoolean("useArticle", false).commit();
		ProductActivity goods = open(main, 1, ProductActivity.class);
		Dialog d = addDialog(goods);
		type(d, R.id.etName, "Ботинки");
		type(d, R.id.etPrimalPrice, "100");
		type(d, R.id.etTth1, "Черный");
		type(d, R.id.etTth2, "42");
		click(d, R.id.btnShow);
		d = addDialog(goods);
		type(d, R.id.etName, "Сапоги");
		type(d, R.id.etPrimalPrice, "200");
		type(d, R.id.etTth1, "чер");
		popup(0);
		assertEquals("Черный", ((EditText) d.findViewById(R.id.etTth1)).getText().toString());
		click(d, R.id.btnShow);
		assertEquals("1|Черный\n2|42\n", rows("select _id, feature_name from feature"));
		assertEquals("Ботинки|1|2\nСапоги|1|\n", rows("select product_name, product_tthone, product_tthtwo from product"));
		String list = text(goods.findViewById(R.id.listContragents));
		assertTrue(list, list.contains("Ботинки|0.000|100.00|Черный|42|"));
	}

	/** Add waits for a name and a price; a barcode or a folder name is taken once; a folder needs a name. */
	@Test
	public void productAndFolderMistakes() {
		MCActivity main = TestApp.mainMenu();
		product("111", "Телефон", "1000", "uid-1");
		new DatabaseConnectorProductFolder().insertproductfolder("Обувь", "-");
		ProductActivity goods = open(main, 1, ProductActivity.class);
		Dialog d = addDialog(goods);
		View add = d.findViewById(R.id.btnShow);
		assertFalse(add.isEnabled());
		type(d, R.id.etName, "Чехол");
		assertFalse("no price", add.isEnabled());
		type(d, R.id.etPrimalPrice, "50");
		type(d, R.id.etName, "  ");
		assertFalse("blank name", add.isEnabled());
		type(d, R.id.etName, "Чехол");
		type(d, R.id.etCode, "111");
		click(d, R.id.btnShow);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.product_with_this_barcode_already_exists),
				ShadowToast.getTextOfLatestToast());
		assertEquals("1\n", rows("select count(*) from product"));
		// The refused dialog is closed by hand, so the later ShadowDialog.getLatestDialog()
		// returns the folder dialog.
		d.dismiss();

		goods.findViewById(R.id.ivAddFolder).performClick();
		idle();
		d = ShadowDialog.getLatestDialog();
		assertFalse(d.findViewById(R.id.btnCreateFolder).isEnabled());
		type(d, R.id.etFolderName, " ");
		assertFalse(d.findViewById(R.id.btnCreateFolder).isEnabled());
		type(d, R.id.etFolderName, "Обувь");
		click(d, R.id.btnCreateFolder);
		DirectoriesTest.yes();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.folder_name_already_exists),
				ShadowToast.getTextOfLatestToast());
		assertEquals("1\n", rows("select count(*) from productfolder"));
	}
}
