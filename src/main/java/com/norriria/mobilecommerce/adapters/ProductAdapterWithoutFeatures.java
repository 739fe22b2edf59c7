/*
 * Binds ProductData records to a simpler product row with the name, article, remaining quantity
 * and price, but no feature lines. getView inflates or reuses a row, fills and formats the fields
 * and stripes the background. For the position set through setPositionOfSelectedItem, it colors
 * the row and marks the search text inside the name. As in ProductAdapter, the list is kept in a
 * static field, so all instances share the list from the last constructor call.
 */
package com.norriria.mobilecommerce.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norriria.mobilecommerce.R;
import com.norriria.mobilecommerce.data.ProductData;

import java.util.ArrayList;

public class ProductAdapterWithoutFeatures extends BaseAdapter {
	private static ArrayList<ProductData> searchArrayList;
	private int colors[] = { 0x00000000, 0x105A5A5A };
	private LayoutInflater mInflater;

	public ProductAdapterWithoutFeatures(Context context,
			ArrayList<ProductData> results) {
		searchArrayList = results;
		mInflater = LayoutInflater.from(context);
	}

	private int positionOfSelectedItem = -1;
	private String substringToHighlight = "";

	/**
	 * The highlight is applied only to the name. The selected row shows it the next time it is
	 * bound.
	 */
	public void setPositionOfSelectedItem(int positionOfSelectedItem, String substringToHighlight) {
		this.positionOfSelectedItem = positionOfSelectedItem;
		this.substringToHighlight = substringToHighlight;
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
			convertView = mInflater.inflate(
					R.layout.list_item_product_without_features, null);
			holder = new ViewHolder();
			holder.txtINN = (TextView) convertView.findViewById(R.id.tvCode);
			holder.txtName = (TextView) convertView.findViewById(R.id.tvName);
			holder.txtArticle = (TextView) convertView
					.findViewById(R.id.tvArticle);
			holder.txtCount = (TextView) convertView
					.findViewById(R.id.tvCount);
			holder.txtPrice = (TextView) convertView
					.findViewById(R.id.tvPrice);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// An empty name makes charAt(0) throw, and the catch shows the name as is.
		try {
			holder.txtName.setText(Character.toUpperCase(searchArrayList
					.get(position).Name.charAt(0))
					+ searchArrayList.get(position).Name.substring(1));
		} catch (Exception e) {
			holder.txtName.setText(searchArrayList.get(position).Name);
		}
		holder.txtArticle.setText(searchArrayList.get(position).Article);

		// Quantity gets three decimals and price two, and any comma decimal separator is turned
		// into a dot.
		holder.txtCount.setText(String.format("%.3f",
				searchArrayList.get(position).Left).replace(",", "."));
		holder.txtPrice.setText(String.format("%.2f",
				searchArrayList.get(position).PrimalPrice).replace(",", "."));

		int colorPos = position % colors.length;
		convertView.setBackgroundColor(colors[colorPos]);

		if (positionOfSelectedItem == position) {
			convertView.setBackgroundColor(0xFF43979B);
			// Matching ignores case: the query is lowercased in place and compared with a
			// lowercased copy of the name, while the span goes on the original text so its case is
			// kept. If there is no match, indexOf gives -1, setSpan throws, and the name shows
			// without a highlight.
			substringToHighlight = substringToHighlight.toLowerCase();
			String origString = searchArrayList.get(position).Name
					.toLowerCase();

			int startIndex;
			int endIndex;

			Spannable str = new SpannableString(
					searchArrayList.get(position).Name);
			try {
				startIndex = origString.indexOf(substringToHighlight);
				endIndex = origString.indexOf(substringToHighlight)
						+ substringToHighlight.length();
				str.setSpan(new BackgroundColorSpan(Color.YELLOW), startIndex,
						endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			} catch (Exception e) {
				e.printStackTrace();
			}
			holder.txtName.setText(str);

		}
		// The holder is saved so that a reused row returns it through getTag.
		convertView.setTag(holder);

		return convertView;
	}

	static class ViewHolder {
		TextView txtINN;
		TextView txtName;
		TextView txtArticle;
		TextView txtCount;
		TextView txtPrice;
	}
}
