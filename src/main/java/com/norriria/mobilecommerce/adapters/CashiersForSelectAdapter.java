/*
 * Binds CashiersData to single-text rows used to pick who logs in. It recycles views through a
 * ViewHolder in the tag and stripes rows by position.
 */
package com.norriria.mobilecommerce.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norriria.mobilecommerce.R;
import com.norriria.mobilecommerce.data.CashiersData;

import java.util.ArrayList;

/**
 * Lists the users to log in as, one "surname name" per row. The administrator row has only a
 * surname.
 */
public class CashiersForSelectAdapter extends BaseAdapter {
	private ArrayList<CashiersData> searchArrayList;

	/**
	 * Two alternating row backgrounds, indexed by position modulo 2.
	 */
	private int[] colors = new int[] { 0x313131, 0x5A5A5A };

	private LayoutInflater mInflater;

	public CashiersForSelectAdapter(Context context, ArrayList<CashiersData> results) {
		searchArrayList = results;

		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return searchArrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return searchArrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_cashiers_for_select, null);
			holder = new ViewHolder();
			// Only one TextView is cached, since the layout shows surname and name joined.
			holder.txtName = (TextView) convertView.findViewById(R.id.tvName);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// trim drops the trailing space when Name is empty. Example: Surname "Admin", Name ""
		// gives "Admin " and then "Admin".
		holder.txtName.setText((searchArrayList.get(position).Surname + " " + searchArrayList.get(position).Name).trim());

		// Position 2 gives 2 % 2 = 0, the first colour. Position 3 gives the second.
		int colorPos = position % colors.length;
		convertView.setBackgroundColor(colors[colorPos]);

		// Stored each time so a recycled row keeps its holder.
		convertView.setTag(holder);

		return convertView;
	}

	static class ViewHolder {
		TextView txtName;
	}
}
