/*
 * Holds one counterparty record as public fields, with a static shared list and static helpers
 * that search a given list by Name or list its Names.
 */
package com.norriria.mobilecommerce.data;

import java.util.ArrayList;

public class ContragentData {
	/**
	 * Static, so one list is shared by every caller; this class itself never adds to it.
	 */
	public static ArrayList<ContragentData> list = new ArrayList<ContragentData>();
	public int Id = 0;
	public String UID = "";
	public String INN ="";
	public String Name = "";
	public String NameLong = "";
	public String ERDPOY ="";
	public String Lico ="";
	public boolean Main = false;
	

	public ContragentData(int _id, String _UID, String _INN, String _name,String _NameLong, String _ERDPOY,String _Lico,boolean _Main) {
		Id = _id;
		UID = _UID;
		INN = _INN;
		Name = _name;
		NameLong = _NameLong;
		ERDPOY = _ERDPOY;
		Lico = _Lico;
		Main = _Main;
	}

	public ContragentData() {
	}

	public static ContragentData GetItem(String name,
			ArrayList<ContragentData> list) {
		ContragentData res = null;
		for (int i = 0; i < list.size(); i++) {
			ContragentData item = list.get(i);
			// Matching is on Name, ignoring case in the default locale; the first match is
			// returned or null if none, and a null Name in the list throws.
			if (item.Name.toUpperCase().equals(name.toUpperCase())) {
				res = item;
				break;
			}
		}
		return res;
	}

	public static CharSequence[] GetNames(ArrayList<ContragentData> list) {
		ArrayList<String> res = new ArrayList<String>();
		for (int i = 0; i < list.size(); i++) {
			res.add(list.get(i).Name);
		}
		return res.toArray(new CharSequence[res.size()]);
	}

	public static String[] GetNamesArray(ArrayList<ContragentData> list) {
		ArrayList<String> res = new ArrayList<String>();
		for (int i = 0; i < list.size(); i++) {
			res.add(list.get(i).Name);
		}
		return res.toArray(new String[res.size()]);
	}
}
