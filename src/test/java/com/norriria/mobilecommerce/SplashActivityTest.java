/*
 * Checks the first launch: the storage choice comes up as an alert dialog, and picking its first
 * item leads to a shown licence dialog whose pin field already holds "0000".
 */
package com.norriria.mobilecommerce;

import android.app.AlertDialog;
import android.app.Dialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
	@Before
	public void servers() throws Exception {
		TestApp.startServers();
	}

	@Test
	public void firstStartAsksForStorageThenShowsLicence() {
		TestApp.launch();
		AlertDialog storage = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(storage);
		shadowOf(storage).clickOnItem(0);
		// Lets the click's queued work run, so the licence dialog is up before it is read.
		TestApp.idle();
		Dialog licence = ShadowDialog.getLatestDialog();
		assertTrue(licence.isShowing());
		assertEquals("0000", ((android.widget.EditText) licence.findViewById(R.id.etPass)).getText().toString());
	}
}
