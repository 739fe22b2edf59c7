package com.norriria.mobilecommerce.jobs;

import android.app.Activity;
import android.app.Dialog;
import android.database.DatabaseUtils;
import android.widget.ListView;

import com.norriria.mobilecommerce.CreateInventoryActivity;
import com.norriria.mobilecommerce.CreateOrderActivity;
import com.norriria.mobilecommerce.InventoryLogActivity;
import com.norriria.mobilecommerce.MCActivity;
import com.norriria.mobilecommerce.OrderLogActivity;
import com.norriria.mobilecommerce.R;
import com.norriria.mobilecommerce.ReportsActivity;
import com.norriria.mobilecommerce.TestApp;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.norriria.mobilecommerce.jobs.IncomingTest.open;
import static com.norriria.mobilecommerce.jobs.IncomingTest.tapRow;

/** J56–J63, J71–J72: inventories and orders (from the reports), stock. */
@RunWith(RobolectricTestRunner.class)
public class InventoryOrderStockTest {
	private MCActivity main;

	@Before
	public void start() throws Exception {
		TestApp.startServers();
		main = TestApp.mainMenu();
		new DatabaseConnectorSklad().insertSklad("Основной склад", "true", "store-0001");
		new DatabaseConnectorProduct().insertproduct("4820000000017", "Футболка", "250.5", "шт", "FT-01", "-", "5", "250.5", "", "", "goods-0001");
		new DatabaseConnectorProduct().insertproduct("4820000000024", "Чай чёрный", "45", "упак", "CH-02", "-", "30", "45", "", "", "goods-0002");
	}

	@Test
	public void explore() {
		ReportsActivity reports = open(main, R.id.btnCheckList, ReportsActivity.class).get();
		tapRow(reports, R.id.listContragents, 2);
		OrderLogActivity ol = TestApp.next(reports, OrderLogActivity.class);
		CreateOrderActivity co = open(ol, R.id.ibtnAddOrder, CreateOrderActivity.class).get();
		System.out.println("CO " + TestApp.texts(co.getWindow().getDecorView()));
		co.findViewById(R.id.ibAddProduct).performClick();
		IncomingTest.answer(co, com.norriria.mobilecommerce.ProductActivity.class, a -> tapRow(a, R.id.listContragents, 0));
		Dialog d = ShadowDialog.getLatestDialog();
		System.out.println("D " + TestApp.texts(d));
		((android.widget.TextView) d.findViewById(R.id.etRequiredCount)).setText("1");
		d.findViewById(R.id.btnSaveChanges).performClick();
		TestApp.idle();
		System.out.println("CO " + TestApp.texts(co.getWindow().getDecorView()) + co.findViewById(R.id.btnCheckCountButton).isEnabled());
		co.findViewById(R.id.btnCheckCountButton).performClick();
		TestApp.idle();
		for (int k = 0; k < 4; k++) {
			Dialog sd = ShadowDialog.getLatestDialog();
			System.out.println("DIALOG " + sd + " " + sd.isShowing() + " " + TestApp.texts(sd) + " toast " + ShadowToast.getTextOfLatestToast());
			ListView lv = sd.findViewById(R.id.listview);
			if (lv == null || !sd.isShowing()) break;
			org.robolectric.Shadows.shadowOf(lv).performItemClick(0);
			TestApp.idle();
		}
		TestApp.idle();
		System.out.println("CO " + TestApp.texts(co.getWindow().getDecorView()) + co.findViewById(R.id.btnOrder).isEnabled());
		System.out.println("RECEIVED " + TestApp.oneC.received("PutOrderForCheck"));
		co.findViewById(R.id.btnOrder).performClick();
		TestApp.idle();
		System.out.println("finishing " + co.isFinishing() + " RECEIVED " + TestApp.oneC.received("PutOrder"));
		System.out.println(DatabaseUtils.dumpCursorToString(new DatabaseConnectorOrderLog().getAllOrderLog()));
		System.out.println(DatabaseUtils.dumpCursorToString(new DatabaseConnectorOrderTovar().getAllOrderTovar()));
	}
}
