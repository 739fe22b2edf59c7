/*
 * Lists menu entries given as strings, each with a text label and an icon. The icon depends on the
 * list size: a three-entry list gets its own icon set, and any other list uses one icon for
 * positions 0 to 7. Rows are recycled through a ViewHolder stored in the tag, and the string list
 * is static, so all instances share the latest constructor's list.
 */
package com.norriria.mobilecommerce.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norriria.mobilecommerce.R;

import java.util.ArrayList;

public class DirectoryAdapter extends BaseAdapter {
	private static ArrayList<String> searchArrayList;

	private LayoutInflater mInflater;
	private int[] colors = new int[] { 0x313131, 0x5A5A5A };

	public DirectoryAdapter(Context context, ArrayList<String> results) {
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
		// Only fresh rows are inflated and looked up; recycled rows return the holder stored by
		// setTag at the end of the previous bind.
		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.list_item_directory, null);
			holder = new ViewHolder();
			holder.txtName = (TextView) convertView.findViewById(R.id.tvName);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.txtName.setText(searchArrayList.get(position));

		// The list size selects the icon set: with exactly three entries, position 0 gets
		// mm_reference and positions 1 and 2 get mm_return_check.
		if (searchArrayList.size() == 3) {
			switch (position) {
			case 0:
				holder.icon.setBackgroundResource(R.drawable.mm_reference);
				break;
			case 1:
				holder.icon.setBackgroundResource(R.drawable.mm_return_check);
				break;
			case 2:
				holder.icon.setBackgroundResource(R.drawable.mm_return_check);
				break;
			}
		} else {
			// Every other size uses mm_product_journal for positions 0 to 7; positions 8 and above
			// match no case, so their icon keeps whatever background the inflated or recycled view
			// already had.
			switch (position) {
			case 0:
				holder.icon.setBackgroundResource(R.drawable.mm_product_journal);
				break;
			case 1:
				holder.icon.setBackgroundResource(R.drawable.mm_product_journal);
				break;
			case 2:
				holder.icon.setBackgroundResource(R.drawable.mm_product_journal);
				break;
			case 3:
				holder.icon.setBackgroundResource(R.drawable.mm_product_journal);
				break;
			case 4:
				holder.icon.setBackgroundResource(R.drawable.mm_product_journal);
				break;
			case 5:
				holder.icon.setBackgroundResource(R.drawable.mm_product_journal);
				break;
			case 6:
				holder.icon.setBackgroundResource(R.drawable.mm_product_journal);
				break;
			case 7:
				holder.icon.setBackgroundResource(R.drawable.mm_product_journal);
				break;
			}
		}

		// Backgrounds alternate by position parity, e.g. position 2 uses the first colour and
		// position 3 the second.
		final int colorPos = position % colors.length;
		convertView.setBackgroundColor(colors[colorPos]);

		convertView.setTag(holder);

		return convertView;
	}

	static class ViewHolder {
		TextView txtName;
		ImageView icon;
	}
}
