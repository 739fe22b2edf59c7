/*
 * Shows inventory log entries as rows with a timestamp, counted quantity and deviation, shading
 * negative deviations red. Each bind first applies the alternating background by position. A
 * single selected position, set from outside, then overrides it with a highlight. Rows are
 * recycled through a ViewHolder kept in the tag, and all instances share the static list from the
 * latest constructor.
 */
package com.norriria.mobilecommerce.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norriria.mobilecommerce.R;
import com.norriria.mobilecommerce.data.InventoryLogData;
import com.norriria.mobilecommerce.helper.Utils;

import java.sql.Date;
import java.util.ArrayList;

public class InventoryLogAdapter extends BaseAdapter {
	private static ArrayList<InventoryLogData> searchArrayList;

	private LayoutInflater mInflater;
	private int[] colors = new int[] { 0x00000000, 0x105A5A5A };
	/**
	 * -1 matches no row, so nothing is highlighted until a position is set.
	 */
	private int positionOfSelectedItem = -1;

	public InventoryLogAdapter(Context context,
			ArrayList<InventoryLogData> results) {
		searchArrayList = results;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * The value is only read in getView, so rows already on screen keep their look until they are
	 * bound again.
	 */
	public void setPositionOfSelectedItem(int positionOfSelectedItem) {
		this.positionOfSelectedItem = positionOfSelectedItem;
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
			convertView = mInflater
					.inflate(R.layout.list_item_inventory_log, null);
			holder = new ViewHolder();
			holder.txtDate = (TextView) convertView.findViewById(R.id.tvDate);
			holder.txtCount = (TextView) convertView.findViewById(R.id.tvCount);
			holder.txtDeviation = (TextView) convertView.findViewById(R.id.tvDeviation);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The entry's millisecond timestamp is wrapped in a java.sql.Date and formatted by
		// Utils.toDateTime.
		holder.txtDate.setText(Utils.toDateTime(new Date(searchArrayList.get(position).date.getMillis())));
		holder.txtCount.setText(String.valueOf(searchArrayList.get(position).count));
		holder.txtDeviation.setText(String.valueOf(searchArrayList.get(position).deviation));
		
		// The deviation is parsed back from its own text; the non-negative case resets the
		// background to transparent so a recycled row does not keep a red tint.
		if(Double.valueOf(holder.txtDeviation.getText().toString()) < 0)
			holder.txtDeviation.setBackgroundColor(0x30FF0000);
		else
			holder.txtDeviation.setBackgroundColor(0x00000000);

		// The alternating colour is applied before the selection check, so a recycled view that
		// was highlighted loses the highlight unless this position is the selected one.
		final int colorPos = position % colors.length;
		convertView.setBackgroundColor(colors[colorPos]);
		
		if (positionOfSelectedItem == position) {
			convertView.setBackgroundColor(0xFF43979B);
		}

		convertView.setTag(holder);

		return convertView;
	}

	static class ViewHolder {
		TextView txtDate;
		TextView txtCount;
		TextView txtDeviation;
	}
}
