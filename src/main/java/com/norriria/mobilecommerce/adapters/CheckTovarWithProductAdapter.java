/*
 * Shows report lines from a static list of ReportData, one row each with a running number, product
 * name, quantity, discounted price and line total. Totals are tinted red when negative and green
 * otherwise, and the date field is hidden. Rows are recycled through a ViewHolder stored in the
 * view tag, and every instance shares the list given to the latest constructor.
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

public class CheckTovarWithProductAdapter extends BaseAdapter {
	private static ArrayList<ReportData> searchArrayList;

	private LayoutInflater mInflater;
	private int[] colors = new int[] { 0x313131, 0x5A5A5A };

	public CheckTovarWithProductAdapter(Context context,
			ArrayList<ReportData> results) {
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
			convertView = mInflater.inflate(R.layout.list_item_report_ext,
					null);
			holder = new ViewHolder();
			holder.txtId = (TextView) convertView.findViewById(R.id.tvCode);
			holder.txtName = (TextView) convertView.findViewById(R.id.tvName);
			holder.txtCount = (TextView) convertView.findViewById(R.id.tvCount);
			holder.txtPrice = (TextView) convertView.findViewById(R.id.tvPrice);
			holder.txtSumma = (TextView) convertView.findViewById(R.id.tvSum);
			holder.txtDate = (TextView) convertView.findViewById(R.id.tvDate);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The running number is 1-based, so position 0 shows "1".
		holder.txtId.setText(String.valueOf(position + 1));
		holder.txtName.setText(searchArrayList.get(position).NameTovar);
		holder.txtCount.setText(String.valueOf(searchArrayList.get(position).Count));
		holder.txtPrice.setText(String.format("%.2f",
				searchArrayList.get(position).PriceSkidka).replace(",", "."));
		// The total is Count times PriceSkidka, formatted to two decimals with a decimal comma
		// replaced by a point, e.g. 4 × 2.5 gives "10.00".
		holder.txtSumma.setText(String.format(
				"%.2f", Double.valueOf(
						String.valueOf(searchArrayList.get(position).Count))
						.doubleValue()
						* searchArrayList.get(position).PriceSkidka)
				.replace(",", "."));

		// The sign test parses the text just set, which works only because the replace above
		// leaves a point that Double.valueOf accepts; both colours are set explicitly so a
		// recycled row never keeps the previous tint.
		if (Double.valueOf(holder.txtSumma.getText().toString()) < 0)
			holder.txtSumma.setBackgroundColor(0x30FF0000);
		else
			holder.txtSumma.setBackgroundColor(0x3000FF00);

		// The shared layout has a date field that this list does not fill, so it is removed from
		// layout on every bind.
		holder.txtDate.setVisibility(View.GONE);

		// Background color
		final int colorPos = position % colors.length;
		convertView.setBackgroundColor(colors[colorPos]);

		convertView.setTag(holder);

		return convertView;
	}

	static class ViewHolder {
		TextView txtCount;
		TextView txtPrice;
		TextView txtDate;
		TextView txtSumma;
		TextView txtName;
		TextView txtId;
	}
}
