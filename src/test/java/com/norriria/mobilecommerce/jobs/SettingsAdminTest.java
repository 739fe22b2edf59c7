/*
 * Drives the settings screen and the admin panel under Robolectric, starting each test from a main
 * menu that the setup builds after TestApp's servers start and the Bluetooth permissions are
 * granted. Helpers open a screen through the ⋮ menu (settings, adminPanel), fill fields (type,
 * change), answer the device list the settings screen starts (pick) or tap a file in its storage
 * browser (browse). Each test then checks what the app wrote to the "MCver" preferences read by
 * StartMenuTest.prefs, to BThelper's static addresses, or to the database DBHelper holds open,
 * plus the toast or dialog that followed. Because those statics are global, a test that must prove
 * a value is reloaded blanks it first.
 */
package com.norriria.mobilecommerce.jobs;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.norriria.mobilecommerce.AdminPanelActivity;
import com.norriria.mobilecommerce.BT.BThelper;
import com.norriria.mobilecommerce.DeviceListActivity;
import com.norriria.mobilecommerce.ListDirActivity;
import com.norriria.mobilecommerce.MCActivity;
import com.norriria.mobilecommerce.ProductActivity;
import com.norriria.mobilecommerce.R;
import com.norriria.mobilecommerce.SettingsActivity;
import com.norriria.mobilecommerce.SplashActivity;
import com.norriria.mobilecommerce.TestApp;
import com.norriria.mobilecommerce.db.DBHelper;
import com.norriria.mobilecommerce.db.DatabaseConnectorCashier;
import com.norriria.mobilecommerce.db.DatabaseConnectorProduct;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Comparator;

import static com.norriria.mobilecommerce.jobs.StartMenuTest.login;
import static com.norriria.mobilecommerce.jobs.StartMenuTest.menu;
import static com.norriria.mobilecommerce.jobs.StartMenuTest.prefs;
import static com.norriria.mobilecommerce.jobs.StartMenuTest.string;
import static com.norriria.mobilecommerce.jobs.StartMenuTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen and the admin panel. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAdminTest {
	/**
	 * Main menu activity built anew before each test; every screen here is opened from it, or from
	 * a cashier's menu derived from it.
	 */
	private MCActivity main;

	@Before
	public void start() throws Exception {
		TestApp.startServers();
		// Both Bluetooth permissions are granted to the application before the main menu is built,
		// so the printer test's adapter calls run with them held.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
		main = TestApp.mainMenu();
	}

	/**
	 * Taps the settings item in the main menu's ⋮ popup and returns the SettingsActivity that
	 * TestApp.next finds started from main.
	 */
	private SettingsActivity settings() {
		menu(main, R.string.menu_settings);
		return TestApp.next(main, SettingsActivity.class);
	}

	/**
	 * Sets the text directly with no save press; the asserts that follow show the screen stores
	 * each field as its text changes.
	 */
	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	@Test
	public void settingsKeepWebServiceReceiptAndOptions() {
		SettingsActivity s = settings();
		// The field opens holding the TestApp.oneC server's URL, so the screen reads the stored
		// address when it starts.
		assertEquals(TestApp.oneC.url(), text(s, R.id.etWeb));
		type(s, R.id.etWeb, "http://127.0.0.1:9999/ws");
		type(s, R.id.etLogin, "kassa");
		type(s, R.id.etPass, "secret");
		type(s, R.id.etPrint, "ООО Ромашка");
		type(s, R.id.etPrintFooter, "До встречи");
		s.findViewById(R.id.cbMinusSell).performClick();
		s.findViewById(R.id.cbSyncRemains).performClick();
		assertEquals("http://127.0.0.1:9999/ws", prefs().getString("wsWeb", ""));
		assertEquals("kassa", prefs().getString("wsLogin", ""));
		assertEquals("secret", prefs().getString("wsPass", ""));
		assertEquals("ООО Ромашка", prefs().getString("wsPrint", ""));
		assertEquals("До встречи", prefs().getString("wsPrintFooter", ""));
		// The default passed is true so that a missing key would fail; one click turned each flag
		// off, so both boxes open checked.
		assertFalse(prefs().getBoolean("sellMinus", true));
		assertFalse(prefs().getBoolean("sync_remains", true));
		// an emptied field keeps the last value
		type(s, R.id.etWeb, "");
		assertEquals("http://127.0.0.1:9999/ws", prefs().getString("wsWeb", ""));
	}

	/** The device list the settings screen started: picks the device and hands its answer back. */
	private static void pick(SettingsActivity s, String address) {
		// The device list is built by Robolectric from the exact intent the settings screen
		// started, so any extras it carries arrive, and the class name check proves which screen
		// was asked for.
		Intent request = shadowOf(s).getNextStartedActivityForResult().intent;
		assertEquals(DeviceListActivity.class.getName(), request.getComponent().getClassName());
		DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, request).setup().get();
		TestApp.idle();
		ListView lv = (ListView) list.findViewById(R.id.paired_devices);
		// The row is found by the address text it contains, so row order in the paired list does
		// not matter.
		shadowOf(lv).performItemClick(shadowOf(lv).findIndexOfItemContainingText(address));
		assertTrue(list.isFinishing());
		// The result code and intent the list set when it finished are fed back through
		// receiveResult, as the system would return them.
		shadowOf(s).receiveResult(request, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		TestApp.idle();
	}

	// The printer is kept after a restart.
	@Test
	public void printerAndScannerPickedFromDeviceList() {
		// Two bonded devices are put on the shadow adapter so the paired list shows both
		// addresses; the adapter starts disabled so the printer button must first request
		// enabling.
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice printer = adapter.getRemoteDevice("00:11:22:33:44:55");
		BluetoothDevice scanner = adapter.getRemoteDevice("66:77:88:99:AA:BB");
		shadowOf(adapter).setBondedDevices(new java.util.HashSet<BluetoothDevice>(java.util.Arrays.asList(printer, scanner)));
		shadowOf(adapter).setEnabled(false);
		SettingsActivity s = settings();
		// Bluetooth off: the user is asked to turn it on, and may refuse
		s.findViewById(R.id.ibBTprinter).performClick();
		Intent enable = shadowOf(s).getNextStartedActivityForResult().intent;
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
		shadowOf(s).receiveResult(enable, Activity.RESULT_CANCELED, null);
		TestApp.idle();
		assertEquals(string(R.string.bluetooth_dont_connected), ShadowToast.getTextOfLatestToast());
		s.findViewById(R.id.ibBTprinter).performClick();
		enable = shadowOf(s).getNextStartedActivityForResult().intent;
		// The adapter is switched on before RESULT_OK is delivered, because delivering the result
		// alone does not change the shadow's state.
		shadowOf(adapter).setEnabled(true);
		shadowOf(s).receiveResult(enable, Activity.RESULT_OK, null);
		TestApp.idle();
		pick(s, "00:11:22:33:44:55");
		assertEquals("00:11:22:33:44:55", BThelper.addressPrinter);
		assertEquals("00:11:22:33:44:55", text(s, R.id.tvBTprinter));
		s.findViewById(R.id.ibBTscan).performClick();
		pick(s, "66:77:88:99:AA:BB");
		assertEquals("66:77:88:99:AA:BB", BThelper.addressScan);
		// The scanner address is kept in a separate "FileName" preferences file under "BTAdressS",
		// not in "MCver".
		assertEquals("66:77:88:99:AA:BB", s.getSharedPreferences("FileName", Context.MODE_PRIVATE).getString("BTAdressS", ""));
		// a new start reads the saved printer back for the printing code
		BThelper.addressPrinter = "";
		SplashActivity splash = TestApp.launch();
		// The licence dialog's demo button is the path into the main menu on a fresh start, and
		// reaching MCActivity is where the address must be loaded.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnDemo).performClick();
		TestApp.idle();
		TestApp.next(splash, MCActivity.class);
		assertEquals("00:11:22:33:44:55", BThelper.addressPrinter);
	}

	@Test
	public void shiftPinChangedOnlyWithTheOldOne() {
		SettingsActivity s = settings();
		s.findViewById(R.id.ibPIN).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.etCode)).setText("0000");
		((EditText) d.findViewById(R.id.etCodeNew)).setText("1234");
		((EditText) d.findViewById(R.id.etCodeCorrect)).setText("1243");
		// The confirmation has two digits swapped, so the button stays disabled until the new PIN
		// and its confirmation match exactly.
		assertFalse(d.findViewById(R.id.btnShow).isEnabled());
		((EditText) d.findViewById(R.id.etCodeCorrect)).setText("1234");
		d.findViewById(R.id.btnShow).performClick();
		TestApp.idle();
		assertEquals(string(R.string.pin_code_changed), ShadowToast.getTextOfLatestToast());
		// "0000" was accepted as the old PIN, and the new one is stored under "PIN".
		assertEquals("1234", prefs().getString("PIN", ""));
		s.findViewById(R.id.ibPIN).performClick();
		d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.etCode)).setText("0000");
		((EditText) d.findViewById(R.id.etCodeNew)).setText("5555");
		((EditText) d.findViewById(R.id.etCodeCorrect)).setText("5555");
		// The old-PIN field still holds "0000", which no longer matches the stored "1234", so the
		// change is refused and the PIN stays as it was.
		d.findViewById(R.id.btnShow).performClick();
		TestApp.idle();
		assertEquals(string(R.string.invalid_pin_code), ShadowToast.getTextOfLatestToast());
		assertEquals("1234", prefs().getString("PIN", ""));
	}

	/** Browses the memory card for bases and taps the one with this path. */
	private static void browse(SettingsActivity s, String path) {
		s.findViewById(R.id.ibBrowsePath).performClick();
		TestApp.idle();
		// The browser is found by position: the first child of the content root, then its third
		// child (index 2) as the file list, so a change to that layout breaks this lookup.
		ViewGroup content = (ViewGroup) ((ViewGroup) s.findViewById(android.R.id.content)).getChildAt(0);
		ListView lv = (ListView) content.getChildAt(2);
		shadowOf(lv).performItemClick(shadowOf(lv).findIndexOfItemContainingText(path));
		TestApp.idle();
	}

	@Test
	public void anotherBaseOpensFromTheCard() throws Exception {
		File card = Environment.getExternalStorageDirectory();
		new File(card, "old").mkdirs();
		File other = new File(card, "old/MC.sqlite");
		// SQLite's VACUUM INTO writes a copy of the open base under old/, giving a file that
		// should pass the app's check; notes.sqlite beside it holds plain text bytes and should
		// fail.
		DBHelper.Instance().db.execSQL("VACUUM INTO '" + other.getPath() + "'");
		File bad = new File(card, "notes.sqlite");
		FileOutputStream out = new FileOutputStream(bad);
		out.write("не база".getBytes("UTF-8"));
		out.close();
		// Kept so the refused pick can be shown to leave the stored base path untouched.
		String before = prefs().getString("base_path", "");
		SettingsActivity s = settings();
		browse(s, bad.getPath());
		assertEquals(string(R.string.database_dont_fit), ShadowToast.getTextOfLatestToast());
		assertEquals(before, prefs().getString("base_path", ""));
		browse(s, other.getPath());
		assertEquals(other.getPath(), prefs().getString("base_path", ""));
		// Opening a file from the card sets int_ext to true, and the global DBHelper now holds
		// that file open.
		assertTrue(prefs().getBoolean("int_ext", false));
		assertEquals(other.getPath(), DBHelper.Instance().db.getPath());
	}

	// The first move to the card makes its folder there. The app finds a card as a folder
	// under /storage, so the test makes one (which needs root) and removes what it made.
	@Test
	public void dataMovesToTheCardTheFirstTime() throws Exception {
		// The cashier added before the move must appear in the moved base, proving rows were
		// carried across, not just an empty base created.
		new DatabaseConnectorCashier().insertCashier("-", "Петрова", "Анна", "1111");
		File storage = new File("/storage");
		// made records whether this test created /storage, so cleanup removes that folder only
		// when it did not exist before.
		boolean made = storage.mkdir();
		File card = Files.createTempDirectory(storage.toPath(), "card").toFile();
		try {
			SettingsActivity s = settings();
			s.findViewById(R.id.ibSave).performClick();
			ListView lv = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview);
			// Item 1 in the save dialog's list is the card choice; the base is expected at
			// card/MobileCommerce/MC.sqlite afterwards.
			shadowOf(lv).performItemClick(1);
			TestApp.idle();
			assertEquals(new File(card, "MobileCommerce/MC.sqlite").getPath(), DBHelper.Instance().db.getPath());
			Cursor c = new DatabaseConnectorCashier().getAllCashiers();
			// moveToLast lands on the newest cashier row, the one inserted above.
			assertTrue(c.moveToLast());
			assertEquals("Петрова", c.getString(c.getColumnIndexOrThrow("cashier_surname")));
			c.close();
		} finally {
			// Sorting the walked paths in reverse order deletes each file before its folder, since
			// File.delete cannot remove a folder that is not empty.
			Files.walk(card.toPath()).sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
			if (made)
				storage.delete();
		}
	}

	/**
	 * Takes the starting menu as a parameter so the panel can also be opened from a cashier's main
	 * menu.
	 */
	private AdminPanelActivity adminPanel(MCActivity from) {
		menu(from, R.string.menu_admin_panel);
		return TestApp.next(from, AdminPanelActivity.class);
	}

	private static void change(AdminPanelActivity a, String old, String pass, String again) {
		type(a, R.id.etOldPassword, old);
		type(a, R.id.etNewPassword, pass);
		type(a, R.id.etNewPasswordConfirmation, again);
		a.findViewById(R.id.btnChangePassword).performClick();
		TestApp.idle();
	}

	@Test
	public void adminPasswordChangedWithTheOldOne() {
		AdminPanelActivity a = adminPanel(main);
		// The admin panel labels the current user as administrator when opened from the default
		// main menu.
		assertEquals(string(R.string.administrator), text(a, R.id.tvShowCurrentUser));
		// A wrong old password is refused; the stored admin password starts empty, which is why ""
		// passes as the old one in the next calls.
		change(a, "nope", "abc", "abc");
		assertEquals(string(R.string.wrong_old_password_entered), ShadowToast.getTextOfLatestToast());
		change(a, "", "abc", "abd");
		assertEquals(string(R.string.passwords_do_not_match), ShadowToast.getTextOfLatestToast());
		assertEquals("", prefs().getString("admin_password", null));
		// The new password has a space the confirmation lacks, yet a confirmation dialog appears
		// and "abc" is stored, so the space does not count in the comparison or in what is saved.
		change(a, "", "a bc", "abc");
		AlertDialog sure = ShadowAlertDialog.getLatestAlertDialog();
		sure.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestApp.idle();
		assertEquals("abc", prefs().getString("admin_password", null));
		assertEquals(string(R.string.password_changed), ShadowToast.getTextOfLatestToast());
		// Confirming the change also finishes the panel.
		assertTrue(a.isFinishing());
	}

	@Test
	public void cashierRestrictionsHonouredByProductScreen() {
		new DatabaseConnectorCashier().insertCashier("-", "Петрова", "Анна", "1111");
		new DatabaseConnectorProduct().insertproduct("4820000000011", "Хлеб", "20", "шт.", "", "0", "10", "20", "", "", "-");
		AdminPanelActivity a = adminPanel(main);
		CheckBox price = (CheckBox) a.findViewById(R.id.cbPriceChange);
		CheckBox purchase = (CheckBox) a.findViewById(R.id.cbPurchasePrice);
		// Each box mirrors a prohibit flag: one click on each stores false for both, and clicking
		// the price box again stores true.
		assertTrue(price.isChecked());
		purchase.performClick();
		price.performClick();
		assertFalse(prefs().getBoolean("prohibitPriceChange", true));
		assertFalse(prefs().getBoolean("prohibitPurchasePrice", true));
		price.performClick();
		assertTrue(prefs().getBoolean("prohibitPriceChange", false));
		// the cashier cannot change the sale price and sees no restrictions
		menu(main, R.string.menu_change_user);
		// Row 1 in the user list is the inserted cashier; row 0 is the administrator entry.
		login(1, "1111");
		MCActivity cashier = TestApp.next(main, MCActivity.class);
		AdminPanelActivity own = adminPanel(cashier);
		// For a cashier the restriction section is hidden, while the panel itself still opens.
		assertTrue(own.findViewById(R.id.rlRestrictionSettings).getVisibility() != android.view.View.VISIBLE);
		cashier.findViewById(R.id.btnDictionarys).performClick();
		TestApp.idle();
		ListDirActivity dirs = TestApp.next(cashier, ListDirActivity.class);
		// Item 1 of the directory list opens the product directory (item 0 opens counterparties,
		// as the sorting test in StartMenuTest shows).
		shadowOf((ListView) dirs.findViewById(R.id.listContragents)).performItemClick(1);
		TestApp.idle();
		ProductActivity products = TestApp.next(dirs, ProductActivity.class);
		ListView lv = (ListView) products.findViewById(R.id.listContragents);
		shadowOf(lv).performItemClick(0);
		TestApp.idle();
		// With prohibitPriceChange back on, the edit dialog for the only product shows
		// etPrimalPrice disabled for the cashier.
		assertFalse(ShadowDialog.getLatestDialog().findViewById(R.id.etPrimalPrice).isEnabled());
	}
}
