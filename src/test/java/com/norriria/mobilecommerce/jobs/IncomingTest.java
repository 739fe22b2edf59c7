package com.norriria.mobilecommerce.jobs;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;
import android.widget.TextView;

import com.norriria.mobilecommerce.ContraActivity;
import com.norriria.mobilecommerce.MCActivity;
import com.norriria.mobilecommerce.PrihodActivity;
import com.norriria.mobilecommerce.PrihodTovaraActivity;
import com.norriria.mobilecommerce.ProductActivity;
import com.norriria.mobilecommerce.R;
import com.norriria.mobilecommerce.SkladActivity;
import com.norriria.mobilecommerce.TestApp;
import com.norriria.mobilecommerce.db.DatabaseConnectorContra;
import com.norriria.mobilecommerce.db.DatabaseConnectorPrihod;
import com.norriria.mobilecommerce.db.DatabaseConnectorPrihodTovar;
import com.norriria.mobilecommerce.db.DatabaseConnectorProduct;
import com.norriria.mobilecommerce.db.DatabaseConnectorSklad;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J51–J55: incoming goods. */
@RunWith(RobolectricTestRunner.class)
public class IncomingTest {
	private MCActivity main;

	@Before
	public void start() throws Exception {
		TestApp.startServers();
		main = TestApp.mainMenu();
	}

	@Test
	public void newDocumentFromDirectoryIsPosted() {
		new DatabaseConnectorSklad().insertSklad("Склад 1", "false", "-");
		new DatabaseConnectorContra().insertContragent("", "-", "Поставщик", "", "12345678", "", "false");
		new DatabaseConnectorProduct().insertproduct("4820000000017", "футболка", "200", "шт.", "FT-01", "-", "5", "200", "", "", "-");
		main.findViewById(R.id.btnPrihod).performClick();
		TestApp.idle();
		PrihodActivity list = TestApp.next(main, PrihodActivity.class);
		list.findViewById(R.id.ibtnAddPrihod).performClick();
		TestApp.idle();
		PrihodTovaraActivity doc = TestApp.next(list, PrihodTovaraActivity.class);
		doc.findViewById(R.id.ibtn_contra_name_short).performClick();
		pick(doc, ContraActivity.class, R.id.listContragents, 0);
		doc.findViewById(R.id.ibtn_sklad).performClick();
		pick(doc, SkladActivity.class, R.id.listSklads, 0);
		System.out.println(TestApp.texts(doc.getWindow().getDecorView()));
		doc.findViewById(R.id.btnAddFromDirectory).performClick();
		pick(doc, ProductActivity.class, R.id.listContragents, 0);
		android.app.Dialog d = ShadowDialog.getLatestDialog();
		System.out.println(TestApp.texts(d));
		((TextView) d.findViewById(R.id.etCount)).setText("3");
		((TextView) d.findViewById(R.id.etPrice)).setText("150");
		((TextView) d.findViewById(R.id.etPriceSale)).setText("260");
		d.findViewById(R.id.btnShow).performClick();
		TestApp.idle();
		System.out.println(TestApp.texts(doc.getWindow().getDecorView()));
		doc.findViewById(R.id.btnShow).performClick();
		TestApp.idle();
		System.out.println("toast " + ShadowToast.getTextOfLatestToast() + " finishing " + doc.isFinishing());
		Cursor c = new DatabaseConnectorPrihod().getAllPrihod();
		System.out.println(android.database.DatabaseUtils.dumpCursorToString(c));
		System.out.println(android.database.DatabaseUtils.dumpCursorToString(new DatabaseConnectorPrihodTovar().getAllPrihodTovar()));
		System.out.println(android.database.DatabaseUtils.dumpCursorToString(new DatabaseConnectorProduct().getAllproduct()));
	}

	/** Answers the picker the screen started for a result by tapping its row at this position. */
	static void pick(Activity host, Class<? extends Activity> type, int listId, int position) {
		TestApp.idle();
		ShadowActivity.IntentForResult asked;
		do
			asked = shadowOf(host).getNextStartedActivityForResult();
		while (!asked.intent.getComponent().getClassName().equals(type.getName()));
		Activity picker = Robolectric.buildActivity(type, asked.intent).setup().get();
		TestApp.idle();
		ListView lv = picker.findViewById(listId);
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
		TestApp.idle();
		shadowOf(host).receiveResult(asked.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		TestApp.idle();
	}
}
