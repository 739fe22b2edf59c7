/*
 * Binds SerialNumberData to one-line rows showing the serial number. It recycles views through a
 * ViewHolder in the tag and stripes rows by position. Each row is identified only by its position.
 */
package com.norriria.mobilecommerce.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norriria.mobilecommerce.R;
import com.norriria.mobilecommerce.data.SerialNumberData;

import java.util.ArrayList;

/**
 * Lists the serial numbers offered for a product, one per row.
 */
public class SerialNumbersForSelectAdapter extends BaseAdapter {
	private ArrayList<SerialNumberData> searchArrayList;

	/**
	 * Two row backgrounds used in turn, chosen by position modulo the array length.
	 */
	private int[] colors = new int[] { 0x313131, 0x5A5A5A };

	private LayoutInflater mInflater;

	public SerialNumbersForSelectAdapter(Context context, ArrayList<SerialNumberData> results) {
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
			// A new view is inflated only when the list has none to recycle, and its TextView is
			// cached in a holder.
			convertView = mInflater.inflate(R.layout.list_item_serial_numbers_for_select, null);
			holder = new ViewHolder();
			holder.txtSerialNumber = (TextView) convertView.findViewById(R.id.tvSerialNumber);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Only SerialNumber is shown. The id and count stay available through getItem.
		holder.txtSerialNumber.setText(searchArrayList.get(position).SerialNumber);

		// Example: position 7 gives 7 % 2 = 1, the second colour.
		int colorPos = position % colors.length;
		convertView.setBackgroundColor(colors[colorPos]);

		// Set on each call so recycled views always carry their holder.
		convertView.setTag(holder);

		return convertView;
	}

	static class ViewHolder {
		TextView txtSerialNumber;
	}
}
