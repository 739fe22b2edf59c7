/*
 * Binds a list of ReportSoldGoodsData rows to an Android list view, one
 * list_item_report_sold_goods row per item. The TTH1 and TTH2 values are folded into the name
 * line, and the row also shows count, discounted price, line sum and Ostatok. The list sits in a
 * static field, so the newest constructor call decides what every instance of this adapter shows.
 * Row views and their ViewHolder are created only when no recycled view is given. The holder is
 * stored with setTag at the end of getView, which the reuse branch depends on.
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

public class ReportSoldGoodsAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private static ArrayList<ReportSoldGoodsData> searchArrayList;
	/**
	 * Even rows get a fully transparent background and odd rows a faint gray (position % 2).
	 */
	private int [] colors = new int[] { 0x00000000, 0x105a5a5a };

	static class ViewHolder {
		TextView txtName;
		TextView txtCount;
		TextView txtPrice;
		TextView txtSumma;
        TextView txtId;
		TextView txtOstatok;
	}

	public ReportSoldGoodsAdapter(Context context, ArrayList<ReportSoldGoodsData> results) {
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
		// Returns the position as the id, so ids are not tied to the item and shift when rows are
		// inserted or removed.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_report_sold_goods,
					null);
			holder = new ViewHolder();
			holder.txtName = (TextView) convertView.findViewById(R.id.tvName);
			holder.txtCount = (TextView) convertView.findViewById(R.id.tvCount);
			holder.txtPrice = (TextView) convertView.findViewById(R.id.tvPrice);
			holder.txtSumma = (TextView) convertView.findViewById(R.id.tvSum);
			holder.txtOstatok = (TextView) convertView.findViewById(R.id.tvOstatok);
		} else {
			// Reuses the holder tagged onto this view by a previous getView call.
			holder = (ViewHolder) convertView.getTag();
		}
		// The four conditions cover every combination of empty and non-empty TTH1 and TTH2, so
		// exactly one branch runs. These equals checks sit outside any try, so TTH1 and TTH2 must
		// not be null.
		if (searchArrayList.get(position).TTH1.equals("")&&searchArrayList.get(position).TTH2.equals("")) {
            try {
                // Neither TTH field is set: only the name is shown, first letter upper-cased, e.g.
                // "milk" becomes "Milk".
                holder.txtName.setText(Character.toUpperCase(searchArrayList.get(position).NameTovar.charAt(0)) + searchArrayList.get(position).NameTovar.substring(1));
            } catch (Exception ex){
                holder.txtName.setText(searchArrayList.get(position).NameTovar);
            }
        } else if (!searchArrayList.get(position).TTH1.equals("")&&searchArrayList.get(position).TTH2.equals("")) {
            try {
                // Only TTH1 is set: name "milk" with TTH1 "1l" shows "Milk, 1l".
                holder.txtName.setText(Character.toUpperCase(searchArrayList.get(position).NameTovar.charAt(0)) + searchArrayList.get(position).NameTovar.substring(1) + ", "+searchArrayList.get(position).TTH1);
            } catch (Exception ex){
                holder.txtName.setText(searchArrayList.get(position).NameTovar + ", "+searchArrayList.get(position).TTH1);
            }
        } else if (searchArrayList.get(position).TTH1.equals("")&&!searchArrayList.get(position).TTH2.equals("")) {
            try {
                // Only TTH2 is set, appended after a comma and a space in the same way.
                holder.txtName.setText(Character.toUpperCase(searchArrayList.get(position).NameTovar.charAt(0)) + searchArrayList.get(position).NameTovar.substring(1) + ", "+searchArrayList.get(position).TTH2);
            } catch (Exception ex){
                holder.txtName.setText(searchArrayList.get(position).NameTovar + ", "+searchArrayList.get(position).TTH2);
            }
        } else if (!searchArrayList.get(position).TTH1.equals("")&&!searchArrayList.get(position).TTH2.equals("")) {
        try {
            // Both are set and are appended in order: "Milk, 1l, glass".
            holder.txtName.setText(Character.toUpperCase(searchArrayList.get(position).NameTovar.charAt(0)) + searchArrayList.get(position).NameTovar.substring(1) + ", "+searchArrayList.get(position).TTH1 + ", "+searchArrayList.get(position).TTH2);
        } catch (Exception ex){
            holder.txtName.setText(searchArrayList.get(position).NameTovar + ", "+searchArrayList.get(position).TTH1 + ", "+searchArrayList.get(position).TTH2);
        }
        }
		holder.txtCount.setText(String.valueOf(searchArrayList.get(position).Count));
		// Two decimals in the default locale, with any decimal comma turned into a dot, e.g.
		// "12,50" becomes "12.50".
		holder.txtPrice.setText(String.format("%.2f", searchArrayList.get(position).PriceSkidka).replace(",","."));
		// Line sum is Count times PriceSkidka, e.g. 2 × 7.25 gives "14.50".
		holder.txtSumma.setText(String.format("%.2f",Double.valueOf(String.valueOf(searchArrayList.get(position).Count))*searchArrayList.get(position).PriceSkidka).replace(",","."));
		// Parsing the displayed sum only works because the comma was replaced first; a negative
		// sum gets red and zero or more gets green.
		if (Double.valueOf(holder.txtSumma.getText().toString())<0){
			holder.txtSumma.setBackgroundColor(0x30ff0000);
		} else {
			holder.txtSumma.setBackgroundColor(0x3000ff00);
		}
		// Ostatok is already text; only its commas are replaced, so "4,5" shows as "4.5".
		holder.txtOstatok.setText(searchArrayList.get(position).Ostatok.replace(",","."));

		int colorPos = position % colors.length;
		// Reapplied on each call so that a recycled row does not keep its old stripe color.
		convertView.setBackgroundColor(colors[colorPos]);

		convertView.setTag(holder);
		return convertView;
	}

}
