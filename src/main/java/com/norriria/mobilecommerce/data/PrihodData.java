/*
 * Describes one document record with its counterparty, Sklad, count, sums, three flags, Date and
 * UID, plus static helpers that work over a list of such records. Every field is stored exactly as
 * passed, and no sum is derived here. The static list is one collection shared across the process,
 * while each helper works on whatever list it is given.
 */
package com.norriria.mobilecommerce.data;

import java.util.ArrayList;

import org.joda.time.DateTime;

public class PrihodData {
	public String UID = "";
	public String Id = "";
    public String Contragent ="";
    public String Comment = "";
    public String Sklad = "";
    public double Count = 0;
    public double SumNDS = 0;
    public double Sum = 0;
    public boolean isNDS = false;
    public boolean WithNDS = false;
    public boolean isConduct = false;
    public DateTime Date = null;
    public static ArrayList<PrihodData> list = new ArrayList<PrihodData>();
    
    public PrihodData(){
		
	}
	
	/**
	 * Count comes before Date and UID comes last, so callers must pass the arguments in this
	 * order.
	 */
	public PrihodData(String _Id, String _Contragent, String _Comment, String _Sklad,double _Count,DateTime _Date,
			double _SumNDS,double _Sum,boolean _isNDS,boolean _WithNDS,boolean _isConduct ,String _UID){		
		Id = _Id;
		Contragent = _Contragent;
		Comment = _Comment;
        Sklad = _Sklad;
        Count = _Count;
        Date = _Date;
        SumNDS = _SumNDS;
        Sum = _Sum;
		isNDS = _isNDS;
		WithNDS = _WithNDS;
        isConduct =_isConduct;
        UID = _UID;
	}
	
	/**
	 * Matches on Contragent rather than Id, comparing both sides in upper case, and returns the
	 * first hit or null. A null name or a null Contragent throws NullPointerException.
	 */
	public static PrihodData GetItem(String name, ArrayList<PrihodData> list){
		PrihodData res = null;
		for(int i = 0; i < list.size();i++){
			PrihodData item = list.get(i);
			if(item.Contragent.toUpperCase().equals(name.toUpperCase())){
				res = item;
				break;
			}
		}
		return res;
	}
	
	/**
	 * Returns the names in list order with duplicates kept, so each position matches the list
	 * index. An empty list gives an empty array, and GetNamesArray does the same as String[].
	 */
	public static CharSequence[] GetNames(ArrayList<PrihodData> list){
		ArrayList<String> res = new ArrayList<String>();
		for(int i = 0; i < list.size();i++){			
			res.add(list.get(i).Contragent);			
		}
		return res.toArray(new CharSequence[res.size()]); 
	}
	
	public static String[] GetNamesArray(ArrayList<PrihodData> list){
		ArrayList<String> res = new ArrayList<String>();
		for(int i = 0; i < list.size();i++){			
			res.add(list.get(i).Contragent);			
		}
		return res.toArray(new String[res.size()]); 
	}
}
