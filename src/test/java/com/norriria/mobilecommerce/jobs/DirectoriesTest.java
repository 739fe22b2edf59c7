/*
 * Walks through the contragent, warehouse and cashier directories of the main menu, and the
 * pickers a delivery document uses. It checks the list order after sorting, the rows written to
 * the database and when the add button is enabled. The static helpers are shared with
 * ProductsTest: screen records the activity in front, and idle() keeps pumping until that
 * activity's fragment loaders are done. For that reason every helper that moves to another screen
 * sets screen before it idles. Checks read the database through rows() and the lists through
 * text(), which joins all visible texts with '|'.
 */
package com.norriria.mobilecommerce.jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norriria.mobilecommerce.CashiersActivity;
import com.norriria.mobilecommerce.ContraActivity;
import com.norriria.mobilecommerce.ListDirActivity;
import com.norriria.mobilecommerce.MCActivity;
import com.norriria.mobilecommerce.PrihodActivity;
import com.norriria.mobilecommerce.PrihodTovaraActivity;
import com.norriria.mobilecommerce.R;
import com.norriria.mobilecommerce.SkladActivity;
import com.norriria.mobilecommerce.SkladTestActivity;
import com.norriria.mobilecommerce.TestApp;
import com.norriria.mobilecommerce.fragment.ContraFragment;
import com.norriria.mobilecommerce.db.DBHelper;
import com.norriria.mobilecommerce.db.DatabaseConnectorCashier;
import com.norriria.mobilecommerce.db.DatabaseConnectorContra;
import com.norriria.mobilecommerce.db.DatabaseConnectorSklad;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Directories of contragents, warehouses and cashiers, from the main menu. */
@RunWith(RobolectricTestRunner.class)
public class DirectoriesTest {
	@Before
	public void servers() throws Exception {
		// Runs before every test, so screen left over from a previous test is cleared.
		start();
	}

	// ---- shared with ProductsTest ----

	/** The screen in front, whose loaders idle() waits for. */
	private static Activity screen;

	/** The stand-ins run; no screen is in front yet. */
	static void start() throws Exception {
		TestApp.startServers();
		screen = null;
	}

	/** TestApp.idle(), then more until the loaders of the screen in front have delivered (they run on real threads). */
	static void idle() {
		TestApp.idle();
		// Only a FragmentActivity has a fragment loader manager to wait for; other screens get one
		// plain idle.
		if (!(screen instanceof FragmentActivity))
			return;
		// The directory screens keep their list fragment in R.id.rl.
		Fragment f = ((FragmentActivity) screen).getSupportFragmentManager().findFragmentById(R.id.rl);
		// At most 100 extra rounds, so a loader that never finishes cannot hang the test.
		for (int i = 0; i < 100 && f != null && f.getLoaderManager().hasRunningLoaders(); i++)
			TestApp.idle();
	}

	/** TestApp.next(), then idle() for the new screen. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		T a = TestApp.next(from, type);
		// screen is set before idling so that idle() waits on the new screen's loaders.
		screen = a;
		idle();
		return a;
	}

	/** Main menu, "Справочники", then the directory at this row (0 contragents ... 3 cashiers). */
	static <T extends Activity> T open(MCActivity main, int row, Class<T> type) {
		// Each step idles so the next screen has been started before next() fetches it.
		main.findViewById(R.id.btnDictionarys).performClick();
		idle();
		ListDirActivity dirs = next(main, ListDirActivity.class);
		shadowOf((ListView) dirs.findViewById(R.id.listContragents)).performItemClick(row);
		idle();
		return next(dirs, type);
	}

	/** The rows a query gives, values joined by '|', one row a line. */
	static String rows(String sql, String... args) {
		// Runs on DBHelper's open database; every value is read as a string, and a null column
		// appends as "null".
		Cursor c = DBHelper.Instance().db.rawQuery(sql, args);
		StringBuilder sb = new StringBuilder();
		while (c.moveToNext()) {
			for (int i = 0; i < c.getColumnCount(); i++)
				sb.append(i > 0 ? "|" : "").append(c.getString(i));
			sb.append('\n');
		}
		c.close();
		return sb.toString();
	}

	/** Taps the item at this position of the drop-down menu shown last. */
	static void popup(int pos) {
		ViewGroup tracks = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.tracks);
		tracks.getChildAt(pos).performClick();
		idle();
	}

	static void type(Dialog d, int id, String s) {
		((EditText) d.findViewById(id)).setText(s);
		idle();
	}

	static void click(Dialog d, int id) {
		d.findViewById(id).performClick();
		idle();
	}

	/** Presses and lets go of a column header. */
	static void touch(View v) {
		// Both events are at (0,0) with time 0; the pair reaches the header as one press and
		// release.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		idle();
	}

	/** Long click on a list row, then the item of the menu it opens. */
	static void longClick(ListView lv, int row, int item) {
		// Calls the long-click listener directly, passing row as both position and id; getChildAt
		// needs that row to be laid out.
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(row), row, row);
		idle();
		// clickOnItem picks the menu entry by its position in the dialog.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		idle();
	}

	static void yes() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** The screen the caller started for a result. */
	static <T extends Activity> T ask(Activity caller, Class<T> type) {
		// Like next(), but for a screen the caller started for a result.
		T a = TestApp.nextForResult(caller, type);
		screen = a;
		idle();
		return a;
	}

	/** Hands the answer of the screen started by ask() back to its caller. */
	static void answer(Activity caller, Activity asked) {
		// screen goes back to the caller first, so idle() waits on the caller's loaders while it
		// handles the answer.
		screen = caller;
		TestApp.answer(caller, asked);
		idle();
	}

	/** Main menu ⋮ "Сменить пользователя", the user at this row, the password: the main menu again. */
	static MCActivity login(MCActivity main, int user, String password) {
		main.findViewById(R.id.ibSettings).performClick();
		idle();
		popup(3);
		// The cashier at this position of the dialog's list, then the password dialog that follows
		// it.
		shadowOf((ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.lvCashiers)).performItemClick(user);
		idle();
		AlertDialog pass = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) pass.findViewById(R.id.etEnterAdminPassword)).setText(password);
		pass.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// A successful login starts the main menu again, and that new instance is returned.
		return next(main, MCActivity.class);
	}

	static String text(View v) {
		// Newlines become '|', so a row with a name and a code reads "Name|Code|".
		return TestApp.texts(v).replace('\n', '|');
	}

	// ---- contragents ----

	@Test
	public void contragentsListSortAndCard() {
		MCActivity main = TestApp.mainMenu();
		DatabaseConnectorContra dcc = new DatabaseConnectorContra();
		dcc.insertContragent("-", "-", "Бета", "-", "1234567890", "0", "false");
		dcc.insertContragent("-", "-", "Альфа", "-", "12345678", "1", "false");
		dcc.insertContragent("-", "-", "Гамма", "-", "55555555", "1", "false");
		ContraActivity contra = open(main, 0, ContraActivity.class);
		ListView lv = contra.findViewById(R.id.listContragents);
		// Before sorting, rows come in insertion order; the first press on the name header sorts
		// descending, the second ascending.
		assertEquals("Бета|1234567890|Альфа|12345678|Гамма|55555555|", text(lv));
		touch(contra.findViewById(R.id.rlName));
		assertEquals("Гамма|55555555|Бета|1234567890|Альфа|12345678|", text(lv));
		touch(contra.findViewById(R.id.rlName));
		assertEquals("Альфа|12345678|Бета|1234567890|Гамма|55555555|", text(lv));
		shadowOf(lv).performItemClick(1);
		idle();
		// Row 1 after sorting is Бета, stored with contra_lico "0", which its card shows as "Физ.
		// лицо".
		String card = TestApp.texts(ShadowDialog.getLatestDialog());
		assertTrue(card, card.contains("Бета\n") && card.contains("1234567890\n") && card.contains("Физ. лицо\n"));
	}

	@Test
	public void addContragent() {
		ContraActivity contra = open(TestApp.mainMenu(), 0, ContraActivity.class);
		contra.findViewById(R.id.ibtnAddContra).performClick();
		idle();
		Dialog d = ShadowDialog.getLatestDialog();
		click(d, R.id.tv_lico_act);
		// Item 0 of the kind menu is stored as contra_lico 0.
		popup(0);
		type(d, R.id.etName, " Альфа ");
		type(d, R.id.etERDPOY, "12345678");
		click(d, R.id.btnShow);
		// The name is trimmed, uid and inn default to "-", and the new contragent is not main.
		assertEquals("-|-|Альфа|12345678|0|false\n",
				rows("select contra_uid, contra_inn, contra_name, contra_erdpoy, contra_lico, contra_main from contragent"));
		assertEquals("Альфа|12345678|", text(contra.findViewById(R.id.listContragents)));

		// Back over valid input asks to save, and "Yes" keeps the Add button's duplicate check;
		// once the dialog is closed, back asks nothing.
		ContraFragment f = (ContraFragment) contra.getSupportFragmentManager().findFragmentById(R.id.rl);
		contra.findViewById(R.id.ibtnAddContra).performClick();
		idle();
		d = ShadowDialog.getLatestDialog();
		type(d, R.id.etName, "Бета");
		type(d, R.id.etERDPOY, "12345678");
		// false means the fragment took the back press itself and asked to save; Yes takes the Add
		// path, and since 12345678 already belongs to Альфа nothing is added.
		assertFalse(f.onBackPressed());
		yes();
		assertEquals("Альфа\n", rows("select contra_name from contragent"));
		d.cancel();
		idle();
		// With the dialog closed the fragment leaves the back press to the activity.
		assertTrue(f.onBackPressed());
	}

	@Test
	public void setDefaultAndDeleteContragent() {
		MCActivity main = TestApp.mainMenu();
		DatabaseConnectorContra dcc = new DatabaseConnectorContra();
		dcc.insertContragent("-", "-", "Альфа", "-", "12345678", "1", "true");
		dcc.insertContragent("-", "-", "Бета", "-", "87654321", "1", "false");
		ContraActivity contra = open(main, 0, ContraActivity.class);
		ListView lv = contra.findViewById(R.id.listContragents);
		// Item 0 makes Бета main and clears the flag on Альфа, so only one row is main; item 1 on
		// row 0 deletes after confirmation.
		longClick(lv, 1, 0);
		assertEquals("Альфа|false\nБета|true\n", rows("select contra_name, contra_main from contragent"));
		longClick(lv, 0, 1);
		yes();
		assertEquals("Бета\n", rows("select contra_name from contragent"));
		assertEquals("Бета|87654321|", text(lv));
	}

	/** An incoming document asks for its supplier and its warehouse. */
	@Test
	public void pickSupplierAndWarehouseForIncoming() {
		MCActivity main = TestApp.mainMenu();
		new DatabaseConnectorContra().insertContragent("-", "-", "Поставщик", "-", "12345678", "1", "false");
		new DatabaseConnectorSklad().insertSklad("Основной", "true", "-");
		new DatabaseConnectorSklad().insertSklad("Второй", "false", "-");
		main.findViewById(R.id.btnPrihod).performClick();
		idle();
		PrihodActivity prihod = next(main, PrihodActivity.class);
		prihod.findViewById(R.id.ibtnAddPrihod).performClick();
		idle();
		PrihodTovaraActivity doc = next(prihod, PrihodTovaraActivity.class);
		doc.findViewById(R.id.ibtn_contra_name_short).performClick();
		idle();
		// Opened for a result, the directory returns the tapped row instead of showing its card,
		// and the document then shows the chosen name.
		ContraActivity contra = ask(doc, ContraActivity.class);
		shadowOf((ListView) contra.findViewById(R.id.listContragents)).performItemClick(0);
		idle();
		assertTrue(contra.isFinishing());
		answer(doc, contra);
		assertEquals("Поставщик", ((TextView) doc.findViewById(R.id.et_contra_name_short)).getText().toString());
		doc.findViewById(R.id.ibtn_sklad).performClick();
		idle();
		SkladActivity sklad = ask(doc, SkladActivity.class);
		// Row 1 is Второй, listed after Основной.
		shadowOf((ListView) sklad.findViewById(R.id.listSklads)).performItemClick(1);
		idle();
		answer(doc, sklad);
		assertEquals("Второй", ((TextView) doc.findViewById(R.id.et_sklad)).getText().toString());
	}

	/** The add button waits for a name and a tax code (EDRPOU) of 8 or 10 digits; a code is added once. */
	@Test
	public void contragentNeedsNameAndTaxCodeOfEightOrTenDigits() {
		MCActivity main = TestApp.mainMenu();
		new DatabaseConnectorContra().insertContragent("-", "-", "Альфа", "-", "12345678", "1", "false");
		ContraActivity contra = open(main, 0, ContraActivity.class);
		contra.findViewById(R.id.ibtnAddContra).performClick();
		idle();
		Dialog d = ShadowDialog.getLatestDialog();
		View add = d.findViewById(R.id.btnShow);
		type(d, R.id.etERDPOY, "87654321");
		// Add stays off without a name even with a valid code; 7 and 9 digits keep it off, 10
		// digits enable it.
		assertFalse("no name", add.isEnabled());
		type(d, R.id.etName, "Бета");
		type(d, R.id.etERDPOY, "1234567");
		assertFalse("7 digits", add.isEnabled());
		type(d, R.id.etERDPOY, "123456789");
		assertFalse("9 digits", add.isEnabled());
		type(d, R.id.etERDPOY, "1234567890");
		assertTrue("10 digits", add.isEnabled());
		type(d, R.id.etERDPOY, "12345678");
		// 12345678 already belongs to Альфа: a toast is shown, the dialog stays open and no row is
		// added.
		click(d, R.id.btnShow);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.contra_fragment_contractor_with_this_EDRPOY_already_exists),
				ShadowToast.getTextOfLatestToast());
		assertTrue(d.isShowing());
		assertEquals("Альфа\n", rows("select contra_name from contragent"));
	}

	// ---- warehouses ----

	@Test
	public void warehousesListAddAndSort() {
		MCActivity main = TestApp.mainMenu();
		new DatabaseConnectorSklad().insertSklad("Основной", "true", "-");
		SkladActivity sklad = open(main, 2, SkladActivity.class);
		sklad.findViewById(R.id.ibtnAddContra).performClick();
		idle();
		Dialog d = ShadowDialog.getLatestDialog();
		// Trimmed as for contragents; a new warehouse is not main and gets uid "-".
		type(d, R.id.etName, " Янтарный ");
		click(d, R.id.btnShow);
		assertEquals("Основной|true|-\nЯнтарный|false|-\n", rows("select sklad_name, sklad_main, sklad_uid from sklad"));
		ListView lv = sklad.findViewById(R.id.listSklads);
		assertEquals("Основной|Янтарный|", text(lv));
		// A plain click on the name header is enough here to reverse the order.
		sklad.findViewById(R.id.rlName).performClick();
		idle();
		assertEquals("Янтарный|Основной|", text(lv));
	}

	@Test
	public void setMainAndDeleteWarehouse() {
		MCActivity main = TestApp.mainMenu();
		new DatabaseConnectorSklad().insertSklad("Основной", "true", "-");
		new DatabaseConnectorSklad().insertSklad("Второй", "false", "-");
		SkladActivity sklad = open(main, 2, SkladActivity.class);
		ListView lv = sklad.findViewById(R.id.listSklads);
		longClick(lv, 1, 0);
		// The same one-main rule as for contragents: Второй becomes main and Основной loses it.
		assertEquals("Основной|false\nВторой|true\n", rows("select sklad_name, sklad_main from sklad"));
		longClick(lv, 0, 1);
		yes();
		assertEquals("Второй\n", rows("select sklad_name from sklad"));
		assertEquals("Второй|", text(lv));
	}

	/** Started by nothing in the app; the host starts it. It lists the stores the 1C service holds. */
	@Test
	public void warehousesOf1C() {
		TestApp.mainMenu();
		// Counts the GetStores requests the 1C service already got, so the check needs exactly one
		// more from this screen.
		int asked = TestApp.oneC.received("GetStores").size();
		SkladTestActivity a = TestApp.startByName(SkladTestActivity.class);
		screen = a;
		idle();
		assertEquals(asked + 1, TestApp.oneC.received("GetStores").size());
		// The first list row shows the store's name and then its 1C code.
		assertTrue(text(a.findViewById(R.id.listSklads)).startsWith("Основной склад|store-0001|"));
	}

	// ---- cashiers ----

	@Test
	public void addEditSortCashiersThenLogIn() {
		MCActivity main = TestApp.mainMenu();
		CashiersActivity cashiers = open(main, 3, CashiersActivity.class);
		// Added in this order, so the list first shows Петров, then Иванов.
		for (String[] c : new String[][] { { "Петров", "Петр", "555" }, { "Иванов", "Иван", "111" } }) {
			cashiers.findViewById(R.id.ibtnAddCashier).performClick();
			idle();
			Dialog d = ShadowDialog.getLatestDialog();
			type(d, R.id.etSurname, c[0]);
			type(d, R.id.etName, c[1]);
			type(d, R.id.etPassword, c[2]);
			click(d, R.id.btnShow);
		}
		ListView lv = cashiers.findViewById(R.id.lvCashiers);
		assertEquals("Петров|Петр|Иванов|Иван|", text(lv));
		// After two presses on the surname header the list is ascending.
		touch(cashiers.findViewById(R.id.rlSurname));
		touch(cashiers.findViewById(R.id.rlSurname));
		assertEquals("Иванов|Иван|Петров|Петр|", text(lv));
		// The cashier updated as 1 is Петров, as the final rows show; editing his password keeps
		// that uid, while Иванов keeps "-".
		new DatabaseConnectorCashier().updateCashierUID(1, "c-1");
		// Row 1 of the sorted list is Петров.
		shadowOf(lv).performItemClick(1);
		idle();
		Dialog d = ShadowDialog.getLatestDialog();
		type(d, R.id.etPassword, "777");
		click(d, R.id.btnShow);
		assertEquals("c-1|Петров|Петр|777\n-|Иванов|Иван|111\n",
				rows("select cashier_uid, cashier_surname, cashier_name, cashier_password from cashier"));

		// Closes the directory so the login goes through the main menu.
		cashiers.finish();
		login(main, 1, "777");
		// current_user holds 1, the id of Петров, whose password is now 777.
		assertEquals(1, RuntimeEnvironment.getApplication().getSharedPreferences("MCver", 0).getInt("current_user", -1));
	}

	/**
	 * Add stays off while a warehouse name is blank, a cashier lacks surname or password, or a
	 * contragent's code is neither 8 nor 10 digits long.
	 */
	@Test
	public void blankNamesAreNotAdded() {
		MCActivity main = TestApp.mainMenu();
		SkladActivity sklad = open(main, 2, SkladActivity.class);
		sklad.findViewById(R.id.ibtnAddContra).performClick();
		idle();
		Dialog d = ShadowDialog.getLatestDialog();
		assertFalse(d.findViewById(R.id.btnShow).isEnabled());
		// A name of spaces only counts as blank.
		type(d, R.id.etName, "   ");
		assertFalse(d.findViewById(R.id.btnShow).isEnabled());

		CashiersActivity cashiers = open(main, 3, CashiersActivity.class);
		cashiers.findViewById(R.id.ibtnAddCashier).performClick();
		idle();
		d = ShadowDialog.getLatestDialog();
		assertFalse(d.findViewById(R.id.btnShow).isEnabled());
		type(d, R.id.etSurname, "Петров");
		assertFalse("no password", d.findViewById(R.id.btnShow).isEnabled());
		type(d, R.id.etPassword, " ");
		assertFalse("blank password", d.findViewById(R.id.btnShow).isEnabled());
		type(d, R.id.etSurname, " ");
		type(d, R.id.etPassword, "1");
		assertFalse("blank surname", d.findViewById(R.id.btnShow).isEnabled());

		ContraActivity contra = open(main, 0, ContraActivity.class);
		contra.findViewById(R.id.ibtnAddContra).performClick();
		idle();
		d = ShadowDialog.getLatestDialog();
		// The code is typed before the name; even with a name present, 7 digits keep Add off.
		type(d, R.id.etERDPOY, "1234567");
		type(d, R.id.etName, "Альфа");
		assertFalse("code length", d.findViewById(R.id.btnShow).isEnabled());
	}
}
