/*
 * Holds cash movement figures as public fields: selling and back sums, begin and end sums, and
 * date, income and outcome kept as strings.
 */
package com.norriria.mobilecommerce.data;

public class MovedCashData {

	public double SumSelling=0d;
	public double SumBack=0d;
	public double BeginSum=0d;
	public double EndSum=0d;
	public String StringDate="";
	public String Income="";
	public String Outcome="";
	
	public MovedCashData(double _SumSelling,double _SumBack,double _BeginSum,double _EndSum,String _StringDate,String _Income,String _Outcome){
		BeginSum=_BeginSum;
		EndSum=_EndSum;
		Income=_Income;
		Outcome=_Outcome;
		SumSelling=_SumSelling;
		SumBack=_SumBack;
		StringDate=_StringDate;
	}
	
	public MovedCashData() {
	}
}
