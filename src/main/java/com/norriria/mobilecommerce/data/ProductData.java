/*
 * Holds a catalogue item with ids, code, name, unit, article, purchase and sale prices, Left, TTH
 * strings and Folder/Subfolder, plus static lookup helpers over a list of items. Values are stored
 * as passed and nothing is derived, and IsNds is kept as a string. The static list is shared
 * across the process, while the helpers take their list as a parameter.
 */
package com.norriria.mobilecommerce.data;

import java.util.ArrayList;

public class ProductData {
	public String UID = "";
	public String Id = "";
	public String Code ="";
    public String Name = "";
	public String IsNds = "";
    public String Unit = "";
    public String Article = "";
    public double PrimalPrice = 0;
	public double SalePrice = 0;
    public double Left = 0;
    public String TTH1 = ""; 
    public String TTH2 = ""; 
    public String Folder = "";
    public String Subfolder = "";
    public static ArrayList<ProductData> list = new ArrayList<ProductData>();
    
    public ProductData(){
		
	}
	
	/**
	 * _Left comes before _SalePrice here, unlike the field order, so callers must pass them in
	 * that order. Folder and Subfolder stay empty with this constructor.
	 */
	public ProductData(String _Id, String _Code, String _name,String _IsNds, String _Unit,String _Article,double _PrimalPrice,
			double _Left,double _SalePrice,String _TTH1, String _TTH2, String _UID){		
		Id = _Id;
		Code = _Code;
		Name = _name;
		IsNds = _IsNds;
        Unit = _Unit;
        Article = _Article;
        PrimalPrice = _PrimalPrice;
        SalePrice = _SalePrice;
        Left = _Left;
        TTH1 = _TTH1;
        TTH2 = _TTH2;
        UID = _UID;
	}
	
	public ProductData(String _Id, String _Code, String _name,String _IsNds, String _Unit,String _Article,double _PrimalPrice,
			double _Left,double _SalePrice,String _TTH1, String _TTH2, String _UID,String _Folder, String _Subfolder){		
		Id = _Id;
		Code = _Code;
		Name = _name;
		IsNds = _IsNds;
        Unit = _Unit;
        Article = _Article;
        PrimalPrice = _PrimalPrice;
        SalePrice = _SalePrice;
        Left = _Left;
        TTH1 = _TTH1;
        TTH2 = _TTH2;
        UID = _UID;
        Folder = _Folder;
        Subfolder = _Subfolder;
	}
	
	/**
	 * Returns the first item whose Name matches while ignoring case, or null if none does. Later
	 * duplicates are never returned, and a null name or Name throws NullPointerException.
	 */
	public static ProductData GetItem(String name, ArrayList<ProductData> list){
		ProductData res = null;
		for(int i = 0; i < list.size();i++){
			ProductData item = list.get(i);
			if(item.Name.toUpperCase().equals(name.toUpperCase())){
				res = item;
				break;
			}
		}
		return res;
	}
	
	/**
	 * Returns the names in list order with duplicates kept, so positions line up with list
	 * indexes. GetNamesArray gives the same result as String[].
	 */
	public static CharSequence[] GetNames(ArrayList<ProductData> list){
		ArrayList<String> res = new ArrayList<String>();
		for(int i = 0; i < list.size();i++){			
			res.add(list.get(i).Name);			
		}
		return res.toArray(new CharSequence[res.size()]); 
	}
	
	public static String[] GetNamesArray(ArrayList<ProductData> list){
		ArrayList<String> res = new ArrayList<String>();
		for(int i = 0; i < list.size();i++){			
			res.add(list.get(i).Name);			
		}
		return res.toArray(new String[res.size()]); 
	}
}
