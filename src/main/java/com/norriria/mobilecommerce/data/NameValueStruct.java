/*
 * Pairs a Name with a Value; both start out null.
 */
package com.norriria.mobilecommerce.data;

public class NameValueStruct {
	public String Name;
	public String Value;
}
