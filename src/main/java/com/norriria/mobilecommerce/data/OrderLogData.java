/*
 * Holds id, uid, date and count as public fields, set together by the filled constructor or left
 * at their defaults.
 */
package com.norriria.mobilecommerce.data;

import org.joda.time.DateTime;

public class OrderLogData {
	public String id = "";
	public String uid = "";
	public DateTime date = null;
	public double count = 0d;

	public OrderLogData(String _id, String _uid, DateTime _date, double _count) {
		super();
		id = _id;
		uid = _uid;
		date = _date;
		count = _count;
	}

	public OrderLogData() {
	}
}
