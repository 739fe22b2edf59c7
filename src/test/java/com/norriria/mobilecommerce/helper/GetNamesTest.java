/*
 * Checks GetNames, which turns lists of ContragentData or Constant into arrays of names and finds
 * an item again by its name. setUp opens a database file through DBHelper so that contragents can
 * be written with DatabaseConnectorContra and read back the way the contragent list reads them.
 * The Constant case needs no database rows. Names come back in list order in every case shown.
 */
package com.norriria.mobilecommerce.helper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.database.Cursor;

import com.norriria.mobilecommerce.data.ContragentData;
import com.norriria.mobilecommerce.db.DBHelper;
import com.norriria.mobilecommerce.db.DatabaseConnectorContra;
import com.norriria.mobilecommerce.ksoap1C.Constant;

import java.io.File;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GetNamesTest
{
	@Before
	public void setUp()
	{
		// The database file lives in the app's cache directory under DBHelper.DB_NAME; its path is
		// stored as base_path in the MCver preferences and ctx is set before SetDB is called.
		Application app = RuntimeEnvironment.getApplication();
		// DBHelper creates the user data row with the device id.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		DBHelper.ctx = app;
		app.getSharedPreferences("MCver", 0).edit()
				.putString("base_path", new File(app.getCacheDir(), DBHelper.DB_NAME).getPath()).commit();
		DBHelper.Instance().SetDB();
	}

	@Test
	public void contragentNameFromTheTableLeadsBackToItsRow()
	{
		new DatabaseConnectorContra().insertContragent("-", "-", "ТОВ Ромашка", "-", "12345678", "1", "false");
		new DatabaseConnectorContra().insertContragent("-", "-", "Иванов", "-", "1234567890", "0", "false");

		// Read as ContraFragment reads its list.
		ArrayList<ContragentData> list = new ArrayList<ContragentData>();
		// Rows come back in insertion order here, so the list holds the company first and the
		// person second.
		Cursor c = new DatabaseConnectorContra().getAllContragent();
		while (c.moveToNext()) {
			ContragentData cd = new ContragentData();
			cd.Id = c.getInt(c.getColumnIndexOrThrow("_id"));
			cd.Name = c.getString(c.getColumnIndexOrThrow("contra_name"));
			list.add(cd);
		}
		c.close();

		GetNames gn = new GetNames();
		// Names keep the list order; lookup by name returns the matching row's item, and a name
		// not in the list gives null.
		assertArrayEquals(new String[] { "ТОВ Ромашка", "Иванов" }, gn.GetNames_Contragent(list));
		assertEquals(list.get(1).Id, gn.GetItem_Contragent("Иванов", list).Id);
		assertNull(gn.GetItem_Contragent("Петров", list));
	}

	@Test
	public void constantsOfKindOneAreOrganizationsTheRestCashBoxes()
	{
		ArrayList<Constant> list = new ArrayList<Constant>();
		list.add(constant("org-1", "ООО Магазин", 1));
		list.add(constant("cash-1", "Касса 1", 2));
		list.add(constant("cash-2", "Касса 2", 0));

		GetNames gn = new GetNames();
		// Only kind 1 goes to organizations; kinds 2 and 0 both land among the cash boxes, still
		// in list order.
		assertArrayEquals(new String[] { "ООО Магазин" }, gn.GetNames_Org(list));
		assertArrayEquals(new String[] { "Касса 1", "Касса 2" }, gn.GetNames_Cash(list));
		assertEquals("cash-2", gn.GetItem_Const("Касса 2", list).uid1C);
	}

	/**
	 * Builds a Constant with only the three fields GetNames reads in these tests.
	 */
	private Constant constant(String uid, String name, int kind)
	{
		Constant c = new Constant();
		c.uid1C = uid;
		c.name = name;
		c.kind = kind;
		return c;
	}
}
