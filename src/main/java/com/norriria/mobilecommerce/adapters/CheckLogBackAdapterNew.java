/*
 * Binds CheckLogData rows to three columns: formatted date, payment type and a two-decimal sum. It
 * recycles views through a ViewHolder in the tag and stripes rows by position. The list is used by
 * reference, so sorting it and refreshing the adapter reorders the rows.
 */
package com.norriria.mobilecommerce.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norriria.mobilecommerce.R;
import com.norriria.mobilecommerce.data.CheckLogData;
import com.norriria.mobilecommerce.helper.Utils;

import java.sql.Date;
import java.util.ArrayList;

/**
 * Lists the checks found for a return with date, payment type and sum, the columns the search
 * results screen sorts by.
 */
public class CheckLogBackAdapterNew extends BaseAdapter {
	private ArrayList<CheckLogData> searchArrayList;

	/**
	 * Alternating row backgrounds, chosen by position modulo the array length.
	 */
	private int[] colors = new int[] { 0x313131, 0x5A5A5A };

	private LayoutInflater mInflater;

	public CheckLogBackAdapterNew(Context context, ArrayList<CheckLogData> results) {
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
			convertView = mInflater.inflate(R.layout.list_item_back_check_new, null);
			holder = new ViewHolder();
			// The three lookups run once per inflated row. Later calls read them from the tag.
			holder.txtDate = (TextView) convertView.findViewById(R.id.tvDate);
			holder.txtTypePay = (TextView) convertView.findViewById(R.id.tvTypePay);
			holder.txtSumma = (TextView) convertView.findViewById(R.id.tvSum);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The Date field's milliseconds are wrapped in a java.sql.Date so Utils.toDateTime can
		// format them.
		holder.txtDate.setText(Utils.toDateTime(new Date(searchArrayList.get(position).Date.getMillis())));
		holder.txtTypePay.setText(searchArrayList.get(position).TypePay);
		// "%.2f" uses the default locale, which may print a comma as the decimal separator. The
		// replace turns it into a dot. Example: 12.5 gives "12,50" in such a locale, then "12.50".
		holder.txtSumma.setText(String.format("%.2f", searchArrayList.get(position).Summa).replace(",", "."));

		// Example: position 4 gives 4 % 2 = 0, the first colour.
		int colorPos = position % colors.length;
		convertView.setBackgroundColor(colors[colorPos]);

		// Set on every call so any recycled row can return its holder.
		convertView.setTag(holder);

		return convertView;
	}

	static class ViewHolder {
		TextView txtDate;
		TextView txtTypePay;
		TextView txtSumma;
	}
}
