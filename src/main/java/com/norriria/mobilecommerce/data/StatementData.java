/*
 * Carries start, incoming, sold and current quantities for one name. CurrentCount is stored as
 * given and is never checked against the other three.
 */
package com.norriria.mobilecommerce.data;

public class StatementData {
    public String Name = "";
    public double StartCount = 0;
    public double PrihodCount = 0;
    public double SaleCount = 0;
    public double CurrentCount = 0;
    
    public StatementData(){
		
	}
	
	public StatementData(String _name, double _StartCount, double _PrihodCount, double _SaleCount,double _CurrentCount){		
		Name = _name;
		StartCount = _StartCount;
        PrihodCount = _PrihodCount;
        SaleCount = _SaleCount;
        CurrentCount = _CurrentCount;
	}
}
