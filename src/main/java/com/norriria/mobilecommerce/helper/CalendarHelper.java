/*
 * Returns true when dateTo is more than 31 whole days after dateFrom.
 */
package com.norriria.mobilecommerce.helper;

import java.util.Calendar;

public class CalendarHelper {
	public static boolean isRangeBiggerThanMonth(Calendar dateFrom, Calendar dateTo)
	{
		boolean result = false;
		
		long difference = dateTo.getTimeInMillis() - dateFrom.getTimeInMillis();
		
		// Integer division drops partial days, so a gap of 31 days and 23 hours gives 31 and the
		// result is false; a dateTo before dateFrom gives a negative gap and also false.
		if((difference / (1000 * 60 * 60 * 24)) > 31)
		{
			result = true;
		}
		
		return result;
	}
}
