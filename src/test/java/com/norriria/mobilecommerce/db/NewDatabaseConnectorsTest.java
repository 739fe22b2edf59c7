package com.norriria.mobilecommerce.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.provider.Settings;

import com.norriria.mobilecommerce.MCActivity;
import com.norriria.mobilecommerce.data.SerialNumberData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;

/**
 * The trial/demo rule of DatabaseConnectorUserData, and write-then-read of the Sklad,
 * SerialNumber and Unit connectors, on a database made the way the app makes it on first start.
 */
@RunWith(org.robolectric.RobolectricTestRunner.class)
public class NewDatabaseConnectorsTest {
	private static final String DEVICE_ID = "test-device";

	private Context ctx;

	@Before
	public void setUp() {
		ctx = RuntimeEnvironment.getApplication();
		// No telephony device id under Robolectric, so the app falls back to ANDROID_ID.
		Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);

		// As SplashFragment does: base_path names the file, and a missing file means first start.
		File base = new File(ctx.getFilesDir(), DBHelper.DB_NAME);
		base.delete();
		ctx.getSharedPreferences("MCver", Context.MODE_PRIVATE).edit()
				.putBoolean("int_ext", false)
				.putString("base_path", base.getAbsolutePath())
				.commit();

		// as in a new process: no main menu countdown left running by an earlier test
		MCActivity.stopTimer();
		DBHelper.Instance().CloseDB();
		DBHelper.ctx = ctx;
		DBHelper.Instance().SetDB();
	}

	// --- DatabaseConnectorUserData: licence and trial ---

	@Test
	public void freshInstallIsDemoWithDefaultTrial() {
		DatabaseConnectorUserData dcud = new DatabaseConnectorUserData();

		assertEquals("-", dcud.getKey());
		assertEquals(DEVICE_ID, dcud.getIMEI());
		assertEquals("0000", dcud.getPin());
		assertEquals(5184000000L, dcud.getTimeLeft());
		// Demo is offered while trial time remains (SplashFragment.ShowLicence).
		assertTrue(dcud.getTimeLeft() > 0);
		assertTrue(dcud.isDemo(ctx));
	}

	@Test
	public void expiredTrialStaysRefused() {
		DatabaseConnectorUserData dcud = new DatabaseConnectorUserData();

		dcud.updateUserTimeLeft(0);
		// No demo button at 0 or below, and without a key the app is still a demo.
		assertFalse(dcud.getTimeLeft() > 0);
		assertTrue(dcud.isDemo(ctx));

		dcud.updateUserTimeLeft(-1000L);
		assertTrue(dcud.getTimeLeft() < 0);
		assertTrue(dcud.isDemo(ctx));
		assertEquals("-", dcud.getKey());
	}

	// --- DatabaseConnectorSklad ---

	@Test
	public void skladWriteThenRead() {
		DatabaseConnectorSklad dcs = new DatabaseConnectorSklad();
		dcs.insertSklad("Основной", "true", "-");
		dcs.insertSklad("Второй", "false", "-");

		Cursor all = dcs.getAllSklad();
		assertEquals(2, all.getCount());
		all.close();

		Cursor main = dcs.getMainSklad();
		assertEquals(1, main.getCount());
		main.moveToFirst();
		int id = main.getInt(main.getColumnIndexOrThrow("_id"));
		assertEquals("Основной", main.getString(main.getColumnIndexOrThrow("sklad_name")));
		main.close();

		Cursor without = dcs.getSkladWithoutUID();
		assertEquals(2, without.getCount());
		without.close();

		dcs.updateSkladUID(id, "uid-1c");
		Cursor byUid = dcs.getSkladUID("uid-1c");
		assertEquals(1, byUid.getCount());
		byUid.close();

		dcs.updateSkladMain(id, "false");
		dcs.updateSklad(id, "Новое имя", "true", "uid-1c");
		Cursor one = dcs.getOneSklad(id);
		one.moveToFirst();
		assertEquals("Новое имя", one.getString(one.getColumnIndexOrThrow("sklad_name")));
		assertEquals("true", one.getString(one.getColumnIndexOrThrow("sklad_main")));
		one.close();

		dcs.deleteSklad(id);
		Cursor gone = dcs.getOneSklad(id);
		assertEquals(0, gone.getCount());
		gone.close();
	}

	// --- DatabaseConnectorSerialNumber ---

	@Test
	public void serialNumberWriteThenRead() {
		DatabaseConnectorSerialNumber dbcsn = new DatabaseConnectorSerialNumber();
		assertFalse(dbcsn.isProductHaveAnySerialNumbers("prod-uid"));

		dbcsn.insertSerialNumber("sn-uid-1", "SN-001", "prod-uid");
		dbcsn.insertSerialNumber("sn-uid-2", "SN-002", "prod-uid");

		assertTrue(dbcsn.isSerialNumberAlreadyExist("sn-uid-1"));
		assertFalse(dbcsn.isSerialNumberAlreadyExist("sn-uid-3"));
		assertTrue(dbcsn.isProductHaveAnySerialNumbers("prod-uid"));
		assertTrue(dbcsn.isProductWithSerialNumbers("prod-uid"));

		ArrayList<SerialNumberData> inStock = dbcsn.getAllSerialNumberDataWithPositiveCountByProductId("prod-uid", new ArrayList<String>());
		assertEquals(2, inStock.size());
		SerialNumberData first = inStock.get(0);
		long id = Long.valueOf(first.Id);
		assertEquals("SN-001", first.SerialNumber);
		assertEquals("SN-001", dbcsn.getSerialNumber(id));
		assertEquals("sn-uid-1", dbcsn.getUid(id));

		// Ids already in the check are left out.
		ArrayList<String> inCheck = new ArrayList<String>();
		inCheck.add(first.Id);
		assertEquals(1, dbcsn.getAllSerialNumberDataWithPositiveCountByProductId("prod-uid", inCheck).size());

		// Sold: count 0 moves it from the positive to the negative list.
		dbcsn.updateSerialNumberCount(id, 0);
		assertEquals(1, dbcsn.getAllSerialNumberDataWithPositiveCountByProductId("prod-uid", new ArrayList<String>()).size());
		ArrayList<SerialNumberData> sold = dbcsn.getAllSerialNumberDataWithNegativeCountByProductId("prod-uid", new ArrayList<String>());
		assertEquals(1, sold.size());
		assertEquals("SN-001", sold.get(0).SerialNumber);

		Cursor c = dbcsn.getSerialNumberCursor(id);
		c.moveToFirst();
		assertEquals("SN-001", c.getString(c.getColumnIndexOrThrow("serial_number")));
		c.close();
	}

	// --- DatabaseConnectorUnit ---

	@Test
	public void unitWriteThenRead() {
		// First start inserts the three default units.
		Cursor defaults = DBHelper.Instance().db.query("unit", null, "unit_uid=?", new String[] { "796" }, null, null, null);
		assertEquals(1, defaults.getCount());
		defaults.moveToFirst();
		assertEquals("шт", defaults.getString(defaults.getColumnIndexOrThrow("unit_name")));
		defaults.close();

		new DatabaseConnectorUnit().insertUnit("л", "false", "112");
		Cursor c = DBHelper.Instance().db.query("unit", null, "unit_uid=?", new String[] { "112" }, null, null, null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("л", c.getString(c.getColumnIndexOrThrow("unit_name")));
		assertEquals("false", c.getString(c.getColumnIndexOrThrow("unit_main")));
		c.close();

		Cursor all = DBHelper.Instance().db.query("unit", null, null, null, null, null, null);
		assertEquals(4, all.getCount());
		all.close();
	}
}
