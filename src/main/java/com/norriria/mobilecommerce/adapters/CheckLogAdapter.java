/*
 * Feeds a ListView with check log entries, each row showing the date, payment type and signed
 * amount of one CheckLogData. Amounts are tinted red when negative and green otherwise, and rows
 * alternate between two shades. The position set through setPositionOfSelectedItem is painted in a
 * highlight colour that overrides the stripe. The highlight only changes on screen once the list
 * rebinds its rows.
 */
package com.norriria.mobilecommerce.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norriria.mobilecommerce.R;
import com.norriria.mobilecommerce.data.CheckLogData;
import com.norriria.mobilecommerce.helper.Utils;

import java.sql.Date;
import java.util.ArrayList;

public class CheckLogAdapter extends BaseAdapter {
	/**
	 * Static, so every instance of this adapter reads the list passed to the most recent
	 * constructor call.
	 */
	private static ArrayList<CheckLogData> searchArrayList;
	private int[] colors = new int[] { 0x313131, 0x5A5A5A };
	
	private int positionOfSelectedItem=-1;
	
	private LayoutInflater mInflater;

	public CheckLogAdapter(Context context, ArrayList<CheckLogData> results) {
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
					R.layout.list_item_check_log, null);
			holder = new ViewHolder();
			
			holder.txtDate = (TextView) convertView
					.findViewById(R.id.tvDate);
			holder.txtTypePay = (TextView) convertView
					.findViewById(R.id.tvTypePay);
			holder.txtSumma = (TextView) convertView
					.findViewById(R.id.tvSum);
			
			
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

	
		
		holder.txtDate.setText(Utils.toDateTime(new Date(searchArrayList.get(position).Date.getMillis())));
		holder.txtTypePay.setText(searchArrayList.get(position).TypePay);
		// Replacing the comma with a dot also lets Double.valueOf below parse this text, since it
		// accepts only a dot as the decimal separator.
		holder.txtSumma.setText(String.format("%.2f",searchArrayList.get(position).Summa).replace(",","."));
		
		
		// The sign is read back from the displayed text, not from Summa. For example, -0.004
		// prints as -0.00, which parses to negative zero and is not below 0, so it is tinted green
		// like zero.
		if(Double.valueOf(holder.txtSumma.getText().toString()) < 0){
			holder.txtSumma.setBackgroundColor(0x30FF0000);
		}else{
			holder.txtSumma.setBackgroundColor(0x3000FF00);
		}
		
		
		
		
		
		int colorPos = position % colors.length;
		convertView.setBackgroundColor(colors[colorPos]);
		// This check runs after the stripe colour is set, so the selected row ends up with the
		// highlight instead.
		if(positionOfSelectedItem==position){
			convertView.setBackgroundColor(0xFF43979B);
		}
		convertView.setTag(holder);

		return convertView;
	}

	static class ViewHolder {
		TextView txtNumber;
		TextView txtDate;
		TextView txtTypePay;
		TextView txtSumma;
		ImageView iBack;
		ImageView isObmen;
	}
}
