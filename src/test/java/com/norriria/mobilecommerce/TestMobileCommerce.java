package com.norriria.mobilecommerce;

import android.preference.PreferenceManager;

import org.acra.ACRA;

/**
 * The application Robolectric starts for the tests: the app's own, with ACRA's reporting switched
 * off through its preference, so a test's stray thread is not reported and the JVM not ended.
 */
public class TestMobileCommerce extends MobileCommerce {
	@Override
	public void onCreate() {
		PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(ACRA.PREF_DISABLE_ACRA, true).commit();
		super.onCreate();
	}
}
