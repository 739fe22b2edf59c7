/*
 * Holds one check with its type and back flags, pay type, date and total, plus static helpers over
 * a list of checks: a case-insensitive lookup by Id, Id arrays for display, and CalculateSum.
 * CalculateSum fills Summa from the check's item rows, read through DatabaseConnectorCheckTovar.
 * Summa is only added to, so calling CalculateSum twice on the same items doubles it.
 */
package com.norriria.mobilecommerce.data;

import android.content.Context;
import android.database.Cursor;

import com.norriria.mobilecommerce.db.DatabaseConnectorCheckTovar;

import java.io.Serializable;
import java.util.ArrayList;

import org.joda.time.DateTime;

public class CheckLogData implements Serializable{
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
	

	/**
	 * The number argument is stored as Id, which GetItem and GetNames later match and list.
	 */
	public CheckLogData(boolean _Type, boolean _Back, String _Number,
			String _TypePay, DateTime _Date) {
		Type = _Type;
		Back = _Back;
		Id = _Number;
		TypePay = _TypePay;
		Date = _Date;
	}

	public CheckLogData() {
	}

	public static CheckLogData GetItem(String name,
			ArrayList<CheckLogData> list) {
		CheckLogData res = null;
		for (int i = 0; i < list.size(); i++) {
			CheckLogData item = list.get(i);
			if (item.Id.toUpperCase().equals(name.toUpperCase())) {
				res = item;
				break;
			}
		}
		return res;
	}

	public static CharSequence[] GetNames(ArrayList<CheckLogData> list) {
		ArrayList<String> res = new ArrayList<String>();
		for (int i = 0; i < list.size(); i++) {
			res.add(list.get(i).Id);
		}
		return res.toArray(new CharSequence[res.size()]);
	}

	public static String[] GetNamesArray(ArrayList<CheckLogData> list) {
		ArrayList<String> res = new ArrayList<String>();
		for (int i = 0; i < list.size(); i++) {
			res.add(list.get(i).Id);
		}
		return res.toArray(new String[res.size()]);
	}
	
	public static void CalculateSum(Context ctx,ArrayList<CheckLogData> res ){
		int res_size = res.size();
		for(int i=0;i<res_size;i++){
			DatabaseConnectorCheckTovar dct = new DatabaseConnectorCheckTovar();		
			Cursor c = dct.getCheckTovarWhereId(res.get(i).Id);		
			// On an empty result getCount is 0, so the loop is skipped and Summa stays unchanged.
			c.moveToFirst();
			int c_count = c.getCount();
			for(int j=0;j<c_count;j++){
				// Each row adds checktovar_count times checktovar_skidka, both parsed from
				// strings; e.g. 2 and 4.5 add 9.0.
				res.get(i).Summa+=Double.valueOf(c.getString(c.getColumnIndexOrThrow("checktovar_count")))
								 *Double.valueOf(c.getString(c.getColumnIndexOrThrow("checktovar_skidka")));
				c.moveToNext();
			}
			c.close();
		}	
	}
	
}
