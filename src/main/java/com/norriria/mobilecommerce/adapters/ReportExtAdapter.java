/*
 * Binds a list of ReportData rows to an Android list view, inflating one list_item_report_ext row
 * per item that shows the name, two TTH fields, count, discounted price and line sum. The
 * constructor stores the list in a static field, so every instance of this adapter reads whichever
 * list was passed to the most recent constructor. getView inflates a row and looks up its
 * TextViews only when no recycled view is offered. It tags the view with its ViewHolder at the end
 * of each call so that later calls can reuse it.
 */
package com.norriria.mobilecommerce.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norriria.mobilecommerce.R;
import com.norriria.mobilecommerce.data.ReportData;

import java.util.ArrayList;

public class ReportExtAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private static ArrayList<ReportData> searchArrayList;
	/**
	 * Row backgrounds alternate between these two translucent grays, chosen by position modulo the
	 * array length.
	 */
	private int [] colors = new int[] { 0x205a5a5a, 0x105a5a5a };

	static class ViewHolder {
		TextView txtName;
		TextView txtTTH1;
		TextView txtTTH2;
		TextView txtCount;
		TextView txtPrice;
		TextView txtSumma;
        TextView txtId;
	}

	public ReportExtAdapter(Context context, ArrayList<ReportData> results) {
		searchArrayList = results;
		mInflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return searchArrayList.size();
	}

	public Object getItem(int position) {
		return searchArrayList.get(position);
	}

	/**
	 * The id is just the position, so it follows the row's place rather than the data and changes
	 * if the list is reordered.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_report_ext,
					null);
			holder = new ViewHolder();
			holder.txtName = (TextView) convertView.findViewById(R.id.tvName);
			holder.txtCount = (TextView) convertView.findViewById(R.id.tvCount);
			holder.txtPrice = (TextView) convertView.findViewById(R.id.tvPrice);
			holder.txtSumma = (TextView) convertView.findViewById(R.id.tvSum);
			holder.txtTTH1 = (TextView) convertView.findViewById(R.id.tvTTH1);
			holder.txtTTH2 = (TextView) convertView.findViewById(R.id.tvTTH2);
		} else {
			// A recycled view carries the holder that setTag stored at the end of an earlier call.
			holder = (ViewHolder) convertView.getTag();
		}
        try {
            // Upper-cases the first letter, e.g. "apple" becomes "Apple"; an empty name makes
            // charAt(0) throw, and the catch shows the name as it is.
            holder.txtName.setText(Character.toUpperCase(searchArrayList.get(position).NameTovar.charAt(0)) + searchArrayList.get(position).NameTovar.substring(1));
        } catch (Exception ex){
        	holder.txtName.setText(searchArrayList.get(position).NameTovar);
        }
		holder.txtTTH1.setText(searchArrayList.get(position).TTH1);
		holder.txtTTH2.setText(searchArrayList.get(position).TTH2);
        holder.txtCount.setText(String.valueOf(searchArrayList.get(position).Count));
		// %.2f follows the default locale, which may write a decimal comma; the replace makes 12.5
		// show as "12.50" rather than "12,50".
		holder.txtPrice.setText(String.format("%.2f", searchArrayList.get(position).PriceSkidka).replace(",","."));
		// Count is turned into text and parsed as a double, then multiplied by PriceSkidka, e.g. 3
		// × 12.5 gives "37.50".
		holder.txtSumma.setText(String.format("%.2f",Double.valueOf(String.valueOf(searchArrayList.get(position).Count))*searchArrayList.get(position).PriceSkidka).replace(",","."));
        // The shown sum is parsed back, which needs the comma already replaced by a dot; a
        // negative sum gets a translucent red, and zero or positive gets a translucent green.
        if (Double.valueOf(holder.txtSumma.getText().toString())<0){
            holder.txtSumma.setBackgroundColor(0x30ff0000);
        } else {
            holder.txtSumma.setBackgroundColor(0x3000ff00);
        }

		int colorPos = position % colors.length;
		// Set on every call because a recycled view would otherwise keep the color of the row it
		// showed before.
		convertView.setBackgroundColor(colors[colorPos]);

		convertView.setTag(holder);
		return convertView;
	}

}
