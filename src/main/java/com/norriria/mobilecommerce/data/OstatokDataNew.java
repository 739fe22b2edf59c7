/*
 * Holds one stock row with an int Left and two text fields, TTH1 and TTH2, and computes Sum at
 * construction. Its static helpers take lists of OstatokData, searching them by Name or copying
 * their Names into arrays.
 */
package com.norriria.mobilecommerce.data;

import java.util.ArrayList;

public class OstatokDataNew {
	public String Name = "";
	public String Article = "";
	public double PrimalPrice=0d;
	public double SalePrice=0d;
	public int Left=0;
	public double Sum=0d;
	public String TTH1="";
	public String TTH2="";
	
	public OstatokDataNew(String _name,String _Article,double _PrimalPrice,
			double _SalePrice, int _Left, String _TTH1, String _TTH2) {
		Name = _name;
		Article = _Article;
		PrimalPrice = _PrimalPrice;
		SalePrice = _SalePrice;
		Left = _Left;
		// Left is an int, so the string round trip turns e.g. 3 into 3.0; Sum is SalePrice times
		// that, e.g. 2.5 times 3 is 7.5.
		Sum = SalePrice*Double.valueOf(String.valueOf(Left));
		TTH1 = _TTH1;
		TTH2 = _TTH2;
	}

	
	public OstatokDataNew() {
	}


	public static OstatokData GetItem(String name,
			ArrayList<OstatokData> list) {
		OstatokData res = null;
		for (int i = 0; i < list.size(); i++) {
			OstatokData item = list.get(i);
			// The first case-insensitive Name match wins; null comes back if none matches.
			if (item.Name.toUpperCase().equals(name.toUpperCase())) {
				res = item;
				break;
			}
		}
		return res;
	}

	public static CharSequence[] GetNames(ArrayList<OstatokData> list) {
		ArrayList<String> res = new ArrayList<String>();
		for (int i = 0; i < list.size(); i++) {
			res.add(list.get(i).Name);
		}
		return res.toArray(new CharSequence[res.size()]);
	}

	public static String[] GetNamesArray(ArrayList<OstatokData> list) {
		ArrayList<String> res = new ArrayList<String>();
		for (int i = 0; i < list.size(); i++) {
			res.add(list.get(i).Name);
		}
		return res.toArray(new String[res.size()]);
	}

}
