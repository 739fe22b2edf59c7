/*
 * Holds one order line: item id, barcode, required and available counts and date, with Name set
 * only by the second filled constructor. No value is derived from the counts.
 */
package com.norriria.mobilecommerce.data;

import org.joda.time.DateTime;

public class OrderTovarData {
	/**
	 * Stays -1 unless a filled constructor sets it.
	 */
	public long id = -1;
	public String idOrder = "";
	public String idTovara = "";
	public String barcode = "";
	public double requiredCount = 0d;
	public double availableCount = 0d;
	public DateTime date = null;
	public String Name = "";

	/**
	 * This form leaves Name empty.
	 */
	public OrderTovarData(long _id, String _idOrder, String _idTovara,
			String _barcode, double _requiredCount, double _availableCount,
			DateTime _date) {
		super();
		id = _id;
		idOrder = _idOrder;
		idTovara = _idTovara;
		barcode = _barcode;
		requiredCount = _requiredCount;
		availableCount = _availableCount;
		date = _date;
	}

	public OrderTovarData(long _id, String _idOrder, String _idTovara,
			String _barcode, double _requiredCount, double _availableCount,
			DateTime _date, String _Name) {
		super();
		id = _id;
		idOrder = _idOrder;
		idTovara = _idTovara;
		barcode = _barcode;
		requiredCount = _requiredCount;
		availableCount = _availableCount;
		date = _date;
		Name = _Name;
	}

	public OrderTovarData() {
	}
}
