/*
 * Holds one counted item of an inventory and derives deviation from the two counts at
 * construction; the two filled constructors differ only in setting Name.
 */
package com.norriria.mobilecommerce.data;

import org.joda.time.DateTime;

public class InventoryTovarData {
	public long id=-1;
	public String idInventory="";
	public String idTovara="";
	public String barcode = "";
	public double currentCount=0d;
	public double accountingCount=0d;
	public double deviation=0d;
	public DateTime date=null;
	public String Name="";



	public InventoryTovarData(long _id, String _idInventory, String _idTovara,
			String _barcode, double _currentCount,
			double _accountingCount, DateTime _date) {
		super();
		id = _id;
		idInventory = _idInventory;
		idTovara = _idTovara;
		barcode = _barcode;
		currentCount = _currentCount;
		accountingCount = _accountingCount;
		// Deviation is accounting minus current, so it is negative when current exceeds
		// accounting; e.g. accounting 10 and current 12 give -2. It is not recomputed if either
		// count changes later.
		deviation = accountingCount - currentCount;
		date = _date;
	}

	public InventoryTovarData(long _id, String _idInventory, String _idTovara,
			String _barcode, double _currentCount,
			double _accountingCount, DateTime _date,String _Name) {
		super();
		id = _id;
		idInventory = _idInventory;
		idTovara = _idTovara;
		barcode = _barcode;
		currentCount = _currentCount;
		accountingCount = _accountingCount;
		deviation = accountingCount - currentCount;
		date = _date;
		Name = _Name;
	}

	public InventoryTovarData() {
	}
	
	
}
