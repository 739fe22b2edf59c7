/*
 * Holds an Id and Name pair, with static helpers that search a list by Name or copy its Names into
 * arrays.
 */
package com.norriria.mobilecommerce.data;

import java.util.ArrayList;

public class FeatureData {
	
	public String Id = "";
	public String Name = "";
	public FeatureData(String _Id, String _name) {
		Id = _Id;
		Name = _name;
	}
	
	public FeatureData() {
	}
	
	public static FeatureData GetItem(String name,
			ArrayList<FeatureData> list) {
		FeatureData res = null;
		for (int i = 0; i < list.size(); i++) {
			FeatureData item = list.get(i);
			// Case-insensitive match on Name; returns the first hit or null, and throws if name or
			// an item's Name is null.
			if (item.Name.toUpperCase().equals(name.toUpperCase())) {
				res = item;
				break;
			}
		}
		return res;
	}

	public static CharSequence[] GetNames(ArrayList<FeatureData> list) {
		ArrayList<String> res = new ArrayList<String>();
		for (int i = 0; i < list.size(); i++) {
			res.add(list.get(i).Name);
		}
		// Names keep list order, so array indexes match list indexes.
		return res.toArray(new CharSequence[res.size()]);
	}

	public static String[] GetNamesArray(ArrayList<FeatureData> list) {
		ArrayList<String> res = new ArrayList<String>();
		for (int i = 0; i < list.size(); i++) {
			res.add(list.get(i).Name);
		}
		return res.toArray(new String[res.size()]);
	}
}
