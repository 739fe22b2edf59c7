/*
 * Feeds a list of ReportSoldGoodsData rows to an Android list view using
 * list_item_report_sold_goods_ext. Unlike the compact layout, it shows TTH1 and TTH2 in their own
 * fields next to the name, count, discounted price, line sum and Ostatok. The data list is static,
 * so constructing another instance swaps the list for all instances. getView builds a ViewHolder
 * only for freshly inflated rows and tags it onto the view before returning.
 */
package com.norriria.mobilecommerce.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norriria.mobilecommerce.R;
import com.norriria.mobilecommerce.data.ReportSoldGoodsData;

import java.util.ArrayList;

public class ReportSoldGoodsExtAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private static ArrayList<ReportSoldGoodsData> searchArrayList;
	/**
	 * Two translucent grays alternate by position parity.
	 */
	private int [] colors = new int[] { 0x205a5a5a, 0x105a5a5a };

	static class ViewHolder {
		TextView txtName;
		TextView txtTTH1;
		TextView txtTTH2;
		TextView txtCount;
		TextView txtPrice;
		TextView txtSumma;
		TextView txtOstatok;
        TextView txtId;
	}

	public ReportSoldGoodsExtAdapter(Context context, ArrayList<ReportSoldGoodsData> results) {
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
		// The position doubles as the id, so it identifies a slot, not an item.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_report_sold_goods_ext,
					null);
			holder = new ViewHolder();
			holder.txtName = (TextView) convertView.findViewById(R.id.tvName);
			holder.txtCount = (TextView) convertView.findViewById(R.id.tvCount);
			holder.txtPrice = (TextView) convertView.findViewById(R.id.tvPrice);
			holder.txtSumma = (TextView) convertView.findViewById(R.id.tvSum);
			holder.txtTTH1 = (TextView) convertView.findViewById(R.id.tvTTH1);
			holder.txtTTH2 = (TextView) convertView.findViewById(R.id.tvTTH2);
			holder.txtOstatok = (TextView) convertView.findViewById(R.id.tvOstatok);
		} else {
			// The holder comes from the tag set at the end of an earlier getView call.
			holder = (ViewHolder) convertView.getTag();
		}
        try {
            // Upper-cases the first character ("soap" becomes "Soap"); when the name is empty,
            // charAt(0) throws and the catch shows the raw name.
            holder.txtName.setText(Character.toUpperCase(searchArrayList.get(position).NameTovar.charAt(0)) + searchArrayList.get(position).NameTovar.substring(1));
        } catch (Exception ex){
            holder.txtName.setText(searchArrayList.get(position).NameTovar);
        }
		holder.txtTTH1.setText(searchArrayList.get(position).TTH1);
		holder.txtTTH2.setText(searchArrayList.get(position).TTH2);
		holder.txtCount.setText(String.valueOf(searchArrayList.get(position).Count));
		// The replace turns a locale decimal comma into a dot, e.g. "9,90" becomes "9.90".
		holder.txtPrice.setText(String.format("%.2f", searchArrayList.get(position).PriceSkidka).replace(",","."));
		// The sum is Count parsed as a double times PriceSkidka, e.g. 4 × 2.5 gives "10.00".
		holder.txtSumma.setText(String.format("%.2f",Double.valueOf(String.valueOf(searchArrayList.get(position).Count))*searchArrayList.get(position).PriceSkidka).replace(",","."));
		// Ostatok is shown as stored text with commas turned into dots.
		holder.txtOstatok.setText(searchArrayList.get(position).Ostatok.replace(",","."));
		// The check reads the formatted sum back, so it depends on the dot replacement above;
		// negative sums are red and all others green.
		if (Double.valueOf(holder.txtSumma.getText().toString())<0){
			holder.txtSumma.setBackgroundColor(0x30ff0000);
		} else {
			holder.txtSumma.setBackgroundColor(0x3000ff00);
		}

		int colorPos = position % colors.length;
		// Assigned on every call because a recycled view keeps its previous background.
		convertView.setBackgroundColor(colors[colorPos]);

		convertView.setTag(holder);
		return convertView;
	}

}
