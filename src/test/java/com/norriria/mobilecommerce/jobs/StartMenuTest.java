/*
 * Exercises the app from launch onward: the storage choice and base creation, licence keys and
 * demo time, cashier login, the main menu's buttons, daily totals and shift lock, update check,
 * feedback, help, list sorting and crash reports, all under Robolectric against servers TestApp
 * starts before each test. Its package-private helpers are also imported by SettingsAdminTest:
 * prefs and string read settings and resources, menu taps an item in a screen's ⋮ popup, login
 * drives the user list and then the password dialog, and text and count read a view or one number
 * from SQL. Every action that posts work is followed by TestApp.idle or TestApp.until so queued UI
 * and server answers settle before the asserts.
 */
package com.norriria.mobilecommerce.jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norriria.mobilecommerce.CallByPhoneActivity;
import com.norriria.mobilecommerce.CashActivity;
import com.norriria.mobilecommerce.CheckBackActivity;
import com.norriria.mobilecommerce.ContraActivity;
import com.norriria.mobilecommerce.CreateCheckActivity;
import com.norriria.mobilecommerce.CreateCheckExchangeActivity;
import com.norriria.mobilecommerce.EndDayActivity;
import com.norriria.mobilecommerce.ListDirActivity;
import com.norriria.mobilecommerce.MCActivity;
import com.norriria.mobilecommerce.MobileCommerce;
import com.norriria.mobilecommerce.OstatokActivity;
import com.norriria.mobilecommerce.PrihodActivity;
import com.norriria.mobilecommerce.R;
import com.norriria.mobilecommerce.ReportsActivity;
import com.norriria.mobilecommerce.SplashActivity;
import com.norriria.mobilecommerce.TestApp;
import com.norriria.mobilecommerce.data.CheckLogData;
import com.norriria.mobilecommerce.data.ContragentData;
import com.norriria.mobilecommerce.db.DBHelper;
import com.norriria.mobilecommerce.db.DatabaseConnectorCashbox;
import com.norriria.mobilecommerce.db.DatabaseConnectorCashier;
import com.norriria.mobilecommerce.db.DatabaseConnectorCheckLog;
import com.norriria.mobilecommerce.db.DatabaseConnectorCheckTovar;
import com.norriria.mobilecommerce.db.DatabaseConnectorContra;
import com.norriria.mobilecommerce.db.DatabaseConnectorUserData;

import org.acra.ACRA;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;

import stubs.server.MakerService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start, licence, login, the main menu, help, sorting, crash reports. */
@RunWith(RobolectricTestRunner.class)
public class StartMenuTest {
	@Before
	public void servers() throws Exception {
		TestApp.startServers();
	}

	/**
	 * The "MCver" file holds the app's settings; it is fetched through the application on each
	 * call, so every read sees the latest committed values.
	 */
	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("MCver", Context.MODE_PRIVATE);
	}

	static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** Launcher, phone memory: the licence dialog. */
	static SplashActivity toLicence() {
		SplashActivity splash = TestApp.launch();
		// Item 0 of the first-start dialog is phone memory, as the first test shows by finding
		// int_ext false after choosing it.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		TestApp.idle();
		return splash;
	}

	/** The launcher once more, now that the data exists: it opens the base and shows the licence dialog. */
	static SplashActivity relaunch() {
		// With a base already recorded, no storage question appears, so only the queue needs to
		// settle.
		SplashActivity splash = TestApp.launch();
		TestApp.idle();
		return splash;
	}

	/** The item with this title in the ⋮ menu of the screen. */
	static void menu(Activity a, int title) {
		a.findViewById(R.id.ibSettings).performClick();
		TestApp.idle();
		// The popup is the latest one shown on the application; its rows sit under R.id.tracks and
		// are matched by their tv_title text against the resource string, and the first match is
		// clicked.
		ViewGroup tracks = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tracks);
		for (int i = 0; i < tracks.getChildCount(); i++)
			if (((TextView) tracks.getChildAt(i).findViewById(R.id.tv_title)).getText().toString().equals(string(title))) {
				tracks.getChildAt(i).performClick();
				TestApp.idle();
				return;
			}
		// Failing with the missing title makes a renamed or hidden menu item show up as a clear
		// error, not a later null.
		throw new AssertionError("no menu item " + string(title));
	}

	/** The user dialog shown last: picks the line at pos and types the password. */
	static void login(int pos, String password) {
		login(ShadowAlertDialog.getLatestAlertDialog(), pos, password);
	}

	static void login(AlertDialog users, int pos, String password) {
		// Tapping a row opens a second alert dialog for the password, which becomes the latest one
		// and is filled and confirmed with its positive button.
		shadowOf((ListView) users.findViewById(R.id.lvCashiers)).performItemClick(pos);
		TestApp.idle();
		AlertDialog pass = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) pass.findViewById(R.id.etEnterAdminPassword)).setText(password);
		pass.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestApp.idle();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Expects a query returning one row; the moveToFirst result is not checked, so the value is
	 * read from column 0 of that row.
	 */
	static int count(String sql) {
		Cursor c = DBHelper.Instance().db.rawQuery(sql, null);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}

	@Test
	public void firstStartAsksWhereDataLivesAndCreatesTheBase() {
		TestApp.launch();
		AlertDialog storage = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(storage).clickOnItem(0);
		TestApp.idle();
		// Default true, so a missing key fails; choosing phone memory stores false.
		assertFalse(prefs().getBoolean("int_ext", true));
		File base = new File(prefs().getString("base_path", ""));
		// Phone memory places the base under the application's cache directory at
		// MobileCommerce/MC.sqlite.
		assertEquals(new File(RuntimeEnvironment.getApplication().getCacheDir(), "MobileCommerce/MC.sqlite"), base);
		assertTrue(base.exists());
		assertEquals(base.getPath(), DBHelper.Instance().db.getPath());
		// A version row for MC.sqlite numbered 31 and an existing checklog table show the schema
		// was built, and the key starts as "-", the value the refused-key tests expect after a
		// rejection.
		assertEquals(1, count("SELECT count(*) FROM version WHERE ver = 'MC.sqlite' AND num = 31"));
		assertEquals(1, count("SELECT count(*) FROM sqlite_master WHERE name = 'checklog'"));
		assertEquals("-", new DatabaseConnectorUserData().getKey());
		// the next start opens the same base without asking
		new DatabaseConnectorCashier().insertCashier("-", "Петрова", "Анна", "1111");
		// The cashier inserted before the relaunch is still found, proving the same file was
		// reopened and not recreated.
		relaunch();
		assertEquals(base.getPath(), DBHelper.Instance().db.getPath());
		assertTrue(new DatabaseConnectorCashier().isAnyCashiersExist());
	}

	@Test
	public void storedKeyRefusedOnRecheckFallsBackToDemo() {
		// A device id is set on the telephony shadow so ud.getIMEI has a value to store next to
		// the key.
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		toLicence();
		DatabaseConnectorUserData ud = new DatabaseConnectorUserData();
		// A made-up key with zero time left and PIN 4321 is stored, so the relaunch must recheck
		// the key and the server refuses it.
		ud.updateUserKey("AAAA-BBBB-CCCC", ud.getIMEI());
		ud.updateUserTimeLeft(0);
		ud.updateUserPin("4321");
		relaunch();
		TestApp.until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(string(R.string.splash_fragment_key_is_not_found), ShadowToast.getTextOfLatestToast());
		assertEquals("-", ud.getKey());
		// back to the default trial, less what the main menu's one-second countdown has taken since
		long left = ud.getTimeLeft();
		// Accepts a remaining time no larger than TRIAL_TIME_DEFAULT and within 60000 ms of it;
		// the failure message shows the actual value.
		assertTrue("" + left, left <= DatabaseConnectorUserData.TRIAL_TIME_DEFAULT && left > DatabaseConnectorUserData.TRIAL_TIME_DEFAULT - 60000L);
		Dialog licence = ShadowDialog.getLatestDialog();
		assertTrue(licence.isShowing());
		// After the refusal the licence dialog shows "0000" rather than the stored "4321".
		assertEquals("0000", ((EditText) licence.findViewById(R.id.etPass)).getText().toString());
	}

	@Test
	public void keyTypedInLicenceDialogIsRefused() {
		SplashActivity splash = toLicence();
		Dialog licence = ShadowDialog.getLatestDialog();
		Button ok = (Button) licence.findViewById(R.id.btnOK);
		((EditText) licence.findViewById(R.id.etPassSMS1)).setText("1234");
		((EditText) licence.findViewById(R.id.etPassSMS2)).setText("5678");
		((EditText) licence.findViewById(R.id.etPassSMS3)).setText("901");
		// Each of the three key fields takes four characters; with "901" in the last one the OK
		// button stays off until the fourth digit arrives.
		assertFalse(ok.isEnabled());
		((EditText) licence.findViewById(R.id.etPassSMS3)).setText("9012");
		assertTrue(ok.isEnabled());
		ok.performClick();
		TestApp.until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(string(R.string.splash_fragment_key_is_not_found), ShadowToast.getTextOfLatestToast());
		assertEquals("-", new DatabaseConnectorUserData().getKey());
		assertTrue(licence.isShowing());
		// The refused key leaves the licence dialog up and starts no other screen.
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	// The demo entry only while trial time is left
	@Test
	public void demoEntryIsOffOnceTrialTimeIsGone() {
		toLicence();
		new DatabaseConnectorUserData().updateUserTimeLeft(0);
		SplashActivity splash = relaunch();
		Button demo = (Button) ShadowDialog.getLatestDialog().findViewById(R.id.btnDemo);
		// With no trial time left the demo button is disabled, and clicking it anyway starts
		// nothing.
		assertFalse(demo.isEnabled());
		demo.performClick();
		TestApp.idle();
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void demoTimeCountsDown() throws Exception {
		// a new process starts without the timer
		MCActivity.stopTimer();
		MCActivity main = TestApp.mainMenu();
		long before = new DatabaseConnectorUserData().getTimeLeft();
		// The start through TestApp.mainMenu has already used some trial time, so the value lies
		// strictly between zero and the default.
		assertTrue(before > 0 && before < DatabaseConnectorUserData.TRIAL_TIME_DEFAULT);
		// Real time passes here, as the countdown runs on wall-clock ticks; 2.5 s lets it take at
		// least one whole second.
		Thread.sleep(2500);
		TestApp.idle();
		long after = new DatabaseConnectorUserData().getTimeLeft();
		assertTrue(before - after >= 1000);
		// hours:minutes:seconds left as of the countdown's last shown tick, which may lag a few seconds
		String shown = text(main, R.id.tvTimer);
		String[] hms = shown.substring("DEMO: ".length()).split(":");
		// Converts "h:m:s" to seconds, for example "DEMO: 1:02:03" gives 3600 + 120 + 3 = 3723,
		// and compares it with the stored milliseconds divided by 1000.
		long s = Long.parseLong(hms[0]) * 3600 + Long.parseLong(hms[1]) * 60 + Long.parseLong(hms[2]);
		assertTrue(shown, shown.startsWith("DEMO: ") && Math.abs(s - after / 1000) <= 5);
	}

	@Test
	public void cashierLogsInWithPassword() {
		SplashActivity splash = toLicence();
		new DatabaseConnectorCashier().insertCashier("-", "Петрова", "Анна", "1111");
		ShadowDialog.getLatestDialog().findViewById(R.id.btnDemo).performClick();
		TestApp.idle();
		AlertDialog users = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(string(R.string.user_selection), shadowOf(users).getTitle());
		login(users, 1, "2222");
		assertEquals(string(R.string.invalid_password), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(splash).getNextStartedActivity());
		assertTrue(users.isShowing());
		login(users, 1, "1111");
		MCActivity main = TestApp.next(splash, MCActivity.class);
		// The first cashier row is stored as current_user 1.
		assertEquals(1, prefs().getInt("current_user", -1));
		assertEquals("Петрова Анна", text(main, R.id.tvShowCurrentUser));
	}

	@Test
	public void changeUserFromTheMenu() {
		MCActivity main = TestApp.mainMenu();
		new DatabaseConnectorCashier().insertCashier("-", "Петрова", "Анна", "1111");
		menu(main, R.string.menu_change_user);
		login(1, "1111");
		assertEquals(1, prefs().getInt("current_user", -1));
		// Switching user finishes this main menu and starts a new MCActivity, so the menu is
		// opened again on the old instance's views.
		assertTrue(main.isFinishing());
		assertEquals(MCActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		menu(main, R.string.menu_change_user);
		login(0, "");
		// Row 0 with an empty password selects the administrator, stored as current_user -1.
		assertEquals(-1, prefs().getInt("current_user", 0));
	}

	@Test
	public void eachMainButtonOpensItsScreen() {
		MCActivity main = TestApp.mainMenu();
		// The two arrays run in parallel: button i must start the screen at index i.
		int[] buttons = { R.id.btnCreateCheck, R.id.btnBack, R.id.btnObmen, R.id.btnEnd, R.id.btnCash, R.id.btnDictionarys, R.id.btnPrihod,
				R.id.btnCheckList, R.id.btnLeft };
		Class<?>[] screens = { CreateCheckActivity.class, CheckBackActivity.class, CreateCheckExchangeActivity.class, EndDayActivity.class,
				CashActivity.class, ListDirActivity.class, PrihodActivity.class, ReportsActivity.class, OstatokActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			View b = main.findViewById(buttons[i]);
			assertTrue(b.isEnabled());
			b.performClick();
			TestApp.idle();
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
			// back from the screen
			new Instrumentation().callActivityOnPause(main);
			new Instrumentation().callActivityOnResume(main);
			TestApp.idle();
		}
	}

	@Test
	public void todaysTotalsFollowChecksReturnsAndCash() {
		MCActivity main = TestApp.mainMenu();
		// Truncated to whole seconds so every inserted row shares the same second-precision time.
		long now = System.currentTimeMillis() / 1000 * 1000;
		DatabaseConnectorCheckLog log = new DatabaseConnectorCheckLog();
		DatabaseConnectorCheckTovar lines = new DatabaseConnectorCheckTovar();
		// Three checks are logged today, by cash, by card, and a third with its second flag true
		// whose line goes through insertCheckTovarBack as a return; the fourth is dated one day
		// back so it belongs to yesterday.
		log.insertCheckLog("false", "false", now, "Наличные", "-", -1);
		lines.insertCheckTovar("1", "1", "-1", "-", "3", "40", "40", now);
		log.insertCheckLog("false", "false", now, "Карта", "-", -1);
		lines.insertCheckTovar("2", "1", "-1", "-", "1", "25", "25", now);
		log.insertCheckLog("false", "true", now, "Наличные", "-", -1);
		lines.insertCheckTovarBack("3", "1", "1", "-40", "40", now);
		log.insertCheckLog("false", "false", now - 86400000L, "Наличные", "-", -1);
		lines.insertCheckTovar("4", "1", "-1", "-", "5", "10", "10", now - 86400000L);
		new DatabaseConnectorCashbox().insertCashbox("100", "-", "", now, "0");
		// The sync button recomputes the totals from the rows just inserted.
		main.findViewById(R.id.ibSync).performClick();
		TestApp.idle();
		assertEquals("3 - 1", text(main, R.id.tvCountCheckS));
		assertEquals("4 - 1", text(main, R.id.tvCountSaleS));
		assertEquals("105", text(main, R.id.tvProfitS));
		assertEquals("80", text(main, R.id.tvOnCashS));
		assertEquals("25", text(main, R.id.tvOnCardS));
		assertEquals(205, CheckLogData.profitToday, 0.001);
	}

	private static void closeShift(String date) {
		// commit writes synchronously, so the refresh that follows reads the new shift state.
		prefs().edit().putBoolean("SHIFT_open", false).putString("SHIFT_date", date).commit();
	}

	private static String today(int daysBack) {
		// Fields are joined without zero padding, so hour 9, minute 5, second 7 become "9:5:7".
		org.joda.time.DateTime dt = new org.joda.time.DateTime().minusDays(daysBack);
		return dt.getYear() + "-" + dt.getMonthOfYear() + "-" + dt.getDayOfMonth() + " " + dt.getHourOfDay() + ":" + dt.getMinuteOfHour() + ":"
				+ dt.getSecondOfMinute();
	}

	@Test
	public void closedShiftLocksSalesUntilNextDay() {
		MCActivity main = TestApp.mainMenu();
		closeShift(today(0));
		main.findViewById(R.id.ibSync).performClick();
		TestApp.idle();
		// A shift closed today disables the four sale buttons while the other five stay usable.
		for (int id : new int[] { R.id.btnCreateCheck, R.id.btnBack, R.id.btnObmen, R.id.btnEnd })
			assertFalse(main.findViewById(id).isEnabled());
		for (int id : new int[] { R.id.btnCash, R.id.btnDictionarys, R.id.btnPrihod, R.id.btnCheckList, R.id.btnLeft })
			assertTrue(main.findViewById(id).isEnabled());
		// Moving the closing to the day before enables sales again.
		closeShift(today(1));
		main.findViewById(R.id.ibSync).performClick();
		TestApp.idle();
		assertTrue(main.findViewById(R.id.btnCreateCheck).isEnabled());
	}

	@Test
	public void pinUnlocksTheShift() {
		MCActivity main = TestApp.mainMenu();
		closeShift(today(0));
		menu(main, R.string.menu_shift_unlock);
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.etCode)).setText("1234");
		d.findViewById(R.id.btnShow).performClick();
		TestApp.idle();
		assertEquals(string(R.string.unlock_shift_toast_shift_locked_invalid_pin_code), ShadowToast.getTextOfLatestToast());
		assertFalse(prefs().getBoolean("SHIFT_open", true));
		assertFalse(main.findViewById(R.id.btnCreateCheck).isEnabled());
		menu(main, R.string.menu_shift_unlock);
		d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.etCode)).setText("0000");
		d.findViewById(R.id.btnShow).performClick();
		TestApp.idle();
		assertEquals(string(R.string.unlock_shift_toast_shift_unlocked), ShadowToast.getTextOfLatestToast());
		assertTrue(prefs().getBoolean("SHIFT_open", false));
		assertTrue(main.findViewById(R.id.btnCreateCheck).isEnabled());
	}

	@Test
	public void updateCheckFindsNoNewVersion() {
		MCActivity main = TestApp.mainMenu();
		assertEquals("ver.: 1.0", text(main, R.id.currentVersion));
		// Waits until the progress bar is gone, meaning the update check has answered.
		TestApp.until(() -> main.findViewById(R.id.pbLoading).getVisibility() == View.GONE);
		assertEquals(View.GONE, main.findViewById(R.id.pbLoading).getVisibility());
		assertTrue(main.findViewById(R.id.ibDownload).getVisibility() != View.VISIBLE);
		AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(last == null || !last.isShowing());
		// the call itself went through
		assertTrue(ShadowLog.getLogsForTag("lol").isEmpty());
	}

	@Test
	public void feedbackReachesTheMaker() {
		MCActivity main = TestApp.mainMenu();
		// The count before is used as the index of the new entry, so feedback sent by earlier
		// tests does not affect the check.
		int before = MakerService.feedback().size();
		menu(main, R.string.menu_feedback);
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.etName)).setText("Магазин у дома");
		((EditText) d.findViewById(R.id.etFeedback)).setText("Не печатает чек");
		d.findViewById(R.id.dialogButtonOK).performClick();
		TestApp.until(() -> ShadowToast.getTextOfLatestToast() != null);
		String[] got = MakerService.feedback().get(before);
		assertEquals("Магазин у дома", got[0]);
		assertEquals("Не печатает чек", got[1]);
		assertEquals("Сообщение отправлено", ShadowToast.getTextOfLatestToast());
		// with a SIM number the user may call instead
		TelephonyManager tm = (TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE);
		// With a line number set, the feedback item shows a choice first, and item 1 starts
		// CallByPhoneActivity.
		shadowOf(tm).setLine1Number("+380501234567");
		menu(main, R.string.menu_feedback);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		TestApp.idle();
		assertEquals(CallByPhoneActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void exitAsksFirst() {
		MCActivity main = TestApp.mainMenu();
		main.onBackPressed();
		TestApp.idle();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(string(R.string.mc_fragment_quit_dialog_title), shadowOf(ask).getTitle());
		// The negative button dismisses the question and leaves the main menu running.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		TestApp.idle();
		assertFalse(main.isFinishing());
	}

	@Test
	public void helpDialogsAndHints() {
		MCActivity main = TestApp.mainMenu();
		// A long click on a main button gives a hint toast rather than opening the screen.
		main.findViewById(R.id.btnCreateCheck).performLongClick();
		assertEquals(string(R.string.mc_fragment_toast_create_check), ShadowToast.getTextOfLatestToast());
		main.findViewById(R.id.btnBack).performClick();
		TestApp.idle();
		CheckBackActivity back = TestApp.next(main, CheckBackActivity.class);
		menu(back, R.string.information);
		AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(help.isShowing());
		assertEquals(string(R.string.information), shadowOf(help).getTitle());
		// The help dialog's texts, gathered by TestApp.texts, must include this phrase.
		assertTrue(TestApp.texts(help).contains("Чтобы найти чек"));
	}

	@Test
	public void headerTouchSortsTheList() {
		MCActivity main = TestApp.mainMenu();
		DatabaseConnectorContra contra = new DatabaseConnectorContra();
		// Names mix upper and lower case so the sort order reveals how case is compared.
		contra.insertContragent("", "-", "Бета", "Бета", "22222222", "0", "0");
		contra.insertContragent("", "-", "альфа", "альфа", "33333333", "0", "0");
		contra.insertContragent("", "-", "Гамма", "Гамма", "11111111", "0", "0");
		main.findViewById(R.id.btnDictionarys).performClick();
		TestApp.idle();
		ListDirActivity dirs = TestApp.next(main, ListDirActivity.class);
		shadowOf((ListView) dirs.findViewById(R.id.listContragents)).performItemClick(0);
		TestApp.idle();
		ContraActivity list = TestApp.next(dirs, ContraActivity.class);
		View name = list.findViewById(R.id.rlName);
		name.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		TestApp.idle();
		// The first touch sorts descending and the second ascending; lower-case "альфа" sits last
		// here and first after, so case is ignored in the comparison.
		assertEquals("Гамма Бета альфа", names(list));
		name.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		TestApp.idle();
		assertEquals("альфа Бета Гамма", names(list));
	}

	private static String names(Activity a) {
		ListView lv = (ListView) a.findViewById(R.id.listContragents);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			sb.append(i > 0 ? " " : "").append(((ContragentData) lv.getAdapter().getItem(i)).Name);
		return sb.toString();
	}

	// The app's own Application, ACRA on, sends a silent report to the stand-in on this machine
	@Test
	@Config(application = MobileCommerce.class)
	public void crashReportsGoToThisMachine() throws Exception {
		// ACRA inits once a class loader, which the tests share: this test's Application inits it anew, and it is off after
		Field inited = ACRA.class.getDeclaredField("mApplication");
		inited.setAccessible(true);
		inited.set(null, null);
		// With the field cleared, calling onCreate on the MobileCommerce application runs its ACRA
		// setup again for this test.
		RuntimeEnvironment.getApplication().onCreate();
		try {
			ACRA.getErrorReporter().handleSilentException(new IllegalStateException("silent report"));
			// TestApp.until returns whether the condition came true, so the assert fails if no
			// report with this message in STACK_TRACE reaches MakerService in time.
			assertTrue(TestApp.until(() -> MakerService.crashes().stream().anyMatch(r -> r.get("STACK_TRACE").contains("silent report"))));
		} finally {
			// Turned off in finally so later tests sharing the class loader send no reports.
			ACRA.getErrorReporter().setEnabled(false);
		}
	}
}
