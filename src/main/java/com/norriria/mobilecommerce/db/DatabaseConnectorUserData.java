package com.norriria.mobilecommerce.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * Data access for the one-row ud table: licence key, device id, PIN, shift PIN and trial time
 * left. Key "-" means no registered key; a time left of 0 is stored once a key is registered.
 */
public class DatabaseConnectorUserData {
	/**
	 * Default trial time: 60 days in milliseconds, the value upgrade step 16 stores.
	 */
	public static final long TRIAL_TIME_DEFAULT = 5184000000L;

	/**
	 * A new user row starts with the default trial time.
	 */
	public void insertUser(String key, String imei, String pin) {
		ContentValues newCon = new ContentValues();
		newCon.put("key", key);
		newCon.put("imei", imei);
		newCon.put("pin", pin);
		newCon.put("time_left", TRIAL_TIME_DEFAULT);

		DBHelper.Instance().db.insert("ud", null, newCon);
	}

	public void updateUserKey(String key, String imei) {
		ContentValues editCon = new ContentValues();
		editCon.put("key", key);
		editCon.put("imei", imei);

		DBHelper.Instance().db.update("ud", editCon, null, null);
	}

	public void updateUserPin(String pin) {
		ContentValues editCon = new ContentValues();
		editCon.put("pin", pin);

		DBHelper.Instance().db.update("ud", editCon, null, null);
	}

	public void updateUserTimeLeft(long time_left) {
		ContentValues editCon = new ContentValues();
		editCon.put("time_left", time_left);

		DBHelper.Instance().db.update("ud", editCon, null, null);
	}

	public void setTrialTimeDefault() {
		updateUserTimeLeft(TRIAL_TIME_DEFAULT);
	}

	public String getKey() {
		Cursor c = DBHelper.Instance().db.query("ud", null, null, null, null, null, null);
		c.moveToFirst();
		String key = c.getString(c.getColumnIndexOrThrow("key"));
		c.close();
		return key;
	}

	public String getIMEI() {
		Cursor c = DBHelper.Instance().db.query("ud", null, null, null, null, null, null);
		c.moveToFirst();
		String imei = c.getString(c.getColumnIndexOrThrow("imei"));
		c.close();
		return imei;
	}

	public String getPin() {
		Cursor c = DBHelper.Instance().db.query("ud", null, null, null, null, null, null);
		c.moveToFirst();
		String pin = c.getString(c.getColumnIndexOrThrow("pin"));
		c.close();
		return pin;
	}

	public long getTimeLeft() {
		Cursor c = DBHelper.Instance().db.query("ud", null, null, null, null, null, null);
		c.moveToFirst();
		long time_left = c.getLong(c.getColumnIndexOrThrow("time_left"));
		c.close();
		return time_left;
	}

	/**
	 * Same rule as SplashFragment and MCFragment: demo while the key is "-", the stored device id
	 * is not this device's, or the time left is negative. An expired trial keeps key "-", so it
	 * stays a demo.
	 */
	public boolean isDemo(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String uuid = tm.getDeviceId();
		if (uuid == null)
			uuid = Settings.Secure.getString(context.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);

		return getKey().equals("-") || !getIMEI().equals(uuid) || getTimeLeft() < 0;
	}
}
