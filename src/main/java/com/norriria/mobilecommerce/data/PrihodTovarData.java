/*
 * Represents one line of an incoming document, linking a product id to a document id with count,
 * unit, purchase and sale prices, date and barcode. Both value constructors derive Sum, SumWithNDS
 * and SumNDS from Count and Price and set SumIsNds to true. recountSums repeats the sum step after
 * an edit but leaves SumIsNds unchanged.
 */
package com.norriria.mobilecommerce.data;

import java.util.ArrayList;

import org.joda.time.DateTime;

public class PrihodTovarData {
	public String IdTovara = "";
	public String IdPrihoda = "";
	public double Count = 0;
	public String Ed = "";
	public double Price = 0;
	public double PriceSale = 0;
	public String Barcode = "";
	public DateTime Date = null;
	public String Name = "";
	public boolean SumIsNds = false;
	public double SumWithNDS = 0;
	public double SumNDS = 0;
	public double Sum = 0;
	public static ArrayList<PrihodTovarData> list = new ArrayList<PrihodTovarData>();

	public PrihodTovarData(){}
	
	public PrihodTovarData(String _IdTovara, String _IdPrihoda, double _Count,String _Ed,double _Price,double _PriceSale,
			DateTime _Date,String _Barcode){
		IdTovara = _IdTovara;
        IdPrihoda = _IdPrihoda;
		Count = _Count;
		Ed = _Ed;
		Price = _Price;
		PriceSale = _PriceSale;
		Date = _Date;
		Sum = Double.valueOf(String.valueOf(Count)) * Price;
		SumIsNds = true;
		// Rounds Sum × 1.2 to the nearest cent, with halves going up. For example, Count 3 and
		// Price 10.5 give Sum 31.5, and floor((37.8 + 0.005) × 100) / 100 = 37.8.
		SumWithNDS = Math.floor(((Double.valueOf(String.valueOf(Count)) * Price)*1.2+0.005)*100)/100;
		// Subtracts the unrounded Sum from the rounded SumWithNDS and rounds the result the same
		// way: floor((37.8 − 31.5 + 0.005) × 100) / 100 = 6.3. Sum itself stays unrounded.
		SumNDS = Math.floor(((SumWithNDS - Sum)+0.005)*100)/100;
		Barcode = _Barcode;
	}
	
	public PrihodTovarData(String _IdTovara, String _IdPrihoda, double _Count,String _Ed,double _Price,double _PriceSale,
			DateTime _Date,String _Barcode,String _Name){
		IdTovara = _IdTovara;
        IdPrihoda = _IdPrihoda;
		Count = _Count;
		Ed = _Ed;
		Price = _Price;
		PriceSale = _PriceSale;
		Date = _Date;
		Sum = Double.valueOf(String.valueOf(Count)) * Price;
		SumIsNds = true;
		SumWithNDS = Math.floor(((Double.valueOf(String.valueOf(Count)) * Price)*1.2+0.005)*100)/100;
		SumNDS = Math.floor(((SumWithNDS - Sum)+0.005)*100)/100;
		Barcode = _Barcode;
		Name = _Name;
	}

	/** Recomputes Sum, SumWithNDS and SumNDS from Count and Price, as the constructors do. */
	public void recountSums() {
		Sum = Count * Price;
		SumWithNDS = Math.floor((Sum * 1.2 + 0.005) * 100) / 100;
		SumNDS = Math.floor((SumWithNDS - Sum + 0.005) * 100) / 100;
	}
}
