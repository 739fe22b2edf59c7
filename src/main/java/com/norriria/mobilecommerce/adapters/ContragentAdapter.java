/*
 * Binds ContragentData to rows showing the name and the ERDPOY code. It recycles views through a
 * ViewHolder in the tag and paints rows in alternating colours. Rows whose Main flag is set are
 * highlighted instead.
 */
package com.norriria.mobilecommerce.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norriria.mobilecommerce.R;
import com.norriria.mobilecommerce.data.ContragentData;

import java.util.ArrayList;

/**
 * Lists contragents with name and EDRPOU, striped by position; the default contragent is
 * highlighted.
 */
public class ContragentAdapter extends BaseAdapter {
	private ArrayList<ContragentData> searchArrayList;

	/**
	 * Stripe colours, indexed by position modulo 2.
	 */
	private int[] colors = new int[] { 0x313131, 0x5A5A5A };

	private LayoutInflater mInflater;

	public ContragentAdapter(Context context, ArrayList<ContragentData> results) {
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
		// The id is only the row's position in the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_contragent, null);
			holder = new ViewHolder();
			holder.txtName = (TextView) convertView.findViewById(R.id.tvName);
			// Both TextViews are looked up once per inflated view and reused from the tag
			// afterwards.
			holder.txtEDRPOY = (TextView) convertView.findViewById(R.id.tvEDRPOY);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.txtName.setText(searchArrayList.get(position).Name);
		// The holder field is txtEDRPOY while the data field is ERDPOY. The two spellings differ,
		// and each must be kept as it is.
		holder.txtEDRPOY.setText(searchArrayList.get(position).ERDPOY);

		// The stripe is set on every call, so a recycled view that showed a Main row loses the
		// highlight when it is reused for an ordinary row.
		int colorPos = position % colors.length;
		convertView.setBackgroundColor(colors[colorPos]);
		// This runs after the stripe colour is set, so the highlight overrides it.
		if (searchArrayList.get(position).Main) {
			convertView.setBackgroundColor(0xFF43979B);
		}

		// Stored after binding so the next recycle of this view finds the holder.
		convertView.setTag(holder);

		return convertView;
	}

	static class ViewHolder {
		TextView txtName;
		TextView txtEDRPOY;
	}
}
