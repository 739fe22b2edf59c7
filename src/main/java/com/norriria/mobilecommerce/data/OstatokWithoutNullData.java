/*
 * Holds one stock line: a product name, two TTH strings, a quantity, a unit price and their
 * product in Sum. Sum is derived only when a value constructor or calcSum runs, so editing the
 * public fields directly leaves it stale.
 */
package com.norriria.mobilecommerce.data;

public class OstatokWithoutNullData {
	public String NameTovar = "";
	public String TTH1 = "";
	public String TTH2 = "";
	public double Count = 0;
	public double Price = 0;
	public double Sum = 0;
		
	public OstatokWithoutNullData(){
		
	}
	
	public OstatokWithoutNullData(String _NameTovar, double _Count, double _Price) {
		NameTovar = _NameTovar;
		Count = _Count;
		Price = _Price;
		Sum = Double.valueOf(String.valueOf(Count)) * Price;
	}
	
	public OstatokWithoutNullData(String _NameTovar,String _TTH1, String _TTH2,double _Count, double _Price) {
		NameTovar = _NameTovar;
		TTH1 = _TTH1;
		TTH2 = _TTH2;
		Count = _Count;
		Price = _Price;
		Sum = Double.valueOf(String.valueOf(Count)) * Price;
	}
	
	/**
	 * Call this after changing Count or Price. The string round trip gives back the same double,
	 * so for example 2.5 × 4 = 10.
	 */
	public void calcSum(){
		Sum = Double.valueOf(String.valueOf(Count)) * Price;
	}
}
