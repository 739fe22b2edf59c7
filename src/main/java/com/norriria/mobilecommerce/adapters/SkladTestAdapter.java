/*
 * Binds Stores objects to rows showing name and uid. It recycles views through a ViewHolder in the
 * tag and stripes rows by position. The list is read by reference, so its contents are shown as
 * they are at each refresh.
 */
package com.norriria.mobilecommerce.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norriria.mobilecommerce.R;
import com.norriria.mobilecommerce.ksoap1C.Stores;

import java.util.ArrayList;

/**
 * Lists the stores the 1C web service returned, with name and uid.
 */
public class SkladTestAdapter extends BaseAdapter {
	private ArrayList<Stores> searchArrayList;

	/**
	 * Alternating row backgrounds, chosen by position modulo 2.
	 */
	private int[] colors = new int[] { 0x313131, 0x5A5A5A };

	private LayoutInflater mInflater;

	public SkladTestAdapter(Context context, ArrayList<Stores> results) {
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
			convertView = mInflater.inflate(R.layout.list_item_sklad_test, null);
			holder = new ViewHolder();
			holder.txtName = (TextView) convertView.findViewById(R.id.tvName);
			// Both fields are looked up once when a row is inflated and read from the tag
			// afterwards.
			holder.txtUID = (TextView) convertView.findViewById(R.id.tvUID);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.txtName.setText(searchArrayList.get(position).Name);
		// The uid is shown as given, one line under the name.
		holder.txtUID.setText(searchArrayList.get(position).uid);

		// Example: position 0 gives the first colour and position 1 the second.
		int colorPos = position % colors.length;
		convertView.setBackgroundColor(colors[colorPos]);

		// Set on every call so any recycled row can return its holder.
		convertView.setTag(holder);

		return convertView;
	}

	static class ViewHolder {
		TextView txtName;
		TextView txtUID;
	}
}
