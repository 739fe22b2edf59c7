/*
 * Holds one item line of a check with a whole-number count and computes both line totals when
 * built.
 */
package com.norriria.mobilecommerce.data;

public class ExcelDataTovar {

	public String IdCheck = "";
	public String IdTovara = "";
	public int Count = 0;
	public double Price = 0;
	public double PriceSkidka = 0;
	public double Sum = 0;
	public double SumSkidka = 0;
	

	public ExcelDataTovar(String _IdCheck, String _IdTovara, int _Count,
			double _Price, double _PriceSkidka) {
		IdCheck = _IdCheck;
		IdTovara = _IdTovara;
		Count = _Count;
		Price = _Price;
		PriceSkidka = _PriceSkidka;
		// int Count times double Price gives a double, e.g. 3 times 2.5 is 7.5.
		Sum = Count*Price;
		SumSkidka = Count*PriceSkidka;
	}
	
	public ExcelDataTovar() {
	}

}
