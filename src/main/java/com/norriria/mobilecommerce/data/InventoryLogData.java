/*
 * Holds one inventory header as public fields: ids, date, sklad, count and deviation, all set
 * together by the filled constructor or left at their defaults.
 */
package com.norriria.mobilecommerce.data;

import org.joda.time.DateTime;

public class InventoryLogData {
	public String id = "";
	public String uid = "";
	public DateTime date = null;
	public String sklad = "";
	public double count=0d;
	public double deviation=0d;
	
	

	public InventoryLogData(String _id, String _uid, DateTime _date,
			String _sklad, double _count, double _deviation) {
		super();
		id = _id;
		uid = _uid;
		date = _date;
		sklad = _sklad;
		count = _count;
		deviation = _deviation;
	}

	public InventoryLogData() {
	}
	
	
}
