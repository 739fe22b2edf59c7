/*
 * Holds one exchange check with its date and a running total, plus static helpers over a list of
 * such checks: a case-insensitive lookup by Id, Id arrays for display, and CalculateSum.
 * CalculateSum adds up each check's item rows, read through DatabaseConnectorCheckExchangeTovar,
 * into Summa. Summa starts at 0 and is only ever added to, so a second call on the same items adds
 * their totals again.
 */
package com.norriria.mobilecommerce.data;

import android.content.Context;
import android.database.Cursor;

import com.norriria.mobilecommerce.db.DatabaseConnectorCheckExchangeTovar;

import java.io.Serializable;
import java.util.ArrayList;

import org.joda.time.DateTime;

public class CheckExchangeLogData implements Serializable{
	public static ArrayList<CheckLogData> list = new ArrayList<CheckLogData>();
	public String Id = "";
	public String uid = "";
	public boolean Type = false;
	public boolean Back = false;
	public String TypePay = "";
	public DateTime Date = null;
	public double Summa = 0;
	public static double profitToday=0d;
	public static double lossToday=0d;
	public CheckExchangeLogData(String _ID, DateTime _Date) {
		Id = _ID;
		Date = _Date;
	}
	public static CheckExchangeLogData GetItem(String name,
			ArrayList<CheckExchangeLogData> list) {
		CheckExchangeLogData res = null;
		for (int i = 0; i < list.size(); i++) {
			CheckExchangeLogData item = list.get(i);
			// Comparison is by Id, ignoring case; the first match wins, and null comes back if
			// none matches.
			if (item.Id.toUpperCase().equals(name.toUpperCase())) {
				res = item;
				break;
			}
		}
		return res;
	}

	public static CharSequence[] GetNames(ArrayList<CheckExchangeLogData> list) {
		ArrayList<String> res = new ArrayList<String>();
		for (int i = 0; i < list.size(); i++) {
			res.add(list.get(i).Id);
		}
		return res.toArray(new CharSequence[res.size()]);
	}

	public static String[] GetNamesArray(ArrayList<CheckExchangeLogData> list) {
		ArrayList<String> res = new ArrayList<String>();
		for (int i = 0; i < list.size(); i++) {
			res.add(list.get(i).Id);
		}
		return res.toArray(new String[res.size()]);
	}
	
	public CheckExchangeLogData(){}
	public static void CalculateSum(Context ctx,ArrayList<CheckExchangeLogData> res ){
		int res_size = res.size();
		for(int i=0;i<res_size;i++){
			DatabaseConnectorCheckExchangeTovar dct = new DatabaseConnectorCheckExchangeTovar();		
			Cursor c = dct.getCheckProductsInWhereId(res.get(i).Id);		
			c.moveToFirst();
			int c_count = c.getCount();
			for(int j=0;j<c_count;j++){
				// Each row adds count times price, both parsed from strings; e.g. count 2 and
				// price 3.5 add 7.0. A missing column, a null cell or an unparsable value throws.
				res.get(i).Summa+=Double.valueOf(c.getString(c.getColumnIndexOrThrow("checkexchangetovar_count")))*Double.valueOf(c.getString(c.getColumnIndexOrThrow("checkexchangetovar_price")));
				c.moveToNext();
			}
			c.close();
		}	
	}
}
