/*
 * Shows a list of StatementData rows in an Android list view, one list_item_statement row per
 * item, with a name and four counts: start, prihod, sale and current. The list is stored in a
 * static field, so every instance shows the list from the latest constructor call. A ViewHolder is
 * built only for newly inflated rows and is tagged onto the view at the end of getView for later
 * reuse.
 */
package com.norriria.mobilecommerce.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norriria.mobilecommerce.R;
import com.norriria.mobilecommerce.data.StatementData;

import java.util.ArrayList;

public class StatementAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private static ArrayList<StatementData> searchArrayList;
	/**
	 * The first color is fully transparent and the second a faint gray; rows alternate by position
	 * % 2.
	 */
	private int [] colors = new int[] { 0x00000000, 0x105a5a5a };

	static class ViewHolder {
		TextView txtName;
		TextView txtStartCount;
		TextView txtPrihodCount;
		TextView txtSaleCount;
		TextView txtCurrentCount;
	}

	public StatementAdapter(Context context, ArrayList<StatementData> results) {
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
		// The position itself is used as the id, so it does not follow an item through reordering.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_statement,
					null);
			holder = new ViewHolder();
			holder.txtName = (TextView) convertView.findViewById(R.id.tvName);
			holder.txtStartCount = (TextView) convertView.findViewById(R.id.tvStart);
			holder.txtPrihodCount = (TextView) convertView.findViewById(R.id.tvPrihod);
			holder.txtSaleCount = (TextView) convertView.findViewById(R.id.tvSale);
			holder.txtCurrentCount = (TextView) convertView.findViewById(R.id.tvCurrent);
		} else {
			// Picks up the holder saved by setTag in an earlier call.
			holder = (ViewHolder) convertView.getTag();
		}
        try {
            // Upper-cases the first letter, e.g. "bread" becomes "Bread"; an empty name throws at
            // charAt(0), and the catch shows it unchanged.
            holder.txtName.setText(Character.toUpperCase(searchArrayList.get(position).Name.charAt(0)) + searchArrayList.get(position).Name.substring(1));
        } catch(Exception ex){
            holder.txtName.setText(searchArrayList.get(position).Name);
        }
		// The counts are rendered with String.valueOf, with no rounding, locale handling or comma
		// replacement.
		holder.txtStartCount.setText(String.valueOf(searchArrayList.get(position).StartCount));
		holder.txtPrihodCount.setText(String.valueOf(searchArrayList.get(position).PrihodCount));
		holder.txtSaleCount.setText(String.valueOf(searchArrayList.get(position).SaleCount));
        holder.txtCurrentCount.setText(String.valueOf(searchArrayList.get(position).CurrentCount));

		int colorPos = position % colors.length;
		// Applied on each call since a recycled row keeps the color of its previous position.
		convertView.setBackgroundColor(colors[colorPos]);

		convertView.setTag(holder);
		return convertView;
	}

}
