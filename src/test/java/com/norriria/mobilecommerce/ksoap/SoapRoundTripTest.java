/*
 * Tests fsSoap against MakerService, which is started once for the class on the loopback address
 * and stopped afterwards.
 */
package com.norriria.mobilecommerce.ksoap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.MakerService;

/**
 * fsSoap against the maker's stand-in: each call goes over HTTP on this machine and comes back as
 * the mapped answer. Robolectric only because fsSoap logs through android.util.Log.
 */
@RunWith(RobolectricTestRunner.class)
public class SoapRoundTripTest {

	/**
	 * A fresh client per call, so an address changed in one test never carries into another.
	 */
	private static fsSoap soap() {
		fsSoap soap = new fsSoap();
		soap.Address = "http://127.0.0.1:" + MakerService.PORT + MakerService.PATH;
		return soap;
	}

	@BeforeClass
	public static void startServer() throws Exception {
		MakerService.start();
	}

	@AfterClass
	public static void stopServer() {
		MakerService.stop();
	}

	@Test
	public void registerIsRefused() throws Exception {
		// The service refuses both registration and check, answering -1.
		assertEquals((short) -1, soap().Register("1234-5678-9012", "imei-1"));
		assertEquals((short) -1, soap().Check("1234-5678-9012", "imei-1"));
	}

	@Test
	public void feedbackIsKept() throws Exception {
		// The markup characters survive the round trip unchanged, so the text is escaped going out
		// and unescaped on the service.
		assertTrue(soap().Feedback("Иван", "Не печатает чек <&>"));
		List<String[]> kept = MakerService.feedback();
		// Only the newest entry is checked, so feedback kept by earlier calls does not matter.
		String[] last = kept.get(kept.size() - 1);
		assertEquals("Иван", last[0]);
		assertEquals("Не печатает чек <&>", last[1]);
	}

	@Test
	public void noUpdate() throws Exception {
		assertEquals("NONE", soap().GetUpdate("1.0"));
	}

	@Test(expected = java.io.IOException.class)
	public void unknownAddressFails() throws Exception {
		fsSoap soap = soap();
		// A path the service does not serve makes the call throw the expected IOException.
		soap.Address = "http://127.0.0.1:" + MakerService.PORT + "/nothing";
		soap.Register("1234-5678-9012", "imei-1");
	}
}
