/*
 * Feeds a ListView with check log entries, each row showing the number, date, payment type and
 * amount of one CheckLogData. It keeps no selection and applies no sign-based tint. The type and
 * back icons in the row layout are hidden every time a row is bound. Rows alternate between two
 * background shades by position.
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

public class CheckLogBackAdapter extends BaseAdapter {
	/**
	 * Static, so every instance of this adapter reads the list passed to the most recent
	 * constructor call.
	 */
	private static ArrayList<CheckLogData> searchArrayList;
	
	private int[] colors = new int[] { 0x313131, 0x5A5A5A };
	
	
	
	private LayoutInflater mInflater;

	public CheckLogBackAdapter(Context context, ArrayList<CheckLogData> results) {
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
			convertView = mInflater.inflate(
					R.layout.list_item_back_check, null);
			holder = new ViewHolder();
	
			holder.txtNumber = (TextView) convertView
					.findViewById(R.id.tvNumber);
			holder.txtDate = (TextView) convertView
					.findViewById(R.id.tvDate);
			holder.txtTypePay = (TextView) convertView
					.findViewById(R.id.tvTypePay);
			holder.txtSumma = (TextView) convertView
					.findViewById(R.id.tvSum);
			holder.iType = (ImageView)	convertView
					.findViewById(R.id.iType);
			holder.iBack = (ImageView)	convertView
					.findViewById(R.id.isBack);
			
			
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

	
		
		holder.txtNumber.setText(searchArrayList.get(position).Id);
		holder.txtDate.setText(Utils.toDateTime(new Date(searchArrayList.get(position).Date.getMillis())));
		holder.txtTypePay.setText(searchArrayList.get(position).TypePay);
		// Two decimals with a dot separator whatever the locale, so -40 prints as -40.00.
		holder.txtSumma.setText(String.format("%.2f",searchArrayList.get(position).Summa).replace(",", "."));
		// Both icons are hidden on every bind, not only when the row is inflated, so a recycled
		// row never shows them.
		holder.iType.setVisibility(View.GONE);
		holder.iBack.setVisibility(View.GONE);
	
		int colorPos = position % colors.length;
		// Position 0 takes 0x313131, position 1 takes 0x5A5A5A, and the pattern repeats down the
		// list.
		convertView.setBackgroundColor(colors[colorPos]);
	
		convertView.setTag(holder);

		return convertView;
	}

	static class ViewHolder {
		TextView txtNumber;
		TextView txtDate;
		TextView txtTypePay;
		TextView txtSumma;
		ImageView iType;
		ImageView iBack;
	}
}
