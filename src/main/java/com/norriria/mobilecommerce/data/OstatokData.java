/*
 * Holds one stock row with prices, a remaining amount Left, a TTH1 string and a list of
 * OstatokDataAnother entries, and computes Sum at construction. Static helpers search a list by
 * Name or copy its Names into arrays.
 */
package com.norriria.mobilecommerce.data;

import java.util.ArrayList;

public class OstatokData {
	public String Name = "";
	public String Article = "";
	public double PrimalPrice = 0d;
	public double SalePrice = 0d;
	public double Left = 0d;
	public double Sum = 0d;
	public String TTH1 = "";
	/**
	 * The constructor stores the passed list itself, so later changes by the caller show here.
	 */
	public ArrayList<OstatokDataAnother> TTH2List = new ArrayList<OstatokDataAnother>();

	public OstatokData(String _name, String _Article, double _PrimalPrice,
			double _SalePrice, double _Left, String _TTH1,
			ArrayList<OstatokDataAnother> _TTH2List) {
		Name = _name;
		Article = _Article;
		PrimalPrice = _PrimalPrice;
		SalePrice = _SalePrice;
		Left = _Left;
		// Sum is SalePrice times Left, and the string round trip returns Left unchanged; e.g. 12.5
		// times 4.0 is 50.0.
		Sum = SalePrice * Double.valueOf(String.valueOf(Left));
		TTH1 = _TTH1;
		TTH2List = _TTH2List;
	}

	public OstatokData() {
	}

	public static OstatokData GetItem(String name,
			ArrayList<OstatokData> list) {
		OstatokData res = null;
		for (int i = 0; i < list.size(); i++) {
			OstatokData item = list.get(i);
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
