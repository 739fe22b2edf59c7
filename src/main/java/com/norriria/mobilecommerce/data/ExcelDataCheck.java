/*
 * Holds one check's header values as public fields; the constructor stores the number as Id and
 * leaves Summa at 0 for callers to fill.
 */
package com.norriria.mobilecommerce.data;

import org.joda.time.DateTime;

public class ExcelDataCheck {
	public String Id = "";
	public boolean Type = false;
	public boolean Back = false;
	public String TypePay = "";
	public DateTime Date = null;
	public double Summa = 0;

	public ExcelDataCheck(boolean _Type, boolean _Back, String _Number,
			String _TypePay, DateTime _Date) {
		Type = _Type;
		Back = _Back;
		Id = _Number;
		TypePay = _TypePay;
		Date = _Date;
	}
	
	public ExcelDataCheck() {
	}

}
