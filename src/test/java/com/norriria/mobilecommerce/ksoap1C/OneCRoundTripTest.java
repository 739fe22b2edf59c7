/*
 * Runs GetStoreGoodsSoap against one OneCService started for the whole class with the login
 * admin/secret. Each call builds a fresh client through soap, which stores the login in the
 * preferences and points the client at the server. One test puts a goods item and finds it again
 * through GetGoods; the other expects a wrong password to fail with HTTP 401.
 */
package com.norriria.mobilecommerce.ksoap1C;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.norriria.mobilecommerce.db.DBHelper;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.OneCService;

/**
 * GetStoreGoodsSoap against the 1C stand-in: the calls go over HTTP on this machine and come back
 * as the mapped answers. Robolectric because the client reads its login from the app's preferences
 * and logs through android.util.Log.
 */
@RunWith(RobolectricTestRunner.class)
public class OneCRoundTripTest {
	private static OneCService server;

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 lets the system pick a free port, which url() reports later.
		server = OneCService.start(0, "admin", "secret");
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	private static GetStoreGoodsSoap soap(String password) {
		DBHelper.ctx = RuntimeEnvironment.getApplication();
		// commit writes at once, so the login is in place before the client is created.
		DBHelper.ctx.getSharedPreferences("MCver", Context.MODE_PRIVATE).edit().putString("wsLogin", "admin").putString("wsPass", password).commit();
		GetStoreGoodsSoap soap = new GetStoreGoodsSoap();
		soap.Address = server.url();
		return soap;
	}

	@Test
	public void putGoodsComesBackInGetGoods() throws Exception {
		ListGoods lg = new ListGoods();
		Goods g = new Goods();
		g.uid = "17";
		// The angle brackets and ampersand check that escaping holds both ways.
		g.Name = "Кофе <молотый> & зерно";
		g.Article = "KF-17";
		g.BarCode = "4820000000994";
		// The server turns code 796 into the unit name asserted below.
		g.EdIzm = "796";
		g.Char1 = "";
		g.Char2 = "";
		g.PriceForSell = "99.90";
		lg.add(g);

		ListOfPutGoods put = soap("secret").PutGoods(lg);
		assertEquals(1, put.size());
		assertEquals("17", put.get(0).UidApp);
		List<Map<String, Object>> sent = server.received("PutGoods");
		// The last PutGoods request as the server parsed it, so this checks the request side
		// alone.
		assertEquals("Кофе <молотый> & зерно", ((List<Map<String, Object>>) sent.get(sent.size() - 1).get("ListGoods")).get(0).get("Name"));

		Goods back = null;
		// GetGoods returns every goods item; the one put is matched by the 1C uid PutGoods gave
		// back.
		for (Goods each : soap("secret").GetGoods("store-0001"))
			if (each.uid.equals(put.get(0).Uid1c))
				back = each;
		assertEquals("Кофе <молотый> & зерно", back.Name);
		assertEquals("99.90", back.PriceForSell);
		assertEquals("шт", back.EdIzm);
		assertEquals("", back.Char1);
	}

	@Test
	public void wrongLoginIsRefused() throws Exception {
		try {
			soap("wrong").GetStores();
			// AssertionError is no IOException, so the catch below does not swallow it.
			throw new AssertionError("no refusal");
		} catch (IOException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("401"));
		}
	}
}
