/*
 * Describes a sold-goods row with the same shape as a report line, plus an Ostatok string that is
 * stored verbatim and never parsed. Both value constructors set Sum to Count times Price and
 * SumSkidka to Count times PriceSkidka. calcSum must run again after Count or a price changes,
 * since the fields are public and nothing else recomputes them.
 */
package com.norriria.mobilecommerce.data;

import org.joda.time.DateTime;

public class ReportSoldGoodsData {
	/**
	 * -1 remains only when the no-argument constructor is used, because both value constructors
	 * assign ID.
	 */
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
	public String Ostatok = "";
	public DateTime Date = null;

	public ReportSoldGoodsData(){

	}

	public ReportSoldGoodsData(long _ID, String _CodeTovar, String _ArticulTovar, String _NameTovar,double _Count, double _Price, double _PriceSkidka,DateTime _Date,String _Ostatok) {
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
		Ostatok = _Ostatok;
	}

	public ReportSoldGoodsData(long _ID, String _CodeTovar, String _ArticulTovar, String _NameTovar,double _Count, double _Price, double _PriceSkidka,DateTime _Date, String _TTH1, String _TTH2,String _Ostatok) {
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
		Ostatok = _Ostatok;
	}

	/**
	 * Recomputes both totals without rounding. For example, Count 0.5 and Price 99.99 leave Sum at
	 * 49.995.
	 */
	public void calcSum(){
		Sum = Double.valueOf(String.valueOf(Count)) * Price;
		SumSkidka = Double.valueOf(String.valueOf(Count)) * PriceSkidka;
	}
}
