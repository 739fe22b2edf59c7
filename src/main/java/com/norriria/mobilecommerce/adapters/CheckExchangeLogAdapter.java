/*
 * Feeds a ListView with exchange log entries, one row per CheckExchangeLogData showing its date
 * and amount. The caller hands the list to the constructor and may call setPositionOfSelectedItem
 * to mark one row. getView reads both the list and that position each time it binds a row, so a
 * new selection only shows once the list rebinds its rows. Rows alternate between two background
 * shades by position.
 */
package com.norriria.mobilecommerce.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norriria.mobilecommerce.R;
import com.norriria.mobilecommerce.data.CheckExchangeLogData;
import com.norriria.mobilecommerce.helper.Utils;

import java.sql.Date;
import java.util.ArrayList;

public class CheckExchangeLogAdapter extends BaseAdapter {
	/**
	 * Static, so every instance of this adapter reads the list passed to the most recent
	 * constructor call.
	 */
	private static ArrayList<CheckExchangeLogData> searchArrayList;
	
	private int[] colors = new int[] { 0x313131, 0x5A5A5A };
	
	/**
	 * -1 matches no position, so no row is highlighted until a selection is set.
	 */
	private int positionOfSelectedItem=-1;
	
	private LayoutInflater mInflater;

	public CheckExchangeLogAdapter(Context context, ArrayList<CheckExchangeLogData> results) {
		searchArrayList = results;
		mInflater = LayoutInflater.from(context);
	}
	
	public void setPositionOfSelectedItem(int pos){
		positionOfSelectedItem = pos;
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
			convertView = mInflater.inflate(
					R.layout.list_item_check_exchange_log, null);
			holder = new ViewHolder();
			holder.txtDate = (TextView) convertView
					.findViewById(R.id.tvDate);
			holder.txtSumma = (TextView) convertView
					.findViewById(R.id.tvSum);
			
			
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		
		
	
		
		holder.txtDate.setText(Utils.toDateTime(new Date(searchArrayList.get(position).Date.getMillis())));
		// The amount always has two decimals and a dot separator: 12.5 prints as 12.50 even where
		// the locale would give 12,50.
		holder.txtSumma.setText(String.format("%.2f",searchArrayList.get(position).Summa).replace(",", "."));

		int colorPos = position % colors.length;
		convertView.setBackgroundColor(colors[colorPos]);
		// The highlight is applied after the stripe, so it replaces the alternating shade on the
		// selected row.
		if(positionOfSelectedItem==position){
			convertView.setBackgroundColor(0xFF43979B);
		}
		convertView.setTag(holder);

		return convertView;
	}

	static class ViewHolder {
		TextView txtDate;
		TextView txtSumma;
		
	}
}
