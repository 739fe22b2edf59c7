/*
 * Walks the first start step by step and prints each screen: the storage dialog's title and items,
 * the licence dialog's texts, then, after the demo button, the main menu's texts.
 */
package com.norriria.mobilecommerce;

import android.app.AlertDialog;
import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start (mvn test -Dtest=Start): the stand-ins run on this machine, the launcher
 * starts under Robolectric, and what each screen shows is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		TestApp.startServers();
		SplashActivity splash = TestApp.launch();
		AlertDialog storage = ShadowAlertDialog.getLatestAlertDialog();
		System.out.println("== " + shadowOf(storage).getTitle());
		for (CharSequence item : shadowOf(storage).getItems())
			System.out.println("  " + item);
		// Item 0 is phone memory, the same pick TestApp.mainMenu makes.
		shadowOf(storage).clickOnItem(0);
		TestApp.idle();
		Dialog licence = ShadowDialog.getLatestDialog();
		System.out.println("== licence");
		System.out.print(TestApp.texts(licence));
		licence.findViewById(R.id.btnDemo).performClick();
		TestApp.idle();
		// Throws an AssertionError unless the demo button started MCActivity, which is then built
		// and resumed.
		MCActivity main = TestApp.next(splash, MCActivity.class);
		System.out.println("== main menu");
		System.out.print(TestApp.texts(main.getWindow().getDecorView()));
	}
}
