package com.norriria.mobilecommerce;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.server.MakerService;
import stubs.server.OneCService;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as a user does: launcher, storage choice, demo entry, then the screen asked for.
 * The stand-in servers run on this machine and the settings point at them.
 */
public final class TestApp {
	public static OneCService oneC;

	/** Starts both stand-ins, the 1C one anew from its seed for each test, and points the 1C settings at it. */
	public static void startServers() throws Exception {
		MakerService.start();
		if (oneC != null)
			oneC.stop();
		oneC = OneCService.start(0, "admin", "admin");
		RuntimeEnvironment.getApplication().getSharedPreferences("MCver", Context.MODE_PRIVATE).edit()
				.putString("wsWeb", oneC.url()).putString("wsLogin", "admin").putString("wsPass", "admin").commit();
	}

	/** Starts the launcher, which on a first start asks where the data lives. */
	public static SplashActivity launch() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		idle();
		return splash;
	}

	/** Launcher, phone memory, the licence dialog's demo button: the main menu. */
	public static MCActivity mainMenu() {
		SplashActivity splash = launch();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnDemo).performClick();
		idle();
		return next(splash, MCActivity.class);
	}

	/** The activity that from started last, built and resumed. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !intent.getComponent().getClassName().equals(type.getName()))
			throw new AssertionError(type.getSimpleName() + " was not started: " + intent);
		T a = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return a;
	}

	/** Starts an exported activity by its name, as the device's shell does (am start -n package/.Name). */
	public static <T extends Activity> T startByName(Class<T> type) {
		Context app = RuntimeEnvironment.getApplication();
		ComponentName name = new ComponentName(app.getPackageName(), type.getName());
		try {
			if (!app.getPackageManager().getActivityInfo(name, 0).exported)
				throw new AssertionError(type.getSimpleName() + " is not exported");
		} catch (PackageManager.NameNotFoundException e) {
			throw new AssertionError(e);
		}
		T a = Robolectric.buildActivity(type, new Intent(Intent.ACTION_MAIN).setComponent(name)).setup().get();
		idle();
		return a;
	}

	/** Lets the main looper, its delayed posts (2 s) and the loaders' background work run. */
	public static void idle() {
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			try {
				Thread.sleep(30);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Idles, as a user waits, until the background work shows its result; says whether it did. */
	public static boolean until(BooleanSupplier done) {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++)
			idle();
		return done.getAsBoolean();
	}

	/** The texts that a view tree shows, one a line. */
	public static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v == null || v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			sb.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), sb);
	}

	/** What a dialog shows. */
	public static String texts(Dialog d) {
		return texts(d.getWindow().getDecorView());
	}

	/** The activity that from started last for a result, built and resumed. */
	public static <T extends Activity> T nextForResult(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
		shadowOf(from).getNextStartedActivity();
		if (!intent.getComponent().getClassName().equals(type.getName()))
			throw new AssertionError(type.getSimpleName() + " was not started for a result: " + intent);
		T a = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return a;
	}

	/** Hands the result that the finished child set back to from, as Android does. */
	public static void answer(Activity from, Activity child) {
		shadowOf(from).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		idle();
	}
}
