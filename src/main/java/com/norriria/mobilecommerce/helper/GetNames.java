package com.norriria.mobilecommerce.helper;

import com.norriria.mobilecommerce.data.ContragentData;
import com.norriria.mobilecommerce.ksoap1C.Constant;
import com.norriria.mobilecommerce.ksoap1C.Stores;

import java.util.ArrayList;

/**
 * Names of listed items for a SearchDialog, and the item back from a picked name. Constants of
 * kind 1 are organizations, every other kind is a cash box. The item back is the first one with
 * exactly that name, or null.
 */
public class GetNames
{
	public String[] GetNames_Stores(ArrayList<Stores> list)
	{
		ArrayList<String> res = new ArrayList<String>();
		for (int i = 0; i < list.size(); i++)
			res.add(list.get(i).Name);
		return res.toArray(new String[res.size()]);
	}

	public Stores GetItem_Stores(String name, ArrayList<Stores> list)
	{
		for (int i = 0; i < list.size(); i++)
			if (list.get(i).Name.equals(name))
				return list.get(i);
		return null;
	}

	public String[] GetNames_Org(ArrayList<Constant> list)
	{
		ArrayList<String> res = new ArrayList<String>();
		for (int i = 0; i < list.size(); i++)
			if (list.get(i).kind == 1)
				res.add(list.get(i).name);
		return res.toArray(new String[res.size()]);
	}

	public String[] GetNames_Cash(ArrayList<Constant> list)
	{
		ArrayList<String> res = new ArrayList<String>();
		for (int i = 0; i < list.size(); i++)
			if (list.get(i).kind != 1)
				res.add(list.get(i).name);
		return res.toArray(new String[res.size()]);
	}

	public Constant GetItem_Const(String name, ArrayList<Constant> list)
	{
		for (int i = 0; i < list.size(); i++)
			if (list.get(i).name.equals(name))
				return list.get(i);
		return null;
	}

	public String[] GetNames_Contragent(ArrayList<ContragentData> list)
	{
		ArrayList<String> res = new ArrayList<String>();
		for (int i = 0; i < list.size(); i++)
			res.add(list.get(i).Name);
		return res.toArray(new String[res.size()]);
	}

	public ContragentData GetItem_Contragent(String name, ArrayList<ContragentData> list)
	{
		for (int i = 0; i < list.size(); i++)
			if (list.get(i).Name.equals(name))
				return list.get(i);
		return null;
	}
}
