/*
 * Shows a list of MovedCashData entries in an Android list view, one list_item_rest row per entry,
 * with a date, begin sum, selling sum, returns sum, income, outcome and end sum. The list is held
 * in a static field, so the latest constructor call sets the data for every instance. getView
 * inflates and wires a ViewHolder only when no recycled view is given, and tags the view with it
 * at the end for reuse.
 */
package com.norriria.mobilecommerce.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norriria.mobilecommerce.R;
import com.norriria.mobilecommerce.data.MovedCashData;

import java.util.ArrayList;

public class RestAdapter extends BaseAdapter{
	private LayoutInflater mInflater;
	private static ArrayList<MovedCashData> searchArrayList;
	/**
	 * Even rows stay transparent and odd rows get an opaque light gray.
	 */
	private int [] colors = new int[] { 0x00000000, 0xffdbdbdb };
	
	static class ViewHolder {
		TextView txtDate;
		TextView txtDateEnd;
		TextView txtStart;
		TextView txtReal;
        TextView txtBack;
        TextView txtIncome;
        TextView txtOutcome;
        TextView txtEnd;
	}
	
	public RestAdapter(Context context, ArrayList<MovedCashData> results) {
		searchArrayList = results;
		mInflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return searchArrayList.size();
	}

	public Object getItem(int position) {
		return searchArrayList.get(position);
	}

	public long getItemId(int position) {
		// The id is the position, so it does not stay with an entry if the list changes.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_rest, null);
            holder = new ViewHolder();
            holder.txtDate = (TextView) convertView.findViewById(R.id.tvDate);
            holder.txtStart = (TextView) convertView.findViewById(R.id.tvStart);
            holder.txtReal = (TextView) convertView.findViewById(R.id.tvReal);
            holder.txtBack = (TextView) convertView.findViewById(R.id.tvBack);
            holder.txtIncome = (TextView) convertView.findViewById(R.id.tvIncome);
            holder.txtOutcome = (TextView) convertView.findViewById(R.id.tvOutcome);
            holder.txtEnd = (TextView) convertView.findViewById(R.id.tvEndsum);
        } else {
            // The holder was attached by setTag at the end of an earlier call.
            holder = (ViewHolder) convertView.getTag();
        }

		// The date is shown exactly as the StringDate text holds it.
		holder.txtDate.setText(searchArrayList.get(position).StringDate);
		// Money values use two decimals in the default locale, and any decimal comma is replaced,
		// e.g. 1500 becomes "1500.00".
		holder.txtStart.setText(String.format("%.2f",searchArrayList.get(position).BeginSum).replace(",","."));
		holder.txtReal.setText(String.format("%.2f",searchArrayList.get(position).SumSelling).replace(",","."));
        holder.txtBack.setText(String.format("%.2f",searchArrayList.get(position).SumBack).replace(",","."));
        holder.txtEnd.setText(String.format("%.2f",searchArrayList.get(position).EndSum).replace(",","."));
        // Income and Outcome go to the view without number formatting, so they appear exactly as
        // stored.
        holder.txtIncome.setText(searchArrayList.get(position).Income);
        holder.txtOutcome.setText(searchArrayList.get(position).Outcome);

		int colorPos = position % colors.length;
		// Reset on every call because recycled rows would otherwise keep the stripe of their
		// earlier position.
		convertView.setBackgroundColor(colors[colorPos]);

		convertView.setTag(holder);
		return convertView;
	}

}
