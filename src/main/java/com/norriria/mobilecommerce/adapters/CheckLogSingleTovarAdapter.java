/*
 * Feeds a ListView with the goods lines of one check, one row per CheckTovarData showing product
 * name, quantity, discounted price and line total. Binding a row queries DatabaseConnectorProduct
 * for that line's product and builds the display name from the product name plus its non-empty
 * characteristic columns. It appends the serial number from DatabaseConnectorSerialNumber when the
 * line has one, then closes the cursor before filling the views. Quantity, price and total are
 * taken from the list entry, not from the product row.
 */
package com.norriria.mobilecommerce.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norriria.mobilecommerce.R;
import com.norriria.mobilecommerce.data.CheckTovarData;
import com.norriria.mobilecommerce.data.ProductData;
import com.norriria.mobilecommerce.db.DatabaseConnectorProduct;
import com.norriria.mobilecommerce.db.DatabaseConnectorSerialNumber;

import java.util.ArrayList;

public class CheckLogSingleTovarAdapter extends BaseAdapter {
	/**
	 * Static, so every instance of this adapter reads the list passed to the most recent
	 * constructor call.
	 */
	private static ArrayList<CheckTovarData> searchArrayList;
	private int[] colors = new int[] { 0x313131, 0x5A5A5A };
	private static Context ctx;
	
	private LayoutInflater mInflater;

	public CheckLogSingleTovarAdapter(Context context, ArrayList<CheckTovarData> results) {
		searchArrayList = results;
		ctx = context.getApplicationContext();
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
			convertView = mInflater.inflate(
					R.layout.list_item_check_log_single, null);
			holder = new ViewHolder();
			holder.txtName = (TextView) convertView
					.findViewById(R.id.tvName);
			holder.txtCount = (TextView) convertView
					.findViewById(R.id.tvCount);
			holder.txtPrice = (TextView) convertView
					.findViewById(R.id.tvPrice);
			holder.txtSumma = (TextView) convertView
					.findViewById(R.id.tvSum);
			
			
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		
		DatabaseConnectorProduct dct = new DatabaseConnectorProduct();
		
		
		Cursor c;
		// IdTovara must hold a numeric id here. There is no fallback for an empty string, and
		// Long.valueOf throws NumberFormatException on one.
		c = dct.getOneproduct(Long.valueOf(searchArrayList.get(position).IdTovara));
		
		
		// Only the first row is read, and the getString calls below read at the cursor's current
		// position, so the id is expected to match a product row.
		c.moveToFirst();

		new ProductData();
		ProductData oq = new ProductData();
		oq.Code= c.getString(c.getColumnIndexOrThrow("product_code"));
	
	
		// The four branches cover each mix of empty and non-empty characteristics, so exactly one
		// of them sets Name. For example, product_name bread with an empty product_tthone and
		// product_tthtwo white becomes Bread, white.
		if(c.getString(c.getColumnIndexOrThrow("product_tthone")).equals("")&&c.getString(c.getColumnIndexOrThrow("product_tthtwo")).equals(""))
		{
			try{
				// Capitalising the first letter throws on an empty name, and the catch then uses
				// the name exactly as stored.
				oq.Name= Character.toUpperCase(c.getString(c.getColumnIndexOrThrow("product_name")).charAt(0)) + c.getString(c.getColumnIndexOrThrow("product_name")).substring(1);
			}catch(Exception e){
				oq.Name= c.getString(c.getColumnIndexOrThrow("product_name"));
			}
		}else{
			if(!c.getString(c.getColumnIndexOrThrow("product_tthone")).equals("")&&c.getString(c.getColumnIndexOrThrow("product_tthtwo")).equals("")){
				try{
					oq.Name=  Character.toUpperCase(c.getString(c.getColumnIndexOrThrow("product_name")).charAt(0)) + c.getString(c.getColumnIndexOrThrow("product_name")).substring(1)+", "+c.getString(c.getColumnIndexOrThrow("product_tthone"));				
				}catch (Exception e){
					oq.Name= c.getString(c.getColumnIndexOrThrow("product_name"))+", "+c.getString(c.getColumnIndexOrThrow("product_tthone"));
				}
			}
			
			if(c.getString(c.getColumnIndexOrThrow("product_tthone")).equals("")&&!c.getString(c.getColumnIndexOrThrow("product_tthtwo")).equals("")){
				try{
					oq.Name= Character.toUpperCase(c.getString(c.getColumnIndexOrThrow("product_name")).charAt(0)) + c.getString(c.getColumnIndexOrThrow("product_name")).substring(1) + ", "+c.getString(c.getColumnIndexOrThrow("product_tthtwo"));
				}catch (Exception e){
					oq.Name= c.getString(c.getColumnIndexOrThrow("product_name"))+", "+c.getString(c.getColumnIndexOrThrow("product_tthtwo"));
				}
			}
			
			if(!c.getString(c.getColumnIndexOrThrow("product_tthone")).equals("")&&!c.getString(c.getColumnIndexOrThrow("product_tthtwo")).equals("")){
				try{
					oq.Name= Character.toUpperCase(c.getString(c.getColumnIndexOrThrow("product_name")).charAt(0)) + c.getString(c.getColumnIndexOrThrow("product_name")).substring(1) + ", "+ c.getString(c.getColumnIndexOrThrow("product_tthone"))+ ", " + c.getString(c.getColumnIndexOrThrow("product_tthtwo"));
				}catch (Exception e){
					oq.Name= c.getString(c.getColumnIndexOrThrow("product_name"))+ ", "+ c.getString(c.getColumnIndexOrThrow("product_tthone"))+ ", " + c.getString(c.getColumnIndexOrThrow("product_tthtwo"));
				}
			}
			
		}
		
		
		// -1 marks a line without a serial number. Otherwise the serial is appended to the built
		// name after a single space.
		if(!searchArrayList.get(position).IdSerialNumber.equals("-1")){
			DatabaseConnectorSerialNumber dbcsn = new DatabaseConnectorSerialNumber();
			oq.Name=oq.Name+" "+dbcsn.getSerialNumber(Long.valueOf(searchArrayList.get(position).IdSerialNumber));
		}
		
		oq.SalePrice= Double.valueOf(c.getString(c.getColumnIndexOrThrow("product_sale_price")));
		oq.Left= Double.valueOf(c.getString(c.getColumnIndexOrThrow("product_left")));
	
		c.moveToNext();
		// The cursor is closed before the views are filled, because everything still needed has
		// already been copied into oq.
		c.close();

		
		holder.txtName.setText(oq.Name);
		holder.txtCount.setText(String.valueOf(searchArrayList.get(position).Count));
		holder.txtPrice.setText(String.format("%.2f",searchArrayList.get(position).PriceSkidka).replace(",", "."));
		// The line total is Count times PriceSkidka, with Count turned into a double through its
		// string form. For example, 2 at 4.75 gives 9.50, printed with a dot separator like the
		// price.
		holder.txtSumma.setText(String.format("%.2f",Double.valueOf(String.valueOf(searchArrayList.get(position).Count)) * searchArrayList.get(position).PriceSkidka).replace(",", "."));


		int colorPos = position % colors.length;
		convertView.setBackgroundColor(colors[colorPos]);
		// The tag is set on every bind, so a recycled view always carries its holder for the
		// getTag branch above.
		convertView.setTag(holder);

		return convertView;
	}

	static class ViewHolder {
		TextView txtName;
		TextView txtCount;
		TextView txtPrice;
		TextView txtSumma;
		
	}
}
