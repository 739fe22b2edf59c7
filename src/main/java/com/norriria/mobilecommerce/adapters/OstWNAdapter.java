/*
 * Adapter for a stock report list. Each row shows the item name with its first letter capitalized,
 * the count to three decimals, and the price and sum to two decimals. The sum is tinted red when
 * negative and green otherwise. Rows are recycled through a ViewHolder kept in the view's tag.
 */
package com.norriria.mobilecommerce.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norriria.mobilecommerce.R;
import com.norriria.mobilecommerce.data.OstatokWithoutNullData;

import java.util.ArrayList;

public class OstWNAdapter extends BaseAdapter {
	/**
	 * Static, so every instance shares the list last passed to a constructor.
	 */
	private static ArrayList<OstatokWithoutNullData> searchArrayList;
	private LayoutInflater mInflater;
	/**
	 * Both stripes are grey; even rows use the stronger alpha.
	 */
	private int[] colors = new int[] { 0x205A5A5A, 0x105A5A5A };
	public OstWNAdapter(Context context, ArrayList<OstatokWithoutNullData> results) {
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
	    return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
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
	    try {
			// An empty name makes charAt(0) throw, so the catch shows the name unchanged.
			holder.txtName.setText(Character.toUpperCase(searchArrayList.get(position).NameTovar.charAt(0))+searchArrayList.get(position).NameTovar.substring(1));
		}
		catch (Exception e) {
			holder.txtName.setText(searchArrayList.get(position).NameTovar);
		}
		// Decimal comma is replaced so the text can be parsed back below
		holder.txtCount.setText(String.format("%.3f", Double.valueOf(searchArrayList.get(position).Count)).replace(",", "."));
    	holder.txtPrice.setText(String.format("%.2f", Double.valueOf(searchArrayList.get(position).Price)).replace(",", "."));
    	holder.txtSumma.setText(String.format("%.2f", Double.valueOf(searchArrayList.get(position).Sum)).replace(",", "."));
    	// The sum is parsed back from its formatted text: -12.5 shows as "-12.50" and is tinted
    	// red, while zero or a positive sum is tinted green. Both branches set a colour, so a
    	// recycled row never keeps an earlier one.
    	if (  Double.valueOf(holder.txtSumma.getText().toString()) < 0 ) {
            holder.txtSumma.setBackgroundColor(0x30FF0000);
        } else {
            holder.txtSumma.setBackgroundColor(0x3000FF00);
        }

		// Example: position 2 gives 2 % 2 = 0, the darker stripe.
		int colorPos = position % colors.length;
		convertView.setBackgroundColor(colors[colorPos]);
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
