/*
 * Static helpers used across the app: they check connectivity and emulator hardware, make braced
 * GUID strings, format and truncate Date values in the default time zone, format money and
 * quantities, read package metadata and two boolean preferences, and set asset fonts on TextViews.
 * The methods are independent and hold no state apart from two shared DecimalFormat instances.
 * Null inputs usually yield null or an empty string, but the Calendar-based date methods need a
 * non-null Date. Methods without a Context parameter take it from MobileCommerce.getContext().
 */
package com.norriria.mobilecommerce.helper;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.widget.TextView;

import com.norriria.mobilecommerce.MobileCommerce;

import java.io.File;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.UUID;

public class Utils {
	/**
	 * Asks ConnectivityManager for every network and returns true at the first one that reports
	 * isConnected; a missing service or a null array gives false.
	 */
	public static boolean isNetworkAvailable() {

		ConnectivityManager cm = (ConnectivityManager) MobileCommerce.getContext().getSystemService(
				Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo[] netInfo = cm.getAllNetworkInfo();
			if (netInfo != null) {
				for (int i = 0; i < netInfo.length; i++) {
					if (netInfo[i].isConnected())
						return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * True only when Build.HARDWARE, lowercased, equals "goldfish"; any other hardware name gives
	 * false.
	 */
	public static boolean isEmulator() {
		return Build.HARDWARE.toLowerCase().equals("goldfish");
	}
	
	/**
	 * Wraps a random UUID, uppercased, in braces, giving a 38-character string shaped like
	 * {XXXXXXXX-XXXX-XXXX-XXXX-XXXXXXXXXXXX}.
	 */
	public static String newGuidAsString() {
		StringBuilder builder = new StringBuilder();
		builder.append('{');
		builder.append(UUID.randomUUID().toString().toUpperCase());
		builder.append('}');
		return builder.toString();
	}
	
	/**
	 * Builds day.month.year in the default time zone, with day and month padded to two digits and
	 * the year unpadded, so 5 March 2024 becomes "05.03.2024"; a null date throws from
	 * Calendar.setTime.
	 */
	public static String toDate(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		int year = cal.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so March reads as 2 and the +1 turns it into 3.
		int month = cal.get(Calendar.MONTH) + 1;
		String monthstr = "";
		if (month < 10)
			monthstr = "0" + String.valueOf(month);
		else
			monthstr = String.valueOf(month);
		int day =  cal.get(Calendar.DAY_OF_MONTH);
		String daystr = "";
		if (day < 10)
			daystr = "0" + String.valueOf(day);
		else
			daystr = String.valueOf(day);
		return new StringBuilder(daystr).append(".").append(monthstr).append(".").append(String.valueOf(year)).toString();
	}
	
	/**
	 * Same layout as toDate plus a space and a 24-hour time with each part padded to two digits,
	 * so 5 March 2024 at 9:07:03 PM becomes "05.03.2024 21:07:03".
	 */
	public static String toDateTime(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH) + 1;
		String monthstr = "";
		if (month < 10)
			monthstr = "0" + String.valueOf(month);
		else
			monthstr = String.valueOf(month);
		int day =  cal.get(Calendar.DAY_OF_MONTH);
		String daystr = "";
		if (day < 10)
			daystr = "0" + String.valueOf(day);
		else
			daystr = String.valueOf(day);
		int hour =  cal.get(Calendar.HOUR_OF_DAY);
		String hourstr = "";
		if (hour < 10)
			hourstr = "0" + String.valueOf(hour);
		else
			hourstr = String.valueOf(hour);
		int minutes =  cal.get(Calendar.MINUTE);
		String minutesstr = "";
		if (minutes < 10)
			minutesstr = "0" + String.valueOf(minutes);
		else
			minutesstr = String.valueOf(minutes);
		int second =  cal.get(Calendar.SECOND);
		String secondstr = "";
		if (second < 10)
			secondstr = "0" + String.valueOf(second);
		else
			secondstr = String.valueOf(second);
		return new StringBuilder(daystr).append(".").append(monthstr).append(".").append(String.valueOf(year)).append(" ")
				.append(hourstr).append(":").append(minutesstr).append(":").append(secondstr)
				.toString();
	}
	
	/**
	 * Rebuilds today from year, month and day alone, so the result is local midnight with all time
	 * fields and milliseconds at zero.
	 */
	public static Date currentDate() {
		Calendar c = new GregorianCalendar();
		return new GregorianCalendar(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).getTime();
	}

	/**
	 * Copying fields down to SECOND into a fresh calendar drops the milliseconds.
	 */
	public static Date currentDateTime() {
		Calendar c = new GregorianCalendar();
		return new GregorianCalendar(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH),
				c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND)).getTime();
	}

	/**
	 * Stops at MINUTE, so 10:15:42.318 becomes 10:15:00.000.
	 */
	public static Date currentDateTimeWithoutSeconds() {
		Calendar c = new GregorianCalendar();
		return new GregorianCalendar(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH),
				c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)).getTime();
	}

	/**
	 * Truncates the given date to local midnight of its day.
	 */
	public static Date getDateOnly(Date date) {
		Calendar c = new GregorianCalendar();
		c.setTime(date);
		return new GregorianCalendar(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).getTime();
	}

	/**
	 * Keeps the given date's fields down to seconds and drops only the milliseconds.
	 */
	public static Date getSelectedDateTime(Date date) {
		Calendar c = new GregorianCalendar();
		c.setTime(date);
		return new GregorianCalendar(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH),
				c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND)).getTime();
	}

	public static Date getDateBeginDay(Date date) {
		return getDateOnly(date);
	}

	/**
	 * Returns 23:59:59 of the same local day with milliseconds at zero, so a time such as
	 * 23:59:59.500 falls after it.
	 */
	public static Date getDateEndDay(Date date) {
		Calendar c = new GregorianCalendar();
		c.setTime(date);
		return new GregorianCalendar(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), 23, 59, 59)
				.getTime();
	}

	/**
	 * Two nulls count as equal and exactly one null as unequal; otherwise the dates must match to
	 * the millisecond.
	 */
	public static boolean isEqual(Date date1, Date date2) {
		boolean equal = true;
		if (date1 != null || date2 != null)
			if (date1 == null || date2 == null)
				equal = false;
			else {
				int res = date1.compareTo(date2);
				if (res != 0)
					equal = false;
			}
		return equal;
	}

	/**
	 * Calendar.add carries across month and year ends (30 January plus 3 days is 2 February;
	 * negative counts go back), and the result is truncated to local midnight.
	 */
	public static Date addDays(Date date, int days) {
		Calendar c = new GregorianCalendar();
		c.setTime(date);
		c.add(Calendar.DAY_OF_MONTH, days);
		return new GregorianCalendar(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).getTime();
	}

	/**
	 * Turns a Date into epoch milliseconds for storage, passing null through instead of throwing.
	 */
	public static Long convertDateToContentValue(Date date) {
		if (date == null)
			return null;
		else
			return date.getTime();
	}

	/**
	 * Trims surrounding whitespace and maps both null and all-whitespace input to null, so "  ab "
	 * gives "ab" and "   " gives null.
	 */
	public static String stringTrim(String str) {
		String s = null;
		if (str != null) {
			s = str.trim();
			if (s.length() == 0)
				s = null;
		}
		return s;
	}

	public static String stringToUpperCase(String str) {
		if (str == null)
			return null;
		else
			return str.toUpperCase();
	}

	public static String stringToLowerCase(String str) {
		if (str == null)
			return null;
		else
			return str.toLowerCase();
	}

	/**
	 * Two fixed decimals with grouping, so 1234.5 gives "1,234.50"; separators come from the
	 * default locale, and DecimalFormat's half-even rounding turns 0.125 into "0.12".
	 */
	private static final DecimalFormat money_format = new DecimalFormat("#,##0.00");

	public static String formatMoney(double value) {
		return money_format.format(value);
	}

	public static String formatMoney(Double value) {
		if (value == null)
			return "";
		else
			return money_format.format(value);
	}
	
	/**
	 * Values within 0.01 of zero, such as 0.004 or -0.009, print as an empty string instead of
	 * "0.00".
	 */
	public static String formatMoneyZeroEmpty(double value) {
		if(Math.abs(value) < 0.01)
			return "";
		else
			return money_format.format(value);
	}

	public static String formatMoneyZeroEmpty(Double value) {
		if (value == null)
			return "";
		else if (Math.abs(value) < 0.01)
			return "";
		else
			return money_format.format(value);
	}

	/**
	 * Up to three decimals, no trailing zeros, with grouping, so 1234.5 gives "1,234.5" and 2.0
	 * gives "2".
	 */
	private static final DecimalFormat remain_format = new DecimalFormat("#,###.###");

	public static String formatQty(double value) {
		return remain_format.format(value);
	}

	public static String formatQty(Double value) {
		if (value == null)
			return "";
		else
			return remain_format.format(value);
	}
	
	/**
	 * Uses the same 0.01 cutoff as money, so a quantity of 0.005 prints as empty even though this
	 * format has room for three decimals.
	 */
	public static String formatQtyZeroEmpty(double value) {
		if(Math.abs(value) < 0.01)
			return "";
		else
			return remain_format.format(value);
	}

	public static String formatQtyZeroEmpty(Double value) {
		if (value == null)
			return "";
		else if(Math.abs(value) < 0.01)
			return "";
		else
			return remain_format.format(value);
	}
	
	/**
	 * Uses the default locale's default date style and builds a new DateFormat on each call.
	 */
	public static String formatDate(Date value) {
		if (value == null)
			return "";
		else {
			DateFormat format = SimpleDateFormat.getDateInstance();
			return format.format(value);
		}
	}

	/**
	 * style takes a DateFormat constant such as DateFormat.SHORT or DateFormat.LONG.
	 */
	public static String formatDate(Date value, int style) {
		if (value == null)
			return "";
		else {
			DateFormat format = SimpleDateFormat.getDateInstance(style);
			return format.format(value);
		}
	}
	
	public static String formatDateTime(Date value) {
		if (value == null)
			return "";
		else {
			DateFormat format = SimpleDateFormat.getDateTimeInstance();
			return format.format(value);
		}
	}

	/**
	 * dateStyle and timeStyle take DateFormat constants and are applied to the date and time parts
	 * separately.
	 */
	public static String formatDateTime(Date value, int dateStyle, int timeStyle) {
		if (value == null)
			return "";
		else {
			DateFormat format = SimpleDateFormat.getDateTimeInstance(dateStyle, timeStyle);
			return format.format(value);
		}
	}
	
	/**
	 * Takes the installed APK path from ApplicationInfo.sourceDir and returns that file's
	 * modification time; a failed package lookup is logged and gives null, and an unreadable file
	 * gives the epoch because File.lastModified returns 0.
	 */
	public static Date getApkLastModified() { 
		Date last_modified_date = null;
		PackageManager pm = MobileCommerce.getContext().getPackageManager();
		try {
			ApplicationInfo appInfo = pm.getApplicationInfo(MobileCommerce.getContext().getPackageName(), 0);
			String appFile = appInfo.sourceDir;
			last_modified_date = new Date(new File(appFile).lastModified());
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return last_modified_date;
	}
	
	/**
	 * Returns the package's versionName, or null after logging if the lookup throws
	 * NameNotFoundException.
	 */
	public static String getApkVersion() { 
		PackageManager pm = MobileCommerce.getContext().getPackageManager();
		String version_str = null;
		try {
			PackageInfo pi = pm.getPackageInfo(MobileCommerce.getContext().getPackageName(), 0);
			version_str = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version_str;
	}
	
	/**
	 * Loads a new Typeface from the asset path on every call and applies it to the given view;
	 * asset names are case-sensitive.
	 */
	public static void setDSDIGIFont(TextView textView){
	    Typeface crystalFont = Typeface.createFromAsset(
	    		textView.getContext().getAssets(), "fonts/DS-DIGI.TTF");
	    textView.setTypeface(crystalFont);
	}
	
	public static void setDSCRYSTALFont(TextView textView){
	    Typeface crystalFont = Typeface.createFromAsset(
	    		textView.getContext().getAssets(), "fonts/DS-CRYSTAL-EDIT.ttf");
	    textView.setTypeface(crystalFont);
	}
	
	/**
	 * Reads prohibitPriceChange from the "MCver" preferences in mode 0 (MODE_PRIVATE); the default
	 * of true means price changes stay prohibited until the key is stored as false.
	 */
	public static boolean isPriceChangeProhibited(Context context) {
		return context.getSharedPreferences("MCver", 0).getBoolean(
				"prohibitPriceChange", true);
	}

	/**
	 * Same pattern for prohibitPurchasePrice, also defaulting to true when the key is absent.
	 */
	public static boolean isPurchasePriceProhibited(Context context) {
		return context.getSharedPreferences("MCver", 0).getBoolean(
				"prohibitPurchasePrice", true);
	}
	
	/**
	 * Report kind codes numbered 1 to 4.
	 */
	public static final int REPORT_LEFT = 1;
	public static final int REPORT_SALE_EXT = 2;
	public static final int REPORT_STATEMENT_PRODUCT = 3;
	public static final int REPORT_REST = 4;
}
