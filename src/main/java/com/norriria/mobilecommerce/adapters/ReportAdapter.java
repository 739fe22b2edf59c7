/*
 * Binds ReportData records to report rows that show a description, a count, a discounted price and
 * their product. getView builds the description from NameTovar plus whichever of TTH1 and TTH2 are
 * non-empty. It computes the sum as Count times PriceSkidka and tints it red when negative and
 * green otherwise. As in the product adapters, the list is kept in a static field shared by all
 * instances.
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

public class ReportAdapter extends BaseAdapter {
	private static ArrayList<ReportData> searchArrayList;
	private int colors[] = { 0x00000000, 0x105A5A5A };
	private LayoutInflater mInflater;

	public ReportAdapter(Context context, ArrayList<ReportData> results) {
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
			convertView = mInflater.inflate(R.layout.list_item_report, null);

			holder = new ViewHolder();
			holder.txtName = (TextView) convertView.findViewById(R.id.tvName);
			holder.txtCount = (TextView) convertView.findViewById(R.id.tvCount);
			holder.txtPrice = (TextView) convertView.findViewById(R.id.tvPrice);
			holder.txtSumma = (TextView) convertView.findViewById(R.id.tvSum);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Exactly one of the four empty and non-empty combinations of TTH1 and TTH2 runs, joining
		// the non-empty parts with ", ". For example, NameTovar "bolt", TTH1 "M8" and TTH2 "" give
		// "Bolt, M8". Each branch capitalizes the first letter and falls back to the raw text if
		// that throws, as it does with an empty NameTovar.
		if (searchArrayList.get(position).TTH1.equals("")
				&& searchArrayList.get(position).TTH2.equals("")) {
			try {
				holder.txtName.setText(Character
						.toUpperCase(searchArrayList.get(position).NameTovar
								.charAt(0))
						+ searchArrayList.get(position).NameTovar.substring(1));
			} catch (Exception e) {
				holder.txtName.setText(searchArrayList.get(position).NameTovar);
			}
		} else {
			if (!searchArrayList.get(position).TTH1.equals("")
					&& searchArrayList.get(position).TTH2.equals("")) {
				try {
					holder.txtName.setText(Character
							.toUpperCase(searchArrayList.get(position).NameTovar
									.charAt(0))
							+ searchArrayList.get(position).NameTovar.substring(
									1) + ", " + searchArrayList.get(position).TTH1);
				} catch (Exception e) {
					holder.txtName.setText(searchArrayList.get(position).NameTovar + ", " +searchArrayList.get(position).TTH1);
				}
			}

			if (searchArrayList.get(position).TTH1.equals("")
					&& !searchArrayList.get(position).TTH2.equals("")) {
				try {
					holder.txtName.setText(Character
							.toUpperCase(searchArrayList.get(position).NameTovar
									.charAt(0))
							+ searchArrayList.get(position).NameTovar.substring(
									1) + ", " + searchArrayList.get(position).TTH2);
				} catch (Exception e) {
					holder.txtName.setText(searchArrayList.get(position).NameTovar  + ", " +searchArrayList.get(position).TTH2);
				}
			}

			if (!searchArrayList.get(position).TTH1.equals("")
					&& !searchArrayList.get(position).TTH2.equals("")) {
				try {

					holder.txtName.setText(Character
							.toUpperCase(searchArrayList.get(position).NameTovar
									.charAt(0))
							+ searchArrayList.get(position).NameTovar.substring(
									1) + ", " + searchArrayList.get(position).TTH1  + ", " + searchArrayList.get(position).TTH2);
				} catch (Exception e) {
					holder.txtName.setText(searchArrayList.get(position).NameTovar  + ", " +searchArrayList.get(position).TTH1  + ", " + searchArrayList.get(position).TTH2);
				}
			}
		}
		// Count is shown as is, without the decimal formatting used for price and sum.
		holder.txtCount.setText(String.valueOf(searchArrayList.get(position).Count));
		holder.txtPrice.setText(String.format("%.2f",
				searchArrayList.get(position).PriceSkidka).replace(",", "."));

		// Count is converted to a string and then to a Double before multiplying. For example,
		// count 3 and price 12.5 give "37.50".
		holder.txtSumma.setText(String.format(
				"%.2f",
				Double.valueOf(String.valueOf(searchArrayList.get(position).Count))
						* searchArrayList.get(position).PriceSkidka).replace(
				",", "."));

		// Parses the shown sum back into a number, which works because the comma was replaced with
		// a dot. A sum of zero counts as non-negative and is tinted green.
		if (Double.valueOf(holder.txtSumma.getText().toString()) < 0) {
			holder.txtSumma.setBackgroundColor(0x30FF0000);
		} else {
			holder.txtSumma.setBackgroundColor(0x3000FF00);
		}

		// Striping uses the same transparent and gray pair as the product lists.
		int colorPos = position % colors.length;
		convertView.setBackgroundColor(colors[colorPos]);
		// The holder is saved so that a reused row returns it through getTag.
		convertView.setTag(holder);

		return convertView;
	}

	static class ViewHolder {
		TextView txtId;
		TextView txtName;
		TextView txtCount;
		TextView txtPrice;
		TextView txtSumma;
	}
}
