/*
 * Extends ArrayList of name-value pairs with case-insensitive lookups by Name or by Value, and
 * copies of its Names into arrays in list order.
 */
package com.norriria.mobilecommerce.data;

import java.util.ArrayList;

public class NameValueStructList extends ArrayList<NameValueStruct> {
	public CharSequence[] ToCharSequence() {
		ArrayList<String> res = new ArrayList<String>();
		for (int i = 0; i < this.size(); i++) {
			res.add(this.get(i).Name);
		}
		return res.toArray(new CharSequence[res.size()]);
	}

	public String[] ToArray() {
		ArrayList<String> res = new ArrayList<String>();
		for (int i = 0; i < this.size(); i++) {
			res.add(this.get(i).Name);
		}
		return res.toArray(new String[res.size()]);
	}

	public NameValueStruct Get(String name) {
		NameValueStruct res = null;
		for (int i = 0; i < this.size(); i++) {
			NameValueStruct item = this.get(i);
			// The first case-insensitive Name match wins; null comes back if none matches, and a
			// null Name in an entry that is checked throws.
			if (item.Name.toUpperCase().equals(name.toUpperCase())) {
				res = item;
				break;
			}
		}
		return res;
	}

	public NameValueStruct Get_ByValue(String value) {
		NameValueStruct res = null;
		for (int i = 0; i < this.size(); i++) {
			NameValueStruct item = this.get(i);
			// Same search on Value, so an entry can be found from a stored Value.
			if (item.Value.toUpperCase().equals(value.toUpperCase())) {
				res = item;
				break;
			}
		}
		return res;
	}
}
