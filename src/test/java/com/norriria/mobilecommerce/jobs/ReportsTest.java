package com.norriria.mobilecommerce.jobs;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.norriria.mobilecommerce.*;
import com.norriria.mobilecommerce.db.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReportsTest {
	@Before
	public void servers() throws Exception {
		//TestApp.startServers();
	}

	static long now() {
		return System.currentTimeMillis() / 1000 * 1000;
	}

	static String product(String name, String article, String tth1, String left, String price) {
		DatabaseConnectorProduct dcp = new DatabaseConnectorProduct();
		dcp.insertproduct("", name, price, "шт", article, "-", left, price,
				tth1.isEmpty() ? "" : String.valueOf(new DatabaseConnectorFeature().insertFeature(tth1)), "", "-");
		String id = dcp.getLastProductIdNew();
		new DatabaseConnectorPrices().insertCashbox(id, price, now());
		return id;
	}

	static void sale(String id, double count, double price) {
		DatabaseConnectorCheckLog dccl = new DatabaseConnectorCheckLog();
		dccl.insertCheckLog("false", "false", now(), "Наличные", "-", -1);
		String check = String.valueOf(dccl.getLastIDNew());
		new DatabaseConnectorCheckTovar().insertCheckTovar(check, id, "-1", "-1", String.valueOf(count), String.valueOf(price), String.valueOf(price), now());
		dccl.updateCheckLogSumma(Long.valueOf(check), String.valueOf(count * price));
	}

	static String rows(ListView lv) {
		StringBuilder sb = new StringBuilder();
		if (lv.getAdapter() == null) return "NO ADAPTER";
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			sb.append(TestApp.texts(lv.getAdapter().getView(i, null, lv)).replace('\n', '|')).append('\n');
		return sb.toString();
	}

	@Test
	public void explore() {
		MCActivity main = TestApp.mainMenu();
		String tea = product("Чай", "A1", "Красный", "5", "50");
		String coffee = product("Кофе", "A1", "", "3", "80");
		product("Сахар", "S1", "", "0.0", "20");
		sale(tea, 2, 50);
		sale(coffee, 1, 80);
		DatabaseConnectorCheckExchangeLog dcel = new DatabaseConnectorCheckExchangeLog();
		dcel.insertCheckExchangeLog(now(), "-");
		String ex = String.valueOf(dcel.getLastIDNew());
		new DatabaseConnectorCheckExchangeTovar().insertCheckExchangeTovar(ex, tea, "-1", "-1", "1", "true", "50", now());
		new DatabaseConnectorCheckExchangeTovar().insertCheckExchangeTovar(ex, coffee, "-1", "-1", "1", "false", "80", now());
		dcel.updateCheckExchangeLogSumma(Long.valueOf(ex), "30.0");
		new DatabaseConnectorCashbox().insertCashbox("100", "-", "размен", now(), "-");
		new DatabaseConnectorCashbox().insertCashbox("-30", "0", "инкассация", now(), "-");
		new DatabaseConnectorPrihod().insertPrihod(now(), "0", "0", "0", "", "0", "0", 0, 0, "true", "-");
		new DatabaseConnectorPrihodTovar().insertPrihodTovar(tea, "1", "4", "шт", "40", now());

		main.findViewById(R.id.btnCheckList).performClick();
		TestApp.idle();
		ReportsActivity rep = TestApp.next(main, ReportsActivity.class);
		ListView lv = rep.findViewById(R.id.listContragents);
		for (int i : new int[] {0, 3, 4, 5, 6, 7}) {
			try {
				shadowOf(lv).performItemClick(i);
				TestApp.idle();
				Intent in = shadowOf(rep).getNextStartedActivity();
				System.out.println("== " + i + " " + in);
				Activity a = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(in.getComponent().getClassName()), in).setup().get();
				TestApp.idle();
				System.out.println(TestApp.texts(a.getWindow().getDecorView()));
				ListView l = a.findViewById(R.id.listProducts);
				System.out.println("ROWS\n" + rows(l));
			} catch (Throwable t) {
				t.printStackTrace(System.out);
			}
		}
	}
}
