/*
 * Represents one report row: product code, article, name, TTH strings, count, regular and
 * discounted price, date, and the two totals Sum and SumSkidka. The value constructors and calcSum
 * set each total to Count times the matching price, with no rounding. The no-argument constructor
 * leaves ID at -1 and both totals at 0.
 */
package com.norriria.mobilecommerce.data;

import org.joda.time.DateTime;

public class ReportData {
	public long ID = -1;
	public String CodeTovar = "";
	public String ArticulTovar = "";
	public String NameTovar = "";
	public String TTH1 = "";
	public String TTH2 = "";
	public double Count = 0;
	public double Price = 0;
	public double PriceSkidka = 0;	
	public double Sum = 0;
	public double SumSkidka = 0;
	public DateTime Date = null;
		
	public ReportData(){
		
	}
	
	public ReportData(long _ID, String _CodeTovar, String _ArticulTovar, String _NameTovar,double _Count, double _Price, double _PriceSkidka,DateTime _Date) {
		ID = _ID;
		CodeTovar = _CodeTovar;
		ArticulTovar = _ArticulTovar;
		NameTovar = _NameTovar;
		Count = _Count;
		Price = _Price;
		PriceSkidka = _PriceSkidka;
		// The string round trip gives back the same double, so Count 2 and Price 150 give Sum 300.
		// With PriceSkidka 135, SumSkidka is 270.
		Sum = Double.valueOf(String.valueOf(Count)) * Price;
		SumSkidka = Double.valueOf(String.valueOf(Count)) * PriceSkidka;
		Date = _Date;
	}
	
	public ReportData(long _ID, String _CodeTovar, String _ArticulTovar, String _NameTovar,double _Count, double _Price, double _PriceSkidka,DateTime _Date, String _TTH1, String _TTH2) {
		ID = _ID;
		CodeTovar = _CodeTovar;
		ArticulTovar = _ArticulTovar;
		NameTovar = _NameTovar;
		Count = _Count;
		Price = _Price;
		PriceSkidka = _PriceSkidka;
		Sum = Double.valueOf(String.valueOf(Count)) * Price;
		SumSkidka = Double.valueOf(String.valueOf(Count)) * PriceSkidka;
		Date = _Date;
		TTH1 = _TTH1;
		TTH2 = _TTH2;
	}
	
	/**
	 * Public fields do not update the totals themselves, so call this after changing Count, Price
	 * or PriceSkidka.
	 */
	public void calcSum(){
		Sum = Double.valueOf(String.valueOf(Count)) * Price;
		SumSkidka = Double.valueOf(String.valueOf(Count)) * PriceSkidka;
	}
}
