/*
 * Holds one item line of a check and computes its line totals from the count and unit prices at
 * construction. The three filled constructors differ only in whether they also set Name, or
 * UidSerialNumber and SumSkidkaNew. Fields a constructor leaves unset keep their defaults, such as
 * "-1" for the serial-number fields and 0 for SumSkidkaNew.
 */
package com.norriria.mobilecommerce.data;

import java.io.Serializable;

import org.joda.time.DateTime;

public class CheckTovarData implements Serializable{
	public long ID=-1;
	public String IdCheck="";
	public String IdTovara="";
	public String IdSerialNumber = "-1";
	public String UidSerialNumber = "-1";
	public String Name="";
	public double Count=0d;
	public double Price=0d;
	public double PriceSkidka=0d;
	public double Sum=0d;
	public double SumSkidka=0d;
	public double SumSkidkaNew=0d;
	public DateTime Date=null;
	
	

	public CheckTovarData(long _ID, String _IdCheck, String _IdTovara,
			String _IdSerialNumber, double _Count, double _Price,
			double _PriceSkidka, DateTime _Date) {
		super();
		ID = _ID;
		IdCheck = _IdCheck;
		IdTovara = _IdTovara;
		IdSerialNumber = _IdSerialNumber;
		Count = _Count;
		Price = _Price;
		PriceSkidka = _PriceSkidka;
		// Count goes to a string and back, which yields the same double, so Sum is Count times
		// Price; e.g. 1.5 and 4.0 give 6.0.
		Sum = Double.valueOf(String.valueOf(Count))*Price;
		SumSkidka = Double.valueOf(String.valueOf(Count))*PriceSkidka;
		Date = _Date;
	}

	public CheckTovarData(long _ID, String _IdCheck, String _IdTovara,
			String _IdSerialNumber, double _Count, double _Price,
			double _PriceSkidka, DateTime _Date,String _Name) {
		super();
		ID = _ID;
		IdCheck = _IdCheck;
		IdTovara = _IdTovara;
		IdSerialNumber = _IdSerialNumber;
		Count = _Count;
		Price = _Price;
		PriceSkidka = _PriceSkidka;
		Sum = Double.valueOf(String.valueOf(Count))*Price;
		SumSkidka = Double.valueOf(String.valueOf(Count))*PriceSkidka;
		Date = _Date;
		Name = _Name;
	}
	
	public CheckTovarData(long _ID, String _IdCheck, String _IdTovara,
			String _IdSerialNumber, String _UidSerialNumber, double _Count, double _Price,
			double _PriceSkidka, double _Skidka, DateTime _Date) {
		super();
		ID = _ID;
		IdCheck = _IdCheck;
		IdTovara = _IdTovara;
		IdSerialNumber = _IdSerialNumber;
		UidSerialNumber = _UidSerialNumber;
		Count = _Count;
		Price = _Price;
		PriceSkidka = _PriceSkidka;
		Sum = Double.valueOf(String.valueOf(Count))*Price;
		SumSkidka = Double.valueOf(String.valueOf(Count))*PriceSkidka;
		// SumSkidkaNew uses the separate _Skidka argument, so it can differ from SumSkidka; e.g.
		// Count 2 and _Skidka 3 give 6.
		SumSkidkaNew = Double.valueOf(String.valueOf(Count))*_Skidka;
		Date = _Date;
	}

	public CheckTovarData() {
	}
	
	
}
