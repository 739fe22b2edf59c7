/*
 * Binds PrihodTovarData records to list_item_prihod_tovar rows showing product name, count, price
 * and sum. On each bind, getView queries DatabaseConnectorProduct for the product with the
 * record's IdTovara. It builds the displayed name from the product_name, product_tthone and
 * product_tthtwo columns. Price and sum are shown only when setAdminRights was given true, and
 * rows alternate background by position parity. The record list and the context are static, so
 * they come from the most recently constructed adapter.
 */
package com.norriria.mobilecommerce.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norriria.mobilecommerce.R;
import com.norriria.mobilecommerce.data.PrihodTovarData;
import com.norriria.mobilecommerce.data.ProductData;
import com.norriria.mobilecommerce.db.DatabaseConnectorProduct;

import java.util.ArrayList;

public class PrihodTovarAdapter extends BaseAdapter {
	private int[] colors = new int[] { 0x00000000, 0x105A5A5A };
	private LayoutInflater mInflater;
	private static ArrayList<PrihodTovarData> searchArrayList;
	/**
	 * Static, so the application context from the last constructed adapter is shared by all
	 * instances.
	 */
	private static Context ctx;
	private boolean isNDS = false;
	/**
	 * Set through setWithNDS and read in getView for the sum column.
	 */
	private boolean sumNDS = false;
	/**
	 * Set through setAdminRights; when false, the price and sum columns and their dividers are
	 * hidden.
	 */
	private boolean isAdminRights = false;

	public PrihodTovarAdapter(Context context, ArrayList<PrihodTovarData> results) {
		searchArrayList = results;
		ctx = context.getApplicationContext();
		mInflater = LayoutInflater.from(context);
	}
	
	public void setAdminRights(boolean isAdminRights) {
		this.isAdminRights = isAdminRights;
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_prihod_tovar, null);

			holder = new ViewHolder();
			holder.txtName = (TextView) convertView.findViewById(R.id.tvName);
			holder.txtCount = (TextView) convertView.findViewById(R.id.tvCount);
			holder.txtPrice = (TextView) convertView.findViewById(R.id.tvPrice);
			holder.txtSumma = (TextView) convertView.findViewById(R.id.tvSum);
			
			holder.dividerLinePrice = (View) convertView.findViewById(R.id.dividerLinePrice);
			holder.dividerLineSumma = (View) convertView.findViewById(R.id.dividerLineSumma);

			// The tag is set only when the row is inflated; recycled views keep that holder from
			// their first inflation.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A new connector and cursor are made on every bind, so each visible row runs one query,
		// and the cursor is closed once its fields are read.
		DatabaseConnectorProduct dbConnector = new DatabaseConnectorProduct();
		Cursor cursor = dbConnector.getOneproduct(Long.valueOf(searchArrayList.get(position).IdTovara));
		cursor.moveToFirst();

		new ProductData();
		ProductData item = new ProductData();

		item.Code = cursor.getString(cursor.getColumnIndexOrThrow("product_code")); 
		// Exactly one of the four branches matches, chosen by which of product_tthone and
		// product_tthtwo are empty. The capitalized name gets each non-empty one appended after ",
		// ", so name "bolt", tthone "M6" and tthtwo "" give "Bolt, M6".
		if (cursor.getString(cursor.getColumnIndexOrThrow("product_tthone")).equals("") && cursor.getString(cursor.getColumnIndexOrThrow("product_tthtwo")).equals("")) {
			try {
				// charAt(0) throws on an empty name; the catch then uses the name as stored,
				// without capitalizing.
				item.Name = Character.toUpperCase(cursor.getString(cursor.getColumnIndexOrThrow("product_name")).charAt(0)) + cursor.getString(cursor.getColumnIndexOrThrow("product_name")).substring(1); 
			} catch (Exception e) {
				item.Name = cursor.getString(cursor.getColumnIndexOrThrow("product_name"));
			}
			  
		} else {
			if (!cursor.getString(cursor.getColumnIndexOrThrow("product_tthone")).equals("") && cursor.getString(cursor.getColumnIndexOrThrow("product_tthtwo")).equals(""))  {
				try {
					 item.Name = Character.toUpperCase(cursor.getString(cursor.getColumnIndexOrThrow("product_name")).charAt(0)) + cursor.getString(cursor.getColumnIndexOrThrow("product_name")).substring(1) + ", " + cursor.getString(cursor.getColumnIndexOrThrow("product_tthone")); 
				} catch (Exception e) {
					 item.Name = cursor.getString(cursor.getColumnIndexOrThrow("product_name")) + ", " + cursor.getString(cursor.getColumnIndexOrThrow("product_tthone")); 
				}
			}
			if (cursor.getString(cursor.getColumnIndexOrThrow("product_tthone")).equals("") && !cursor.getString(cursor.getColumnIndexOrThrow("product_tthtwo")).equals(""))  {
				try {
					 item.Name = Character.toUpperCase(cursor.getString(cursor.getColumnIndexOrThrow("product_name")).charAt(0)) + cursor.getString(cursor.getColumnIndexOrThrow("product_name")).substring(1) + ", " + cursor.getString(cursor.getColumnIndexOrThrow("product_tthtwo")); 
				} catch (Exception e) {
					 item.Name = cursor.getString(cursor.getColumnIndexOrThrow("product_name")) + ", " + cursor.getString(cursor.getColumnIndexOrThrow("product_tthtwo")); 
				}
			}
			if (!cursor.getString(cursor.getColumnIndexOrThrow("product_tthone")).equals("") && !cursor.getString(cursor.getColumnIndexOrThrow("product_tthtwo")).equals(""))  {
				try {
					 item.Name = Character.toUpperCase(cursor.getString(cursor.getColumnIndexOrThrow("product_name")).charAt(0)) + cursor.getString(cursor.getColumnIndexOrThrow("product_name")).substring(1) + ", " + cursor.getString(cursor.getColumnIndexOrThrow("product_tthone")) + ", " + cursor.getString(cursor.getColumnIndexOrThrow("product_tthtwo"));
				} catch (Exception e) {
					 item.Name = cursor.getString(cursor.getColumnIndexOrThrow("product_name")) + ", " + cursor.getString(cursor.getColumnIndexOrThrow("product_tthone")) + ", " + cursor.getString(cursor.getColumnIndexOrThrow("product_tthtwo"));
				}
			}
		}
		// SalePrice and Left are parsed from their text columns into item, but the row below shows
		// only item.Name.
		item.SalePrice = Double.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("product_sale_price")));
		item.Left = Double.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("product_left")));

		//TODO Сделать обработку ошибок для случая ошибки кастования, если в counts идет не число, а строка (may be?)
		cursor.moveToNext();

		cursor.close();
		
		
		holder.txtName.setText(item.Name);
		// Count is shown by String.valueOf, while Price is formatted to two decimals with a dot,
		// so 7.5 shows as "7.50".
		holder.txtCount.setText(String.valueOf(searchArrayList.get(position).Count));
		holder.txtPrice.setText(String.format("%.2f", searchArrayList.get(position).Price).replace(",", "."));
			
		// The sum text is formatted the same way in both branches; sumNDS only adds showing
		// ivSumNDS.
		if (sumNDS) {
			holder.txtSumma.setText(String.format("%.2f", searchArrayList.get(position).Sum).replace(",", "."));
			holder.ivSumNDS.setVisibility(View.VISIBLE);
		} else {
			holder.txtSumma.setText(String.format("%.2f", searchArrayList.get(position).Sum).replace(",", "."));
		}
			
		// Both branches set all four views, since a recycled row may keep the visibility of its
		// previous binding.
		if (isAdminRights) {
			holder.txtPrice.setVisibility(View.VISIBLE);
			holder.dividerLinePrice.setVisibility(View.VISIBLE);
			holder.txtSumma.setVisibility(View.VISIBLE);
			holder.dividerLineSumma.setVisibility(View.VISIBLE);
		} else {
			holder.txtPrice.setVisibility(View.GONE);
			holder.dividerLinePrice.setVisibility(View.GONE);
			holder.txtSumma.setVisibility(View.GONE);
			holder.dividerLineSumma.setVisibility(View.GONE);
		}

		// Меняет каждый второй элеменют другим цветом
		int colorPos = position % colors.length;
		// Even positions get colors[0] and odd positions colors[1].
		convertView.setBackgroundColor(colors[colorPos]);
		convertView.setBackgroundColor(colors[colorPos]);
		
		return convertView;
	}

	static class ViewHolder {
		TextView txtId;
		TextView txtEd;
		TextView txtName;
		TextView txtCount;
		TextView txtPrice;
		TextView txtSumma;
		TextView txtSummaNDS;
		ImageView ivIsNDS;
		ImageView ivSumNDS;
		View dividerLinePrice;
		View dividerLineSumma;
	}

	public void setIsNDS(boolean isNDS) {
		this.isNDS = isNDS;
	}
	
	public void setWithNDS(boolean sumNDS) {
		// Takes effect on the next bind of each row.
		this.sumNDS = sumNDS;
	}
}
