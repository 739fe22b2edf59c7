/*
 * Renders each line of a sales check as a list row showing name, quantity, discounted unit price
 * and line total. getView queries the product row through DatabaseConnectorProduct and builds a
 * display name from product_name and its two characteristic columns. If the line has one, it
 * appends a serial number from DatabaseConnectorSerialNumber, then fills a ViewHolder cached in
 * the row's tag. The item list sits in a static field, so every instance of this class reads the
 * list passed to the most recent constructor.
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

public class CheckTovarAdapter extends BaseAdapter {
	private static ArrayList<CheckTovarData> searchArrayList;

	private LayoutInflater mInflater;
	private int[] colors = new int[] { 0x313131, 0x5A5A5A };

	public CheckTovarAdapter(Context context,
			ArrayList<CheckTovarData> results) {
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
		// The row id is simply the position, so ids follow positions rather than items.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// A view is inflated only when the list has none to recycle; a recycled view already
		// carries the ViewHolder that the previous bind stored with setTag, which spares the four
		// findViewById lookups.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_check_new, null);
			holder = new ViewHolder();
			holder.txtName = (TextView) convertView.findViewById(R.id.tvName);
			holder.txtCount = (TextView) convertView.findViewById(R.id.tvCount);
			holder.txtPrice = (TextView) convertView.findViewById(R.id.tvPrice);
			holder.txtSumma = (TextView) convertView.findViewById(R.id.tvSum);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A connector and a cursor are opened on every bind, so each row drawn or scrolled into
		// view runs one product query.
		DatabaseConnectorProduct dct = new DatabaseConnectorProduct();

		Cursor cursor;

		// Items without a product id fall back to product 2
		if (searchArrayList.get(position).IdTovara.equals("")) {
			cursor = dct.getOneproduct(Long.valueOf("2"));
		} else {
			cursor = dct.getOneproduct(Long.valueOf(searchArrayList
					.get(position).IdTovara));
		}

		// The query is keyed by a single id; moveToFirst must run before any getString call, and
		// only that first row is read.
		cursor.moveToFirst();

		ProductData product = new ProductData();

		product.Code = cursor.getString(cursor.getColumnIndexOrThrow("product_code"));

		// The name is product_name plus whichever of product_tthone and product_tthtwo are
		// non-empty, joined by ", " in that order. For example, name "milk", tthone "1 l" and
		// tthtwo "" give "Milk, 1 l". Inside the else branch at least one column is non-empty, so
		// exactly one of the three inner conditions matches.
		if (cursor.getString(cursor.getColumnIndexOrThrow("product_tthone")).equals("") 
				&& cursor.getString(cursor.getColumnIndexOrThrow("product_tthtwo")).equals("")) {
			// For an empty name, charAt(0) throws, and the catch keeps the name exactly as stored.
			try {
				product.Name = String.valueOf(Character.toUpperCase(cursor.getString(cursor.getColumnIndexOrThrow("product_name")).charAt(0))) + 
				cursor.getString(cursor.getColumnIndexOrThrow("product_name")).substring(1);
			} catch (Exception e) {
				product.Name = cursor.getString(cursor.getColumnIndexOrThrow("product_name"));
			}
		} else {
		
			if (!cursor.getString(cursor.getColumnIndexOrThrow("product_tthone")).equals("") && cursor.getString(cursor.getColumnIndexOrThrow("product_tthtwo")).equals("")) {
				try {
					product.Name = String.valueOf(Character.toUpperCase(cursor.getString(cursor.getColumnIndexOrThrow("product_name"))
							.charAt(0)))
							+ cursor.getString(cursor.getColumnIndexOrThrow("product_name"))
							.substring(1) + ", " + cursor.getString(cursor.getColumnIndexOrThrow("product_tthone"));
				} catch (Exception e) {
					product.Name = String.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("product_name"))) + ", " + cursor.getString(cursor.getColumnIndexOrThrow("product_tthone"));
				}
			}

			if (cursor.getString(cursor.getColumnIndexOrThrow("product_tthone")).equals("") && !cursor.getString(cursor.getColumnIndexOrThrow("product_tthtwo")).equals("")) {
				try {
					product.Name = String.valueOf(Character.toUpperCase(cursor.getString(
							cursor.getColumnIndexOrThrow("product_name")).charAt(0)))
							+ cursor.getString(cursor.getColumnIndexOrThrow("product_name")).substring(1) 
							+ ", " + cursor.getString(cursor.getColumnIndexOrThrow("product_tthtwo"));
				} catch (Exception e) {
					product.Name = String.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("product_name"))) 
					+ ", " + cursor.getString(cursor.getColumnIndexOrThrow("product_tthtwo"));
				}
			}

			if (!cursor.getString(cursor.getColumnIndexOrThrow("product_tthone")).equals("") && !cursor.getString(cursor.getColumnIndexOrThrow("product_tthtwo")).equals("")) {
				try {
					product.Name = String.valueOf(Character.toUpperCase(cursor.getString(cursor.getColumnIndexOrThrow("product_name")).charAt(0)))
							+ cursor.getString(cursor.getColumnIndexOrThrow("product_name")).substring(1)
							+ ", " + cursor.getString(cursor.getColumnIndexOrThrow("product_tthone")) 
							+ ", " + cursor.getString(cursor.getColumnIndexOrThrow("product_tthtwo"));

				} catch (Exception e) {
					product.Name = String.valueOf(cursor.getString(cursor
							.getColumnIndexOrThrow("product_name")))
							+ ", "
							+ cursor.getString(cursor
									.getColumnIndexOrThrow("product_tthone"))
							+ ", "
							+ cursor.getString(cursor
									.getColumnIndexOrThrow("product_tthtwo"));

				}
			}
		}

		// An IdSerialNumber of "-1" marks a line without a serial number; any other value is
		// parsed as a long and the looked-up serial is appended after a space.
		if (!searchArrayList.get(position).IdSerialNumber.equals("-1")) {
			DatabaseConnectorSerialNumber dbcsn = new DatabaseConnectorSerialNumber();

			product.Name = product.Name
					+ " "
					+ dbcsn.getSerialNumber(Long.valueOf(
							searchArrayList.get(position).IdSerialNumber)
							.longValue());
		}

		// Both columns are stored as text and parsed here, so a non-numeric value throws
		// NumberFormatException before the row is filled.
		product.SalePrice = Double.valueOf(cursor.getString(cursor
				.getColumnIndexOrThrow("product_sale_price")));
		product.Left = Double.valueOf(cursor.getString(cursor
				.getColumnIndexOrThrow("product_left")));

		cursor.moveToNext();
		// Every column read must happen above this close.
		cursor.close();

		holder.txtName.setText(product.Name);
		holder.txtCount.setText(String.valueOf(searchArrayList.get(position).Count));
		// %.2f follows the default locale, which may write a decimal comma; the replace turns
		// "12,50" into "12.50", so the row always shows a point.
		holder.txtPrice.setText(String.format("%.2f", searchArrayList.get(position).PriceSkidka).replace(",", "."));
		// The line total is Count times PriceSkidka, e.g. Count 3 and PriceSkidka 12.5 give
		// "37.50"; Count reaches a double through its string form.
		holder.txtSumma.setText(String.format(
				"%.2f",
				Double.valueOf(String.valueOf(searchArrayList.get(position).Count)).doubleValue()
						* searchArrayList.get(position).PriceSkidka).replace(",", "."));

		// Position parity picks the background, e.g. position 5 gives 5 % 2 = 1, the second
		// colour; it is set on every bind because a recycled view still holds its previous row's
		// colour.
		final int colorPos = position % colors.length;
		convertView.setBackgroundColor(colors[colorPos]);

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
