/*
 * Holds a Sklad entry with an integer Id, Name, Main flag and UID. Its static helpers find an
 * entry by Name while ignoring case, or list all names in list order.
 */
package com.norriria.mobilecommerce.data;

import java.util.ArrayList;

public class SkladData {
	public String UID = "";
	public int Id = 0;
    public String Name ="";
    public boolean Main = false;
        
    public SkladData(){
		
	}
	
	public SkladData(int _id, String _name,boolean _main, String _UID){		
		Id = _id;
		Name = _name;
		Main = _main;
        UID = _UID;
	}
	
	/**
	 * Returns the first match comparing upper-cased names, or null if none matches. Duplicates
	 * after the first are never returned, and a null name throws NullPointerException.
	 */
	public static SkladData GetItem(String name, ArrayList<SkladData> list){
		SkladData res = null;
		for(int i = 0; i < list.size();i++){
			SkladData item = list.get(i);
			if(item.Name.toUpperCase().equals(name.toUpperCase())){
				res = item;
				break;
			}
		}
		return res;
	}
	
	/**
	 * An empty list gives an empty array. GetNamesArray returns the same names as String[].
	 */
	public static CharSequence[] GetNames(ArrayList<SkladData> list){
		ArrayList<String> res = new ArrayList<String>();
		for(int i = 0; i < list.size();i++){			
			res.add(list.get(i).Name);			
		}
		return res.toArray(new CharSequence[res.size()]); 
	}
	
	public static String[] GetNamesArray(ArrayList<SkladData> list){
		ArrayList<String> res = new ArrayList<String>();
		for(int i = 0; i < list.size();i++){			
			res.add(list.get(i).Name);			
		}
		return res.toArray(new String[res.size()]); 
	}
}
