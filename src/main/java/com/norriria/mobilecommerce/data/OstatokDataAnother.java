/*
 * Pairs a Name with a Left value kept as text, with static helpers that search a list of such
 * pairs by Name or copy its Names into arrays.
 */
package com.norriria.mobilecommerce.data;

import java.util.ArrayList;

public class OstatokDataAnother {

	
	public String Name="";
	public String Left="";
	
	public OstatokDataAnother(String _name,String _Left){
		Name=_name;
		Left = _Left;
	}

	public OstatokDataAnother(){
	}
	
	public static OstatokDataAnother GetItem(String name,
			ArrayList<OstatokDataAnother> list) {
		OstatokDataAnother res = null;
		for (int i = 0; i < list.size(); i++) {
			OstatokDataAnother item = list.get(i);
			// Case-insensitive match on Name; returns the first hit or null, and throws if name or
			// an item's Name is null.
			if (item.Name.toUpperCase().equals(name.toUpperCase())) {
				res = item;
				break;
			}
		}
		return res;
	}

	public static CharSequence[] GetNames(ArrayList<OstatokDataAnother> list) {
		ArrayList<String> res = new ArrayList<String>();
		for (int i = 0; i < list.size(); i++) {
			res.add(list.get(i).Name);
		}
		// Array order follows the list.
		return res.toArray(new CharSequence[res.size()]);
	}

	public static String[] GetNamesArray(ArrayList<OstatokDataAnother> list) {
		ArrayList<String> res = new ArrayList<String>();
		for (int i = 0; i < list.size(); i++) {
			res.add(list.get(i).Name);
		}
		return res.toArray(new String[res.size()]);
	}
}
